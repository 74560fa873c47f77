/*
 * Shows one expandable group per MCQ dashboard entry, with the category name as its header. Each
 * group has exactly one child, which shows the unattempted, correct and wrong counts and a
 * percentage ring for each. Tapping a share that has questions opens QuestionActivity with the
 * entry, a type code (1 unattempted, 2 correct, 3 wrong) and the group position, then finishes the
 * current screen. Tapping a share with no questions shows an info alert anchored on the toolbar
 * instead. The context must be an Activity, because the click handlers cast it to one.
 */
package com.valvorix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valvorix.R;
import com.valvorix.activities.QuestionActivity;
import com.valvorix.models.QuestionAnswerResponse;
import com.valvorix.utils.CustomProgressBar;
import com.valvorix.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class McqDashboardAdapter extends BaseExpandableListAdapter {
    private Context _context;
    ArrayList<QuestionAnswerResponse.Data.McqDashboard> mDashData;
    ExpandableListView lvExpandable;
    Toolbar toolbar;
    private static DecimalFormat df2 = new DecimalFormat(".##");

    public McqDashboardAdapter(Context context, ArrayList<QuestionAnswerResponse.Data.McqDashboard> data, ExpandableListView listView, Toolbar toolbar) {
        this._context = context;
        mDashData = data;
        lvExpandable = listView;
        this.toolbar = toolbar;
    }


    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child view reads its data straight from mDashData by group position, not from this
        // value.
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A recycled child view is reused, so every count, ring and listener below is set again
        // for the current group.
        View v = convertView;
        if (v == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = infalInflater.inflate(R.layout.mcq_list_child, null);
        }

        CustomProgressBar progressBarUnattempted = v.findViewById(R.id.progressUnattempted);
        CustomProgressBar progressBarCorrect = v.findViewById(R.id.progressCorrect);
        CustomProgressBar progressBarWrong = v.findViewById(R.id.progressWrong);
        TextView txtUnattempted = v.findViewById(R.id.txtUnattempted);
        TextView txtCorrect = v.findViewById(R.id.txtCorrect);
        TextView txtWrong = v.findViewById(R.id.txtWrong);
        LinearLayout lnrUnAttempted = v.findViewById(R.id.lnrUnAttempted);
        LinearLayout lnrCorrect = v.findViewById(R.id.lnrCorrect);
        LinearLayout lnrWrong = v.findViewById(R.id.lnrWrong);
        // The child is located only by groupPosition, because each group has just one child.
        final QuestionAnswerResponse.Data.McqDashboard dashboardData = mDashData.get(groupPosition);
        // Unattempted is derived rather than read: with 20 total and 12 attempted, it shows 8.
        final int unAttemptedQ = dashboardData.getTotalQuestions() - dashboardData.getTotalAttempted();
        final int correctAttemptedQ = dashboardData.getCorrectAttempted();
        final int wrongAttemptedQ = dashboardData.getIncorrectAttempted();
        txtUnattempted.setText("" + unAttemptedQ);
        txtCorrect.setText("" + correctAttemptedQ);
        txtWrong.setText("" + wrongAttemptedQ);
        // A zero total would divide by zero below, so in that case the rings are not set at all.
        if (dashboardData.getTotalQuestions() != 0) {

            // The int cast truncates each share. With 7 questions split 2, 2, 3, the shares are
            // 28, 28 and 42, which sum to 98. The wrong share is non-zero, so it becomes 100 - 28
            // - 28 = 44.
            int atAu = (int) (unAttemptedQ * 100f / dashboardData.getTotalQuestions());
            int atCorrect = (int) (correctAttemptedQ * 100f / dashboardData.getTotalQuestions());
            int atWrong = (int) (wrongAttemptedQ * 100f / dashboardData.getTotalQuestions());
            // Compensate the rounding loss so the three rings add up to 100%
            if (atAu + atCorrect + atWrong < 100) {
                // The missing points (one or two) go to the first non-zero share in the order
                // wrong, correct, unattempted, so a ring at 0% never gains a point.
                if (atWrong != 0)
                    atWrong = 100 - atAu - atCorrect;
                else if (atCorrect != 0)
                    atCorrect = 100 - atAu - atWrong;
                else if (atAu != 0)
                    atAu = 100 - atCorrect - atWrong;
            }
            // Each ring gets the same whole-number percentage twice with a "%" suffix, and its own
            // fixed foreground colour.
            progressBarUnattempted.setProgress(true, atAu, atAu, "%");
            progressBarUnattempted.setProgressRingForegroundColor(Color.parseColor("#FFB95A"));
            progressBarCorrect.setProgress(true, atCorrect, atCorrect, "%");
            progressBarCorrect.setProgressRingForegroundColor(Color.parseColor("#93C955"));

            progressBarWrong.setProgress(true, atWrong, atWrong, "%");
            progressBarWrong.setProgressRingForegroundColor(Color.parseColor("#E65F5F"));

        }

        // The final locals are captured here, so each listener acts on the counts and entry of the
        // group this view was last bound to.
        lnrUnAttempted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (unAttemptedQ > 0) {
                    Intent detail = new Intent(_context, QuestionActivity.class);
                    // dashboardData must be Serializable or Parcelable for this putExtra overload
                    // to apply.
                    detail.putExtra("Data", dashboardData);
                    detail.putExtra("TYPE", 1);
                    detail.putExtra("EXPANDED_GROUP", groupPosition);
                    // The next screen is started before this Activity is finished. The cast fails
                    // with ClassCastException if _context is not an Activity.
                    _context.startActivity(detail);
                    ((Activity) _context).finish();
                } else
                    Utility.showInfoAlert(_context.getString(R.string.no_un_attempted_msg), _context, toolbar);
            }
        });
        // Same flow as the unattempted share, but with type code 2 and only when there are correct
        // answers.
        lnrCorrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (correctAttemptedQ > 0) {
                    Intent detail = new Intent(_context, QuestionActivity.class);
                    detail.putExtra("Data", dashboardData);
                    detail.putExtra("TYPE", 2);
                    detail.putExtra("EXPANDED_GROUP", groupPosition);
                    _context.startActivity(detail);
                    ((Activity) _context).finish();
                } else
                    Utility.showInfoAlert(_context.getString(R.string.no_correct_attempted_msg), _context, toolbar);

            }
        });

        // Same flow again, with type code 3 for wrongly answered questions.
        lnrWrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wrongAttemptedQ > 0) {
                    Intent detail = new Intent(_context, QuestionActivity.class);
                    detail.putExtra("Data", dashboardData);
                    detail.putExtra("TYPE", 3);
                    detail.putExtra("EXPANDED_GROUP", groupPosition);
                    _context.startActivity(detail);
                    ((Activity) _context).finish();
                } else
                    Utility.showInfoAlert(_context.getString(R.string.no_in_correct_attempted_msg), _context, toolbar);

            }
        });
        return v;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, the summary row built in getChildView.
        return 1;

    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the dashboard entry itself, unlike getChild.
        return mDashData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mDashData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header view is inflated only when there is no view to recycle. All its content is
        // then refreshed below.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.mcq_list_group, null);
        }
        LinearLayout llGroup = convertView.findViewById(R.id.llGroup);
        TextView lblListItem = convertView
                .findViewById(R.id.lblListItem);
        ImageView imgIndicator = convertView.findViewById(R.id.imgIndicator);
        View viewLine = convertView.findViewById(R.id.viewDivider);
        lblListItem.setText("" + mDashData.get(groupPosition).getCategoryname());
        // The expanded state swaps the indicator icon and background, and hides the divider line.
        // The collapsed branch restores all three, so a recycled header never keeps the other
        // state.
        if (isExpanded) {
            imgIndicator.setImageResource(R.drawable.ic_faq_down);
            viewLine.setVisibility(View.GONE);
            llGroup.setBackground(_context.getResources().getDrawable(R.drawable.border_group_expanded));
        } else {
            imgIndicator.setImageResource(R.drawable.ic_faq);
            viewLine.setVisibility(View.VISIBLE);
            llGroup.setBackground(_context.getResources().getDrawable(R.drawable.border_group));
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
