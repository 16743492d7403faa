// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.ctx.Result;
import com.sun.xacml.ctx.Status;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.PolicyFinderResult;

import java.net.URI;

/** A PolicyIdReference or PolicySetIdReference, resolved through the policy finder when used. */
public class PolicyReference extends AbstractPolicy {

    public static final int POLICY_REFERENCE = 0;
    public static final int POLICYSET_REFERENCE = 1;

    private final int referenceType;
    private final PolicyFinder finder;

    public PolicyReference(URI reference, int referenceType, PolicyFinder finder) {
        super(reference, null, null);
        this.referenceType = referenceType;
        this.finder = finder;
    }

    public int getReferenceType() {
        return referenceType;
    }

    /** Whether the policy is of the kind the reference type asks for. */
    public static boolean fits(AbstractPolicy policy, int referenceType) {
        // A helper of this stub only; the library's PolicyReference has no such method.
        return (referenceType == POLICY_REFERENCE) ? policy instanceof Policy : policy instanceof PolicySet;
    }

    private PolicyFinderResult resolve() {
        PolicyFinderResult r = (finder == null) ? new PolicyFinderResult() : finder.findPolicy(getId(), referenceType);
        if (r.notApplicable())
            return new PolicyFinderResult(Status.create(Status.STATUS_PROCESSING_ERROR,
                    "cannot resolve the reference " + getId()));
        return r;
    }

    public MatchResult match(EvaluationCtx context) {
        PolicyFinderResult r = resolve();
        if (r.indeterminate())
            return new MatchResult(MatchResult.INDETERMINATE, r.getStatus());
        return r.getPolicy().match(context);
    }

    public Result evaluate(EvaluationCtx context) {
        PolicyFinderResult r = resolve();
        if (r.indeterminate())
            return new Result(Result.DECISION_INDETERMINATE, r.getStatus(), resourceOf(context));
        return r.getPolicy().evaluate(context);
    }
}
