// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.support.finder;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.MatchResult;
import com.sun.xacml.ParsingException;
import com.sun.xacml.PolicyReader;
import com.sun.xacml.PolicySet;
import com.sun.xacml.combine.CombiningAlgFactory;
import com.sun.xacml.combine.CombiningAlgorithm;
import com.sun.xacml.combine.PolicyCombiningAlgorithm;
import com.sun.xacml.ctx.Status;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.PolicyFinderModule;
import com.sun.xacml.finder.PolicyFinderResult;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads its policy files (paths or URLs; root Policy or PolicySet) at init. A request gets the
 * policies whose target matches: one is returned itself, several under a PolicySet with the
 * given policy combining algorithm. A file that cannot be loaded is reported on stderr and skipped.
 */
public class StaticPolicyFinderModule extends PolicyFinderModule {

    private final String combiningAlgId;
    private final List fileNames;
    private final List<AbstractPolicy> policies = new ArrayList<AbstractPolicy>();
    private PolicyCombiningAlgorithm algorithm;

    public StaticPolicyFinderModule(String combiningAlgId, List fileNames) {
        this.combiningAlgId = combiningAlgId;
        this.fileNames = new ArrayList(fileNames);
    }

    public boolean isRequestSupported() {
        return true;
    }

    public void init(PolicyFinder finder) {
        policies.clear();
        algorithm = null;
        try {
            // An unknown or non-policy algorithm id is only reported on stderr here, and it
            // surfaces later as a processing error once several policies match. Sun's XACML
            // constructor throws for an unknown id instead.
            CombiningAlgorithm alg = CombiningAlgFactory.getInstance().createAlgorithm(PolicyReader.uri(combiningAlgId));
            if (!(alg instanceof PolicyCombiningAlgorithm))
                throw new ParsingException("not a policy combining algorithm: " + combiningAlgId);
            algorithm = (PolicyCombiningAlgorithm) alg;
        } catch (ParsingException e) {
            System.err.println("StaticPolicyFinderModule: " + e.getMessage());
        }
        for (Object name : fileNames) {
            try {
                policies.add(PolicyReader.read((String) name, finder));
            } catch (ParsingException e) {
                System.err.println("StaticPolicyFinderModule: policy " + name + " not loaded: " + e.getMessage());
            }
        }
    }

    public PolicyFinderResult findPolicy(EvaluationCtx context) {
        List<AbstractPolicy> matching = new ArrayList<AbstractPolicy>();
        for (AbstractPolicy policy : policies) {
            MatchResult m = policy.match(context);
            if (m.getResult() == MatchResult.INDETERMINATE)
                return new PolicyFinderResult(m.getStatus());
            if (m.getResult() == MatchResult.MATCH)
                matching.add(policy);
        }
        if (matching.isEmpty())
            return new PolicyFinderResult();
        if (matching.size() == 1)
            return new PolicyFinderResult(matching.get(0));
        if (algorithm == null)
            return new PolicyFinderResult(Status.create(Status.STATUS_PROCESSING_ERROR,
                    "no policy combining algorithm " + combiningAlgId));
        return new PolicyFinderResult(new PolicySet(URI.create("urn:stubs:static-policy-set"), algorithm,
                null, null, matching));
    }
}
