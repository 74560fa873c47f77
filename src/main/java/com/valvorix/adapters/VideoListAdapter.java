/*
 * Renders a flat list in which header rows and video rows share one list, picking the layout from
 * each Video's layoutType. Video rows show the title, duration, description, lock or download
 * controls, a seen tick and a running number. A tap either opens the locked-content screen or
 * starts playback through the activity: a downloaded copy is played directly, otherwise getOtp is
 * called. The video is then marked seen and reported to the fragment. Download progress arrives
 * through updateDownloadProgress, which stores it on the Video and sends a payload change so only
 * the progress views repaint. setFlag is shared by every row's click handler and makes a repeat
 * tap on the row last started do nothing.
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
import com.valvorix.database.DBHelper;
import com.valvorix.fragments.VideosFragment;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.Video;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import customview.progress.DownloadProgressView;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private VideosFragment videosFragment;
    private LayoutInflater layoutInflater;
    private DBHelper dbHelper;
    private SubjectDetailActivity mActivity;

    /**
     * Same list object the caller passed in, so the trimToSize in the constructor and the later
     * progress writes act on the caller's data; header rows and video rows each take one slot, so
     * indexes here are adapter positions.
     */
    private ArrayList<Video> arrayList;
    /**
     * Adapter position of the row whose playback was last started, or -1 before any; the click
     * handler compares against it to ignore repeat taps on the same row.
     */
    private int setFlag = -1;
    private static int pos = -1;
    /**
     * View type codes; getItemViewType maps a layoutType of 0 to VIEW_SECTION and every other
     * value to VIEW_ITEM.
     */
    private int VIEW_SECTION = 0, VIEW_ITEM = 1;

    /**
     * Read once when the adapter is built; a type of 1 removes the lock, shows download controls
     * and skips the locked-content screen on tap.
     */
    private SignUpResponse.SignUpData userdata;
    /**
     * One instance shared by every bound row, collapsing descriptions longer than the length of 60
     * behind MORE and LESS labels.
     */
    private ReadMoreOption readMoreOption;

    public VideoListAdapter(SubjectDetailActivity mActivity, ArrayList<Video> allData, VideosFragment videosFragment) {
        dbHelper = DBHelper.getInstance(mActivity);
        this.layoutInflater = LayoutInflater.from(mActivity);
        this.arrayList = allData;
        // Shrinks the capacity of the caller's list, since the field holds that same object.
        this.arrayList.trimToSize();
        this.videosFragment = videosFragment;
        this.mActivity = mActivity;
        userdata = SharedPreferenceUtil.getUserData(mActivity, "user_data");

        readMoreOption = new ReadMoreOption.Builder(mActivity)
                .textLength(60)
                .moreLabel("MORE")
                .lessLabel("LESS")
                .moreLabelColor(ContextCompat.getColor(mActivity, R.color.primary_orange))
                .lessLabelColor(ContextCompat.getColor(mActivity, R.color.primary_orange))
                .labelUnderLine(false).build();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only VIEW_SECTION (0) gets the header layout; any other type code gets the video row
        // layout.
        if (viewType == VIEW_SECTION) {
            View view = layoutInflater.inflate(R.layout.list_item_section, parent, false);
            return new SectionViewHolder(view);
        }
        View view = layoutInflater.inflate(R.layout.item_videos, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        // Header rows show only the trimmed category name of their entry.
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).sectionTitle.setText(arrayList.get(holder.getAdapterPosition()).getCategoryname().trim());
        } else {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Reads by getAdapterPosition rather than the index argument.
            Video data = arrayList.get(holder.getAdapterPosition());
            final String videoname = data.getVideoname();
            final String duration = data.getDuration();
            final int isFree = data.getIsFree();
            final int isSeen = data.getIs_seen();

            viewHolder.tvViseoName.setText(videoname);
            viewHolder.tvVideoTime.setText(Utility.formattedDateFromString(duration));
            // Null or empty descriptions hide the view, so a recycled row never keeps the text of
            // the video it showed before; non-empty ones are trimmed and wrapped by
            // readMoreOption.
            if (TextUtils.isEmpty(data.getDescription())) {
                viewHolder.txtDescription.setVisibility(View.GONE);
            } else {
                viewHolder.txtDescription.setVisibility(View.VISIBLE);
                readMoreOption.addReadMoreTo(viewHolder.txtDescription, data.getDescription().trim());
            }
            // Type-1 users never see the lock; isDownloading then picks the controls: 1 shows the
            // progress frame and hides the button, 2 hides both, any other value shows only the
            // button.
            if (userdata != null && userdata.getType() == 1) {
                viewHolder.imgLock.setVisibility(View.GONE);
                viewHolder.imgDownload.setVisibility(View.VISIBLE);
                // Below Lollipop both download controls are hidden whatever isDownloading holds.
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
                // Other users never get a download button; an isFree of 0 hides the lock but keeps
                // its space (INVISIBLE), any other value shows it.
                if (isFree == 0) {
                    viewHolder.imgLock.setVisibility(View.INVISIBLE);
                    viewHolder.imgDownload.setVisibility(View.GONE);
                } else {
                    viewHolder.imgLock.setVisibility(View.VISIBLE);
                    viewHolder.imgDownload.setVisibility(View.GONE);
                }
            }
            // Set in both branches because holders are recycled and a previous video's tick would
            // otherwise remain.
            if (isSeen == 1) {
                viewHolder.chkSeen.setChecked(true);
            } else {
                viewHolder.chkSeen.setChecked(false);
            }

            // Number comes from the Video's index field, not the adapter position, which also
            // counts header rows.
            viewHolder.txtCount.setText(String.format(Locale.US, "%d", data.index));

            // Position is read at click time, so the fragment gets the row's current position even
            // after rows have moved.
            viewHolder.imgDownload.setOnClickListener(v -> videosFragment.onDownloadClick(holder.getAdapterPosition()));
            viewHolder.downloadProgressView.setDownloading(true);
            // A progress of 1 or more shows the orange ring at that value and makes the download
            // view transparent; 0 or less hides the ring and paints the download view white; the
            // payload bind repeats this same rule.
            if (data.currentDownloadProgress >= 1) {
                viewHolder.downloadProgressView.setProgressColor(ContextCompat.getColor(mActivity, R.color.transparent));
                viewHolder.ringProgressBar.setProgress(data.currentDownloadProgress);
                viewHolder.ringProgressBar.setRingProgressColor(ContextCompat.getColor(mActivity, R.color.primary_orange));
            } else {
                viewHolder.ringProgressBar.setRingProgressColor(ContextCompat.getColor(mActivity, R.color.transparent));
                viewHolder.downloadProgressView.setProgressColor(ContextCompat.getColor(mActivity, R.color.white));
            }
            // A false value from the progress view cancels this video's download by its hashcode;
            // true is ignored.
            viewHolder.downloadProgressView.setProgressListener(aBoolean -> {
                if (!aBoolean) {
                    if (videosFragment != null) {
                        videosFragment.cancelDownload(data.getHashcode());
                    }
                }
                return null;
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Locked when isFree is non-zero and the user is not type 1; those taps only
                    // open LockContentActivity.
                    if (isFree != 0 && VideoListAdapter.this.userdata.getType() != 1) {
                        Intent intent = new Intent(mActivity, LockContentActivity.class);
                        mActivity.startActivity(intent);
                        Utility.goNext(mActivity);
                    } else {
                        // A copy stored for this hashcode and user id is played through the
                        // activity instead of calling getOtp.
                        if (dbHelper.getIsVideoDownloaded(data.getHashcode(), VideoListAdapter.this.userdata.getUserId())) {
                            // Repeat taps on the row already started do nothing, so playback is
                            // not restarted.
                            if (setFlag != holder.getAdapterPosition()) {
                                mActivity.playVideo(data.getHashcode(), data.getCategoryname(), data.getVideoname(), holder.getAdapterPosition(), data.getVideoId());
                                setFlag = holder.getAdapterPosition();
                                // Marks seen locally, tells the fragment by video id, then rebinds
                                // this row so the tick appears.
                                data.setIs_seen(1);
                                videosFragment.getIsSeen(data.getVideoId());
                                notifyItemChanged(holder.getAdapterPosition());
                            }
                        } else {
                            // checkSession runs before isLoggedIn is read, and nothing starts when
                            // it is false.
                            videosFragment.checkSession();
                            if (videosFragment.isLoggedIn) {
                                // Rebinds the row started before, using setFlag before it is moved
                                // to this row.
                                notifyItemChanged(setFlag);
                                if (setFlag != holder.getAdapterPosition()) {
                                    // Playback for a video not stored locally goes through getOtp
                                    // with hashcode, name, category, id, push duration, position
                                    // and isFree.
                                    mActivity.getOtp(data.getHashcode(), data.getVideoname(), data.getCategoryname(), data.getVideoId(), data.getPush_duration(), holder.getAdapterPosition(), data.getIsFree());
                                    setFlag = holder.getAdapterPosition();
                                    data.setIs_seen(1);
                                    videosFragment.getIsSeen(data.getVideoId());
                                    notifyItemChanged(holder.getAdapterPosition());
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position, final @NonNull List<Object> payloads) {
        // No payload means a full bind, which the base class routes to the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // updateDownloadProgress sends the Video itself as payload; only the first one is
            // read, and only progress colours and the ring value change, leaving text and
            // listeners as bound.
            Video video = (Video) payloads.get(0);
            if (holder instanceof ItemViewHolder) {
                final ItemViewHolder viewHolder = (ItemViewHolder) holder;

                if (video.currentDownloadProgress >= 1) {
                    viewHolder.downloadProgressView.setProgressColor(ContextCompat.getColor(mActivity, R.color.transparent));
                    viewHolder.ringProgressBar.setProgress(video.currentDownloadProgress);
                    viewHolder.ringProgressBar.setRingProgressColor(ContextCompat.getColor(mActivity, R.color.primary_orange));
                } else {
                    viewHolder.ringProgressBar.setRingProgressColor(ContextCompat.getColor(mActivity, R.color.transparent));
                    viewHolder.downloadProgressView.setProgressColor(ContextCompat.getColor(mActivity, R.color.white));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts header rows as well as videos.
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a layoutType of 0 gives VIEW_SECTION and a layoutType of 3 gives VIEW_ITEM.
        return arrayList.get(position).layoutType == VIEW_SECTION ? VIEW_SECTION : VIEW_ITEM;
    }

    /**
     * Looks up each child view once per inflated row so binds don't repeat findViewById.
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
            // The description is the view with id txtReadMore.
            txtDescription = itemView.findViewById(R.id.txtReadMore);
            imgDownload = itemView.findViewById(R.id.imgDownload);
            frameDownload = itemView.findViewById(R.id.frame_download);
            ringProgressBar = itemView.findViewById(R.id.ringProgressBar);
            downloadProgressView = itemView.findViewById(R.id.downloadProgressView);

        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView sectionTitle;

        SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.sectionTitle);
        }
    }

    /**
     * Stores new progress for the video at an adapter position and repaints only that row's
     * progress views.
     */
    public void updateDownloadProgress(int position, int currentDownloadProgress) {
        // Out-of-range positions are dropped silently: with 5 entries, a position of 5 returns
        // before anything changes.
        if (arrayList == null || arrayList.isEmpty() || arrayList.size() <= position) {
            return;
        }
        Video video = arrayList.get(position);
        video.currentDownloadProgress = currentDownloadProgress;
        // Passing the Video as payload sends the bind through the payload path instead of a full
        // rebind.
        notifyItemChanged(position, arrayList.get(position));
    }
}
