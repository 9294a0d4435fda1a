/*
 * Edits a personal introduction that arrives in the "desc" extra and returns the trimmed text
 * under the same key with RESULT_OK. The back area finishes without setting a result, so the
 * caller receives RESULT_CANCELED. As the TextWatcher, the activity changes the right title text
 * after any edit.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.util.AbAppUtil;
import com.renralin.android.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 个人简介
 *
 */
public class UserDescUpdateActivity extends BaseActivity implements TextWatcher {

    @ViewInject(R.id.desc_input)
    private EditText descInputView;
    @ViewInject(R.id.right_title)
    private TextView rightTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_desc);
        ViewUtils.inject(this);
        initMiddleTitle("个人简介");
        String desc = getIntent().getStringExtra("desc");
        if (!TextUtils.isEmpty(desc)) {
            descInputView.setText(desc);
            // Puts the cursor after the prefilled text so typing continues at the end.
            descInputView.setSelection(descInputView.getText().length());

        }
        // The watcher is attached after the prefill, so loading the initial text does not change
        // the right title.
        descInputView.addTextChangedListener(this);
    }

    @Override
    @OnClick({ R.id.left_title_layout, R.id.right_title })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_layout:
                finish();
                break;
            case R.id.right_title:
                Intent data = new Intent();
                // Leading and trailing whitespace is removed, so "  hello  " is returned as
                // "hello".
                data.putExtra("desc", descInputView.getText().toString().trim());

                setResult(RESULT_OK, data);
                finish();
                // finish() only schedules destruction, so the soft keyboard can still be closed
                // afterwards.
                new AbAppUtil().closeSoftInput(this);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit, including deletions, even if the text ends up the same as
        // the original.
        rightTitleView.setText("完成");
    }
}
