// Stand-in for the Baidu location SDK's LocationClient (the phone's GPS): on start(), and every
// scan span while started, it hands the last known fix of LocationManager's GPS provider to the
// listener on the main thread; with no fix, it calls nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			Location fix = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix != null && listener != null)
				listener.onReceiveLocation(new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy()));
			if (started && option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(tick);
		started = true;
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}
}
