/*
 * Checks trimmed text against patterns, and null always fails. Names may contain letters, spaces,
 * dots, apostrophes and hyphens, so "O'Neil" passes and "R2" fails. Zip codes must be 3 to 10
 * letters, digits, spaces or hyphens.
 */
package util;

import java.util.regex.Pattern;

/**
 * Checks for the delete-account form's fields.
 */
public class InputValidator {
    private static final Pattern NAME = Pattern.compile("[\\p{L} .'-]+");
    private static final Pattern ZIP = Pattern.compile("[A-Za-z0-9 -]{3,10}");

    public boolean isValidName(String name) {
        return isValidText(name) && NAME.matcher(name.trim()).matches();
    }

    public boolean isValidText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public boolean isValidZipCode(String zip) {
        return zip != null && ZIP.matcher(zip.trim()).matches();
    }
}
