/*
 * Lets the user place a picture under a fixed crop frame and returns the framed region. The image
 * at the "path" extra is decoded and rotated upright. A one-finger drag moves the ImageView's
 * matrix and a two-finger pinch scales it. On confirm, the whole window is captured, the
 * CropView's frame is cut out, compressed to JPEG and returned as bytes with the file's extension.
 * A global-layout listener is given this activity and the screen metrics, and the crop listener is
 * given the top offset.
 */
package com.milevia.tyt.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.util.BitmapUtils;
import com.milevia.tyt.widget.CropView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CropPictureActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	Bitmap sourceBitmap;//代表原始图（已经经过角度转正）
	Matrix matrix = new Matrix();
	CropView cropView;
	/**
	 * Snapshot taken when a gesture starts; each move rebuilds the matrix from it, so deltas are
	 * applied once instead of piling up.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Gesture state: 0 is idle, 1 is a one-finger drag, 2 is a two-finger pinch.
	 */
	private int mode = 0;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger spacing when the pinch began; it is the denominator of the scale factor.
	 */
	private float oldDist = 1.f;
	
	ImageView srcPicView;
	private View okButton;
	private View cancelButton;
	
	private String path;//原始图的存储路径
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_crop);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		path = getIntent().getStringExtra("path");
		srcPicView = (ImageView) findViewById(R.id.crop_src_pic);
		srcPicView.setOnTouchListener(this);
		srcPicView.getViewTreeObserver().addOnGlobalLayoutListener(new CropLayoutListener(this, metrics));
		okButton = findViewById(R.id.crop_ok);
		cancelButton = findViewById(R.id.crop_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void initCropView(int width, int height, int top){
		/**初始化原始图*/
		//读取图片角度并转正
		try {
			int degree = BitmapUtils.getPictureDegree(path);
			sourceBitmap = BitmapUtils.decodeBitmap(path);
			// Only an IOException from these three calls ends the activity; on success
			// sourceBitmap holds the upright image that onDestroy later recycles.
			sourceBitmap = BitmapUtils.rotateBitmap(degree, sourceBitmap);
		} catch (IOException e) {
			e.printStackTrace();
			//读取失败则不剪裁，直接返回
			finish();
			return;
		}
		
		//初始化cropview
		cropView = new CropView(this);
		cropView.setCropWidth(width);
		cropView.setCropHeight(height);
		cropView.setCropListener(new CropViewListener(this, top));
		// addContentView lays the full-size CropView over the existing layout, so its crop
		// coordinates are measured inside the content area and leave out the status bar.
		addContentView(cropView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//退出
		case R.id.crop_cancel:
			finish();
			break;
		//保存图片
		case R.id.crop_ok:
			Bitmap cropedBitmap = cropBitmap();
			//将裁剪后的图片转化为字节数组
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 50 keeps the byte array small enough to pass in the result Intent.
			cropedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			byte[] headByte = baos.toByteArray();
			Intent intent = new Intent();
			intent.putExtra("bitmap", headByte);
			// Takes the text after the last dot: "/sdcard/photo.jpg" gives "jpg". With no dot,
			// lastIndexOf is -1, so the whole path is used.
			intent.putExtra("suffix", path.substring(path.lastIndexOf(".")+1));
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sourceBitmap!=null){
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// ACTION_MASK removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match
		// whichever finger caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			mode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers 10 pixels apart or less start no pinch, so a tiny spacing never becomes the
			// denominator.
			if(oldDist>10f){
				savedMatrix.set(matrix);
				calculateMidPoint(midPoint, event);
				mode = 2;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; a finger still down moves nothing until a new
			// ACTION_DOWN.
			mode =0;
			break;
		case MotionEvent.ACTION_MOVE:
			if(mode==1){
				matrix.set(savedMatrix);
				// Moves by the total distance since the finger went down: down at (100,200) and
				// now at (130,180) shifts the saved matrix by (30,-20).
				matrix.postTranslate(event.getX()-startPoint.x, event.getY()-startPoint.y);
			}else if(mode==2){
				float newDist = spacing(event);
				if(newDist>10f){
					matrix.set(savedMatrix);
					// Fingers that started 100 pixels apart and are now 150 apart give a scale of
					// 1.5 around the start midpoint.
					float scale = newDist/oldDist;
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}
		view.setImageMatrix(matrix);
		// Returning true consumes ACTION_DOWN, which keeps the later MOVE and UP events coming to
		// this listener.
		return true;
	}
	/**
	 * Straight-line distance between the first two pointers: dx 60 and dy 80 give 100. Only called
	 * when at least two pointers are down.
	 */
	private float spacing(MotionEvent event){
		float x = event.getX(0)-event.getX(1);
		float y = event.getY(0)-event.getY(1);
		return (float) Math.sqrt(x*x+y*y);
	}
	
	private void calculateMidPoint(PointF point, MotionEvent event){
		float x = event.getX(0)+event.getX(1);
		float y = event.getY(0)+event.getY(1);
		point.set(x/2, y/2);
	}
	
	private Bitmap cropBitmap(){
		Bitmap headBitmap;
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);		
		// The decor view's capture includes the status bar, but the crop coordinates do not. So
		// rect.top is added: a crop top of 200 with a 60-pixel bar reads from row 260.
		int statusBarHeignt = rect.top;
		int x = cropView.getCropLeft();
		int y = cropView.getCropTop();
		headBitmap = Bitmap.createBitmap(view.getDrawingCache(), x, y+statusBarHeignt, cropView.getCropWidth(), cropView.getCropHeight());
		view.destroyDrawingCache();
		return headBitmap;
	}
	
}
