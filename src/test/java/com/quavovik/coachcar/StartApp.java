package com.quavovik.coachcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quavovik.coachcar.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part. Starts the backend stand-in with its seed, the app at SplashActivity,
 * follows it to each screen it starts and saves a PNG of each under target/screens/.
 * Run by the README's start command (it is no test: its name keeps it out of `mvn test`).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int n = 1; screen != null; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			save(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
			Activity from = screen;
			screen = null;
			for (int i = 0; i < 50 && screen == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
				Intent next = shadowOf(from).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
				}
			}
		}
	}

	private static void save(Activity a, File file) throws IOException {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
