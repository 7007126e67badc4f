/*
 * Formats and rounds money amounts according to the currency code held in app storage. initFormats
 * must run before any formatting or rounding call, because both DecimalFormat fields are assigned
 * only there. It must run again after the currency code changes, since the fraction-digit limit is
 * fixed when it runs. formatCurrency reads the code on every call for its symbol, so the symbol
 * and the digit count can disagree if initFormats was not repeated.
 */
package com.norrevik.fabikds.util;

import com.norrevik.fabikds.app.App;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;

public class CurrencyFormatter {
    private static DecimalFormat decimalFormat;
    private static DecimalFormat preciseFormat;
    private static final NavigableMap<Long, String> suffixMap = new TreeMap<Long, String>();

    static {
        suffixMap.put(1_000L, "K");
        suffixMap.put(1_000_000L, "M");
        suffixMap.put(1_000_000_000L, "B");
        suffixMap.put(1_000_000_000_000L, "T");
        suffixMap.put(1_000_000_000_000_000L, "P");
        suffixMap.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Whole values print without a decimal part: 3.0 gives "3", while 3.5 goes through
     * Double.toString and gives "3.5".
     */
    public static String formatNumber(double number) {
        // Check for intergral
        if (number == (long) number)
            return String.format("%d", (long) number);
        else
            return String.format("%s", number);
    }

    public static String formatCurrency(double value) {
        String cCode = getCurrencyCode();
        // VND puts the symbol after the number, and any unrecognized code falls back to the same
        // VND form.
        if ("VND".equals(cCode))
            return decimalFormat.format(value) + " ₫";
        else if ("USD".equals(cCode))
            return "$ " + decimalFormat.format(value);
        else if ("JPY".equals(cCode) || "CNY".equals(cCode))
            return "¥ " + decimalFormat.format(value);
        else if ("EUR".equals(cCode))
            return "€ " + decimalFormat.format(value);
        else if ("KRW".equals(cCode))
            return "₩ " + decimalFormat.format(value);
        else
            return decimalFormat.format(value) + " ₫";
    }

    public static String formatPrecise(double value) {
        return preciseFormat.format(value);
    }

    public static String getCurrencyCode() {
        return App.getInstance().getStorage().getCurrencyCode();
    }

    public static String getDecimalSeparator2() {
        return "" + decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
    }

    /**
     * Only USD and EUR get two decimals; the listed zero-decimal currencies and any other code get
     * none.
     */
    private static int getFractionDigits() {
        String cCode = getCurrencyCode();
        if ("VND".equals(cCode) ||
                "JPY".equals(cCode) ||
                "CNY".equals(cCode) ||
                "KRW".equals(cCode))
            return 0;
        else if ("USD".equals(cCode) ||
                "EUR".equals(cCode))
            return 2;
        else
            return 0;
    }

    public static void initFormats() {
        Locale locale = new Locale("en", "US");
        decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        // The pattern allows two decimals, but the next line replaces that with the currency's
        // limit.
        decimalFormat.applyPattern("#,###.##");
        decimalFormat.setMaximumFractionDigits(getFractionDigits());

        preciseFormat = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        preciseFormat.applyPattern("#,###.##");
        // Four decimals, so 1234.56789 formats as "1,234.5679".
        preciseFormat.setMaximumFractionDigits(4);
    }

    public static boolean hasFractionDigits() {
        return decimalFormat.getMaximumFractionDigits() > 0;
    }

    public static double roundToCurrencyDigits(double value) {
        // Scales by 10 to the current decimal limit, rounds half up, then scales back: with two
        // decimals 1.237 becomes 123.7, rounds to 124 and returns 1.24; with zero decimals the
        // factor is 1 and 1.6 returns 2.0.
        long factor = (long) Math.pow(10, decimalFormat.getMaximumFractionDigits());
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public static double roundTo(double value, int digits) {
        // Negative digit counts are rejected; otherwise rounding works as in roundToCurrencyDigits
        // with a caller-chosen digit count.
        if (digits < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, digits);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
