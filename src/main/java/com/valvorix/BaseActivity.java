/*
 * Abstract shell activity that every screen extends: onCreate inflates a shared layout with a
 * navigation drawer, a toolbar and a bottom navigation bar, wires their listeners, fills the
 * drawer header from stored user data, and then calls the subclass hooks setLayoutView and
 * initialization. Screen switching compares the runtime class of the current activity against each
 * target, so tapping the entry for the screen already open does nothing. Logging out is a chain:
 * showLogoutAlert asks for confirmation, syncData uploads unsynced local answers and applies
 * server changes, logout revokes the session on the server, and clearStorage wipes local state and
 * restarts at the login screen. Snackbar helpers give subclasses one look for success, info and
 * error messages.
 */
package com.valvorix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.navigation.NavigationView;
import com.valvorix.activities.AskDrActivity;
import com.valvorix.activities.DownloadedVideosActivity;
import com.valvorix.activities.FAQsActivity;
import com.valvorix.activities.HomeActivity;
import com.valvorix.activities.HomePaidActivity;
import com.valvorix.activities.LockContentActivity;
import com.valvorix.activities.LoginActivity;
import com.valvorix.activities.MyAccountActivity;
import com.valvorix.activities.PackageDetailActivity;
import com.valvorix.activities.PracticeActivity;
import com.valvorix.activities.SubjectDetailActivity;
import com.valvorix.activities.TermsActivity;
import com.valvorix.activities.UpdatesActivity;
import com.valvorix.crashHandlers.CrashReportHandler;
import com.valvorix.customviews.topsnackbar.TSnackbar;
import com.valvorix.database.DBHelper;
import com.valvorix.models.QuestionAnswerResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.SuccessResponse;
import com.valvorix.models.SyncData;
import com.valvorix.permissionManagerViews.PermissionManagerInstance;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;
import com.vdocipher.aegis.offline.VdoDownloadManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    ActionBarDrawerToggle toggle;
    /**
     * Holds the concrete subclass instance, so the instanceof checks below test which screen is
     * actually running.
     */
    public Activity mActivity = BaseActivity.this;
    public LinearLayout topview;
    public LinearLayout lnrContainer, lnrMain, llBottom;
    public NavigationView navigationView;
    public Toolbar toolbar;
    public ImageView imgBack, imgMenu, imgSerach, imgMenuFilter;
    public TextView tvHeader, txtSuppportEmail, txtAppVersion;
    public DrawerLayout drawer;
    public ScrollView scrollview;
    public ImageView imageView;
    public TextView txtUserName, txtEmail;

    public TextView txtAskDrMenu, txtMyAccount, txtFAQs, txtAbout, txtShare, txtRate, txtLogout, txtTerms;
    public AppCompatTextView txtMyDownload;

    public BottomNavigationView navigation;

    /**
     * Stored user profile loaded in onCreate; the bottom navigation, the drawer click handler and
     * the logout and sync calls read its type, user id and token from here.
     */
    public SignUpResponse.SignUpData data;
    public PermissionManagerInstance mPermissionManagerInstance;
    /**
     * Storage read and write permissions grouped for a media permission request.
     */
    public String[] permissionArrayMedia = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Declared volatile so a value written on one thread is seen by reads on another.
     */
    public volatile VdoDownloadManager vdoDownloadManager;


    /**
     * Each bottom tab opens its screen unless it is already showing, then finishes the current
     * activity with no transition animation so tab switches replace the screen instead of stacking
     * it.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
            // Posted with zero delay so this callback returns true and the tab is marked selected
            // before the activity is replaced on a later pass of the main thread loop.
            navigationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (item.getItemId()) {
                        case R.id.navigation_home:
                            // Type 0 users go to HomeActivity and every other type goes to
                            // HomePaidActivity; for example, type 2 opens the paid home screen.
                            if (data.getType() == 0) {
                                if (!(mActivity instanceof HomeActivity)) {
                                    Intent intent = new Intent(BaseActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    // Finishing here keeps only one tab screen in the back stack,
                                    // so repeated tab switches do not pile up activities.
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            } else {
                                if (!(mActivity instanceof HomePaidActivity)) {
                                    Intent intent = new Intent(BaseActivity.this, HomePaidActivity.class);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            }
                            break;
                        case R.id.navigation_learn:
                            if (!(mActivity instanceof SubjectDetailActivity)) {
                                Intent intent = new Intent(BaseActivity.this, SubjectDetailActivity.class);
                                // FROM_MENU set to 1 makes showToolBar display the bottom
                                // navigation on the opened screen.
                                intent.putExtra("FROM_MENU", 1);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                            break;

                        case R.id.navigation_practice:
                            if (!(mActivity instanceof PracticeActivity)) {
                                Intent intent = new Intent(BaseActivity.this, PracticeActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                            break;
                        case R.id.navigation_updates:
                            if (!(mActivity instanceof UpdatesActivity)) {
                                Intent intent = new Intent(BaseActivity.this, UpdatesActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                            break;
                    }

                }
            }, 0);

            // Returning true lets the bar show the tapped item as selected.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All subclasses share this layout, so every view looked up below exists for every screen
        // before setLayoutView runs.
        setContentView(R.layout.activity_base);

        //region initialization common views from navigation drawer, bottom navigation and toolbar, statusbar
        drawer = findViewById(R.id.drawer_layout);
        lnrMain = findViewById(R.id.lnrMain);
        lnrContainer = findViewById(R.id.lnrContainer);
        navigationView = findViewById(R.id.nav_view);
        topview = findViewById(R.id.topview);
        imageView = findViewById(R.id.imageView);
        txtUserName = findViewById(R.id.txtUserName);
        txtEmail = findViewById(R.id.txtEmail);

        scrollview = findViewById(R.id.scrollview);
        txtAskDrMenu = findViewById(R.id.txtAskDrMenu);
        txtMyAccount = findViewById(R.id.txtMyAccount);
        txtMyDownload = findViewById(R.id.txtMyDownload);
        txtFAQs = findViewById(R.id.txtFAQs);
        txtAbout = findViewById(R.id.txtAbout);
        txtShare = findViewById(R.id.txtShare);
        txtRate = findViewById(R.id.txtRate);
        txtLogout = findViewById(R.id.txtLogout);
        llBottom = findViewById(R.id.llBottom);
        toolbar = findViewById(R.id.toolbar);
        imgBack = findViewById(R.id.imgBack);
        imgMenu = findViewById(R.id.imgMenu);
        tvHeader = findViewById(R.id.tvHeader);
        imgSerach = findViewById(R.id.imgSerach);
        imgMenuFilter = findViewById(R.id.imgMenuFilter);
        txtSuppportEmail = findViewById(R.id.txtSuppportEmail);
        txtTerms = findViewById(R.id.txtTerms);
        // The drawer layout paints the status bar area, and here it is painted black.
        drawer.setStatusBarBackgroundColor(getResources().getColor(R.color.black));
        // The toolbar becomes the action bar with its title hidden; screens show their own heading
        // text through tvHeader instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //endregion

        //region inisitlize bottom navigation
        navigation = findViewById(R.id.navigation);
        // Labels stay visible on every bottom item, not only on the selected one.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        //endregion

        String facultyName;
        // A faculty name stored in preferences wins; an empty stored value falls back to the
        // bundled string resource.
        if (SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_FACULTY_NAME).length() > 0) {
            facultyName = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_FACULTY_NAME);
        } else {
            facultyName = getString(R.string.dr_name);
        }

        // Only the text after the last space is inserted into the menu label: "Dr X Y" has its
        // last space at index 4, so substring(5) gives "Y"; a name with no space gives index -1,
        // so substring(0) keeps the whole name.
        txtAskDrMenu.setText(String.format(Locale.US, getString(R.string.ask_dr_menu_text), facultyName.substring(facultyName.lastIndexOf(' ') + 1)));

        // These drawer entries all route to onClick in this class; the terms and support email
        // entries get their own listeners further down.
        txtAskDrMenu.setOnClickListener(this);
        txtMyAccount.setOnClickListener(this);
        txtMyDownload.setOnClickListener(this);
        txtFAQs.setOnClickListener(this);
        txtAbout.setOnClickListener(this);
        txtShare.setOnClickListener(this);
        txtRate.setOnClickListener(this);
        txtLogout.setOnClickListener(this);

        // Marks the bottom tab that matches the running screen; only these four classes are
        // matched, so on any other screen the menu keeps its default checked state.
        if (this instanceof HomeActivity) {
            navigation.getMenu().findItem(R.id.navigation_home).setChecked(true);
        }

        if (this instanceof SubjectDetailActivity) {
            navigation.getMenu().findItem(R.id.navigation_learn).setChecked(true);
        }

        if (this instanceof PracticeActivity) {
            navigation.getMenu().findItem(R.id.navigation_practice).setChecked(true);
        }
        if (this instanceof UpdatesActivity) {
            navigation.getMenu().findItem(R.id.navigation_updates).setChecked(true);
        }


        // On these detail screens the drawer is locked closed, so swiping cannot open it; all
        // other screens leave it unlocked.
        if (mActivity instanceof DownloadedVideosActivity || mActivity instanceof PackageDetailActivity ||
                mActivity instanceof MyAccountActivity || mActivity instanceof FAQsActivity || mActivity instanceof AskDrActivity) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // Loaded after the listeners above are attached but before any of them can fire, since
        // clicks only arrive after onCreate returns.
        data = SharedPreferenceUtil.getUserData(this, "user_data");

        if (data != null) {
            // Appending an empty string turns the value into text, so a null name or email is
            // shown as the word null.
            txtUserName.setText(data.getName()+"");
            txtEmail.setText(data.getEmail()+"");

            // Downloads are hidden for type 0 users and for users whose account is flagged as
            // expired; for example, type 1 with expire flag 1 still hides the entry.
            if (data.getType() == 0 || data.getUserExpire() == 1) {
                txtMyDownload.setVisibility(View.GONE);
            } else {
                txtMyDownload.setVisibility(View.VISIBLE);
            }
        }
        // Menu items of the navigation view only close the drawer, as onNavigationItemSelected
        // shows.
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon in its own drawable colors.
        navigationView.setItemIconTintList(null);
        Utility.hideKeyboard(drawer, this);

        // The displayed support address comes from preferences, with the bundled string resource
        // used when the stored value is empty.
        String supportEmail = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_SUPPORT_EMAIL);
        if (supportEmail.length() > 0) {
            txtSuppportEmail.setText(supportEmail);
        } else {
            txtSuppportEmail.setText(getString(R.string.support_email));
        }


        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the drawer from the left edge, matching the START gravity used when
                // closing it.
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        txtSuppportEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds a plain text mail intent; note the recipient comes from the email_mentors
                // resource, not from the address shown in txtSuppportEmail.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");

                String defaultSubject = String.format(Locale.US, getString(R.string.email_subject), getString(R.string.subject_name), getString(R.string.dr_name));
                // A stored subject replaces the formatted default when it is non-empty.
                String subject = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_EMAIL_SUBJECT).length() > 0 ? SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_EMAIL_SUBJECT) : defaultSubject;
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_mentors)});
                // Any failure to start the chooser is printed and ignored, and the drawer still
                // closes afterwards.
                try {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawer.closeDrawer(GravityCompat.START);
            }
        });


        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms screen and applies the shared forward transition through goNext.
                startActivity(new Intent(mActivity, TermsActivity.class));
                goNext();
            }
        });

        // setLayoutView runs before initialization, and both run after every shared view is bound,
        // so subclasses can use these fields while setting up.
        setLayoutView();
        initialization();

        // Attached from a background thread, so crash handler setup does not hold up onCreate.
        setCrashLogHandler();
        txtAppVersion = findViewById(R.id.txtAppVersion);

        // Shows the integer version code from the build config, not the version name.
        txtAppVersion.setText("App version: " + BuildConfig.VERSION_CODE);


    }

    /**
     * Second subclass hook, called right after setLayoutView at the end of the shared view setup
     * in onCreate.
     */
    public abstract void initialization();

    /**
     * First subclass hook, called near the end of onCreate once the toolbar, drawer and bottom
     * navigation are bound.
     */
    public abstract void setLayoutView();


    /**
     * clears local data and session, logs out of Facebook and
     * redirects to login page
     */
    public void clearStorage() {
        // Wipes the local database and the stored session first, so the login screen starts with
        // no cached user data.
        DBHelper.getInstance(mActivity).clearAllData();
        SharedPreferenceUtil.clearSession(this);

        LoginManager.getInstance().logOut();

        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK starts login as the root of a fresh task, so back cannot return
        // to a signed-in screen; finishAffinity also finishes the activities of this task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishAffinity();
        finish();
    }

    /**
     * Hides only the menu icon; the drawer can still be swiped open unless onCreate locked it.
     */
    public void hidedrawer() {
        imgMenu.setVisibility(View.GONE);
    }

    /**
     * @param msg display success message
     */
    public void showSuccessAlert(String msg) {
        // Anchors the message to the toolbar with 2000 passed as its duration; the icon is sized
        // from the _60sdp dimension.
        TSnackbar snackbar = TSnackbar.make(toolbar, msg, 2000);
        snackbar.addIcon(R.drawable.ic_sucess_msg, (int) getResources().getDimension(R.dimen._60sdp));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snack_success));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snack_info_text));
        snackbar.show();
    }

    /**
     * @param msg display info alert
     */
    public void showInfoAlert(String msg) {
        // Same shape as showSuccessAlert with the info icon and info colors, anchored to the
        // toolbar.
        TSnackbar snackbar = TSnackbar.make(toolbar, msg, 2000);
        snackbar.addIcon(R.drawable.ic_info_msg, (int) getResources().getDimension(R.dimen._60sdp));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snack_info));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snack_info_text));
        snackbar.show();
    }

    /**
     * @param msg display info alert
     *
     * @param view target view
     */
    public void showInfoAlert(String msg, View view) {
        // Lets the caller choose the anchor view, for example on screens where hideToolBar has
        // hidden the toolbar.
        TSnackbar snackbar = TSnackbar.make(view, msg, 2000);
        snackbar.addIcon(R.drawable.ic_info_msg, (int) getResources().getDimension(R.dimen._60sdp));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snack_info));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snack_info_text));
        snackbar.show();
    }

    /**
     *  displays network connection failed alert
     */
    public void showNetworkFailAlert() {
        // Uses the no-connection string resource directly instead of a caller-supplied message.
        TSnackbar snackbar = TSnackbar.make(toolbar, R.string.no_internet_connection, 2000);
        snackbar.addIcon(R.drawable.ic_error_msg, (int) getResources().getDimension(R.dimen._60sdp));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snack_error));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snack_error_text));
        snackbar.show();
    }

    /**
     * @param msg display error message
     */
    public void showErrorAlert(String msg) {
        // Error styling shared with showNetworkFailAlert, but with the caller's message.
        TSnackbar snackbar = TSnackbar.make(toolbar, msg, 2000);
        snackbar.addIcon(R.drawable.ic_error_msg, (int) getResources().getDimension(R.dimen._60sdp));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.snack_error));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snack_error_text));
        snackbar.show();
    }

    public void goNext() {
        // Forward screen transition, delegated to Utility with the current activity.
        Utility.goNext(mActivity);
    }

    public void goPrevious() {
        // Backward screen transition, delegated to Utility with the current activity.
        Utility.goPrevious(mActivity);
    }

    public void showProgress() {
        // Shows the shared progress indicator through Utility; hideProgress is the matching call.
        Utility.showProgress(mActivity);
    }

    public void hideProgress() {
        Utility.hideProgress();
    }

    /**
     *  hides toolbar and bottom navigation
     */
    public void hideToolBar() {
        // Hides both bars together; showToolBar brings the toolbar back and decides separately
        // about the bottom bar.
        toolbar.setVisibility(View.GONE);
        navigation.setVisibility(View.GONE);
    }

    /**
     * displays the toolbar, and the bottom navigation when opened from the menu
     */
    public void showToolBar() {
        toolbar.setVisibility(View.VISIBLE);

        // The bottom bar is shown only when FROM_MENU is present and equals 1; a missing extra or
        // a value such as 0 hides it, and the default of 1 matters only when the extra exists.
        if (getIntent().hasExtra("FROM_MENU") && getIntent().getIntExtra("FROM_MENU", 1) == 1)
            navigation.setVisibility(View.VISIBLE);
        else
            navigation.setVisibility(View.GONE);
    }

    /**
     * Every item of the navigation view menu just closes the drawer; the custom text entries are
     * handled in onClick instead.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void setChecked(int itemId) {
    }

    @Override
    public void onClick(View v) {
        // Each drawer entry first closes the drawer, then opens its screen unless that screen is
        // the one already running.
        switch (v.getId()) {
            case R.id.txtAskDrMenu:
                closeDrawer();
                // Type 0 users get LockContentActivity with FROM_MENU set to 1 and no transition
                // call; other users open AskDrActivity with the forward transition.
                if (data.getType() == 0) {
                    if (!(mActivity instanceof LockContentActivity)) {
                        Intent intent = new Intent(mActivity, LockContentActivity.class);
                        intent.putExtra("FROM_MENU", 1);
                        mActivity.startActivity(intent);
                    }
                } else {
                    if (!(mActivity instanceof AskDrActivity)) {
                        Intent intent = new Intent(mActivity, AskDrActivity.class);
                        startActivity(intent);
                        goNext();
                    }
                }

                break;

            case R.id.txtMyAccount:
                closeDrawer();

                if (!(mActivity instanceof MyAccountActivity)) {
                    Intent intent = new Intent(mActivity, MyAccountActivity.class);
                    startActivity(intent);
                    goNext();
                }
                break;

            case R.id.txtMyDownload:
                closeDrawer();

                if (!(mActivity instanceof DownloadedVideosActivity)) {
                    Intent intent = new Intent(mActivity, DownloadedVideosActivity.class);
                    startActivity(intent);
                    goNext();
                }
                break;

            case R.id.txtFAQs:
                closeDrawer();

                if (!(mActivity instanceof FAQsActivity)) {
                    Intent intent = new Intent(mActivity, FAQsActivity.class);
                    startActivity(intent);
                    goNext();
                }
                break;

            case R.id.txtAbout:
                closeDrawer();

                // About opens the package detail screen with FROM and MENU both set to 1.
                if (!(mActivity instanceof PackageDetailActivity)) {
                    Intent intent = new Intent(this, PackageDetailActivity.class);
                    intent.putExtra("FROM", 1);
                    intent.putExtra("MENU", 1);
                    startActivity(intent);
                    goNext();
                }
                break;

            case R.id.txtShare:
                closeDrawer();
                shareApp();
                break;

            case R.id.txtRate:
                closeDrawer();
                rateApplication();
                break;

            case R.id.txtLogout:
                closeDrawer();
                // Logging out goes through a confirmation dialog rather than starting right away.
                showLogoutAlert();
                break;

        }
    }

    /**
     * close navigation drawer
     */
    public void closeDrawer() {
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * displays logout alert, yes for log out and no for nothing.
     */
    public void showLogoutAlert() {
        AlertDialog.Builder builder;
        // On API 21 and above the dialog uses the light Material alert theme; older versions use
        // the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mActivity);
        }
        builder.setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.want_to_logout))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts syncData, which uploads pending answers and then calls
                        // logout; clearing local data happens only after that chain succeeds.
                        syncData();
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
     * rate application
     */
    public void rateApplication() {
        // The market scheme opens the store app directly on this package's page.
        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack, and MULTIPLE_TASK with
        // NEW_DOCUMENT open it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            // If no app can handle the market link, the same page is opened as a web address
            // instead.
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // no market app installed, open the store page in a browser
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
        }
    }

    /**
     * share the app
     */
    public void shareApp() {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));

            // The default text is formatted with the subject, doctor and subject strings in that
            // order, and the store link is appended on a new line.
            String defaultShareText = String.format(Locale.US, getString(R.string.share_text), getString(R.string.subject_name), getString(R.string.dr_name), getString(R.string.subject_name));

            String body = "http://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
            defaultShareText = defaultShareText + "\n" + body;
            // A non-empty stored share text replaces the whole default, including the store link.
            defaultShareText = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_SHARE_TEXT).length() > 0 ? SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_SHARE_TEXT) : defaultShareText;
            intent.putExtra(android.content.Intent.EXTRA_TEXT, defaultShareText);

            // Any failure while building or launching the chooser is printed and the share is
            // dropped.
            startActivity(Intent.createChooser(intent, "Choose one"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * logs out the currently logged in user.
     */
    public void logout() {
        // Without a network the server logout is never attempted and local data stays intact.
        if (!Utility.isNetworkAvailable(mActivity)) {
            showNetworkFailAlert();
        } else {
            WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();

            // Sends the stored user id and remember token so the server can end this session.
            Call<SuccessResponse> call = client.logout(3, data.getUserId(), data.getRememberToken());

            call.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    // Hides the progress that syncData showed, since logout is reached through
                    // that chain.
                    hideProgress();

                    if (response.isSuccessful()) {
                        // Status 1 clears local data at once; status 2 first shows the server
                        // message as a toast and then clears; any other status shows the message
                        // and keeps the user signed in.
                        if (response.body().getStatus() == 1) {
                            clearStorage();

                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), BaseActivity.this);
                            clearStorage();
                        } else {
                            showErrorAlert(response.body().getMessage());
                        }
                    } else {
                        // A non-2xx reply shows the HTTP status message, and the user stays signed
                        // in.
                        showErrorAlert(response.message());
                    }
                }

                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                    hideProgress();
                    t.printStackTrace();
                    // A failure with no network shows the connection alert; otherwise the stack
                    // trace and message are shown in the error snackbar.
                    if (!Utility.isNetworkAvailable(BaseActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(Arrays.toString(t.getStackTrace()) + "message>>" + t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Uploads local question activity recorded since the last sync before logging out, so answers
     * and bookmarks are not lost when clearStorage wipes the database.
     */
    private void syncData() {
        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
            return;
        }

        // Progress stays visible across the whole sync and logout chain; each error branch hides
        // it, and on success logout hides it.
        Utility.showProgress(this);
        WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();
        final DBHelper dbHelper = DBHelper.getInstance(mActivity);
        // Rows changed since the stored last sync date are fetched; an empty or null result skips
        // the upload and goes straight to logout.
        ArrayList<SyncData> syncDataArrayList = dbHelper.getSyncData(SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE));
        if (syncDataArrayList != null && syncDataArrayList.size() > 0) {
            String list = "";
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray();
                // Each row becomes one JSON object with category, question, answer and bookmark
                // fields.
                for (int i = 0; i < syncDataArrayList.size(); i++) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("category_id", syncDataArrayList.get(i).getCategoryId());
                    jsonObject.put("question_id", syncDataArrayList.get(i).getQuestionId());
                    jsonObject.put("answer_id", syncDataArrayList.get(i).getAnswerId());
                    jsonObject.put("is_bookmarked", syncDataArrayList.get(i).getIs_bookmarked());
                    jsonArray.put(jsonObject);
                }

                // If building the JSON throws, list stays an empty string and is sent as is.
                list = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            String lastSyncDate = SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE);
            long epoch = 0;
            // The stored date is read as UTC "yyyy-MM-dd HH:mm:ss" and turned into epoch seconds;
            // for example, "1970-01-01 00:01:40" gives 100000 ms, which divided by 1000 is 100. An
            // empty or unparsable date leaves epoch at 0.
            if (!TextUtils.isEmpty(lastSyncDate)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Date date = formatter.parse(lastSyncDate);
                    epoch = date.getTime() / 1000;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            // The epoch is sent as a decimal string, such as "100" for the date above.
            Call<QuestionAnswerResponse> call = client.syncData(3, data.getUserId(), data.getRememberToken(), list, epoch + "");

            call.enqueue(new Callback<QuestionAnswerResponse>() {
                @Override
                public void onResponse(Call<QuestionAnswerResponse> call, Response<QuestionAnswerResponse> response) {

                    if (response.isSuccessful()) {
                        QuestionAnswerResponse questionAnswerResponse = response.body();

                        // On status 1 the server's question changes are applied locally before the
                        // logout request is sent.
                        if (questionAnswerResponse.getStatus() == 1) {

                            ArrayList<QuestionAnswerResponse.Data.MCQData> questionsAnswerData = questionAnswerResponse.getData().getMasterData();

                            // An empty master list skips the local question sync.
                            if (questionsAnswerData.size() > 0)
                                dbHelper.syncQuestions(questionsAnswerData);

                            // The current time is stored as the new last sync date in the same UTC
                            // pattern used to parse it above, so the next sync reads it back
                            // consistently.
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String formatted = sdf.format(cal.getTime());
                            SharedPreferenceUtil.putValue(Utility.LAST_SYNC_DATE, formatted);

                            dbHelper.updateDateQuestion(formatted);

                            // Deleted ids arrive as one comma-separated string: "4,9" splits into
                            // "4" and "9", and each is deleted locally; an empty string deletes
                            // nothing.
                            if (!questionAnswerResponse.getData().getDeletedIds().equalsIgnoreCase("")) {
                                String deletedIds[] = questionAnswerResponse.getData().getDeletedIds().split(",");
                                for (String deletedId : deletedIds) {
                                    dbHelper.deleteQuestion(deletedId);
                                }

                            }

                            // Progress is left running here; logout's callbacks hide it when the
                            // server replies.
                            logout();
                        } else {
                            // A non-success status shows the server message and stops the chain,
                            // so the user stays signed in.
                            showErrorAlert(questionAnswerResponse.getMessage());
                            Utility.hideProgress();
                        }

                    } else {
                        showErrorAlert(response.message());
                        Utility.hideProgress();
                    }

                }

                @Override
                public void onFailure(Call<QuestionAnswerResponse> call, Throwable t) {
                    // A transport failure stops the chain before logout, so the user stays signed
                    // in with local data kept.
                    Utility.hideProgress();
                    if (!Utility.isNetworkAvailable(BaseActivity.this)) {
                        showNetworkFailAlert();
                    } else {
                        showErrorAlert(t.getMessage());
                    }
                }
            });
        } else {
            logout();
        }

    }

    public void setCrashLogHandler() {

        // Runs the crash handler setup on a new thread and passes the application context rather
        // than the activity.
        new Thread(
                new Runnable() {
                    public void run() {
                        CrashReportHandler.attach(getApplicationContext());
                    }
                }

        ).start();
    }
}
