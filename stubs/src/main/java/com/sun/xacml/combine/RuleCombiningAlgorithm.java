// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.combine;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.ctx.Result;

import java.net.URI;
import java.util.List;

public abstract class RuleCombiningAlgorithm extends CombiningAlgorithm {

    public RuleCombiningAlgorithm(URI identifier) {
        super(identifier);
    }

    /** ruleElements is a List of RuleCombinerElement; parameters is an empty List. */
    public abstract Result combine(EvaluationCtx context, List parameters, List ruleElements);
}
