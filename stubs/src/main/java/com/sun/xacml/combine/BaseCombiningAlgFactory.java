// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.combine;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** A factory holding algorithms by id; adding an id again replaces it. */
public class BaseCombiningAlgFactory extends CombiningAlgFactory {

    private final Map<String, CombiningAlgorithm> algorithms = new HashMap<String, CombiningAlgorithm>();

    public BaseCombiningAlgFactory() {
    }

    public void addAlgorithm(CombiningAlgorithm algorithm) {
        algorithms.put(algorithm.getIdentifier().toString(), algorithm);
    }

    public CombiningAlgorithm createAlgorithm(URI identity) throws ParsingException {
        CombiningAlgorithm alg = algorithms.get(identity.toString());
        if (alg == null)
            throw new ParsingException("unknown combining algorithm " + identity);
        return alg;
    }

    public Set getSupportedAlgorithms() {
        return Collections.unmodifiableSet(algorithms.keySet());
    }
}
