/*
 * Binds each AppointmentBean to a recycled row in the appointment list. A ViewHolder is created on
 * first inflation and caches the row's nine child views. Each getView then rewrites or hides every
 * field that could differ between beans, so no value from a recycled row survives. The bean's
 * serviceType picks the date source and price label, its status picks a label and colour, and
 * dayFlag together with acceptorId decides whether the accepting-doctor strip appears. The list,
 * inflater and context come from ArrayListAdapter; the constructor readies the loader, options and
 * Resources before the first getView.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.AppointmentBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @info 我的患者适配器
 */

public class MyPatientAppointmentListAdapter extends ArrayListAdapter<AppointmentBean> {

    /**
     * Shared ImageLoader instance that loads both the patient avatar and the acceptor avatar of
     * every row.
     */
    private ImageLoader mImageLoader;
    /**
     * Avatar display options from Utils, built once and reused for both avatar images in every
     * row.
     */
    private DisplayImageOptions mOptions;
    private Resources resources;

    public MyPatientAppointmentListAdapter(Activity activity) {
        super(activity);
        mImageLoader = ImageLoader.getInstance();
        mOptions = Utils.getDefaultOptionsWithAvatar();
        // Cached once so the status switch in getView only needs a colour lookup for each row.
        resources = mContext.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppointmentBean appointmentBean = mList.get(position);
        ViewHolder viewHolder;

        // convertView is null only when the list has no row to recycle. In that case the layout is
        // inflated and the child lookups run once and are stored in the tag; otherwise the holder
        // from that earlier inflation is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_my_patient_appointment, null);
            viewHolder = new ViewHolder();

            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.my_patient_avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.my_patient_name);
            viewHolder.status = (TextView) convertView.findViewById(R.id.appointment_status);
            viewHolder.date = (TextView) convertView.findViewById(R.id.appointment_date);
            viewHolder.price = (TextView) convertView.findViewById(R.id.service_price);

            viewHolder.acceptorAvatar = (ImageView) convertView.findViewById(R.id.acceptor_avatar);
            viewHolder.acceptorName = (TextView) convertView.findViewById(R.id.acceptor_name);
            viewHolder.acceptorLayout = convertView.findViewById(R.id.acceptor_layout);
            viewHolder.acceptorLine = convertView.findViewById(R.id.acceptor_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        mImageLoader.displayImage(appointmentBean.avatar, viewHolder.avatar, mOptions);
        // Name line has the form "<userName> 咨询 <doctorName>医生"; userName A and doctorName B give
        // "A 咨询 B医生".
        viewHolder.name.setText(String.format("%s 咨询 %s医生", appointmentBean.userName, appointmentBean.doctorName));

        // The parsed number only chooses between the free label and a priced one. The priced label
        // prints the original servicePrice string unchanged, so "30" shows as 30元.
        double servicePrice = Utils.parseDouble(appointmentBean.servicePrice);
        // serviceType 1 shows the appointmentDate string as given under 预约时间. Every other type
        // formats gmtCreateTime as MM-dd HH:mm under 咨询时间. Both branches use the text 咨询费用：免费 when
        // the price parses to zero.
        if (appointmentBean.serviceType == 1) {
            viewHolder.date.setText(String.format("预约时间：%s", appointmentBean.appointmentDate));
            viewHolder.price.setText(servicePrice == 0 ? "咨询费用：免费" : String.format("预约费用：%s元", appointmentBean.servicePrice));
        } else {
            viewHolder.date.setText(String.format("咨询时间：%s", AbDateUtil.getStringByFormat(appointmentBean.gmtCreateTime, "MM-dd HH:mm")));
            viewHolder.price.setText(servicePrice == 0 ? "咨询费用：免费" : String.format("咨询费用：%s元", appointmentBean.servicePrice));
        }


        // Each known status sets both text and colour, because the TextView may still carry values
        // from a recycled row. The default case only clears the text, so the old colour stays but
        // has nothing to show.
        switch (appointmentBean.status) {
            case Constants.APPOINTMENT_STATUS_NEEDPAY:
                viewHolder.status.setText("等待支付");
                viewHolder.status.setTextColor(resources.getColor(R.color.orange));
                break;
            case Constants.APPOINTMENT_STATUS_NEEDCONFIRM:
                viewHolder.status.setText("医生确认");
                viewHolder.status.setTextColor(resources.getColor(R.color.orange));
                break;
            case Constants.APPOINTMENT_STATUS_READY:
                // The ready status reads 准备就诊 for serviceType 1 and 咨询中... for any other type.
                viewHolder.status.setText(appointmentBean.serviceType == 1 ? "准备就诊" : "咨询中...");
                viewHolder.status.setTextColor(resources.getColor(R.color.orange));
                break;
            case Constants.APPOINTMENT_STATUS_FINISHED:
                viewHolder.status.setText("已完成");
                viewHolder.status.setTextColor(resources.getColor(R.color.blue));
                break;
            case Constants.APPOINTMENT_STATUS_REJECTED:
                viewHolder.status.setText("已拒绝");
                viewHolder.status.setTextColor(Color.RED);
                break;
            case Constants.APPOINTMENT_STATUS_DELETED:
                viewHolder.status.setText("已删除");
                viewHolder.status.setTextColor(Color.RED);
                break;
            default:
                viewHolder.status.setText("");
                break;
        }


        // Hide the acceptor strip and its divider first, so a recycled row that showed them does
        // not keep them for a bean that fails the check below.
        viewHolder.acceptorLayout.setVisibility(View.GONE);
        viewHolder.acceptorLine.setVisibility(View.GONE);

        // The strip is shown only when dayFlag is not 1 and acceptorId is non-empty. The layout
        // and its divider line are switched on together, and the name and avatar are only filled
        // in this case.
        if (appointmentBean.dayFlag != 1 && !TextUtils.isEmpty(appointmentBean.acceptorId)) {
            viewHolder.acceptorLayout.setVisibility(View.VISIBLE);
            viewHolder.acceptorName.setText(String.format("本咨询由 %s医生 接受", appointmentBean.acceptorName));
            mImageLoader.displayImage(appointmentBean.acceptorAvatar, viewHolder.acceptorAvatar, mOptions);
            viewHolder.acceptorLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the findViewById results for one inflated row; it is kept as the row's tag so later
     * getView calls skip the lookups.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView status;
        TextView date;
        TextView price;
        ImageView acceptorAvatar;
        TextView acceptorName;
        View acceptorLayout;
        View acceptorLine;
    }


}
