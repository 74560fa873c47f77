/*
 * Lists promo codes with their descriptions, one per row. Each row's Apply action passes its code
 * name to the hosting PackageDetailActivity through callCheckPromoCode. The adapter keeps the list
 * it is given, so later changes to that list appear once the adapter is notified.
 */
package com.valvorix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.R;
import com.valvorix.activities.PackageDetailActivity;
import com.valvorix.models.PromoCodeModel;

import java.util.ArrayList;

public class PromoCodeListAdapter extends RecyclerView.Adapter<PromoCodeListAdapter.ViewHolder> {

    /**
     * This must be a PackageDetailActivity, because the Apply click casts it to one.
     */
    private final Context mContext;
    private final ArrayList<PromoCodeModel> promoCodeList;
    private final LayoutInflater inflater;

    public PromoCodeListAdapter(final Context context, ArrayList<PromoCodeModel> promoCodes) {
        this.mContext = context;
        this.promoCodeList = promoCodes;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = inflater.inflate(R.layout.row_item_promocodes, parent, false);
        return new ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null entry binds nothing, so the recycled row keeps its earlier text and divider
        // visibility.
        if (promoCodeList.get(position) != null) {
            holder.txtCodeName.setText(promoCodeList.get(position).getCodeName());
            holder.txtDescription.setText(promoCodeList.get(position).getDescription());
            // Only the last row hides the normal divider, and it shows the second divider when the
            // list has at least two entries. Example: with three codes, row 2 shows viewDivider2;
            // with one code, that single row shows neither divider.
            if ((promoCodeList.size() - 1) == holder.getAdapterPosition()) {
                holder.dividerView.setVisibility(View.GONE);
                holder.emptyViewDivider.setVisibility(View.GONE);
                if (promoCodeList.size() >= 2) {
                    holder.emptyViewDivider.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.emptyViewDivider.setVisibility(View.GONE);
            }
        }
        // The position is read at click time, so the code matches the row's current place even if
        // the list shifted after binding. A null entry has no code to apply.
        holder.txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promoCodeList.get(holder.getAdapterPosition()) != null)
                    ((PackageDetailActivity) mContext).callCheckPromoCode(promoCodeList.get(holder.getAdapterPosition()).getCodeName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null entries are counted too, so each still takes up a row.
        return promoCodeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCodeName, txtDescription, txtApply;
        private View dividerView;
        private View emptyViewDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            txtCodeName = itemView.findViewById(R.id.txtPromoCode);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtApply = itemView.findViewById(R.id.txtApply);
            dividerView = itemView.findViewById(R.id.viewDivider);
            emptyViewDivider = itemView.findViewById(R.id.viewDivider2);

        }
    }
}
