/*
 * Validates an 11-digit mobile number with one precompiled pattern.
 */
package com.dy.dysdklib.util;

import java.util.regex.Pattern;

/**
 * Checks mainland China mobile numbers.
 */
public class PhoneValidator {

    /**
     * The pattern needs a 1, then a digit from 3 to 9, then nine more digits. Spaces, a leading +
     * or a country code fail, and so does a second digit of 0, 1 or 2.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhone(String phone) {
        // null is rejected instead of reaching the matcher.
        return phone != null && PHONE.matcher(phone).matches();
    }
}
