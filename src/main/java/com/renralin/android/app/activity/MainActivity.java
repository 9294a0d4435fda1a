/*
 * Runs the main screen: a content area whose fragments switchFragment swaps by tag name, with a
 * MenuFragment in a sliding menu behind it that opens only from code. onCreate starts an update
 * check, logs in again with the stored user, wires the three menu radio buttons and registers a
 * receiver that returns to login on a quit broadcast. Between onResume and onPause, a shared Timer
 * runs MyTimerTask every 30 seconds. Each run moves to the UI thread and polls two count
 * endpoints, whose results go into the main page fragment. Back needs two presses within two
 * seconds to end the process.
 */
package com.renralin.android.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.fragment.BigDataFragment;
import com.renralin.android.app.fragment.MainPageFragment;
import com.renralin.android.app.fragment.MeFragment;
import com.renralin.android.app.fragment.MenuFragment;
import com.renralin.android.app.service.MessageService;
import com.renralin.android.app.service.NewMessageService;
import com.renralin.android.app.utils.DownloadUtil;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.renralin.android.app.view.NestRadioGroup;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity{
	/** 广播action */
	public static final String MAIN_ACTION_RECEIVER = "com.mydermatologist.android.app.activity.MainActivity";

	public static boolean isRunning = false;

	/**
	 * Created with the activity on the main thread; exit posts the two-second reset of isExit
	 * through it.
	 */
	private Handler handler=new Handler();
	
	@ViewInject(R.id.bottomlist)
	private LinearLayout bottomList;
	
	@ViewInject(R.id.tabs)
	private NestRadioGroup tabs;
	
	/** 是否退出 */
	private boolean isExit;
	
	/** 几个代表页面的常量 */
	private String[] tabNames = { "主页", "寻医问药", "专家组","科学研究", "我" };
	
	/** 底部图标 */
	private int[] tabIconResIds = { R.drawable.tab_home_gray, R.drawable.tab_share_gray, R.drawable.tab_partner_gray, R.drawable.tab_knowladge_gray,R.drawable.tab_my_gray };
	
	/** 底部选中后图标 */
	private int[] tabIconResClickedIds = { R.drawable.tab_home, R.drawable.tab_share, R.drawable.tab_partner, R.drawable.tab_knowladge, R.drawable.tab_my };
	
	/** 记录底部tab的布局 */
	private ArrayList<View> tabsView = new ArrayList<View>();
	
	/** 定时刷新消息 */
	private TimerTask timerTask;
	
	/**
	 * Assigned in onCreate before the menu transaction or switchFragment use it.
	 */
	private FragmentManager fragmentManager;
	
	/**
	 * Last tab index clicked in the bottom bar; changeBackgroud highlights this index.
	 */
	private int currentIndex;
	/**
	 * Visible width of the sliding menu in dp. onCreate sets the behind offset to screen width
	 * minus this width in pixels, e.g. a 1080 px screen at density 3 gives 1080 - 600 = 480.
	 */
	public static final int MENU_WIDTH = 200;
	/**
	 * Fragment class for each position in tabNames: the tag at position i is instantiated from
	 * clazzs[i], so index 2 creates a MeFragment under the tag tabNames[2]. Only the first three
	 * positions have a class, the same three indexes the menu buttons select.
	 */
	private Class<?>[] clazzs=new Class<?>[] { MainPageFragment.class, BigDataFragment.class, MeFragment.class };
	public static long readTime = 0L;
	/**
	 * Index most recently passed to switchFragment.
	 */
	private int lastMenuItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must follow setContentView so the @ViewInject fields find their views.
		ViewUtils.inject(this);
		fragmentManager = getSupportFragmentManager();
		checkUpdate();
		login();
		initMenu();
		setBehindContentView(R.layout.frame_menu);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		MenuFragment menuFragment = new MenuFragment();
		fragmentTransaction.replace(R.id.menu, menuFragment);
		// commitAllowingStateLoss does not throw if the activity state was already saved; the
		// transaction may then be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
		
		// Shows the first fragment, matching the first radio button that initMenu checks.
		switchFragment(0);
		
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidth(50);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffset((int) (MyApplication.screenWidth - AbViewUtil.dip2px(getApplicationContext(), MENU_WIDTH)));
		sm.setFadeDegree(0.35f);
		// With TOUCHMODE_NONE, swipes on the content never open the menu; it opens only through
		// calls on the SlidingMenu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// Unregistered in onDestroy; only intents whose action is MAIN_ACTION_RECEIVER reach it.
		if(mainReceiver!=null)
			registerReceiver(mainReceiver,new IntentFilter(MAIN_ACTION_RECEIVER));
	}
	
	private void checkUpdate() {
		DownloadUtil downloadUtil=new DownloadUtil(this);
		downloadUtil.update();
	}
	
	@Override
	protected void onResume() {
		// A cancelled TimerTask cannot be scheduled again, so each resume cancels the old task and
		// schedules a fresh one: the first run comes after 100 ms, then one every 30 s.
		if (timer != null) {
			if (null != timerTask)
				timerTask.cancel();
			timerTask = new MyTimerTask();
			timer.schedule(timerTask, 100, 30 * 1000);// 30秒钟更新一次数据
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Stops polling while the activity is not in front; the Timer thread itself stays until
		// onDestroy.
		if (null != timerTask)
			timerTask.cancel();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(mainReceiver!=null)
			unregisterReceiver(mainReceiver);
		// Ends the Timer's thread; no task can be scheduled on it afterwards.
		timer.cancel();
		super.onDestroy();
	}
	
	/** 在UI线程刷新消息数 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getMessageCount();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the bottom bar: one inflated tab_item per icon, each with width 0 and weight 1 so all
	 * share the row equally. tabsView keeps them in the same order as the arrays, which
	 * changeBackgroud relies on.
	 */
	private void addTabs() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight=1;
		for (int i = 0; i < tabIconResIds.length; i++) {
			final int index=i;
			View tabItem = getLayoutInflater().inflate(R.layout.tab_item, null);
			TextView tabName = (TextView) tabItem.findViewById(R.id.tab_name);
			tabName.setText(tabNames[i]);
			View tabIcon = tabItem.findViewById(R.id.tab_icon);
			tabIcon.setBackgroundResource(tabIconResIds[i]);
			bottomList.addView(tabItem, params);
			tabsView.add(tabItem);
			tabItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// currentIndex is set before the login check, so it changes even when the
					// login screen opens instead.
					currentIndex=index;
					// Index 2 needs a signed-in user; without a user id, LoginActivity starts with
					// request code 0 and the fragment is not switched.
					if(currentIndex==2&&TextUtils.isEmpty(MyApplication.getCurrentUserId()))
					{
						Intent intent=new Intent(MainActivity.this,LoginActivity.class);
						startActivityForResult(intent, 0);
					}else{
						switchFragment(index);
					}
				}
			});
		}
	}
	
	/**
	 * Maps the three menu radio buttons, in array order, to switchFragment indexes 0 to 2.
	 */
	private void initMenu()
	{
		int[] rbs = { R.id.rb_home, R.id.rb_order, R.id.rb_me };
		for(int i=0;i<rbs.length;i++)
		{
			final int index=i;
			RadioButton item_rb=(RadioButton) findViewById(rbs[i]);
			item_rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchFragment(index);
				}
			});
			// Checks the first button to match switchFragment(0) in onCreate; setChecked does not
			// fire the click listener, so no second switch happens.
			if(index==0)
			{
				item_rb.setChecked(true);
			}
		}
	}
	
	/**
	 * 切换fragment
	 * 
	 * @param index
	 */
	private void switchFragment(int index) {
		lastMenuItem=index;
		String tabId = tabNames[index];
		// Hides every fragment already added under a tab name, then either adds the chosen one on
		// first use or attaches and shows it again. Hidden fragments keep their state. Example:
		// the first switch to 1 hides the fragment under tabNames[0] and adds a new
		// BigDataFragment under tabNames[1].
		FragmentTransaction ft = fragmentManager.beginTransaction();
		for (int i = 0; i < tabNames.length; i++) {
			String tag = tabNames[i];
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null)
				ft.hide(fragment);
			if (tabId.equalsIgnoreCase(tag)) {
				if (fragment == null) {
					ft.add(R.id.content, newInstanceFragmentByTag(tag), tag);
				} else {
					ft.attach(fragment);
					ft.show(fragment);
				}
			}
		}
		ft.commitAllowingStateLoss();
	}
	
	/** 新建Fragment根据TAG */
	private Fragment newInstanceFragmentByTag(String tag) {
		// Finds the position of tag in tabNames and instantiates the class at that position in
		// clazzs with no arguments; returns null when no name matches.
		Fragment fragment = null;
		for (int i = 0; i < tabNames.length; i++) {
			if (tag.equalsIgnoreCase(tabNames[i])) {
				fragment = Fragment.instantiate(MainActivity.this, clazzs[i].getName(), null);
				break;
			}
		}
		return fragment;
	}

	/**
	 * 修改底部背景
	 */
	private void changeBackgroud() {
		// The selected index gets the clicked icon and orange1 text; all others get the gray icon
		// and textcolor_2.
		for (int i = 0; i < tabsView.size(); i++) {
			View tabView = tabsView.get(i);
			View tabIcon = tabView.findViewById(R.id.tab_icon);
			if (i == currentIndex) {
				tabIcon.setBackgroundResource(tabIconResClickedIds[i]);
			} else {
				tabIcon.setBackgroundResource(tabIconResIds[i]);
			}
			TextView tabName = (TextView) tabView.findViewById(R.id.tab_name);
			if (tabName != null) {
				if (i == currentIndex) {
					tabName.setTextColor(getResources().getColor(R.color.orange1));
				} else {
					tabName.setTextColor(getResources().getColor(R.color.textcolor_2));
				}
			}
		}
	}
	
	/**
	 * Shared by onResume, which schedules tasks on it, and onDestroy, which cancels it.
	 */
	private Timer timer = new Timer();
	private void login() {
		// Runs only when a user was stored earlier; the stored credentials are sent again to
		// refresh the session.
		if(MyApplication.getUserInfo()!=null)
		{
			final UserInfoBean userInfoBean=MyApplication.getUserInfo();
			String url="http://www.server.example:8080/api/rest/v1/login?userName=%s&password=%s&userType=2";
			// The password is URI-encoded before it is formatted into the query.
			AbHttpUtil.getInstance(this).get(String.format(url,userInfoBean.loginName,Uri.encode(userInfoBean.password)),new AbStringHttpResponseListener(){
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						if(ResultUtil.isSuccess(content))
						{
							ResponseBean.UserLoginResponse userLoginResponse=new Gson().fromJson(content, ResponseBean.UserLoginResponse.class);
							if(userLoginResponse.data!=null)
							{
								// The token, diseases and cert photos sit at the top level of the
								// response, so they are copied onto the data object. The stored
								// password is copied too, before the object replaces the stored
								// user info.
								userLoginResponse.data.token=userLoginResponse.token;
								userLoginResponse.data.password=userInfoBean.password;
								userLoginResponse.data.diseases=userLoginResponse.diseases;
								userLoginResponse.data.certPhotos=userLoginResponse.certPhotos;
								MyApplication.setUserInfo(userLoginResponse.data);
								// Both services start only after a login that returned user data.
								Intent intent=new Intent(MainActivity.this,MessageService.class);
								startService(intent);
								// 开启通知服务
								Intent newMessageIntent=new Intent(MainActivity.this,NewMessageService.class);
								startService(newMessageIntent);
							}
						}
					} catch (Exception e) {
						// Any parse failure is only logged; the stored user info stays as it was.
						e.printStackTrace();
					}
					super.onSuccess(statusCode, content);
				}
			});
		}
	}
	
	private void getMessageCount() {
		new TaskGet("http://www.server.example:8080/mtp/querySystemMessage.htm",new TaskGet.CallBack() {
			@Override
			public void getMessage(String url, String content) {
				try{
					if(ResultUtil.isSuccess(content)){
						// Collects the five new-item counts from the data object; a missing key
						// makes getInt throw, so nothing is refreshed.
						HashMap<String, Integer> data=new HashMap<String, Integer>();
						JSONObject jsonObject=new JSONObject(content);
						jsonObject=jsonObject.getJSONObject("data");
						data.put("newQstnCnt", jsonObject.getInt("newQstnCnt"));
						data.put("newConsultCnt", jsonObject.getInt("newConsultCnt"));
						data.put("newApptCnt", jsonObject.getInt("newApptCnt"));
						data.put("newInvtMeDocCnt", jsonObject.getInt("newInvtMeDocCnt"));
						data.put("newJoinMeCnt", jsonObject.getInt("newJoinMeCnt"));
						// The main page fragment is found by its tag, tabNames[0], and updated
						// only when it has been added.
						MainPageFragment mainPageFragment=(MainPageFragment) getSupportFragmentManager().findFragmentByTag(tabNames[0]);
						if(mainPageFragment!=null)
							mainPageFragment.refreshUI(data);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).execute();
		
		new TaskGet("http://www.server.example:8080/mtp/getMyNewMessageCount.htm",new TaskGet.CallBack() {
			@Override
			public void getMessage(String url, String content) {
				try{
					if(ResultUtil.isSuccess(content)){
						JSONObject jsonObject=new JSONObject(content);
						// Here data is a single integer, the new message count.
						int count=jsonObject.getInt("data");
						MainPageFragment fragment = (MainPageFragment) getSupportFragmentManager().findFragmentByTag(tabNames[0]);
						fragment.updateMessageCount(count);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).execute();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// Back is always consumed and handled by exit; other keys keep their default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			exit();
			result = true;
			break;
		}
		default: {
			result = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return result;
	}
	
	private void exit(){
		// A second press within the window ends the process at once. Example: presses at 0 s and
		// 1.5 s exit; presses at 0 s and 2.5 s show the toast twice, since the flag was reset at 2
		// s.
		if(isExit){
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{
			isExit=true;
			Utils.showToast("再按一次退出皮大夫");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit=false;
				}		
			}, 2000);
		}
	}

	private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MAIN_ACTION_RECEIVER)) {
				// TextUtils.equals is false when the extra is missing, so only an explicit quit
				// opens LoginActivity and closes this screen.
				if (TextUtils.equals(intent.getStringExtra("action"), "quit")) {
					Intent myIntent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(myIntent);
					finish();
				}
			}
		}
	};
}
