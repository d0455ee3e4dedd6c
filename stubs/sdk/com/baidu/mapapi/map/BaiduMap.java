// Stand-in for the Baidu map SDK's BaiduMap: the state of a MapView (centre, zoom, markers, the
// phone's position) and its listeners.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	/** Kept in drawing order: by zIndex, then by the order added. */
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng target = new LatLng(39.915, 116.404);
	float zoom = 12;
	MyLocationData myLocation;
	boolean myLocationEnabled;
	OnMarkerClickListener markerListener;
	OnMapClickListener mapListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		int i = markers.size();
		while (i > 0 && markers.get(i - 1).options.zIndex > marker.options.zIndex)
			i--;
		markers.add(i, marker);
		view.redraw();
		return marker;
	}

	public void clear() {
		markers.clear();
		view.redraw();
	}

	/** Moves at once: the plain map does not animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.status != null) {
			if (update.status.target != null)
				target = update.status.target;
			if (!Float.isNaN(update.status.zoom))
				zoom = update.status.zoom;
		} else {
			LatLngBounds b = update.bounds;
			double s = b.southwest.latitude, w = b.southwest.longitude, n = b.northeast.latitude, e = b.northeast.longitude;
			if (s > n)
				return;
			target = new LatLng((s + n) / 2, (w + e) / 2);
			// The zoom at which the box fills the view; kept when the view has no size yet.
			double ppd = Math.min(view.getWidth() / (e - w), view.getHeight() / (n - s));
			if (ppd > 0)
				zoom = (float) Math.max(3, Math.min(21, Math.log(ppd * 360 / 256) / Math.log(2)));
		}
		view.redraw();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The plain map has one look. */
	public void setMapType(int type) {
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data;
		view.redraw();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.redraw();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}
}
