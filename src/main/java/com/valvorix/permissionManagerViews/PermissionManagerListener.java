package com.valvorix.permissionManagerViews;

/**
 * Permission Callback
 * To be implemented by Target Activity/Fragment to deliver the permission results
 */
public interface PermissionManagerListener {

    void permissionCallback(String[] permissions, Permission[] reports, boolean isAllPermissionsGranted);

}
