/*
 * Formats a count as plain digits below 10000, or as thousands with one decimal.
 */
package com.template.Utils;

public class Utilities {

    public static String formatStat(int i){
        if(i < 10000) {
            return String.valueOf(i);
        }
        else {
            // Example: 12345 becomes 12.345 and is printed as "12.3k"; the decimal separator
            // follows the default locale.
            double d = (double)i/1000;
            return String.format("%.1f", d) + "k";

        }
    }
}
