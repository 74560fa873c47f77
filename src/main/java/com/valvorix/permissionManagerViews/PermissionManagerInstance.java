package com.valvorix.permissionManagerViews;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Checks and requests runtime permissions for an activity. The activities do not forward
 * permission results, so each request is made by a small headless fragment that gets the result
 * itself and hands it to the listener.
 */
public class PermissionManagerInstance {

    private static final String FRAGMENT_TAG = "PermissionManagerFragment";
    private static int requestCount = 0;

    private final FragmentActivity activity;

    public PermissionManagerInstance(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions; the listener is called on the main thread with one report per
     * permission and whether all were granted.
     */
    public void requestForPermissions(String[] permissions, PermissionManagerListener listener) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.listener = listener;
        // Committed asynchronously: this may run while the activity's fragments are being set up.
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG + (++requestCount))
                .commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {

        private static final int REQUEST_CODE = 1;

        private String[] permissions;
        private PermissionManagerListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                // Recreated by the system after the request's owner is gone.
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            remove();
            if (listener == null) {
                return;
            }
            Permission[] reports = new Permission[permissions.length];
            boolean allGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(requireContext(), permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                    reports[i] = Permission.GRANTED;
                } else {
                    allGranted = false;
                    // No results at all means the request was not shown, so nothing is final.
                    reports[i] = grantResults.length > 0 && !shouldShowRequestPermissionRationale(permissions[i])
                            ? Permission.PERMANENTLY_DENIED : Permission.DENIED;
                }
            }
            listener.permissionCallback(permissions, reports, allGranted);
        }

        private void remove() {
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
