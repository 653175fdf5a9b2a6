/*
 * Static helpers that ask PackageManager whether a package is enabled or suspended; a lookup that
 * cannot find the package returns false instead of throwing.
 */
package mesh.com.meshui.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import mesh.com.meshui.Utilities;

public class PackageManagerHelper
{
	/**
	 * Bit tested in ApplicationInfo.flags for suspension; it is only consulted when
	 * Utilities.ATLEAST_N is true, otherwise the app counts as not suspended.
	 */
	private static final int FLAG_SUSPENDED = 1 << 30;

	public static boolean isAppOnSdcard(final PackageManager pm, final String pkgName)
	{
		// Passes GET_UNINSTALLED_PACKAGES as the lookup flag; the answer is still the package's
		// enabled field.
		return isAppEnabled(pm, pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	public static boolean isAppEnabled(final PackageManager pm, final String pkgName)
	{
		return isAppEnabled(pm, pkgName, 0);
	}

	public static boolean isAppEnabled(final PackageManager pm, final String pkgName, int mask)
	{
		try
		{
			final ApplicationInfo info = pm.getApplicationInfo(pkgName, mask);
			return info != null && info.enabled;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static boolean isAppSuspended(final PackageManager pm, final String packageName)
	{
		try
		{
			final ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return info != null && isAppSuspended(info);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static boolean isAppSuspended(final ApplicationInfo info)
	{
		return Utilities.ATLEAST_N && (info.flags & FLAG_SUSPENDED) != 0;
	}
}
