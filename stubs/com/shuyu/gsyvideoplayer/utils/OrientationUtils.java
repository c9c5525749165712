// Stand-in for GSYVideoPlayer ~2.1 com.shuyu.gsyvideoplayer.utils.OrientationUtils: turns the activity between
// portrait and landscape, by click or (while enabled) by following the device's rotation.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class OrientationUtils {
    private final Activity activity;
    private final OrientationEventListener orientationListener;
    private boolean landscape;

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        this.activity = activity;
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Both side ranges request plain SCREEN_ORIENTATION_LANDSCAPE here, while the
                // library's OrientationUtils turns to reverse landscape for one of them.
                if (rotation <= 30 || rotation >= 330) {
                    if (landscape) {
                        setLandscape(false);
                    }
                } else if ((rotation >= 50 && rotation <= 130) || (rotation >= 230 && rotation <= 310)) {
                    if (!landscape) {
                        setLandscape(true);
                    }
                }
            }
        };
        orientationListener.enable();
    }

    private void setLandscape(boolean landscape) {
        this.landscape = landscape;
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Whether the device's rotation is followed. */
    public void setEnable(boolean enable) {
        if (enable) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /** Turns to the other orientation. */
    public void resolveByClick() {
        setLandscape(!landscape);
    }

    /** Turns back to portrait; returns the delay (ms) to allow for the turn, 0 if already portrait. */
    public int backToProtVideo() {
        if (!landscape) {
            return 0;
        }
        setLandscape(false);
        return 500;
    }

    public void releaseListener() {
        orientationListener.disable();
    }
}
