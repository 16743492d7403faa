// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.combine;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.ctx.Result;

import java.net.URI;
import java.util.List;

/**
 * A Permit wins; else Deny if any Deny or Indeterminate; else NotApplicable. A child's own Result
 * object is returned for its Permit or (first) Deny.
 */
public class PermitOverridesPolicyAlg extends PolicyCombiningAlgorithm {

    public static final String algId = "urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:permit-overrides";

    public PermitOverridesPolicyAlg() {
        super(URI.create(algId));
    }

    public Result combine(EvaluationCtx context, List parameters, List policyElements) {
        Result deny = null;
        boolean error = false;
        for (Object element : policyElements) {
            Result r = ((AbstractPolicy) element).evaluate(context);
            int decision = r.getDecision();
            if (decision == Result.DECISION_PERMIT)
                return r;
            if (decision == Result.DECISION_DENY && deny == null)
                deny = r;
            if (decision == Result.DECISION_INDETERMINATE)
                error = true;
        }
        if (deny != null)
            return deny;
        String resource = AbstractPolicy.resourceOf(context);
        if (error)
            return new Result(Result.DECISION_DENY, resource);
        return new Result(Result.DECISION_NOT_APPLICABLE, resource);
    }
}
