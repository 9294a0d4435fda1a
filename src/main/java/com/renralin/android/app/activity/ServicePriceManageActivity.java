/*
 * Lets the signed-in user set a consultation price and an appointment price, and saves both to the
 * server. onCreate first registers checkbox listeners that show or hide each price section and
 * change the right title text. It then prefills both inputs from the user info cached in
 * MyApplication. The right title calls submit, which sends both values as a multipart POST
 * authenticated with the cached token. On success, the returned profile replaces the cached user
 * info, keeping the stored login name, password and token. The progress bar's visibility serves as
 * the flag for a request in flight.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.UserInfoBean;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.nio.charset.Charset;

public class ServicePriceManageActivity extends BaseActivity {

    @ViewInject(R.id.appointment_info_layout)
    private View appointmentInfoLayout;
    @ViewInject(R.id.right_title)
    private TextView rightTitleView;
    @ViewInject(R.id.consult_checkbox)
    private CheckBox consultCheckBox;
    @ViewInject(R.id.appointment_checkbox)
    private CheckBox appointmentCheckBox;
    @ViewInject(R.id.consult_info_layout)
    private View consultInfoLayout;
    @ViewInject(R.id.appointment_value)
    private EditText appointmentValueView;

    @ViewInject(R.id.consult_value)
    private EditText consultValueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_price_manage);
        ViewUtils.inject(this);
        initMiddleTitle("医生服务");
        createProgressBar();
        UserInfoBean userInfoBean = MyApplication.getUserInfo();
        // These listeners are registered before the prefill below, so the setChecked(true) calls
        // there run them: the matching section becomes visible and the right title text changes
        // even before the user edits anything.
        consultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                consultInfoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                rightTitleView.setText("提交");
            }
        });
        appointmentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appointmentInfoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                rightTitleView.setText("提交");

            }
        });
        // A section is prefilled and checked only when its stored price parses to zero or more.
        // For example, "50" parses to 50 and is shown. Otherwise the checkbox keeps the state the
        // layout gives it.
        if (Utils.parseDouble(userInfoBean.consultPrice) >= 0) {
            consultValueView.setText(userInfoBean.consultPrice);
            consultCheckBox.setChecked(true);
        }
        if (Utils.parseDouble(userInfoBean.servicePrice) >= 0) {
            appointmentValueView.setText(userInfoBean.servicePrice);
            appointmentCheckBox.setChecked(true);
        }
    }

    @Override
    @OnClick({ R.id.left_title_layout, R.id.right_title })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_layout:

                finish();
                break;
            case R.id.right_title:
                submit();
                break;
        }
        // The base class handler runs after the local action for every clicked id, including after
        // finish().
        super.onClick(v);
    }

    private void submit() {
        // A visible progress bar means a request is already running, so a second tap does nothing.
        // Every callback path below sets it back to GONE, which allows the next submit.
        if (mProgressBar.getVisibility() == View.GONE) {
            mProgressBar.setVisibility(View.VISIBLE);

            try {

                // Both fields are read as typed, whether or not their checkbox is checked, and
                // sent under the names the server expects.
                String consultPrice = consultValueView.getText().toString();
                String servicePrice = appointmentValueView.getText().toString();

                RequestParams params = new RequestParams();

                // Strict multipart mode with the shared boundary constant, and string parts
                // encoded in the platform default charset.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT, Constants.BOUNDARY, Charset.defaultCharset());
                entity.addPart("consultPrice", new StringBody(consultPrice));
                entity.addPart("servicePrice", new StringBody(servicePrice));

                params.setBodyEntity(entity);
                // The cached user token goes in the U2_TOKEN header so the server can tell which
                // account to modify.
                params.addHeader("U2_TOKEN", MyApplication.getUserInfo().token);
                HttpUtils http = new HttpUtils();
                // The timeout is given in milliseconds, so 30000 is thirty seconds.
                http.configTimeout(30000);
                String url = "http://www.dermclinic.example:8080/mtp/modifyMySetting.htm";
                http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure only clears the in-flight flag and shows the user no
                        // message.
                        mProgressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onStopped() {
                        mProgressBar.setVisibility(View.GONE);
                        super.onStopped();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // ResultUtil inspects the raw body. Only on success is the body parsed
                            // as a login response, whose data becomes the new cached user info.
                            if (ResultUtil.isSuccess(responseInfo.result)) {
                                Utils.showToast("提交成功");
                                ResponseBean.UserLoginResponse response = new Gson().fromJson(responseInfo.result, ResponseBean.UserLoginResponse.class);
                                UserInfoBean userInfoBean = MyApplication.getUserInfo();

                                // keep the locally stored credentials, the response does not carry them
                                response.data.loginName = userInfoBean.loginName;
                                response.data.password = userInfoBean.password;
                                response.data.token = userInfoBean.token;
                                // Because onCreate prefills from this same cached object,
                                // reopening the screen shows the prices the server returned.
                                MyApplication.setUserInfo(response.data);

                            } else {
                                Utils.showToast(ResultUtil.getResultMsg(responseInfo.result));
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or copying fields is reported with a
                            // generic toast instead of propagating. The progress bar is still
                            // hidden afterwards.
                            Utils.showToast("提交失败");

                        }
                        mProgressBar.setVisibility(View.GONE);

                    }
                });
            } catch (Exception e) {
                // Exceptions raised while building the request are only printed to the log.
                e.printStackTrace();
            }
        }
    }
}
