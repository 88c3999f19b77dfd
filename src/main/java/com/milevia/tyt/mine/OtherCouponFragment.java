/*
 * Lists the user's coupons with state 1 and cardCounponType 2 in a pull-to-refresh list, five per
 * request through userCards.do. A first load (and refreshListener's a) requests offset 0 and
 * clears the list once a non-empty reply arrives. refreshListener's b requests from the last
 * offset the server returned and appends. Each successful reply stores the server's offset and
 * pageCount, and listView.b(false) is called when they are equal. The root view is inflated once
 * and reused across onCreateView calls.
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
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.entity.Coupon;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OtherCouponFragment.java
 * @Description: 其他券
 * 
 */
public class OtherCouponFragment extends Fragment {//其他券

	private View rootView;
	private RequestQueue requestQueue;
	private String userId;

	/**
	 * Both values come from the server: offset is sent back as the start of the next non-initial
	 * request and compared with pageCount.
	 */
	int pageCount = 0, offset = 0;
	private int pageSize = 5;
	PullToRefreshListView listView;
	CouponAdapter adapter;
	List<Coupon> coupons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestHelper.getRequestQueue();
		SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("login_user", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("user_id", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view is detached from any old parent before being returned, because Android
		// throws if a view that already has a parent is added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_mine_coupon_tyt, null);
			initViews();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}



	private void initViews() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.mine_coupon_tyt_listview);
		// The adapter gets this same list, so the add and clear calls in loadCoupons reach it
		// after notifyDataSetChanged.
		coupons = new ArrayList<Coupon>();
		adapter = new CouponAdapter(getActivity(), coupons, false);
		listView.a(adapter);
		
		listView.a(refreshListener);
		// listView.k() runs 300 ms later on the main thread, while loadCoupons(true) is queued
		// right away.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.k();
			}
		}, 300);
		
		loadCoupons(true);
	}
	
	private com.handmark.pulltorefresh.library.k<ListView> refreshListener = new com.handmark.pulltorefresh.library.k<ListView>() {

		@Override
		public void a(PullToRefreshBase<ListView> refreshView) {
			loadCoupons(true);
		}

		@Override
		public void b(PullToRefreshBase<ListView> refreshView) {
			loadCoupons(false);
		}

	};
	
	final void loadCoupons(final boolean initial) {
		JSONObject requestParams = new JSONObject();
		try {
			requestParams.put("userPhoneId", userId);
			requestParams.put("state", 1);
			requestParams.put("cardCounponType", 2);
			// A refresh always starts at 0; a continued load sends the offset stored from the last
			// successful reply.
			requestParams.put("offset", (initial ? 0 : offset));
			requestParams.put("limit", pageSize);
			requestParams.put("carParkId", 0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JsonPostRequest jsonPostRequest = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl + "register/userCards.do", requestParams, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.length() > 0) {
					// The clear happens before the status check, on any non-empty reply to an
					// initial request.
					if (initial)
						coupons.clear();
					String message = response.optString("message");
					int status = response.optInt("status");
					if (status == 1) {
						offset = response.optInt("offset");
						pageCount = response.optInt("pageCount");
						JSONArray dataArray = response.optJSONArray("userCounpons");
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject object = dataArray.optJSONObject(i);
							Coupon coupon = new Coupon();
							coupon.setId(object.optInt("id"));
							coupon.setTypeName(object.optString("typeName"));
							coupon.setUserPhoneIdName(object.optString("userPhoneIdName"));
							coupon.setValidTime(object.optString("validTime"));
							coupon.setCode(object.optString("code"));
							coupon.setCardPWD(object.optString("cardPWD"));
							coupon.setCardCounponType(object.optInt("cardCounponType"));
							coupon.setMoney(object.optInt("money"));
							coupons.add(coupon);
						}
						adapter.notifyDataSetChanged();

						// An initial load calls v(). A continued load calls b(false) when
						// pageCount equals offset and w() otherwise.
						if (initial)
							listView.v();
						else {
							if (pageCount == offset) {
								listView.b(false);
							} else
								listView.w();
						}
						// This check runs for initial loads too. If a first reply gives offset 5
						// and pageCount 5, b(false) is called at once; with offset 5 and pageCount
						// 10 it is not, and the next load starts at 5.
						if (offset == pageCount)
							listView.b(false);
					} else {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				} else {
					// An empty reply still stops the refresh indicator.
					listView.v();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), R.string.request_failure, Toast.LENGTH_SHORT).show();
				// v() is also called on a network failure.
				listView.v();
			}
		});
		requestQueue.add(jsonPostRequest);
	}

}
