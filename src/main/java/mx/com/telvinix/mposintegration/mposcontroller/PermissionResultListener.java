/*
 * Callback that reports whether a permission was granted; being Parcelable, it can travel inside
 * an Intent or Bundle.
 */
package mx.com.telvinix.mposintegration.mposcontroller;

import android.os.Parcelable;

import mx.com.telvinix.mposintegration.enums.Permissions;

public interface PermissionResultListener extends Parcelable {

	void onPermissionResult(boolean granted, Permissions permissions);
}
