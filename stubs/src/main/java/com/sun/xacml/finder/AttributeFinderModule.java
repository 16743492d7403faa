// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.finder;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.cond.EvaluationResult;

import java.net.URI;
import java.util.Set;

/** A source of attributes the request lacks. By default it supports nothing. */
public abstract class AttributeFinderModule {

    public String getIdentifier() {
        return getClass().getName();
    }

    public boolean isDesignatorSupported() {
        return false;
    }

    public boolean isSelectorSupported() {
        return false;
    }

    /** The designator types (Integers, AttributeDesignator.*_TARGET) served; null means all. */
    public Set getSupportedDesignatorTypes() {
        return null;
    }

    /** A bag (possibly empty) or an indeterminate result. */
    public EvaluationResult findAttribute(URI attributeType, URI attributeId, URI issuer, URI subjectCategory,
            EvaluationCtx context, int designatorType) {
        return new EvaluationResult(BagAttribute.createEmptyBag(attributeType));
    }
}
