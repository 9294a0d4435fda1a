/*
 * Lets the user crop the image at the file path given in the "path" extra to a square, and returns
 * the crop as a new JPEG file. The confirm button takes the crop on the UI thread into
 * croppedImage. SaveImageTask then picks a file name, writes the file in the background and
 * finishes with the saved path as the result.
 */
package com.renralin.android.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropperActivity extends BaseActivity {
    private CropImageView cropImageView;
    @ViewInject(R.id.right_title) private TextView rightText;
    
    private Bitmap croppedImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropper);
		ViewUtils.inject(this);
		rightText.setText("确定");
		initMiddleTitle("选择图片");
	    String path = getIntent().getStringExtra("path");
        
		cropImageView = (CropImageView)findViewById(R.id.CropImageView);
		// Both size limits passed for loading are the screen width.
		final Bitmap bitmap = Utils.getBitmap(path,  MyApplication.screenWidth, MyApplication.screenWidth);
        cropImageView.setImageBitmap(bitmap);
		// Equal ratio values together with the fixed flag keep the crop square.
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		cropImageView.setFixedAspectRatio(true);
	}
	
	@OnClick({R.id.left_title, R.id.right_title})
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_title:
			finish();
			break;
		case R.id.right_title:
			// Stored in a field so that the background task can write it.
			croppedImage = cropImageView.getCroppedImage();
			new SaveImageTask().execute();
			break;
		default:
			break;
		}
		super.onClick(view);
	}
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    
    /**
     * Writes at JPEG quality 100 and returns false if the file can't be opened or writing fails.
     */
    private boolean saveOutput(File file, Bitmap croppedImage) {
    	try {
			FileOutputStream outStream = new FileOutputStream(file);
			croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    class SaveImageTask extends AsyncTask<Void,Void,Boolean>{
    	private File file;
    	@Override
    	protected void onPreExecute() {
    		// File names follow yyyyMMdd_HHmmss, so two saves within the same second use the same
    		// file.
    		String tstamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    		// Runs on the UI thread before doInBackground, so the file and its parent directory
    		// are ready before the write starts.
    		file = new File(Utils.getTempDirectoryPath(CropperActivity.this), "IMG_" + tstamp + ".jpg");
    	    if (!file.getParentFile().exists()) {
    	        file.getParentFile().mkdirs();
    	    }
    		super.onPreExecute();
    	}

    	@Override
    	protected Boolean doInBackground(Void... params) {
    		return saveOutput(file, croppedImage);
    	}

    	@Override
    	protected void onPostExecute(Boolean result) {
    		Intent data=new Intent();
    		// On failure no result is set, so the caller receives RESULT_CANCELED; the activity
    		// finishes either way.
    		if (result)
    			setResult(RESULT_OK, data.putExtra("path", file.getAbsolutePath()));
    		finish();
    		super.onPostExecute(result);
    	}

    }
}
