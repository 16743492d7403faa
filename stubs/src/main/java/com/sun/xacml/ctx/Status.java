// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.ctx;

import com.sun.xacml.Indenter;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A status: a list of codes (each nested in the one before) and an optional message. */
public class Status {

    public static final String STATUS_OK = "urn:oasis:names:tc:xacml:1.0:status:ok";
    public static final String STATUS_MISSING_ATTRIBUTE = "urn:oasis:names:tc:xacml:1.0:status:missing-attribute";
    public static final String STATUS_SYNTAX_ERROR = "urn:oasis:names:tc:xacml:1.0:status:syntax-error";
    public static final String STATUS_PROCESSING_ERROR = "urn:oasis:names:tc:xacml:1.0:status:processing-error";

    private final List code;
    private final String message;

    public Status(List code) {
        this(code, null);
    }

    public Status(List code, String message) {
        this.code = Collections.unmodifiableList(new ArrayList(code));
        this.message = message;
    }

    public static Status create(String code, String message) {
        return new Status(Collections.singletonList(code), message);
    }

    public static Status getOkInstance() {
        // Builds a new Status on each call, unlike Sun's XACML, which hands back one shared OK
        // instance.
        return new Status(Collections.singletonList(STATUS_OK));
    }

    public List getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void encode(OutputStream output, Indenter indenter) {
        PrintStream out = new PrintStream(output);
        String indent = indenter.makeString();
        out.println(indent + "<Status>");
        indenter.in();
        for (int i = 0; i < code.size(); i++) {
            String end = (i == code.size() - 1) ? "\"/>" : "\">";
            out.println(indenter.makeString() + "<StatusCode Value=\"" + code.get(i) + end);
            if (i < code.size() - 1)
                indenter.in();
        }
        for (int i = code.size() - 2; i >= 0; i--) {
            indenter.out();
            out.println(indenter.makeString() + "</StatusCode>");
        }
        if (message != null)
            out.println(indenter.makeString() + "<StatusMessage>" + escape(message) + "</StatusMessage>");
        indenter.out();
        out.println(indent + "</Status>");
        out.flush();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
