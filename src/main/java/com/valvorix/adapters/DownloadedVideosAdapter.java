/*
 * Lists downloaded videos and lets the user play or delete them through the hosting
 * DownloadedVideosActivity. setFlag holds the position of the row played last, and that row gets a
 * green border. A tap on any other row calls playVideo and redraws both the old and new rows, so
 * the border moves.
 */
package com.valvorix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.R;
import com.valvorix.activities.DownloadedVideosActivity;
import com.valvorix.models.Video;
import com.valvorix.utils.Utility;

import java.util.List;

public class DownloadedVideosAdapter extends RecyclerView.Adapter<DownloadedVideosAdapter.ViewHolder> {

    /**
     * -1 until a row has been played. It is public, so code outside the adapter can change it.
     */
    public int setFlag = -1;
    private List<Video> list;
    private LayoutInflater layoutInflater;
    private Context context;

    public DownloadedVideosAdapter(Context context, List<Video> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the list reference, so the caller must call a notify method for the rows to
     * redraw.
     */
    public void setList(List<Video> list){
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_downloaded_videos, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (setFlag == position) {
            holder.lnrVideoList.setBackgroundResource(R.drawable.rect_border_green);
        } else {
            // Resource 0 clears the background. Recycled holders need this so a border from
            // another row does not carry over.
            holder.lnrVideoList.setBackgroundResource(0);
        }

        final Video video = list.get(position);

        holder.tvViseoName.setText(video.getVideoname());

        holder.tvVideoAuthor.setText(video.getCategoryname());

        // A seen video (is_seen 1) gets the plain play icon, and any other value gets the green
        // one.
        if(list.get(position).getIs_seen() == 1){
            holder.imgPlay.setImageResource(R.drawable.ic_play);
        } else {
            holder.imgPlay.setImageResource(R.drawable.ic_play_green);
        }

        holder.tvVideoTime.setText(Utility.formattedDateFromString(video.getDuration().trim()));

        // The progress bar is hidden on every bind, and nothing here shows it.
        holder.pb.setVisibility(View.GONE);

        holder.tvVideoSubject.setText(video.getCategoryname());

        holder.llItem.setOnClickListener(view -> {
            // Tapping the row that is already playing does nothing, so the same video does not
            // restart. The row played before is redrawn too, so it loses its border.
            if(setFlag != position) {
                ((DownloadedVideosActivity)context).playVideo(video.getHashcode(),video.getVideoname(),video.getCategoryname());
                // Example: with setFlag 2 and a tap on row 5, row 2 is redrawn without a border,
                // setFlag becomes 5, and row 5 is redrawn with the border.
                notifyItemChanged(setFlag);
                setFlag = position;
                notifyItemChanged(position);

            }
        });

        // Like the play tap, this cast needs context to be a DownloadedVideosActivity. The
        // position passed is the one captured at bind time.
        holder.imgDelete.setOnClickListener(view ->{
                ((DownloadedVideosActivity)context).onDeleteClick(position);
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llItem, lnrVideoList;
        AppCompatTextView tvVideoTime, tvViseoName, tvVideoSubject, tvVideoAuthor;
        ImageView imgDelete, imgPlay;
        private ProgressBar pb;
        ViewHolder(View v) {
            super(v);
            llItem = v.findViewById(R.id.llItem);
            tvVideoTime = v.findViewById(R.id.tvVideoTime);
            tvViseoName = v.findViewById(R.id.tvViseoName);
            tvVideoSubject = v.findViewById(R.id.tvVideoSubject);
            tvVideoAuthor = v.findViewById(R.id.tvVideoAuthor);
            lnrVideoList = v.findViewById(R.id.lnrVideoList);
            imgPlay = v.findViewById(R.id.imgPlay);
            imgDelete = v.findViewById(R.id.imgDelete);
            pb = v.findViewById(R.id.progressBar);

        }
    }




}
