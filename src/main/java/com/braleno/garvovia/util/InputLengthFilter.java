/*
 * An InputFilter that truncates typed or pasted text so the field never holds more than maxLength
 * characters.
 */
package com.braleno.garvovia.util;

import android.text.InputFilter;

/**
 * Limits an input to at most maxLength characters.
 */
public class InputLengthFilter extends InputFilter.LengthFilter {
    public InputLengthFilter(int maxLength) {
        super(maxLength);
    }
}
