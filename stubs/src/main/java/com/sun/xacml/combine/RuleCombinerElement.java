// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.combine;

import com.sun.xacml.Rule;

public class RuleCombinerElement {

    private final Rule rule;

    public RuleCombinerElement(Rule rule) {
        this.rule = rule;
    }

    public Rule getRule() {
        return rule;
    }
}
