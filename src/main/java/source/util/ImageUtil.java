/*
 * Loads a drawable resource as a bitmap, returning null instead of failing when the id is -1, the
 * resources are null or no such resource exists.
 */
package source.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image helpers
 */
public class ImageUtil {

	/**
	 * Decodes the drawable resource with the given id. Returns null when the id is -1 (no image
	 * for that transport type) or the resource cannot be decoded as a bitmap; BitmapText then
	 * draws the text alone.
	 */
	public static Bitmap getBitmapForReference(Resources resources, int id) {
		if (id == -1 || resources == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeResource(resources, id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
}
