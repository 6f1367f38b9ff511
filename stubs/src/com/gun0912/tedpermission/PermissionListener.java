package com.gun0912.tedpermission;

import java.util.ArrayList;

/**
 * Stand-in for TedPermission 1.x's listener (no registry serves that version).
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
