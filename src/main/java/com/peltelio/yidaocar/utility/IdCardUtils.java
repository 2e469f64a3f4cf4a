/*
 * Validates an ID number in three stages: a regular expression fixes the layout and the allowed
 * characters, a strict calendar confirms the birth date, and a weighted checksum over the first 17
 * digits must produce the last character. Each stage returns false as soon as it fails, so later
 * stages can rely on the earlier ones.
 */
package com.peltelio.yidaocar.utility;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Check of an 18-digit resident ID number (GB 11643): a region code that does not start with 0, a
 * real birth date in 1800..today, a three-digit sequence, and the ISO 7064 MOD 11-2 check character
 * (0-9 or X).
 */
public class IdCardUtils {

    /**
     * Characters 7 to 14 hold yyyyMMdd; the regex bounds the year prefix and the month and day
     * ranges, but not month lengths, which isValidBirthday checks.
     */
    private static final Pattern ID_PATTERN = Pattern.compile(
            "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");

    /** Weights of the first 17 digits. */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** Check character for each value of (weighted sum mod 11). */
    private static final char[] CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Returns true only for an 18-character ID number whose birth date exists and is not in the
     * future and whose last character matches the checksum of the first 17 digits.
     */
    public static boolean isValidIdCard(String idNo) {
        if (idNo == null || !ID_PATTERN.matcher(idNo).matches()) {
            return false;
        }
        // Substrings 6..10, 10..12 and 12..14 are the year, month and day, and the regex
        // guarantees they are digits.
        if (!isValidBirthday(Integer.parseInt(idNo.substring(6, 10)),
                Integer.parseInt(idNo.substring(10, 12)), Integer.parseInt(idNo.substring(12, 14)))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // charAt(i) - '0' is a valid digit value because the regex allows only digits in the
            // first 17 positions.
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a sum of 35 gives 35 % 11 = 2, which requires the check character X; a
        // lowercase x is also accepted.
        return CHECK_CHARS[sum % 11] == Character.toUpperCase(idNo.charAt(17));
    }

    private static boolean isValidBirthday(int year, int month, int day) {
        Calendar birthday = Calendar.getInstance();
        birthday.clear();
        birthday.setLenient(false);
        // Calendar months are zero-based, hence month - 1.
        birthday.set(year, month - 1, day);
        try {
            // A non-lenient calendar throws here for dates such as 0230 or 0431.
            birthday.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return false;
        }
        // The date is compared with the current instant, so a birth date of today still passes.
        return !birthday.after(Calendar.getInstance());
    }
}
