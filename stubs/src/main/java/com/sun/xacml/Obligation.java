// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.Result;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An obligation: an id, the decision it goes with, and its attribute assignments. */
public class Obligation {

    private final URI id;
    private final int fulfillOn;
    private final List assignments;

    public Obligation(URI id, int fulfillOn, List assignments) {
        this.id = id;
        this.fulfillOn = fulfillOn;
        this.assignments = (assignments == null) ? Collections.emptyList()
            : Collections.unmodifiableList(new ArrayList(assignments));
    }

    public URI getId() {
        return id;
    }

    public int getFulfillOn() {
        return fulfillOn;
    }

    public List getAssignments() {
        return assignments;
    }

    public void encode(OutputStream output, Indenter indenter) {
        PrintStream out = new PrintStream(output);
        String indent = indenter.makeString();
        out.println(indent + "<Obligation ObligationId=\"" + id + "\" FulfillOn=\""
                + Result.DECISIONS[fulfillOn] + "\">");
        indenter.in();
        String inner = indenter.makeString();
        for (Object o : assignments) {
            Attribute a = (Attribute) o;
            out.println(inner + "<AttributeAssignment AttributeId=\"" + a.getId() + "\" DataType=\""
                    + a.getType() + "\">" + a.getValue().encode() + "</AttributeAssignment>");
        }
        indenter.out();
        out.println(indent + "</Obligation>");
        out.flush();
    }
}
