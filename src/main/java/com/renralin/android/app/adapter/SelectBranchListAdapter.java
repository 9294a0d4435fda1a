/*
 * Lists branch entries as single text rows. Each row shows the value stored under the name key of
 * its HashMap, and its one TextView is cached in a ViewHolder tag.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.android.app.R;

import java.util.HashMap;

/**
 * 选择分院
 */
public class SelectBranchListAdapter extends ArrayListAdapter<HashMap<String, String>> {


    public SelectBranchListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap<String, String> map = mList.get(position);
        ViewHolder viewHolder;

        // Inflate and look up the TextView only for a new row; a recycled row reuses its tagged
        // holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_doctor_hospital, null);
            viewHolder = new ViewHolder();

            viewHolder.content = (TextView) convertView.findViewById(R.id.doctor_hospital_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the name key is read; a map without it passes null, which TextView shows as empty
        // text.
        viewHolder.content.setText(map.get("name"));
        return convertView;
    }

    static class ViewHolder {
        TextView content;
    }
}
