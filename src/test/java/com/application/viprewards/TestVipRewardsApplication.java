package com.application.viprewards;

import android.content.ComponentName;

import com.almefen.bluloc.sdk.services.connection.CredentialManager;
import com.almefen.bluloc.sdk.services.core.BackgroundService;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.service.ServiceManager;
import com.almefen.matooi.client.util.logging.Log;
import com.application.viprewards.util.Foreground;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own VipRewardsApplication under Robolectric, which runs no bound service by itself:
 * the SDK's BackgroundService is created and handed to bindService first, as Android would do,
 * after the statics that an earlier test left are cleared.
 */
public class TestVipRewardsApplication extends VipRewardsApplication {

	@Override
	public void onCreate() {
		clearStatic(ServiceManager.class, "instance");
		clearStatic(ApplicationContext.class, "instance");
		clearStatic(Foreground.class, "instance");
		clearStatic(BaseActivity.class, "blulocBroadCastReceiver");
		DependencyManager.getInstance().resetDependencies();
		Log.removeAllPublishers();
		// The SDK's server setting points at this machine (stubs/server/sdkserver).
		new CredentialManager(this).saveServerSphereNameAndAppKey("http://localhost", null, null);
		final BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BackgroundService.class), service.onBind(null));
		super.onCreate();
	}

	private static void clearStatic(Class<?> owner, String name) {
		try {
			final Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
