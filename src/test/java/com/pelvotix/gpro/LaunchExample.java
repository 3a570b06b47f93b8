/*
 * Starts the app's first activity under Robolectric and follows the chain of activities it
 * launches, printing each one's simple class name and drawing its decor view into a PNG named
 * after it. After each activity is shown, the loop gives it about five seconds, idling the main
 * looper every 100 ms, to start another activity. The chain ends when none is started in that
 * time.
 */
package com.pelvotix.gpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelvotix.gpro.main.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (mvn test -Dtest=LaunchExample): starts LoadingActivity,
 * lets the clock run, follows each started activity, prints its name and saves its screen as a PNG
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.pelvotix.gpro", LoadingActivity.class.getName());
		while (intent != null) {
			// The class to build is read from the started intent's component. The same intent is
			// handed over, and setup() carries the activity through create, start and resume
			// before it is drawn.
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println(activity.getClass().getSimpleName());
			save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
			intent = null;
			// 50 rounds of a 100 ms sleep give up to five seconds. Work that background threads
			// post only runs when the looper is idled, so each round idles it before asking for a
			// started activity.
			for (int i = 0; i < 50 && intent == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	static void save(View view, String name) throws Exception {
		// The bitmap is sized to the laid-out decor view. A zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The mkdirs result is ignored, so an existing folder is fine. A later screen with the
		// same simple name overwrites the earlier PNG.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
