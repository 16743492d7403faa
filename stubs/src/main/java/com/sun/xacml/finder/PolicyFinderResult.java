// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.finder;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.ctx.Status;

/** No policy (not applicable), a policy, or an error status. */
public class PolicyFinderResult {

    private final AbstractPolicy policy;
    private final Status status;

    public PolicyFinderResult() {
        this.policy = null;
        this.status = null;
    }

    public PolicyFinderResult(AbstractPolicy policy) {
        this.policy = policy;
        this.status = null;
    }

    public PolicyFinderResult(Status status) {
        this.policy = null;
        this.status = status;
    }

    public boolean notApplicable() {
        return policy == null && status == null;
    }

    public boolean indeterminate() {
        return status != null;
    }

    public AbstractPolicy getPolicy() {
        return policy;
    }

    public Status getStatus() {
        return status;
    }
}
