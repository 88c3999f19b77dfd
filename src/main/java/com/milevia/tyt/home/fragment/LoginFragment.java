/*
 * Hosts the login web page in a WebView and answers its JavaScript calls natively. initView
 * applies WebViewUtil's settings, then setWebView loads login.html from the directory held by
 * UserDataBean and registers JsLoginInterface as "app", so the page's nativeAjax, getAppVersion
 * and gotoAppStore calls arrive in showResult, getAppVersion and gotoAppStore here. showResult
 * runs the page's request through OkhttpUtil. It then either records a successful login in
 * UserDataBean and switches HomeActivity to its home view, or returns the response to the page
 * through doNativeAjaxCallBack. Every script is posted to the WebView because JavaScript interface
 * calls arrive on a background thread.
 */
package com.milevia.tyt.home.fragment;

import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.azhon.basic.base.BaseNoModelFragment;
import com.milevia.tyt.R;
import com.milevia.tyt.config.UserDataBean;
import com.milevia.tyt.databinding.ActivityLoginBinding;
import com.milevia.tyt.home.HomeActivity;
import com.milevia.tyt.jsInterface.JsLoginInterface;
import com.milevia.tyt.jsInterface.listener.GetResultListener;
import com.milevia.tyt.utils.AppUtils;
import com.milevia.tyt.utils.NetworkUtil;
import com.milevia.tyt.utils.OkhttpUtil;
import com.milevia.tyt.utils.WebViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseNoModelFragment<ActivityLoginBinding> implements GetResultListener {

    @Override
    protected int onCreate() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Settings are applied before setWebView loads the page, so the first load already uses
        // them.
        WebViewUtil.setWebView(dataBinding.webView);
        setWebView();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void showResult(String result) {
        // A malformed request or response body only prints the stack trace, so the page never
        // receives doNativeAjaxCallBack. A failed call is answered with "fail".
        try {
            // The page must send a JSON object whose "params" object holds "event"; any other
            // shape throws and ends in the catch.
            JSONObject jsonObject = new JSONObject(result);
            JSONObject object = jsonObject.getJSONObject("params");
            String event = object.getString("event");
            // The offline check comes before any request, so nothing is sent and the page gets
            // "fail" for the same event.
            if (!NetworkUtil.isAvailable(context)) {
                Toast.makeText(context,"网络不可用，请检查网络",Toast.LENGTH_SHORT).show();
                doNativeAjaxCallBack("","fail",event);
                return;
            }
            // The whole raw string from the page goes to getResult; the code below treats index 0
            // as the response body and index 1 as "true" on success.
            String[] htmlResult = OkhttpUtil.getResult(result);
            // A failed call parses as an empty object, so optString yields "" and the login branch
            // is skipped; a successful body that is not JSON throws into the catch.
            JSONObject jObject = new JSONObject(htmlResult[1].equals("true") ? htmlResult[0] : "{}");
            // optString turns a numeric 200 into "200" as well, so
            // {"code":200,"data":{"user_uid":"42"}} for event "login" stores uid 42 and leaves the
            // page with no callback.
            if (event.equals("login") && jObject.optString("code").equals("200")) {
                JSONObject resultObject = jObject.getJSONObject("data");
                String userUid = resultObject.getString("user_uid");
                UserDataBean.getInstance().setLogin(true);
                UserDataBean.getInstance().setUserUid(userUid);
                setResult();
                return;
            }
            // Other events, and logins without code "200", are passed back to the page with their
            // raw body.
            String requestState = "fail";
            if (htmlResult[1].equals("true")) {
                requestState = "success";
            }
            doNativeAjaxCallBack(htmlResult[0], requestState, event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getAppVersion() {
        try {
            String curVersion = "V2.0.4";
            JSONObject object = new JSONObject();
            object.put("curVersionName", curVersion);
            // The fixed current version is handed to UserDataBean, which supplies the newest
            // version name for the page to compare.
            String newVersion = UserDataBean.getInstance().getAppVersion(curVersion);
            object.put("newVersionName", newVersion);
            String result = "{\"data\":" + object.toString() + "}";
            // quote turns {"data":{...}} into one JavaScript string literal, so the page receives
            // a string and must parse it itself.
            String script = "doAppVersionCallBack(" + JSONObject.quote(result) + ")";
            // evaluateJavascript has to run on the WebView's thread, hence the post.
            dataBinding.webView.post(new Runnable() {
                @Override
                public void run() {
                    dataBinding.webView.evaluateJavascript(script, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gotoAppStore() {
        AppUtils.gotoMarket(context);
    }

    //ajax回调
    private void doNativeAjaxCallBack(String result, String requestState, String event) {
        // result is put in unquoted, so it must be valid JSON; the empty string used when offline
        // or on a failed call is sent as {"data":"",...}.
        String payload = "{\"data\":" + (result.isEmpty() ? "\"\"" : result) + ",\"requestState\":" + JSONObject.quote(requestState) + ",\"event\":" + JSONObject.quote(event) + "}";
        // The payload is quoted in the same way as in getAppVersion.
        String script = "doNativeAjaxCallBack(" + JSONObject.quote(payload) + ")";
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                dataBinding.webView.evaluateJavascript(script, null);
            }
        });
    }

    //加载网页
    public void setWebView() {
        String dirPath = UserDataBean.getInstance().getDirPath();
        // Without a directory no page is loaded and no interface is registered.
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        dataBinding.webView.post(new Runnable() {
            @Override
            public void run() {
                // dirPath is joined directly to "page/html/login.html", so it has to end with a
                // path separator.
                dataBinding.webView.loadUrl("file://" + dirPath + "page/html/login.html");
                dataBinding.webView.addJavascriptInterface(new JsLoginInterface(LoginFragment.this), "app");
            }
        });
    }

    //登录成功
    private void setResult() {
        //返回首页
        HomeActivity activity = (HomeActivity) getActivity();
        // The cast requires the host activity to be HomeActivity; getActivity is null once the
        // fragment is detached, and then nothing happens.
        if (activity != null) {
            activity.change2Home();
        }
    }

    public WebView getSelfWebView() {
        // Null before the binding exists, so callers must check.
        return dataBinding == null ? null : dataBinding.webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dataBinding is still used after super.onDestroy to release the WebView.
        WebViewUtil.clearWebView(dataBinding.webView);
    }
}
