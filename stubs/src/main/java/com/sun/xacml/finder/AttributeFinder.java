// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.finder;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.cond.EvaluationResult;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Asks its modules, in order, for an attribute; only the modules supporting designators of the
 * given type are asked. The first non-empty bag or error wins; else an empty bag.
 */
public class AttributeFinder {

    private List modules = new ArrayList();

    public AttributeFinder() {
    }

    public List getModules() {
        return new ArrayList(modules);
    }

    /** A List of AttributeFinderModule. */
    public void setModules(List modules) {
        this.modules = new ArrayList(modules);
    }

    public EvaluationResult findAttribute(URI attributeType, URI attributeId, URI issuer, URI subjectCategory,
            EvaluationCtx context, int designatorType) {
        for (Object o : modules) {
            AttributeFinderModule module = (AttributeFinderModule) o;
            if (!module.isDesignatorSupported())
                continue;
            Set types = module.getSupportedDesignatorTypes();
            if (types != null && !types.contains(Integer.valueOf(designatorType)))
                continue;
            EvaluationResult r = module.findAttribute(attributeType, attributeId, issuer, subjectCategory,
                    context, designatorType);
            if (r == null)
                continue;
            if (r.indeterminate())
                return r;
            AttributeValue value = r.getAttributeValue();
            if (!value.isBag())
                return new EvaluationResult(new BagAttribute(attributeType, Collections.singleton(value)));
            if (!((BagAttribute) value).isEmpty())
                return r;
        }
        return new EvaluationResult(BagAttribute.createEmptyBag(attributeType));
    }
}
