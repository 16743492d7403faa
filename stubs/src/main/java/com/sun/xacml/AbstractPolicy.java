// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.ctx.Result;

import java.net.URI;

/** What a Policy, a PolicySet and a reference to either have in common. */
public abstract class AbstractPolicy {

    private final URI id;
    private final String description;
    private final Target target;

    protected AbstractPolicy(URI id, String description, Target target) {
        this.id = id;
        this.description = description;
        this.target = target;
    }

    public URI getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /** Null when the policy has no target (it then matches every request). */
    public Target getTarget() {
        return target;
    }

    public MatchResult match(EvaluationCtx context) {
        return (target == null) ? new MatchResult(MatchResult.MATCH) : target.match(context);
    }

    public abstract Result evaluate(EvaluationCtx context);

    /** The Result for a target that does not match or is indeterminate; null when it matches. */
    protected Result targetFailure(EvaluationCtx context) {
        MatchResult m = match(context);
        if (m.getResult() == MatchResult.NO_MATCH)
            return new Result(Result.DECISION_NOT_APPLICABLE, resourceOf(context));
        if (m.getResult() == MatchResult.INDETERMINATE)
            return new Result(Result.DECISION_INDETERMINATE, m.getStatus(), resourceOf(context));
        return null;
    }

    /** The encoded resource-id of the context's request, or null. */
    public static String resourceOf(EvaluationCtx context) {
        AttributeValue id = context.getResourceId();
        return (id == null) ? null : id.encode();
    }
}
