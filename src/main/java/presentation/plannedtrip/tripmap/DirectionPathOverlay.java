/*
 * Draws one route line on a Google Maps MapView. Each GeoPoint is converted to screen pixels on
 * every draw, so the line follows panning and zooming. The constructor only stores the points and
 * the mode; draw picks a paint from the mode, then joins the points into a single Path.
 */
package presentation.plannedtrip.tripmap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Draws a path on the map as a line through its points. The colour follows the mode: walking is a
 * dashed black line, cycling and driving are red, and transit (or no mode, as for timetable route
 * shapes) is blue.
 */
public class DirectionPathOverlay extends Overlay {
	private GeoPoint[] points;
	private String mode;

	/**
	 * @param points
	 *            the path, in order; fewer than two points draw nothing
	 * @param mode
	 *            name of the leg's mode (e.g. WALK, BICYCLE, BUS), or null for a transit route
	 */
	public DirectionPathOverlay(GeoPoint[] points, String mode) {
		this.points = points;
		this.mode = mode;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is skipped so the line is drawn once per frame; a null path or a single
		// point gives nothing to join.
		if (shadow || points == null || points.length < 2) {
			return;
		}
		// Widths and dash lengths are in dp: at density 1.5 the stroke is 6 px, and dashes are 12
		// px on and 9 px off.
		float scale = mapView.getResources().getDisplayMetrics().density;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(4 * scale);
		if ("WALK".equals(mode)) {
			paint.setColor(Color.BLACK);
			paint.setPathEffect(new DashPathEffect(new float[] { 8 * scale, 6 * scale }, 0));
		} else if ("BICYCLE".equals(mode) || "CAR".equals(mode)) {
			paint.setColor(Color.RED);
		} else {
			paint.setColor(Color.BLUE);
		}
		// 180 of 255 makes the line partly transparent, so map detail shows through.
		paint.setAlpha(180);

		Path path = new Path();
		Point p = new Point();
		boolean started = false;
		for (GeoPoint point : points) {
			// Null entries are skipped, and the first non-null point starts the path, so a leading
			// null never draws a segment from the origin.
			if (point == null) {
				continue;
			}
			mapView.getProjection().toPixels(point, p);
			if (started) {
				path.lineTo(p.x, p.y);
			} else {
				path.moveTo(p.x, p.y);
				started = true;
			}
		}
		canvas.drawPath(path, paint);
	}
}
