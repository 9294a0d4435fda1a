/*
 * Fills each row of a patient list with the MyPatientBean's nickName and avatar image. The row
 * layout is inflated only when no recycled view is offered, and its two child views are cached in
 * a ViewHolder kept in the row's tag.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.MyPatientBean;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @info 我的患者适配器
 */

public class MyPatientListAdapter extends ArrayListAdapter<MyPatientBean> {

    private ImageLoader mImageLoader;
    private DisplayImageOptions displayImageOptions;

    public MyPatientListAdapter(Activity activity) {
        super(activity);
        mImageLoader = ImageLoader.getInstance();
        // Avatar display options from Utils, built once in the constructor and shared by every
        // row.
        displayImageOptions = Utils.getDefaultOptionsWithAvatar();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyPatientBean myPatientBean = mList.get(position);
        ViewHolder viewHolder;

        // Inflate and look up the children only for a new row; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_my_patient, null);
            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.my_patient_name);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.my_patient_avatar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Both fields are rewritten on every call, so a recycled row never shows the previous
        // patient's name or image.
        viewHolder.name.setText(myPatientBean.nickName);
        // Loads the image named by the bean's vartar field into the avatar view, using the avatar
        // options.
        mImageLoader.displayImage(myPatientBean.vartar, viewHolder.avatar, displayImageOptions);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView avatar;
    }


}
