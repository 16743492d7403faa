// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.combine;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.Rule;
import com.sun.xacml.ctx.Result;

import java.net.URI;
import java.util.List;

/**
 * A Permit wins; else Indeterminate if a Permit rule was Indeterminate; else Deny if any Deny;
 * else Indeterminate if any error; else NotApplicable.
 */
public class PermitOverridesRuleAlg extends RuleCombiningAlgorithm {

    public static final String algId = "urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:permit-overrides";

    public PermitOverridesRuleAlg() {
        super(URI.create(algId));
    }

    public Result combine(EvaluationCtx context, List parameters, List ruleElements) {
        Result deny = null;
        Result error = null;
        Result permitError = null;
        for (Object element : ruleElements) {
            Rule rule = ((RuleCombinerElement) element).getRule();
            Result r = rule.evaluate(context);
            int decision = r.getDecision();
            if (decision == Result.DECISION_PERMIT)
                return r;
            if (decision == Result.DECISION_DENY && deny == null)
                deny = r;
            if (decision == Result.DECISION_INDETERMINATE) {
                if (error == null)
                    error = r;
                if (permitError == null && rule.getEffect() == Result.DECISION_PERMIT)
                    permitError = r;
            }
        }
        if (permitError != null)
            return permitError;
        if (deny != null)
            return deny;
        if (error != null)
            return error;
        return new Result(Result.DECISION_NOT_APPLICABLE, AbstractPolicy.resourceOf(context));
    }
}
