// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.ctx;

import com.sun.xacml.Indenter;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.DateTimeAttribute;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;

/** A request attribute: id, optional issuer and issue instant, one value (its type is the value's). */
public class Attribute {

    private final URI id;
    private final String issuer;
    private final DateTimeAttribute issueInstant;
    private final AttributeValue value;

    public Attribute(URI id, String issuer, DateTimeAttribute issueInstant, AttributeValue value) {
        this.id = id;
        this.issuer = issuer;
        this.issueInstant = issueInstant;
        this.value = value;
    }

    public URI getId() {
        return id;
    }

    public URI getType() {
        return value.getType();
    }

    public String getIssuer() {
        return issuer;
    }

    public DateTimeAttribute getIssueInstant() {
        return issueInstant;
    }

    public AttributeValue getValue() {
        return value;
    }

    public void encode(OutputStream output, Indenter indenter) {
        PrintStream out = new PrintStream(output);
        String indent = indenter.makeString();
        out.print(indent + "<Attribute AttributeId=\"" + id + "\" DataType=\"" + getType() + "\"");
        if (issuer != null)
            out.print(" Issuer=\"" + issuer + "\"");
        if (issueInstant != null)
            out.print(" IssueInstant=\"" + issueInstant.encode() + "\"");
        out.println(">");
        indenter.in();
        out.println(indenter.makeString() + "<AttributeValue>" + value.encode() + "</AttributeValue>");
        indenter.out();
        out.println(indent + "</Attribute>");
        out.flush();
    }
}
