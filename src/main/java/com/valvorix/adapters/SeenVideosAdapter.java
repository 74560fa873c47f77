/*
 * Shows a list of seen videos as rows with a name and a thumbnail fetched over the network, and
 * opens the subject detail screen for a tapped row. Each bind sets the name, starts a thumbnail
 * lookup by the item's hashcode and attaches a click handler that builds a Video from the item's
 * fields. The thumbnail lookup tags the image view with the hashcode, enqueues a Retrofit call
 * and, on a matching reply, hands the first usable poster URL to ImageLoader, which toggles the
 * row's progress spinner. The view tag is the state shared between a bind and its later
 * asynchronous reply, so a recycled row ignores replies meant for an earlier item.
 */
package com.valvorix.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valvorix.R;
import com.valvorix.activities.SubjectDetailActivity;
import com.valvorix.models.HomeDataPaidResponse;
import com.valvorix.models.VdoVideoThumbnail;
import com.valvorix.models.Video;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeenVideosAdapter extends RecyclerView.Adapter<SeenVideosAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's own list, not a copy, so the row
     * count follows whatever the caller puts in that list.
     */
    private ArrayList<HomeDataPaidResponse.Data.SeenVideo> list = new ArrayList<>();
    /**
     * Used to inflate rows, to check the network and to start the detail screen.
     */
    private Context mActivity;

    public SeenVideosAdapter(Context activity, ArrayList<HomeDataPaidResponse.Data.SeenVideo> seenVideos) {
        this.list = seenVideos;
        this.mActivity = activity;
    }

    @Override
    public SeenVideosAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attach set to false lets the row's layout params be resolved
        // while RecyclerView adds the row itself.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_demo_videos, viewGroup, false);
        return new SeenVideosAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SeenVideosAdapter.ViewHolder viewHolder, int i) {
        HomeDataPaidResponse.Data.SeenVideo data = list.get(i);
        // Concatenating with an empty string always yields a String; a null name shows as the text
        // null.
        viewHolder.videoName.setText(data.getVideoname()+"");
        // A new thumbnail request is started on every bind, including rebinding a recycled row to
        // another item.
        getThumbnail(data.getHashcode(), viewHolder.imgVideo, viewHolder.progressCircle);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Video is built only when the row is tapped, from the item captured at bind
                // time; the intValue calls pass the boxed fields on as int values.
                Video video = new Video(data.getIsSeen().intValue(), data.getVideoId(), data.getCategoryId(),
                        data.getCategoryname(), data.getCategoryDescription(), data.getSort(),
                        data.getVideoname(), data.getDescription(), data.getDuration(), data.getHashcode(),
                        data.getType().intValue(), data.getCreatedAt(), data.getPushDuration().intValue());
                // The detail screen is started with the video under the key videoData and the
                // origin marker Search under isFrom.
                mActivity.startActivity(new Intent(mActivity, SubjectDetailActivity.class)
                        .putExtra("videoData", video)
                        .putExtra("isFrom", "Search"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * @Method: Used to get thumbnail from vdocipher using hashcode
     */
    private void getThumbnail(String mHashCode, ImageView imgVideo, ProgressBar progressCircle) {
        // The tag records which hashcode this view was last asked to show; the reply handler
        // compares against it because the holder may be rebound before the reply arrives.
        imgVideo.setTag(mHashCode);
        // With no network an alert is shown and no request is made, so the image view is left as
        // it is.
        if (!Utility.isNetworkAvailable(mActivity)) {
            Utility.showNetworkFailAlert(mActivity, imgVideo);
        } else {
            Call<VdoVideoThumbnail> call = WebServiceCaller.getThumbnail().getThumbnail(mHashCode);
            call.enqueue(new Callback<VdoVideoThumbnail>() {
                @Override
                public void onResponse(Call<VdoVideoThumbnail> call, Response<VdoVideoThumbnail> response) {
                    // A reply for a video the row no longer shows is dropped.
                    if (response.isSuccessful() && mHashCode.equals(imgVideo.getTag())) {
                        // Only reached for a successful reply whose hashcode still matches the
                        // view's tag.
                        VdoVideoThumbnail thumbnail = response.body();
                        // With no posters nothing is displayed and the spinner is not touched.
                        if (thumbnail.getPosters() != null && thumbnail.getPosters().size() > 0) {
                            String url;
                            // Takes the first of posters 0, 1 and 2 whose URL is non-null and
                            // non-empty; for example, if poster 0 has an empty URL and poster 1
                            // has one, poster 1's URL is used. Each later branch checks the list
                            // size first, so a one-poster list never reads index 1.
                            if (thumbnail.getPosters().get(0).getUrl() != null && !thumbnail.getPosters().get(0).getUrl().equalsIgnoreCase(""))
                                url = thumbnail.getPosters().get(0).getUrl();
                            else if (thumbnail.getPosters().size() > 1 && thumbnail.getPosters().get(1).getUrl() != null && !thumbnail.getPosters().get(1).getUrl().equalsIgnoreCase(""))
                                url = thumbnail.getPosters().get(1).getUrl();
                            else if (thumbnail.getPosters().size() > 2 && thumbnail.getPosters().get(2).getUrl() != null && !thumbnail.getPosters().get(2).getUrl().equalsIgnoreCase(""))
                                url = thumbnail.getPosters().get(2).getUrl();
                            else
                                url = "";
                            // The listener shows the spinner when loading starts and hides it on
                            // failure, completion and cancellation, so after a start the spinner
                            // ends hidden on every outcome.
                            ImageLoader.getInstance().displayImage(url, imgVideo,
                                    Utility.getDisplayOption(R.drawable.placeholder1), new ImageLoadingListener() {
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
                        }
                    }
                }

                // A failed request does nothing, leaving the row's current image and spinner
                // state.
                @Override
                public void onFailure(Call<VdoVideoThumbnail> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Looks up the row's child views once per inflated row so binds do not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlPlay;
        private ImageView imgVideo;
        private TextView videoName;
        private ProgressBar progressCircle;

        ViewHolder(View row) {
            super(row);
            rlPlay = row.findViewById(R.id.rlPlay);
            imgVideo = row.findViewById(R.id.imgVideo);
            videoName = row.findViewById(R.id.videoName);
            progressCircle = row.findViewById(R.id.progressCircle);
        }
    }
}
