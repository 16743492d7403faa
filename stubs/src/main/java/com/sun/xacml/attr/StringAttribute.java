// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import java.net.URI;

public class StringAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#string";

    private static final URI identifierURI = URI.create(identifier);

    private final String value;

    public StringAttribute(String value) {
        super(identifierURI);
        this.value = (value == null) ? "" : value;
    }

    public static StringAttribute getInstance(String value) {
        return new StringAttribute(value);
    }

    public String getValue() {
        return value;
    }

    public String encode() {
        return value;
    }

    public boolean equals(Object o) {
        return (o instanceof StringAttribute) && value.equals(((StringAttribute) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
