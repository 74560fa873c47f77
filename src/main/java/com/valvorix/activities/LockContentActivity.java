/*
 * Shows a locked-content screen whose text depends on the expiry flag saved at login, and sends
 * the user to the package details screen. When the flag is 1, only the expiry message shows and
 * the button reads as a purchase action. Any other value shows the three info lines and a
 * view-package label. The header, search and back views it changes are inherited from
 * BaseActivity.
 */
package com.valvorix.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.utils.SharedPreferenceUtil;

public class LockContentActivity extends BaseActivity {

    private TextView txtViewPackage;

    private AppCompatTextView txtLineOne, txtLineSecond, txtLineThird,txtExpireMessage;

    View view;

    @Override
    public void setLayoutView() {

        // Inflates the layout into the inherited container, so the views found below come from
        // that inflated content.
        view = LayoutInflater.from(this).inflate(R.layout.activity_lock_content, lnrContainer);

        txtViewPackage = findViewById(R.id.txtViewPackage);

        txtLineOne = findViewById(R.id.txtLineOne);
        txtLineSecond = findViewById(R.id.txtLineTwo);
        txtLineThird = findViewById(R.id.txtLineThree);
        txtExpireMessage = findViewById(R.id.txtExpireMessage);

        tvHeader.setVisibility(View.GONE);
        imgSerach.setVisibility(View.INVISIBLE);
        imgBack.setImageResource(R.drawable.top_back);

        // LoginActivity writes this key from the login response's user-expire value. Only 1
        // selects the expired layout; every other value, such as 0, takes the else branch.
        int isExpire = SharedPreferenceUtil.getInt(SharedPreferenceUtil.KEY_IS_EXPIRE);
        if (isExpire == 1) {
            txtExpireMessage.setVisibility(View.VISIBLE);
            txtLineOne.setVisibility(View.GONE);
            txtLineSecond.setVisibility(View.GONE);
            txtLineThird.setVisibility(View.GONE);
            txtViewPackage.setText(getString(R.string.purchase));
        } else {
            txtExpireMessage.setVisibility(View.GONE);
            txtLineOne.setVisibility(View.VISIBLE);
            txtLineSecond.setVisibility(View.VISIBLE);
            txtLineThird.setVisibility(View.VISIBLE);
            txtViewPackage.setText(getString(R.string.view_package));
        }


        txtViewPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FROM is set to 1 for the package screen. Finishing here removes the lock screen,
                // so going back from the package screen does not return to it.
                Intent intent = new Intent(LockContentActivity.this, PackageDetailActivity.class);
                intent.putExtra("FROM", 1);
                startActivity(intent);
                finish();
                goNext();
            }
        });
    }

    @Override
    public void initialization() {

        // The inherited menu icon is swapped for a back arrow and routed to the same back handling
        // as the system back key.
        imgMenu.setImageResource(R.drawable.top_back);


        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // finish() runs after the default back handling, so this screen is closed however back is
        // reached.
        super.onBackPressed();
        finish();
    }
}
