/*
 * Shows doctors in a pull-to-refresh list, found one of three ways: near the device's AMap
 * location, in a city picked on two linked wheels, or by a name search. onCreate wires the views,
 * loads department choices from the MyApplication cache or from a request, and starts location
 * updates; the first good fix runs the nearby query. Replies to the location, city and department
 * queries all reach getMessage, which tells them apart by URL path, while name search has its own
 * callback. pageIndex, fromId, diseaseId, locationType and the progress bar's visibility are
 * shared by every query, and a visible bar blocks a second request.
 */
package com.renralin.android.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ab.util.AbAppUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.DoctorListAdapter;
import com.renralin.android.app.bean.DiseaseCategoryBean;
import com.renralin.android.app.bean.DistrictBean;
import com.renralin.android.app.bean.DoctorBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.DistrictCodeUtils;
import com.renralin.android.app.utils.ProgressDialogUtils;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Acts as its own TaskGet callback, row click listener, AMap location listener and two-way refresh
 * listener, so every reply and event is handled by the methods below on this one instance.
 */
public class SearchDoctorActivity extends BaseActivity implements TaskGet.CallBack, 
	AdapterView.OnItemClickListener, AMapLocationListener,PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final String TAG = "location";
    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;
    
    private DoctorListAdapter mAdapter;
    
    @ViewInject(R.id.location_value) private TextView locationValueView;
    @ViewInject(R.id.branch_value) private TextView branchValueView;
    
    /**
     * Department choices for the picker dialog, each map holding a display value and an id. Entry
     * 0 is always the all-departments entry with an empty id, and category entries are appended
     * after it.
     */
    private ArrayList<HashMap<String, String>> data;  
    
    @ViewInject(R.id.sub_tab_layout) private View subTabLayout;
    @ViewInject(R.id.sub_search_layout) private View subSearchLayout;
    @ViewInject(R.id.searchBox) private EditText searchView;
    
    /**
     * Only the first successful fix loads the nearby list; later fixes just update the stored
     * coordinates.
     */
    private boolean isInit = true;
    
    /**
     * Department filter sent with the location and city queries; empty means no filter. onCreate
     * turns a missing extra into empty, so it is never null when formatted into a query.
     */
    private String diseaseId = "";
    
  //定位sdk
    private LocationManagerProxy mLocationManagerProxy;
    private double longitude;
    private double latitude;
    
    private boolean isMyGroup;
    /**
     * When true, tapping a doctor returns it to the caller instead of opening its details;
     * isMyGroup is passed back unchanged with it.
     */
    private boolean isSelect;
    
    /**
     * Paging cursor for name search: "0" asks for the first page, any other value is the userId of
     * the last listed doctor.
     */
    private String fromId = "0";
    /**
     * Page number for the location and city queries, starting at 1; page 1 replaces the list and
     * higher pages append to it.
     */
    private int pageIndex = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_doctor);
		ViewUtils.inject(this);
		
		initMiddleTitle("找医生");
		locationValueView.setText("附近");
		
		diseaseId = this.getIntent().getStringExtra("diseaseId");
		isSelect = this.getIntent().getBooleanExtra("isSelect", false);
		isMyGroup = this.getIntent().getBooleanExtra("isMyGroup", false);
		
		if(TextUtils.isEmpty(diseaseId)){
			diseaseId = "";
			branchValueView.setText("科室：全部");
		} else {
			branchValueView.setText("科室：" + this.getIntent().getStringExtra("plateName"));
		}
		
		mAdapter = new DoctorListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        
        mListView.setMode(PullToRefreshBase.Mode.BOTH);//设置双向刷新（上下拉刷新）
        mListView.setOnRefreshListener(this);
		
		initWheelData();
		
		// data is null on every fresh onCreate, so this always runs. If the categories are not
		// cached yet, the reply in getMessage appends them later through initBranch.
		if(data==null){
			data = new ArrayList<HashMap<String,String>>();
			
			HashMap<String, String> map = new HashMap<String, String>();  
			map.put("value", "全部");  
			map.put("id", "");
			data.add(map);
			
			if(MyApplication.diseaseCategoryBeans!=null){
				initBranch();
			} else {
				// Asks for up to 100 displayed categories from id 0; getMessage stores the reply
				// in MyApplication.diseaseCategoryBeans, so the cached branch above is taken on
				// later openings.
				new TaskGet(String.format("http://www.doctor-api.example:8080/mtp/queryDiseasesList.htm?isDisplay=%s&fromId=%s&size=%s", "1","0","100"), this).execute();
			}
		}
		
		// Starts location updates; the nearby query itself waits for the first successful fix.
		init();
		
		this.createProgressBar();
		
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// The keyboard's search key acts like the search button: empty text only shows a
            	// toast, otherwise the keyboard is hidden and a first page is requested. Returning
            	// false leaves the editor's default handling in place.
            	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            		if(searchView.getText().length() == 0){
        				Utils.showToast("请输入要搜索的医生的姓名");
        			} else {
        				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        				imm.hideSoftInputFromWindow(searchView.getWindowToken(),0);
        				fromId = "0";
        				searchData();
        			}
                } 
                return false;
            }
        });
	}
	
	/**
	 * Asks for doctors whose name matches the search box, 100 at a time, after the fromId cursor.
	 * Nothing is sent while the progress bar is visible, so a tap or pull during another request
	 * is dropped; the callback hides the bar and ends the refresh whether parsing worked or not.
	 */
	private void searchData(){
		if(mProgressBar.getVisibility()==View.GONE){
			mProgressBar.setVisibility(View.VISIBLE);
			// Captured so the no-result branch can still show what was typed after the box is
			// cleared.
			final String value = searchView.getText().toString();
			new TaskGet(String.format("http://www.doctor-api.example:8080/mtp/searchDoctor.htm?name=%s&fromId=%s&size=100", Uri.encode(value), fromId), new TaskGet.CallBack(){

				@Override
				public void getMessage(String url, String json) {
					try {
						Gson gson = new Gson();
						
						ResponseBean.DoctorListResponse response = gson.fromJson(json, ResponseBean.DoctorListResponse.class);
						
						// A cursor of "0" means a new search, so the list is replaced; any other
						// cursor is a next page and is appended.
						if(TextUtils.equals(fromId, "0")){
							mAdapter.setList(response.data);
						}else{
							mAdapter.getList().addAll(response.data);
						}
						
						// On an empty result the typed text moves into the hint and the box is
						// emptied, so a later pull-down sees no text and falls back to the
						// location or city query.
						if(mAdapter.getCount()==0){
							Utils.showToast("没有找到符合条件的医生，请重新输入。");
							searchView.setHint(value);
							searchView.setText("");
						}

						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mProgressBar.setVisibility(View.GONE);
			        mListView.onRefreshComplete();
				}
				
			}).execute();
		}
	}
	
	/**
	 * Requests network location updates from AMap at most every 60 seconds or 15 meters with GPS
	 * off, and shows a progress dialog that onLocationChanged clears on the first good fix.
	 */
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData(
				"lbs", 60*1000, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
		
		ProgressDialogUtils.showProgressDialog(this, "定位中");
	}

	@Override
	protected void onDestroy() {
		// Failures while stopping location are printed and ignored so super.onDestroy still runs.
		try {
			stopLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * 停止定位
	 */
	private void stopLocation(){
		// Detaches this listener before destroying the proxy; clearing the field makes a second
		// call do nothing.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

	/**
	 * Appends one picker entry per cached category after the all entry. Each call appends again,
	 * so it must run only once per data list; onCreate reaches it once, directly or from the
	 * reply.
	 */
	private void initBranch(){  
		HashMap<String, String> map;
		for(DiseaseCategoryBean diseaseCategoryBean:MyApplication.diseaseCategoryBeans){
			map = new HashMap<String, String>();  
			map.put("value", diseaseCategoryBean.name);  
			map.put("id", diseaseCategoryBean.id);
			data.add(map);
		}
	}
	
	//接收异步返回的定位结果
	private void updateView(AMapLocation location) {
		// Null fixes are ignored. Coordinates are stored on every fix, so later page or department
		// changes use the latest position.
		if (location != null) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			if(isInit){
				isInit = false;
				pageIndex = 1;
				getAroundDoctor();
			}
		} 
	}
	
	/**
	 * Requests one page of doctors near the stored coordinates, filtered by diseaseId, with the
	 * reply going to getMessage. It is skipped while the progress bar shows, so a department
	 * change made while a page is loading sends nothing.
	 */
	private void getAroundDoctor(){
		if(mProgressBar.getVisibility()==View.GONE){
			mProgressBar.setVisibility(View.VISIBLE);
			
			new TaskGet(String.format("http://www.doctor-api.example:8080/mtp/queryDoctorByLocation.htm?longitude=%s&latitude=%s&diseaseId=%s&pageIndex=%s&pageSize=%s", longitude,latitude,diseaseId,pageIndex,Constants.PAGE_SIZE), this).execute();
		}
	}
	
	/**
	 * Same as getAroundDoctor but keyed by the city id settled on the city wheel, which stays
	 * empty until a city has been picked.
	 */
	private void getDoctorByCity(){
		if(mProgressBar.getVisibility()==View.GONE){
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format("http://www.doctor-api.example:8080/mtp/queryDoctorByCity2.htm?cityId=%s&diseaseId=%s&pageIndex=%s&pageSize=%s", city,diseaseId,pageIndex,Constants.PAGE_SIZE), this).execute();
		}
	}
	
	/**
	 * Adapter list held when search mode opens and handed back to the adapter when search is
	 * finished.
	 */
	private ArrayList<DoctorBean> list;
	
	@Override
	@OnClick({R.id.left_title_layout,R.id.search_btn,R.id.location_btn,R.id.branch_btn,R.id.serach_finish,R.id.right_title,R.id.cancelBtn,R.id.okBtn})
	public void onClick(View v) {
		// Besides the annotated views, this also receives the wheel dialog's ok and cancel
		// buttons, which initWheelData wires here; super.onClick runs after every case.
		switch (v.getId()) {
		case R.id.left_title_layout:
			this.finish();
			break;	
		case R.id.right_title: {
			subSearchLayout.setVisibility(View.VISIBLE);
			subTabLayout.setVisibility(View.GONE);
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchView, InputMethodManager.SHOW_FORCED);
			searchView.setText("");
			
			list = mAdapter.getList();
			
			findViewById(R.id.right_title).setVisibility(View.GONE);
			findViewById(R.id.serach_finish).setVisibility(View.VISIBLE);
			break;
		}
		case R.id.serach_finish:
			new AbAppUtil().closeSoftInput(SearchDoctorActivity.this);
			
			subTabLayout.setVisibility(View.VISIBLE);
			subSearchLayout.setVisibility(View.GONE);
			searchView.setText("");
			
			if(list!=null){
				mAdapter.setList(list);
			}
			
			findViewById(R.id.right_title).setVisibility(View.VISIBLE);
			findViewById(R.id.serach_finish).setVisibility(View.GONE);
			break;
		// Nearby resets to page 1 and queries by location at once; choosing by city only shows the
		// wheel dialog, and city mode takes effect when okBtn is pressed.
		case R.id.location_btn:
			Utils.showBaseDialog(this, "选择区域", null, null,
					"附近",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							locationValueView.setText("附近");
							pageIndex = 1;
							getAroundDoctor();
							locationType = 0;
						}
						
					}, "取消", null
					,"按城市选择",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showMyDialog(wheelViewLayout);
						}
						
					}).show();
			break;
		case R.id.branch_btn:
			View view = getLayoutInflater().inflate(R.layout.dialog_listview_layout,
					null);
			ListView listView = (ListView) view.findViewById(R.id.list);
			listView.addHeaderView(new View(this));
			
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.listitem_single_text, 
					new String[]{"value"}, new int[]{android.R.id.text1});
			listView.setAdapter(simpleAdapter);
			
			final Dialog listDialog = Utils.showBaseDialog(this, "请选择科室", null, view, "取  消", null, null,null);
			listDialog.show();
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position 0 is the header view
					HashMap<String, String> map = data.get(position-1);  
					branchValueView.setText("科室：" + map.get("value"));
					listDialog.dismiss();
					// The all entry gives an empty id, which removes the filter; the list restarts
					// from page 1 in whichever mode locationType selects.
					diseaseId = map.get("id");
					pageIndex = 1;
					if(locationType==0){
						getAroundDoctor();
					} else {
						getDoctorByCity();
					}
				}
			});
			break;
		case R.id.search_btn:
			if(searchView.getText().length() == 0){
				Utils.showToast("请输入要搜索的医生的姓名");
			} else {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(),0);
				fromId = "0";
				searchData();
			}
			break;
		// These buttons live in the wheel layout, which is only shown inside the dialog created by
		// showMyDialog, so dialog is set by the time they are tapped.
		case R.id.cancelBtn:
			dialog.dismiss();
			break;
		case R.id.okBtn:
			dialog.dismiss();
			// province is set only after a province wheel change or settled scroll, so okBtn does
			// nothing before that. The label uses the city name when one was picked and the
			// province name otherwise.
			if(!TextUtils.isEmpty(province)){
				locationValueView.setText("城市：" + (TextUtils.isEmpty(cityWheelStr)?provinceWheelStr:cityWheelStr));
				
				locationType = 1;
				
				pageIndex = 1;
				getDoctorByCity();
			}
			break;
		}
		
		super.onClick(v);
	}

	/**
	 * 0 means nearby and 1 means city; refreshes and department changes branch on it. It starts at
	 * 0, so early refreshes use location.
	 */
	private int locationType;
	
	/**
	 * Cuts the request URL at "?" and checks which template starts with that path; for example a
	 * city request gives the city template's path, which only that template starts with. The
	 * progress bar is hidden and the refresh ended after every outcome, which lets the next query
	 * run.
	 */
	@Override
	public void getMessage(String url, String content) {
		try {
			Gson gson = new Gson();
			
			String urlPrefix = url.substring(0, url.indexOf("?"));
			if("http://www.doctor-api.example:8080/mtp/queryDoctorByLocation.htm?longitude=%s&latitude=%s&diseaseId=%s&pageIndex=%s&pageSize=%s".startsWith(urlPrefix)){
				ResponseBean.DoctorListResponse response = gson.fromJson(content, ResponseBean.DoctorListResponse.class);
				
				// Page 1 replaces the list and scrolls back to the top; later pages append.
				if(pageIndex==1){
					mAdapter.setList(response.data);
					refreshToTop();
				}else{
					mAdapter.getList().addAll(response.data);
				}
				
				mAdapter.notifyDataSetChanged();
			}else if("http://www.doctor-api.example:8080/mtp/queryDoctorByCity2.htm?cityId=%s&diseaseId=%s&pageIndex=%s&pageSize=%s".startsWith(urlPrefix)){
				ResponseBean.DoctorListResponse response = gson.fromJson(content, ResponseBean.DoctorListResponse.class);
				
				if(pageIndex==1){
					mAdapter.setList(response.data);
					refreshToTop();
				}else{
					mAdapter.getList().addAll(response.data);
				}
				
				mAdapter.notifyDataSetChanged();
			} else if("http://www.doctor-api.example:8080/mtp/queryDiseasesList.htm?isDisplay=%s&fromId=%s&size=%s".startsWith(urlPrefix)){
				ResponseBean.DiseaseCategoryListResponse response = gson.fromJson(content, ResponseBean.DiseaseCategoryListResponse.class);
				
				// A reply without data leaves the picker with only the all entry.
				MyApplication.diseaseCategoryBeans = response.data;
				if(MyApplication.diseaseCategoryBeans!=null){
					initBranch();
				}
			}
		} catch (Exception e) {
			mProgressBar.setVisibility(View.GONE);
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
        mListView.onRefreshComplete();
	}

	/**
     * 当下拉刷新时，使列表滚到顶部
     */
	public void refreshToTop(){
    	// Posting defers the scroll until the list has laid out the new rows; the refreshable view
    	// is the inner ListView.
    	mListView.post(new Runnable() {
			public void run() {
				mListView.getRefreshableView().setSelection(0);
			}
		});
    }
	
	protected String provinceWheelStr, cityWheelStr;
	protected View wheelViewLayout;
	
	/**
	 * Builds the province and city picker once per onCreate in a detached layout that showMyDialog
	 * shows later. Provinces come from DistrictCodeUtils, and settling on a province rebuilds the
	 * city wheel from that province's children. Changes are ignored while a wheel is dragged and
	 * read again when scrolling stops, so province, provinceWheelStr, city and cityWheelStr hold
	 * the last settled choice.
	 */
	public void initWheelData(){
		wheelViewLayout = getLayoutInflater().inflate(R.layout.choose_two, null);
		ViewUtils.inject(this, wheelViewLayout);
		
		final ArrayList<DistrictBean> list = DistrictCodeUtils.getInstance(this).getDistrictList();
		String[] items = new String[list.size()];
		for(int i=0;i<items.length;i++){
			items[i] = list.get(i).text;
		}
		
		final WheelView provinceWheel = findWheelView(R.id.wheelview1);
		final WheelView cityWheel = findWheelView(R.id.wheelview2);
		
		// 省
		ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(this, items);
		provinceAdapter.setTextSize(18);
		provinceWheel.setViewAdapter(provinceAdapter);
		provinceWheel.setVisibleItems(5);
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					
					DistrictBean districtBean = list.get(provinceWheel.getCurrentItem());
					provinceWheelStr = districtBean.text;
					province = districtBean.lid;
					
					updateCities(cityWheel, districtBean);
				}
			}
		});
		
		provinceWheel.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				
				DistrictBean districtBean = list.get(provinceWheel.getCurrentItem());
				provinceWheelStr = districtBean.text;
				province = districtBean.lid;
				
				updateCities(cityWheel, districtBean);
			}
		});
		
		// 城市
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					try {
						// A city index outside the current province's child list is printed and
						// leaves the previous city values unchanged.
						DistrictBean districtBean = list.get(provinceWheel.getCurrentItem()).getList().get(cityWheel.getCurrentItem());
						cityWheelStr = districtBean.text;
						city = districtBean.lid;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		cityWheel.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				
				try {
					DistrictBean districtBean = list.get(provinceWheel.getCurrentItem()).getList().get(cityWheel.getCurrentItem());
					cityWheelStr = districtBean.text;
					city = districtBean.lid;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
		Button okBtn = (Button) wheelViewLayout.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) wheelViewLayout.findViewById(R.id.cancelBtn);
		// Both buttons go to onClick, which dismisses the dialog and, for ok, runs the city query.
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	
	/**
	 * One Dialog is reused for the activity; its window is sized to the screen width minus 20 dp
	 * by 200 dp tall.
	 */
	public void showMyDialog(View myLayout) {
		if(dialog==null){
			dialog = new Dialog(this, R.style.Dialog);
		}
		
		dialog.setContentView(myLayout);
		dialog.getWindow().setLayout(MyApplication.screenWidth - Utils.dip2px(this, 20), Utils.dip2px(this, 200));
		dialog.show();
		dialog.show();
	}
	
	/**
	 * Shared by both wheels and true while either is dragged, so the change listeners skip
	 * in-between items.
	 */
	protected boolean scrolling = false;
	protected Dialog dialog;
	
	/**
	 * Hold the lid values of the settled picks: province gates okBtn and city goes into the city
	 * query.
	 */
	protected String province = "", city = "", district = "";
	
	private WheelView findWheelView(int id) {
		return (WheelView) wheelViewLayout.findViewById(id);
	}
	
	/**
	 * Fills the city wheel with the province's child names and selects the middle one; for example
	 * 5 cities select index 2 (5 / 2), and no children give an empty wheel at index 0.
	 */
	private void updateCities(WheelView cityWheel, DistrictBean districtBean) {
		String[] items = new String[districtBean.getList().size()];
		for(int i=0;i<items.length;i++){
			items[i] = districtBean.getList().get(i).text;
		}
		
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, items);
		adapter.setTextSize(18);
		cityWheel.setViewAdapter(adapter);
		cityWheel.setCurrentItem(items.length / 2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        try {
			// Reads the adapter at position - 1, treating position 0 as a non-data row; an index
			// out of range is caught and printed. In select mode the doctor and isMyGroup go back
			// with RESULT_OK and the screen closes; otherwise the detail screen opens.
			DoctorBean doctorBean = mAdapter.getList().get(position - 1);
			if (isSelect) {
				Intent data = new Intent();
				data.putExtra("isMyGroup", isMyGroup);
				data.putExtra("bean", doctorBean);
				
				this.setResult(RESULT_OK, data);
				this.finish();
			}else{
				Intent intent = new Intent(this, DoctorDetailActivity.class);
				intent.putExtra("bean", doctorBean);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void onLocationChanged(Location location) {
		System.out.println("onLocationChanged1");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		System.out.println("onStatusChanged");
	}

	@Override
	public void onProviderEnabled(String provider) {
		System.out.println("onProviderEnabled");
	}

	@Override
	public void onProviderDisabled(String provider) {
		System.out.println("onProviderDisabled");
	}
	
	// 定位回调
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only error code 0 counts as success: it clears the locating dialog and passes the fix to
		// updateView. Failed fixes leave the dialog showing until a later success.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			ProgressDialogUtils.cleanAllProgressDialog();
			
			updateView(amapLocation);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts at the first page: fromId "0" for name search and pageIndex 1 for the
		// others. Text in the search box selects name search; otherwise locationType picks the
		// query.
		fromId = "0";
		pageIndex = 1;
		
		if(searchView.getText().length() > 0){
			searchData();
		}else{
			if(locationType==0){
				getAroundDoctor();
			} else if(locationType==1) {
				getDoctorByCity();
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			// The next cursor is the last row's userId and pageIndex counts up, so after page 1
			// the next pull asks for page 2. An empty or missing list makes the lookup throw,
			// which is caught and printed, leaving pageIndex unchanged and sending nothing.
			fromId = mAdapter.getList().get(mAdapter.getCount()-1).userId;
			pageIndex++;
			
			if(searchView.getText().length() > 0){
				searchData();
			}else{
				if(locationType==0){
					getAroundDoctor();
				} else if(locationType==1) {
					getDoctorByCity();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
