/*
 * Asks generationQrCode.do for the user's QR content of type "c" and draws it with ZXing as a
 * black-on-transparent bitmap half the screen width across. The window is stretched to fill the
 * screen. Tapping the back icon or anywhere on the layout closes it with the same dropdown
 * animation MineActivity uses to open it.
 */
package com.milevia.tyt.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MyQrcodeActivity.java
 * @Description: 我的二维码
 * 
 */
public class MyQrcodeActivity extends BaseActivity {

	private ImageView backButton;
	ImageView qrcodeImage;
	private LinearLayout layout;

	private RequestQueue requestQueue;
	private String userId;

	/**
	 * 生成二维码
	 * 
	 * @param string
	 * @param width
	 *            宽度
	 * @return
	 * @throws WriterException
	 */
	private Bitmap createQrBitmap(String string, int width) throws WriterException {
		int QR_WIDTH = width;
		int QR_HEIGHT = width;

		// The UTF-8 hint lets non-ASCII content be encoded.
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

		BitMatrix bitMatrix = new MultiFormatWriter().encode(string, // 内容	
				BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

		// Sizes come from the matrix itself, so the bitmap always matches what encode returned.
		int matrixWidth = bitMatrix.getWidth();
		int matrixHeight = bitMatrix.getHeight();
		int[] pixels = new int[matrixWidth * matrixHeight];
		for (int y = 0; y < matrixHeight; y++) {
			for (int x = 0; x < matrixWidth; x++) {
				if (bitMatrix.get(x, y)) {
					// The array is row-major: with matrixWidth 540, cell (x=5, y=2) is index
					// 2×540+5 = 1085. Set cells become opaque black; cells left at 0 are fully
					// transparent in ARGB_8888.
					pixels[y * matrixWidth + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
		// A stride of matrixWidth copies one matrix row per bitmap row.
		bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
		return bitmap;
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.mine_code_back);
		qrcodeImage = (ImageView) findViewById(R.id.mine_code_img);
		layout = (LinearLayout) findViewById(R.id.mine_code_layout);

		backButton.setOnClickListener(clickListener);
		layout.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mine_code_back:
			case R.id.mine_code_layout:
				finish();
				// Called after finish so the dropdown animation replaces the default close
				// transition.
				MyQrcodeActivity.this.overridePendingTransition(R.anim.dropdown_mask_in, R.anim.dropdown_mask_out);
				break;
			}
		}
	};

	private void loadQrCode() {
		SharedPreferences sharedPreferences = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("user_id", "");
		JSONObject object = new JSONObject();
		try {
			object.put("userPhoneId", userId);
			object.put("qrCodeType", "c");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JsonPostRequest jsonPostRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl + "register/generationQrCode.do", object, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// An empty reply does nothing, and a status other than 1 shows only the message.
				if (response.length() > 0) {
					String message = response.optString("message");
					int status = response.optInt("status");
					if (status == 1) {
						String qrContent = response.optString("qrCode");
						try {
							// Half the screen width: a 1080-pixel-wide screen gives a 540×540
							// request.
							int size = getResources().getDisplayMetrics().widthPixels / 2;
							qrcodeImage.setImageBitmap(createQrBitmap(qrContent, size));
						} catch (WriterException e) {
							e.printStackTrace();
						}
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_qrcode);
		// Forces the window to fill the screen whatever size the theme gives it.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		requestQueue = RequestHelper.getRequestQueue();

		SharedPreferences sharedPreferences = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("user_id", "");

		initViews();
		loadQrCode();
	}

}
