// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BooleanAttribute;

import java.util.List;

/** type-equal: two values of one type, compared with equals. */
public class EqualFunction extends FunctionBase {

    public EqualFunction(String functionName, String type) {
        super(functionName, 0, type, false, 2, BooleanAttribute.identifier, false);
    }

    public EvaluationResult evaluate(List inputs, EvaluationCtx context) {
        AttributeValue[] args = new AttributeValue[inputs.size()];
        EvaluationResult r = evalArgs(inputs, context, args);
        if (r != null)
            return r;
        return EvaluationResult.getInstance(args[0].equals(args[1]));
    }
}
