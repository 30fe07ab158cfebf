package com.ralvevio.pos.restaurant.activities;

import android.content.Context;

/**
 * Writes a whole number in English words in the Indian grouping (thousand, lakh, crore), the way
 * printed amounts in words read: 1250075 is " Twelve Lakh Fifty Thousand Seventy Five". Every word
 * is preceded by a space, because callers append the result directly after other text.
 */
public class NumToWords {

    private static final String[] UNITS = {"Zero", "One", "Two", "Three", "Four", "Five", "Six",
            "Seven", "Eight", "Nine", "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen",
            "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty",
            "Seventy", "Eighty", "Ninety"};

    public NumToWords(Context context) {
    }

    /**
     * 0 gives " Zero". Crores above 99 are written in words themselves.
     */
    public String convert(int number) {
        if (number == 0) {
            return " " + UNITS[0];
        }
        return words(number);
    }

    private String words(long number) {
        if (number == 0) {
            return "";
        }
        if (number < 20) {
            return " " + UNITS[(int) number];
        }
        if (number < 100) {
            return " " + TENS[(int) (number / 10)] + words(number % 10);
        }
        if (number < 1000) {
            return words(number / 100) + " Hundred" + words(number % 100);
        }
        if (number < 100000) {
            return words(number / 1000) + " Thousand" + words(number % 1000);
        }
        if (number < 10000000) {
            return words(number / 100000) + " Lakh" + words(number % 100000);
        }
        return words(number / 10000000) + " Crore" + words(number % 10000000);
    }
}
