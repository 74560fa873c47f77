package com.valvorix.customviews;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.valvorix.activities.ReferenceLinkActivity;
import com.valvorix.utils.Utility;

/**
 * A link that opens its URL in ReferenceLinkActivity.
 */
public class LinkSpan extends ClickableSpan {

    private final String url;
    private final Context context;

    public LinkSpan(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, ReferenceLinkActivity.class);
        intent.putExtra(Utility.REFERENCE_LINK, url);
        context.startActivity(intent);
    }
}
