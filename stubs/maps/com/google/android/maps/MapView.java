// Stand-in for the Maps v1 add-on (com.google.android.maps), which no registry serves.
// MapView here draws overlays on a plain background; there are no map tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A view that paints a plain background and its overlays over it, bottom first. Touch events go
 * to every overlay's onTouchEvent; a tap (a touch that ends near where it began) then goes to the
 * overlays' onTap from the top one down until one handles it, and a drag that no overlay took
 * moves the map with the finger. Built-in zoom controls are a "+" and a "-" square, 40dp each, in
 * the bottom right corner ("-" in the corner, 4dp apart); a tap on one zooms by one level around
 * the centre.
 */
public class MapView extends View {
	private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final String apiKey;
	private GeoPoint centre = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	private boolean builtInZoomControls;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean tapPossible;
	/** The zoom control the touch began on: +1, -1, or 0 for none. */
	private int zoomPressed;

	public MapView(Context context, String apiKey) {
		super(context);
		// apiKey is kept but read nowhere in this stub, whereas the add-on's MapView needs a valid
		// key to fetch its map tiles.
		this.apiKey = apiKey;
		setClickable(true);
	}

	public void setBuiltInZoomControls(boolean on) {
		this.builtInZoomControls = on;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return centre;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	void setMapCenter(GeoPoint point) {
		if (point != null) {
			centre = point;
			postInvalidate();
		}
	}

	int setZoomLevel(int level) {
		zoomLevel = Math.max(1, Math.min(21, level));
		postInvalidate();
		return zoomLevel;
	}

	private Overlay[] snapshot() {
		synchronized (overlays) {
			return overlays.toArray(new Overlay[overlays.size()]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(236, 232, 224));
		for (Overlay overlay : snapshot()) {
			// Each overlay is drawn only once, with shadow false. The add-on's MapView first draws
			// every overlay with shadow true and then again with shadow false, so shadow layers
			// never appear here.
			overlay.draw(canvas, this, false);
		}
		if (builtInZoomControls) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.CENTER);
			for (int step = 1; step >= -1; step -= 2) {
				RectF box = zoomControl(step);
				paint.setColor(zoomPressed == step ? Color.rgb(20, 110, 200) : Color.rgb(70, 70, 70));
				canvas.drawRect(box, paint);
				paint.setColor(Color.WHITE);
				paint.setTextSize(box.height() * 0.7f);
				canvas.drawText(step > 0 ? "+" : "-", box.centerX(), box.centerY() + box.height() * 0.25f, paint);
			}
		}
	}

	private RectF zoomControl(int step) {
		float dp = getResources().getDisplayMetrics().density;
		float right = getWidth() - (step > 0 ? 48 * dp : 4 * dp);
		return new RectF(right - 40 * dp, getHeight() - 44 * dp, right, getHeight() - 4 * dp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return isClickable();
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && builtInZoomControls) {
			zoomPressed = zoomControl(1).contains(event.getX(), event.getY()) ? 1
					: zoomControl(-1).contains(event.getX(), event.getY()) ? -1 : 0;
			invalidate();
		}
		if (zoomPressed != 0) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP && zoomControl(zoomPressed).contains(event.getX(), event.getY())) {
				setZoomLevel(zoomLevel + zoomPressed);
			}
			if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				zoomPressed = 0;
				invalidate();
			}
			return true;
		}
		Overlay[] current = snapshot();
		for (int i = current.length - 1; i >= 0; i--) {
			if (current[i].onTouchEvent(event, this)) {
				tapPossible = false;
				return true;
			}
		}

		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			lastX = downX;
			lastY = downY;
			tapPossible = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				tapPossible = false;
			}
			if (!tapPossible && event.getPointerCount() == 1) {
				setMapCenter(projection.fromPixels(Math.round(getWidth() / 2f - (event.getX() - lastX)),
						Math.round(getHeight() / 2f - (event.getY() - lastY))));
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			tapPossible = false;
			break;
		case MotionEvent.ACTION_UP:
			if (tapPossible) {
				tapPossible = false;
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = current.length - 1; i >= 0; i--) {
					if (current[i].onTap(p, this)) {
						break;
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
