/*
 * Shows category names in a RecyclerView. When built with from equal to 1, a tap on a name passes
 * that category and its position to VideosFragment.onCategoryClick.
 */
package com.valvorix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.R;
import com.valvorix.fragments.VideosFragment;
import com.valvorix.models.CategoryListResponse;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    private final ArrayList<CategoryListResponse.CategoryData> categoryList;
    private final LayoutInflater inflater;
    private final Activity mContext;
    /**
     * Read only on a tap, and only when from is 1.
     */
    VideosFragment videosFragment;
    /**
     * Picks the tap behaviour: 1 forwards taps to videosFragment, and any other value makes taps
     * do nothing.
     */
    int from=0;


    public CategoriesAdapter(Activity context, ArrayList<CategoryListResponse.CategoryData> categoryList, VideosFragment videosFragment, int from) {
        this.mContext = context;
        this.categoryList = categoryList;
        this.inflater = LayoutInflater.from(context);
        this.videosFragment=videosFragment;
        this.from=from;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_categories, parent, false);
        return new CategoriesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.txtCategoryName.setText(categoryList.get(position).getCategoryname());

        // The listener sits on the name text, not the whole row, so only taps on the text count.
        // It captures the position from this bind.
        holder.txtCategoryName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (from==1) {
                    videosFragment.onCategoryClick(categoryList.get(position), position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count reads the caller's list directly, so a caller that changes the list must
        // notify the adapter.
        return categoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCategoryName;

        public ViewHolder(View itemView) {
            super(itemView);
            txtCategoryName = itemView.findViewById(R.id.txtCategoryName);
        }
    }
}
