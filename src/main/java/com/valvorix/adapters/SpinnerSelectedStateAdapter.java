/*
 * Feeds state names to a spinner, drawing both the closed view and each dropdown row from
 * item_spinner with the state's name. Both getView and getDropDownView route to one method that
 * reuses a recycled row through a holder kept in the view's tag.
 */
package com.valvorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvorix.R;
import com.valvorix.models.StateListResponse;

import java.util.ArrayList;

public class SpinnerSelectedStateAdapter extends ArrayAdapter<StateListResponse.StateData> {

    Context context;

    public SpinnerSelectedStateAdapter(Context context, ArrayList<StateListResponse.StateData> objects) {
        super(context, R.layout.item_spinner, objects);
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered; storing the holder in the tag
        // lets later reuse skip the view lookup.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_spinner, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item comes from the list given to the super constructor, at the position the spinner
        // asks for.
        holder.txtName.setText(getItem(position).getStatename());
        return convertView;
    }

    private class ViewHolder {

        TextView txtName;

        public ViewHolder(View v) {
            txtName = v.findViewById(R.id.txtName);
        }
    }
}
