// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.cond.Evaluatable;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.ctx.Status;

import java.net.URI;

/** A Subject/Resource/Action/EnvironmentAttributeDesignator; evaluates to a bag. */
public class AttributeDesignator implements Evaluatable {

    public static final int SUBJECT_TARGET = 0;
    public static final int RESOURCE_TARGET = 1;
    public static final int ACTION_TARGET = 2;
    public static final int ENVIRONMENT_TARGET = 3;

    private final int target;
    private final URI type;
    private final URI id;
    private final boolean mustBePresent;
    private final URI issuer;
    private final URI subjectCategory;

    /** issuer and subjectCategory may be null (a null category is the access-subject). */
    public AttributeDesignator(int target, URI type, URI id, boolean mustBePresent, URI issuer, URI subjectCategory) {
        this.target = target;
        this.type = type;
        this.id = id;
        this.mustBePresent = mustBePresent;
        this.issuer = issuer;
        this.subjectCategory = subjectCategory;
    }

    public int getDesignatorType() {
        return target;
    }

    public URI getType() {
        return type;
    }

    public URI getId() {
        return id;
    }

    public boolean mustBePresent() {
        return mustBePresent;
    }

    public URI getIssuer() {
        return issuer;
    }

    public URI getSubjectCategory() {
        return subjectCategory;
    }

    public EvaluationResult evaluate(EvaluationCtx context) {
        EvaluationResult r;
        switch (target) {
        case SUBJECT_TARGET:
            r = context.getSubjectAttribute(type, id, issuer, subjectCategory);
            break;
        case RESOURCE_TARGET:
            r = context.getResourceAttribute(type, id, issuer);
            break;
        case ACTION_TARGET:
            r = context.getActionAttribute(type, id, issuer);
            break;
        // Any target number other than 0, 1 or 2 reads environment attributes here; Sun's
        // constructor rejects a target that is none of the four constants with
        // IllegalArgumentException.
        default:
            r = context.getEnvironmentAttribute(type, id, issuer);
        }
        if (r.indeterminate())
            return r;
        if (mustBePresent && ((BagAttribute) r.getAttributeValue()).isEmpty())
            return new EvaluationResult(Status.create(Status.STATUS_MISSING_ATTRIBUTE, "missing attribute " + id));
        return r;
    }
}
