// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.ctx.Status;

import java.util.List;

/** and: its boolean arguments in order, stopping at the first false; none gives true. */
public class AndFunction extends FunctionBase {

    public AndFunction(String functionName) {
        super(functionName, 0, BooleanAttribute.identifier, false, -1, BooleanAttribute.identifier, false);
    }

    public EvaluationResult evaluate(List inputs, EvaluationCtx context) {
        for (Object input : inputs) {
            EvaluationResult r = ((Evaluatable) input).evaluate(context);
            if (r == null)
                return new EvaluationResult(Status.create(Status.STATUS_PROCESSING_ERROR, "an and argument gave no value"));
            if (r.indeterminate())
                return r;
            if (!(r.getAttributeValue() instanceof BooleanAttribute))
                return new EvaluationResult(Status.create(Status.STATUS_PROCESSING_ERROR, "an and argument is not boolean"));
            if (!((BooleanAttribute) r.getAttributeValue()).getValue())
                return EvaluationResult.getFalseInstance();
        }
        return EvaluationResult.getTrueInstance();
    }
}
