/*
 * Binds each RemarkBean to a review row that shows the avatar, name, text and time, followed by
 * one star icon per point of the bean's score. The star row is rebuilt on every getView call. All
 * stars share a single LayoutParams of 15 dp square, which is created the first time a row is
 * inflated.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.RemarkBean;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 @info 评论适配器
 */

public class RemarkListAdapter extends ArrayListAdapter<RemarkBean> {
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Shared by every star ImageView and created lazily on the first inflation. The first getView
     * call always inflates, so it is set before the star loop first runs.
     */
    private LinearLayout.LayoutParams layoutParams;

    public RemarkListAdapter(Activity activity){
        super(activity);
        mImageLoader = ImageLoader.getInstance();
        mOptions = Utils.getDefaultOptionsWithAvatar();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RemarkBean remarkBean = mList.get(position);
        ViewHolder viewHolder;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.listitem_remark, null);
            viewHolder = new ViewHolder();

            viewHolder.avatar = (ImageView)convertView.findViewById(R.id.remark_avatar);
            viewHolder.name = (TextView)convertView.findViewById(R.id.remark_name);
            viewHolder.starLayout = (LinearLayout)convertView.findViewById(R.id.remark_star_layout);
            viewHolder.content = (TextView)convertView.findViewById(R.id.remark_content);
            viewHolder.time = (TextView)convertView.findViewById(R.id.remark_time);

            convertView.setTag(viewHolder);

            if(layoutParams == null){
                // Width and height are both 15 dp converted through Utils.dip2px.
                layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(mContext, 15), Utils.dip2px(mContext, 15));
            }
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        mImageLoader.displayImage(remarkBean.avatar, viewHolder.avatar, mOptions);
        // A null or empty nickName falls back to 匿名用户.
        viewHolder.name.setText(TextUtils.isEmpty(remarkBean.nickName) ? "匿名用户" : remarkBean.nickName);
        viewHolder.content.setText(remarkBean.content);
        viewHolder.time.setText(AbDateUtil.getStringByFormat(remarkBean.gmtCreateTime, "MM-dd HH:mm"));

        // Clear the stars left by a recycled row before adding new ones; without this the count
        // would grow each time the view is reused.
        viewHolder.starLayout.removeAllViewsInLayout();
        // Adds one star per score point, so a score of 4 adds four images; a score of zero or less
        // adds none.
        for (int i = 0; i < remarkBean.score; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(R.drawable.star);
            viewHolder.starLayout.addView(imageView, layoutParams);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
        LinearLayout starLayout;
        TextView content;
        TextView time;
    }
}
