/*
 * Shows one disease category. The title and header come from the category bean passed in the
 * intent, then two requests fetch the category's full detail and its doctor list. Both requests
 * report back to the same getMessage callback, which tells them apart by the request URL without
 * its query string, and then fills either the header texts or the doctor adapter. The header sits
 * above the doctor rows in one ListView, so row positions are shifted by one when a doctor is
 * opened. Long introduction and therapy texts are clamped to five lines with a tap-to-toggle
 * label.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.adapter.DoctorListAdapter;
import com.renralin.android.app.bean.DiseaseCategoryBean;
import com.renralin.android.app.bean.DoctorBean;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.utils.TaskGet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DiseaseCategoryDetailActivity extends BaseActivity implements TaskGet.CallBack , AdapterView.OnItemClickListener {

    @ViewInject(R.id.mListView)
    private ListView mListView;

    /**
     * Starts as the bean from the launching intent and is replaced by the server's detail copy
     * once the detail response is parsed, so later reads of id and name use that copy.
     */
    private DiseaseCategoryBean diseaseCategoryBean;

    @ViewInject(R.id.disease_category_plateName)
    private TextView plateNameView;

    @ViewInject(R.id.disease_category_introduction)
    private TextView introductionView;
    @ViewInject(R.id.disease_category_introduction_more)
    private TextView introductionMoreView;

    @ViewInject(R.id.disease_category_therapy)
    private TextView therapyView;
    @ViewInject(R.id.disease_category_therapy_more)
    private TextView therapyMoreView;

    private DoctorListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_category_detail);
        ViewUtils.inject(this);

        try {
            View  headView =  getLayoutInflater().inflate(R.layout.layout_disease_detail_header, null);
            // The second inject resolves the remaining annotated fields against the inflated
            // header, because the plate name, introduction and therapy views live in that layout
            // rather than in the activity layout.
            ViewUtils.inject(this, headView);
            // Adding the header before setting the adapter keeps it as row 0, which onItemClick
            // relies on when it subtracts one.
            mListView.addHeaderView(headView);

            mAdapter = new DoctorListAdapter(this);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);

            // The bean must be present before loadData and loadDoctorList run, since both build
            // their URLs from its id; a missing extra throws here and the catch leaves the screen
            // without data.
            diseaseCategoryBean = (DiseaseCategoryBean) getIntent().getSerializableExtra("bean");
            initMiddleTitle(diseaseCategoryBean.plateName);
            plateNameView.setText(diseaseCategoryBean.plateName);

            loadData();
            loadDoctorList();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void loadData(){
        // Hidden again only by the doctor-list branch of getMessage or by its catch, not when the
        // detail response arrives.
        mProgressBar.setVisibility(View.VISIBLE);
        String url = String.format("http://www.app.example:8080/mtp/queryDiseases.htm?id=%s", diseaseCategoryBean.id);
        new TaskGet(url, this).execute();
    }

    private void loadDoctorList() {
        String url = String.format("http://www.app.example:8080/mtp/queryDoctorList.htm?diseasesId=%s&isRecommend=0&fromId=10000000&size=100", diseaseCategoryBean.id);
        new TaskGet(url, this).execute();
    }

    @Override
    @OnClick({R.id.left_title_layout,R.id.disease_category_search_doctor})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_title_layout:
                finish();
                break;
            case R.id.disease_category_search_doctor:
                Intent intent = new Intent(this,SearchDoctorActivity.class);
                intent.putExtra("diseaseId",diseaseCategoryBean.id);
                intent.putExtra("plateName", diseaseCategoryBean.name);
                startActivity(intent);
                break;
        }
        // The base class still receives every click after the local handling, including after
        // finish().
        super.onClick(v);
    }

    @Override
    public void getMessage(String url, String content) {
        try {
            Gson gson = new Gson();
            // Cuts the query off the request URL, leaving only the endpoint path; each branch then
            // checks whether its URL template begins with that path, which routes both responses
            // no matter which request finishes first. A URL with no question mark makes indexOf
            // return -1 and substring throw, landing in the catch.
            String urlPrefix = url.substring(0, url.indexOf("?"));
            if (("http://www.app.example:8080/mtp/queryDiseases.htm?id=%s").startsWith(urlPrefix)) {
                ResponseBean.DiseaseCategoryDetailResponse response = new Gson().fromJson(content, ResponseBean.DiseaseCategoryDetailResponse.class);
                diseaseCategoryBean = response.data;
                introductionView.setText(diseaseCategoryBean.introduction);
                therapyView.setText(diseaseCategoryBean.therapy);


                // Posting defers the check until the text view has been laid out, because
                // getLineCount only reflects wrapped lines after layout.
                introductionView.post(new Runnable() {
                    private int lineCount;
                    private boolean isOpen;

                    @Override
                    public void run() {
                        if(introductionView.getLineCount() > 5){
                            // Saved before clamping so the full height can be restored; e.g. text
                            // wrapping to 8 lines is cut to 5, a tap on the label sets 8 lines and
                            // flips isOpen, and the next tap returns it to 5.
                            lineCount =  introductionView.getLineCount();
                            introductionView.setLines(5);
                            introductionMoreView.setVisibility(View.VISIBLE);
                            introductionMoreView.setText("展开");
                            introductionMoreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(isOpen){
                                        introductionView.setLines(5);
                                        introductionMoreView.setText("展开");
                                    }else{
                                        introductionView.setLines(lineCount);
                                        introductionMoreView.setText("收起");
                                    }
                                    isOpen = !isOpen;
                                }
                            });

                        }else{
                            introductionMoreView.setVisibility(View.GONE);
                        }
                    }
                });

                // Same clamp-and-toggle logic as the introduction, with its own line count and
                // open flag held in this Runnable.
                therapyView.post(new Runnable() {
                    private int lineCount;
                    private boolean isOpen;

                    @Override
                    public void run() {
                        if(therapyView.getLineCount() > 5){
                            lineCount =  therapyView.getLineCount();
                            therapyView.setLines(5);
                            therapyMoreView.setVisibility(View.VISIBLE);
                            therapyMoreView.setText("展开");
                            therapyMoreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(isOpen){
                                        therapyView.setLines(5);
                                        therapyMoreView.setText("展开");
                                    }else{
                                        therapyView.setLines(lineCount);
                                        therapyMoreView.setText("收起");
                                    }
                                    isOpen = !isOpen;
                                }
                            });

                        }else{
                            therapyMoreView.setVisibility(View.GONE);
                        }
                    }
                });


            }else if (("http://www.app.example:8080/mtp/queryDoctorList.htm?diseasesId=%s&isRecommend=0&fromId=10000000&size=100").startsWith(urlPrefix)) {
                mProgressBar.setVisibility(View.GONE);
                ResponseBean.DoctorListResponse response = gson.fromJson(content, ResponseBean.DoctorListResponse.class);
                // response.data replaces the adapter's rows, while the header stays in place above
                // them.
                mAdapter.setList(response.data);
            }
        }catch (Exception e){
            mProgressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view, so only taps on doctor rows open a detail; position 1
        // maps to index 0 of the adapter's list.
        if(position > 0){
            try {
                DoctorBean doctorBean = mAdapter.getList().get(position-1);
                Intent intent = new Intent(this, DoctorDetailActivity.class);
                intent.putExtra("bean",doctorBean);
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
