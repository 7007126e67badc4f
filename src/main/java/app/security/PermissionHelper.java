/*
 * Wraps PackageManager, AppOpsManager and permission calls on a single Context held from
 * construction. isCallerInstantApp and checkOpPackage choose between framework APIs and fallbacks
 * by platform version, and the instant-app check for the app's own uid goes through the cache in
 * InstantAppDetector.
 */
package app.security;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import com.google.android.gms.common.util.PlatformVersion;

@SuppressWarnings("unused")
public class PermissionHelper {
	protected final Context context;
	public PermissionHelper(Context context){
		this.context = context;
	}
	public int checkSelfPermission(String permission) {
		// Checks the binder caller's permission during an IPC call and this app's own permission
		// otherwise, returning PERMISSION_GRANTED or PERMISSION_DENIED.
		return context.checkCallingOrSelfPermission(permission);
	}

	public int checkPermission2(String permName, String pkgName) {
		return context.getPackageManager().checkPermission(permName, pkgName);
	}
	public PackageInfo getPackageInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(packageName, flags);
	}
	public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(packageName, flags);
	}
	public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
	}
	public boolean isCallerInstantApp() {
		// Outside a binder call, getCallingUid returns this process's uid, so ordinary local calls
		// take this cached path.
		if (Binder.getCallingUid() == Process.myUid()) {
			return InstantAppDetector.isInstantApp2(context);
		}
		// For O+ and beyond, we can utilize a framework API
		if (PlatformVersion.isAtLeastO()) {
			final PackageManager packageManager = context.getPackageManager();
			// Determine the package name from the calling uid
			final String callingPackage = packageManager.getNameForUid(Binder.getCallingUid());
			// An unknown calling uid, like any foreign caller on pre-O devices, is reported as not
			// an instant app.
			if (callingPackage != null) {
				// determine via packageManager
				return packageManager.isInstantApp(callingPackage);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Checks that the package belongs to the given uid.
	 */
	public final boolean checkOpPackage(int uid, String packageName) {
		if (PlatformVersion.isAtLeastKitKat()) {
			try {
				AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				if (appOpsManager == null) {
					// The SecurityException catch does not handle this NullPointerException, so it
					// reaches the caller.
					throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
				}
				// checkPackage throws SecurityException when the package does not belong to uid,
				// which turns into false.
				appOpsManager.checkPackage(uid, packageName);
				return true;
			} catch (SecurityException e) {
				return false;
			}
		}
		String[] packages = context.getPackageManager().getPackagesForUid(uid);
		// Pre-KitKat fallback: a null name or no packages for the uid returns false; otherwise the
		// loop looks for an exact match.
		if (packageName != null && packages != null) {
			for (int i = 0; i < packages.length; i++) {
				if (packageName.equals(packages[i])) {
					return true;
				}
			}
		}
		return false;
	}

}
