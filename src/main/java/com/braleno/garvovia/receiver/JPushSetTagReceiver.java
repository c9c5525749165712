/*
 * Watches the results of JPush tag and alias operations. When a result carries a non-zero error
 * code, it immediately sends the same tags or alias again.
 */
package com.braleno.garvovia.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPushSetTagReceiver extends JPushMessageReceiver {

	@Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        int errorCode = jPushMessage.getErrorCode();
        // 设置失败时重新设置标签
        if (errorCode != 0) {
           // Sequence 2 for tags and 1 for alias are the values PushReceiver.setTagsAndAlias uses.
           // Each failed result triggers one more resend.
           JPushInterface.setTags(context,2,jPushMessage.getTags());
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        int errorCode = jPushMessage.getErrorCode();
        // 设置失败时重新设置别名
        if (errorCode != 0) {
            JPushInterface.setAlias(context,1,jPushMessage.getAlias());
        }
    }
}
