// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.ctx.Status;
import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.PolicyFinderResult;

/**
 * Decides requests with the policy its policy finder gives. The constructor initialises the
 * policy finder, so the policy files are read then, with the factories then in force.
 */
public class PDP {

    private final AttributeFinder attributeFinder;
    private final PolicyFinder policyFinder;

    public PDP(PDPConfig config) {
        attributeFinder = config.getAttributeFinder();
        policyFinder = config.getPolicyFinder();
        if (policyFinder != null)
            policyFinder.init();
    }

    public ResponseCtx evaluate(RequestCtx request) {
        EvaluationCtx context;
        try {
            context = new BasicEvaluationCtx(request, attributeFinder);
        } catch (ParsingException e) {
            return new ResponseCtx(new Result(Result.DECISION_INDETERMINATE,
                    Status.create(Status.STATUS_SYNTAX_ERROR, e.getMessage())));
        }
        return evaluate(context);
    }

    /** The found policy's own Result object is returned, unchanged, in the response. */
    public ResponseCtx evaluate(EvaluationCtx context) {
        String resource = AbstractPolicy.resourceOf(context);
        if (policyFinder == null)
            return new ResponseCtx(new Result(Result.DECISION_NOT_APPLICABLE, resource));
        PolicyFinderResult found = policyFinder.findPolicy(context);
        if (found.indeterminate())
            return new ResponseCtx(new Result(Result.DECISION_INDETERMINATE, found.getStatus(), resource));
        if (found.notApplicable())
            return new ResponseCtx(new Result(Result.DECISION_NOT_APPLICABLE, resource));
        return new ResponseCtx(found.getPolicy().evaluate(context));
    }
}
