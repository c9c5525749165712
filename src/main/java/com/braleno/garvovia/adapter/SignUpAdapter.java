/*
 * Builds every sign-up row in code as a vertical layout holding a title and one field, and picks
 * the field's kind from the row's style through getItemViewType. Binding ties each field to the
 * row's slot in the values array: text boxes write through a TextWatcher, choice groups write the
 * chosen index, and headings only display. A photo row's drawable is kept in photos under its
 * position when the view is recycled, and restored on the next bind. initValues must run after the
 * rows are known; until then values is empty and nothing is recorded.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braleno.garvovia.entity.SignUpInfo;

import java.util.ArrayList;

/**
 * Contest sign-up form, one row per SignUpInfo. By style: "1" a heading (title and, if given,
 * its first content), "2" a one-line input, "3" a multi-line input, "4" a photo picked through
 * OnPhotoClickListener, "5" a choice among the contents. getValues() holds per row the text
 * typed, or for a choice the chosen index ("-1" while none is chosen). A photo row keeps the
 * picture shown in it when its view goes to another row.
 */
public class SignUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the row's own ImageView, so a drawable set on it shows at once; onViewRecycled
     * later keeps that drawable in photos.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(ImageView photoView);
    }

    private final Context context;
    private final ArrayList<SignUpInfo> infos;
    /**
     * One slot per row once initValues has run. While it has length 0, every index check fails, so
     * inputs bind to null and edits are dropped.
     */
    private String[] values = new String[0];
    private OnPhotoClickListener onPhotoClickListener;
    /**
     * Drawables keyed by row position. A drawable is saved when a photo view is recycled and put
     * back when that position is bound again.
     */
    private final SparseArray<Drawable> photos = new SparseArray<>();

    public SignUpAdapter(Context context, ArrayList<SignUpInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    /**
     * Starts an empty form for the current rows.
     */
    public void initValues() {
        // Replaces any earlier array, so earlier input is lost. Text rows start null and choice
        // rows start "-1"; for example, styles 1, 5, 2 give [null, "-1", null].
        values = new String[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            if ("5".equals(infos.get(i).getStyle())) {
                values[i] = "-1";
            }
        }
    }

    /**
     * Returns the field itself, so edits made after the call also show in the returned array.
     */
    public String[] getValues() {
        return values;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.onPhotoClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or non-numeric style, such as "x", makes parseInt throw, and the row falls back
        // to 1, a heading. Numeric styles other than 2 to 5 also get the heading field in
        // onCreateViewHolder.
        try {
            return Integer.parseInt(infos.get(position).getStyle());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = dp(12);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(0xFF333333);
        row.addView(title);
        View field;
        switch (viewType) {
            case 2:
            case 3:
                EditText input = new EditText(context);
                input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // Style 3 is a multi-line box at least three lines tall. Style 2 stays
                // single-line, and its input type is set again on each bind.
                if (viewType == 3) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    input.setMinLines(3);
                } else {
                    input.setSingleLine(true);
                }
                field = input;
                break;
            case 4:
                ImageView photo = new ImageView(context);
                photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The camera icon is the placeholder until a picture is set on the view.
                photo.setImageResource(android.R.drawable.ic_menu_camera);
                photo.setBackgroundColor(0xFFF2F2F2);
                photo.setLayoutParams(new LinearLayout.LayoutParams(dp(90), dp(90)));
                field = photo;
                break;
            case 5:
                RadioGroup group = new RadioGroup(context);
                group.setOrientation(RadioGroup.VERTICAL);
                field = group;
                break;
            // Style 1 and any unknown view type get a read-only orange text.
            default:
                TextView content = new TextView(context);
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                content.setTextColor(0xFFFF6600);
                field = content;
                break;
        }
        row.addView(field);
        // The holder keeps the title and the field, so binding never searches the layout.
        return new FieldHolder(row, title, field);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final FieldHolder holder = (FieldHolder) viewHolder;
        final SignUpInfo info = infos.get(position);
        holder.title.setText(info.getTitle());
        final int index = position;
        // EditText is tested before the last branch because it is also a TextView and would
        // otherwise be treated as a heading.
        if (holder.field instanceof EditText) {
            EditText input = (EditText) holder.field;
            // The old watcher must be removed before setText. Otherwise setting this row's text
            // would be written into the previous row's slot.
            if (holder.watcher != null) {
                input.removeTextChangedListener(holder.watcher);
            }
            if (holder.getItemViewType() == 2) {
                // type 1 is the phone number, type 2 the ID card number
                input.setInputType(info.getType() == 1 ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
            }
            // Shows what was typed for this row. With no slot yet, the box is emptied.
            input.setText(index < values.length ? values[index] : null);
            // Each bind makes a new watcher that captures this row's index, so typing updates only
            // values[index].
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (index < values.length) {
                        values[index] = s.toString();
                    }
                }
            };
            input.addTextChangedListener(holder.watcher);
        } else if (holder.field instanceof ImageView) {
            ImageView photo = (ImageView) holder.field;
            // The tag records the position so onViewRecycled can file the view's drawable under
            // it.
            photo.setTag(index);
            // Restores the saved picture for this row; otherwise the placeholder replaces whatever
            // an earlier row left in the reused view.
            if (photos.get(index) != null) {
                photo.setImageDrawable(photos.get(index));
            } else {
                photo.setImageResource(android.R.drawable.ic_menu_camera);
            }
            holder.field.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPhotoClickListener != null) {
                        onPhotoClickListener.onPhotoClick((ImageView) v);
                    }
                }
            });
        } else if (holder.field instanceof RadioGroup) {
            RadioGroup group = (RadioGroup) holder.field;
            // The listener is detached first, so clearing and rebuilding the buttons cannot
            // overwrite the stored choice.
            group.setOnCheckedChangeListener(null);
            group.clearCheck();
            group.removeAllViews();
            if (info.getContents() != null) {
                for (int i = 0; i < info.getContents().size(); i++) {
                    RadioButton option = new RadioButton(context);
                    // Ids start at 1, so checkedId - 1 is the content index. For example, the
                    // third option has id 3 and stores "2".
                    option.setId(i + 1);
                    option.setText(info.getContents().get(i));
                    group.addView(option);
                    // Re-checks the option whose index equals the stored value; "-1" matches none,
                    // so nothing is checked.
                    if (index < values.length && String.valueOf(i).equals(values[index])) {
                        option.setChecked(true);
                    }
                }
            }
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (index < values.length) {
                        values[index] = String.valueOf(checkedId - 1);
                    }
                }
            });
        } else {
            TextView content = (TextView) holder.field;
            // Shows the first content, or an empty text when contents are null or empty.
            content.setText(info.getContents() == null || info.getContents().isEmpty()
                    ? "" : info.getContents().get(0));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        View field = ((FieldHolder) viewHolder).field;
        // Only photo views that have been bound carry a tag. The drawable showing at that moment,
        // placeholder included, is saved under that row.
        if (field instanceof ImageView && field.getTag() != null) {
            photos.put((Integer) field.getTag(), ((ImageView) field).getDrawable());
        }
    }

    @Override
    public int getItemCount() {
        return infos == null ? 0 : infos.size();
    }

    /**
     * Converts dp to pixels and truncates the result. For example, 12 dp at density 1.5 gives 18
     * px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private static class FieldHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View field;
        /**
         * Kept so the next bind can detach it. It stays null until the holder first binds an input
         * row.
         */
        TextWatcher watcher;

        FieldHolder(View itemView, TextView title, View field) {
            super(itemView);
            this.title = title;
            this.field = field;
        }
    }
}
