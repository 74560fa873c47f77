/*
 * Builds a title-less, full-width update prompt from a layout and shows it, keeping the latest
 * dialog in a field so isShowing and setCancelable act on it. showAppUpdateDialog casts its
 * context to Activity and does nothing when that Activity is finishing. Either button dismisses
 * the dialog, then calls the optional AppUpdateClick callback. Any exception is printed and
 * swallowed, so the returned dialog may be null or an earlier one.
 */
package com.valvorix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvorix.R;

import java.util.Objects;

public class AppLauncher {
    public int loginUserId = 0;
    private Dialog mDialog;
    private final Context mContext;

    public AppLauncher(Context context) {
        mContext = context;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Needs a prior showAppUpdateDialog call, since mDialog is used without a null check.
     */
    public void setCancelable(boolean isCancelable) {
        mDialog.setCancelable(isCancelable);
    }

    public Dialog showAppUpdateDialog(Context context, boolean isForceUpdate, String messageBody, final AppUpdateClick click) {
        try {
            if (!((Activity) context).isFinishing()) {
                View view = LayoutInflater.from(context).inflate(R.layout.app_update_dialog, null);

                mDialog = new Dialog(context);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(view);
                // Back press and outside taps cannot close the prompt unless a caller later
                // enables it.
                mDialog.setCancelable(false);

                TextView txtLater = view.findViewById(R.id.txtLater);
                TextView txtUpdate = view.findViewById(R.id.txtUpdate);
                TextView txtDescription = view.findViewById(R.id.txtDescription);
                txtDescription.setMovementMethod(new ScrollingMovementMethod());

                // A forced update hides Later, leaving Update as the only way to close the dialog.
                if (isForceUpdate)
                    txtLater.setVisibility(View.GONE);

                txtDescription.setText(messageBody);

                txtLater.setOnClickListener(v -> {
                    mDialog.dismiss();
                    if (click != null)
                        click.onClickLater();
                });

                txtUpdate.setOnClickListener(v -> {
                    mDialog.dismiss();
                    if (click != null)
                        click.onClickNow();
                });

                // requireNonNull throws if there is no window, which the catch below absorbs.
                Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;

                // Checked again before showing, because showing on a finishing Activity fails with
                // a bad window token.
                if (!((Activity) context).isFinishing()) {
                    mDialog.show();
                    // The full-width params are applied only after show().
                    mDialog.getWindow().setAttributes(lp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDialog;
    }

    /**
     * Each method runs after the dialog is dismissed.
     */
    public interface AppUpdateClick {
        void onClickLater();

        void onClickNow();
    }
}
