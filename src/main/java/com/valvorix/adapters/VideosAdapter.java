/*
 * Shows videos grouped into sections, one per VideoModelData, on top of
 * SectionedRecyclerViewAdapter, which asks for section and item counts and hands each bind a
 * section index, a position within the section and an absolute position. Video rows are bound with
 * the same visibility rules for description, lock, download controls, seen tick and progress ring.
 * Their numbers restart at 1 in each section. A tap opens the locked-content screen for locked
 * content; otherwise, after a session check, it requests playback through getOtp, marks the video
 * seen and rebinds the whole list. setFlag holds the absolute position last started so a repeat
 * tap does nothing.
 */
package com.valvorix.adapters;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.R;
import com.valvorix.activities.LockContentActivity;
import com.valvorix.activities.SubjectDetailActivity;
import com.valvorix.customviews.ReadMoreOption;
import com.valvorix.fragments.VideosFragment;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.Video;
import com.valvorix.models.VideoModelData;
import com.valvorix.utils.SectionedRecyclerViewAdapter;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import customview.progress.DownloadProgressView;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideosAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private VideosFragment videosFragment;
    /**
     * One entry per section; its header title and item list feed the counts and both bind methods.
     */
    private List<VideoModelData> allData;
    private SubjectDetailActivity mActivity;

    /**
     * Absolute position of the row last started, -1 before any; taps on that row are ignored until
     * another row starts.
     */
    private int setFlag = -1;
    private static int pos = -1;

    /**
     * Loaded once at construction; a type of 1 removes the lock, shows download controls and skips
     * the locked-content screen.
     */
    private SignUpResponse.SignUpData userdata;
    private ReadMoreOption readMoreOption;

    public VideosAdapter(SubjectDetailActivity context, List<VideoModelData> allData, VideosFragment videosFragment) {
        this.allData = allData;
        this.videosFragment = videosFragment;
        this.mActivity=context;
        userdata = SharedPreferenceUtil.getUserData(context, "user_data");
        readMoreOption = new ReadMoreOption.Builder(context)
                .textLength(60)
                .moreLabel("MORE")
                .lessLabel("LESS")
                .moreLabelColor(ContextCompat.getColor(context, R.color.primary_orange))
                .lessLabelColor(ContextCompat.getColor(context, R.color.primary_orange))
                .labelUnderLine(false).build();
    }

    @Override
    public int getSectionCount() {
        // One section per entry, so an empty list shows no rows.
        return allData.size();
    }

    @Override
    public int getItemCount(int section) {
        // Size of that section's own video list.
        return allData.get(section).getAllItemsInSection().size();
    }

    @Override
    public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int section) {
        // Casts without checking, so the holder must come from onCreateViewHolder with viewType
        // true.
        final String headerTitle = allData.get(section).getHeaderTitle();
        ((SectionViewHolder) holder).sectionTitle.setText(headerTitle);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int section, final int relativePosition, final int absolutePosition) {
        // relativePosition indexes this section's list; absolutePosition is the row in the whole
        // list, headers included.
        ArrayList<Video> itemList = allData.get(section).getAllItemsInSection();
        Video data = itemList.get(relativePosition);

        final String videoname = itemList.get(relativePosition).getVideoname();
        final String duration = itemList.get(relativePosition).getDuration();
        final int isFree = itemList.get(relativePosition).getIsFree();
        final int isSeen = itemList.get(relativePosition).getIs_seen();

        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.tvViseoName.setText(videoname);
        viewHolder.tvVideoTime.setText(Utility.formattedDateFromString(duration));
        // Hidden when empty so a recycled row never keeps an earlier video's description.
        if (TextUtils.isEmpty(data.getDescription())) {
            viewHolder.txtDescription.setVisibility(View.GONE);
        } else {
            viewHolder.txtDescription.setVisibility(View.VISIBLE);
            readMoreOption.addReadMoreTo(viewHolder.txtDescription, data.getDescription().trim());
        }
        // For type-1 users isDownloading 1 shows the progress frame, 2 hides both controls and any
        // other value shows the download button; below Lollipop both stay hidden.
        if (userdata != null && userdata.getType() == 1) {
            viewHolder.imgLock.setVisibility(View.GONE);
            viewHolder.imgDownload.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (data.isDownloading == 1) {
                    viewHolder.frameDownload.setVisibility(View.VISIBLE);
                    viewHolder.imgDownload.setVisibility(View.GONE);
                } else if (data.isDownloading == 2) {
                    viewHolder.frameDownload.setVisibility(View.GONE);
                    viewHolder.imgDownload.setVisibility(View.GONE);
                } else {
                    viewHolder.frameDownload.setVisibility(View.GONE);
                    viewHolder.imgDownload.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.frameDownload.setVisibility(View.GONE);
                viewHolder.imgDownload.setVisibility(View.GONE);
            }
        } else {
            // Other users never get a download button; an isFree of 0 hides the lock but keeps its
            // space, any other value shows it.
            if (isFree == 0) {
                viewHolder.imgLock.setVisibility(View.INVISIBLE);
                viewHolder.imgDownload.setVisibility(View.GONE);
            } else {
                viewHolder.imgLock.setVisibility(View.VISIBLE);
                viewHolder.imgDownload.setVisibility(View.GONE);
            }
        }
        // Set both ways because holders are recycled.
        if (isSeen == 1) {
            viewHolder.chkSeen.setChecked(true);
        } else {
            viewHolder.chkSeen.setChecked(false);
        }
        // relativePosition starts at 0, so the third video of any section shows "3".
        viewHolder.txtCount.setText(String.format(Locale.US, "%d", relativePosition + 1));

        // Passes the current adapter position, which counts header rows, not the index within the
        // section.
        viewHolder.imgDownload.setOnClickListener(v->videosFragment.onDownloadClick(holder.getAdapterPosition()));

        viewHolder.downloadProgressView.setDownloading(true);
        // A progress of 1 or more shows the orange ring at that value over a transparent download
        // view; 0 or less hides the ring and paints the download view white.
        if (data.currentDownloadProgress >= 1) {
            viewHolder.downloadProgressView.setProgressColor(ContextCompat.getColor(mActivity, R.color.transparent));
            viewHolder.ringProgressBar.setProgress(data.currentDownloadProgress);
            viewHolder.ringProgressBar.setRingProgressColor(ContextCompat.getColor(mActivity, R.color.primary_orange));
        } else {
            viewHolder.ringProgressBar.setRingProgressColor(ContextCompat.getColor(mActivity, R.color.transparent));
            viewHolder.downloadProgressView.setProgressColor(ContextCompat.getColor(mActivity, R.color.white));
        }

        viewHolder.downloadProgressView.setProgressListener(aBoolean -> {
            aBoolean.booleanValue();
            return null;
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locked when isFree is non-zero and the user is not type 1; the tap then only
                // opens LockContentActivity.
                if (isFree != 0 && userdata.getType() != 1) {
                    Intent intent = new Intent(mActivity, LockContentActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    // checkSession runs before isLoggedIn is read; when logged in, playback always
                    // goes through getOtp here.
                    videosFragment.checkSession();
                    if (videosFragment.isLoggedIn) {
                        // Compared against the absolute position captured when this row was bound.
                        if (setFlag != absolutePosition) {
                                pos = absolutePosition;
                                mActivity.getOtp(data.getHashcode(), data.getVideoname(), data.getCategoryname(), data.getVideoId(), data.getPush_duration(), absolutePosition, data.getIsFree());
                                setFlag = absolutePosition;
                                data.setIs_seen(1);
                                videosFragment.getIsSeen(data.getVideoId());
                            // Rebinds every row so the seen tick and any changed state show.
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, boolean viewType) {
        View view;
        if (viewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_section, parent, false);
            return new SectionViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videos, parent, false);
            return new ItemViewHolder(view);
        }
    }

    /**
     * Holds the header's title view, filled by onBindHeaderViewHolder.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        final TextView sectionTitle;

        SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.sectionTitle);
        }
    }

    /**
     * Caches each video row's child views so binds skip repeated findViewById calls.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvViseoName;
        private CheckBox chkSeen;
        private AppCompatTextView tvVideoTime;
        private ImageView imgLock;
        private TextView txtCount;
        private AppCompatTextView txtDescription;
        private ImageView imgDownload;
        private RingProgressBar ringProgressBar;
        private FrameLayout frameDownload;
        private DownloadProgressView downloadProgressView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvViseoName = itemView.findViewById(R.id.tvViseoName);
            chkSeen = itemView.findViewById(R.id.chkSeen);
            tvVideoTime = itemView.findViewById(R.id.tvVideoTime);
            imgLock = itemView.findViewById(R.id.imgLock);
            txtCount = itemView.findViewById(R.id.txtCount);
            txtDescription = itemView.findViewById(R.id.txtReadMore);
            imgDownload = itemView.findViewById(R.id.imgDownload);
            frameDownload = itemView.findViewById(R.id.frame_download);
            ringProgressBar = itemView.findViewById(R.id.ringProgressBar);
            downloadProgressView = itemView.findViewById(R.id.downloadProgressView);

        }
    }
}
