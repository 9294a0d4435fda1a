/*
 * Base screen that, on creation, gets the shared HTTP helper and builds a progress indicator that
 * starts hidden. It reports resume and pause to MobclickAgent only while MyApplication.needUmeng
 * is set. The title helpers look views up by id, so a subclass must call setContentView before
 * using them. onClick is empty, so subclasses can override it and still call super safely.
 */
package com.renralin.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.utils.ProgressDialogUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements View.OnClickListener {
    protected static final int THUMB_SIZE = 120;
    public static final String WX_LOGIN_ACTION = "com.fulishe.fulicenter.wxlogin";

    protected ImageView mLeftTitle ;
    protected TextView mLeftText ;
    protected TextView mMiddleTitle ;
    protected View mRightTitle ;

    protected AbHttpUtil mAbHttpUtil;
    protected View mProgressBar;
    protected IWXAPI mWeixinAPI;

    /**
     * Time in milliseconds of the last click that canClick accepted. It starts at 0, so the first
     * call always passes.
     */
    protected long clickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAbHttpUtil = AbHttpUtil.getInstance(this);

        createProgressBar();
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

    /**
     * Subclasses call this again after setContentView, which replaces the indicator made in
     * onCreate. It starts GONE because subclasses read GONE as "no request in flight".
     */
    protected void createProgressBar() {
        mProgressBar = ProgressDialogUtils.createActivityIndicator(this);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Accepts at most one click per 1000 ms, and a rejected click does not restart the window.
     * With clickTime 5000, a call at 5600 returns false and leaves clickTime at 5000. A call at
     * 6000 returns true and sets clickTime to 6000.
     */
    protected boolean canClick() {
        boolean result = false;
        if (System.currentTimeMillis() - clickTime < 1000)
            result = false;
        else {
            clickTime = System.currentTimeMillis();
            result = true;
        }
        return result;
    }

    /**
     * 初始化左边按钮
     *
     * @param res
     */
    protected void initLeftTitle(int res) {
        // left_title is cast to ImageView here but to TextView in initLeftTitleText, so a layout
        // can use only one of the two helpers.
        mLeftTitle = (ImageView) findViewById(R.id.left_title);
        mLeftTitle.setImageResource(res);
        mLeftTitle.setOnClickListener(this);
    }

    /**
     * 初始化右边按钮
     *
     * @param res
     */
    protected void initRightTitle(int res) {
        // The layout's right_title must be a TextView or the cast throws.
        mRightTitle = (TextView) findViewById(R.id.right_title);
        mRightTitle.setBackgroundResource(res);
        mRightTitle.setOnClickListener(this);
    }

    /**
     * 初始化左边文字
     *
     */
    protected void initLeftTitleText(String str) {
        mLeftText = (TextView)findViewById(R.id.left_title);
        mLeftText.setText(str);
    }

    /**
     * 初始化标题
     *
     */
    protected void initMiddleTitle(String str) {
        mMiddleTitle = (TextView)findViewById(R.id.middle_title);
        mMiddleTitle.setText(str);
    }

    /**
     * 初始化Title
     *
     * @param leftRes
     * @param middle
     * @param rightRes
     */
    protected void initTitle(int leftRes, String middle, int rightRes) {
        // A resource id of 0 or less skips that side button, while the middle title is always set.
        if (leftRes > 0) {
            initLeftTitle(leftRes);
        }
        if (rightRes > 0) {
            initRightTitle(rightRes);
        }
        initMiddleTitle(middle);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 键盘隐藏
     */
    public void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public interface Callback {
        public void callback();
    }
}
