/*
 * Builds a screen for composing a tip. The user types content, picks a target audience, may attach
 * a cropped cover image and chooses tags, then sends everything as one multipart POST. The click
 * handler starts the audience, image and tag flows. The dialog callback sets sendType, and
 * onActivityResult fills filePath and selectedList. submit reads those three fields plus the text
 * box. The progress bar's visibility doubles as a busy flag, so a second submit is ignored while a
 * request is pending.
 */
package com.renralin.android.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.TagItem;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.Utils;
import com.renralin.android.app.view.MyViewGroup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tip);
        // Injection fills the @ViewInject fields and binds the @OnClick handler; it must come
        // before setSendType below, which writes to tipSendTypeView.
        ViewUtils.inject(this);
        // submit reads mProgressBar as its busy flag, so it has to exist before any click can
        // reach submit.
        createProgressBar();
        this.initMiddleTitle("创建小贴士");
        // Shows the label for the default sendType 0 before the user ever opens the audience
        // dialog.
        setSendType();
    }

    /**
     * One handler serves the back area, cover picker, audience selector, tag picker and submit
     * button; the base class's onClick still runs after the switch for every id.
     */
    @OnClick({R.id.left_title_layout, R.id.tip_cover_layout, R.id.tip_send_type_layout, R.id.tip_tagsId_layout, R.id.submit_btn})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_layout:
                finish();
                break;
            case R.id.submit_btn:
                submit();
                break;
            case R.id.tip_cover_layout:
                selectImage();
                break;
            case R.id.tip_tagsId_layout:
                Intent intent = new Intent(this, SelectTagsActivity.class);
                // The current selection is handed over so the tag screen can start from it; its
                // reply arrives in onActivityResult under SELECT_TAGS.
                intent.putExtra("list", selectedList);
                this.startActivityForResult(intent, Constants.SELECT_TAGS);
                break;
            case R.id.tip_send_type_layout:
                // A single listener serves all three dialog buttons and tells them apart by the
                // which code: positive maps to 0, negative to 1, neutral to 2, matching the labels
                // in setSendType.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                sendType = 0;
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                sendType = 1;
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                sendType = 2;
                                break;
                        }
                        // Refreshes the label at once so the shown audience always matches the
                        // value submit will send.
                        setSendType();
                    }
                };
                Utils.showBaseDialog(this, "目标人群选择", null, null, "全部", listener, "我的粉丝", listener, "我的患者", listener).show();
                break;
        }
        super.onClick(view);
    }

    private void submit() {
        // The progress bar is visible while a request is in flight, so a tap during that time does
        // nothing rather than sending a duplicate.
        if (mProgressBar.getVisibility() == View.GONE) {
            String content = tipContentView.getText().toString().trim();
            // Content is trimmed first, so input of only spaces counts as empty and stops here
            // with a toast.
            if (TextUtils.isEmpty(content)) {
                Utils.showToast("请输入小贴士内容");
                return;
            }
            try {
                //定义一个sb，用于拼接结果
                StringBuffer sb = new StringBuffer();
                //遍历map，将key拼接成字符串
                for (String key : selectedList.keySet()) {
                    // Tag ids are joined with commas in the map's iteration order, e.g. keys "3"
                    // and "7" become "3,7" or "7,3", since HashMap order is not fixed; with no
                    // tags the field is an empty string.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(key);
                }
                RequestParams params = new RequestParams();
                // The body is built by hand as a multipart entity so the text fields and an
                // optional image travel in one request, using Constants.BOUNDARY and the platform
                // default charset.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT, Constants.BOUNDARY, Charset.defaultCharset());
                //将小贴士的参数传递给服务器
                entity.addPart("type", new StringBody("1"));
                // sendType goes out as its decimal text, 0, 1 or 2.
                entity.addPart("sendType", new StringBody(String.valueOf(sendType)));
                entity.addPart("tagsId", new StringBody(sb.toString()));
                entity.addPart("content", new StringBody(content));
                //准备上传文件
                HashMap<String, ArrayList<ContentBody>> mutiFileParams = new HashMap<>();
                ArrayList<ContentBody> files = new ArrayList<>();//记住，可以上传多个文件，所以我们创建ArrayList，把你准备上传的文件添加进去
                // An image is attached only after a crop has set filePath; without one the map
                // stays empty and the loop below adds nothing.
                if (!TextUtils.isEmpty(filePath)) {
                    files.add(new FileBody(new File(filePath), "image/jpeg"));//接下来添加文件，第一个参数是file对象，第二个参数"image/jpeg"类型，默认即可
                    mutiFileParams.put("images", files);//第一个参数“images”是服务器规则，string类型
                }
                // Every ContentBody in each list becomes its own part under the list's key, so
                // several files could share the images field.
                for (Map.Entry<String, ArrayList<ContentBody>> entry : mutiFileParams.entrySet()) {
                    ArrayList<ContentBody> filelist = entry.getValue();
                    if (filelist != null) {
                        for (ContentBody contentBody : filelist) {
                            entity.addPart(entry.getKey(), contentBody);
                        }
                    }
                }
                //添加实体对象到post请求的参数中
                params.setBodyEntity(entity);
                // Sends the logged-in user's token, taken from MyApplication, in the U2_TOKEN
                // header.
                params.addHeader("U2_TOKEN", MyApplication.getUserInfo().token);
                HttpUtils http = new HttpUtils();
                // The timeout is 30 * 1000 milliseconds, that is 30 seconds.
                http.configTimeout(30 * 1000);
                String url = "http://api.example:8080/mtp/addTip.htm";
                // Shown just before sending; from here on the guard at the top of submit blocks
                // further submits until a callback hides it again.
                mProgressBar.setVisibility(View.VISIBLE);
                http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failed request only clears the busy state, so the user can submit
                        // again.
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStopped() {
                        mProgressBar.setVisibility(View.GONE);
                        super.onStopped();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            // On a success result the caller gets RESULT_OK and this screen
                            // closes; otherwise the server's message is shown and the form stays
                            // open for another try.
                            if (ResultUtil.isSuccess(response.result)) {
                                Utils.showToast("提交成功");
                                setResult(RESULT_OK);
                                AddTipActivity.this.finish();
                            } else {
                                String msg = ResultUtil.getResultMsg(response.result);
                                Utils.showToast(msg);
                            }
                        } catch (Exception e) {
                            // Any exception while reading the response is reported with a generic
                            // failure toast.
                            Utils.showToast("提交失败");
                        }
                        // Runs on every path through onSuccess, including after finish, so the
                        // busy flag is always released.
                        mProgressBar.setVisibility(View.GONE);
                    }
                });

            } catch (Exception e) {
                // Exceptions while building or sending the request are only logged.
                e.printStackTrace();
            }
        }
    }

    @ViewInject(R.id.tip_tagsId)
    private TextView tipTagsIdView;
    @ViewInject(R.id.tip_content)
    private EditText tipContentView;
    @ViewInject(R.id.tip_cover)
    private ImageView tipCoverView;

    private void setImg(ImageView imageView, String filePath) {
        // Decodes the file through Utils.getBitmap with a 300 by 300 request and sets it as the
        // view's background; clearing the foreground drawable next keeps it from covering the
        // picture.
        imageView.setBackground(new BitmapDrawable(getResources(), Utils.getBitmap(filePath, 300, 300)));
        imageView.setImageDrawable(null);
    }

    /**
     * Audience code chosen in the dialog: 0, 1 or 2, starting at 0.
     */
    private int sendType;
    @ViewInject(R.id.tip_send_type)
    private TextView tipSendTypeView;
    /**
     * Path of the cropped cover image, null until a crop returns; submit attaches it only when it
     * is non-empty.
     */
    private String filePath;

    /**
     * Any value outside 0 to 2 leaves the label unchanged.
     */
    private void setSendType() {
        switch (sendType) {
            case 0:
                tipSendTypeView.setText("全部");
                break;
            case 1:
                tipSendTypeView.setText("我的粉丝");
                break;
            case 2:
                tipSendTypeView.setText("我的患者");
                break;
        }
    }

    @ViewInject(R.id.selected_tags)
    private MyViewGroup mySelectedView;
    @ViewInject(R.id.selected_tags_layout)
    private LinearLayout mySelectedViewLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        // Only RESULT_OK replies are handled; a cancelled picker, camera, crop or tag screen
        // leaves the form as it was.
        if (resultCode == RESULT_OK) {
            try {
                Uri uri;
                Intent intent;
                switch (requestCode) {
                    //选择图片
                    case Constants.PHOTO_PICKED_WITH_DATA:
                        // Gallery pick: the content Uri is resolved to a file path and handed to
                        // CropperActivity, whose reply comes back as CAMERA_CROP_DATA.
                        uri = imageReturnedIntent.getData();
                        intent = new Intent(AddTipActivity.this, CropperActivity.class);
                        intent.putExtra("path", Utils.getRealPathFromURI(AddTipActivity.this, uri));
                        AddTipActivity.this.startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
                        break;
                    //拍照
                    case Constants.CAMERA_WITH_DATA:
                        intent = new Intent(AddTipActivity.this, CropperActivity.class);
                        // Camera capture: the photo was written to mCaptureFilePath, which
                        // selectImage passed as EXTRA_OUTPUT, and that path goes to the cropper
                        // the same way.
                        intent.putExtra("path", mCaptureFilePath);
                        AddTipActivity.this.startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
                        break;
                    //裁剪图片完成后的处理
                    case Constants.CAMERA_CROP_DATA:
                        // Only this step sets filePath, so an image is sent only after cropping
                        // has finished.
                        filePath = imageReturnedIntent.getStringExtra("path");
                        setImg(tipCoverView, filePath);
                        break;
                    case Constants.SELECT_TAGS:
                        ArrayList<TagItem> list = (ArrayList<TagItem>) imageReturnedIntent.getSerializableExtra("list");
                        // A non-empty list replaces the earlier selection outright: the map is
                        // cleared, the chips are rebuilt from scratch and the plain tag label is
                        // hidden.
                        if (list.size() > 0) {
                            selectedList.clear();
                            mySelectedViewLayout.setVisibility(View.VISIBLE);
                            tipTagsIdView.setVisibility(View.GONE);
                            findViewById(R.id.tip_tagsId_label).setVisibility(View.GONE);
                            //移除所有添加的子视图
                            mySelectedView.removeAllViewsInLayout();
                            for (TagItem tagItem : list) {
                                addSelectedTag(tagItem);
                            }
                        } else {
                            // An empty list means no tags: the chip area hides, the plain label
                            // returns and the row height is reset to 50 dp converted to pixels.
                            selectedList.clear();
                            mySelectedViewLayout.setVisibility(View.GONE);
                            tipTagsIdView.setVisibility(View.VISIBLE);
                            findViewById(R.id.tip_tagsId_label).setVisibility(View.VISIBLE);
                            findViewById(R.id.tip_tagsId_layout).getLayoutParams().height = Utils.dip2px(getApplicationContext(), 50);
                        }
                        break;
                }
            } catch (Exception e) {
                // Errors from any branch are only logged.
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Selected tags keyed by tag id; the key set is what submit joins into tagsId, and the map
     * itself is passed to SelectTagsActivity.
     */
    private HashMap<String, TagItem> selectedList = new HashMap<>();

    private void addSelectedTag(TagItem tagBean) {
        if (tagBean != null) {
            // Each tag becomes one inflated chip showing "#" plus its name, added to the
            // MyViewGroup.
            View layout = getLayoutInflater().inflate(R.layout.item_selected_tag, null);
            TextView tag = (TextView) layout.findViewById(R.id.tag);
            tag.setText("#" + tagBean.name);
            mySelectedView.addView(layout);
            refreshSelectedLayoutHeight();
            // The map keeps the first TagItem for each id, so a repeated id is sent only once in
            // tagsId.
            if (!selectedList.containsKey(tagBean.id)) {
                selectedList.put(tagBean.id, tagBean);
            }
        }
    }

    public void refreshSelectedLayoutHeight() {
        // Posting runs the update after the work already queued on the view group; it then copies
        // mHeight into the outer layout's minimum height so the wrapper can grow to fit the chips.
        mySelectedView.post(new Runnable() {
            @Override
            public void run() {
                mySelectedViewLayout.setMinimumHeight(mySelectedView.mHeight);
            }
        });
    }

    /**
     * File the camera writes into; it is set before the camera starts and read when
     * CAMERA_WITH_DATA returns.
     */
    private String mCaptureFilePath;

    public void selectImage() {
        Utils.showBaseDialog(this, "选照片", null, null, "照相机拍照", new DialogInterface.OnClickListener() {
            //拍照
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // 照相机tack picture
                    Uri outputFileUri = Utils.getOutputImageFileUri(AddTipActivity.this);
                    // The path is kept here because onActivityResult takes the photo's location
                    // from this field, not from the returned intent.
                    mCaptureFilePath = outputFileUri.getPath();
                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            outputFileUri);
                    AddTipActivity.this.startActivityForResult(cameraIntent, Constants.CAMERA_WITH_DATA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "从照片库选择", new DialogInterface.OnClickListener() {
            //从图片库选择
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system picker over external images; the chosen item's Uri comes back
                // under PHOTO_PICKED_WITH_DATA.
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                AddTipActivity.this.startActivityForResult(i, Constants.PHOTO_PICKED_WITH_DATA);
            }
        }, "取消", null).show();
    }
}
