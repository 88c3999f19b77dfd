/*
 * Removes one bound plate after the user confirms. onCreate reads the plate number, list position,
 * plate id and plate count from the starting intent and shows the number. The confirm button
 * refuses when count is 1; otherwise it opens a yes/no dialog whose listener receives this
 * activity and the dialog. deletePlate shows a progress dialog, posts the user id, plate id and
 * number, and passes that dialog to both the response and the error handler so either can close
 * it.
 */
package com.milevia.tyt.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.widget.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车牌删除页面
 *
 */
public class PlateDeleteActivity extends BaseActivity implements OnClickListener {
    private ImageView backButton;
    private Button plateNumberButton;
    private Button confirmButton;

    int position;
    String plateNumber;
    int plateId;

    private RequestQueue requestQueue;
    private String userId;

    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_plate_manage_del);
        requestQueue = RequestHelper.getRequestQueue();
        userId = getSharedPreferences("login_user", MODE_PRIVATE).getString("user_id", "");

        plateNumber = getIntent().getStringExtra("number");
        // Missing position or plateid extras default to 0.
        position = getIntent().getIntExtra("position", 0);
        plateId = getIntent().getIntExtra("plateid", 0);

        // Defaults to 1, so an intent without "count" is treated as having a single plate, and
        // deletion is refused.
        count = getIntent().getIntExtra("count", 1);

        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.plate_manage_del_back);
        plateNumberButton = (Button) findViewById(R.id.plate_manage_del);
        confirmButton = (Button) findViewById(R.id.plate_manage_del_button);

        plateNumberButton.setText(plateNumber);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plate_manage_del_back:
                finish();
                break;
            case R.id.plate_manage_del_button:
                // A count of exactly 1 shows the refusal toast and sends nothing; any other value,
                // including 0, opens the confirmation dialog.
                if (count == 1) {
                    showToast("无法删除，至少绑定一个车牌");
                } else {
                    showDeleteConfirm();
                }
                break;
            default:
                break;
        }
    }

    private void showDeleteConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(this, "是", "否", "确定删除此车牌？");
        dialog.show();
        dialog.setDialogListener(new PlateDeleteConfirmListener(this, dialog));
    }

    void deletePlate(int plateid, String plateNumber) {
        // The id is read again from preferences just before the request, so the currently stored
        // login is sent.
        userId = getSharedPreferences("login_user", MODE_PRIVATE).getString("user_id", "");

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在删除车牌");
        // Taps outside the dialog do not close it while the request runs.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        JSONObject params = new JSONObject();
        try {
            params.put("userPhoneId", userId);
            params.put("userPlateId", plateid);
            params.put("licensePlateNumber", plateNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest req = new JsonPostRequest(Request.Method.POST, TytApplication.serverBaseUrl
                + "plate/v1_1/deleteUserPlate.do", params, new PlateDeleteResponse(this,
                progressDialog), new PlateDeleteError(this, progressDialog));
        requestQueue.add(req);
    }
}
