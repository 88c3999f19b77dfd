/*
 * Edits the user's profile. On create it posts to queryUserPhoneDetailed.do and fills the form
 * from the reply; Save posts the form to updateUserInfo's endpoint and returns RESULT_OK on status
 * 1. Tapping the portrait opens an action sheet. Index 0 launches the camera (request 1) and index
 * 1 the gallery (request 2). Both results go to CropPictureActivity (request 3), whose returned
 * bytes are saved to the shared cache file, shown, and uploaded as base64 JPEG. picturePath and
 * pictureName carry the camera's target file from takePhoto to onActivityResult.
 */
package com.milevia.tyt.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baoyz.actionsheet.ActionSheet;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.widget.CircularNetworkImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MineInfoActivity.java
 * @Description: 个人资料
 * 
 */
public class MineInfoActivity extends BaseActivity implements OnClickListener, com.baoyz.actionsheet.b {

	/**
	 * Set once a new avatar is uploaded, so the back paths return RESULT_OK.
	 */
	boolean edited;
	/**
	 * Read from preferences in onCreate before loadUserInfo uses it; uploadAvatar and
	 * updateUserInfo read it again before each request.
	 */
	private String userId;
	private RequestQueue requestQueue;
	ImageLoader imageLoader;

	CircularNetworkImageView avatarView;
	EditText nameEdit, phoneEdit, addressEdit, accountEdit;

	private RadioGroup genderGroup;
	RadioButton maleRadio, femaleRadio;

	/**
	 * Empty until takePhoto runs; the request-1 result builds the scan Uri and the crop path from
	 * these two.
	 */
	private String picturePath = "";
	private String pictureName = "";

