/*
 * Registers for connectivity changes in onCreate and unregisters in onDestroy, so it listens only
 * while the service exists. Each real change is checked with NetWorkUtil and forwarded only when
 * MyApplication holds a study handler.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.NetWorkUtil;

/**
 * 网络状态监听服务：运行期间网络变化时，向学习界面的 handler 发送
 * 998（无网络）或 999（已连接）
 */
public class NetworkStateService extends Service {

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 注册时收到的粘性广播不是网络变化
			if (isInitialStickyBroadcast()) {
				return;
			}
			Handler handler = MyApplication.getStudyhandler();
			// With no study handler set, the change is dropped rather than queued.
			if (handler != null) {
				boolean connected = NetWorkUtil.getInstance(context).isNetworkAvailable();
				handler.sendEmptyMessage(connected ? 999 : 998);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
}
