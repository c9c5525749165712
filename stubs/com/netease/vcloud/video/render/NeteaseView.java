// Stand-in for NetEase vcloud com.netease.vcloud.video.render.NeteaseView: the camera preview surface
// (with no camera here it stays blank).
package com.netease.vcloud.video.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NeteaseView extends SurfaceView {
    public NeteaseView(Context context) {
        super(context);
    }

    public NeteaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
