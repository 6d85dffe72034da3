/*
 * Turns a timestamp string into a localized "N units ago" phrase. covertTimeToText parses the
 * string and takes the gap to the current clock in milliseconds. It truncates that gap to whole
 * seconds, minutes, hours and days, then picks the first matching unit from seconds upward. Labels
 * come from string resources through the stored Context. Global.INSTANCE.isEnglishLanguage decides
 * the word order: number, unit, ago label in English, otherwise ago label, unit, number.
 */
package com.lanrevan.myathath.helper;

import android.content.Context;
import android.util.Log;

import com.lanrevan.myathath.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RelativeTimeSpan {
    /**
     * Source of every label string and of the language check made on each call.
     */
    private Context context;

    public RelativeTimeSpan(Context context) {
        this.context=context;
    }

    public String covertTimeToText(String dataDate) {

        // Stays null when parsing fails, so callers then get null rather than a phrase.
        String convTime = null;
        String agoLabel=context.getResources().getString(R.string.ago_label);


        // Always empty, so English phrases start with the number itself.
        String prefix = "";

        String suffix = agoLabel;

        try {


            // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
            // "hh" is the 1 to 12 hour and "a" the AM/PM marker, both read in English as the
            // server writes them, in the default time zone.
            Date pasTime=new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH).parse(dataDate);
            Date nowTime = new Date();

            // Positive when the timestamp is in the past; a future timestamp gives a negative gap,
            // whose seconds value is below 60 and so falls into the seconds branch with the
            // singular label.
            long dateDiff = nowTime.getTime() - pasTime.getTime();

            // Each unit is truncated, not rounded: a gap of 119 seconds gives second 119 and
            // minute 1, and each coarser unit is tested only once the finer one reaches its limit.
            long second = TimeUnit.MILLISECONDS.toSeconds(dateDiff);
            long minute = TimeUnit.MILLISECONDS.toMinutes(dateDiff);
            long hour = TimeUnit.MILLISECONDS.toHours(dateDiff);
            long day = TimeUnit.MILLISECONDS.toDays(dateDiff);

            if (second < 60) {
                if (second>1)
                {
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + second + " "+context.getResources().getString(R.string.seconds_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.seconds_label)+" " + second);

                }
                else
                {
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + second + " "+context.getResources().getString(R.string.second_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.second_label)+" " + second);
                }
            } else if (minute < 60) {
                // Reached only when at least 60 seconds passed, so minute is at least 1 here and 1
                // is the only singular case.
                if (minute>1)
                {
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + minute + " "+context.getResources().getString(R.string.minutes_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.minutes_label)+" " + minute);
                }
                else
                {
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + minute + " "+context.getResources().getString(R.string.minute_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.minute_label)+" "  + minute);
                }
            } else if (hour < 24) {
                // hour is at least 1 here because minute already reached 60, so 1 is the only
                // singular case.
                if (hour>1)
                {
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + hour + " "+context.getResources().getString(R.string.hours_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.hours_label)+" " + hour);
                }
                else
                {
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + hour + " "+context.getResources().getString(R.string.hour_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.hour_label)+" " + hour);
                }
            } else if (day >= 7) {
                // Years count as 360 days and months as 30. Traced: 800 days gives 800/360 = 2
                // years, exactly 360 gives 1 year, and 75 days gives 75/30 = 2 months.
                if (day > 360 ) {
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + (day / 360) + " "+context.getResources().getString(R.string.years_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.years_label)+" " + (day/360));
                } else if (day == 360) {
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + (day / 360) + " "+context.getResources().getString(R.string.year_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.year_label)+" " + (day/360));
                } else if (day >= 60 ) {
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + (day / 30) + " "+context.getResources().getString(R.string.months_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.months_label)+" " + (day/30));
                } else if (day >= 30 || day == 28) {
                    // Covers 28 days and 30 to 59 days; Math.max keeps 28 at 1 month since 28/30
                    // is 0, and 45 gives 45/30 = 1.
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + Math.max(1, day / 30) + " "+context.getResources().getString(R.string.month_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.month_label)+" " + Math.max(1, day / 30));
                } else if (day < 14) {
                    // Covers 7 to 13 days, where 7/7 through 13/7 all give 1 week.
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + (day / 7) + " "+context.getResources().getString(R.string.week_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.week_label)+" " + (day/7));
                } else {
                    // Covers 14 to 27 and 29 days, giving 14/7 = 2 up to 29/7 = 4 weeks.
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + (day / 7) + " "+context.getResources().getString(R.string.weeks_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.weeks_label)+" " + (day/7));
                }
            } else if (day < 7) {
                // day is at least 1 here since hour already reached 24, so 1 is the only singular
                // case.
                if (day == 1) {
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + day + " "+context.getResources().getString(R.string.day_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.day_label)+" " +day);
                } else {
                    convTime = Global.INSTANCE.isEnglishLanguage(context) ? (prefix + day + " "+context.getResources().getString(R.string.days_label)+" " + suffix) :
                            (suffix + " "+context.getResources().getString(R.string.days_label)+" " +day);
                }
            }
        }
        catch (ParseException e)
        {
            // A string that doesn't match the pattern is only logged, and the method then returns
            // null.
            e.printStackTrace();
            Log.e("strTimeE",e.getMessage());
        }

        return convTime;
    }
}
