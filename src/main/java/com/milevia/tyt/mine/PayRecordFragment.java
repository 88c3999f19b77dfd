/*
 * Shows the logged-in user's payment records as a paged pull-to-refresh list. onCreate takes the
 * shared request queue and the stored user id, and onCreateView inflates the layout once and wires
 * the list, the listeners and a delayed start. Each listener receives this fragment. loadFirstPage
 * always asks for offset 0 and loadNextPage asks from pageOffset, both with limit pageSize, and
 * each hands the reply to its own response and error classes. The bills list, adapter and page
 * counters are package-visible, so those same-package classes can reach them.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.k;
import com.milevia.tyt.R;
import com.milevia.tyt.TytApplication;
import com.milevia.tyt.util.JsonPostRequest;
import com.milevia.tyt.util.RequestHelper;
import com.milevia.tyt.entity.BillEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordFragment extends Fragment {
    private View rootView;
    private RequestQueue requestQueue;

    private String userId;

    PullToRefreshListView listView;
    PayRecordAdapter adapter;

    List<BillEntity> bills;
    int pageIndex = 0;
    int pageOffset = 0;
    private int pageSize = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestQueue = RequestHelper.getRequestQueue();

        // When no user is stored, the id is an empty string and is still sent as userPhoneId.
        userId = getActivity().getSharedPreferences("login_user", Context.MODE_PRIVATE)
                .getString("user_id", "");
    }

    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.mine_record_pay_listview);
        // The list is created here, before the adapter receives it, so bills is set once the view
        // exists.
        bills = new ArrayList<BillEntity>();
        adapter = new PayRecordAdapter(getActivity(), bills);
        listView.a(adapter);
        listView.a(refreshListener);
        new Handler().postDelayed(new PayRecordDelayedStart(this), 300);
        listView.a(new PayRecordScrollListener(this));
    }

    /**
     * Initialised when the fragment is constructed, so it is already set when initViews passes it
     * to the list.
     */
    private k<ListView> refreshListener = new PayRecordRefreshListener(this);

    final void loadFirstPage() {
        JSONObject param = new JSONObject();
        try {
            param.put("userPhoneId", userId);
            param.put("offset", 0);
            param.put("limit", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("queryOrderForm", param.toString());
        JsonPostRequest req = new JsonPostRequest(Request.Method.POST,
                TytApplication.serverBaseUrl + "orderForm/queryOrderForm.do", param,
                new PayRecordFirstPageResponse(this), new PayRecordFirstPageError(this));
        requestQueue.add(req);
    }

    final void loadNextPage() {
        JSONObject param = new JSONObject();
        try {
            param.put("userPhoneId", userId);
            // pageOffset is sent unchanged, and nothing in this class advances it, so it has to be
            // updated before each next-page call.
            param.put("offset", pageOffset);
            param.put("limit", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest req = new JsonPostRequest(Request.Method.POST,
                TytApplication.serverBaseUrl + "orderForm/queryOrderForm.do", param,
                new PayRecordNextPageResponse(this), new PayRecordNextPageError(this));
        requestQueue.add(req);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance, and later calls reuse it
        // with its list and data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine_record_pay, null);
            initViews();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused view may still be attached to its previous container, and Android refuses to
        // add a child that already has a parent, so it is detached first.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }
}
