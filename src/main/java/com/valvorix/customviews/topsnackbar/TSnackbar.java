package com.valvorix.customviews.topsnackbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.valvorix.R;

/**
 * A message banner that slides in at the top of the screen and goes away by itself after the
 * given number of milliseconds. Its message view has the id snackbar_text.
 */
public final class TSnackbar {

    private static final int ANIMATION_DURATION = 250;

    private final ViewGroup parent;
    private final View view;
    private final TextView textView;
    private final int duration;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tsnackbar, parent, false);
        textView = view.findViewById(R.id.snackbar_text);
        textView.setText(text);
    }

    /**
     * Shows in the nearest CoordinatorLayout or content view above the given view.
     */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new TSnackbar(parent, text, duration);
    }

    public static TSnackbar make(View view, @StringRes int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /**
     * Puts the icon, sized size by size pixels, before the message.
     */
    public TSnackbar addIcon(int resourceId, int size) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), resourceId);
        drawable.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(drawable, null, null, null);
        return this;
    }

    public TSnackbar setIconPadding(int padding) {
        textView.setCompoundDrawablePadding(padding);
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        ViewGroup.LayoutParams params;
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams coordinatorParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            coordinatorParams.gravity = Gravity.TOP;
            params = coordinatorParams;
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        }
        parent.addView(view, params);
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(ANIMATION_DURATION);
        view.startAnimation(slideIn);
        view.postDelayed(this::dismiss, duration);
    }

    private void dismiss() {
        view.animate().translationY(-view.getHeight()).setDuration(ANIMATION_DURATION)
                .withEndAction(() -> parent.removeView(view));
    }

    private static ViewGroup findSuitableParent(View view) {
        if (!view.isAttachedToWindow()) {
            // A view not yet on screen, such as a list row being bound: use its activity's content.
            Context context = view.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                view = ((Activity) context).findViewById(android.R.id.content);
            }
        }
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            ViewParent viewParent = view.getParent();
            view = viewParent instanceof View ? (View) viewParent : null;
        }
        return fallback;
    }
}
