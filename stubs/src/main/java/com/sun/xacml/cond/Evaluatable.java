// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;

/** An expression: a constant value, an Apply or a designator. */
public interface Evaluatable {

    EvaluationResult evaluate(EvaluationCtx context);
}
