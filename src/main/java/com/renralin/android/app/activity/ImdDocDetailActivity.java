/*
 * Shows one document received from the launching Intent and lets the user have it sent to an email
 * address. onCreate injects the views, sets up the title bar, then reads the "docs" and "imdToken"
 * extras and fills the text views. The title-bar icon on the right opens an email dialog. Its send
 * button checks the address, saves it in PDFConfig and calls sendToImd. sendToImd starts a TaskGet
 * with this activity as the callback, and getMessage reads the reply's "status" boolean and shows
 * a toast with the result.
 */
package com.renralin.android.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.ImdResultBean;
import com.renralin.android.app.utils.PDFConfig;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ImdDocDetailActivity extends BaseActivity implements TaskGet.CallBack {
	private ImdResultBean.Docs docs;
	@ViewInject(R.id.lay_title_left) private View lay_title_left;
	@ViewInject(R.id.tv_title) private TextView tv_title;
	@ViewInject(R.id.iv_title_right) private ImageView iv_title_right;
	
	@ViewInject(R.id.tv_journal) private TextView tv_journal;
	@ViewInject(R.id.tv_doc_title) private TextView tv_doc_title;
	@ViewInject(R.id.tv_auther) private TextView tv_auther;
	@ViewInject(R.id.tv_description) private TextView tv_description;
	
	private String imdToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imd_doc_detail_layout);
		ViewUtils.inject(this);
		// Both initView and initData use the injected view fields, so they must run after
		// ViewUtils.inject.
		initView();
		initData();
	}
	
	private void initData(){
		docs = (ImdResultBean.Docs)getIntent().getSerializableExtra("docs");
		imdToken = getIntent().getStringExtra("imdToken");
		tv_journal.setText(docs.journal);
		// The title and description are parsed as HTML so any markup in them renders instead of
		// showing raw tags, while authors is shown through its toString.
		tv_doc_title.setText(Html.fromHtml(docs.title));
		tv_auther.setText(docs.authors.toString());
		tv_description.setText(Html.fromHtml(docs.description));
	}
	
	private void initView(){
		tv_title.setText("文献详情");
		lay_title_left.setOnClickListener(this);
		iv_title_right.setImageResource(R.drawable.iv_dinyue_imd);
		iv_title_right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.lay_title_left:finish();break;
			case R.id.iv_title_right:
				final Dialog dialog = new Dialog(this, R.style.dialog);
				View view = View.inflate(this, R.layout.input_email_dialog, null);
				TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tv_send = (TextView) view.findViewById(R.id.tv_send);
				final EditText et_email = (EditText) view.findViewById(R.id.et_email);
				// The field is prefilled with the last saved address, so a repeat send needs no
				// typing.
				et_email.setText(PDFConfig.getInstance().getDocEmail());
				tv_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				tv_send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String email = et_email.getText().toString().trim();
						// An invalid address only shows a toast and leaves the dialog open;
						// nothing is saved or sent.
						if(!Utils.isEmail(email)){
							Utils.showToast("邮箱格式不正确");
						}else{
							// The address is saved before the request goes out, so the next dialog
							// is prefilled even if the send later fails.
							PDFConfig.getInstance().saveDocEmail(email);
							sendToImd(email);
							dialog.dismiss();
						}
					}
				});
				dialog.setContentView(view);
				dialog.show();
				break;
		}
	}
	
	/**
	 * 发送文献至邮箱
	 * @param email
	 */
	protected void sendToImd(String email) {
		// When no document was loaded, sendToImd does nothing.
		if(docs!=null){
			// The token, address and document id are put into the query string as they are, with
			// no encoding.
			String url = String.format("http://www.i-md.com/api/v1/docs/send?access_token=%s&mail=%s&id=%s", imdToken, email,docs.id);
			TaskGet imdGet = new TaskGet(url, ImdDocDetailActivity.this);
			imdGet.execute();
		}
	}
	
	@Override
	public void getMessage(String url, String content) {
		try {
			// If the reply can't be parsed or has no "status", the JSONException is only printed
			// and no toast appears.
			JSONObject object = new JSONObject(content);
			boolean status = object.getBoolean("status");
			if(status){
				Utils.showToast("已发送到您的邮箱,请注意查收");
			}else{
				Utils.showToast("访问网络失败,请稍后重试");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
