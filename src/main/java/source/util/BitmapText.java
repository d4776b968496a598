/*
 * Draws a marker whose size comes from its bitmap or, without one, from the measured text. measure
 * computes that size and sets the bounds, and draw paints into whatever bounds are current. The
 * constructor sets up the text paint before calling setFontSize, which runs the first measurement,
 * so the marker has its bounds as soon as it is built.
 */
package source.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A map marker: a bitmap with a line of text (usually a time) drawn over it. The marker sets its
 * own bounds with the bottom centre on the marked point, as ItemizedOverlay.boundCenterBottom
 * would. Without a bitmap the text is drawn on its own.
 */
public class BitmapText extends Drawable {

	/** Font size in dp used until setFontSize is called. */
	private static final int DEFAULT_FONT_SIZE = 12;

	/** Space around the text in dp when there is no bitmap. */
	private static final int TEXT_PADDING = 2;

	private final String text;
	private final Bitmap bitmap;
	private final float scale;
	private final int offset;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int width;
	private int height;

	/**
	 * @param context unused; kept for the callers' signature
	 * @param text text drawn on the bitmap, may be empty
	 * @param bitmap the marker image, may be null
	 * @param scale screen density; font size and offset are given in dp and multiplied by it
	 * @param offset horizontal shift of the text centre in dp, negative moves it left
	 */
	public BitmapText(Context context, String text, Bitmap bitmap, float scale, int offset) {
		this.text = text == null ? "" : text;
		this.bitmap = bitmap;
		// A zero or negative density falls back to 1, so sizes given in dp never shrink to
		// nothing.
		this.scale = scale > 0 ? scale : 1f;
		this.offset = offset;

		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);

		setFontSize(DEFAULT_FONT_SIZE);
	}

	/**
	 * Sets the text size in dp and re-measures the marker.
	 */
	public void setFontSize(int size) {
		textPaint.setTextSize(size * scale);
		measure();
	}

	private void measure() {
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else {
			Paint.FontMetrics metrics = textPaint.getFontMetrics();
			int padding = Math.round(TEXT_PADDING * scale);
			// Example at scale 2 with the 2 dp padding: the padding is 4 px, so text measuring
			// 30.2 px gives a width of 31 + 8 = 39.
			width = (int) Math.ceil(textPaint.measureText(text)) + 2 * padding;
			height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padding;
		}
		// A width of 39 gives bounds from -19 to 20, so odd widths lose no pixel, and the bottom
		// edge sits at y 0, the marked point. A setBounds call from outside is overwritten by the
		// next setFontSize.
		setBounds(-width / 2, -height, width - width / 2, 0);
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	/**
	 * Draws the bitmap filling the bounds and the text centred in them, shifted by the offset.
	 */
	@Override
	public void draw(Canvas canvas) {
		android.graphics.Rect bounds = getBounds();
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
		}
		if (text.length() > 0) {
			Paint.FontMetrics metrics = textPaint.getFontMetrics();
			float x = bounds.exactCenterX() + offset * scale;
			// Centres the text box (ascent to descent) vertically in the bounds.
			float y = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
			canvas.drawText(text, x, y, textPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		bitmapPaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		// Only the bitmap paint takes the filter, so the text stays white.
		bitmapPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the shadowed text and the bitmap can have transparent
		// pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
