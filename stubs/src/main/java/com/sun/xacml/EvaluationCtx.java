// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.DateAttribute;
import com.sun.xacml.attr.DateTimeAttribute;
import com.sun.xacml.attr.TimeAttribute;
import com.sun.xacml.cond.EvaluationResult;

import java.net.URI;

/**
 * What a policy sees of one request while it is evaluated. The attribute getters return a bag
 * (possibly empty) or an indeterminate result.
 */
public interface EvaluationCtx {

    TimeAttribute getCurrentTime();

    DateAttribute getCurrentDate();

    DateTimeAttribute getCurrentDateTime();

    /** The value of the resource's resource-id attribute, or null when there is none. */
    AttributeValue getResourceId();

    EvaluationResult getSubjectAttribute(URI type, URI id, URI category);

    EvaluationResult getSubjectAttribute(URI type, URI id, URI issuer, URI category);

    EvaluationResult getResourceAttribute(URI type, URI id, URI issuer);

    EvaluationResult getActionAttribute(URI type, URI id, URI issuer);

    EvaluationResult getEnvironmentAttribute(URI type, URI id, URI issuer);
}
