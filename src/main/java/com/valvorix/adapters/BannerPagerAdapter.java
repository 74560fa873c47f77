/*
 * Builds one ViewPager page per banner. Each page shows the banner image, loaded through the
 * shared ImageLoader with a spinner while it loads, and a tap on it opens WebViewDetailActivity
 * with the banner's link. instantiateItem attaches each page to the container and returns the page
 * itself as its key, and isViewFromObject and destroyItem both rely on that.
 */
package com.valvorix.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valvorix.R;
import com.valvorix.activities.WebViewDetailActivity;
import com.valvorix.models.HomeDataFreeResponse;
import com.valvorix.utils.Utility;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

    private Activity mActivity;
    /**
     * The constructor replaces this with the caller's list, held by reference, so the page count
     * follows that list's size.
     */
    private ArrayList<HomeDataFreeResponse.HomeDataFreeData.Banner> list = new ArrayList<>();

    public BannerPagerAdapter(Activity activity,
                              ArrayList<HomeDataFreeResponse.HomeDataFreeData.Banner> list) {
        mActivity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_banner_adapter, container, false);
        ImageView ivBanner = itemView.findViewById(R.id.ivBanner);
        final ProgressBar progressCircle = itemView.findViewById(R.id.progressCircle);
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link of length zero makes the tap do nothing. Otherwise the link goes in the
                // path extra, with isLink set to true.
                if( list.get(position).getLink().length()>0){
                    mActivity.startActivity(new Intent(mActivity, WebViewDetailActivity.class).putExtra("path",list.get(position).getLink()).putExtra("isLink",true));
                }
            }
        });
        // The spinner appears when loading starts, and each of the three end callbacks below
        // (failure, completion, cancel) hides it again.
        ImageLoader.getInstance().displayImage(list.get(position).getImageUrl(), ivBanner, Utility.getDisplayOption(R.drawable.placeholder1),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressCircle.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressCircle.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        progressCircle.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressCircle.setVisibility(View.GONE);
                    }
                });

        // ViewPager expects instantiateItem to attach the view it returns, so the page is added
        // here before it is returned.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast needs the root view of item_banner_adapter to be a RelativeLayout, since the
        // object is the page returned by instantiateItem.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
