/*
 * Shows each DiseaseCategoryBean as a name with a checkbox and writes every toggle back into the
 * bean's isChecked field. The bean list itself therefore holds the selection that the caller reads
 * back.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.DiseaseCategoryBean;

/**
 * @info 擅长适配器
 */

public class SelectAdeptListAdapter extends ArrayListAdapter<DiseaseCategoryBean> {

    public SelectAdeptListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DiseaseCategoryBean categoryBean = mList.get(position);
        ViewHolder viewHolder;

        // Inflate and cache the two child views only for a new row; a recycled row reuses the
        // holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_select_tag, null);
            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.tag_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.tag_checkbox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(categoryBean.name);
        // drop the recycled row's listener so it doesn't write to the previous bean
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // Restores the state saved in this bean, which is needed because a recycled checkbox still
        // shows the previous row's state.
        viewHolder.checkBox.setChecked(categoryBean.isChecked);
        // The new listener captures this row's categoryBean, so a toggle updates only the bean
        // currently shown.
        viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                categoryBean.isChecked = isChecked;
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        CheckBox checkBox;
    }
}
