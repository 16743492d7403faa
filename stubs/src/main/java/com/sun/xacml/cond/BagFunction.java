// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.ctx.Status;

import java.util.List;

/** type-one-and-only: the single value of a bag; Indeterminate unless the bag holds exactly one. */
public class BagFunction extends FunctionBase {

    private BagFunction(String functionName, String type) {
        super(functionName, 0, type, true, 1, type, false);
    }

    public static BagFunction getOneAndOnlyInstance(String functionName, String type) {
        return new BagFunction(functionName, type);
    }

    public EvaluationResult evaluate(List inputs, EvaluationCtx context) {
        AttributeValue[] args = new AttributeValue[inputs.size()];
        EvaluationResult r = evalArgs(inputs, context, args);
        if (r != null)
            return r;
        BagAttribute bag = (BagAttribute) args[0];
        if (bag.size() != 1)
            return new EvaluationResult(Status.create(Status.STATUS_PROCESSING_ERROR,
                    getFunctionName() + " needs a bag of one value, got " + bag.size()));
        return new EvaluationResult((AttributeValue) bag.iterator().next());
    }
}
