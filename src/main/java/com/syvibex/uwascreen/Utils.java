package com.syvibex.uwascreen;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Each call builds its own formatter because SimpleDateFormat is not thread-safe. The default
     * locale and time zone apply. This returns 14 digits, year to second.
     */
    public static String getNowDateTime() {
        //Create a SimpleDateFormat object and specify the date and time format
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        //get current time
        Date date = new Date();
//Call the format method of the SimpleDateFormat object to format the input Date date.
        return df.format(date);
    }

    public static String getNowTime() {
        //Create a SimpleDateFormat object and specify the date and time format
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        //get current time
        Date date = new Date();
//Call the format method of the SimpleDateFormat object to format the input Date date.
        return df.format(date);
    }

    public static String getNowDateTimeFormat() {
        //Create a SimpleDateFormat object and specify the date and time format
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //get current time
        Date date = new Date();
//Call the format method of the SimpleDateFormat object to format the input Date date.
        return df.format(date);
    }

    /**
     * This is the same as getNowDateTime with milliseconds added, which gives 17 digits.
     */
    public static String getNowDateTimeFull() {
        //Create a SimpleDateFormat object and specify the date and time format
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        //get current time
        Date date = new Date();
//Call the format method of the SimpleDateFormat object to format the input Date date.
        return df.format(date);
    }

}
