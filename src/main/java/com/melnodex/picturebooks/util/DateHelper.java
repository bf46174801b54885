/*
 * Static helpers for the year, month and day fields of Dates, the length of a month and a Chinese
 * long-form date string, all in the default time zone.
 */
package com.melnodex.picturebooks.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Months are 0-based, as in Calendar.
 */
public class DateHelper {

    /**
     * The date the given number of years before now.
     */
    public static Date dateBefore(int years) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day, so a leap day moved into a non-leap year lands on the 28th.
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTime();
    }

    public static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Clearing zeroes the time fields, so the result is local midnight and equal calls give
        // equal Dates.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    public static int getYear(Date date) {
        return calendarOf(date).get(Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        return calendarOf(date).get(Calendar.MONTH);
    }

    public static int getDay(Date date) {
        return calendarOf(date).get(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysOfMonth(Date date) {
        // The real month length, so leap years give 29 for February.
        return calendarOf(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysOfMonth(int year, int month) {
        // Day 1 is always valid, so any year and month can be measured.
        return getDaysOfMonth(getDate(year, month, 1));
    }

    public static String formatDate(long timestamp) {
        // Year, month and day without leading zeros, joined by Chinese unit characters.
        return new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(timestamp));
    }

    private static Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
