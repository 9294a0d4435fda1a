/*
 * Shows the details of one drug, fetched from a remote drug API by the id of the DrugBean passed
 * under "drugBean". The request starts in onCreate after the title is set. The callback fills in
 * the name, the description, the HTML message and the picture.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.apistore.sdk.ApiCallBack;
import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.network.Parameters;
import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.DrugBean;
import com.renralin.android.app.bean.DrugDetailBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ProgressDialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DrugDetailActivity extends BaseActivity {
	
	@ViewInject(R.id.lay_title_left)
	private View lay_title_left;
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	
	@ViewInject(R.id.tv_drug_name)
	private TextView tv_drug_name;
	
	@ViewInject(R.id.iv_drug_pic)
	private ImageView iv_drug_pic;
	
	@ViewInject(R.id.tv_drug_description)
	private TextView tv_drug_description;
	
	@ViewInject(R.id.tv_drug_message)
	private TextView tv_drug_message;
	
	/**
	 * Loading indicator created for each request by ProgressDialogUtils; it is hidden on both
	 * success and error.
	 */
	private View mProgressB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_detail);
		ViewUtils.inject(this);
		initView();
		getDrugDetailData();
		
	}

	private void getDrugDetailData() {
		// The extra is required, and its id is the only value sent.
		DrugBean drugBean = (DrugBean) getIntent().getSerializableExtra("drugBean");
		Parameters para = new Parameters();
		para.put("id",drugBean.id);
		mProgressB = ProgressDialogUtils.createActivityIndicator(DrugDetailActivity.this);
        mProgressB.setVisibility(View.VISIBLE);
		ApiStoreSDK.execute("http://apis.baidu.com/tngou/drug/show",
							"GET",
							para, 
							new ApiCallBack() {
								
				@Override
				public void onSuccess(int status, String responseString) {
					 mProgressB.setVisibility(View.GONE);
					Gson gson = new Gson();
					DrugDetailBean drugDetail = gson.fromJson(responseString, DrugDetailBean.class);
					// An unparsable or empty body leaves the screen as it was, with only the
					// indicator hidden.
					if (drugDetail == null) {
						return;
					}
					tv_drug_name.setText(drugDetail.name);
					tv_drug_description.setText(drugDetail.description);
					// The message is HTML, so Html.fromHtml renders it; a null message becomes
					// empty text.
					tv_drug_message.setText(drugDetail.message == null ? "" : Html.fromHtml(drugDetail.message));
					// The img field holds a path relative to Constants.DRUGURL.
					ImageLoader.getInstance().displayImage(Constants.DRUGURL+drugDetail.img, iv_drug_pic);
				}
				
				@Override
				public void onError(int status, String responseString, Exception e) {
					 mProgressB.setVisibility(View.GONE);
				}
				
				@Override
				public void onComplete() {
					
				}
			});
	}

	private void initView() {
		tv_title.setText("药品详情");
		lay_title_left.setOnClickListener(this);
		
		
	}

	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lay_title_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	
}
