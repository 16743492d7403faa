// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.combine.RuleCombinerElement;
import com.sun.xacml.combine.RuleCombiningAlgorithm;
import com.sun.xacml.ctx.Result;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A policy: its target, then its rule combining algorithm over its rules. */
public class Policy extends AbstractPolicy {

    private final RuleCombiningAlgorithm algorithm;
    private final List rules;
    private final List<RuleCombinerElement> elements = new ArrayList<RuleCombinerElement>();

    public Policy(URI id, RuleCombiningAlgorithm algorithm, String description, Target target, List rules) {
        super(id, description, target);
        this.algorithm = algorithm;
        this.rules = Collections.unmodifiableList(new ArrayList(rules));
        for (Object r : rules)
            elements.add(new RuleCombinerElement((Rule) r));
    }

    public RuleCombiningAlgorithm getCombiningAlg() {
        return algorithm;
    }

    public List getRules() {
        return rules;
    }

    /** The algorithm's Result object is returned as it is. */
    public Result evaluate(EvaluationCtx context) {
        Result failure = targetFailure(context);
        if (failure != null)
            return failure;
        return algorithm.combine(context, new ArrayList(), new ArrayList<RuleCombinerElement>(elements));
    }
}
