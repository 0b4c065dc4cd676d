package app.base.common.util;

import java.util.regex.Pattern;

/** Checks the form of e-mail addresses and passwords. */
public class ValidationUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    public static boolean isValidEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    /** 6 to 16 letters or digits. */
    public static boolean isValidPassword(String password) {
        return PASSWORD.matcher(password).matches();
    }
}
