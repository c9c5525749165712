// Stand-in for DanmakuFlameMaster 0.9.x master.flame.danmaku.ui.widget.DanmakuView: a view that keeps the
// danmakus given to it (by the parser on prepare, then by addDanmaku) and draws each one scrolling right to
// left across a line while the danmaku clock runs.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Every danmaku scrolls right to left here, whatever its type, while the library draws top-fixed
 * and bottom-fixed danmakus in place on their line and moves left-to-right danmakus the other way.
 */
public class DanmakuView extends View {
    /** How long a scrolling danmaku takes to cross the view, before the context's scroll speed factor. */
    private static final long SCROLL_DURATION = 3800;

    private static class Item {
        final BaseDanmaku danmaku;
        int line = -1;
        float width;
        boolean shown;

        Item(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }
    }

    private final List<Item> items = new ArrayList<Item>();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DrawHandler.Callback callback;
    private DanmakuContext config = DanmakuContext.create();
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean danmakuVisible = true;
    private long baseUptime;
    private long pausedUptime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        setLayerType(enable ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_NONE, null);
    }

    /** Takes the parser's danmakus and the settings; prepared() follows on the main thread. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        config = context;
        synchronized (items) {
            for (BaseDanmaku danmaku : parser.setConfig(context).getDanmakus().getCollection()) {
                items.add(new Item(danmaku));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        started = true;
        paused = false;
        baseUptime = SystemClock.uptimeMillis();
        postInvalidate();
    }

    public void seekTo(Long ms) {
        long now = SystemClock.uptimeMillis();
        baseUptime = now - ms;
        pausedUptime = now;
        synchronized (items) {
            for (Item item : items) {
                item.line = -1;
            }
        }
        postInvalidate();
    }

    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pausedUptime : SystemClock.uptimeMillis()) - baseUptime;
    }

    public void pause() {
        if (started && !paused) {
            paused = true;
            pausedUptime = SystemClock.uptimeMillis();
        }
    }

    public void resume() {
        if (paused) {
            baseUptime += SystemClock.uptimeMillis() - pausedUptime;
            paused = false;
            postInvalidate();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void show() {
        danmakuVisible = true;
        postInvalidate();
    }

    public void hide() {
        danmakuVisible = false;
        postInvalidate();
    }

    @Override
    public boolean isShown() {
        return danmakuVisible && super.isShown();
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        synchronized (items) {
            if (config.duplicateMergingEnabled) {
                for (Item item : items) {
                    if (item.danmaku.text != null && item.danmaku.text.toString().equals(String.valueOf(danmaku.text))) {
                        return;
                    }
                }
            }
            items.add(new Item(danmaku));
        }
        postInvalidate();
    }

    public void release() {
        started = false;
        paused = false;
        prepared = false;
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (items) {
            items.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        long duration = (long) (SCROLL_DURATION * config.scrollSpeedFactor);
        int width = getWidth();
        List<Item> shownNow = new ArrayList<Item>();
        synchronized (items) {
            Iterator<Item> it = items.iterator();
            while (it.hasNext()) {
                Item item = it.next();
                long start = item.danmaku.getTime();
                if (start + duration < now) {
                    // A danmaku that has scrolled past is removed from the list for good, so
                    // seeking back does not bring it back here, whereas the library keeps its
                    // danmakus and shows them again after a backward seek.
                    it.remove();
                } else if (start <= now && danmakuVisible) {
                    shownNow.add(item);
                }
            }
        }
        float[] lineRight = new float[64];
        for (Item item : shownNow) {
            BaseDanmaku d = item.danmaku;
            paint.setTextSize((d.textSize > 0 ? d.textSize : 25) * config.scaleTextSize);
            item.width = paint.measureText(String.valueOf(d.text)) + 2 * d.padding;
            float x = width - (now - d.getTime()) * (width + item.width) / duration;
            if (item.line < 0) {
                item.line = pickLine(d, lineRight, x);
            }
            if (item.line >= 0) {
                lineRight[item.line] = Math.max(lineRight[item.line], x + item.width);
                drawDanmaku(canvas, item, x);
            }
        }
        if (!paused) {
            postInvalidateOnAnimation();
        }
    }

    /** The first line whose last danmaku has fully come in; -2 (never drawn) when all are taken and overlap is prevented. */
    private int pickLine(BaseDanmaku d, float[] lineRight, float x) {
        float lineHeight = paint.getFontSpacing() + 2 * d.padding;
        int lines = Math.max(1, Math.min(lineRight.length, (int) (getHeight() / lineHeight)));
        Integer max = config.maximumLines.get(d.getType());
        if (max != null && max > 0) {
            lines = Math.min(lines, max);
        }
        for (int i = 0; i < lines; i++) {
            if (lineRight[i] <= x) {
                return i;
            }
        }
        Boolean prevent = config.preventOverlapping.get(d.getType());
        return prevent != null && prevent ? -2 : 0;
    }

    private void drawDanmaku(Canvas canvas, Item item, float x) {
        BaseDanmaku d = item.danmaku;
        float lineHeight = paint.getFontSpacing() + 2 * d.padding;
        float top = item.line * lineHeight;
        float baseline = top + d.padding - paint.ascent();
        String text = String.valueOf(d.text);
        // Only the stroke style changes the drawing here, and its width is always 3; with the
        // shadow or projection style the text is drawn plain. The library draws each style using
        // the values passed to setDanmakuStyle.
        if (config.danmakuStyle == DanmakuContext.DANMAKU_STYLE_STROKEN) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(d.textShadowColor);
            canvas.drawText(text, x + d.padding, baseline, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(d.textColor);
        canvas.drawText(text, x + d.padding, baseline, paint);
        if (d.borderColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(d.borderColor);
            canvas.drawRect(x, top, x + item.width, top + lineHeight, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        if (!item.shown) {
            item.shown = true;
            if (callback != null) {
                callback.danmakuShown(d);
            }
        }
    }
}
