package com.jaltalin.common.constants;

import java.util.regex.Pattern;

/**
 * Input patterns of the group screen.
 */
public class RegexPatterns {
    /** Matches one character that a group name or invitation code may not hold: anything but a letter, a digit, a space, "_", "." or "-". */
    public static final Pattern FORBIDDEN_CHARACTER = Pattern.compile("[^\\p{L}\\p{N} _.\\-]");
}
