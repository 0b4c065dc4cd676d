package com.priteren.rb.constants;

/**
 * Values stored under the "preference_language" preference.
 */
public class AppConstants {
    public static final String LANGUAGE_CHINESE = "zh";
    public static final String LANGUAGE_ENGLISH = "en";
}
