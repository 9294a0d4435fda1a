/*
 * FragmentActivity version of BaseActivity's setup. It gets the shared HTTP helper, builds a
 * hidden progress indicator and reports resume and pause to MobclickAgent only while
 * MyApplication.needUmeng is set. Its fields are public, so other classes such as hosted fragments
 * can reach them.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ab.http.AbHttpUtil;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {
    public AbHttpUtil mAbHttpUtil;
    public View mProgressBar;
    
    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        
        mProgressBar = ProgressDialogUtils.createActivityIndicator(this);
        mProgressBar.setVisibility(View.GONE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (MyApplication.needUmeng) {
            MobclickAgent.onResume(this);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if (MyApplication.needUmeng) {
            MobclickAgent.onPause(this);
        }
    }
}
