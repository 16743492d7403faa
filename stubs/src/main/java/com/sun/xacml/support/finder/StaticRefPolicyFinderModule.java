// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.support.finder;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.ParsingException;
import com.sun.xacml.PolicyReader;
import com.sun.xacml.PolicyReference;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.PolicyFinderModule;
import com.sun.xacml.finder.PolicyFinderResult;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Loads its policy files at init and serves them to references by PolicyId / PolicySetId. */
public class StaticRefPolicyFinderModule extends PolicyFinderModule {

    private final List fileNames;
    private final Map<String, AbstractPolicy> policies = new HashMap<String, AbstractPolicy>();

    public StaticRefPolicyFinderModule(List fileNames) {
        this.fileNames = new ArrayList(fileNames);
    }

    public boolean isIdReferenceSupported() {
        return true;
    }

    public void init(PolicyFinder finder) {
        policies.clear();
        for (Object name : fileNames) {
            try {
                AbstractPolicy policy = PolicyReader.read((String) name, finder);
                policies.put(policy.getId().toString(), policy);
            } catch (ParsingException e) {
                System.err.println("StaticRefPolicyFinderModule: policy " + name + " not loaded: " + e.getMessage());
            }
        }
    }

    public PolicyFinderResult findPolicy(URI idReference, int type) {
        AbstractPolicy policy = policies.get(idReference.toString());
        if (policy == null || !PolicyReference.fits(policy, type))
            return new PolicyFinderResult();
        return new PolicyFinderResult(policy);
    }
}
