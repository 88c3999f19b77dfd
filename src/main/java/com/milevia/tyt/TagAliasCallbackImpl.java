/*
 * Gets JPush alias and tag results and only writes the response code, alias and tags to the debug
 * log; nothing is checked or retried.
 */
package com.milevia.tyt;

import android.util.Log;

import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * JPush设置别名的回调，只记录结果
 */
class TagAliasCallbackImpl implements TagAliasCallback {

    @Override
    public void gotResult(int responseCode, String alias, Set<String> tags) {
        Log.d("TagAliasCallback", "设置别名结果：code=" + responseCode + ", alias=" + alias + ", tags=" + tags);
    }
}
