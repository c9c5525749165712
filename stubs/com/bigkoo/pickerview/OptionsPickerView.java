// Stand-in for Android-PickerView 2.x's OptionsPickerView (library not served): picks one option of
// a first-level list and then one of the second-level list linked to it. show() opens a dialog
// with the first-level options; choosing one opens the linked second-level options (if any), and
// the chosen positions go to OnOptionsSelectListener.onOptionsSelect(options1, options2, options3).
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private final Context context;
    private List<T> options1Items = new ArrayList<>();
    private List<List<T>> options2Items;
    private CharSequence title;
    private int selected1;
    private int selected2;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    /** linkage: each first-level option i offers options2Items.get(i) as its second level. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, boolean linkage) {
        this.options1Items = options1Items == null ? new ArrayList<T>() : options1Items;
        this.options2Items = options2Items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Wheel looping; a dialog list has no ends to join, so this changes nothing. */
    public void setCyclic(boolean cyclic) {
    }

    public void setSelectOptions(int option1, int option2) {
        selected1 = option1;
        selected2 = option2;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        choose(options1Items, selected1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int option1) {
                dialog.dismiss();
                List<T> second = options2Items != null && option1 < options2Items.size()
                        ? options2Items.get(option1) : null;
                if (second == null || second.isEmpty()) {
                    report(option1, 0);
                    return;
                }
                int preset = option1 == selected1 ? selected2 : 0;
                choose(second, preset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int option2) {
                        dialog.dismiss();
                        report(option1, option2);
                    }
                });
            }
        });
    }

    private void report(int option1, int option2) {
        selected1 = option1;
        selected2 = option2;
        if (listener != null) {
            listener.onOptionsSelect(option1, option2, 0);
        }
    }

    private void choose(List<T> items, int checked, DialogInterface.OnClickListener onPick) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            T item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item);
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels, checked < labels.length ? checked : -1, onPick)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
