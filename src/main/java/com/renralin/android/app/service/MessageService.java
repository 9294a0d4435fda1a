/*
 * Fetches pending chat messages and then keeps a socket open that rebroadcasts server pushes. Each
 * start issues a TaskGet for sessions with new messages. getMessage receives the result and, on
 * success, a worker thread fetches each session's new messages. It then starts messageReceiver, at
 * most once at a time. The receiver logs in with the user's token and sends every received line as
 * a broadcast. The static isRunning flag is shared by both threads: it blocks a second receiver
 * and keeps the read loop going.
 */
package com.renralin.android.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.bean.ResponseBean;
import com.renralin.android.app.bean.SessionWithNewMessage;
import com.renralin.android.app.utils.Caller;
import com.renralin.android.app.utils.ResultUtil;
import com.renralin.android.app.utils.TaskGet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class MessageService extends Service implements TaskGet.CallBack {

    public static boolean isRunning = false;
    /**
     * %s takes the user's token; the command ends in CRLF because the server is read line by line.
     */
    public static final String COMMAND = "{\"command\":\"LOGIN\",\"token\":\"%s\", \"data\":\"\"}" + "\r\n";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getSessionWithNewMessage();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 检查所有带新消息的 session
     */
    private void getSessionWithNewMessage() {
        // This service is passed as the TaskGet.CallBack, so the response arrives in getMessage.
        new TaskGet("http://www.app-server.example:8080/mtp/chat/querySessionWithNewMessage.htm", MessageService.this).execute();
    }

    @Override
    public void getMessage(String url, final String result) {
        try {
            final Gson gson = new Gson();
            // A failed result ends here: no messages are fetched and no receiver is started.
            if (ResultUtil.isSuccess(result)) {
                final ResponseBean.SessionWithNewMessageListResponse response = gson.fromJson(result, ResponseBean.SessionWithNewMessageListResponse.class);

                // Caller.setGet returns its result directly, so the per-session requests run on
                // their own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 取出带新消息的 session，逐个获取新消息
                            for (SessionWithNewMessage session : response.data) {
                                String urlM = String.format("http://www.app-server.example:8080/mtp/chat/myNewMessage.htm?sessionId=%s&fromId=0&size=10000", session.sessionId);

                                String resultM = Caller.setGet(urlM);
                                ResponseBean.NewMessageListResponse responseM = gson.fromJson(resultM, ResponseBean.NewMessageListResponse.class);
                            }
                            // 开始接收指令
                            synchronized (MessageService.class) {
                                // Checking and setting the flag inside one class-level lock means
                                // two overlapping callbacks start only one receiver.
                                if (!isRunning) {
                                    isRunning = true;
                                    new Thread(messageReceiver).start();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Runnable messageReceiver = new Runnable() {

        @Override
        public void run() {
            try {
                System.out.println("start.....");
                isRunning = true;
                Socket socket = null;
                OutputStream os = null;
                InputStream is = null;
                try {
                    socket = new Socket("www.app-server.example", 10000);
                    os = socket.getOutputStream();
                    is = socket.getInputStream();
                    // Login must be the first line sent. A null user info throws here, and the
                    // finally block still closes the streams.
                    os.write(String.format(COMMAND, MyApplication.getUserInfo().token).getBytes());
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String line;

                    // The loop ends when isRunning is cleared, the server closes the stream, the
                    // user logs out, or any read fails.
                    while (isRunning) {
                        try {
                            line = in.readLine();
                            if (line != null) {
                                // Each raw line goes out as a broadcast with this action and the
                                // extra "message".
                                Intent intent = new Intent("com.mydermatologist.android.app.activity.ConsultingActivity.message_receiver");
                                intent.putExtra("message", line);
                                sendBroadcast(intent);
                            } else {
                                // the server closed the connection: end, so the next start connects again
                                break;
                            }
                            // A logged-out user stops the receiver.
                            if (MyApplication.getUserInfo() == null) {
                                isRunning = false;
                                break;
                            }
                            // Waits 200 ms after each line before reading the next.
                            Thread.sleep(200L);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Each close has its own try, so one failure does not skip the others. If the
                    // connection never opened, these references are null, and the resulting
                    // NullPointerException is caught and printed.
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on every exit, so the next successful getMessage can start a fresh receiver.
            isRunning = false;
        }
    };
}
