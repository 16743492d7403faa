// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

/** A policy, request or value could not be read. */
public class ParsingException extends Exception {

    public ParsingException() {
    }

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
