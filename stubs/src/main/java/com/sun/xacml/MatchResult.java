// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.ctx.Status;

/** The outcome of matching a target: MATCH, NO_MATCH, or INDETERMINATE with a status. */
public class MatchResult {

    public static final int MATCH = 0;
    public static final int NO_MATCH = 1;
    public static final int INDETERMINATE = 2;

    private final int result;
    private final Status status;

    public MatchResult(int result) {
        this(result, null);
    }

    public MatchResult(int result, Status status) {
        this.result = result;
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public Status getStatus() {
        return status;
    }
}
