/*
 * Draws one emoticon inline in text by decoding a PNG from the app's assets and scaling it to a
 * fixed height. The width follows the image's aspect ratio, and the picture is offset so it sits
 * vertically centred within the given line height. The bitmap is decoded lazily on the first
 * getDrawable call and then kept in a field. draw goes through a weak-reference cache that falls
 * back to getDrawable, so decoding happens at most once on success. With baseline alignment, draw
 * re-centres the picture between the line's top and bottom; otherwise its bottom edge sits on the
 * line's bottom.
 */
package com.braleno.garvovia.util.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

/**
 * 表情 Span
 */
public class EmotionSpan extends DynamicDrawableSpan {

    private final String assetPath;
    private final int targetHeight;

    private final Context context;
    private final int lineHeight;
    private Drawable drawable;
    private WeakReference<Drawable> drawableRef;

    private int scaledHeight;
    private int scaledWidth;
    private int verticalOffset;

    public EmotionSpan(Context context, String assetPath, int targetHeight, int verticalAlignment, int lineHeight) {
        super(verticalAlignment);
        this.context = context;
        this.assetPath = assetPath;
        this.targetHeight = targetHeight;
        // Until the asset is decoded, the span reports a square of targetHeight by targetHeight.
        this.scaledHeight = targetHeight;
        this.scaledWidth = targetHeight;
        this.lineHeight = lineHeight;

    }

    @Override
    public Drawable getDrawable() {
        // When decoding throws, drawable stays null and null is returned, so every later call
        // tries the decode again.
        if (drawable == null) {
            try {
                Bitmap bmp = BitmapFactory.decodeStream(context.getResources().getAssets().open(assetPath));

                drawable = new BitmapDrawable(bmp);

                scaledHeight = targetHeight;
                // Keeps the aspect ratio: with targetHeight 48 and a 64x64 asset, the width is
                // 48*64/64 = 48, while a 96x64 asset gives 72.
                scaledWidth = (scaledHeight * drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();

                // Centres the picture in the line: lineHeight 60 and height 48 give an offset of
                // (60-48)/2 = 6, so the bounds become (0, 6, 48, 54).
                verticalOffset = (lineHeight - scaledHeight) / 2;

                drawable.setBounds(0, verticalOffset, scaledWidth, scaledHeight + verticalOffset);
            } catch (Exception e) {
                // 读取失败时不崩溃
            }
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();
        // By default the picture's bottom bound lands on the line's bottom: bottom 60 and bounds
        // bottom 54 give a shift of 6, so it is drawn from 12 to 60.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == DynamicDrawableSpan.ALIGN_BASELINE) {
            // 在 top 与 bottom 之间居中，再减去垂直偏移
            transY = (bottom - top) / 2 + top - (b.getBounds().bottom - b.getBounds().top) / 2 - verticalOffset;
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        // The weak reference never loses the object on its own, because the drawable field keeps
        // it alive. A cleared or absent reference simply gets refilled from getDrawable.
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;
        if (wr != null) {
            d = wr.get();
        }
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }
        return d;
    }

}
