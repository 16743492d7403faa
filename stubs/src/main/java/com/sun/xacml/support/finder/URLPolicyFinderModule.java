// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.support.finder;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.ParsingException;
import com.sun.xacml.PolicyReader;
import com.sun.xacml.PolicyReference;
import com.sun.xacml.ctx.Status;
import com.sun.xacml.finder.PolicyFinder;
import com.sun.xacml.finder.PolicyFinderModule;
import com.sun.xacml.finder.PolicyFinderResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

/** Serves a reference whose id is a URL by loading the policy found there. */
public class URLPolicyFinderModule extends PolicyFinderModule {

    private PolicyFinder finder;

    public URLPolicyFinderModule() {
    }

    public boolean isIdReferenceSupported() {
        return true;
    }

    public void init(PolicyFinder finder) {
        this.finder = finder;
    }

    public PolicyFinderResult findPolicy(URI idReference, int type) {
        URL url;
        try {
            url = idReference.toURL();
        } catch (Exception e) {
            return new PolicyFinderResult();
        }
        try (InputStream in = url.openStream()) {
            AbstractPolicy policy = PolicyReader.read(in, finder);
            if (!PolicyReference.fits(policy, type))
                return new PolicyFinderResult(Status.create(Status.STATUS_PROCESSING_ERROR,
                        url + " holds a policy of the wrong kind"));
            return new PolicyFinderResult(policy);
        } catch (IOException | ParsingException e) {
            return new PolicyFinderResult(Status.create(Status.STATUS_PROCESSING_ERROR,
                    "cannot load " + url + ": " + e.getMessage()));
        }
    }
}
