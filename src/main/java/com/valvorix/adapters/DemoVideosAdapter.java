/*
 * Shows the free demo videos in a RecyclerView, with each row holding the video name, a thumbnail
 * looked up by hashcode, and a play area that opens FullscreenPlayerActivity. The thumbnail takes
 * two steps: a Retrofit call returns the video's poster records, and the chosen poster URL then
 * goes to the shared ImageLoader, which shows a spinner while it loads. The image view's tag holds
 * the hashcode of the video last bound to it, which lets a late reply be matched to its row.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valvorix.R;
import com.valvorix.activities.FullscreenPlayerActivity;
import com.valvorix.models.HomeDataFreeResponse;
import com.valvorix.models.VdoVideoThumbnail;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DemoVideosAdapter extends RecyclerView.Adapter<DemoVideosAdapter.ViewHolder> {

    private Context mActivity;
    /**
     * The constructor replaces this with the caller's list, held by reference, and rows read it at
     * bind time.
     */
    private ArrayList<HomeDataFreeResponse.HomeDataFreeData.Video> list = new ArrayList<>();

    public DemoVideosAdapter(Context mActivity, ArrayList<HomeDataFreeResponse.HomeDataFreeData.Video> list) {
        this.list = list;
        this.mActivity = mActivity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_demo_videos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Final so the click listener can capture it. Since each bind sets a new listener, a tap
        // opens the video bound last, even in a reused holder.
        final HomeDataFreeResponse.HomeDataFreeData.Video data = list.get(position);
        holder.videoName.setText("" + data.getVideoname());
        // A new thumbnail request goes out on every bind, including rebinds of a row already shown
        // before.
        getThumbnail(data.getHashcode(), holder.imgVideo, holder.progressCircle);
        holder.rlPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FullscreenPlayerActivity.class);
                // Putting the Video object in an extra needs it to be Serializable or Parcelable.
                // The row position goes along as Pos.
                intent.putExtra("Data", data);
                intent.putExtra("Pos", position);
                mActivity.startActivity(intent);

            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgVideo;
        private TextView videoName;
        private ProgressBar progressCircle;
        private RelativeLayout rlPlay;

        ViewHolder(View itemView) {
            super(itemView);
            rlPlay = itemView.findViewById(R.id.rlPlay);
            imgVideo = itemView.findViewById(R.id.imgVideo);
            videoName = itemView.findViewById(R.id.videoName);
            progressCircle = itemView.findViewById(R.id.progressCircle);
        }
    }


    /**
     * The view is tagged before anything else, so a later reply can check the view still shows the
     * same video. With no network, Utility's network failure alert is shown, with the image view
     * passed to it, and no request is sent.
     */
    private void getThumbnail(String videoHashcode, final ImageView imageView, final ProgressBar progressBar) {
        imageView.setTag(videoHashcode);
        if (!Utility.isNetworkAvailable(mActivity)) {
            Utility.showNetworkFailAlert(mActivity, imageView);
        } else {
            Call<VdoVideoThumbnail> encapsulatedVideo = WebServiceCaller.getThumbnail().getThumbnail(videoHashcode);
            encapsulatedVideo.enqueue(new Callback<VdoVideoThumbnail>() {

                @Override
                public void onResponse(Call<VdoVideoThumbnail> call, Response<VdoVideoThumbnail> response) {
                    // Non-success responses are ignored, and the row keeps whatever image it
                    // already had. So is a reply that comes after the row was bound to another video.
                    if (response.isSuccessful() && videoHashcode.equals(imageView.getTag())) {
                        String thumbnail = "";

                        VdoVideoThumbnail videoThumbnail = response.body();

                        // Posters are tried in order 0, 1, 2, and the first URL that is non-null
                        // and non-empty wins. With no such poster in the list, thumbnail stays "".
                        if (videoThumbnail.getPosters() != null && videoThumbnail.getPosters().size() > 0) {

                            // For example, a first poster with a null URL and a second with an
                            // empty one fall through to the third poster. A list holding only
                            // those two leaves thumbnail empty.
                            if (videoThumbnail.getPosters().get(0).getUrl() != null && !videoThumbnail.getPosters().get(0).getUrl().equalsIgnoreCase("")) {

                                thumbnail = videoThumbnail.getPosters().get(0).getUrl();

                            } else {
                                // The size checks come before each get, so a list of one or two
                                // posters never reads past its end.
                                if (videoThumbnail.getPosters().size() > 1 && videoThumbnail.getPosters().get(1).getUrl() != null && !videoThumbnail.getPosters().get(1).getUrl().equalsIgnoreCase("")) {

                                    thumbnail = videoThumbnail.getPosters().get(1).getUrl();

                                } else {
                                    if (videoThumbnail.getPosters().size() > 2 && videoThumbnail.getPosters().get(2).getUrl() != null && !videoThumbnail.getPosters().get(2).getUrl().equalsIgnoreCase("")) {

                                        thumbnail = videoThumbnail.getPosters().get(2).getUrl();

                                    }

                                }

                            }
                            // Reached only when the poster list is non-empty. A null or empty list
                            // leaves the image view and spinner unchanged.
                            ImageLoader.getInstance().displayImage(thumbnail, imageView, Utility.getDisplayOption(R.drawable.placeholder1), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    // Each end callback below hides the spinner again, so it shows
                                    // only while a load is running.
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }

                    }
                }

                @Override
                public void onFailure(Call<VdoVideoThumbnail> call, Throwable t) {

                }
            });
        }
    }

}
