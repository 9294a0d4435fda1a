/*
 * Asks a server whether a different Android build is available and, if one is offered, prompts the
 * user and starts the download. update posts the check; on a successful response it compares the
 * reported version string with the installed one, and any difference with a non-empty download
 * link opens the dialog. The dialog's upgrade button prepares the target file and hands the URL to
 * FileAsyncTask. The later button appears only when the response marks the update as not forced.
 */
package com.renralin.android.app.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renralin.android.app.bean.ResponseBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

public class DownloadUtil {
    /**
     * Used for the version lookup, the dialog and the download task, so it has to be a context
     * that can show dialogs.
     */
    private Context mContext;
    /**
     * Kept so the button listeners can dismiss this same dialog.
     */
    private Dialog updateDialog;

    public DownloadUtil(Context mContext) {
        this.mContext = mContext;
    }

    public void update() {
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        String url = "http://update.example:8080/api/rest/v1/checkUpdate?type=2";
        http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            // A failed check does nothing; no dialog appears.
            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (ResultUtil.isSuccess(responseInfo.result)) {
                    Gson gson = new Gson();
                    ResponseBean.UpdataResponse res = gson.fromJson(responseInfo.result, ResponseBean.UpdataResponse.class);
                    if (res.data != null) {
                        String version = res.data.versionAndroid;
                        String localVersion = Utils.getAppVersion(mContext);
                        // Plain string inequality, not an ordering, so any reported version other
                        // than the installed one, older or newer, triggers the prompt.
                        if (!localVersion.equals(version)) {
                            String url = res.data.androidUrl;
                            String describtion = res.data.describtion;
                            String isforce = res.data.forceUpdate;
                            if (!TextUtils.isEmpty(url)) {
                                initUpdateDialog(isforce, url, describtion);
                            }
                        }
                    }
                }
            }
        });
    }

    private void updateApk(final String url) {
        // The directory and then the file are created before the task starts; if creating the file
        // throws, no download is started.
        if (!FileUtil.isFileExist(Constants.SAVED_APK_DIR_PATH)) {
            FileUtil.createSDDir(Constants.SAVED_APK_DIR_PATH);
        }
        try {
            FileUtil.createSDFile(Constants.DOWNLOAD_APK);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        FileAsyncTask fileTask = new FileAsyncTask(mContext, url, Constants.DOWNLOAD_APK);
        fileTask.execute();
    }

    /**
     * 初始化更新对话框
     */
    private void initUpdateDialog(String isforce, final String url, String describtion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("发现版本更新,是否更新?")
                .setMessage(describtion)
                .setCancelable(false)
                .setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateDialog.dismiss();
                        updateApk(url);
                    }
                });
        // Only the exact string "0" adds the dismiss button. Any other value, null included,
        // leaves only the upgrade button, and with setCancelable(false) the back key cannot close
        // the dialog either.
        if ("0".equals(isforce)) {
            builder.setNegativeButton("稍后升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateDialog.dismiss();
                }
            });
        }
        updateDialog = builder.create();
        updateDialog.show();
    }

}
