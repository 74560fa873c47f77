package com.valvorix.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valvorix.R;
import com.valvorix.models.MoreAppDataModel;
import com.valvorix.utils.Utility;

import java.util.ArrayList;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.ViewHolder> {

    /**
     * The list is held by reference, so it must be changed through the adapter's owner along with
     * a notify call.
     */
    private ArrayList<MoreAppDataModel>arrayList;
    private Context context;

    public MoreAppAdapter(Context context, ArrayList<MoreAppDataModel> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlMain;
        private AppCompatTextView txtAppName;
        private AppCompatTextView txtDescription;
        private AppCompatImageView imgLogo;

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        ViewHolder(final View itemView) {
            super(itemView);
            rlMain = itemView.findViewById(R.id.rlMain);
            txtAppName = itemView.findViewById(R.id.txtAppName);
            txtDescription = itemView.findViewById(R.id.txtDetail);
            imgLogo = itemView.findViewById(R.id.imgLogo);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_more_apps, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final MoreAppDataModel dataModel = arrayList.get(position);
        // appName and description must not be null, because trim() is called on them.
        holder.txtAppName.setText(dataModel.appName.trim());
        holder.txtDescription.setText(dataModel.description.trim());
        // The placeholder is passed in the display options. The failure and cancel callbacks also
        // set it directly, so a row never keeps a stale logo from a recycled view.
        ImageLoader.getInstance().displayImage(dataModel.imgUrl, holder.imgLogo, Utility.getDisplayOption(R.drawable.placeholder_img), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.imgLogo.setImageResource(R.drawable.placeholder_img);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                holder.imgLogo.setImageResource(R.drawable.placeholder_img);
            }
        });
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is fetched by the holder's current adapter position at tap time, not by
                // the bind-time position. An empty or null androidUrl makes the tap do nothing.
                if (!TextUtils.isEmpty(arrayList.get(holder.getAdapterPosition()).androidUrl))
                    openPlayStore(arrayList.get(holder.getAdapterPosition()).androidUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per entry in the list given to the constructor.
        return arrayList.size();
    }

    /**
     * Opens the URL with ACTION_VIEW, so whichever app is registered for that URI handles it. When
     * no app on the device handles it, the tap does nothing.
     */
    private void openPlayStore(String androidUrl) {
        // The bare ACTION_VIEW intent leaves the choice of app to the system, based on the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(androidUrl));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app on the device opens this link
        }
    }
}
