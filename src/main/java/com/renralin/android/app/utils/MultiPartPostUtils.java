/*
 * Sends multipart POST requests through xUtils and reports progress and outcome through a
 * Callback. fileUpload attaches one file, re-encoded as JPEG when params type is 2, and then every
 * param as a string part. multiPartPost sends only the string params, after checkCount can veto
 * the request by content length. Both share send, which posts with a 30-second timeout, throttles
 * progress updates and clears isUploading when the request ends. Callers get the HttpHandler, or
 * null when building or sending fails or the send is stopped.
 */
package com.renralin.android.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renralin.android.app.bean.NewMessageBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ByteArrayBody;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

/**
 * Multipart POST helpers. isUploading is shared by all callers: it is set when a send starts and
 * cleared on success or failure, or when checkCount stops the send.
 */
public class MultiPartPostUtils {
    /**
     * boundary 分界线   这里判断什么时候结束一部分，什么时候结束整个传输。
     */

    public static boolean isUploading = false;

    /**
     * Passed to every MultipartEntity, so all requests use the same part separator.
     */
    private static final String boundary = "-------------------------14737809831466499882746641449";
    /**
     * 使用HttpMutipartPost 上传文件到服务器 参数1上传文件的url，params 上传的参数
     */
    public static HttpHandler<String> fileUpload(
            final Context context, final String urlStr,
            Map<String, String> params,final String fileName,
            final Callback callback, String fileParamKey) {
        HttpHandler<String> handler = null;
        // Set before anything can fail; both failure paths below clear it again.
        isUploading = true;
        try {
            if (TextUtils.isEmpty(fileParamKey)) {
                // A null or empty key falls back to "myfiles".
                fileParamKey = "myfiles";
            }
        // Reports uploading with total Long.MAX_VALUE and current 0 before any size is known.
        callback.updateState(true, Long.MAX_VALUE, 0);
        RequestParams param = new RequestParams();
        HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
        MultipartEntity httpEntity = new MultipartEntity(mode, boundary, Charset.defaultCharset());
        try {
            // The same type value is also sent below as an ordinary string part, with all the
            // other params.
            int type = Utils.parseInt(params.get("type"));
            ContentBody contentBody;
            if (2 == type) {
                // The image is loaded through Utils.getBitmap with 1024 and 1024, then re-encoded
                // as JPEG at quality 75 under the name file.jpg, so the server receives the JPEG
                // rather than the original file.
                Bitmap bitmap = Utils.getBitmap(fileName, 1024, 1024);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                byte[] data = outputStream.toByteArray();
                contentBody = new ByteArrayBody(data, "file.jpg");
                httpEntity.addPart(fileParamKey, contentBody);

            } else {
                contentBody = new FileBody(new File(fileName));
                httpEntity.addPart(fileParamKey, contentBody);
            }
            for (String s : params.keySet()) {
                contentBody = new StringBody(params.get(s));
                httpEntity.addPart(s, contentBody);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so the outer catch reports failure instead of sending a partial body.
            throw e;
        }
        param.setBodyEntity(httpEntity);
        handler = send(urlStr, param, callback);
        } catch (Exception | OutOfMemoryError e) {
            // Any exception or OutOfMemoryError while building or starting the request calls
            // onFailure and clears the flag; the returned handler stays null.
            callback.onFailure(urlStr);
            isUploading = false;
        }
        return handler;
    }

    public static HttpHandler<String> fileUpload(final Context context, final String urlStr,
            Map<String, String> params, final String fileName, final Callback callback) {

        return fileUpload(context, urlStr, params, fileName, callback, null);
    }

    public static HttpHandler<String> multiPartPost(final Context context, final String urlStr,
                                                  Map<String, String> params,
                                                  ArrayList<NewMessageBean> beans,
                                                  final Callback callback) {
        HttpHandler<String> handler = null;
        isUploading = true;
        try {
            callback.updateState(true, Long.MAX_VALUE, 0);
            RequestParams param = new RequestParams();
            HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
            MultipartEntity httpEntity = new MultipartEntity(mode, boundary, Charset.defaultCharset());
            try {
                ContentBody contentBody;
                for (String s : params.keySet()) {
                    contentBody = new StringBody(params.get(s));
                    httpEntity.addPart(s, contentBody);
                }
            } catch (Exception e) {
                // Here a failed string part is only logged, and the request still goes ahead with
                // the parts added so far.
                e.printStackTrace();
            }
            param.setBodyEntity(httpEntity);
            // When checkCount returns true, nothing is sent, progress is reset and null is returned.
            if (!callback.checkCount(
                    param.getEntity().getContentLength())) {
                handler = send(urlStr, param, callback);
            } else {
                // Resets progress to idle, because no request will report completion.
                callback.updateState(false, 0, 0);
                isUploading = false;
            }
        } catch (Exception | OutOfMemoryError e) {
            callback.onFailure(urlStr);
            isUploading = false;

        }
        return handler;
    }

    private static HttpHandler<String> send(final String urlStr,
                                            final RequestParams params, final Callback callback) {
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        // 30000 ms timeout for this request.
        http.configTimeout(30000);
        return http.send(HttpRequest.HttpMethod.POST, urlStr, params,
                new RequestCallBack<String>() {
                    private long startTime;

                    @Override
                    public void onStart() {
                        System.out.println("conn...");
                        startTime = System.currentTimeMillis();
                        System.out.println(params.getEntity().getContentLength());
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Throttles progress: an update is forwarded only when more than 10 ms
                        // have passed since the last one, so updates at 4 ms and 12 ms after start
                        // forward only the 12 ms one.
                        if (System.currentTimeMillis() - startTime > 10) {
                            startTime = System.currentTimeMillis();
                            callback.updateState(true, total, current);
                        }

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The callback gets the raw response body; unlike the failure path, no
                        // final updateState call is made.
                        callback.onSuccess(urlStr, responseInfo.result);
                        System.out.println(responseInfo.result);
                        isUploading=false;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        callback.updateState(false, 0, 0);
                        callback.onFailure(urlStr);
                        System.out.println("000"+msg);
                        isUploading=false;
                    }
                });
    }

    public interface Callback {
        /**
         * Receives the multipart body's content length in bytes.
         */
        boolean checkCount(long size);

        void updateState(boolean uploading, long total, long current);

        void onSuccess(String urlStr,String result);

        void onFailure(String urlStr);
    }

}
