// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.ctx.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A function applied to its argument expressions. */
public class Apply implements Evaluatable {

    private final Function function;
    private final List children;

    /** children is a List of Evaluatable. */
    public Apply(Function function, List children) {
        this.function = function;
        this.children = Collections.unmodifiableList(new ArrayList(children));
    }

    public Function getFunction() {
        return function;
    }

    public List getChildren() {
        return children;
    }

    public EvaluationResult evaluate(EvaluationCtx context) {
        EvaluationResult r = function.evaluate(children, context);
        if (r == null)
            return new EvaluationResult(Status.create(Status.STATUS_PROCESSING_ERROR,
                    function.getIdentifier() + " gave no result"));
        return r;
    }
}
