package com.jaltalin.common.url;

import java.util.regex.Pattern;

/**
 * Input patterns of the registration screens, and the app's version code.
 */
public class Validators {
    /** A phone number as typed after the shown dialling prefix: 7 to 15 digits. */
    public static final Pattern PHONE_PATTERN = Pattern.compile("[0-9]{7,15}");

    /** Matches one character that is not allowed in a user name. */
    public static final Pattern INVALID_USERNAME_CHARS = Pattern.compile("[^A-Za-z0-9_.\\-]");

    /** Set by BaseApplication at start. */
    public static int versionCode;
}
