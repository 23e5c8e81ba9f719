package app.clock;

import java.util.Calendar;
import java.util.TimeZone;

import calc.TimeCalculator;

import decimal.DecimalRange;

/**
 * Formats calendars for display. Time and date both pass PresetLevel.LINE_90_8 to one
 * TimeCalculator built with the given time zone.
 */
public class CalendarFormatter {
    private DecimalRange resources;
    private TimeCalculator formatter;

    public CalendarFormatter(DecimalRange resources, TimeZone timeZone) {
        this.resources = resources;
        formatter = new TimeCalculator(this.resources, timeZone);
    }

    public String formatTime(Calendar calendar) {
        return formatter.formatTime(PresetLevel.LINE_90_8, calendar);
    }

    public String formatDate(Calendar calendar) {
        return formatter.formatDate(PresetLevel.LINE_90_8, calendar);
    }
}
