/*
 * Lists name/value pairs, one row per pair, with the name and the value in two text views. The
 * layout id given to the constructor is kept in mLayoutResourceId, and getView inflates it through
 * an inflater taken from the hosting Activity; rows are reused through a holder stored in the
 * row's tag.
 */
package com.belralix.uscan.control.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * An adapter to display available quick spec items to the user.
 */
public class QuickSpecsListAdapter extends ArrayAdapter<BasicNameValuePair> {

    private int mLayoutResourceId;

    private LayoutInflater mInflater;

    public QuickSpecsListAdapter(Context context, int resource, List<BasicNameValuePair> objects) {
        // The superclass gets 0 as its resource, and the real layout id is kept here for getView.
        super(context, 0, objects);
        mLayoutResourceId = resource;
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException at construction.
        mInflater = ((Activity) getContext()).getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        QuickSpecItemHolder holder = null;

        if (row == null) {
            row = mInflater.inflate(mLayoutResourceId, parent, false);

            holder = new QuickSpecItemHolder();
            holder.txtName = (TextView) row.findViewById(R.id.text_quick_spec_item_name);
            holder.txtValue = (TextView) row.findViewById(R.id.text_quick_spec_item_value);

            row.setTag(holder);
        } else {
            holder = (QuickSpecItemHolder) row.getTag();
        }

        // Both texts are set on every call, so a reused row shows the pair at this position.
        BasicNameValuePair item = getItem(position);

        holder.txtName.setText(item.getName());
        holder.txtValue.setText(item.getValue());

        return row;
    }

    static class QuickSpecItemHolder {
        TextView txtName;
        TextView txtValue;
    }



}
