/*
 * Handles push broadcasts from the JPush SDK, choosing the branch by the intent action. A custom
 * message becomes a system notification that opens MainActivity. When a notification is opened
 * while another app is in front, goBack brings this app forward. It does that by relaunching the
 * top activity of this app's task, or the package's launch activity if no task is found.
 */
package com.renralin.android.app.broadcast;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.renralin.android.app.R;
import com.renralin.android.app.activity.MainActivity;

import java.util.List;

public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		System.out.println("intent.getAction()" + intent.getAction());
		// Logs every extra as text; getString gives null for extras that are not strings.
		for (String key : bundle.keySet()) {
			System.out.println("bundle-key--" + key);
			System.out.println("bundle-value--" + bundle.getString(key));
		}
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// registration needs no handling here
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			// Custom messages carry their text in EXTRA_MESSAGE, which becomes both the ticker and
			// the body of the notification.
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			System.out.println("message---------" + message);
			notify(message, context);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
				.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_EXTRA);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// Skipped when this app already owns the top activity, so an app in the foreground is
			// not relaunched.
			if (!isRunningForeground(context)) {
				goBack(context);
			}
			bundle.getString(JPushInterface.EXTRA_EXTRA);
		}
	}

	// 发送通知消息
	private void notify(String msg, Context context) {
		// 获得NotificationMannager引用
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 取消掉以前的Notification--防止同一个Notification重叠的情况
		notificationManager.cancel(0);
		// 一个Notification对象创建出来--指定Notification的图标
		Notification notification = new Notification(R.drawable.ic_launcher,// 图片
				msg,// 滚动(ticker, )的消息文本
				System.currentTimeMillis());// 显示的时间
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, and each new one replaces the extras.
		Intent intent = new Intent(context, MainActivity.class);

		// Marks the launch of MainActivity with extra notify set to 1.
		intent.putExtra("notify", 1);
		// PendingIntent里面封装的意图才是我们真正想发送的意图，只不过外面包装了一层PendingIntent
		// 点击后执行pendingIntent---启动另外一个Activity
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The title is fixed, and the pushed text is the body.
		notification.setLatestEventInfo(context, "皮大夫", msg,
				pendingIntent);
		// 执行notification --发送消息--传递notificationId和Notification对象
		notificationManager.notify(0, notification);
	}

	/**
	 * Checks only the top activity of the most recent task, returning true when its package equals
	 * this app's package.
	 */
	private boolean isRunningForeground(Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();

		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(context.getPackageName())) {
			return true;
		}

		return false;
	}

	private String getRunningActivityName(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity
				.getClassName();
		return runningActivity;
	}

	/**
	 * Scans up to 20 recent tasks, most recent first, for the first whose top activity is in this
	 * package.
	 */
	private void goBack(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(20);
		boolean isAppRunning = false;
		for (int i = 0; i < list.size(); i++) {
			ComponentName topActivity = list.get(i).topActivity;
			if (context.getPackageName().equals(topActivity.getPackageName())) {
				isAppRunning = true;

				String topActivityName=topActivity.getClassName();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				try {
					// Rebuilds a launcher intent for that exact activity class; if Class.forName
					// fails, the error is printed and the loop still breaks, so no fallback launch
					// happens.
					intent.setComponent(new ComponentName(context,Class.forName(topActivityName)));
					// NEW_TASK is required when starting from a receiver context; REORDER_TO_FRONT
					// brings an existing instance forward instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		// No task belonged to this app, so it starts fresh from the package's launch intent.
		if (!isAppRunning) {
			PackageManager pm =context.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
			context.startActivity(intent);
		}
	}
}
