/*
 * Picks a drawable named after today's day of month, e.g. calendar_icon_7 on the 7th.
 */
package com.melsavio.filemanager.misc;

import java.util.Calendar;

public class CalendarIcons {
    public static String calendarPackage = "com.melsavio.calendar";
    public static int todayIcon()
    {
        return ResourceUtils.getDrawableId("calendar_icon_" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }
}
