package com.valvorix.permissionManagerViews;

/**
 * State of a requested permission
 * <br/><br/>
 * <b>GRANTED</b> - Permission is granted
 * <br/><br/>
 * <b>DENIED</b> - Permission is not granted, there is still a chance that it can be granted
 * <br/><br/>
 * <b>PERMANENTLY_DENIED</b> - Permission can no longer be granted
 * <br/><br/>
 * @see PermissionManagerListener#permissionCallback(String[], Permission[], boolean)
 */

public enum Permission {
    GRANTED,
    DENIED,
    PERMANENTLY_DENIED
}
