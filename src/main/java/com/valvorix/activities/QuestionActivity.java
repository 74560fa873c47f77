/*
 * Shows the questions of one category as pages in a ViewPager, loading them from the database off
 * the main thread. setLayoutView reads the category, a TYPE value and the expanded-group index
 * from the intent extras, then starts getDBdata. Its doInBackground queries the questions, and its
 * onPostExecute builds the pager adapter and wires navigation. Previous and Next move one page at
 * a time. Next on the last page, or a drag on the last page, returns to PracticeActivity with the
 * group index so the same group opens there. Back also returns to PracticeActivity, but without
 * the index.
 */
package com.valvorix.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.adapters.QuestionPagerAdapter;
import com.valvorix.database.DBHelper;
import com.valvorix.models.QuestionAnswerResponse;
import com.valvorix.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class QuestionActivity extends BaseActivity {
    private ViewPager viewPager;
    QuestionPagerAdapter adapterQuestionpager;
    private TextView txtPrevious;
    private TextView txtNext;
    private DBHelper dbHelper;
    private QuestionAnswerResponse.Data.McqDashboard catMCQData;
    private ArrayList<QuestionAnswerResponse.Data.MCQData> questionData;
    /**
     * Set when the user starts a drag and cleared when a page is selected. Only user drags can
     * leave from onPageScrolled; button-driven page changes never set it.
     */
    private boolean isDraging = false;
    private ArrayList<Integer> generated;
    int FromIndex = 0;
    int unattemptedQ = 0, correctQ = 0, incorrectQ = 0;
    /**
     * Pages kept alive on each side of the current one.
     */
    int pageOffsetLimit = 8;
    Random random = new Random();
    int max = 10, randomNumber, temp = 0;
    private int type = 0, groupPosition = 0;

    @Override
    public void initialization() {
        tvHeader.setText(String.format(Locale.US, getString(R.string.mcq_header), getString(R.string.subject_name)));
        imgSerach.setVisibility(View.GONE);
        navigation.setVisibility(View.GONE);
        imgMenu.setImageResource(R.drawable.top_back);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setLayoutView() {
        dbHelper = DBHelper.getInstance(mActivity);
        LayoutInflater.from(mActivity).inflate(R.layout.activity_question, lnrContainer);
        dbHelper = DBHelper.getInstance(mActivity);
        viewPager = findViewById(R.id.verticalViewPager);
        txtPrevious = findViewById(R.id.txtPrevious);
        txtNext = findViewById(R.id.txtNext);
        // doInBackground dereferences catMCQData, so the Data extra is required.
        if (getIntent().getExtras() != null && getIntent().hasExtra("Data"))
            catMCQData = (QuestionAnswerResponse.Data.McqDashboard) getIntent().getSerializableExtra("Data");
        if (getIntent().getExtras() != null && getIntent().hasExtra("TYPE"))
            type = getIntent().getIntExtra("TYPE", 0);
        if (getIntent().getExtras() != null && getIntent().hasExtra("EXPANDED_GROUP"))
            groupPosition = getIntent().getIntExtra("EXPANDED_GROUP", 0);
        // This catch covers only failures in starting the task. Exceptions inside doInBackground
        // are not caught here.
        try {
            new getDBdata().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class getDBdata extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread and only fills the field. onPostExecute reads it on the
            // main thread after this returns.
            questionData = dbHelper.getQuestionData(catMCQData.getCategoryId(), type);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter and listeners are created on the main thread, once the question list is
            // ready.
            adapterQuestionpager = new QuestionPagerAdapter(getSupportFragmentManager(), questionData, viewPager, type, groupPosition);
            viewPager.setAdapter(adapterQuestionpager);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // With 10 questions, a drag that begins on page 9 reports position 9 and
                    // leaves for PracticeActivity. Clearing isDraging stops further scroll
                    // callbacks from starting it again.
                    if (isDraging && viewPager.getAdapter() != null && position == viewPager.getAdapter().getCount() - 1) {
                        Intent i = new Intent(QuestionActivity.this, PracticeActivity.class);
                        i.putExtra("EXPANDED_GROUP", groupPosition);
                        startActivity(i);
                        finish();
                        isDraging = false;
                    }
                }

                public void onPageSelected(int position) {
                    isDraging = false;
                }

                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        isDraging = true;
                    }
                }
            });
            viewPager.setOffscreenPageLimit(pageOffsetLimit);
            txtPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page 0 has no previous page, so a toast is shown instead.
                    if (viewPager.getCurrentItem() == 0)
                        Utility.showToast("You are on first Question.", QuestionActivity.this);
                    else
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            });
            txtNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index count-1 is the last page. Next there returns to the list with the
                    // group index instead of advancing.
                    if (viewPager.getAdapter() != null && viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                        Intent i = new Intent(QuestionActivity.this, PracticeActivity.class);
                        i.putExtra("EXPANDED_GROUP", groupPosition);
                        startActivity(i);
                        finish();
                    } else
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            });
            hideProgress();
        }
    }


    @Override
    public void onBackPressed() {
        // No EXPANDED_GROUP extra is added here, so PracticeActivity opens group 0.
        Intent i = new Intent(QuestionActivity.this, PracticeActivity.class);
        startActivity(i);
        finish();
        goPrevious();
    }
}
