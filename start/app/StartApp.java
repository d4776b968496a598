/*
 * Plays the launcher screen's entry animations, then prints the visible texts and saves the last
 * drawn frame. Each frame advances Robolectric's main-looper clock by 100 ms and writes that time
 * into the hierarchy's shared drawing time before drawing, so time-driven animations step as they
 * would on a device. printTexts then walks the same tree and skips whatever those animations left
 * transparent.
 */
package app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import presentation.SplashScreen;
import standin.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the backend stand-in comes up, the manifest's launcher
 * activity is created and shown under Robolectric, the texts on screen are printed and a PNG of
 * the screen is saved to target/start.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer.ensureStarted();
		Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// Sized once from the decor view, and at least 1x1 because createBitmap rejects a zero
		// width or height. Every frame draws over this same bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		// The panels fade in with staggered animations, which advance with the frames' drawing
		// time; the host has no display, so it draws the frames and sets their time itself.
		Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
		attachInfoField.setAccessible(true);
		// This is null unless the decor view is attached, so setup must come first. These are
		// hidden framework fields, so getDeclaredField throws if an Android version names them
		// differently.
		Object attachInfo = attachInfoField.get(root);
		Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
		drawingTime.setAccessible(true);
		// 30 frames of 100 ms play 3 s of animation time. Fades that run longer are still
		// unfinished in the saved image and the printed texts.
		for (int frame = 0; frame < 30; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
			root.draw(new Canvas(bitmap));
		}
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(root);
		// The target folder must already exist, or FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start.png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Panels that a finished fade left transparent are not shown.
		Transformation shown = new Transformation();
		// getTransformation returns false once the animation has ended, and the alpha it then
		// leaves in shown says whether the view was faded out.
		if (view.getAnimation() != null && view.getAnimation().getTransformation(SystemClock.uptimeMillis(), shown) == false && shown.getAlpha() == 0f) {
			return;
		}
		// Empty texts are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
