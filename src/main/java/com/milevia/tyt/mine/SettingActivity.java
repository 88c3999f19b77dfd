/*
 * Settings screen that shows the installed version name and routes each row tap. The version row
 * asks ServerConfigLoader to check for updates. The instruction, FAQ and about rows open
 * SettingWebActivity with a server URL and a title string resource id. The change-password row
 * starts ResetPwdActivity for a result, and a successful result closes this screen with RESULT_OK.
 * The exit button opens a ConfirmDialog whose listener receives this activity, and logout posts
 * the logout request to the server.
 */
package com.milevia.tyt.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.login.ResetPwdActivity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.util.ServerConfigLoader;
import com.milevia.tyt.widget.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 *
 */
public class SettingActivity extends BaseActivity implements OnClickListener{

	private ImageView backButton;
	private TextView versionView;
	private LinearLayout versionLayout, instructionLayout, questionsLayout, aboutUsLayout, modifyPwdLayout;
	private Button exitButton;
	private RequestQueue requestQueue;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting);
		
		// Read once at creation; logout sends this id, and an empty string is used when no login
		// is stored.
		userId = getSharedPreferences("login_user", MODE_PRIVATE).getString("user_id", "");
		requestQueue = RequestHelper.getRequestQueue();
		initViews();
		showVersion();
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		backButton = (ImageView) findViewById(R.id.mine_setting_back);
		versionView = (TextView) findViewById(R.id.mine_setting_current_version);
		versionLayout = (LinearLayout) findViewById(R.id.mine_setting_version);
		instructionLayout = (LinearLayout) findViewById(R.id.mine_setting_instruction);
		questionsLayout = (LinearLayout) findViewById(R.id.mine_setting_questions);
		aboutUsLayout = (LinearLayout) findViewById(R.id.mine_setting_about_us);
		modifyPwdLayout = (LinearLayout) findViewById(R.id.mine_setting_modify_pwd);
		exitButton = (Button) findViewById(R.id.mine_setting_exit_button);
		
		backButton.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		instructionLayout.setOnClickListener(this);
		questionsLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		modifyPwdLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
	}
	
	
	/**
	 * 显示版本
	 */
	private void showVersion(){
		try {
			// Reads the version name of this app's own package; if the lookup throws
			// NameNotFoundException, the version text is left as the layout set it.
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			String version = info.versionName;
			versionView.setText("当前版本" + version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.mine_setting_back:
			finish();
			break;
		case R.id.mine_setting_version:
			 ServerConfigLoader loader = new ServerConfigLoader(this);
			 loader.checkVersion(requestQueue, true);
			
			break;
		case R.id.mine_setting_instruction:
			Intent instructIntent = new Intent(this, SettingWebActivity.class);
			String instructionUrl = TytApplication.serverBaseUrl+"view/showInstructionManual.do";
			instructIntent.putExtra("url", instructionUrl);
			// 用字符串资源id指定要显示的标题
			instructIntent.putExtra("title", R.string.mine_setting_instruction);
			startActivity(instructIntent);
			break;
		case R.id.mine_setting_questions:
			Intent questionIntent = new Intent(this, SettingWebActivity.class);
			String questionsUrl = TytApplication.serverBaseUrl+"view/showCommonProblem.do";
			questionIntent.putExtra("url", questionsUrl);
			// The title is passed as a string resource id, which SettingWebActivity reads with
			// getIntExtra.
			questionIntent.putExtra("title", R.string.mine_setting_questions);
			startActivity(questionIntent);
			break;
		case R.id.mine_setting_about_us:
			Intent aboutIntent = new Intent(this,SettingWebActivity.class);
			String aboutUrl = TytApplication.serverBaseUrl +"view/showAboutUs.do";
			aboutIntent.putExtra("url", aboutUrl);
			aboutIntent.putExtra("title", R.string.mine_setting_about_us);
			startIntent(aboutIntent);
			break;
		case R.id.mine_setting_modify_pwd:
			Intent modifyIntent = new Intent(this, ResetPwdActivity.class);
			modifyIntent.putExtra("phone", "");
			modifyIntent.putExtra("reset", true);
			// Request code 0 must match the check in onActivityResult for the password result to
			// be acted on.
			startActivityForResult(modifyIntent, 0);
			break;
		case R.id.mine_setting_exit_button:
			ConfirmDialog exitDialog = new ConfirmDialog(SettingActivity.this, "是", "否", "确定退出登录？");
			exitDialog.show();
			// The listener receives both the activity and the dialog it belongs to.
			exitDialog.setConfirmListener(new ExitConfirmListener(this, exitDialog));
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 修改密码成功后结束此界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful result for request 0 counts: this screen passes RESULT_OK on to the
		// screen that started it and closes. A cancelled password change keeps settings open.
		if (resultCode == RESULT_OK && requestCode == 0) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	
	/**
	 * 退出登录
	 */
	final void logout() {
		// Package-private and final, so classes in this package can call it but subclasses cannot
		// override it; the outcome is handled by LogoutSuccessListener and LogoutErrorListener.
		JSONObject json = new JSONObject();
		try {
			json.put("userPhoneId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest postRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl + "register/loginOut.do", 
				json, new LogoutSuccessListener(this), new LogoutErrorListener(this));
		requestQueue.add(postRequest);
	}

}
