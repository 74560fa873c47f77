/*
 * Pages through multiple-choice questions, creating one QuestionFragment per entry with its
 * 1-based number, the total count, the pager, and the type and group values passed in.
 * FragmentStatePagerAdapter asks getItem for each page on demand and keeps only saved state for
 * pages that have left view.
 */
package com.valvorix.adapters;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvorix.fragments.QuestionFragment;
import com.valvorix.models.QuestionAnswerResponse;

import java.util.ArrayList;

public class QuestionPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<QuestionAnswerResponse.Data.MCQData> questionData;
    private int questionLimit;
    int groupPosition;
    private int type;
    private ViewPager viewPager;

    public QuestionPagerAdapter(FragmentManager fm, ArrayList<QuestionAnswerResponse.Data.MCQData> questionList,
                                ViewPager viewPager, int type,int groupPosition) {
        super(fm);
        questionData = questionList;
        // The total passed to each fragment is taken once here, while getCount reads the list size
        // on every call.
        questionLimit = questionData.size();
        this.type = type;
        this.viewPager=viewPager;
        this.groupPosition=groupPosition;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 creates question 1, with questionLimit as the total.
        return QuestionFragment.newInstance((position + 1), questionData.get(position), questionLimit, viewPager, type,groupPosition);
    }

    @Override
    public int getCount() {
        return questionData.size();
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView((View) object);
    }
}
