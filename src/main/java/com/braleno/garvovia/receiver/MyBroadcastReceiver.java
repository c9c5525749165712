/*
 * Reacts to any broadcast sent to it by clearing the app's posted notifications and passing a
 * fixed stop action on to other receivers.
 */
package com.braleno.garvovia.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 自定义广播：取消所有通知，并发送 "com.excample.stopService" 广播
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 取消所有通知
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);   
		nm.cancelAll();  

		//送广播  
		Intent stopintent = new Intent();  
		// Only receivers registered for exactly this action string, spelled as it stands, get the
		// broadcast. Nothing from the incoming intent is forwarded.
		stopintent.setAction("com.excample.stopService");  
		context.sendBroadcast(stopintent);  
	}  
}
