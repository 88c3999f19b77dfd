/*
 * Share screen that shows a QR code image and sends a WeChat message through the app-wide IWXAPI
 * from TytApplication. initViews renders the code into the image view once. The WeChat button
 * calls shareToWeixin with 0, which chooses the chat-session scene. Each message carries an
 * app-extend object and a transaction id built from a prefix and the current time in milliseconds.
 */
package com.milevia.tyt.mine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Hashtable;

/**
 * 分享界面
 */
public class ShareActivity extends BaseActivity implements OnClickListener {
	
	private ImageView backButton, qrCodeView;
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_share);
		wxApi = TytApplication.getInstance().getWxApi();
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.mine_share_back);
		qrCodeView = (ImageView) findViewById(R.id.mine_share_qrcode);
		backButton.setOnClickListener(this);
       
		try {
			// The image view's current width is used as both sides of the square code.
			qrCodeView.setImageBitmap(createQrCode("123", qrCodeView.getWidth()));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		Button weixinButton = (Button) findViewById(R.id.mine_share_weixin);
		weixinButton.setOnClickListener(this); 
		
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.mine_share_back:
			finish();
			break;
		case R.id.mine_share_weixin:
			shareToWeixin(0);
			break;
		default:
			break;
		}
	}
	
	private Bitmap createQrCode(String data, int length) throws WriterException {
		
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Encodes the data as a QR code matrix requested at length by length; the pixel buffer
		// below is sized from the matrix's own width and height.
		BitMatrix matrix = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, length, length);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		
		for (int y = 0; y < height; y++) {
		
			for (int x = 0; x < width; x++) {
			   // Pixels are stored row by row at index y * width + x, so with width 3 the cell at
			   // x=1, y=2 goes to index 7. Set modules become opaque black, and all other pixels
			   // stay 0, which is fully transparent in ARGB_8888.
			   if (matrix.get(x, y)) {
				   pixels[y * width + x] = 0xff000000;
			   }
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	/**
	 * 分享到微信
	 * @param flag 判断是不是朋友圈
	 */
	private void shareToWeixin(int flag) {
		
		WXAppExtendObject appExtend = new WXAppExtendObject();
		appExtend.extInfo = "this is ext info";
		
		WXMediaMessage message = new WXMediaMessage();
		message.title = "this is title";
		message.description = "this is description";
		message.mediaObject = appExtend;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		
		req.transaction = createTransactionId("appdata");
		req.message = message;
		// A flag of 0 sends to a chat session; any other value posts to the timeline.
		req.scene = flag == 0? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		
		wxApi.sendReq(req);
		
	}

	/**
	 * 创建请求的唯一标志
	 */
	private String createTransactionId(String type) {
		// A null type yields only the millisecond count; otherwise the prefix comes first, so
		// "appdata" at 12345 ms gives "appdata12345".
		return type == null? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
}
