/*
 * Checks whether a string matches Android's built-in email address pattern.
 */
package com.dorrevel.dorrevel.Utils;

import android.util.Patterns;

public class FormatValidator {

    public static boolean isValidEmail(String email) {

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
