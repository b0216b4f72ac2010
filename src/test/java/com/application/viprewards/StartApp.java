package com.application.viprewards;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app (README): runs the replacement servers (the app's XML backend and the SDK's
 * REST server, which the SDK reaches once a member is logged in), then the app's own
 * VipRewardsApplication and launcher WelcomeActivity under Robolectric, follows the screens they
 * open (the device's GPS gives one fix when asked), prints the visible text of the screen reached
 * and saves a picture of it as target/start-screen.png. Not a test: surefire's default names skip
 * it; run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final AppHarness h = new AppHarness();
		final SdkServer sdkServer = SdkServer.start();
		try {
			final LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
			Intent next;
			while ((next = nextScreen(screen, lm)) != null) {
				System.out.println("START: " + screen.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
				screen = AppHarness.follow(next);
			}
			System.out.println("START: the app shows " + screen.getClass().getSimpleName() + ":");
			printText(screen.getWindow().getDecorView(), "  ");
			final Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == screen) {
				System.out.println("START: with the dialog:");
				printText(dialog.getWindow().getDecorView(), "  ");
			}
			save(screen.getWindow().getDecorView(), new File("target/start-screen.png"));
		} finally {
			sdkServer.stop();
			h.stop();
		}
	}

	/**
	 * The activity the screen opens, giving the device's one GPS fix to a screen that waits for
	 * it; null when it opens none within ten seconds.
	 */
	private static Intent nextScreen(Activity screen, LocationManager lm) {
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.7378);
		fix.setLongitude(-119.7871);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		final long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			AppHarness.waitFor("the main looper", () -> true);
			final Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	private static void printText(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			final TextView text = (TextView) view;
			final String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
			if (text.getText().length() > 0) {
				System.out.println(indent + "[" + kind + "] " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println(indent + "[" + kind + "] (" + text.getHint() + ")");
			}
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printText(group.getChildAt(i), indent);
			}
		}
	}

	private static void save(View root, File file) throws Exception {
		final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("START: picture of the screen " + file.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
	}
}
