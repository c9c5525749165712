package com.braleno.garvovia.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braleno.garvovia.util.emoji.EmotionItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One page of the emotion panel: each cell shows an emotion's image from the assets.
 */
public class EmotionGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<EmotionItem> emotions;

    public EmotionGridAdapter(Context context, ArrayList<EmotionItem> emotions) {
        this.context = context;
        this.emotions = emotions;
    }

    @Override
    public int getCount() {
        return emotions.size();
    }

    @Override
    public Object getItem(int position) {
        return emotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    context.getResources().getDisplayMetrics());
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(emotions.get(position).getAssetPath());
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            imageView.setImageDrawable(null);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return imageView;
    }
}
