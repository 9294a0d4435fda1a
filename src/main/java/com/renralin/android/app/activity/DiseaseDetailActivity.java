/*
 * Shows one disease passed in the intent as "disBean" and lays its four text sections out as an
 * accordion. Tapping a section title hides all four sections, then shows the tapped one unless it
 * was already open, and the open flags are then re-read from the views. At most one section is
 * therefore visible at a time.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.renralin.android.app.R;
import com.renralin.android.app.bean.DiseaseBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 疾病详情
 */
public class DiseaseDetailActivity extends BaseActivity {

    @ViewInject(R.id.lay_title_left)
    private View lay_title_left;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_dis_name)
    private TextView tv_dis_name;

    @ViewInject(R.id.tv_caretext)
    private TextView tv_caretext;
    @ViewInject(R.id.tv_symptomtext)
    private TextView tv_symptomtext;
    @ViewInject(R.id.tv_drugtext)
    private TextView tv_drugtext;
    @ViewInject(R.id.tv_foodtext)
    private TextView tv_foodtext;
    @ViewInject(R.id.tv_dis_message)
    private TextView tv_dis_message;

    @ViewInject(R.id.tv_dis_tit1)
    private TextView tv_dis_tit1;
    @ViewInject(R.id.tv_dis_tit2)
    private TextView tv_dis_tit2;
    @ViewInject(R.id.tv_dis_tit3)
    private TextView tv_dis_tit3;
    @ViewInject(R.id.tv_dis_tit4)
    private TextView tv_dis_tit4;

    private DiseaseBean diseaseBean;
    /**
     * Each flag mirrors whether its section is on screen after the last click; all start false to
     * match the collapsed state set by initView.
     */
    private boolean open1,open2,open3,open4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disease_detail_layout);
        ViewUtils.inject(this);
        initView();
        getDisData();
    }

    private void getDisData(){
        // A missing extra leaves diseaseBean null, and the first setText below throws.
        diseaseBean = (DiseaseBean) getIntent().getSerializableExtra("disBean");
        tv_dis_name.setText(diseaseBean.name);
        // The message and the four section texts are treated as markup and rendered through
        // Html.fromHtml.
        tv_dis_message.setText(Html.fromHtml(diseaseBean.message));
        tv_caretext.setText(Html.fromHtml(diseaseBean.caretext));
        tv_symptomtext.setText(Html.fromHtml(diseaseBean.symptomtext));
        tv_drugtext.setText(Html.fromHtml(diseaseBean.drugtext));
        tv_foodtext.setText(Html.fromHtml(diseaseBean.foodtext));
    }

    private void initView(){
        tv_title.setText("疾病详情");
        lay_title_left.setOnClickListener(this);
        tv_dis_tit1.setOnClickListener(this);
        tv_dis_tit2.setOnClickListener(this);
        tv_dis_tit3.setOnClickListener(this);
        tv_dis_tit4.setOnClickListener(this);
        // All sections begin hidden, so the first title tap opens its section.
        reSetLayout();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_dis_tit1:
                // Example: with the care section open, tapping title 2 hides everything, finds
                // open2 false and shows the symptoms, and reSetBoolean leaves only open2 true;
                // tapping title 2 again hides it and leaves all flags false.
                reSetLayout();
                if(open1){
                    open1 = false;
                }else{
                    tv_caretext.setVisibility(View.VISIBLE);
                }
                reSetBoolean();
                break;
            case R.id.tv_dis_tit2:
                reSetLayout();
                if(open2){
                    open2 = false;
                }else{
                    tv_symptomtext.setVisibility(View.VISIBLE);
                }
                reSetBoolean();
                break;
            case R.id.tv_dis_tit3:
                reSetLayout();
                if(open3){
                    open3 = false;
                }else{
                    tv_drugtext.setVisibility(View.VISIBLE);
                }
                reSetBoolean();
                break;
            case R.id.tv_dis_tit4:
                reSetLayout();
                if(open4){
                    open4 = false;
                }else{
                    tv_foodtext.setVisibility(View.VISIBLE);
                }
                reSetBoolean();
                break;
            case R.id.lay_title_left:
                finish();
                break;
        }
    }

    public void reSetBoolean(){
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // the flags follow what is really on screen rather than the branch taken.
        open1 = tv_caretext.isShown();
        open2 = tv_symptomtext.isShown();
        open3 = tv_drugtext.isShown();
        open4 = tv_foodtext.isShown();
    }

    public void reSetLayout(){
        tv_foodtext.setVisibility(View.GONE);
        tv_drugtext.setVisibility(View.GONE);
        tv_symptomtext.setVisibility(View.GONE);
        tv_caretext.setVisibility(View.GONE);
    }
}
