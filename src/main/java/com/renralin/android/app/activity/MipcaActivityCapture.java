/*
 * Scans a QR code from the camera preview. The camera is opened in onResume and released in
 * onPause, while the surface callbacks track the preview holder. The preview starts from whichever
 * of the two becomes ready second. Each preview frame goes to the decoder, and the first text
 * decoded is returned as "result" before the screen closes.
 */
package com.renralin.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renralin.android.app.R;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 扫描患者的服务码（二维码），返回 "result"
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	@ViewInject(R.id.preview_view)
	private SurfaceView previewView;

	/**
	 * Null while paused, or if opening the camera failed.
	 */
	private Camera camera;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed, which is how the code knows
	 * whether the preview can start.
	 */
	private SurfaceHolder surfaceHolder;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipca_capture);
		ViewUtils.inject(this);
		initMiddleTitle("扫描服务码");
		previewView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewCallback(this);
			// On the first resume the surface may not exist yet. In that case surfaceCreated
			// starts the preview instead.
			if (surfaceHolder != null) {
				startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast("无法打开相机");
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so no frame is delivered for a camera that is
			// being freed.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() throws Exception {
		camera.setPreviewDisplay(surfaceHolder);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		try {
			// If the camera failed to open, there is nothing to preview.
			if (camera != null) {
				startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
	}

	/**
	 * Each preview frame (NV21: its first width*height bytes are the luminance) is searched for a
	 * QR code; the first one found is returned.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		try {
			Camera.Size size = camera.getParameters().getPreviewSize();
			// The crop covers the whole frame, and no mirroring is applied.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			// decode throws when the frame has no readable code, which sends control to the empty
			// catch.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Clearing the callback stops later frames from calling setResult and finish again.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(Activity.RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			// no code in this frame: wait for the next one
		} finally {
			// reset runs after every attempt, hit or miss, so no decoder state carries into the
			// next frame.
			reader.reset();
		}
	}

	@OnClick({ R.id.left_title_layout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}
}
