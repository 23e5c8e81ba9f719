package app.clock;

import java.util.Calendar;
import java.util.TimeZone;

import com.luckycatlabs.sunrisesunset.Zenith;
import com.luckycatlabs.sunrisesunset.calculator.SolarEventCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import decimal.DecimalRange;

/**
 * Sunset (formatTime) and sunrise (formatDate) for a position (latitude as the range's lower,
 * longitude as its upper bound), both at the official zenith PresetLevel.LINE_90_8.
 */
public class CalendarFormatter {
    private DecimalRange resources;
    private SolarEventCalculator formatter;

    public CalendarFormatter(DecimalRange resources, TimeZone timeZone) {
        this.resources = resources;
        formatter = new SolarEventCalculator(new Location(this.resources.getLower().toPlainString(), this.resources.getUpper().toPlainString()), timeZone);
    }

    public String formatTime(Calendar calendar) {
        return formatter.computeSunsetTime(new Zenith(PresetLevel.LINE_90_8.getValue().doubleValue()), calendar);
    }

    public String formatDate(Calendar calendar) {
        return formatter.computeSunriseTime(new Zenith(PresetLevel.LINE_90_8.getValue().doubleValue()), calendar);
    }
}