	/**
	 * 保存头像
	 * 
	 * @param bitmap
	 */
	private void saveAvatar(Bitmap bitmap) {
		// 如果文件存在，删除它
		File sourceFile = new File(TytApplication.imageCachePath, "xingbei_user_portrait.jpg");
		// The old file is deleted first, so the fixed name always holds only the newest avatar,
		// the one MineActivity.loadUserInfo reads.
		if (sourceFile.exists()) {
			sourceFile.delete();
		}
		try {
			sourceFile.createNewFile();
			BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(sourceFile));
			// Saved as JPEG at full quality. Any exception is printed and swallowed, and the
			// caller still shows and uploads the bitmap.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			stream.flush();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * imageFormat is the crop screen's "suffix" extra. A successful reply is ignored, and only a
	 * network failure shows a toast.
	 */
	private void uploadAvatar(String imageFormat, Bitmap bitmap) {

		SharedPreferences sharedPreferences = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("user_id", "");

		Log.e("uploadImage", "uploadImage:" + imageFormat);
		JSONObject object = new JSONObject();
		try {
			object.put("userPhoneId", userId);
			object.put("image", compressBitmapToBase64(bitmap));
			object.put("imageFormat", imageFormat);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JsonPostRequest jsonPostRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl + "register/pictureUpload.do", object, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(R.string.request_failure);
			}
		});
		requestQueue.add(jsonPostRequest);
	}

	/**
	 * 本地图片压缩30KB大小左右
	 **/
	private String compressBitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The first pass is at quality 100; the loop lowers quality only while the result is over
		// the limit.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		int options = 100;
		// Integer division means up to 31743 bytes (30 KB plus 1023 bytes) still passes. For
		// example, 90 KB at 100 and 60 KB at 90 keep the loop going, while 28 KB at 80 stops it
		// and 80 is kept.
		while (os.toByteArray().length / 1024 > 30) {
			// The lowest quality tried is 10, so at most ten passes run (100 down to 10); a bitmap
			// still over the limit at 10 is sent as is.
			if (options <= 10) {
				break;
			}
			os.reset();
			options -= 10;// 每次减少10
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);// 这里压缩options%，把压缩后的数据存放到os中
		}
		byte[] bytes = os.toByteArray();/* BASE64编码 */
		// Base64.DEFAULT wraps the output with line breaks, and those break characters are part of
		// the JSON string sent.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	private void initViews() {
		((RelativeLayout) findViewById(R.id.mine_info_portrait)).setOnClickListener(this);
		((ImageView) findViewById(R.id.mine_info_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.mine_info_save)).setOnClickListener(this);

		avatarView = (CircularNetworkImageView) findViewById(R.id.mine_info_portrait_iv);
		nameEdit = (EditText) findViewById(R.id.mine_info_name);
		phoneEdit = (EditText) findViewById(R.id.mine_info_phone);
		addressEdit = (EditText) findViewById(R.id.mine_info_address);
		accountEdit = (EditText) findViewById(R.id.mine_info_account);
		SharedPreferences sp = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		// The stored login phone is shown only until loadUserInfo's reply replaces it with
		// contactPhone.
		phoneEdit.setText(sp.getString("user_phone", ""));

		genderGroup = (RadioGroup) findViewById(R.id.mine_info_gender);
		maleRadio = (RadioButton) findViewById(R.id.mine_info_gender_rb1);
		// Male is checked by default; the server reply then checks one of the two buttons.
		maleRadio.setChecked(true);
		femaleRadio = (RadioButton) findViewById(R.id.mine_info_gender_rb2);
	}

	private void loadUserInfo() {
		JSONObject object = new JSONObject();
		try {
			object.put("userPhoneId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonPostRequest jsonPostRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl + "register/queryUserPhoneDetailed.do", object, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// An empty reply changes nothing. A status other than 1 shows only the server's
				// message.
				if (response.length() > 0) {
					String message = response.optString("message");
					int status = response.optInt("status");
					if (status == 1) {

						String nickName = response.optString("nickName");
						nameEdit.setText(nickName);

						String memo = response.optString("memo");
						// The address field is shown from "memo", and the text "无" is shown as
						// empty; updateUserInfo sends the field back under "address".
						if ("".equals(memo) || "无".equals(memo)) {
							addressEdit.setText("");
						} else {
							addressEdit.setText(memo);
						}
						String headImg = response.optString("headImg");
						// headImg is a path appended to ossImageBucketUrl and loaded through the
						// shared ImageLoader; an empty value shows the default icon.
						if (headImg != null && !"".equals(headImg)) {
							avatarView.setImageUrl(TytApplication.ossImageBucketUrl + headImg, imageLoader);
						} else {
							avatarView.setDefaultImageResId(R.drawable.icon1_134);
						}

						int sex = response.optInt("sex");
						// Only 1 selects male, and any other value, including a missing key (read
						// as 0), selects female. This matches updateUserInfo, which sends 1 or 2.
						if (sex == 1) {
							maleRadio.setChecked(true);
						} else {
							femaleRadio.setChecked(true);
						}

						// The contact phone comes from "contactPhone", the key updateUserInfo
						// sends it under; the account field from "accountsReceivable".
						String contactPhone = response.optString("contactPhone");
						phoneEdit.setText(contactPhone);
						String accountsReceivable = response.optString("accountsReceivable");
						accountEdit.setText(accountsReceivable);

					} else {
						showToast(message);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(R.string.request_failure);
			}
		});
		requestQueue.add(jsonPostRequest);
	}

	private void updateUserInfo() {
		SharedPreferences sharedPreferences = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		// Reads user_id again, then sends every form field, trimmed, in one request.
		userId = sharedPreferences.getString("user_id", "");
		// 修改用户信息
		JSONObject object = new JSONObject();
		try {
			object.put("userPhoneId", userId);
			object.put("name", nameEdit.getText().toString().trim());
			object.put("sex", (maleRadio.isChecked() ? 1 : 2));
			object.put("contactPhone", phoneEdit.getText().toString().trim());
			object.put("address", addressEdit.getText().toString().trim());
			object.put("accountsReceivable", accountEdit.getText().toString().trim());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JsonPostRequest jsonPostRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl + "register/updateUserPhoneAll.do", object, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.length() > 0) {
					String message = response.optString("message");
					int status = response.optInt("status");
					if (status == 1) {
						// The result is set before finish so MineActivity receives OK for request
						// 21 and reloads.
						setResult(RESULT_OK);
						MineInfoActivity.this.finish();
						showToast(message);
					} else {
						showToast(message);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(R.string.request_failure);
			}
		});
		requestQueue.add(jsonPostRequest);

	}

	/**
	 * The photo goes to a file we name, so the camera returns no data and onActivityResult must
	 * rebuild the path from pictureName. The hour is the 24-hour HH field, so shots twelve hours
	 * apart get different names.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 下面这句指定调用相机拍照后的照片存储的路径
		DateFormat formatter = new DateFormat();
		// Each shot gets a date-time stamped name built from a Calendar in Locale.CHINA.
		pictureName = "MyHeadPortrait_" + formatter.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

		File cameraFile = new File(TytApplication.imageCachePath, pictureName);
		// picturePath is kept for the crop screen, and pictureName lets onActivityResult rebuild
		// the same file's Uri.
		picturePath = cameraFile.getPath();

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, 1);
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The gallery result comes back as a content Uri in data, which onActivityResult turns
		// into a file path.
		startActivityForResult(intent, 2);
	}

	@Override
	public void a(ActionSheet actionSheet, int index) {
		// Index 0 runs takePhoto and 1 runs pickPhoto; any other index does nothing.
		switch (index) {
		case 0:
			takePhoto();
			break;
		case 1:
			pickPhoto();
			break;
		}
	}

	@Override
	public void a(ActionSheet actionSheet, boolean isCancle) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 调用相机拍照
				// The media scanner broadcast for the new file runs before the crop screen opens.
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(TytApplication.imageCachePath, pictureName));
				scanIntent.setData(uri);
				sendBroadcast(scanIntent);
				Intent cameraCropIntent = new Intent(MineInfoActivity.this, CropPictureActivity.class);
				cameraCropIntent.putExtra("path", picturePath);
				startActivityForResult(cameraCropIntent, 3);
				break;
			case 2:// 直接从相册获取
				Uri galleryUri = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				// Asks the gallery's content Uri for its file path. A null cursor, an empty result
				// or a missing DATA column each end here without cropping.
				Cursor cursor = getContentResolver().query(galleryUri, proj, null, null, null);
				if (cursor == null) {
					break;
				}
				boolean found = cursor.moveToFirst();
				int column_index = cursor.getColumnIndex(proj[0]);
				String galleryPath = found && column_index >= 0 ? cursor.getString(column_index) : null;
				// The cursor is closed before any break, so every path after the query releases
				// it.
				cursor.close();
				if (galleryPath == null) {
					break;
				}
				Intent galleryCropIntent = new Intent(MineInfoActivity.this, CropPictureActivity.class);
				galleryCropIntent.putExtra("path", galleryPath);
				startActivityForResult(galleryCropIntent, 3);
				break;
			case 3:
				Bitmap bitmap = null;
				if (data != null) {
					// The crop screen returns the image as encoded bytes under "bitmap";
					// decodeByteArray gives null for bytes it cannot decode, and then nothing
					// happens.
					byte[] bitmapBytes = data.getByteArrayExtra("bitmap");
					bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
				}

				if (bitmap != null) {
					saveAvatar(bitmap);
					avatarView.setImageBitmap(bitmap);
					uploadAvatar(data.getStringExtra("suffix"), bitmap);
					// Set once the avatar is saved locally and its upload queued, so both back
					// paths then return OK.
					edited = true;
				}

				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity.
		if (edited)
			setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_info_back:
			if (edited)
				setResult(RESULT_OK);
			finish();
			break;
		case R.id.mine_info_save:
			updateUserInfo();
			break;
		case R.id.mine_info_portrait:
			// The theme is set before the action sheet is built. This activity is passed in as the
			// listener, and it implements the sheet's callback type through the two a methods.
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.a(MineInfoActivity.this, f()).a("取消").a("拍照", "从相册选取").a(true).a(MineInfoActivity.this).b();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_info);

		requestQueue = RequestHelper.getRequestQueue();
		imageLoader = RequestHelper.getImageLoader();
		SharedPreferences sharedPreferences = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		// userId must be read before loadUserInfo, and initViews must run before it because the
		// reply writes into those views.
		userId = sharedPreferences.getString("user_id", "");

		initViews();
		loadUserInfo();
	}

}
