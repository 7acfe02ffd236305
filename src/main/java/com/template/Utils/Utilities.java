package com.template.Utils;

public class Utilities {

    /**
     * Values below 10000 are shown exactly; larger ones become thousands with one decimal, e.g.
     * 15000 gives "15.0k".
     */
    public static String formatStat(int i){
        String stat;

        if(i < 10000) {
            stat = String.valueOf(i);
            return stat;
        }
        else {
            double d = (double)i/1000;
            String format = String.format("%.1f", d) + "k";
            return format;

        }
    }
}
