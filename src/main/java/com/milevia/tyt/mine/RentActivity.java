/*
 * Manages the user's parking spaces offered for rent: a paged pull-to-refresh list, an action
 * popup for the selected space and a detail popup about its renter. currentIndex picks the row
 * that every popup action, call and request uses, so it must be a valid index into rents before
 * any of them run. loadRents posts the lease user id with an offset and a limit of pageSize, and
 * gives the isFirstLoad flag to RentListResponse. The refresh and scroll listeners and the delayed
 * start all receive this activity. Requests go to same-package response and error classes;
 * stopLease also hands them its progress dialog.
 */
package com.milevia.tyt.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.milevia.tyt.BaseActivity;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.entity.RentEntity;
import com.milevia.tyt.widget.CircularNetworkImageView;
import com.milevia.tyt.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出租管理页面
 *
 */
public class RentActivity extends BaseActivity implements OnClickListener {
    private ImageView backButton;
    private TextView addButton;

    PullToRefreshListView listView;
    ImageLoader imageLoader;
    RentAdapter adapter;
    List<RentEntity> rents;

    private PopupWindow viewPopup;
    private View viewPopupContent;
    PopupWindow editPopup;
    View editPopupContent;

    /**
     * Index into rents used by showRentDetail, stopLease and the phone and complaint actions; it
     * must be in range when they run.
     */
    int currentIndex = 0;
    int unusedCount = 0;
    /**
     * Read only for loads that are not first loads; this class itself never changes it.
     */
    int offset = 0;
    private int pageSize = 5;

    /**
     * 系统volley申请
     */
    RequestQueue requestQueue;
    /**
     * 系统用户ID
     */
    private String userId;

    /**
     * Created when the activity is constructed on the main thread, so posted tasks run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // Request code 20 is the add-space screen started from onClick; when it returns
            // RESULT_OK, this screen closes too.
            if (20 == requestCode) {
                finish();
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_rent);
        requestQueue = RequestHelper.getRequestQueue();
        imageLoader = RequestHelper.getImageLoader();
        userId = getSharedPreferences("login_user", MODE_PRIVATE).getString("user_id", "");
        
        // The list and adapter are built before initViews because initViews hands the adapter to
        // the list view.
        rents = new ArrayList<RentEntity>();
        adapter = new RentAdapter(this, rents);

        initViews();
        initPopups();

        loadRents(true);
    }

    /**
     * 通过网络获取出租数据
     */
    final void loadRents(final boolean isFirstLoad) {
        // Read again on every load, so each page uses the currently stored login.
        userId = getSharedPreferences("login_user", MODE_PRIVATE).getString("user_id", "");
        
        JSONObject params = new JSONObject();
        try {
            params.put("leaseUserId", userId);
            // Example: with offset at 10, a first load still sends 0, and a later load sends 10.
            if (isFirstLoad) {
                params.put("offset", 0);
            } else {
                params.put("offset", offset);
            }
            params.put("limit", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest req = new JsonPostRequest(Request.Method.POST, TytApplication.serverBaseUrl
                + "parkingRelease/v1_1/parkLeaseInfo.do", params,
                new RentListResponse(this, isFirstLoad), new RentListError(this));

        requestQueue.add(req);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.mine_rent_back);
        backButton.setOnClickListener(this);
        addButton = (TextView) findViewById(R.id.mine_rent_add);
        addButton.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.mine_rent_listview);
        listView.a(adapter);
        listView.a(new RentRefreshListener(this));
        listView.a(new RentScrollListener(this));

        // The delayed start runs 500 ms later on the main-thread handler.
        handler.postDelayed(new RentDelayedStart(this), 500);
    }

