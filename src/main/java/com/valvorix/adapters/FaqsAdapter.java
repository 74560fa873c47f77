/*
 * Feeds an ExpandableListView with FAQ entries. Each FAQ is a group whose header shows its number
 * and question, and each group has exactly one child row showing that FAQ's answer. Both kinds of
 * row read straight from _listDataHeader by group position, and a view passed back as convertView
 * is reused instead of inflated again.
 */
package com.valvorix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvorix.R;
import com.valvorix.models.FAQsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaqsAdapter extends BaseExpandableListAdapter {

    List<FAQsResponse.FAQsData> _listDataHeader;
    ExpandableListView lvExpandable;
    private Context _context;
    private HashMap<ArrayList, String> _listDataChild;

    public FaqsAdapter(Context context, List<FAQsResponse.FAQsData> listDataHeader,
                          HashMap<ArrayList, String> listChildData, ExpandableListView lvExpandable) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.lvExpandable = lvExpandable;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child object is a constant. getChildView reads the answer from the group's FAQ
        // instead, so callers cannot get the answer from this value.
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the inflater does not apply layout parameters from the
            // root of faqs_list_child.
            convertView = infalInflater.inflate(R.layout.faqs_list_child, null);
        }

        // Each question has a single child row showing its answer
        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);
        // Concatenating with an empty string turns whatever getAnswer returns into a String.
        txtListChild.setText(""+this._listDataHeader.get(groupPosition).getAnswer());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at one, so every group expands to just its answer row, and getChildView ignores
        // childPosition.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.faqs_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView.
                findViewById(R.id.lblListItem);
        ImageView imgIndicator = (ImageView) convertView.
                findViewById(R.id.imgIndicator);
        // Numbering starts at 1: group position 0 is shown as "1. " followed by its question.
        int pos=groupPosition+1;
        lblListHeader.setText(pos + ". "+this._listDataHeader.get(groupPosition).getQuestion());
        // The icon is set in both states on every call, because a reused convertView may still
        // show the other icon.
        if (isExpanded) {
            imgIndicator.setImageResource(R.drawable.ic_faq_down);
        } else {
            imgIndicator.setImageResource(R.drawable.ic_faq);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Returning true lets the answer rows take clicks.
        return true;
    }

}
