/*
 * EditText that runs its registered Refreshable listeners right before the context-menu paste is
 * performed. Listeners run synchronously in the order they were added, and a listener added twice
 * runs twice.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.braleno.garvovia.listener.Refreshable;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that tells its paste listeners before a paste runs, so they can rewrite the
 * clipboard first.
 */
public class PasteControlEditText extends EditText {

    private final List<Refreshable> pasteListeners = new ArrayList<Refreshable>();

    public PasteControlEditText(Context context) {
        super(context);
    }

    public PasteControlEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteControlEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addPasteListener(Refreshable listener) {
        pasteListeners.add(listener);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Only the paste item triggers the listeners; every id, paste included, still goes to the
        // normal handling afterwards.
        if (id == android.R.id.paste) {
            for (Refreshable listener : pasteListeners) {
                listener.refresh();
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
