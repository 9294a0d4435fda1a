/*
 * Lists hospitals for a location, starting with the user's city, and lets the user narrow the
 * search to one district through a dialog. loadData queries with the current location field, and
 * getMessage fills the adapter. A row tap either returns the hospital's id and name directly when
 * "onlyHospital" is set, or opens SelectBranchActivity with them. A RESULT_OK from that screen is
 * passed straight through as this activity's result, so the caller receives the branch screen's
 * Intent.
 */
package com.renralin.android.app.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.SelectHospitalListAdapter;
import com.renralin.android.app.bean.DistrictBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.DistrictCodeUtils;
import com.renralin.android.app.utils.TaskGet;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectHospitalActivity extends BaseActivity implements
        TaskGet.CallBack, AdapterView.OnItemClickListener {

    @ViewInject(R.id.right_title)
    private TextView rightTitleView;

    @ViewInject(R.id.mListView)
    private PullToRefreshListView mListView;
    private SelectHospitalListAdapter mAdapter;
    /**
     * Location sent to the server: first the user's city, then the lid of the district picked in
     * the dialog; every loadData call uses its current value.
     */
    private String location;
    private boolean onlyHospital;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_hospital);

        ViewUtils.inject(this);
        initMiddleTitle("选择医院");

        rightTitleView.setText("分区选择");

        onlyHospital = getIntent().getBooleanExtra("onlyHospital", false);

        createProgressBar();

        mAdapter = new SelectHospitalListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(this);

        // Must be set before loadData, because the query is formatted from this field.
        location = MyApplication.getUserInfo().city;
        loadData();
    }

    @Override
    @OnClick({R.id.left_title_layout, R.id.right_title})
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.left_title_layout:
                finish();
                break;

            case R.id.right_title:
                // Districts under the user's city; final so the dialog's item listener can map a
                // tap back to its DistrictBean.
                final ArrayList<DistrictBean> list = DistrictCodeUtils
                        .getInstance(getApplicationContext())
                        .getDistrictByParent(MyApplication.getUserInfo().city);

                // SimpleAdapter takes maps, so each district's text goes under "value", which is
                // bound to text1 in the row layout.
                ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
                for (DistrictBean districtBean : list) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", districtBean.text);
                    data.add(map);
                }

                View view = getLayoutInflater().inflate(
                        R.layout.dialog_listview_layout, null);
                ListView listView = (ListView) view.findViewById(R.id.list);
                // This empty header shifts item positions by one, which is why the listener below
                // reads position - 1: the first district arrives as position 1 and index 0.
                listView.addHeaderView(new View(this));

                SimpleAdapter adapter = new SimpleAdapter(this, data,
                        R.layout.listitem_single_text, new String[]{"value",},
                        new int[]{android.R.id.text1});
                listView.setAdapter(adapter);

                // Only a negative button is given, and it just dismisses the dialog; a row tap
                // also dismisses it after the reload starts.
                final Dialog dialog = Utils.showBaseDialog(this, "请选择一个分区",
                        null, view, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, null);
                dialog.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Switches the query to the chosen district and reloads, so the new
                        // response replaces the list.
                        location = list.get(position - 1).lid;
                        loadData();
                        dialog.dismiss();
                    }
                });

                break;
        }
        super.onClick(v);
    }

    private void loadData() {
        mProgressBar.setVisibility(View.VISIBLE);

        TaskGet task = new TaskGet(String.format(
                "http://www.skin-service.example:8080/api/rest/v1/queryHospital?location=%s&fromId=0&size=200",
                location), this);
        task.execute();
    }

    @Override
    public void getMessage(String url, String content) {
        try {
            // The body is parsed without a ResultUtil check; whatever data it yields goes to the
            // adapter, and a parse error is only logged.
            ResponseBean.HashMapListResponse response = new Gson().fromJson(content,
                    ResponseBean.HashMapListResponse.class);

            mAdapter.setList(response.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards any RESULT_OK Intent without checking the request code; other result codes
        // leave this screen open on the list.
        if (resultCode == RESULT_OK) {
            try {
                setResult(RESULT_OK, data);
                finish();
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {

            // Same one-row header offset as the other pickers: position 1 maps to index 0.
            HashMap<String, String> hospitalBean = mAdapter.getList().get(
                    position - 1);

            if (onlyHospital) {
                Intent intent = new Intent();
                intent.putExtra("hospitalId", hospitalBean.get("id"));
                intent.putExtra("hospitalName", hospitalBean.get("name"));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(this, SelectBranchActivity.class);
                intent.putExtra("hospitalId", hospitalBean.get("id"));
                intent.putExtra("hospitalName", hospitalBean.get("name"));
                // The branch screen's result returns through onActivityResult with request code 0.
                startActivityForResult(intent, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
