/*
 * Lists video search results as rows of video name and category name. Tapping one opens
 * SubjectDetailActivity with the Video under "videoData" and "isFrom" set to "Search", then
 * finishes the current activity so it leaves the back stack.
 */
package com.valvorix.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.R;
import com.valvorix.activities.SubjectDetailActivity;
import com.valvorix.models.Video;

import java.util.ArrayList;
import java.util.List;

public class VideosSerachAdapter extends RecyclerView.Adapter<VideosSerachAdapter.ViewHolder> {

    /**
     * The initial empty list is replaced by the constructor's argument, which is held by
     * reference.
     */
    private List<Video> list = new ArrayList<>();
    private Activity context;
    private LayoutInflater layoutInflater;
    private int setFlag = -1;

    public VideosSerachAdapter(Activity context, List<Video> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_videos_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Captured as final so the click listener sends the video this row was bound with.
        final Video data = list.get(position);
        holder.videoName.setText(data.getVideoname());
        holder.subjectName.setText(data.getCategoryname());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Video goes into the intent as an extra, so it must be Serializable or
                // Parcelable.
                context.startActivity(new Intent(context, SubjectDetailActivity.class).putExtra("videoData", data).putExtra("isFrom", "Search"));
                context.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView videoName;
        private TextView subjectName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            videoName=itemView.findViewById(R.id.videoName);
            // Category name goes into the view with id SubjectName.
            subjectName=itemView.findViewById(R.id.SubjectName);
        }
    }
}
