/*
 * Lists unseen videos, one row each with the video name and a thumbnail. For every bind, the
 * thumbnail is fetched as poster data through WebServiceCaller.getThumbnail() by the video's
 * hashcode, then drawn through Universal Image Loader. A tag on the image view ties each network
 * reply to the row that asked for it. Tapping a row copies the entry into a Video and opens
 * SubjectDetailActivity with isFrom set to "Search".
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

public class NextVideosAdapter extends RecyclerView.Adapter<NextVideosAdapter.ViewHolder> {

    /**
     * The empty list set here is replaced by the one passed to the constructor.
     */
    private ArrayList<HomeDataPaidResponse.Data.UnseenVideo> list = new ArrayList<>();
    private Context mActivity;

    public NextVideosAdapter(Context mActivity, ArrayList<HomeDataPaidResponse.Data.UnseenVideo> unseenVideos) {
        this.list = unseenVideos;
        this.mActivity = mActivity;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlPlay;
        private ImageView imgVideo;
        private TextView videoName;
        private ProgressBar progressCircle;

        ViewHolder(View itemView) {
            super(itemView);
            rlPlay = itemView.findViewById(R.id.rlPlay);
            imgVideo = itemView.findViewById(R.id.imgVideo);
            videoName = itemView.findViewById(R.id.videoName);
            progressCircle = itemView.findViewById(R.id.progressCircle);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_demo_videos, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final HomeDataPaidResponse.Data.UnseenVideo data = list.get(position);
        // String concatenation turns a null name into the text "null" instead of throwing.
        holder.videoName.setText("" + data.getVideoname());
        // A new network request is made each time a row is bound, including when a recycled view
        // is bound again.
        getThumbnail(data.getHashcode(), holder.imgVideo, holder.progressCircle);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Video constructor takes its fields positionally, so their order here must
                // match its parameter list.
                Video video = new Video(data.getIsSeen(), data.getVideoId(), data.getCategoryId(), data.getCategoryname(), data.getCategoryDescription(),
                        data.getSort(), data.getVideoname(), data.getDescription(), data.getDuration(), data.getHashcode(), data.getType(),
                        data.getCreatedAt(), data.getPushDuration());
                // Video must be Serializable or Parcelable for this putExtra overload to apply.
                mActivity.startActivity(new Intent(mActivity, SubjectDetailActivity.class).putExtra("videoData", video).putExtra("isFrom", "Search"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void getThumbnail(String hashcode, final ImageView imgVideo, final ProgressBar progressCircle) {
        // The tag must be set before the request. A recycled view bound to another video gets a
        // new tag, so an older reply then fails the equals check in onResponse and is dropped.
        imgVideo.setTag(hashcode);
        // With no network, an alert anchored on the image view is shown and no request is made.
        // This happens for each row bound while offline.
        if (!Utility.isNetworkAvailable(mActivity)) {
            Utility.showNetworkFailAlert(mActivity, imgVideo);
        } else {
            WebServiceCaller.getThumbnail().getThumbnail(hashcode).enqueue(new Callback<VdoVideoThumbnail>() {
                @Override
                public void onResponse(Call<VdoVideoThumbnail> call, Response<VdoVideoThumbnail> response) {
                    // Unsuccessful responses and failed calls leave the row as it is, with no
                    // thumbnail loaded, as does a reply for a video the row no longer shows.
                    if (response.isSuccessful() && hashcode.equals(imgVideo.getTag())) {
                        // A successful response is assumed to carry a non-null body.
                        VdoVideoThumbnail thumbnailResponse = response.body();
                        String posterImgPath = "";

                        // Only the first three posters are checked, in order. If none of them has
                        // a URL, posterImgPath keeps its initial value.
                        if (thumbnailResponse.getPosters() != null && thumbnailResponse.getPosters().size() > 0) {
                            // Use the first poster that has a non-empty URL
                            if (thumbnailResponse.getPosters().get(0).getUrl() != null && !thumbnailResponse.getPosters().get(0).getUrl().equalsIgnoreCase(""))
                                posterImgPath = thumbnailResponse.getPosters().get(0).getUrl();
                            else if (thumbnailResponse.getPosters().size() > 1 && thumbnailResponse.getPosters().get(1).getUrl() != null && !thumbnailResponse.getPosters().get(1).getUrl().equalsIgnoreCase(""))
                                posterImgPath = thumbnailResponse.getPosters().get(1).getUrl();
                            else if (thumbnailResponse.getPosters().size() > 2 && thumbnailResponse.getPosters().get(2).getUrl() != null && !thumbnailResponse.getPosters().get(2).getUrl().equalsIgnoreCase(""))
                                posterImgPath = thumbnailResponse.getPosters().get(2).getUrl();

                            // The progress circle is shown when loading starts and hidden when it
                            // completes, fails or is cancelled.
                            ImageLoader.getInstance().displayImage(posterImgPath, imgVideo, Utility.getDisplayOption(R.drawable.placeholder1), new ImageLoadingListener() {

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    progressCircle.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    progressCircle.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    progressCircle.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    progressCircle.setVisibility(View.VISIBLE);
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
