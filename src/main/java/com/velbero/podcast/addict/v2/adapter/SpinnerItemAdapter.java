/*
 * Spinner adapter that shows each SpinnerEntry as its label, adding the entry's count when it is
 * not zero. The closed view uses the constructor's layout and the dropdown uses the platform
 * dropdown layout. Both go through getRowView, which inflates on first use and keeps a
 * SpinnerItemHolder in the view's tag for reuse.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.SpinnerEntry;

import java.util.List;

/**
 * Spinner adapter with item count
 */
public class SpinnerItemAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;
    private final int layoutResId;


    public SpinnerItemAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        layoutResId = resource;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(layoutResId, position, convertView, parent);
    }

    public View getRowView(int resource, int position, View convertView, ViewGroup parent) {
        SpinnerItemHolder holder = null;
        SpinnerEntry spinnerEntry = (SpinnerEntry) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            if (convertView != null) {
                holder = new SpinnerItemHolder();
                holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }
        } else {  // reuse existing holder
            // A recycled view is assumed to come from this method, so its tag holds a
            // SpinnerItemHolder.
            holder = (SpinnerItemHolder) convertView.getTag();
        }

        // For example, an entry labelled "All" with count 12 shows "All (12)"; a count of 0 shows
        // just "All".
        if (spinnerEntry.getCount() == 0) {
            holder.textView.setText(spinnerEntry.getLabel());
        } else {
            holder.textView.setText(spinnerEntry.getLabel() + " (" + spinnerEntry.getCount() + ")");
        }
        // The plain label, without the count, is kept on the holder so code reading the tag gets
        // the entry's name.
        holder.label = spinnerEntry.getLabel();

        return convertView;
    }
}
