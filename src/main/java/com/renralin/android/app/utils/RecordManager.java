/*
 * Records microphone audio to a file as AAC in MPEG-4, with an optional on-screen volume meter and
 * countdown. startRecord starts the recorder, a once-a-second timer and a self-repeating volume
 * poll. Given a text view, the timer feeds the seconds left to the handler, which ends the
 * recording and hands its length in milliseconds to the RewordTime callback. stopRecord and stop
 * end a recording early, cancelling the timer and releasing the recorder.
 */
package com.renralin.android.app.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordManager {
	private final String TAG = "RecordManager";
	private File file;
	private ImageView view;
	private MediaRecorder mMediaRecorder;
	private long startTime;
	private long endTime;
	public boolean isRecording;
	RewordTime rewordTime;
	public static final int MAX_LENGTH = 1000 * 600;// 最大录音时长1000*60*10;
	Timer mTimer;
	int count;
	Context context;
	// 倒计时显示剩余秒数，倒计时结束后停止录音
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Example: the timer's 51st tick sends 9 and shows 10, the 60th sends 0 and shows 1,
			// and the 61st sends -1, which lands in the else branch. Each number is hidden again
			// 500 ms after it appears.
			if (msg.what >= 0) {
				Log.v("tag", msg.what + "");
				int s=msg.what+1;
				rewordtext.setVisibility(View.VISIBLE);
				rewordtext.setText(""+s);
				rewordtext.postDelayed(new Runnable() {
					public void run() {
						rewordtext.setVisibility(View.GONE);
					}
				}, 500);
			} else {
				rewordtext.setVisibility(View.GONE);
				// stopRecord runs here on the handler's thread, including its 800 ms sleep, and
				// the length it returns goes to the callback.
				rewordTime.getTime(stopRecord());
			}

		}

	};
	TextView rewordtext;

	public RecordManager(TextView text, File file, ImageView view,
			RewordTime time, Context context) {
		this.file = file;
		this.view = view;
		this.rewordTime = time;
		this.context = context;
		this.rewordtext = text;
	}

	/**
	 * With only a file, the text view and image view stay null, so the countdown and volume meter
	 * are off, while the 50 s sound cue still plays.
	 */
	public RecordManager(File file) {
		this.file = file;
	}

	public void startRecord() {

		// Does nothing while a recorder exists, so a second call during recording is ignored. The
		// setters follow MediaRecorder's required order: source, output format, encoder and file,
		// then prepare and start.
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
			try {
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mMediaRecorder.setAudioSamplingRate(8000);
				mMediaRecorder.setAudioEncodingBitRate(9600);
				mMediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mMediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

				mMediaRecorder.setOutputFile(file.getAbsolutePath());
				/* ⑤设置音频录制的最长时间 */
				mMediaRecorder.setMaxDuration(MAX_LENGTH);

				mMediaRecorder.prepare();
				mMediaRecorder.start();
				count = 0;
				mTimer = new Timer();
				// 第50秒播放提示音，之后每秒发送剩余秒数
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						// The first tick comes after 1 s and then one every second, so count
						// equals elapsed seconds. The sound plays at 50. With a text view to count
						// down on, seconds 51–60 send 9..0 and second 61 sends -1.
						count++;
						if (count == 50) {
							MyApplication.soundPool.play(MyApplication.soundId, 1, 0.5f, 1, 0, 1f);
						}
						if(count>50 && rewordtext != null){
							Message message=new Message();
							message.what=60-count;
							mHandler.sendMessage(message);
						}
					}
				}, 1000, 1000);
				startTime = System.currentTimeMillis();
				updateMicStatus();
				Log.i("ACTION_START", "startTime" + startTime);
				// Set only after start() has succeeded. On either exception it stays false and the
				// recorder is released, so a later call can start again.
				isRecording = true;
			} catch (RuntimeException e) {
				Log.i(TAG, "call startAmr(File mRecAudioFile) failed!"
						+ e.getMessage());
				mMediaRecorder.release();
				mMediaRecorder = null;
			} catch (IOException e) {
				Log.i(TAG, "call startAmr(File mRecAudioFile) failed!"
						+ e.getMessage());
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}

	/**
	 * 停止录音
	 * 
	 * @return long 返回录音时间
	 */
	public long stopRecord() {
		if (mMediaRecorder == null)
			return 0L;
		Log.i("ACTION_END", "endTime" + endTime);
		mTimer.cancel();
		// Stamped before the 800 ms sleep, so the returned length leaves out those 800 ms even
		// though capture continues until stop() below. Example: started at 1,000 ms and stamped at
		// 13,500 ms, it returns 12,500.
		endTime = System.currentTimeMillis();
		try {
			Thread.sleep(800);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMediaRecorder.stop();
		mMediaRecorder.reset();
		mMediaRecorder.release();
		mMediaRecorder = null;
		Log.i("ACTION_LENGTH", "Time" + (endTime - startTime));
		isRecording = false;
		return endTime - startTime;
	}

	/**
	 * Unlike stopRecord, this neither waits, stamps endTime nor reports a length. Errors are
	 * ignored, but the recorder is still released.
	 */
	public void stop() {
		if (mMediaRecorder != null) {
			try {
				Log.i("ACTION_END", "endTime" + endTime);
				mTimer.cancel();
				mMediaRecorder.stop();
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				isRecording = false;
			} catch (Exception e) {
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
				// such as right after start. Releasing here still frees the recorder.
				mMediaRecorder.release();
				mMediaRecorder = null;
				isRecording = false;
			}
		}
	}

	private int BASE = 50;
	private int SPACE = 300;// 间隔取样时间
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};

	/**
	 * 更新话筒状态
	 * 
	 */
	private void updateMicStatus() {
		if (mMediaRecorder != null && view != null) {
			// Divides the amplitude by BASE, converts the ratio to decibels, and lets each 8 dB
			// step pick an image. Example: amplitude 5,000 gives ratio 100, then 40 dB and 40/8 =
			// 5, so volume_5; the 16-bit maximum 32,767 gives ratio 655, 56 dB and level 7. Ratios
			// of 0 or 1 stay at 0 dB.
			int ratio = mMediaRecorder.getMaxAmplitude() / BASE;
			int db = 0;// 分贝
			if (ratio > 1)
				db = (int) (20 * Math.log10(ratio));
			switch (db / 8) {
			case 0:
				view.setImageResource(R.drawable.audio_recorder_volume_1);
				break;
			case 1:
				view.setImageResource(R.drawable.audio_recorder_volume_1);
				break;
			case 2:
				view.setImageResource(R.drawable.audio_recorder_volume_2);
				break;
			case 3:
				view.setImageResource(R.drawable.audio_recorder_volume_3);
				break;
			case 4:
				view.setImageResource(R.drawable.audio_recorder_volume_4);
				break;
			case 5:
				view.setImageResource(R.drawable.audio_recorder_volume_5);
				break;
			case 6:
				view.setImageResource(R.drawable.audio_recorder_volume_6);
				break;
			case 7:
				view.setImageResource(R.drawable.audio_recorder_volume_7);
				break;
			default:
				view.setImageResource(R.drawable.audio_recorder_volume_7);
			}
			// Reposts itself every 300 ms. Once the recorder is cleared, the next run finds it
			// null and the chain ends.
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}
}
