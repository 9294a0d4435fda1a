/*
 * Shows one image full screen from the "big_pic" intent extra, loaded through Universal Image
 * Loader, and closes when the image or the title bar's left area is tapped.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renralin.android.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看聊天中的大图，"big_pic" 为网址或本地路径
 */
public class ViewImageActivity extends BaseActivity {
	@ViewInject(R.id.big_pic)
	private ImageView bigPicView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);
		ViewUtils.inject(this);
		initMiddleTitle("查看图片");
		String path = getIntent().getStringExtra("big_pic");
		if (path != null && !path.startsWith("http") && !path.startsWith("file://")) {
			path = "file://" + path;
		}
		ImageLoader.getInstance().displayImage(path, bigPicView);
	}

	@OnClick({ R.id.left_title_layout, R.id.big_pic })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
		case R.id.big_pic:
			finish();
			break;
		}
		super.onClick(v);
	}
}