    /**
     * 初始化PopupWindow
     */
    private void initPopups() {
        editPopupContent = getLayoutInflater().inflate(R.layout.rentout_edit_popup, null);
        // Both popups fill the screen and are focusable (the last argument is true). Their mask
        // layouts and buttons share this activity's onClick, which tells them apart from the
        // toolbar views by id, and tapping a mask dismisses its popup.
        editPopup = new PopupWindow(editPopupContent, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        editPopup.setAnimationStyle(R.style.PopupAnimation);

        // 查找控件
        RelativeLayout rentEditMask = (RelativeLayout) editPopupContent
                .findViewById(R.id.rentout_edit_mask);
        // 设置事件
        rentEditMask.setOnClickListener(this);
        ((Button) editPopupContent.findViewById(R.id.rentout_del)).setOnClickListener(this);
        ((Button) editPopupContent.findViewById(R.id.rentout_edit)).setOnClickListener(this);
        ((Button) editPopupContent.findViewById(R.id.rentout_stop)).setOnClickListener(this);

        viewPopupContent = getLayoutInflater().inflate(R.layout.rentout_view_popup, null);
        viewPopup = new PopupWindow(viewPopupContent, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        viewPopup.setAnimationStyle(R.style.PopupAnimation);

        // 查找控件
        RelativeLayout rentViewMask = (RelativeLayout) viewPopupContent
                .findViewById(R.id.rent_view_mask);
        // 设置事件
        rentViewMask.setOnClickListener(this);
        ImageView phoneButton = (ImageView) viewPopupContent.findViewById(R.id.rent_view_phone);
        phoneButton.setOnClickListener(this);
        TextView complainButton = (TextView) viewPopupContent.findViewById(R.id.rent_view_complain);
        complainButton.setOnClickListener(this);
    }

    final void showRentDetail() {
        CircularNetworkImageView imageview = (CircularNetworkImageView) viewPopupContent
                .findViewById(R.id.rent_view_user_img);
        // The built-in icon shows while the photo loads and if loading fails.
        imageview.setDefaultImageResId(R.drawable.icon1_134);
        imageview.setErrorImageResId(R.drawable.icon1_134);
        TextView usernameView = (TextView) viewPopupContent.findViewById(R.id.rent_view_username);
        TextView genderView = (TextView) viewPopupContent.findViewById(R.id.rent_view_gender);
        TextView dateView = (TextView) viewPopupContent.findViewById(R.id.rent_view_startdate);
        dateView.setText("租用时间：" + rents.get(currentIndex).getStartDate());
        TextView enddateView = (TextView) viewPopupContent.findViewById(R.id.rent_view_enddate);
        enddateView.setText("到期时间：" + rents.get(currentIndex).getEndDate());
        TextView earningView = (TextView) viewPopupContent.findViewById(R.id.rent_view_earning);
        earningView.setText("收费：" + rents.get(currentIndex).getFee() + "元");

        // The popup opens at once with the lease dates and fee. The name, gender and photo views
        // are passed to RentDetailResponse so the user-info reply can fill them.
        viewPopup.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        JSONObject params = new JSONObject();
        try {
            params.put("hireUserId", rents.get(currentIndex).getHireUserId());
            params.put("userPhoneId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest req = new JsonPostRequest(Request.Method.POST, TytApplication.serverBaseUrl
                + "register/queryUserPhoneInFo.do", params,
                new RentDetailResponse(this, usernameView, genderView, imageview),
                new RentDetailError(this));
        requestQueue.add(req);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_rent_back:// 返回
                finish();
                break;
            case R.id.mine_rent_add:// 添加
                // 添加车位
                Intent intent = new Intent(this, RentAddActivity.class);
                // The result for code 20 is handled in onActivityResult.
                startActivityForResult(intent, 20);
                break;
            case R.id.rentout_edit_mask:// 取消弹窗
                editPopup.dismiss();
                break;
            case R.id.rentout_del:// 删除车位
                editPopup.dismiss();
                showDeleteWarning();
                break;
            case R.id.rentout_edit:// 编辑车位
                editPopup.dismiss();
                showEditWarning();
                break;
            case R.id.rentout_stop:// 停止/恢复出租
                editPopup.dismiss();
                stopLease();
                break;
            case R.id.rent_view_mask:// 取消弹窗
                viewPopup.dismiss();
                break;
            case R.id.rent_view_phone:// 拨打电话
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent phoneintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + rents.get(currentIndex).getPhone()));
                phoneintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phoneintent);
                break;
            case R.id.rent_view_complain:// 投诉
                Intent feedbackintent = new Intent(this, FeedbackActivity.class);
                feedbackintent.putExtra("tousu", true);// 是投诉
                // The address sent is the space's address followed directly by its detail, with no
                // separator between them.
                feedbackintent.putExtra("address", rents.get(currentIndex).getAddress() + rents.get(currentIndex).getAddressDetail());
                startIntent(feedbackintent);
                break;
            default:
                break;
        }
    }

    private void showDeleteWarning() {
        // Delete and edit show the same warning text and differ only in the listener attached.
        ConfirmDialog dialog = new ConfirmDialog(this, "仍要继续", "取消", "删除/编辑车位后，",
                "重新提交需再次审核，", "请谨慎！");
        dialog.show();
        dialog.setDialogListener(new RentDeleteConfirmListener(this, dialog));
    }

    private void showEditWarning() {
        ConfirmDialog dialog = new ConfirmDialog(this, "仍要继续", "取消", "删除/编辑车位后，",
                "重新提交需再次审核，", "请谨慎！");
        dialog.show();
        dialog.setDialogListener(new RentEditConfirmListener(this, dialog));
    }

    private void stopLease() {
        // Toggles the status: 2 sends hireStatus 6 and 6 sends 2, always along with the current
        // value as hireStatusWhe. Example: a space at status 2 posts hireStatusWhe 2 and
        // hireStatus 6. Any other status sends no hireStatus at all.
        int hireStatusWhe = rents.get(currentIndex).getHireStatus();

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        JSONObject params = new JSONObject();
        try {
            params.put("leaseRecordNo", rents.get(currentIndex).getLeaseRecordNo());
            params.put("hireStatusWhe", hireStatusWhe);
            if (hireStatusWhe == 2) {
                params.put("hireStatus", 6);
            } else if (hireStatusWhe == 6) {
                params.put("hireStatus", 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("parkLeaseStop.do param", params.toString());
        JsonPostRequest req = new JsonPostRequest(Request.Method.POST, TytApplication.serverBaseUrl
                + "parkingRelease/parkLeaseStop.do", params, new RentStopResponse(this,
                progressDialog), new RentStopError(this, progressDialog));
        requestQueue.add(req);
    }
}
