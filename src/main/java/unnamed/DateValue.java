package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date of a property list.
 */
public class DateValue implements ConfigValue {

    /** Milliseconds from 1970-01-01 to 2001-01-01 (UTC), where binary property lists count from. */
    private static final long EPOCH_2001 = 978307200000L;

    private final Date date;

    /** A date of a binary property list: seconds since 2001-01-01 UTC. */
    public DateValue(double secondsSince2001) {
        this.date = new Date(EPOCH_2001 + Math.round(secondsSince2001 * 1000));
    }

    public DateValue(Date date) {
        this.date = date;
    }

    /** The format of dates in XML property lists (ISO 8601, UTC). */
    public static DateFormat getFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public String toString() {
        return getFormat().format(date);
    }
}
