/*
 * Lists coupons in a pull-to-refresh list, loading them from the server a page at a time. onCreate
 * takes the shared request queue and reads the user id from the "login_user" preferences.
 * onCreateView inflates the layout once and calls initViews, which builds the adapter over the
 * coupons list, attaches the refresh listener and starts the first load. loadCoupons posts a JSON
 * body with state 1 and card type 1 to register/userCards.do. The success and error listener
 * objects are given this fragment, and they can reach its package-private list, adapter and offset
 * fields.
 */
package com.milevia.tyt.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.entity.Coupon;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TytCouponFragment extends Fragment {

	private View rootView;
	
	private RequestQueue requestQueue;
	private String userId;
	
	PullToRefreshListView listView;
	CouponAdapter adapter;
	List<Coupon> coupons;
	
	int pageIndex = 0;
	/**
	 * Starting row for the next request that is not a refresh; loadCoupons only reads this value.
	 */
	int offset = 0;
	/**
	 * Sent as the limit, so each request asks for at most five rows.
	 */
	private int pageSize = 5;
	
	private com.handmark.pulltorefresh.library.k<ListView> refreshListener = new CouponRefreshListener(this);
	
	/** 初始化视图 */
	private void initViews() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.mine_coupon_tyt_listview);
		
		coupons = new ArrayList<Coupon>();
		// The third argument is false here; UsedCouponFragment builds the same adapter with true.
		adapter = new CouponAdapter(getActivity(), coupons, false);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		// Handler() binds to the looper of the calling thread, the main thread during
		// onCreateView, so the runnable runs there about 300 ms later.
		new Handler().postDelayed(new CouponLoadRunnable(this), 300);
		// The first request is a refresh, so it asks for rows starting at offset 0.
		loadCoupons(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set here: onCreate runs before onCreateView, and onCreateView reaches
		// loadCoupons through initViews.
		requestQueue = RequestHelper.getRequestQueue();
		SharedPreferences sp = getActivity().getSharedPreferences("login_user", Context.MODE_PRIVATE);
		// If no id is stored, an empty string is used and still sent as userPhoneId.
		userId = sp.getString("user_id", "");
	}
	
	/** 请求卡券列表 */
	final void loadCoupons(boolean refresh) {
		// 拼凑json请求体
		JSONObject json = new JSONObject();
		try {
			json.put("userPhoneId", userId);
			json.put("state", 1);
			json.put("cardCounponType", 1);
			// A refresh always starts at row 0: with offset 10, a refresh asks for rows from 0,
			// while a load-more asks for rows from 10.
			if(refresh) json.put("offset", 0);
			else json.put("offset", offset);
			json.put("limit", pageSize);
			json.put("carParkId", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest jsonRequest = new JsonPostRequest(
				Method.POST,
				TytApplication.serverBaseUrl + "register/userCards.do",
				json,
				new CouponSuccessListener(this, refresh), 
				new CouponErrorListener(this));
		// Returns immediately; the result arrives later through the success or error listener,
		// together with the refresh flag.
		requestQueue.add(jsonRequest);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and initialised once per fragment instance, so the list, its data
		// and its listeners survive when the pager rebuilds the page.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_mine_coupon_tyt, null);
			initViews();
		}
		
		// cache view
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		// A view can have only one parent; if the cached view stayed attached to its old
		// container, adding it again would throw IllegalStateException.
		if(viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return rootView;
	}
}
