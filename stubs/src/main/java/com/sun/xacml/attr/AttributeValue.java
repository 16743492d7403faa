// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.cond.EvaluationResult;

import java.net.URI;

/**
 * A value of some datatype. Subclasses give encode() (the text inside an AttributeValue element)
 * and their own equals/hashCode. As an expression a value evaluates to itself.
 */
public abstract class AttributeValue implements Evaluatable {

    private final URI type;

    protected AttributeValue(URI type) {
        this.type = type;
    }

    public URI getType() {
        return type;
    }

    public boolean isBag() {
        return false;
    }

    public abstract String encode();

    public EvaluationResult evaluate(EvaluationCtx context) {
        return new EvaluationResult(this);
    }

    public String toString() {
        return encode();
    }
}
