/*
 * Shows one modal progress dialog at a time and closes it through a watchdog once a timeout
 * passes. Each show dismisses the previous dialog and stamps a start time that a watchdog thread,
 * started on the first show, reads. The watchdog then posts a timeout message, and the static
 * handler turns that message into a dismiss. Two helpers add a hidden, centered progress view to
 * an activity's content frame.
 */
package com.renralin.android.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;

import com.renralin.android.app.R;

public class ProgressDialogUtils {
    private static ProgressDialog progressDialog;
    private static ProgressDialog mainProgressDialog;

    public static void showProgressDialog(Context context, String message) {
        showProgressDialog(context, message, true);
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        // Dismissing first leaves the static field holding only the new dialog. The fresh time
        // stamp gives the new dialog a full 30 seconds even if the watchdog zeroed the stamp for
        // an earlier one.
        cleanAllProgressDialog();
        sendstarttime = System.currentTimeMillis();
        // Created once, because its loop runs only while this static field still refers to it.
        // Later shows reuse the same watchdog.
        if (threadTimeOut == null) {
            threadTimeOut = new ThreadTimeOut(handlerMessage);
            new Thread(threadTimeOut).start();
        }
        try {

            // A null or empty message falls back to the default wait text. Exceptions are
            // swallowed, so a failed show leaves progressDialog null from the cleanup above.
            progressDialog = ProgressDialog.show(context, "", (message == null || message.length() == 0) ? "请稍后" : message);
            progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbarbg));
            progressDialog.setCancelable(cancelable);
        } catch (Exception e) {

        }
    }

    public static void cleanAllProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception e) {

        }
    }

    public static final int MESSAGE_TIMEOUT = 1;
    public static ThreadTimeOut threadTimeOut;
    public static long sendstarttime = 0;
    /**
     * Created with no looper argument, so its messages run on the thread that first loaded this
     * class, keeping the dismiss off the watchdog thread.
     */
    public static Handler handlerMessage = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_TIMEOUT:
                    cleanAllProgressDialog();
                    break;
            }
        }
    };

    /**
     * Dismisses the progress dialog once it has been showing for more than 30 seconds.
     */
    public static class ThreadTimeOut extends Thread {
        Handler handler;

        public ThreadTimeOut(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            while (threadTimeOut == this) {
                try {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        // Example: a dialog shown at 0 ms is polled about every 1,000 ms, and the
                        // first poll past 30,000 ms sends one timeout. Zeroing the stamp stops
                        // repeats until the next show stamps it again.
                        if (sendstarttime > 0 && System.currentTimeMillis() - sendstarttime > 30000) {
                            Message msg = new Message();
                            msg.what = MESSAGE_TIMEOUT;
                            handler.sendMessage(msg);
                            sendstarttime = 0;
                        }
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Create a indeterminate process bar to show loading process
     *
     * @param activity                    Activity to work
     * @param customIndeterminateDrawable Drawable for indeterminate of progress bar, if null use system default style
     * @return return Progress Bar instance
     */
    public static ProgressBar createProgressBar(Activity activity, Drawable customIndeterminateDrawable) {
        // The cast requires the content root to be a FrameLayout. The bar is added hidden, so the
        // caller must make it visible.
        FrameLayout rootContainer = (FrameLayout) activity.findViewById(android.R.id.content);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(lp);

        if (customIndeterminateDrawable != null) {
            progressBar.setIndeterminateDrawable(customIndeterminateDrawable);
        }
        rootContainer.addView(progressBar);
        return progressBar;
    }

    /**
     * Create custom made process bar by xml file
     *
     * @param activity Activity to work
     * @return return the indicator view containing the progress bar
     */
    public static View createActivityIndicator(Activity activity) {
        FrameLayout rootContainer = (FrameLayout) activity.findViewById(android.R.id.content);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Inflated without a parent, so the centered wrap-content params set next decide its
        // placement once it is added, hidden, to the content frame.
        View view = activity.getLayoutInflater().inflate(R.layout.indicator_layout, null);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        view.setLayoutParams(lp);
        Drawable taskDrawable = activity.getResources().getDrawable(R.anim.activityindicator);
        progressBar.setIndeterminateDrawable(taskDrawable);
        rootContainer.addView(view);
        view.setVisibility(View.GONE);
        return view;
    }
}
