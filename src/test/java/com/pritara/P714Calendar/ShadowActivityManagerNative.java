package com.pritara.P714Calendar;

import android.Manifest;
import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.IActivityManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part, not the app's: Robolectric's ActivityManagerNative.getDefault() answers a proxy whose
 * calls return null, so getConfiguration() was null. A device answers it with the current
 * configuration and applies updateConfiguration() to the running app when the caller holds
 * CHANGE_CONFIGURATION; this one does the same, and hands every other call to Robolectric's proxy.
 * Named in robolectric.properties.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowActivityManagerNative {
	@Implementation
	protected static IActivityManager getDefault() {
		IActivityManager robolectric = org.robolectric.shadows.ShadowActivityManagerNative.getDefault();
		return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class<?>[] { IActivityManager.class }, (proxy, method, args) -> {
			Application app = RuntimeEnvironment.getApplication();
			switch (method.getName()) {
			case "getConfiguration":
				return new Configuration(app.getResources().getConfiguration());
			case "updateConfiguration":
				if (app.checkCallingOrSelfPermission(Manifest.permission.CHANGE_CONFIGURATION) != PackageManager.PERMISSION_GRANTED)
					throw new SecurityException("Permission Denial: updateConfiguration() requires " + Manifest.permission.CHANGE_CONFIGURATION);
				Configuration config = (Configuration) args[0];
				Resources.getSystem().updateConfiguration(config, Resources.getSystem().getDisplayMetrics());
				app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
				return true;
			default:
				try {
					return method.invoke(robolectric, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}
}
