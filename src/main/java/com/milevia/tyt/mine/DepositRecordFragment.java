/*
 * Deposit history in a pull-to-refresh list backed by DepositRecordAdapter over the records list.
 * The view is inflated once and reused, and is removed from any old parent before being returned.
 * About 300 ms after first setup a DepositDelayedLoader is posted. loadRecords and loadMoreRecords
 * send the same POST body and differ only in the success and error listeners they pass.
 */
package com.milevia.tyt.mine;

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
import com.milevia.tyt.entity.DepositEntity;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录
 *
 */
public class DepositRecordFragment extends Fragment {

	private RequestQueue requestQueue;
	//列表相关
	PullToRefreshListView listView;
	DepositRecordAdapter adapter;
	List<DepositEntity> records;
	int page = 0;
	int pageCount = 0;//总页数
	int offset = 5;//每页显示信息条数
	
	private View contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestHelper.getRequestQueue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView survives when the view is recreated, so initViews runs once per fragment and
		// records and adapter keep their contents.
		if(contentView == null){
			contentView = inflater.inflate(R.layout.fragment_mine_record_deposit, null);
			initViews();
		}
		ViewGroup parent = (ViewGroup) contentView.getParent();
		// A view can have only one parent; returning one still attached to an earlier container
		// would make the next addView throw IllegalStateException.
		if(parent!=null){
			parent.removeView(contentView);
		}
		return contentView;
	}

	private void initViews(){
		listView = (PullToRefreshListView) contentView.findViewById(R.id.mine_record_deposit_listview);
		records = new ArrayList<>();
		adapter = new DepositRecordAdapter(getActivity(), records);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		// The Handler is created on the main thread, where onCreateView runs, so the loader runs
		// on that thread 300 ms later.
		new Handler().postDelayed(new DepositDelayedLoader(this), 300);
	}
	
	// 列表刷新 监听器
	private com.handmark.pulltorefresh.library.k<ListView> refreshListener = new DepositRefreshListener(this);
	
	final void loadRecords(){
		JSONObject params = new JSONObject();
		try {
			// The request always sends the fixed uid "0", whoever is signed in; page, pageCount
			// and offset are not part of the body.
			params.put("uid", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest getRecords = new JsonPostRequest(Method.POST, "http://api.xfyun.net/api/user/homeinfo", params,
				new DepositHomeSuccessListener(this), new DepositHomeErrorListener(this));
		requestQueue.add(getRecords);
	}
	
	final void loadMoreRecords(){
		JSONObject params = new JSONObject();
		try {
			params.put("uid", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonPostRequest getMoreRecords = new JsonPostRequest(Method.POST, "http://api.xfyun.net/api/user/homeinfo", params,
				new DepositHomeSuccessListener2(this), new DepositHomeErrorListener2(this));
		requestQueue.add(getMoreRecords);
	}
	
	
}
