// Stand-in for the Baidu map SDK's MapView: a FrameLayout holding a plain map surface (a plain
// background, the markers and the phone's position, placed by the map's centre and zoom in an
// equirectangular projection of 256 * 2^zoom / 360 pixels per degree) and, at index 1, ZoomControls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final View surface;
	private final ZoomControls zoomControls;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surface = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawMap(canvas);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return touch(event);
			}
		};
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(v -> zoomBy(1));
		zoomControls.setOnZoomOutClickListener(v -> zoomBy(-1));
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	/** The plain map holds nothing to resume, pause or free. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	void redraw() {
		surface.postInvalidate();
	}

	private void zoomBy(int step) {
		map.zoom = Math.max(3, Math.min(21, map.zoom + step));
		redraw();
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, map.zoom) / 360;
	}

	private float x(double longitude) {
		return (float) (surface.getWidth() / 2 + (longitude - map.target.longitude) * pixelsPerDegree());
	}

	private float y(double latitude) {
		return (float) (surface.getHeight() / 2 - (latitude - map.target.latitude) * pixelsPerDegree());
	}

	private Drawable icon(Marker marker) {
		BitmapDescriptor d = marker.options.icon;
		if (d == null || marker.options.position == null)
			return null;
		Drawable icon = d.bitmap != null ? new BitmapDrawable(getResources(), d.bitmap) : getResources().getDrawable(d.resId);
		int x = (int) x(marker.options.position.longitude), y = (int) y(marker.options.position.latitude);
		int w = Math.max(0, icon.getIntrinsicWidth()), h = Math.max(0, icon.getIntrinsicHeight());
		icon.setBounds(x - w / 2, y - h, x + w - w / 2, y);
		return icon;
	}

	private void drawMap(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (Marker marker : map.markers) {
			Drawable icon = icon(marker);
			if (icon != null)
				icon.draw(canvas);
		}
		MyLocationData me = map.myLocation;
		if (map.myLocationEnabled && me != null) {
			paint.setColor(0xFF2F7DE1);
			canvas.drawCircle(x(me.longitude), y(me.latitude), 6 * getResources().getDisplayMetrics().density, paint);
		}
	}

	/** A tap goes to the topmost marker under it, else to the map click listener. */
	private boolean touch(MotionEvent event) {
		// Drags and pinches do nothing here, unlike the Baidu MapView, which pans and zooms the
		// map by gesture; this surface answers only taps, and the zoom changes only through the
		// ZoomControls.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			for (int i = map.markers.size() - 1; i >= 0; i--) {
				Drawable icon = icon(map.markers.get(i));
				if (icon != null && icon.getBounds().contains((int) downX, (int) downY) && map.markerListener != null) {
					map.markerListener.onMarkerClick(map.markers.get(i));
					return true;
				}
			}
			if (map.mapListener != null)
				map.mapListener.onMapClick(new LatLng(map.target.latitude - (downY - surface.getHeight() / 2) / pixelsPerDegree(),
						map.target.longitude + (downX - surface.getWidth() / 2) / pixelsPerDegree()));
		}
		return true;
	}
}
