// Stand-in for Baidu Map SDK com.baidu.mapapi.map.MapView: a plain view (no map tiles) whose first child draws
// the markers of its BaiduMap around the map centre, with the info window laid out above its point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final View surface;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface overrides no touch handling, so the map can't be panned or zoomed by hand as
        // Baidu's MapView can. Only setMapStatus moves it.
        surface = new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private final float[] offset = new float[2];

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
                paint.setColor(Color.GRAY);
                for (Marker marker : map.markers) {
                    map.offsetFromCentre(marker.options.position, offset);
                    int x = (int) (getWidth() / 2f + offset[0]);
                    int y = (int) (getHeight() / 2f + offset[1]);
                    Drawable icon = marker.options.icon == null ? null
                            : getContext().getResources().getDrawable(marker.options.icon.resId);
                    if (icon != null) {
                        int w = icon.getIntrinsicWidth();
                        int h = icon.getIntrinsicHeight();
                        icon.setBounds(x - w / 2, y - h, x + w / 2, y);
                        icon.draw(canvas);
                    } else {
                        canvas.drawCircle(x, y, 10, paint);
                    }
                }
            }
        };
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here, unlike Baidu's MapView, which uses them to run and
     * release its map engine.
     */
    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.markers.clear();
        map.infoWindow = null;
        removeAllViews();
    }

    void refresh() {
        surface.invalidate();
        requestLayout();
    }

    void showInfoWindow(InfoWindow old, InfoWindow window) {
        if (old != null) {
            removeView(old.view);
        }
        addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (window != null && window.view.getParent() == this) {
            float[] offset = new float[2];
            map.offsetFromCentre(window.position, offset);
            View v = window.view;
            int x = (int) ((right - left) / 2f + offset[0]) - v.getMeasuredWidth() / 2;
            int y = (int) ((bottom - top) / 2f + offset[1]) + window.yOffset - v.getMeasuredHeight();
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
    }
}
