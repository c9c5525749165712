/*
 * Regex checks for 11-digit mobile numbers that start with 1 and a digit from 3 to 9, and for 15-
 * or 18-character id numbers whose last character may be X; the several phone methods all delegate
 * to isValidPhone.
 */
package com.braleno.garvovia.util;

import java.util.regex.Pattern;

/**
 * Checks of a mainland mobile number and of a resident id card number.
 */
public class PhoneValidator {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    public static boolean isValidPhone(String phone) {
        // matches() needs the whole string to fit, so spaces or a +86 prefix fail; a null argument
        // throws.
        return MOBILE.matcher(phone).matches();
    }

    public static boolean isValid(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isMobile(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isMobileNumber(String phone) {
        return isValidPhone(phone);
    }

    public static boolean isIdCardNumber(String idCard) {
        return ID_CARD.matcher(idCard).matches();
    }
}
