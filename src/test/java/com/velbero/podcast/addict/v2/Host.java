package com.velbero.podcast.addict.v2;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part that Robolectric, the host here, leaves out: it records started and bound
 * services without running them. Here each service the manifest declares with its own binder is created
 * once and handed to bindService, started services get their onStartCommand, and the main looper runs
 * while background work goes on.
 */
public final class Host {

	private final Application application = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId = 0;

	public Host() throws Exception {
		// A device's storage has free space; Robolectric's StatFs reports none unless told.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		ServiceInfo[] declared = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SERVICES).services;
		for (ServiceInfo info : declared) {
			Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
			if (declaresOnBind(type)) {
				Intent intent = new Intent(application, type);
				IBinder binder = service(info.name).onBind(intent);
				shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(application, type), binder);
			}
		}
	}

	private static boolean declaresOnBind(Class<?> type) {
		try {
			type.getDeclaredMethod("onBind", Intent.class);
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** The running instance of a service, created on first use as the system does. */
	public Service service(String className) throws Exception {
		ServiceController<? extends Service> controller = services.get(className);
		if (controller == null) {
			controller = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create();
			services.put(className, controller);
		}
		return controller.get();
	}

	/** Launches the manifest's launcher activity, as a device's home screen does. */
	public Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
		List<ResolveInfo> launchers = application.getPackageManager().queryIntentActivities(main, 0);
		return start(Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class), main);
	}

	/** Starts an activity with the given intent and lets its first work run. */
	public <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller.get();
	}

	/** Runs pending main-looper work and delivers started services' commands until both are quiet. */
	public void settle() throws Exception {
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent started;
			while ((started = shadowOf(application).getNextStartedService()) != null) {
				Service service = service(started.getComponent().getClassName());
				service.onStartCommand(started, 0, ++startId);
				busy = true;
			}
		}
	}

	/** Lets the main looper and services run until the condition holds, or fails after the timeout. */
	public void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			settle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}
}
