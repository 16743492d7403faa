// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.ctx.Status;

import java.net.URI;

/**
 * A rule: target and condition decide whether its effect applies. The priority is the Priority
 * attribute of the Rule element (0 when absent), this project's own addition.
 */
public class Rule {

    private final URI id;
    private final int effect;
    private final String description;
    private final Target target;
    private final Evaluatable condition;
    private final int priority;

    /** effect is Result.DECISION_PERMIT or DECISION_DENY; target and condition may be null. */
    public Rule(URI id, int effect, String description, Target target, Evaluatable condition, int priority) {
        this.id = id;
        this.effect = effect;
        this.description = description;
        this.target = target;
        this.condition = condition;
        this.priority = priority;
    }

    public URI getId() {
        return id;
    }

    public int getEffect() {
        return effect;
    }

    public String getDescription() {
        return description;
    }

    public Target getTarget() {
        return target;
    }

    public Evaluatable getCondition() {
        return condition;
    }

    public int getPriority() {
        return priority;
    }

    public Result evaluate(EvaluationCtx context) {
        String resource = AbstractPolicy.resourceOf(context);
        if (target != null) {
            MatchResult match = target.match(context);
            if (match.getResult() == MatchResult.NO_MATCH)
                return new Result(Result.DECISION_NOT_APPLICABLE, resource);
            if (match.getResult() == MatchResult.INDETERMINATE)
                return new Result(Result.DECISION_INDETERMINATE, match.getStatus(), resource);
        }
        if (condition == null)
            return new Result(effect, resource);
        EvaluationResult r = condition.evaluate(context);
        if (r == null || r.indeterminate()) {
            Status status = (r == null) ? null : r.getStatus();
            if (status == null)
                status = Status.create(Status.STATUS_PROCESSING_ERROR, "the condition of " + id + " gave no value");
            return new Result(Result.DECISION_INDETERMINATE, status, resource);
        }
        AttributeValue value = r.getAttributeValue();
        if (!(value instanceof BooleanAttribute))
            return new Result(Result.DECISION_INDETERMINATE, Status.create(Status.STATUS_PROCESSING_ERROR,
                    "the condition of " + id + " is not boolean"), resource);
        if (((BooleanAttribute) value).getValue())
            return new Result(effect, resource);
        return new Result(Result.DECISION_NOT_APPLICABLE, resource);
    }
}
