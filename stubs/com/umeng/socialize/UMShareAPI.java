// Stand-in for Umeng U-Share 6.x com.umeng.socialize.UMShareAPI. No sign-in client is present: getPlatformInfo
// reports onError, unless a test first gave an answer with the test-only setTestAuthResult.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Ignores get's Context and getPlatformInfo's Activity, which the library uses to launch the
 * platform client.
 */
public class UMShareAPI {
    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> testAuthResults = new HashMap<SHARE_MEDIA, Map<String, String>>();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Test-only: the next getPlatformInfo calls for this platform complete with these user data (null clears it). */
    public static void setTestAuthResult(SHARE_MEDIA platform, Map<String, String> data) {
        if (data == null) {
            testAuthResults.remove(platform);
        } else {
            testAuthResults.put(platform, data);
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        final Map<String, String> data = testAuthResults.get(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, new HashMap<String, String>(data));
                } else {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new IllegalStateException(platform + " client is not installed"));
                }
            }
        });
    }

    /**
     * Empty, unlike the library, which hands the result to the platform's handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
