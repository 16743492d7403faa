// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.time.DateTimeException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** An xs:time, kept to the precision of the system clock; compared by value. */
public class TimeAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#time";

    private static final URI identifierURI = URI.create(identifier);

    /**
     * Held as a LocalTime, so any offset in the parsed text is dropped; the library's
     * TimeAttribute keeps the time together with its time zone.
     */
    private final LocalTime value;

    /** The current time. */
    public TimeAttribute() {
        this(LocalTime.now());
    }

    public TimeAttribute(LocalTime value) {
        super(identifierURI);
        this.value = value;
    }

    public static TimeAttribute getInstance(String value) throws ParsingException {
        try {
            return new TimeAttribute(LocalTime.from(DateTimeFormatter.ISO_TIME.parse(value.trim())));
        } catch (DateTimeException e) {
            throw new ParsingException("not a time: " + value, e);
        }
    }

    public LocalTime getValue() {
        return value;
    }

    public String encode() {
        return value.toString();
    }

    public boolean equals(Object o) {
        return (o instanceof TimeAttribute) && value.equals(((TimeAttribute) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
