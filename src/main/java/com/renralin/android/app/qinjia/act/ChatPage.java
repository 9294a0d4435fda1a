/*
 * Shows one consultation (asker, time, text and thumbnails) and runs a text chat with the asker
 * through the Gotye SDK. onCreate reads askBean, user and sourceType from the Intent and fills the
 * header. updateState then chooses between the take button and the input row. Live messages from
 * the peer, stored history and messages sent from here all pass through addMessage into the
 * messages list that backs chatAdapter. confirmConsult takes the consultation on the server; on
 * success it sets sourceType to "2", shows the input row and sets RESULT_OK.
 */
package com.renralin.android.app.qinjia.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.activity.BaseActivity;
import com.renralin.android.app.activity.ShowPhotoActivity;
import com.renralin.android.app.bean.AskContentBean;
import com.renralin.android.app.utils.ApiType;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 咨询聊天页：显示咨询，抢答（confirmConsult），与患者文字交流
 */
public class ChatPage extends BaseActivity {
	/**
	 * These views are bound by ViewUtils.inject in onCreate and are null until that call.
	 */
	@ViewInject(R.id.right_title)
	private TextView rightTitleView;
	@ViewInject(R.id.ask_avatar)
	private ImageView avatarView;
	@ViewInject(R.id.ask_name)
	private TextView nameView;
	@ViewInject(R.id.ask_time)
	private TextView timeView;
	@ViewInject(R.id.ask_content)
	private TextView contentView;
	@ViewInject(R.id.ask_images)
	private LinearLayout imagesLayout;
	@ViewInject(R.id.chat_list)
	private ListView chatListView;
	@ViewInject(R.id.input_layout)
	private View inputLayout;
	@ViewInject(R.id.chat_input)
	private EditText chatInput;

	/**
	 * Read from the Intent in onCreate and dereferenced right away, so the extra must be present.
	 */
	private AskContentBean askBean;
	/**
	 * The chat peer: comparing its name with a message's sender decides which incoming messages
	 * are shown and how each line is labelled.
	 */
	private GotyeUser user;
	/**
	 * "1" means the consultation still has to be taken; confirmConsult sets "2" once it succeeds.
	 */
	private String sourceType;
	private String userName;
	private GotyeAPI api;
	/**
	 * Backing list of chatAdapter; lines are only added by addMessage, which then notifies the
	 * adapter.
	 */
	private ArrayList<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> chatAdapter;

	private GotyeDelegate mDelegate = new GotyeDelegate() {
		@Override
		public void onReceiveMessage(GotyeMessage message) {
			// Messages from any other sender are dropped; lines sent from this screen are added by
			// sendText instead.
			if (message.getSender().getName().equals(user.getName())) {
				addMessage(message);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_page);
		// Must run before showAsk and updateState, which write to the injected views.
		ViewUtils.inject(this);
		createProgressBar();
		askBean = (AskContentBean) getIntent().getSerializableExtra("askBean");
		user = (GotyeUser) getIntent().getSerializableExtra("user");
		sourceType = getIntent().getStringExtra("sourceType");
		// A null or empty nickname is shown as 匿名用户 in the title, the header and the chat labels.
		userName = TextUtils.isEmpty(askBean.userNickName) ? "匿名用户" : askBean.userNickName;
		initMiddleTitle(userName);
		showAsk();
		updateState();

		chatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		chatListView.setAdapter(chatAdapter);
		// The listener is added only after chatAdapter exists, because a delivered message goes
		// straight to addMessage, which notifies the adapter.
		api = GotyeAPI.getInstance();
		api.addListener(mDelegate);
		// Stored history with the peer is replayed through addMessage, so it gets the same labels
		// as live messages.
		for (GotyeMessage message : api.getMessageList(user, false)) {
			addMessage(message);
		}
	}

	@Override
	protected void onDestroy() {
		// Without this the SDK would keep calling into the destroyed activity and its views.
		api.removeListener(mDelegate);
		super.onDestroy();
	}

	/** 患者、时间、内容、图片 */
	private void showAsk() {
		ImageLoader.getInstance().displayImage(askBean.userAvatar, avatarView, Utils.getDefaultOptionsWithAvatar());
		nameView.setText(userName);
		timeView.setText(askBean.confirmTime);
		contentView.setText(askBean.content);
		if (askBean.images != null) {
			// Thumbnails are 70dp squares with a 6dp gap; a null image list leaves the row empty.
			int size = Utils.dip2px(this, 70);
			for (int i = 0; i < askBean.images.size(); i++) {
				// A final copy of i lets each click open ShowPhotoActivity at its own index within
				// the full image list.
				final int position = i;
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.rightMargin = Utils.dip2px(this, 6);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(askBean.images.get(i), imageView, Utils.getDefaultOptions());
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatPage.this, ShowPhotoActivity.class);
						intent.putExtra("list", askBean.images);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
				imagesLayout.addView(imageView, params);
			}
		}
	}

