/*
 * Builds text IDs from the clock and random characters. generateUniqueId and generateUniqueCode
 * compute their value identically: an app prefix, the base-36 form of a number made from date and
 * time fields, and a five-character tail from generateRandomString. That tail mixes the low
 * base-32 digits of the current milliseconds with two random symbols.
 */
package com.norrevik.fabikds.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class IdGenerator {
    private static String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Holds the same 36 symbols as alphabet; the random and base-32 helpers use this array, while
     * encodeBase36 uses the string.
     */
    private static final char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    public static String encodeBase36(long input) {
        // Emits the least significant digit first, then reverses, so 71 gives "Z" then "1" and
        // returns "1Z"; an input of 0 returns an empty string.
        int base = alphabet.length();
        StringBuilder encoded = new StringBuilder();
        while (input != 0) {
            encoded.append(alphabet.charAt((int) (input % base)));
            input /= base;
        }
        return encoded.reverse().toString();
    }

    public static String generateUniqueId() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yy");

        // day of year, year, hour and minute read as one number, encoded in base 36
        String sid = encodeBase36(Long.valueOf(c.get(Calendar.DAY_OF_YEAR) + df.format(Calendar.getInstance().getTime()) + c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE)));
        // 5 Char Random
        return AppUtils.getIdPrefix() + sid + IdGenerator.generateRandomString(5);

    }

    public static String generateUniqueCode() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yy");

        // day of year, year, hour and minute read as one number, encoded in base 36
        String sid = encodeBase36(Long.valueOf(c.get(Calendar.DAY_OF_YEAR) + df.format(Calendar.getInstance().getTime()) + c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE)));
        // 5 Char Random
        return AppUtils.getIdPrefix() + sid + IdGenerator.generateRandomString(5);

    }

    public static synchronized String generateRandomString(int size) {
        return generateRandomStringFrom(size, digits);
    }

    public static synchronized String generateRandomStringFrom(int size, char[] digits) {
        // Five bits per digit makes base 32, so only the first 32 symbols, up to V, appear in this
        // part.
        String longString = toBaseString(System.currentTimeMillis(), 5, digits);
        Random r = new Random();
        longString = longString + digits[r.nextInt(digits.length)];
        longString = longString + digits[r.nextInt(digits.length)];
        // A timestamp needing 41 bits gives 9 characters plus 2 random, 11 in all; for size 5 the
        // change is 6, leaving the last three time digits and both random ones. A shorter string
        // is padded in front with its own first characters.
        int change = longString.length() - size;
        if (change < 0) {
            longString = longString.substring(0, Math.abs(change)) + longString;
        } else if (change > 0) {
            longString = longString.substring(change, longString.length());
        }
        return longString;
    }

    public static String generatePrinterName() {
        return "PRINTER_" + generateUniqueCode();
    }

    private static String toBaseString(long value, int bitsPerDigit, char[] digits) {
        // Fills the buffer from the end so the most significant digit comes first; the unsigned
        // shift lets negative values terminate, and 0 still yields one digit.
        char[] buffer = new char[64];
        int charPos = 64;
        int radix = 1 << bitsPerDigit;
        long mask = radix - 1;
        do {
            buffer[--charPos] = digits[((int) (value & mask))];
            value >>>= bitsPerDigit;
        } while (value != 0L);
        return new String(buffer, charPos, 64 - charPos);
    }
}
