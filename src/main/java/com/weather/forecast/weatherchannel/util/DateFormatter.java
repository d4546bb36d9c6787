/*
 * Formats instants as date strings using Joda-Time zones. Each method catches every exception,
 * logs it and returns the initial "", so a bad pattern, an out-of-range offset or a failing
 * preference read never reaches the caller. The date methods share one rule: a non-empty
 * DATE_FORMAT preference is used as a Joda pattern, and otherwise the device's locale date format
 * is used with its zone aligned to the DateTime's zone.
 */
package com.weather.forecast.weatherchannel.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatter {

    /**
     * offsetMillis is the zone offset in milliseconds; for example, 3600000 gives an offset of one
     * hour.
     */
    public static String formatWithOffset(long millis, int offsetMillis, String format) {
        String formattedDate = "";
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
            // forOffsetMillis throws for offsets of 24 hours or more, and the catch turns that
            // into an empty result.
            DateTimeZone dtz = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(millis, dtz);
            formattedDate = formatter.print(dateTime);
        } catch (Exception ex){
            DebugLog.loge(ex);
        }
        return formattedDate;
    }

    public static String formatDateWithOffset(Context context, long millis, int offsetMillis) {
        String formattedDate = "";
        try {
            DateTimeZone dtz = DateTimeZone.forOffsetMillis(offsetMillis);
            DateTime dateTime = new DateTime(millis, dtz);
            String format = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (format.isEmpty()) {
                java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
                // Without this zone, the system format would use the device zone; for example, an
                // offset of UTC+9 on a UTC-5 device could show a different day for the same
                // millis.
                dateFormat.setTimeZone(dtz.toTimeZone());
                formattedDate = dateFormat.format(dateTime.getMillis()).trim();
            } else {
                DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
                formattedDate = formatter.print(dateTime);
            }
        } catch (Exception ex){
            DebugLog.loge(ex);
        }
        return formattedDate;
    }

    public static String formatDate(Context context, long millis) {
        String formattedDate = "";
        try {
            DateTimeZone dtz = DateTimeZone.getDefault();
            DateTime dateTime = new DateTime(millis, dtz);
            String format = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (format.isEmpty()) {
                java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
                // No zone is set here because both the DateTime and the system format already use
                // the device's default zone.
                formattedDate = dateFormat.format(dateTime.getMillis()).trim();
            } else {
                DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
                formattedDate = formatter.print(dateTime);
            }
        } catch (Exception ex){
            DebugLog.loge(ex);
        }
        return formattedDate;
    }

    public static String formatNow(int offsetMillis, String format) {
        String formattedDate = "";
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
            DateTimeZone dtz = DateTimeZone.forOffsetMillis(offsetMillis);
            // The clock is read once, at call time, and shown in the given offset.
            DateTime dateTime = new DateTime(System.currentTimeMillis(), dtz);
            formattedDate = formatter.print(dateTime);
        } catch (Exception ex){
            DebugLog.loge(ex);
        }
        return formattedDate;
    }

    public static String formatDateInZone(Context context, long millis, String zoneId) {
        String formattedDate = "";
        try {
            // TimeZone.getTimeZone returns GMT for an unknown zoneId instead of failing, so such
            // dates print in GMT.
            DateTimeZone dtz = DateTimeZone.forTimeZone(TimeZone.getTimeZone(zoneId));
            DateTime dateTime = new DateTime(millis, dtz);
            String format = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (format.isEmpty()) {
                java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
                dateFormat.setTimeZone(dtz.toTimeZone());
                formattedDate = dateFormat.format(dateTime.getMillis()).trim();
            } else {
                DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
                formattedDate = formatter.print(dateTime);
            }
        } catch (Exception ex){
            DebugLog.loge(ex);
        }
        return formattedDate;
    }
}
