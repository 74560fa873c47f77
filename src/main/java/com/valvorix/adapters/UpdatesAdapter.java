/*
 * Shows a list of messages, each with its description rendered as HTML with clickable links and an
 * optional photo. Binding passes the description to setText, which turns HTML anchors and bare web
 * addresses into LinkSpan ranges, and loads the photo with ImageLoader while a spinner shows
 * progress. The photo container is hidden for messages with no photo URL. The activity given to
 * the constructor supplies the inflater and is handed to every LinkSpan.
 */
package com.valvorix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valvorix.R;
import com.valvorix.customviews.LinkSpan;
import com.valvorix.models.MessagesResponse;
import com.valvorix.utils.Utility;

import java.util.ArrayList;

public class UpdatesAdapter extends RecyclerView.Adapter<UpdatesAdapter.ViewHolder> {

    /**
     * The caller's list, held as given; its size is the row count.
     */
    private final ArrayList<MessagesResponse.MessageData> mData;
    private final Activity mContext;
    /**
     * Created once from the activity so each new row reuses it.
     */
    private final LayoutInflater inflater;

    // data is passed into the constructor
    public UpdatesAdapter(Activity context, ArrayList<MessagesResponse.MessageData> data) {
        this.mContext = context;
        this.mData = data;
        this.inflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public UpdatesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_updates, parent, false);
        return new ViewHolder(view);
    }

    // binds the message text and optional photo to each row
    @Override
    public void onBindViewHolder(UpdatesAdapter.ViewHolder holder, int position) {
        // Reads the item at the holder's adapter position instead of the position argument.
        final MessagesResponse.MessageData myData = mData.get(holder.getAdapterPosition());
        setText(holder.txtMessage, myData.getDescription(), mContext);
        // Visibility is set in both branches because holders are recycled; without the else branch
        // a row with no photo could still show the container from a row bound earlier.
        if (!TextUtils.isEmpty(myData.getMessagePhoto())) {
            holder.relativeLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(myData.getMessagePhoto(), holder.imageView,
                    Utility.getDisplayOption(R.drawable.placeholder_img), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The image view is made visible only on success, so a failed load
                            // leaves its visibility as the layout or an earlier bind left it.
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            holder.relativeLayout.setVisibility(View.GONE);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtMessage, txtDate;
        private AppCompatImageView img;
        private AppCompatImageView imageView;
        private ProgressBar progressBar;
        /**
         * The photo container shown or hidden as a whole in onBindViewHolder.
         */
        private RelativeLayout relativeLayout;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            img = itemLayoutView.findViewById(R.id.imgDot);
            txtMessage = itemLayoutView.findViewById(R.id.txtMessage);
            imageView = itemLayoutView.findViewById(R.id.img);
            progressBar = itemLayoutView.findViewById(R.id.progressCircle);
            relativeLayout = itemLayoutView.findViewById(R.id.relative);
        }
    }

    /*@method    :   setText(TextView textView, String description, Context context)
     *@return    :   void
     * -----------------------------------------------------------
     * @param : textView, description, Context context
     * -------------------------------------------------------------
     * @purpose : Used to set span to messages
     */
    private void setText(TextView textView, String description, Context context) {
        // The HTML is parsed first, then plain web addresses are linkified, then each URLSpan is
        // replaced by a LinkSpan over the same range. Linkify.addLinks removes URLSpans already in
        // the text, so the anchors from the HTML are put back over their text after it.
        Spanned html = Html.fromHtml(description);
        // A SpannableString copies the text and spans into a mutable form, while html keeps the
        // original anchors and their positions for the loop below.
        Spannable spannable = new SpannableString(html);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        // Anchor offsets taken from html are valid in spannable because both hold the same text.
        for (URLSpan anchor : html.getSpans(0, html.length(), URLSpan.class))
            spannable.setSpan(anchor, html.getSpanStart(anchor), html.getSpanEnd(anchor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spans are read into an array first so that removing them inside the loop does not
        // change what is being iterated.
        URLSpan[] currentSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        for (URLSpan span : currentSpans) {
            final String url = span.getURL();
            // The new span is set before the old one is removed because the old span's start and
            // end are read here and can only be read while it is still attached.
            spannable.setSpan(new LinkSpan(url, context), spannable.getSpanStart(span), spannable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.removeSpan(span);
        }
        // Without a movement method, taps on the link spans would not reach them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the text as SPANNABLE keeps the LinkSpan ranges on the text the view shows.
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
    }
}
