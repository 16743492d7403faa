// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.finder;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.ctx.Status;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Asks its modules for the policy of a request or of a reference; two answers are an error. */
public class PolicyFinder {

    private Set modules = new LinkedHashSet();

    public PolicyFinder() {
    }

    public Set getModules() {
        return Collections.unmodifiableSet(modules);
    }

    /** A Set of PolicyFinderModule. */
    public void setModules(Set modules) {
        this.modules = new LinkedHashSet(modules);
    }

    public void init() {
        for (Object m : modules)
            ((PolicyFinderModule) m).init(this);
    }

    public PolicyFinderResult findPolicy(EvaluationCtx context) {
        AbstractPolicy found = null;
        for (Object o : modules) {
            PolicyFinderModule module = (PolicyFinderModule) o;
            if (!module.isRequestSupported())
                continue;
            PolicyFinderResult r = module.findPolicy(context);
            if (r.indeterminate())
                return r;
            if (r.notApplicable())
                continue;
            if (found != null)
                return tooMany("the request");
            found = r.getPolicy();
        }
        return (found == null) ? new PolicyFinderResult() : new PolicyFinderResult(found);
    }

    /**
     * Takes only the reference id and kind, unlike Sun's XACML 2.0, whose method also takes
     * version constraints and the parent policy's metadata.
     */
    public PolicyFinderResult findPolicy(URI idReference, int type) {
        AbstractPolicy found = null;
        for (Object o : modules) {
            PolicyFinderModule module = (PolicyFinderModule) o;
            if (!module.isIdReferenceSupported())
                continue;
            PolicyFinderResult r = module.findPolicy(idReference, type);
            if (r.indeterminate())
                return r;
            if (r.notApplicable())
                continue;
            if (found != null)
                return tooMany(idReference.toString());
            found = r.getPolicy();
        }
        return (found == null) ? new PolicyFinderResult() : new PolicyFinderResult(found);
    }

    private static PolicyFinderResult tooMany(String what) {
        return new PolicyFinderResult(Status.create(Status.STATUS_PROCESSING_ERROR,
                "more than one policy module answered for " + what));
    }
}
