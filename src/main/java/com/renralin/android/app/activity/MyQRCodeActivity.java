/*
 * Draws a QR code of the current doctor's id and shows the doctor's name above it. createQRCode
 * turns the encoder's bit matrix into a black-and-white bitmap pixel by pixel.
 */
package com.renralin.android.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的二维码：当前医生 id 的二维码
 */
public class MyQRCodeActivity extends BaseActivity {
	/**
	 * The size requested from the encoder. The bitmap uses the matrix's own dimensions, not this
	 * constant.
	 */
	private static final int QR_SIZE = 500;

	@ViewInject(R.id.qr_code)
	private ImageView qrCodeView;
	@ViewInject(R.id.doctor_name)
	private TextView nameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qr_code);
		ViewUtils.inject(this);
		initMiddleTitle("我的二维码");
		// The name is filled only when a profile exists. The id used for the code comes from
		// getCurrentUserId.
		if (MyApplication.getUserInfo() != null) {
			nameView.setText(MyApplication.getUserInfo().name);
		}
		try {
			qrCodeView.setImageBitmap(createQRCode(MyApplication.getCurrentUserId()));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	private Bitmap createQRCode(String content) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index. Example: with width 500, cell (3, 2) goes to 2*500+3 = 1003.
				// Set bits become black and clear bits white.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Stride equals width because pixels holds rows packed back to back.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	@OnClick({ R.id.left_title_layout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}
}