	/** 抢答列表里的咨询先抢答，抢到后才能回复 */
	private void updateState() {
		// Any other value, including null, hides the button and shows the input row.
		boolean canTake = "1".equals(sourceType);
		rightTitleView.setText(canTake ? "抢答" : "");
		rightTitleView.setVisibility(canTake ? View.VISIBLE : View.GONE);
		inputLayout.setVisibility(canTake ? View.GONE : View.VISIBLE);
	}

	private void addMessage(GotyeMessage message) {
		// Peer messages are labelled with userName and all others with 我; e.g. "hi" from a peer
		// with no nickname becomes 匿名用户：hi.
		String sender = user.getName().equals(message.getSender().getName()) ? userName : "我";
		messages.add(sender + "：" + message.getText());
		chatAdapter.notifyDataSetChanged();
		chatListView.setSelection(messages.size() - 1);
	}

	private void confirmConsult() {
		// The visible progress bar also serves as the in-flight flag that onClick checks, so every
		// exit path below hides it again.
		mProgressBar.setVisibility(View.VISIBLE);
		try {
			String token = MyApplication.getUserInfo().token;
			RequestParams params = new RequestParams();
			// Sends id and status "2" as multipart fields; the same id and status are also
			// formatted into the URL.
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.STRICT,
					Constants.BOUNDARY, Charset.defaultCharset());
			multipartEntity.addPart("id", new StringBody(askBean.id));
			multipartEntity.addPart("status", new StringBody("2"));
			params.setBodyEntity(multipartEntity);
			params.addHeader("U2_TOKEN", token);
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(0l);
			http.configTimeout(30 * 1000);
			http.send(HttpRequest.HttpMethod.POST, String.format(ApiType.CONFIRM_CONSULT, askBean.id, "2", token), params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String responseStr) {
							Utils.showToast("连接服务器失败");
							mProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								if (ResultUtil.isSuccess(responseInfo.result)) {
									Utils.showToast("抢答成功");
									// Changing sourceType before updateState is what hides the
									// button and reveals the input row.
									sourceType = "2";
									updateState();
									setResult(RESULT_OK);
								} else {
									Utils.showToast(ResultUtil.getResultMsg(responseInfo.result));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mProgressBar.setVisibility(View.GONE);
						}
					});
		} catch (Exception e) {
			// A failure while building the request hides the bar, so the button can be tapped
			// again.
			e.printStackTrace();
			mProgressBar.setVisibility(View.GONE);
		}
	}

	private void sendText() {
		String text = chatInput.getText().toString();
		// Only empty text is ignored; text made only of spaces is still sent.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		GotyeUser me = api.getLoginUser();
		// Without a logged-in SDK user nothing is sent and the typed text stays in the input.
		if (me == null) {
			Utils.showToast("聊天服务未登录");
			return;
		}
		GotyeMessage message = GotyeMessage.createTextMessage(me, user, text);
		api.sendMessage(message);
		// The sent message is shown at once and labelled 我, unless the login user's name equals
		// the peer's.
		addMessage(message);
		chatInput.setText("");
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.right_title, R.id.send_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.right_title:
			// Taps while a request is running are ignored.
			if (mProgressBar.getVisibility() == View.GONE) {
				confirmConsult();
			}
			break;
		case R.id.send_btn:
			sendText();
			break;
		}
		super.onClick(v);
	}
}
