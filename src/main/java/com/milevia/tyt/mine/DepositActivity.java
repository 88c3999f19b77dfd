/*
 * Top-up screen. The user picks an amount in a multi-line radio group whose changes go to a
 * DepositCheckListener built with this activity; costView shows the amount to spend. The deposit
 * button shows a success toast and closes the screen, and the back button just closes it.
 */
package com.milevia.tyt.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.widget.MultiLineRadioGroup;

public class DepositActivity extends BaseActivity implements View.OnClickListener{

	private RequestQueue requestQueue;
	
	private MultiLineRadioGroup radioGroup;
	//当前需要消费额度
	private TextView costView;
	private Button depositButton;
	private ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_deposit);
		requestQueue = RequestHelper.getRequestQueue();
		initViews();
	}
	
	private void initViews(){
		backButton = (ImageView) findViewById(R.id.mine_deposit_back);
		radioGroup = (MultiLineRadioGroup) findViewById(R.id.mine_deposit_radiogroup);
		costView = (TextView) findViewById(R.id.mine_deposit_cost);
		depositButton = (Button) findViewById(R.id.mine_deposit_button);
		
		backButton.setOnClickListener(this);
		depositButton.setOnClickListener(this);
		
		radioGroup.setOnCheckedChangeListener(new DepositCheckListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_deposit_back:
			finish();
			break;
		case R.id.mine_deposit_button:
			showSuccessAndFinish();
			break;
		}
	}
	
	private void showSuccessAndFinish(){
		// The toast is shown before finish; a toast stays on screen after the activity that showed
		// it closes.
		showToast("充值成功");
		finish();
	}
}
