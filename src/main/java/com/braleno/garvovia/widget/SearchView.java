/*
 * Builds a one-line search bar in code: a weighted input, a clear button and a search button, all
 * in a horizontal row. A single text watcher on the input drives both the clear button's
 * visibility and the listener callbacks. Every change of the text, whether it comes from typing,
 * from the clear button or from setEtInputText, goes through that watcher. The search button and
 * the keyboard's search or Enter action both end in search(), which trims the text, hides the
 * keyboard and then reports to the listener. Without a listener, all events are dropped.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search bar: an input, a clear button and a search button. Searching (button or the keyboard's
 * search key) calls onSearch; emptying the input calls onClear; other edits call onTextChange and
 * onRefreshAutoComplete.
 */
public class SearchView extends LinearLayout {

    /**
     * Only onSearch and onClear must be implemented; the two text callbacks default to doing
     * nothing.
     */
    public interface SearchViewListener {
        void onSearch(String text);

        void onClear();

        default void onTextChange(String text) {
        }

        default void onRefreshAutoComplete(String text) {
        }
    }

    private final EditText input;
    private final ImageView clearButton;
    private SearchViewListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Used as the horizontal padding of both the input and the search button; at a density of
        // 2.0 this is 16 pixels.
        int padding = dp(8);

        input = new EditText(context);
        input.setHint("搜索");
        input.setSingleLine(true);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        input.setBackgroundColor(0x00000000);
        input.setPadding(padding, 0, padding, 0);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A width of 0 with weight 1 gives the input all the space left after the fixed-size clear
        // button and the wrap-content search button.
        addView(input, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Starts hidden because the input starts empty, and the watcher only changes visibility
        // once the text changes.
        clearButton.setVisibility(GONE);
        addView(clearButton, new LayoutParams(dp(30), dp(30)));

        TextView searchButton = new TextView(context);
        searchButton.setText("搜索");
        searchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        searchButton.setTextColor(0xFF333333);
        searchButton.setPadding(padding, 0, padding, 0);
        searchButton.setGravity(Gravity.CENTER);
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    clearButton.setVisibility(GONE);
                    if (listener != null) {
                        listener.onClear();
                    }
                } else {
                    clearButton.setVisibility(VISIBLE);
                    if (listener != null) {
                        listener.onTextChange(text);
                        listener.onRefreshAutoComplete(text);
                    }
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for plain IME actions, so the Enter check is guarded; returning
                // true consumes the action so the keyboard does not also handle it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private int dp(int value) {
        // The result is truncated to an int, e.g. 30 dp at density 1.5 gives 45 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void search() {
        // Leading and trailing spaces are dropped; an empty or all-space input still reaches
        // onSearch as an empty string.
        String text = input.getText().toString().trim();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden before onSearch runs, so the listener sees a closed keyboard.
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        if (listener != null) {
            listener.onSearch(text);
        }
    }

    /**
     * Puts a keyword into the input (e.g. a tapped hot or history keyword).
     */
    public void setEtInputText(String text) {
        input.setText(text);
        // Places the cursor after the last character rather than at the start.
        input.setSelection(input.getText().length());
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }
}
