/*
 * Runs a started service that turns system clock broadcasts into the app's own WIDGET_TIME_TICK
 * broadcast, which the weather widget uses to redraw its time. One receiver listens for ticks and
 * for time, zone, date and locale changes. A second listens for screen on and off: it drops the
 * tick receiver while the screen is off, then sends one refresh and registers it again when the
 * screen comes back on. START_STICKY asks the system to recreate the service if it is killed.
 */
package com.allavik.wqqx.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * 时间的更新 服务类
 */
public class TimeService extends Service {

	private static final String TAG = "TimerService";
	private TimerReceiver mTimerReceiver;
	private ScreenReceiver mScreenReceiver;

	/**
	 * Binding is not supported; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registTimeReceiver();
		registScreenReceiver();
	}

	/**
	 * 注册时间监听的广播
	 */
	private void registTimeReceiver() {

		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		if(mTimerReceiver == null){
			mTimerReceiver = new TimerReceiver();
		}
		registerReceiver(mTimerReceiver, filter);

	}

	/**
	 * 注册手机屏幕的广播
	 */
	private void registScreenReceiver() {

		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		if(mScreenReceiver == null){
			mScreenReceiver = new ScreenReceiver();
		}
		registerReceiver(mScreenReceiver, filter);

	}

	/**
	 * 取消时间的广播
	 */
	private void unregistTimeReceiver() {
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; clearing the field lets the next registration build a new receiver.
		try {
			if (mTimerReceiver != null) {
				unregisterReceiver(mTimerReceiver);
				mTimerReceiver = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取消屏幕的广播
	 */
	private void unregistScreenReceiver() {
		
		try {
			if (mScreenReceiver != null) {
				unregisterReceiver(mScreenReceiver);
				mScreenReceiver = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	

	@Override
	public void onDestroy() {
		unregistTimeReceiver();
		unregistScreenReceiver();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Registers again and sends an immediate refresh on every start, so each widget update
		// gets the current time without waiting for the next minute tick.
		registTimeReceiver();
		registScreenReceiver();
		updateTimeViews(TimeService.this);

		return START_STICKY;
	}

	private class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)){
				unregistTimeReceiver();
			}else if(TextUtils.equals(action, Intent.ACTION_SCREEN_ON)){
				updateTimeViews(context);
				registTimeReceiver();
				
			}

		}

	}
	
	
	private void updateTimeViews(Context context){
		Intent intent = new Intent("com.allavik.wqqx.WIDGET_TIME_TICK");
		context.sendBroadcast(intent);
		
	}

	public class TimerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			intent.getAction();
			
				updateTimeViews(context);
		}

	}

}
