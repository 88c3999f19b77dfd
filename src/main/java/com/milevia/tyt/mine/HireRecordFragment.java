/*
 * Rental history of the signed-in user in a pull-to-refresh list backed by HireRecordAdapter.
 * onCreate reads the user id from preferences. The view is inflated once and reused, and a
 * HireDelayedLoader runs about 300 ms after first setup. requestRecords posts hireUserId,
 * hireStatus 4, an offset and a limit of 5 to parkHireInfo.do. It passes the isRefresh flag, with
 * this fragment, to HireSuccessListener.
 */
package com.milevia.tyt.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.entity.HireEntity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出租列表
 * */
public class HireRecordFragment extends Fragment {

	private String userId;
	private View contentView;
	
	//出租信息列表相关
	private RequestQueue requestQueue;
	PullToRefreshListView listView;
	HireRecordAdapter adapter;
	List<HireEntity> records;
	int page = 0;
	/**
	 * Sent as the offset of non-refresh requests; refresh requests ignore it.
	 */
	int offset = 0;
	private int limit = 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestHelper.getRequestQueue();
		// getActivity() is used in onCreate, where the fragment is already attached; the id
		// defaults to an empty string if none is saved.
		userId = getActivity().getSharedPreferences("login_user", Context.MODE_PRIVATE).getString("user_id", "");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(contentView==null){
			contentView = inflater.inflate(R.layout.fragment_mine_record_rent, null);
			initViews();
		}
		// Removes the reused view from its previous parent so the caller can attach it again
		// without IllegalStateException.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if(parent!=null){
			parent.removeView(contentView);
		}
		return contentView;
	}

	private com.handmark.pulltorefresh.library.k<ListView> refreshListener = new HireRefreshListener(this);
	private void initViews(){
		listView = (PullToRefreshListView) contentView.findViewById(R.id.mine_record_rent_listview);
		records = new ArrayList<HireEntity>();
		adapter = new HireRecordAdapter(getActivity(), records);
		listView.setAdapter(adapter);
		/**设置刷新 监听*/
		listView.setOnRefreshListener(refreshListener);
		//申请数据
		new Handler().postDelayed(new HireDelayedLoader(this), 300);
	}
	
	final void requestRecords(boolean isRefresh){
		JSONObject params = new JSONObject();
		try {
			params.put("hireUserId", userId);
			params.put("hireStatus", 4);
			// A refresh always asks from offset 0, whatever the offset field holds.
			if(isRefresh){
				params.put("offset", 0);
			}
			else{
				params.put("offset", offset);
			}
			params.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logs the whole request body, user id included, at error level on every call.
		Log.e("租用历史", params.toString());
		JsonPostRequest getRecords = new JsonPostRequest(Method.POST, TytApplication.serverBaseUrl+"parkingSubscribe/v1_1/parkHireInfo.do", params,
				new HireSuccessListener(this, isRefresh), new HireErrorListener(this));
		requestQueue.add(getRecords);
	}
}
