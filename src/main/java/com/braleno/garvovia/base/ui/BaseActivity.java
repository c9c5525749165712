/*
 * Gives activities annotation-driven view injection in onCreate and a callback-style wrapper
 * around runtime permission requests. requestRuntimePermissions checks each permission and asks
 * the system only for the missing ones. It keeps the callback in a field until
 * onRequestPermissionsResult receives the answer. Subclasses must call super.onCreate and
 * super.onRequestPermissionsResult to keep both features working.
 */
package com.braleno.garvovia.base.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.braleno.garvovia.listener.StringArrayCallback;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: injects the @ContentView layout and the annotated views and
 * events, and asks for runtime permissions on behalf of subclasses.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Tags the request this class starts so onRequestPermissionsResult can ignore results of
     * requests made elsewhere with other codes.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 2048;

    /**
     * Only one pending callback is held, so a second request made before the first answer arrives
     * replaces the first callback.
     */
    private StringArrayCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    /**
     * Calls callback.onStart() when all the permissions are granted (at once, or after the user
     * answers the request); otherwise callback.onResult() with the permissions refused.
     */
    public void requestRuntimePermissions(String[] permissions, StringArrayCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also reaches this branch, so onStart runs at once without
        // asking the system.
        if (missing.isEmpty()) {
            callback.onStart();
        } else {
            permissionCallback = callback;
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results carrying another request code belong to other code, and a null callback means no
        // request of ours is pending.
        if (requestCode != REQUEST_CODE_PERMISSIONS || permissionCallback == null) {
            return;
        }
        StringArrayCallback callback = permissionCallback;
        // Cleared before the callback runs, so a callback that asks again can store its new
        // callback without it being wiped afterwards.
        permissionCallback = null;
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty grantResults (the request was interrupted) leaves denied empty, yet it goes to
        // onResult with an empty array instead of counting as granted.
        if (denied.isEmpty() && grantResults.length > 0) {
            callback.onStart();
        } else {
            callback.onResult(denied.toArray(new String[denied.size()]));
        }
    }
}
