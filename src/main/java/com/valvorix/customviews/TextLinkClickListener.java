package com.valvorix.customviews;

import android.view.View;

/**
 * Receives taps on the links of a LinkEnabledTextView.
 */
public interface TextLinkClickListener {

    void onTextLinkClick(View textView, String clickedString);
}
