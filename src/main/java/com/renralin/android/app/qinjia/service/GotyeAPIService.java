/*
 * Bridges the shared GotyeAPI chat client to system notifications. Each start reads the current
 * user from MyApplication, registers the delegate on the GotyeAPI singleton and logs in with the
 * user's conversationId. The delegate's callbacks read api and userInfo, so they depend on
 * onStartCommand having run first. Received text, image and audio messages become one line
 * prefixed with the sender's nickname, which notify posts. When a profile arrives, the local
 * nickname is written back to the server.
 */
package com.renralin.android.app.qinjia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.activity.GetAskListActivity;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.utils.PDFConfig;

/**
 * 语音消息服务
 * **/
public class GotyeAPIService extends Service{
	//用户
	private GotyeUser loginUser;
	//语音
	private GotyeMedia media;
	//gotye接口
	private GotyeAPI api;
	//用户信息对象
	private UserInfoBean userInfo;
	
	//接口回调
	private GotyeDelegate mDelegate = new GotyeDelegate() {
		@Override
		public void onReceiveMessage(GotyeMessage message) {
			// Stays null for any message type other than text, image or audio, and is still passed
			// to notify.
			String msg=null;
			if(message.getType() == GotyeMessageType.GotyeMessageTypeText) {
				msg = api.getUserDetail(message.getSender(), false).getNickname() + ":" + message.getText();
			}else if (message.getType() == GotyeMessageType.GotyeMessageTypeImage) {
				msg = api.getUserDetail(message.getSender(), false).getNickname() + "发来了一条图片消息";
			}else if ((message.getType() == GotyeMessageType.GotyeMessageTypeAudio)) {
				msg = api.getUserDetail(message.getSender(), false).getNickname() + "发来了一条语音消息";
			}
			// Group and direct messages take the same path.
			if(message.getReceiver() instanceof GotyeGroup){
				GotyeAPIService.this.notify(msg);
			}else{
				GotyeAPIService.this.notify(msg);
			}
			
		}
		@Override
		public void onLogin(int code, GotyeUser user) {
		}
		@Override
		public void onGetProfile(int code, GotyeUser user) {
			// Builds a copy with the same name, info and gender, so only the nickname differs from
			// the server profile; an empty local nickname becomes "匿名用户".
			GotyeUser profile = new GotyeUser(user.getName());
			if(TextUtils.isEmpty(userInfo.nickName))
				profile.setNickname("匿名用户");
			else
				profile.setNickname(userInfo.nickName);
			profile.setInfo(user.getInfo());
			profile.setGender(user.getGender());
			api.reqModifyUserInfo(profile, null);
		}
		@Override
		public void onModifyUserInfo(int code, GotyeUser user) {
			System.out.println("code-------------"+code);
			System.out.println("GotyeUser--------"+user.getNickname());
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		userInfo = MyApplication.getUserInfo();
		api = GotyeAPI.getInstance();
		api.addListener(mDelegate);
		// Logs in only when user info exists and has a conversationId; otherwise the listener is
		// registered but no login is made.
		if (!(userInfo == null || TextUtils.isEmpty(userInfo.conversationId)))
			api.login(userInfo.conversationId, null);
		return super.onStartCommand(intent, flags, startId);
	}

	/** 发出通知*/
	private void notify(String msg){
		// Every call posts under id 0, so each new message replaces the previous notification
		// instead of adding another.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The activity receives extra "type" = "2".
		Intent intent = new Intent(this, GetAskListActivity.class);
		intent.putExtra("type", "2");

		// 通过Intent创建一个PendingIntent
		PendingIntent pd = PendingIntent.getActivity(this, 0, intent, 0);

		// 创建一个Notifcation
		Notification baseNF = new Notification();
		baseNF.icon = R.drawable.logo;// 图标
		baseNF.tickerText = msg;

		// Sound, vibration and lights are added only when the notify setting is on; otherwise the
		// notification appears silently.
		if(PDFConfig.getInstance().isOpenNotify()){
			baseNF.defaults |= Notification.DEFAULT_SOUND;// 声音
			baseNF.defaults |= Notification.DEFAULT_VIBRATE;
			baseNF.defaults |= Notification.DEFAULT_LIGHTS;
		}
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动消失

		// 设置通知的事件消息
		baseNF.setLatestEventInfo(GotyeAPIService.this, "新消息", msg, pd);
		// 把Notification传递给NotificationManager
		notificationManager.notify(0, baseNF);
	
	}
}
