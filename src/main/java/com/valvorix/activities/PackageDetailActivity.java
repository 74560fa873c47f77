/*
 * Shows the details and price of a purchasable package, lets a user of type 0 apply a promo code
 * to that price, and starts a payment order at the resulting price. setLayoutView binds the views,
 * requests the coupon list and then the package details; when the details arrive and coupons are
 * already loaded, a code is filled in and applied automatically through the same click path a user
 * would take. callCheckPromoCode, resetPrice and the confirm dialog all keep the shared fields
 * currentPrice, discountId and isAplyedPromoCode in step with the price label. Tapping the price
 * sends currentPrice to the order service, and on success the order id and discount are handed to
 * MakePaymentActivity.
 */
package com.valvorix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.adapters.PromoCodeListAdapter;
import com.valvorix.models.ApplyPromoCodeResponse;
import com.valvorix.models.HomeDataFreeResponse;
import com.valvorix.models.PackageDetailResponse;
import com.valvorix.models.PaymentOrderResponse;
import com.valvorix.models.PromoCodeModel;
import com.valvorix.models.PromoCodeResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.CircleImageView;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PackageDetailActivity extends BaseActivity {
    private View view;
    private CircleImageView imgUser;
    private RelativeLayout rlMain, rlBottomPromoCode;
    private JustifiedTextView txtDescription;
    private TextView txt1, txt2, txt3, txt4, txt5, txt6, txtPackagePrice;
    private LinearLayout llContent1, llContent2, llContent3, llContent4, llContent5, llContent6;
    /**
     * Logged-in user read from preferences in setLayoutView; its type picks whether pricing is
     * shown and its id and token go with every package and order request, so it must be present
     * before this screen opens.
     */
    private SignUpResponse.SignUpData data;
    /**
     * Set from the "FROM" extra and read only in onBackPressed: 1, the default, just closes this
     * screen, and any other value reopens HomeActivity.
     */
    private int from = 1;
    HomeDataFreeResponse.HomeDataFreeData.App appData;
    private ProgressBar progressCircle;
    /**
     * Price the order is placed at: the package price once details load, lowered by an applied
     * code, and put back to the package price by resetPrice.
     */
    private float currentPrice = 0.0f;
    /**
     * Discount id of the applied code as text, or empty when none is applied; passed on to the
     * payment screen as "keyCouponId".
     */
    private String discountId = "";
    /**
     * True only between a code the server accepted and the next resetPrice or server rejection;
     * the cancel buttons and the text watcher use it to choose between resetting the price and
     * just clearing the field.
     */
    private boolean isAplyedPromoCode = false;
    private LinearLayout layoutBottomSheet;
    private BottomSheetBehavior sheetBehavior;
    private AppCompatEditText edtPromoCode;
    private AppCompatImageView imgBottomeSheetCancel;
    private RecyclerView recyclerView;
    private PromoCodeListAdapter codeListAdapter;
    private ArrayList<PromoCodeModel> arrayList;
    private AppCompatTextView txtApply;
    private AppCompatTextView txtPromoCodeValue;
    private AppCompatImageView imgCancelApply;
    private RelativeLayout rlApply;
    /**
     * Code most recently accepted by the server, whose type and value set the discounted price.
     */
    private PromoCodeModel codeModel;
    private AppCompatTextView txtPromoCodeLabel;
    private AppCompatTextView txtLabelFeature;
    /**
     * Code passed in through the "promoCode" extra; when the loaded coupon list has an entry with
     * the same discount id, that entry is auto-applied instead of the first one.
     */
    private PromoCodeModel homePromoCode;


    @Override
    public void setLayoutView() {
        // Inflates the package layout into lnrContainer, the container field used for this
        // screen's content; the main block starts hidden and is shown only after the package
        // details arrive.
        view = LayoutInflater.from(this).inflate(R.layout.activity_package_detail, lnrContainer);
        data = SharedPreferenceUtil.getUserData(this, "user_data");
        imgUser = findViewById(R.id.imgUser);
        rlMain = findViewById(R.id.rlMain);
        rlMain.setVisibility(View.GONE);
        txtDescription = findViewById(R.id.txtDescription);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txt3 = findViewById(R.id.txt3);
        txt4 = findViewById(R.id.txt4);
        txt5 = findViewById(R.id.txt5);
        txt6 = findViewById(R.id.txt6);
        llContent1 = findViewById(R.id.llContent1);
        llContent2 = findViewById(R.id.llContent2);
        llContent3 = findViewById(R.id.llContent3);
        llContent4 = findViewById(R.id.llContent4);
        llContent5 = findViewById(R.id.llContent5);
        llContent6 = findViewById(R.id.llContent6);
        txtPackagePrice = findViewById(R.id.txtPackagePrice);

        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        rlBottomPromoCode = findViewById(R.id.rl_bottom_promo_code);
        edtPromoCode = findViewById(R.id.edtPromoCode);
        imgBottomeSheetCancel = findViewById(R.id.imgbottomCancel);
        txtApply = findViewById(R.id.txtApply);
        recyclerView = findViewById(R.id.recyclerview_promocodes);
        rlApply = findViewById(R.id.rl_apply);
        txtPromoCodeValue = findViewById(R.id.txtPromoCodeValue);
        imgCancelApply = findViewById(R.id.imgCancel);
        txtPromoCodeLabel = findViewById(R.id.txtPromoCode);
        txtLabelFeature = findViewById(R.id.txtLabelFeature);

        // The sheet behaviour wraps layoutBottomSheet, which holds the code field and coupon list;
        // its state is toggled by the promo row and collapsed by scrolling and by an accepted
        // code.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // All four views route to onClick below, which tells them apart by view id.
        imgCancelApply.setOnClickListener(this);
        rlBottomPromoCode.setOnClickListener(this);
        imgBottomeSheetCancel.setOnClickListener(this);
        txtApply.setOnClickListener(this);

        //call get coupon list
        callGetCouponList();

        //show or hide bottom sheet
        showOrHideBottomeSheet();

        //text watcher for edittext
        edtTextWatcher();

        Utility.hideKeyBoard(this);

        // Only users of type 0 see the pay button, the promo sheet and the row that opens it; for
        // other types the price cannot be tapped or discounted.
        if (data.getType() == 0) {
            txtPackagePrice.setVisibility(View.VISIBLE);
            layoutBottomSheet.setVisibility(View.VISIBLE);
            rlBottomPromoCode.setVisibility(View.VISIBLE);
        } else {
            txtPackagePrice.setVisibility(View.GONE);
            layoutBottomSheet.setVisibility(View.GONE);
            rlBottomPromoCode.setVisibility(View.GONE);
        }

        progressCircle = findViewById(R.id.progressCircle);

        // The default 1 is kept when the extra is absent, so back then only closes this screen.
        if (getIntent().hasExtra("FROM")) {
            from = getIntent().getIntExtra("FROM", 1);
        }

        if (getIntent().hasExtra("promoCode")) {
            homePromoCode = (PromoCodeModel) getIntent().getSerializableExtra("promoCode");
        }


        getPackageDetail();

        NestedScrollView scrollView = findViewById(R.id.scrollview);
        // Any scroll of the page collapses the promo sheet so it does not cover the content being
        // read.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                closeBottomeSheet();
            }
        });

    }

    /**
     * Keeps the sheet's clear and apply buttons visible only while the field holds text, and drops
     * an applied discount when the field is emptied.
     */
    private void edtTextWatcher() {
        edtPromoCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // Buttons are made INVISIBLE rather than GONE, so they keep their space and the
                // row does not shift while typing.
                if (length > 0) {
                    imgBottomeSheetCancel.setVisibility(View.VISIBLE);
                    txtApply.setVisibility(View.VISIBLE);

                } else {

                    imgBottomeSheetCancel.setVisibility(View.INVISIBLE);
                    txtApply.setVisibility(View.INVISIBLE);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Emptying the field after a code was accepted restores the full price; resetPrice
                // clears the field again, which fires this watcher once more, but by then the flag
                // is already false so it does not loop.
                if (length == 0) {
                    if (isAplyedPromoCode) {
                        resetPrice();
                    }
                }
            }
        });
    }

    /**
     * Handles the promo row, the sheet's clear and apply buttons and the applied-code cancel icon;
     * super.onClick runs first so the base screen can handle its own views.
     */
    @Override
    public void onClick(View menu) {
        super.onClick(menu);
        if (menu.getId() == rlBottomPromoCode.getId()) {

            // Tapping the promo row opens the sheet, or collapses it when it is already fully
            // expanded.
            if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                closeBottomeSheet();
            }

        } else if (menu.getId() == imgBottomeSheetCancel.getId()) {

            // With a code applied the user must confirm before the discount is dropped; otherwise
            // the clear button only empties the field.
            if (isAplyedPromoCode) {
                alertDialog();
            } else {
                edtPromoCode.setText("");
            }
        } else if (menu.getId() == txtApply.getId()) {
            Utility.hideKeyBoard(this);
            // The code is trimmed before checking and sending, so "  SAVE10 " is sent as "SAVE10"
            // and a field of only spaces is refused here without a request.
            if (!TextUtils.isEmpty(edtPromoCode.getText().toString().trim())) {
                callCheckPromoCode(edtPromoCode.getText().toString().trim());
            } else {
                showErrorAlert("Please enter valid Promocode");
                edtPromoCode.requestFocus();
            }

        } else if (menu.getId() == imgCancelApply.getId()) {
            alertDialog();
        }
    }

    private void closeBottomeSheet() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * true shows the plain promo label and hides the applied-code row with its cancel icon; false
     * does the reverse, after a code is accepted.
     */
    private void showHidePromoLabel(boolean showLabel) {
        if (showLabel) {
            rlApply.setVisibility(View.GONE);
            txtPromoCodeLabel.setVisibility(View.VISIBLE);
        } else {
            rlApply.setVisibility(View.VISIBLE);
            txtPromoCodeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Only onSlide does work: the keyboard is hidden whenever the sheet moves, so it does not stay
     * over the collapsing sheet.
     */
    private void showOrHideBottomeSheet() {
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                Utility.hideKeyBoard(PackageDetailActivity.this);
            }
        });
    }

    /**
     * Loads the package, auto-applies a coupon if the list is ready, fills the screen and stores
     * the package texts and contact details in preferences for other screens; a status of 2 shows
     * the server message and calls clearStorage.
     */
    private void getPackageDetail() {
        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
        } else {
            Utility.showProgress(this);
            Call<PackageDetailResponse> call = WebServiceCaller.getClient().getPackageDetail(3, data.getUserId(), data.getRememberToken());
            call.enqueue(new Callback<PackageDetailResponse>() {
                @Override

                public void onResponse(Call<PackageDetailResponse> call, Response<PackageDetailResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        PackageDetailResponse packageDetailResponse = response.body();
                        if (packageDetailResponse.getStatus() == 1) {
                            // Auto-apply runs only when the coupon list already arrived; if it
                            // arrives later no code is filled in and the user must pick one.
                            if (arrayList != null && !arrayList.isEmpty()) {
                                boolean isMatched = false;
                                if (homePromoCode != null) {
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        // A code passed in from the previous screen wins when its
                                        // discount id is in the list; otherwise the first listed
                                        // code is used.
                                        if (homePromoCode.getDiscountId() == arrayList.get(i).getDiscountId()) {
                                            isMatched = true;
                                            edtPromoCode.setText(arrayList.get(i).getCodeName());
                                            break;
                                        }
                                    }
                                }

                                if (!isMatched) {
                                    edtPromoCode.setText(arrayList.get(0).getCodeName());
                                }

                                // Goes through the same path as the user's apply tap, so the code
                                // is validated by the server; appData is assigned a few lines
                                // below in this same callback, before that response can arrive, so
                                // callCheckPromoCode finds it set.
                                txtApply.performClick();
                            }
                            rlMain.setVisibility(View.VISIBLE);
                            // Only the first entry of the returned list is used as this screen's
                            // package.
                            appData = packageDetailResponse.getData().get(0);
                            if (appData != null) {
                                currentPrice = appData.getPrice();
                            }
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SUPPORT_EMAIL, appData.getSupportEmail());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_ASK_QUERY_EMAIL, appData.getAskQueryEmail());
                            tvHeader.setText(appData.getAppname()+" By "+appData.getFacultyName());
                            txtDescription.setText(""+appData.getFacultyAbout());
                            // Pay label text is the paynow string followed directly by the raw
                            // price, with no space added, unlike resetPrice.
                            txtPackagePrice.setText(getString(R.string.paynow) + appData.getPrice());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SUPPORT_EMAIL, appData.getSupportEmail());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_ASK_QUERY_EMAIL, appData.getAskQueryEmail());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SHARE_TEXT, appData.getSharetext());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PAYMENT_MESSAGE, appData.getPaymentmsg());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_EMAIL_SUBJECT, appData.getEmailsubject());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_MCQ_HEADER, appData.getMcqheader());

                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT1, appData.getPackagecontent1());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT2, appData.getPackagecontent2());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT3, appData.getPackagecontent3());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT4, appData.getPackagecontent4());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT5, appData.getPackagecontent5());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT6, appData.getPackagecontent6());

                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_FACULTY_NAME, appData.getFacultyName());


                            // Each package row is read back from preferences after being stored
                            // and shown only when non-empty; rows are never hidden here, so a row
                            // with empty content keeps the visibility it has in the layout.
                            String content1 = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_PACKAGE_CONTENT1);
                            if (content1.length() > 0) {
                                llContent1.setVisibility(View.VISIBLE);
                                txt1.setText(content1);
                            }

                            String content2 = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_PACKAGE_CONTENT2);
                            if (content2.length() > 0) {
                                llContent2.setVisibility(View.VISIBLE);
                                txt2.setText(content2);
                            }

                            String content3 = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_PACKAGE_CONTENT3);
                            if (content3.length() > 0) {
                                llContent3.setVisibility(View.VISIBLE);
                                txt3.setText(content3);
                            }

                            String content4 = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_PACKAGE_CONTENT4);
                            if (content4.length() > 0) {
                                llContent4.setVisibility(View.VISIBLE);
                                txt4.setText(content4);
                            }
                            String content5 = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_PACKAGE_CONTENT5);
                            if (content5.length() > 0) {
                                llContent5.setVisibility(View.VISIBLE);
                                txt5.setText(content5);
                            }

                            String content6 = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_PACKAGE_CONTENT6);
                            if (content6.length() > 0) {
                                llContent6.setVisibility(View.VISIBLE);
                                txt6.setText(content6);
                            }

                            // Loads the faculty photo with a placeholder; the spinner is visible
                            // from start until the load completes, fails or is cancelled.
                            ImageLoader.getInstance().displayImage(appData.getFacultyImageUrl(), imgUser, Utility.getDisplayOption(R.drawable.placeholder1), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    progressCircle.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {
                                    progressCircle.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    progressCircle.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    progressCircle.setVisibility(View.GONE);
                                }

                            });

                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), PackageDetailActivity.this);
                            clearStorage();
                        } else {
                            showErrorAlert(packageDetailResponse.getMessage());
                        }
                    } else {
                        Utility.hideProgress();
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<PackageDetailResponse> call, Throwable t) {
                    Utility.hideProgress();
                    if (!Utility.isNetworkAvailable(PackageDetailActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Fetches the coupons shown in the sheet list; with no coupons, a status other than 1 or a
     * failed call, the list and its heading are hidden, and an unsuccessful HTTP response leaves
     * the views as they are.
     */
    private void callGetCouponList() {
        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
        } else {
            Call<PromoCodeResponse> call = WebServiceCaller.getClient().getCouponList(3);
            call.enqueue(new Callback<PromoCodeResponse>() {
                @Override
                public void onResponse(Call<PromoCodeResponse> call, Response<PromoCodeResponse> response) {
                    if (response.isSuccessful()) {
                        PromoCodeResponse promoCodeResponse = response.body();
                        if (promoCodeResponse != null && promoCodeResponse.getStatus() == 1) {
                            // Kept in a field because getPackageDetail reads it later to pick the
                            // code it auto-applies.
                            arrayList = promoCodeResponse.getArrayList();
                            if (arrayList != null && !arrayList.isEmpty()) {
                                codeListAdapter = new PromoCodeListAdapter(PackageDetailActivity.this, arrayList);
                                recyclerView.setAdapter(codeListAdapter);
                                txtLabelFeature.setVisibility(View.VISIBLE);
                            } else {
                                txtLabelFeature.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }


                        } else {
                            showErrorAlert(promoCodeResponse.getMessage());
                            txtLabelFeature.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PromoCodeResponse> call, Throwable t) {
                    showErrorAlert(t.getMessage());
                    recyclerView.setVisibility(View.GONE);
                    txtLabelFeature.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Public so other classes can apply a code by name, with the same server check as the apply
     * button; on acceptance it stores the code, collapses the sheet, shows the applied code and
     * recomputes currentPrice from the package price.
     */
    public void callCheckPromoCode(String promeCode) {
        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
        } else {
            Utility.showProgress(this);
            Call<ApplyPromoCodeResponse> call = WebServiceCaller.getClient().applyCouponCode(3, promeCode);
            call.enqueue(new Callback<ApplyPromoCodeResponse>() {
                @Override
                public void onResponse(Call<ApplyPromoCodeResponse> call, Response<ApplyPromoCodeResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {

                        ApplyPromoCodeResponse promoCodeResponse = response.body();
                        // A status other than 1 clears the applied flag and shows the server
                        // message, without touching the price label or currentPrice.
                        if (promoCodeResponse != null && promoCodeResponse.getStatus() == 1) {
                            codeModel = promoCodeResponse.getPromoCodeModel();
                            if (codeModel != null) {
                                isAplyedPromoCode = true;
                                discountId = String.valueOf(codeModel.getDiscountId());
                                closeBottomeSheet();
                                showHidePromoLabel(false);
                                txtPromoCodeValue.setText(codeModel.getCodeName());
                                // Each accepted code starts again from the package price, so
                                // applying a second code replaces the first discount instead of
                                // adding to it.
                                currentPrice = appData.getPrice();
                                // The original price is wrapped in strike tags and rendered
                                // through Html.fromHtml, so the old price shows struck through
                                // ahead of the new one.
                                String p = getString(R.string.paynow) + "  <strike>" + appData.getPrice() + "</strike>   ";

                                // Type 1 is a flat amount off: price 500 with value 50 gives 450,
                                // shown as "450".
                                if (codeModel.getDiscountType() == 1) {
                                    currentPrice = currentPrice - codeModel.getDiscountValue();
                                    p = p + "   " + new DecimalFormat("##.##").format(currentPrice);
                                    txtPackagePrice.setText(Html.fromHtml(p));
                                } else {
                                    // Any other type is a percentage: price 500 with value 20
                                    // gives 500 - 500*20/100 = 400; "##.##" keeps at most two
                                    // decimals, so 499.99 with 10 percent shows as "449.99".
                                    currentPrice = currentPrice - (currentPrice * codeModel.getDiscountValue() / 100.00f);
                                    p = p + "   " + new DecimalFormat("##.##").format(currentPrice);
                                    txtPackagePrice.setText(Html.fromHtml(p));
                                }


                            }

                        } else {
                            isAplyedPromoCode = false;
                            showErrorAlert(promoCodeResponse.getMessage());
                        }
                    } else {
                        // An unsuccessful HTTP response reports a generic code error, collapses
                        // the sheet and shows the plain promo label again.
                        showErrorAlert(getString(R.string.error_promocode));
                        closeBottomeSheet();
                        showHidePromoLabel(true);
                    }
                }

                @Override
                public void onFailure(Call<ApplyPromoCodeResponse> call, Throwable t) {
                    Utility.hideProgress();
                    showErrorAlert(t.getMessage());
                }
            });
        }
    }

    /**
     * Asks the user to confirm dropping the applied code; yes restores the full price and the
     * plain promo label, no only closes the dialog.
     */
    private void alertDialog() {
        AlertDialog.Builder builder;
        // The Material light alert theme is requested only on Lollipop and later, the API level
        // where android.R.style.Theme_Material_Light_Dialog_Alert exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setCancelable(true);
        builder.setTitle("PromoCode")
                .setMessage("Are you sure you want to cancel applied Promocode?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetPrice();
                        showHidePromoLabel(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Puts every piece of discount state back to no code applied; appData must already be loaded,
     * which holds since a code can only be accepted after the details arrive.
     */
    private void resetPrice() {
        discountId = "";
        isAplyedPromoCode = false;
        currentPrice = appData.getPrice();
        edtPromoCode.setText("");
        // Unlike the discounted label, this one has a space after the paynow text and no
        // struck-through price.
        txtPackagePrice.setText(getString(R.string.paynow) + " " + appData.getPrice());
        txtPromoCodeValue.setText("");
    }

    @Override
    public void initialization() {
        // Tapping the price starts an order for currentPrice as it is at the moment of the tap, so
        // an applied discount is included.
        txtPackagePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPaymentOrderDetail(currentPrice);
            }
        });

        // On this screen the search icon is hidden, the menu icon becomes a back arrow and the
        // bottom navigation is removed; both back controls go through onBackPressed.
        imgSerach.setVisibility(View.INVISIBLE);
        imgMenu.setImageResource(R.drawable.top_back);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        navigation.setVisibility(View.GONE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Creates an order for the given price; on status 1 it opens MakePaymentActivity with the
     * package, discount id (empty when no code), final price and the new order id, then closes
     * this screen.
     */
    private void getPaymentOrderDetail(double price) {

        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
        } else {
            Utility.showProgress(this);
            // The price is sent as a double, widened from the float currentPrice.
            Call<PaymentOrderResponse> call = WebServiceCaller.getClient().wsGetOrderData(3, data.getUserId(), data.getRememberToken(), price);
            call.enqueue(new Callback<PaymentOrderResponse>() {
                @Override
                public void onResponse(Call<PaymentOrderResponse> call, Response<PaymentOrderResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        PaymentOrderResponse orderDataResponse = response.body();
                        // Status 2 shows the server message and calls clearStorage; any other
                        // status shows the message both as an alert and a toast.
                        if (orderDataResponse.status == 1) {
                            Intent intent = new Intent(PackageDetailActivity.this, MakePaymentActivity.class);
                            intent.putExtra("PDATA", appData);
                            intent.putExtra("keyCouponId", discountId);
                            intent.putExtra("keyPriceAfterApplyCode", currentPrice);
                            intent.putExtra("orderId", orderDataResponse.orderId);
                            startActivity(intent);
                            finish();
                            // goNext runs after finish() and startActivity, so it applies to the
                            // move to the payment screen.
                            goNext();
                        } else if (response.body().status == 2) {
                            Utility.showToast(response.body().message, PackageDetailActivity.this);
                            clearStorage();
                        } else {
                            showErrorAlert(orderDataResponse.message);

                            Utility.showToast(response.body().message, PackageDetailActivity.this);
                        }
                    } else {
                        Utility.hideProgress();
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<PaymentOrderResponse> call, Throwable t) {
                    Utility.hideProgress();
                    if (!Utility.isNetworkAvailable(PackageDetailActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * super.onBackPressed runs first, then the screen is closed; only when opened without the
     * "MENU" extra and with a "FROM" value other than 1 does it also open HomeActivity, passing
     * the package data along.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getIntent().hasExtra("MENU")) {
            finish();
            goPrevious();
        } else if (from == 1) {
            finish();
            goPrevious();
        } else {
            Intent intent = new Intent(PackageDetailActivity.this, HomeActivity.class);
            intent.putExtra("PDATA", appData);
            startActivity(intent);
            finish();
            goPrevious();
        }
    }
}
