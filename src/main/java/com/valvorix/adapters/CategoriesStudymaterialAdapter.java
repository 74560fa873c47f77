/*
 * Turns each entry of categoryList into a row showing its category name. A tap on the name hands
 * that entry and its row position to StudyMaterialFragment.onCategoryClick.
 */
package com.valvorix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.R;
import com.valvorix.fragments.StudyMaterialFragment;
import com.valvorix.models.CategoryListResponse;

import java.util.ArrayList;

/**
 * Same behaviour as CategoriesAdapter, except taps are forwarded to the StudyMaterialFragment held
 * in studyMaterialFragment, and only when from is 1.
 */
public class CategoriesStudymaterialAdapter extends RecyclerView.Adapter<CategoriesStudymaterialAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, and names are read from it at bind time. Changes to the list
     * show only after a notify call.
     */
    private final ArrayList<CategoryListResponse.CategoryData> categoryList;
    /**
     * Built once from the passed Activity and reused for every row.
     */
    private final LayoutInflater inflater;
    private final Activity mContext;
    StudyMaterialFragment studyMaterialFragment;
    int from=0;


    public CategoriesStudymaterialAdapter(Activity context, ArrayList<CategoryListResponse.CategoryData> categoryList, StudyMaterialFragment studyMaterialFragment, int from) {
        this.mContext = context;
        this.categoryList = categoryList;
        this.inflater = LayoutInflater.from(context);
        this.studyMaterialFragment=studyMaterialFragment;
        this.from=from;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same item_categories layout as CategoriesAdapter, so that layout must contain a
        // txtCategoryName view for both adapters.
        View view = inflater.inflate(R.layout.item_categories, parent, false);
        return new CategoriesStudymaterialAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Each bind sets the name and a new listener, so a recycled holder always acts on its
        // current position.
        holder.txtCategoryName.setText(categoryList.get(position).getCategoryname());

        holder.txtCategoryName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any from other than 1 ignores the tap and never reads studyMaterialFragment.
                if (from==1) {
                    studyMaterialFragment.onCategoryClick(categoryList.get(position), position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCategoryName;

        public ViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder, so binding does no view search.
            txtCategoryName = itemView.findViewById(R.id.txtCategoryName);
        }
    }
}
