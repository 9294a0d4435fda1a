/*
 * Shows one health tip. It first draws the tip passed in the intent under "bean", then asks the
 * server for the full tip and for the author's remark list, and redraws as each answer arrives.
 * Both requests go through TaskGet with this activity as the callback, so getMessage receives both
 * replies and tells them apart by request path. clientTipBean is the shared state: onCreate seeds
 * it, the tip reply replaces it, and initView and loadRemarkList read it.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.ab.util.AbImageUtil;
import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.ClientTipBean;
import com.renralin.android.app.bean.RemarkBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ClientTipDetailActivity extends BaseActivity implements TaskGet.CallBack {
	private ClientTipBean clientTipBean;
	@ViewInject(R.id.doctor_avatar) private ImageView avatarView;
	@ViewInject(R.id.doctor_name) private TextView nameView;
	@ViewInject(R.id.time) private TextView timeView;
	@ViewInject(R.id.tip_info_layout) private RelativeLayout tipInfoLayout;
	@ViewInject(R.id.right_title) private TextView rightTitle;
	@ViewInject(R.id.content) private TextView contentView;
	@ViewInject(R.id.tip_img) private ImageView tipImgView;
	@ViewInject(R.id.remark_list) private LinearLayout remarkListView;
	
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_tip_detail);
		ViewUtils.inject(this);
		initMiddleTitle("健康小贴士");
		clientTipBean = (ClientTipBean)getIntent().getSerializableExtra("bean");
		
		// Without a tip in the intent, the screen stays empty: no image options are set and no
		// requests are sent.
		if (clientTipBean != null) {
			mOptions = Utils.getDefaultOptions();
			// loadData must run before loadRemarkList. It only sends while the progress bar is
			// hidden, and loadRemarkList shows the bar unconditionally, so the reverse order would
			// drop the tip request. initView runs in between and draws the intent copy before any
			// reply arrives.
			loadData();
			initView();
			loadRemarkList();
		}
	}
	
	private void initView() {
		try {
			// The avatar is fetched as a bitmap so it can be cut round before being set. A failure
			// there, even running out of memory, is logged and leaves the view unchanged.
			mImageLoader.loadImage(clientTipBean.avatar, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try {
						avatarView.setImageBitmap(AbImageUtil.toRoundBitmap(loadedImage));
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
			nameView.setText(clientTipBean.userName);
			timeView.setText(AbDateUtil.getStringByFormat(clientTipBean.gmtCreateTime, "MM-dd HH:mm"));
			contentView.setText(clientTipBean.content);
			// Only the first image is shown. A null list throws here and is caught below, after
			// the name, time and content have already been set.
			if (clientTipBean.images.size() != 0) {
				mImageLoader.displayImage(clientTipBean.images.get(0), tipImgView, mOptions);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void loadRemarkList() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Fetches up to 100 remarks, starting at 0, for the tip author's id; the reply arrives in
		// getMessage.
		new TaskGet(String.format("http://api.example:8080/mtp/getRemarkList.htm?doctorId=%s&fromId=0&size=100", clientTipBean.userId), this).execute();
	}

	private void loadData() {
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format("http://api.example:8080/mtp/queryTip.htm?tipId=%s", clientTipBean.id), this).execute();
		}
	}
	
	@OnClick({R.id.left_title_layout, R.id.right_title})
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_title:
			Intent intent = new Intent(this, EvaluateActivity.class);
			intent.putExtra("bean", clientTipBean);
			startActivityForResult(intent, 0);
			break;
		case R.id.left_title_layout:
			finish();
			break;
		default:
			break;
		}
		super.onClick(view);
	}
	
	@Override
    public void getMessage(String url, String content) {
		try {
			// Tell the responses apart by the request URL without its query
			String preUrl = url.substring(0, url.indexOf("?"));
			Gson gson = new Gson();
			if ("http://api.example:8080/mtp/queryTip.htm?tipId=%s".startsWith(preUrl)) {
				ResponseBean.ClientTipBeanDetailResponse response = gson.fromJson(content, ResponseBean.ClientTipBeanDetailResponse.class);
				// The server copy replaces the intent copy, and the views are filled again from
				// it.
				clientTipBean = response.data;
				initView();
			} else if ("http://api.example:8080/mtp/getRemarkList.htm?doctorId=%s&fromId=0&size=100".startsWith(preUrl)) {
				ResponseBean.RemarkListResponse response = gson.fromJson(content, ResponseBean.RemarkListResponse.class);
				// An empty list leaves the "no remarks" view in place and keeps any earlier rows.
				if (response.data.size() > 0) {
					findViewById(R.id.remark_none).setVisibility(View.GONE);
					initRemarkLayout(response.data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after either reply, on success or failure, so with both requests in flight the bar
		// hides on the first answer.
		mProgressBar.setVisibility(View.GONE);
	}
	
	private void initRemarkLayout(final ArrayList<RemarkBean> list) {
		try {
			// Clears earlier rows so that a second reply rebuilds the list instead of appending to
			// it.
			remarkListView.removeAllViewsInLayout();
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			for (int i = 0; i < list.size(); i++) {
				final RemarkBean remarkBean = list.get(i);
				final View view = getLayoutInflater().inflate(R.layout.listitem_remark, null);
				view.setBackgroundColor(Color.WHITE);
				ImageView avatar = (ImageView) view.findViewById(R.id.remark_avatar);
				TextView name = (TextView) view.findViewById(R.id.remark_name);
				TextView time = (TextView) view.findViewById(R.id.remark_time);
				TextView content = (TextView) view.findViewById(R.id.remark_content);
				
				mImageLoader.displayImage(remarkBean.avatar, avatar, mOptions);
				name.setText(TextUtils.isEmpty(remarkBean.nickName)?"匿名用户":remarkBean.nickName);
				time.setText(AbDateUtil.getStringByFormat(remarkBean.gmtCreateTime, "MM-dd HH:mm"));
				content.setText(remarkBean.content);
				remarkListView.addView(view);
				View line = new View(ClientTipDetailActivity.this);
				// Each remark is followed by a full-width, one-pixel-high separator, so three
				// remarks give six children.
				remarkListView.addView(line, lineLayoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
