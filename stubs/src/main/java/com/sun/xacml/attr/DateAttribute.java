// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** An xs:date; compared by value. */
public class DateAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#date";

    private static final URI identifierURI = URI.create(identifier);

    /**
     * Held as a LocalDate, so any offset in the parsed text is dropped; the library's
     * DateAttribute holds a java.util.Date together with its time zone.
     */
    private final LocalDate value;

    /** Today. */
    public DateAttribute() {
        this(LocalDate.now());
    }

    public DateAttribute(LocalDate value) {
        super(identifierURI);
        this.value = value;
    }

    public static DateAttribute getInstance(String value) throws ParsingException {
        try {
            return new DateAttribute(LocalDate.from(DateTimeFormatter.ISO_DATE.parse(value.trim())));
        } catch (DateTimeException e) {
            throw new ParsingException("not a date: " + value, e);
        }
    }

    public LocalDate getValue() {
        return value;
    }

    public String encode() {
        return value.toString();
    }

    public boolean equals(Object o) {
        return (o instanceof DateAttribute) && value.equals(((DateAttribute) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
