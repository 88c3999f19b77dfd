/*
 * Handles messages on the main looper: a message with what 1 carries a user id String in obj,
 * which is sent to JPush as the alias, and every other message is ignored.
 */
package com.milevia.tyt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

/**
 * 主线程消息处理：消息1以用户id设置JPush别名
 */
class MessageHandler extends Handler {

    MessageHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            String userId = (String) msg.obj;
            JPushInterface.setAlias(TytApplication.getInstance(), userId, TytApplication.tagAliasCallback);
        }
    }
}
