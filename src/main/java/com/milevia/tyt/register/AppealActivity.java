/*
 * Lets the user file an appeal for the licence plate passed in the "unbind_licence" extra, with a
 * typed phone number, a name and a vehicle licence photo. The add-photo view opens an action sheet
 * whose index callback starts the camera (request 1001) or the gallery picker (1002).
 * onActivityResult decodes and rotates the chosen file, shows it and sets photoSelected. photoPath
 * is the state shared by these steps and the upload. Submit validates the fields, then
 * uploadAppeal decodes the file again, compresses and Base64-encodes it, and posts it with the
 * text fields as JSON, handing the progress dialog to the listeners.
 */
package com.milevia.tyt.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.baoyz.actionsheet.ActionSheet;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.BitmapUtils;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealActivity extends BaseActivity implements View.OnClickListener,
		com.baoyz.actionsheet.b {

	private RequestQueue requestQueue;

	private TextView licenceText;
	private EditText phoneEdit, nameEdit;
	private ImageView addPhotoView;
	private ImageView backView;
	private Button submitButton;

	/**
	 * Set to true only after a photo from either source has decoded and been shown. submit refuses
	 * to send without it.
	 */
	private boolean photoSelected = false;
	/**
	 * Path of the current photo file. takePhoto sets it before the camera starts, and the gallery
	 * result also sets it. onActivityResult and uploadAppeal read it.
	 */
	private String photoPath = "";
	/**
	 * File name part of photoPath. It is used to rebuild the file for the media scan broadcast.
	 */
	private String photoFileName = "";

	// Lowers the JPEG quality in steps of 10 until the image is at most 30 KB or quality reaches 10
	private byte[] compressBitmap(Bitmap photo) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int maxCompress = 30;
		int options = 100;
		photo.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Integer division: a 31,743-byte result counts as 30 KB and stops the loop, while 31,744
		// bytes counts as 31 and retries. Qualities tried are 100, 90 and so on down to 10, so
		// there are at most ten encodings, and the last one is returned even if it is still
		// larger.
		while (baos.toByteArray().length / 1024 > maxCompress && options > 10) {
			// reset drops the previous attempt, so the stream holds only the newest encoding.
			baos.reset();
			options -= 10;
			System.out.println("bitmap compress option=" + options);
			photo.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		return baos.toByteArray();
	}

	private void initViews() {
		licenceText = (TextView) findViewById(R.id.appeal_licence_tv);
		phoneEdit = (EditText) findViewById(R.id.appeal_phone_number);
		nameEdit = (EditText) findViewById(R.id.appeal_name);
		addPhotoView = (ImageView) findViewById(R.id.appeal_add_photo);
		backView = (ImageView) findViewById(R.id.appeal_back);
		submitButton = (Button) findViewById(R.id.appeal_submit_button);

		backView.setOnClickListener(this);
		addPhotoView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	private void takePhoto() {
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		DateFormat df = new DateFormat();
		// The timestamp makes each capture a new file name, to the second. Two captures in the
		// same second share a name. HH is the 24-hour field, so morning and evening shots differ.
		CharSequence time = df.format("yyyyMMdd_HHmmss",
				Calendar.getInstance(Locale.CHINA));
		photoFileName = "VehicleLicense_" + time + ".jpg";
		File curFile = new File(TytApplication.imageCachePath, photoFileName);
		// Stored before launch because the camera result carries no path. onActivityResult case
		// 1001 decodes from this field.
		photoPath = curFile.getPath();
		Uri curUri = Uri.fromFile(curFile);
		// EXTRA_OUTPUT makes the camera app write the full-size image to this file instead of
		// returning a thumbnail.
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, curUri);
		startActivityForResult(takePhotoIntent, 1001);
	}

	private void pickPhoto() {
		Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickPhotoIntent, 1002);
	}

	private void submit() {
		// An empty field or a missing photo gives one shared toast. The phone format is checked
		// only after these pass.
		if(TextUtils.isEmpty(phoneEdit.getText().toString())||TextUtils.isEmpty(nameEdit.getText().toString())||(!photoSelected)){
			showToastById(R.string.toast_appeal_submit_error);
		}else{
			//检查手机号格式
			if(phoneEdit.getText().toString().matches("^\\d{11}$")){
				uploadAppeal();
			}else{
				showToastById(R.string.toast_phone_regex);
			}
		}
	}

	private void uploadAppeal() {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在提交申诉");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		/**
		 * licenceplate(车牌号), phone(手机号码), name(姓名)
		 */
		String licenceplate = licenceText.getText().toString();
		String name = nameEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String licenceimg = "";
		try {
			// The photo is decoded again from the file rather than reusing the preview bitmap,
			// rotated by its stored angle, then JPEG-compressed.
			Bitmap compressedPhoto = BitmapUtils.rotatePhoto(
					BitmapUtils.readPhotoDegree(photoPath),
					BitmapUtils.decodePhoto(photoPath));
			// Base64.DEFAULT inserts line breaks into the output. If decoding throws IOException,
			// licenceimg stays empty and the request is still sent.
			licenceimg = new String(Base64.encode(compressBitmap(compressedPhoto), Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("licenceplate", licenceplate);
			json.put("phone", phone);
			json.put("name", name);
			json.put("licenceimg", licenceimg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The listeners receive pd so they can close the dialog when the call ends.
		JsonPostRequest request = new JsonPostRequest(
				Method.POST,
				TytApplication.serverBaseUrl
						+ "appeal/licenceAppeal.do",
				json, new AppealResponseListener(this,pd),
				new AppealErrorListener(this,pd));
		requestQueue.add(request);
	}

	@Override
	public void a(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			//Take photo
			takePhoto();
			break;
		case 1:
			//pick photo
			pickPhoto();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void a(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so the previous photo and photoSelected stay
		// as they were.
		if (resultCode == RESULT_OK) {
			Bitmap photo = null;
			switch (requestCode) {
			case 1001:
				try {
					// This is the same decode-and-rotate as the upload, so the preview matches
					// what is sent.
					photo = BitmapUtils.rotatePhoto(
							BitmapUtils.readPhotoDegree(photoPath),
							BitmapUtils.decodePhoto(photoPath));
					addPhotoView.setImageBitmap(photo);
					photoSelected = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// notify to refresh file dir
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File file = new File(TytApplication.imageCachePath, photoFileName);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
				break;
			case 1002:
				Uri photoUri = data.getData();
				// Asks the content provider for the file path column of the picked item, because
				// the decoding below needs a file path, not a Uri.
				String[] filePathColumns = {MediaStore.MediaColumns.DATA};
				Cursor cursor = getContentResolver().query(photoUri,
						filePathColumns, null, null, null);
				if (cursor == null) {
					break;
				}
				boolean found = cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
				// A missing row or a missing column gives null, and the case ends without touching
				// the current photo.
				String pickedPath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (pickedPath == null) {
					break;
				}
				photoPath = pickedPath;
				File photoFile = new File(photoPath);
				photoFileName = photoFile.getName();
				try {
					photo = BitmapUtils.rotatePhoto(
							BitmapUtils.readPhotoDegree(photoPath),
							BitmapUtils.decodePhoto(photoPath));
					addPhotoView.setImageBitmap(photo);
					photoSelected=true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appeal_back:
			finish();
			break;
		case R.id.appeal_add_photo:
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.a(this, getSupportFragmentManager())
            .a(true)
            .a("取消")
            .a("拍照", "从相册选取")
            .a(this)
            .b();
			break;
		case R.id.appeal_submit_button:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appeal);
		// The queue is obtained before any click can reach uploadAppeal.
		requestQueue = RequestHelper.getRequestQueue();
		initViews();
		Intent i=getIntent();
		String licence=i.getStringExtra("unbind_licence");
		licenceText.setText(licence);
	}
}
