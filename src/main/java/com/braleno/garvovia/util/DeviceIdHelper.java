/*
 * The UUID lives in a static field, so the first constructor call works it out once per process;
 * later instances and getDeviceId share it.
 */
package com.braleno.garvovia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A stable id of this device for the server: a UUID made from ANDROID_ID (or random when that is
 * missing), kept in the preferences so that it stays the same across runs.
 */
public class DeviceIdHelper {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static UUID uuid;

    public DeviceIdHelper(Context context) {
        // Checked again inside the lock so that two threads constructing at once do not both
        // compute and store an id.
        if (uuid == null) {
            synchronized (DeviceIdHelper.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            // nameUUIDFromBytes hashes the bytes, so the same ANDROID_ID always
                            // yields the same UUID, even if the stored value is lost.
                            uuid = androidId != null
                                    ? UUID.nameUUIDFromBytes(androidId.getBytes("utf8"))
                                    : UUID.randomUUID();
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        // commit writes synchronously, so the id is on disk before the constructor
                        // returns.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public UUID getDeviceId() {
        return uuid;
    }
}
