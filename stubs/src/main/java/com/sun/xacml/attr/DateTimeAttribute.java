// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

/** An xs:dateTime; without an offset in its text form it is read in the default time zone. */
public class DateTimeAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#dateTime";

    private static final URI identifierURI = URI.create(identifier);

    /**
     * Only a millisecond Date is kept here, so finer fractions of a second and the offset that was
     * read are lost, and encode writes the system default zone; the library's DateTimeAttribute
     * keeps nanoseconds and the time zone.
     */
    private final Date value;

    public DateTimeAttribute() {
        this(new Date());
    }

    public DateTimeAttribute(Date value) {
        super(identifierURI);
        this.value = new Date(value.getTime());
    }

    public static DateTimeAttribute getInstance(String value) throws ParsingException {
        try {
            TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parse(value.trim());
            Instant instant = t.isSupported(ChronoField.OFFSET_SECONDS) ? Instant.from(t)
                : LocalDateTime.from(t).atZone(ZoneId.systemDefault()).toInstant();
            return new DateTimeAttribute(Date.from(instant));
        } catch (DateTimeException e) {
            throw new ParsingException("not a dateTime: " + value, e);
        }
    }

    public Date getValue() {
        return new Date(value.getTime());
    }

    public String encode() {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value.toInstant().atZone(ZoneId.systemDefault()));
    }

    public boolean equals(Object o) {
        return (o instanceof DateTimeAttribute) && value.equals(((DateTimeAttribute) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
