/*
 * Renders each QuestionBean as a post row with the author's avatar, name, text, creation time,
 * reply count and a grid of up to nine thumbnails. getView first hides all nine image views. It
 * then reveals one view per URL in the bean's images list through setImageView, which also
 * attaches a click listener shared by that row. Tapping a thumbnail opens ShowPhotoActivity with
 * the whole image list and the index matching the tapped view's id. URLs past the ninth get no
 * view, but they are still passed in the list extra.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.renralin.android.app.R;
import com.renralin.android.app.activity.ShowPhotoActivity;
import com.renralin.android.app.bean.QuestionBean;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @info 分享
 */

public class QuestionListAdapter extends ArrayListAdapter<QuestionBean> {

    private ImageLoader mImageLoader;
    /**
     * Options for the author avatar; thumbnails use mOptions below instead.
     */
    private DisplayImageOptions mOptionsWithAvatar;
    private DisplayImageOptions mOptions;

    public QuestionListAdapter(Activity activity) {
        super(activity);
        mImageLoader = ImageLoader.getInstance();
        mOptionsWithAvatar = Utils.getDefaultOptionsWithAvatar();
        mOptions = Utils.getDefaultOptions();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QuestionBean questionBean = mList.get(position);
        ViewHolder viewHolder;

        // A new row is inflated and all of its child lookups are cached in the holder. A recycled
        // row reuses the holder stored in its tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.listitem_share_item, null);
            viewHolder = new ViewHolder();

            viewHolder.avatar = (ImageView)convertView.findViewById(R.id.share_avatar);
            viewHolder.name = (TextView)convertView.findViewById(R.id.share_name);
            viewHolder.content = (TextView)convertView.findViewById(R.id.share_content);
            viewHolder.time = (TextView)convertView.findViewById(R.id.share_time);
            viewHolder.replyCount = (TextView)convertView.findViewById(R.id.replyCount);

            viewHolder.shareImageLayout = (LinearLayout)convertView.findViewById(R.id.share_image_layout);
            viewHolder.shareImageLayout1 = (LinearLayout)convertView.findViewById(R.id.share_image_layout1);
            viewHolder.shareImageLayout2 = (LinearLayout)convertView.findViewById(R.id.share_image_layout2);
            viewHolder.shareImageLayout3 = (LinearLayout)convertView.findViewById(R.id.share_image_layout3);

            viewHolder.image1 = (ImageView)convertView.findViewById(R.id.image_1);
            viewHolder.image2 = (ImageView)convertView.findViewById(R.id.image_2);
            viewHolder.image3 = (ImageView)convertView.findViewById(R.id.image_3);
            viewHolder.image4 = (ImageView)convertView.findViewById(R.id.image_4);
            viewHolder.image5 = (ImageView)convertView.findViewById(R.id.image_5);
            viewHolder.image6 = (ImageView)convertView.findViewById(R.id.image_6);
            viewHolder.image7 = (ImageView)convertView.findViewById(R.id.image_7);
            viewHolder.image8 = (ImageView)convertView.findViewById(R.id.image_8);
            viewHolder.image9 = (ImageView)convertView.findViewById(R.id.image_9);


            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        mImageLoader.displayImage(questionBean.avatar, viewHolder.avatar, mOptionsWithAvatar);
        // A null or empty nickName falls back to 匿名用户.
        viewHolder.name.setText(TextUtils.isEmpty((questionBean.nickName)) ? "匿名用户" : questionBean.nickName);
        viewHolder.content.setText(questionBean.content);
        // gmtCreateTime is shown as month-day hour:minute, such as 03-07 14:05.
        viewHolder.time.setText(AbDateUtil.getStringByFormat(questionBean.gmtCreateTime, "MM-dd HH:mm"));
        viewHolder.replyCount.setText(String.valueOf(questionBean.replyCount));

        // All nine thumbnails are hidden first, because the view may be recycled from a row with
        // more images. Only the first images.size() views are made visible again below.
        viewHolder.image1.setVisibility(View.GONE);
        viewHolder.image2.setVisibility(View.GONE);
        viewHolder.image3.setVisibility(View.GONE);
        viewHolder.image4.setVisibility(View.GONE);
        viewHolder.image5.setVisibility(View.GONE);
        viewHolder.image6.setVisibility(View.GONE);
        viewHolder.image7.setVisibility(View.GONE);
        viewHolder.image8.setVisibility(View.GONE);
        viewHolder.image9.setVisibility(View.GONE);

        // A null images list hides the whole image area. A non-null but empty list shows the area
        // with every thumbnail still hidden.
        if(questionBean.images != null){
            viewHolder.shareImageLayout.setVisibility(View.VISIBLE);
            // A new listener is built on each bind and captures this row's questionBean, so a tap
            // always sends the images of the bean currently shown, even on a recycled view.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ShowPhotoActivity.class);
                    // The full list goes in the list extra and the tapped index in the position
                    // extra, so the activity receives both.
                    intent.putExtra("list", questionBean.images);
                    int position = 0;
                    // Maps the tapped view id to its zero-based index in images; a tap on image_4
                    // sends position 3. Any id that does not match leaves position at 0.
                    switch (view.getId()) {
                        case R.id.image_1:
                            position = 0;
                            break;
                        case R.id.image_2:
                            position = 1;
                            break;
                        case R.id.image_3:
                            position = 2;
                            break;
                        case R.id.image_4:
                            position = 3;
                            break;
                        case R.id.image_5:
                            position = 4;
                            break;
                        case R.id.image_6:
                            position = 5;
                            break;
                        case R.id.image_7:
                            position = 6;
                            break;
                        case R.id.image_8:
                            position = 7;
                            break;
                        case R.id.image_9:
                            position = 8;
                            break;
                    }
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            };

            // Each check fills one slot in order. With three URLs only image1 to image3 are
            // filled, and the others stay hidden from the reset above.
            if(questionBean.images.size()> 0){
                setImageView(viewHolder.image1, questionBean.images.get(0), onClickListener);
            }
            if(questionBean.images.size()> 1){
                setImageView(viewHolder.image2, questionBean.images.get(1), onClickListener);
            }
            if(questionBean.images.size()> 2){
                setImageView(viewHolder.image3, questionBean.images.get(2), onClickListener);
            }
            if(questionBean.images.size()> 3){
                setImageView(viewHolder.image4, questionBean.images.get(3), onClickListener);
            }
            if(questionBean.images.size()> 4){
                setImageView(viewHolder.image5, questionBean.images.get(4), onClickListener);
            }
            if(questionBean.images.size()> 5){
                setImageView(viewHolder.image6, questionBean.images.get(5), onClickListener);
            }
            if(questionBean.images.size()> 6){
                setImageView(viewHolder.image7, questionBean.images.get(6), onClickListener);
            }
            if(questionBean.images.size()> 7){
                setImageView(viewHolder.image8, questionBean.images.get(7), onClickListener);
            }
            if(questionBean.images.size()> 8){
                setImageView(viewHolder.image9, questionBean.images.get(8), onClickListener);
            }

            viewHolder.image1.setOnClickListener(onClickListener);
            viewHolder.image2.setOnClickListener(onClickListener);
            viewHolder.image3.setOnClickListener(onClickListener);
        }else {
            viewHolder.shareImageLayout.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Shows one thumbnail by making it visible and clearing any bitmap left from a recycled row
     * before the new load starts. It then attaches the shared listener and loads the URL with the
     * thumbnail options.
     */
    public void setImageView(ImageView view, String url, View.OnClickListener onClickListener){
        view.setVisibility(View.VISIBLE);
        view.setImageBitmap(null);
        view.setOnClickListener(onClickListener);
        mImageLoader.displayImage(url, view, mOptions);
    }

    /**
     * Child views looked up once per inflated row. image1 to image9 map to image_1 through
     * image_9, in the same order as the indexes used by the click switch.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView time;
        TextView replyCount;
        LinearLayout shareImageLayout;
        LinearLayout shareImageLayout1;
        LinearLayout shareImageLayout2;
        LinearLayout shareImageLayout3;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView image5;
        ImageView image6;
        ImageView image7;
        ImageView image8;
        ImageView image9;
    }
}
