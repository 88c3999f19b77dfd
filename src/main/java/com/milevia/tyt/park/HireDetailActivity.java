/*
 * Shows one monthly rental, taken from the launching intent's "hire" parcelable, and lets the user
 * pay for it. It can also be cancelled when the intent's "cancel" extra is true. onCreate reads
 * the entry, the shared request queue and the stored user id, fills the views from the entry, and
 * then posts a query for its details. Paying and cancelling each post their own request to
 * listener classes that are given this activity. A RESULT_OK for request code 19 closes this
 * screen and passes a success flag back to the caller.
 */
package com.milevia.tyt.park;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.entity.HireEntity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月租车位详情
 */
public class HireDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in onCreate. initViews and every request method dereference it, so it
     * must be non-null.
     */
    HireEntity hire;
    private RequestQueue requestQueue;
    private ImageView backButton;
    TextView nameText;
    TextView addressText;
    TextView timeText;
    TextView weekendText;
    TextView dateText;
    TextView priceText;
    private Button payButton;
    private String userId;

    /**
     * Fills the views from the passed entry. For example, a start of 08:00 and an end of 18:00
     * show as 出租时间段：08:00~18:00, and a price of 300 shows as 300元.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.park_hire_detail_back);
        backButton.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.park_hire_detail_name);
        addressText = (TextView) findViewById(R.id.park_hire_detail_address);
        timeText = (TextView) findViewById(R.id.park_hire_detail_time);
        weekendText = (TextView) findViewById(R.id.park_hire_detail_weekend);
        dateText = (TextView) findViewById(R.id.park_hire_detail_date);
        priceText = (TextView) findViewById(R.id.park_hire_detail_price);
        payButton = (Button) findViewById(R.id.park_hire_detail_pay);
        payButton.setOnClickListener(this);

        nameText.setText(hire.getParkName());
        addressText.setText(hire.getAddress());
        timeText.setText("出租时间段：" + hire.getStartTime() + "~" + hire.getEndTime());
        weekendText.setText(hire.isWeekendIncluded() ? "含周末" : "不含周末");
        priceText.setText(hire.getPrice() + "元");

        // The cancel control keeps its layout visibility and gets no click handler unless the
        // "cancel" extra is true.
        TextView parkCancelButton = (TextView) findViewById(R.id.park_hire_detail_cancel);
        if (getIntent().getBooleanExtra("cancel", false)) {
            parkCancelButton.setVisibility(View.VISIBLE);
            parkCancelButton.setOnClickListener(this);
        }
    }

    /**
     * 查询月租车位信息
     */
    private void requestHireInfo() {
        // The record is identified by its lease record number together with its effective start
        // time.
        JSONObject param = new JSONObject();
        try {
            param.put("leaseRecordNo", hire.getLeaseRecordNo());
            param.put("effectiveStartTime", hire.getEffectiveStartTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest postReq = new JsonPostRequest(Request.Method.POST, TytApplication.serverBaseUrl +
                "parkingSubscribe/v1_1/parkHireInfoById.do", param, new HireInfoSuccessListener(this),
                new HireInfoErrorListener(this));
        requestQueue.add(postReq);
    }

    /**
     * 付款
     */
    private void payOrder() {
        JSONObject param = new JSONObject();
        try {
            param.put("hireUserId", userId);
            param.put("leaseRecordNo", hire.getLeaseRecordNo());
            // hireStatus is always sent as 3. hireStatusWhe is 3 when the entry's status is
            // already 3 and 2 otherwise, so an entry with status 1 sends hireStatus 3 and
            // hireStatusWhe 2.
            if (hire.getHireStatus() == 3) {
                param.put("hireStatus", 3);
                param.put("hireStatusWhe", 3);
            } else {
                param.put("hireStatus", 3);
                param.put("hireStatusWhe", 2);
            }
            param.put("effectiveStartTime", hire.getEffectiveStartTime());
            param.put("leaseUserId", hire.getLeaseUserId());
            param.put("leaseParkId", hire.getLeaseParkId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonPostRequest postReq = new JsonPostRequest(Request.Method.POST, TytApplication.serverBaseUrl +
                "parkingSubscribe/v1_1/parkOrder.do", param, new PayOrderSuccessListener(this), new
                PayOrderErrorListener(this));
        requestQueue.add(postReq);
    }

    private void cancelHire() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在取消租用，请稍候");
        // Touching outside does not close the dialog. The dialog is passed to both listeners.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        JSONObject param = new JSONObject();
        try {
            param.put("hireUserId", userId);
            param.put("leaseRecordNo", hire.getLeaseRecordNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest postReq = new JsonPostRequest(Request.Method.POST, TytApplication.serverBaseUrl +
                "parkingSubscribe/parkHireCancell.do", param, new CancelHireSuccessListener(this, progressDialog),
                new CancelHireErrorListener(this, progressDialog));
        requestQueue.add(postReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_hire_detail);

        // Must come before initViews and requestHireInfo, which both read hire.
        hire = getIntent().getParcelableExtra("hire");
        requestQueue = RequestHelper.getRequestQueue();

        SharedPreferences preferences = getSharedPreferences(
                "login_user", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");

        initViews();
        requestHireInfo();
    }

    /**
     * Only request code 19 with RESULT_OK is handled. A success extra is passed back as
     * success=true; otherwise RESULT_OK is returned without data. Both paths close this screen,
     * and all other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 19) {
            if (data != null && data.getBooleanExtra("success", false)) {
                Intent result = new Intent();
                result.putExtra("success", true);
                setResult(RESULT_OK, result);
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The pay control calls payOrder. The cancel control reaches cancelHire only when
        // initViews attached this listener to it.
        switch (view.getId()) {
            case R.id.park_hire_detail_back:
                finish();
                break;
            case R.id.park_hire_detail_pay:
                payOrder();
                break;
            case R.id.park_hire_detail_cancel:
                cancelHire();
                break;
            default:
                break;
        }
    }
}
