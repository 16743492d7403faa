// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.ResourceFinder;

/** The finders a PDP works with. */
public class PDPConfig {

    private final AttributeFinder attributeFinder;
    private final PolicyFinder policyFinder;
    private final ResourceFinder resourceFinder;

    public PDPConfig(AttributeFinder attributeFinder, PolicyFinder policyFinder, ResourceFinder resourceFinder) {
        this.attributeFinder = attributeFinder;
        this.policyFinder = policyFinder;
        this.resourceFinder = resourceFinder;
    }

    public AttributeFinder getAttributeFinder() {
        return attributeFinder;
    }

    public PolicyFinder getPolicyFinder() {
        return policyFinder;
    }

    public ResourceFinder getResourceFinder() {
        return resourceFinder;
    }
}
