// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.combine;

import java.net.URI;

public abstract class CombiningAlgorithm {

    private final URI identifier;

    public CombiningAlgorithm(URI identifier) {
        this.identifier = identifier;
    }

    public URI getIdentifier() {
        return identifier;
    }
}
