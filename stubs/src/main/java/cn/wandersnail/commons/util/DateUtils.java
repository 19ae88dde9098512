/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: date
 * comparison.
 */
package cn.wandersnail.commons.util;

import java.util.Calendar;

public class DateUtils {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY,
            Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};

    /**
     * True when both times fall in the same unit of the Calendar field, e.g. Calendar.DATE: the
     * same day (year, month and day agree) in the default time zone.
     */
    public static boolean isSame(int calendarField, long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        for (int field : FIELDS) {
            if (c1.get(field) != c2.get(field)) {
                return false;
            }
            if (field == calendarField) {
                break;
            }
        }
        return true;
    }
}
