// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.finder;

import com.sun.xacml.EvaluationCtx;

import java.net.URI;

/** A source of policies, for requests and/or for references by id. */
public abstract class PolicyFinderModule {

    public String getIdentifier() {
        return getClass().getName();
    }

    public boolean isRequestSupported() {
        return false;
    }

    public boolean isIdReferenceSupported() {
        return false;
    }

    /** Called by PolicyFinder.init(), i.e. when a PDP is made. */
    public abstract void init(PolicyFinder finder);

    public PolicyFinderResult findPolicy(EvaluationCtx context) {
        return new PolicyFinderResult();
    }

    /** type is PolicyReference.POLICY_REFERENCE or POLICYSET_REFERENCE. */
    public PolicyFinderResult findPolicy(URI idReference, int type) {
        return new PolicyFinderResult();
    }
}
