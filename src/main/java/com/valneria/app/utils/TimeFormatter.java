package com.valneria.app.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    /**
     * Under a week, this gives whole days, hours or minutes, never
     * less than "1m". So 30 s ago gives "1m", 90 min ago gives "1h" and 50 h ago gives "2d". Older
     * times use the date patterns below.
     */
    public static String formatRelativeTime(long milliseconds) {

        String relativeTime = "";
        long timeDifference;
        int days = 0;
        int hours = 0;
        int minutes = 1;

        Calendar calendar = Calendar.getInstance();
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter;
        timeDifference = calendar.getTimeInMillis() - milliseconds;
        if (timeDifference < DateUtils.WEEK_IN_MILLIS) {

            days = (int) Math.floor((timeDifference / DateUtils.DAY_IN_MILLIS));

            if (days == 0) {
                hours = (int) Math.floor(timeDifference / DateUtils.HOUR_IN_MILLIS);
                if (hours == 0) {

                    minutes = (int) Math.floor(timeDifference / DateUtils.MINUTE_IN_MILLIS);
                    if (minutes == 0) {
                        minutes = 1;
                    }
                } else {
                    minutes = 0;
                }
            } else {
                minutes = 0;
            }

            if (days > 0) {
                relativeTime = days + "d";
            } else if (hours > 0) {
                relativeTime = hours + "h";
            } else {
                relativeTime = minutes + "m";
            }

        } else {

            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
            SimpleDateFormat monthFormat = new SimpleDateFormat("MM");

            int dateYear = Integer.parseInt(yearFormat.format(date));
            int dateMonth = Integer.parseInt(monthFormat.format(date));

            //months
            if (calendar.get(Calendar.YEAR) == dateYear || (calendar.get(Calendar.YEAR) - dateYear == 1 && dateMonth > calendar.get(Calendar.MONTH) + 1)) {
                SimpleDateFormat dayFormat = new SimpleDateFormat("DDD");

                int currentDays = calendar.get(Calendar.DAY_OF_YEAR);
                int messageDays = Integer.parseInt(dayFormat.format(date));

                //days
                if (currentDays - messageDays == 0) {
                    //time
                    formatter = new SimpleDateFormat("HH:mm");
                    relativeTime = formatter.format(date);
                } else {
                    //day of month
                    formatter = new SimpleDateFormat("MMM dd");
                    relativeTime = formatter.format(date);
                }

            } else {
                //year
                formatter = new SimpleDateFormat("MMM dd, yyyy");
                relativeTime = formatter.format(date);
            }
        }

        return relativeTime;
    }





    /**
     * diff is end minus start, so end must be the later time. Hours are not capped at 24 and
     * nothing is zero-padded: 93900000 ms (1 d 2 h 5 min) gives {"26", "5"}. If either date is
     * null, the result is {"", ""}.
     */
    public static String[] getElapsedHoursAndMinutes(Date start, Date end) {

        long diff;
        long elapsedHours;
        long days;
        long elapsedMinutes;
        String elapsedTimeHours = "";
        String elapsedTimeMinutes = "";

        if(start != null && end != null) {
            diff = end.getTime() - start.getTime();

            elapsedMinutes = diff / DateUtils.MINUTE_IN_MILLIS % 60;
            elapsedHours = diff / DateUtils.HOUR_IN_MILLIS % 24;
            days = diff / DateUtils.DAY_IN_MILLIS;

            elapsedHours += (days*24);
            elapsedTimeHours += elapsedHours;
            elapsedTimeMinutes += elapsedMinutes;

        }

        return new String[] {elapsedTimeHours, elapsedTimeMinutes};
    }
}
