/*
 * Polls for new messages about every ten minutes and shows each as a notification. Each start asks
 * the server, if a user is logged in, for messages newer than that user's stored time. It then
 * schedules itself again through AlarmManager, whether or not anyone is logged in. getMessage
 * posts a notification per message and stores response.data.begin as the next start time. This
 * keeps a per-user cursor between polls.
 */
package com.renralin.android.app.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.activity.MainActivity;
import com.renralin.android.app.bean.MessageBean;
import com.renralin.android.app.bean.NewMessageDataBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;

public class NewMessageService extends Service implements TaskGet.CallBack {

	public static boolean isRunning = false;
	public static final int NOTIFICATION_ID = 9998;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("NewMessageSerivice", "start");
		try {
			if (!TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
				isRunning = true;
				// The cursor lives in a preference file named "push" plus the user id, so each
				// user has their own. It defaults to 0, meaning the first poll asks from time 0.
				long time = getSharedPreferences("push" + MyApplication.getCurrentUserId(), MODE_PRIVATE).getLong("time", 0);
				new TaskGet(String.format("http://www.app-server.example:8080/mtp/queryNewMessageList.htm?beginTime=%s", time), NewMessageService.this).execute();
			}
			AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent intentService = new Intent(getApplicationContext(), NewMessageService.class);
			PendingIntent pending = PendingIntent.getService(this, 0, intentService, 0);
			// Uses RTC, which does not wake the device. 1000*60*10 = 600000 ms. Reusing the same
			// request code and intent yields an equal PendingIntent, so each call replaces the
			// previous alarm rather than adding one.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000 * 60 * 10, pending);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void getMessage(String url, String result) {
		try {
			if (ResultUtil.isSuccess(result)) {
				Gson gson = new Gson();
				ResponseBean.NewMessageBeanResponse response = gson.fromJson(result, ResponseBean.NewMessageBeanResponse.class);
				for (MessageBean messageBean : response.data.message)
					showNotification(messageBean);
				// The cursor advances only after a successful response and after all notifications
				// are posted; a failed parse leaves it unchanged, so the same range is asked
				// again.
				getSharedPreferences("push" + MyApplication.getCurrentUserId(), MODE_PRIVATE).edit().putLong("time", response.data.begin).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every message uses NOTIFICATION_ID, so in one batch each replaces the last and only the
	 * final message stays visible.
	 */
	public void showNotification(MessageBean messageBean) {
		Bitmap largeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(largeBitmap)
				.setContentText(messageBean.content)
				.setContentTitle("优兔");
		
		Intent resultIntent = new Intent(this, MainActivity.class);
		// Brings an existing MainActivity to the top, clearing activities above it.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Passing the bean as an extra requires MessageBean to be Serializable or Parcelable.
		resultIntent.putExtra("bean", messageBean);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_UPDATE_CURRENT with request code 0 makes the pending intent carry the newest bean's
		// extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(resultPendingIntent);
		builder.setDefaults(android.app.Notification.DEFAULT_SOUND);
		builder.setAutoCancel(true);
		
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifyMgr.notify(NOTIFICATION_ID, builder.build());
	} 
}
