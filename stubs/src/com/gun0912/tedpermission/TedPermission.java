package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Stand-in for TedPermission 1.x (no registry serves that version): checks each permission, asks
 * the activity for the missing ones through a headless fragment, and tells the listener granted,
 * or denied with the denied list. Only the calls this app makes.
 */
public class TedPermission {

    private final Context context;
    private PermissionListener listener;
    private String[] permissions;

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // The stub needs the context to be a FragmentActivity, because it hosts the request in a
        // fragment added to that activity. The library instead opens its own transparent activity,
        // so it works from any context.
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        fragment.missing = missing;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "TedPermission").commit();
    }

    public static class RequestFragment extends Fragment {

        PermissionListener listener;
        ArrayList<String> missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // kept across a rotation with its listener, so the request is made once
            setRetainInstance(true);
            requestPermissions(missing.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
