// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.ctx;

import com.sun.xacml.Indenter;
import com.sun.xacml.Obligation;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A decision, with optional status, resource id and obligations. */
public class Result {

    public static final int DECISION_PERMIT = 0;
    public static final int DECISION_DENY = 1;
    public static final int DECISION_INDETERMINATE = 2;
    public static final int DECISION_NOT_APPLICABLE = 3;

    public static final String[] DECISIONS = {"Permit", "Deny", "Indeterminate", "NotApplicable"};

    private final int decision;
    private final Status status;
    private final String resource;
    private final Set obligations;

    public Result(int decision) throws IllegalArgumentException {
        this(decision, null, null, null);
    }

    public Result(int decision, Set obligations) throws IllegalArgumentException {
        this(decision, null, null, obligations);
    }

    public Result(int decision, Status status) throws IllegalArgumentException {
        this(decision, status, null, null);
    }

    public Result(int decision, Status status, Set obligations) throws IllegalArgumentException {
        this(decision, status, null, obligations);
    }

    public Result(int decision, String resource) throws IllegalArgumentException {
        this(decision, null, resource, null);
    }

    public Result(int decision, String resource, Set obligations) throws IllegalArgumentException {
        this(decision, null, resource, obligations);
    }

    public Result(int decision, Status status, String resource) throws IllegalArgumentException {
        this(decision, status, resource, null);
    }

    public Result(int decision, Status status, String resource, Set obligations) throws IllegalArgumentException {
        if (decision < DECISION_PERMIT || decision > DECISION_NOT_APPLICABLE)
            throw new IllegalArgumentException("invalid decision: " + decision);
        this.decision = decision;
        // A null status stays null in this stub, so getStatus can return null and encode then
        // writes no Status element, whereas Sun's Result puts the OK status in its place.
        this.status = status;
        this.resource = resource;
        // The stub's obligations set cannot be changed after construction, whereas Sun's Result
        // has addObligation to add to it.
        this.obligations = (obligations == null) ? Collections.emptySet()
            : Collections.unmodifiableSet(new HashSet(obligations));
    }

    public int getDecision() {
        return decision;
    }

    /** Null unless one was given. */
    public Status getStatus() {
        return status;
    }

    public String getResource() {
        return resource;
    }

    /** Never null. */
    public Set getObligations() {
        return obligations;
    }

    public void encode(OutputStream output) {
        encode(output, new Indenter(0));
    }

    public void encode(OutputStream output, Indenter indenter) {
        PrintStream out = new PrintStream(output);
        String indent = indenter.makeString();
        indenter.in();
        String inner = indenter.makeString();
        out.println(indent + ((resource == null) ? "<Result>" : "<Result ResourceId=\"" + resource + "\">"));
        out.println(inner + "<Decision>" + DECISIONS[decision] + "</Decision>");
        if (status != null)
            status.encode(out, indenter);
        if (!obligations.isEmpty()) {
            out.println(inner + "<Obligations>");
            indenter.in();
            for (Object o : obligations)
                ((Obligation) o).encode(out, indenter);
            indenter.out();
            out.println(inner + "</Obligations>");
        }
        indenter.out();
        out.println(indent + "</Result>");
        out.flush();
    }
}
