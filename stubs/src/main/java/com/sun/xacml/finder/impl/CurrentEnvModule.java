// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.finder.impl;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.finder.AttributeFinderModule;

import java.net.URI;
import java.util.Collections;
import java.util.Set;

/** Answers the environment's current-time, current-date and current-dateTime from the context. */
public class CurrentEnvModule extends AttributeFinderModule {

    public static final String ENVIRONMENT_CURRENT_TIME = "urn:oasis:names:tc:xacml:1.0:environment:current-time";
    public static final String ENVIRONMENT_CURRENT_DATE = "urn:oasis:names:tc:xacml:1.0:environment:current-date";
    public static final String ENVIRONMENT_CURRENT_DATETIME = "urn:oasis:names:tc:xacml:1.0:environment:current-dateTime";

    public boolean isDesignatorSupported() {
        return true;
    }

    public Set getSupportedDesignatorTypes() {
        return Collections.singleton(Integer.valueOf(AttributeDesignator.ENVIRONMENT_TARGET));
    }

    public EvaluationResult findAttribute(URI attributeType, URI attributeId, URI issuer, URI subjectCategory,
            EvaluationCtx context, int designatorType) {
        String id = attributeId.toString();
        AttributeValue value = null;
        if (id.equals(ENVIRONMENT_CURRENT_TIME))
            value = context.getCurrentTime();
        else if (id.equals(ENVIRONMENT_CURRENT_DATE))
            value = context.getCurrentDate();
        else if (id.equals(ENVIRONMENT_CURRENT_DATETIME))
            value = context.getCurrentDateTime();
        if (value == null || !value.getType().equals(attributeType))
            return new EvaluationResult(BagAttribute.createEmptyBag(attributeType));
        return new EvaluationResult(new BagAttribute(attributeType, Collections.singleton(value)));
    }
}
