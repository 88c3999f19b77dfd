/*
 * Lists the user's plates and lets them add a new one through a custom on-screen keyboard.
 * onCreate finds the views, builds a PlateKeyboardHelper bound to the plate field and fetches the
 * whole plate list. The response and error handlers for that fetch receive this activity and a
 * progress dialog. Adding checks the text against a plate pattern before posting it. A result with
 * request code 100 carries the position of a removed plate: onActivityResult drops that row and
 * shows or hides the add button by the new count. The plates list, adapter, add views and keyboard
 * helper are package-visible, so same-package handler classes can reach them.
 */
package com.milevia.tyt.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.PlateKeyboardHelper;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.entity.PlateEntity;
import com.milevia.tyt.widget.PopupDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车牌管理页面
 *
 */
public class PlateManageActivity extends BaseActivity implements OnClickListener {
    private ImageView backButton;
    private ListView plateListView;
    LinearLayout addButton;

    LinearLayout addLayout;
    EditText plateEditText;
    private Button confirmButton;

    private RequestQueue requestQueue;
    private String userId;

    List<PlateEntity> plates;
    PlateListAdapter adapter;

    private PopupDialog addPopup;
    PlateKeyboardHelper keyboardHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_plate_manage);
        requestQueue = RequestHelper.getRequestQueue();
        userId = getSharedPreferences("login_user", MODE_PRIVATE).getString("user_id", "");

        initViews();

        // Built after initViews because it needs plateEditText, which initViews looks up.
        keyboardHelper = new PlateKeyboardHelper(this, this, plateEditText);
        
        loadPlates();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.mine_plate_manage_back);
        plateListView = (ListView) findViewById(R.id.mine_plate_manage_listview);
        addButton = (LinearLayout) findViewById(R.id.mine_plate_manage_add);
        addLayout = (LinearLayout) findViewById(R.id.plate_manage_add_layout);
        plateEditText = (EditText) findViewById(R.id.plate_manage_add_edittext);
        // 禁用系统输入法
        if (Build.VERSION.SDK_INT <= 10) {
            // On API 10 and below the field gets no input type, so no system keyboard opens for
            // it.
            plateEditText.setInputType(InputType.TYPE_NULL);
        } else {
            // Newer versions keep the soft input hidden for the window and also switch off showing
            // it on focus, calling the EditText method by reflection.
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                // Any failure in finding or calling the method is caught and printed, and then
                // only the window-level setting applies.
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(plateEditText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        plateEditText.setOnTouchListener(new PlateEditTouchListener(this));
        confirmButton = (Button) findViewById(R.id.plate_manage_add_confirm);

        // 设置adapter
        plates = new ArrayList<PlateEntity>();
        // The adapter receives the request queue as well as the list, and plates starts empty.
        adapter = new PlateListAdapter(this, requestQueue, plates);
        plateListView.setAdapter(adapter);

        // 设置点击事件
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    /**
     * 读取车牌数据
     */
    private void loadPlates() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在获取数据，请稍候");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        JSONObject params = new JSONObject();
        try {
            // Only the user id is sent, so the whole list comes back in one request with no
            // paging.
            params.put("userPhoneId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest req = new JsonPostRequest(Request.Method.POST, TytApplication.serverBaseUrl
                + "plate/v1_1/queryUserPlate.do", params, new PlateListResponse(this,
                progressDialog), new PlateListError(this, progressDialog));
        requestQueue.add(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The position defaults to 0 if the extra is missing, which removes the first
                    // row. Example: with 3 plates, removing one leaves 2, which is under 3, so the
                    // add button shows again; 3 or more hides it.
                    int position = data.getIntExtra("position", 0);
                    plates.remove(position);
                    adapter.notifyDataSetChanged();

                    if (plates.size() < 3) {
                        addButton.setVisibility(View.VISIBLE);
                    } else {
                        addButton.setVisibility(View.GONE);
                    }
                    break;
                case 101:
                    // Dismissed only when a popup exists and is currently showing.
                    if (addPopup != null && addPopup.isShowing()) addPopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the custom keyboard if it is open; only a press while it is
        // hidden leaves the screen.
        if (keyboardHelper.keyboardShown) {
            keyboardHelper.hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_plate_manage_back:
                finish();
                break;
            case R.id.mine_plate_manage_add:
                // isShown is false when the layout or any ancestor is hidden, so the 300 ms
                // fade-in runs only while the form is not visible.
                if (!addLayout.isShown()) {
                    AlphaAnimation anim = new AlphaAnimation(0, 1);
                    anim.setDuration(300);
                    addLayout.startAnimation(anim);
                    addLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.plate_manage_add_confirm:
                String plateText = plateEditText.getText().toString();
                if (TextUtils.isEmpty(plateText)) {
                    showToastById(R.string.payment_plate_input_hint);
                } else {
                    // Accepts exactly seven characters: one CJK ideograph in the range U+4E00 to
                    // U+9FA5, one uppercase Latin letter, then five digits or uppercase letters.
                    // Lowercase letters, a missing leading ideograph or a wrong length fail and
                    // show the format toast.
                    if (plateText
                            .matches("^[\u4e00-\u9fa5]{1}[A-Z][0-9A-Z]{5}$")) {
                        addPlate(plateText);
                    } else {
                        showToastById(R.string.toast_plate_text_reg);
                    }
                }
            default:
                break;
        }
    }

    private void addPlate(String plateNumber) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在添加车牌");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        JSONObject params = new JSONObject();
        try {
            params.put("userPhoneId", userId);
            params.put("licensePlateNumber", plateNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The plate number is passed to the response handler along with the progress dialog.
        JsonPostRequest req = new JsonPostRequest(Request.Method.POST, TytApplication.serverBaseUrl
                + "plate/v1_1/addUserPlate.do", params, new PlateAddResponse(this,
                progressDialog, plateNumber), new PlateAddError(this, progressDialog));
        requestQueue.add(req);
    }
}
