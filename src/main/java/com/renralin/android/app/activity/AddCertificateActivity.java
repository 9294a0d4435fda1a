/*
 * Lets the doctor edit a list of certificate photo paths. The incoming "list" extra is copied and
 * a null placeholder is appended as the trailing "add" tile. Tapping that tile offers camera or
 * gallery, and either choice goes through CropperActivity. The cropped path is then inserted
 * before the placeholder. The right title sends the adapter's image list back under the same
 * "list" key.
 */
package com.renralin.android.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.renralin.android.app.R;
import com.renralin.android.app.adapter.AddImageListAdapter;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.Utils;
import com.renralin.android.app.view.HorizontalListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 职业证书照片：传入并返回 list
 */
public class AddCertificateActivity extends BaseActivity {
	@ViewInject(R.id.certificate_list)
	private HorizontalListView mListView;
	private AddImageListAdapter mAdapter;
	/**
	 * Shared with the adapter through setList. It always ends with the null placeholder slot.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	/**
	 * Set before the camera starts and read when it returns. The camera writes to the EXTRA_OUTPUT
	 * URI, and its result is not used for the path.
	 */
	private String mCaptureFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_certificate);
		ViewUtils.inject(this);
		initMiddleTitle("职业证书");
		ArrayList<String> list = (ArrayList<String>) getIntent().getSerializableExtra("list");
		if (list != null) {
			picList.addAll(list);
		}
		// The placeholder is the tile that opens the picker. It has no image path.
		picList.add(null);
		mAdapter = new AddImageListAdapter(this);
		mAdapter.setList(picList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap while the adapter's deleteFlag is set only clears that flag and opens no
				// picker.
				if (mAdapter.deleteFlag) {
					mAdapter.deleteFlag = false;
				} else if (TextUtils.isEmpty(mAdapter.getList().get(position))) {
					selectImage();
				}
			}
		});
	}

	public void selectImage() {
		Utils.showBaseDialog(this, "选照片", null, null, "照相机拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// If building the output URI throws, the catch below stops the camera from
					// being launched.
					Uri outputFileUri = Utils.getOutputImageFileUri(AddCertificateActivity.this);
					mCaptureFilePath = outputFileUri.getPath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					startActivityForResult(intent, Constants.CAMERA_WITH_DATA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "从照片库选择", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, Constants.PHOTO_PICKED_WITH_DATA);
			}
		}, "取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				Intent intent;
				// Three-step chain: the camera or gallery result starts cropping, and the crop
				// result is added to the list.
				switch (requestCode) {
				case Constants.CAMERA_WITH_DATA:// 拍照
					intent = new Intent(this, CropperActivity.class);
					intent.putExtra("path", mCaptureFilePath);
					startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
					break;
				case Constants.PHOTO_PICKED_WITH_DATA:// 从照片库选择
					intent = new Intent(this, CropperActivity.class);
					// The gallery returns a content URI, which is turned into a file path because
					// the cropper expects one under "path".
					intent.putExtra("path", Utils.getRealPathFromURI(this, data.getData()));
					startActivityForResult(intent, Constants.CAMERA_CROP_DATA);
					break;
				case Constants.CAMERA_CROP_DATA:// 裁剪后的图片
					// Inserting at size-1 keeps the placeholder last. Example: [a, null] becomes
					// [a, b, null].
					picList.add(picList.size() - 1, data.getStringExtra("path"));
					mAdapter.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.right_title })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.right_title:
			Intent data = new Intent();
			// Wraps the adapter's image list in a fresh ArrayList so the extra is a serializable
			// ArrayList.
			data.putExtra("list", new ArrayList<String>(mAdapter.getImageList()));
			setResult(RESULT_OK, data);
			finish();
			break;
		}
		super.onClick(v);
	}
}
