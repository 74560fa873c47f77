package com.valvorix.customviews;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;

/**
 * A TextView whose web links, written out or already linked, report taps to a
 * TextLinkClickListener instead of opening by themselves.
 */
public class LinkEnabledTextView extends AppCompatTextView {

    private TextLinkClickListener listener;

    public LinkEnabledTextView(Context context) {
        super(context);
    }

    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextLinkClickListener(TextLinkClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the text with each web link in it made clickable.
     */
    public void gatherLinksForText(CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new InternalLinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Matcher matcher = Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            if (spannable.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length == 0) {
                spannable.setSpan(new InternalLinkSpan(matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
    }

    private class InternalLinkSpan extends ClickableSpan {

        private final String link;

        InternalLinkSpan(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onTextLinkClick(widget, link);
            }
        }
    }
}
