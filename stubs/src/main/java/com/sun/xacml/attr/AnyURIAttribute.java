// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import java.net.URI;
import java.net.URISyntaxException;

public class AnyURIAttribute extends AttributeValue {

    public static final String identifier = "http://www.w3.org/2001/XMLSchema#anyURI";

    private static final URI identifierURI = URI.create(identifier);

    private final URI value;

    public AnyURIAttribute(URI value) {
        super(identifierURI);
        this.value = value;
    }

    public static AnyURIAttribute getInstance(String value) throws URISyntaxException {
        return new AnyURIAttribute(new URI(value.trim()));
    }

    public URI getValue() {
        return value;
    }

    public String encode() {
        return value.toString();
    }

    public boolean equals(Object o) {
        return (o instanceof AnyURIAttribute) && value.equals(((AnyURIAttribute) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
