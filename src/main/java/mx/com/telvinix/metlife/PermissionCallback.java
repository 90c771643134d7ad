/*
 * Callback receiving a permission flag and a Permissions value.
 */
package mx.com.telvinix.metlife;

import mx.com.telvinix.mitcontroller.enums.Permissions;

public interface PermissionCallback {

    void onPermissionResult(boolean isPermitted, Permissions missingPermission);
}
