// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.combine.PolicyCombiningAlgorithm;
import com.sun.xacml.ctx.Result;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A policy set: its target, then its policy combining algorithm over its AbstractPolicy children. */
public class PolicySet extends AbstractPolicy {

    private final PolicyCombiningAlgorithm algorithm;
    private final List children;

    public PolicySet(URI id, PolicyCombiningAlgorithm algorithm, String description, Target target, List children) {
        super(id, description, target);
        this.algorithm = algorithm;
        this.children = Collections.unmodifiableList(new ArrayList(children));
    }

    public PolicyCombiningAlgorithm getCombiningAlg() {
        return algorithm;
    }

    public List getChildren() {
        return children;
    }

    public Result evaluate(EvaluationCtx context) {
        Result failure = targetFailure(context);
        if (failure != null)
            return failure;
        return algorithm.combine(context, new ArrayList(), children);
    }
}
