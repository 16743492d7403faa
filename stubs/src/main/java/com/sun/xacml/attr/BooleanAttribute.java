// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import com.sun.xacml.ParsingException;

import java.net.URI;

/** The two boolean values; there is one instance of each. */
public class BooleanAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#boolean";

    private static final URI identifierURI = URI.create(identifier);

    private static final BooleanAttribute TRUE = new BooleanAttribute(true);
    private static final BooleanAttribute FALSE = new BooleanAttribute(false);

    private final boolean value;

    private BooleanAttribute(boolean value) {
        super(identifierURI);
        this.value = value;
    }

    public static BooleanAttribute getInstance(boolean value) {
        return value ? TRUE : FALSE;
    }

    public static BooleanAttribute getTrueInstance() {
        return TRUE;
    }

    public static BooleanAttribute getFalseInstance() {
        return FALSE;
    }

    public static BooleanAttribute getInstance(String value) throws ParsingException {
        String v = value.trim();
        // Trimming and accepting 1 and 0 are this stub's own; Sun's getInstance takes only the
        // exact strings true and false.
        if (v.equals("true") || v.equals("1"))
            return TRUE;
        if (v.equals("false") || v.equals("0"))
            return FALSE;
        throw new ParsingException("not a boolean: " + value);
    }

    public boolean getValue() {
        return value;
    }

    public String encode() {
        return value ? "true" : "false";
    }
}
