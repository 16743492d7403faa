// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond;

import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.ctx.Status;

/** A value, or an indeterminate result carrying a Status. */
public class EvaluationResult {

    private static final EvaluationResult TRUE = new EvaluationResult(BooleanAttribute.getTrueInstance());
    private static final EvaluationResult FALSE = new EvaluationResult(BooleanAttribute.getFalseInstance());

    private final AttributeValue value;
    private final Status status;

    public EvaluationResult(AttributeValue value) {
        this.value = value;
        this.status = null;
    }

    public EvaluationResult(Status status) {
        this.value = null;
        this.status = status;
    }

    /**
     * Unlike the library, which keeps a flag, a result built from a null value counts as
     * indeterminate here, with null status.
     */
    public boolean indeterminate() {
        return value == null;
    }

    public AttributeValue getAttributeValue() {
        return value;
    }

    public Status getStatus() {
        return status;
    }

    public static EvaluationResult getInstance(boolean value) {
        return value ? TRUE : FALSE;
    }

    public static EvaluationResult getTrueInstance() {
        return TRUE;
    }

    public static EvaluationResult getFalseInstance() {
        return FALSE;
    }
}
