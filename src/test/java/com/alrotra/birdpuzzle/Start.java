/*
 * Starts the app from its launch intent and saves each screen it reaches as a PNG. The first
 * activity is saved as 1, and whatever it started after the main looper runs 1000 ms is saved as
 * 2. show builds the activity through setup and draws its decor view into an ARGB bitmap, which
 * the native graphics mode fills with real pixels.
 */
package com.alrotra.birdpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher does, and saves each screen it shows as target/screens/n.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity intro = show(launch, 1);
		// One second is the intro's delay before it starts home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		show(shadowOf(intro).getNextStartedActivity(), 2);
	}

	private static Activity show(Intent intent, int n) throws Exception
	{
		// asSubclass fails fast if the named component is not an Activity.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent()
				.getClassName()).asSubclass(Activity.class), intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + n + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return activity;
	}
}
