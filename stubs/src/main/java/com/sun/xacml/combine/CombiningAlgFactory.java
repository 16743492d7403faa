// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.combine;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.util.Set;

/**
 * Combining algorithms by id. getInstance() gives the factory of the proxy last set with
 * setDefaultFactory, else the standard one.
 */
public abstract class CombiningAlgFactory {

    private static volatile CombiningAlgFactoryProxy defaultProxy;

    public static CombiningAlgFactory getInstance() {
        CombiningAlgFactoryProxy proxy = defaultProxy;
        return (proxy != null) ? proxy.getFactory() : StandardCombiningAlgFactory.getFactory();
    }

    public static void setDefaultFactory(CombiningAlgFactoryProxy proxy) {
        defaultProxy = proxy;
    }

    public abstract void addAlgorithm(CombiningAlgorithm algorithm);

    public abstract CombiningAlgorithm createAlgorithm(URI identity) throws ParsingException;

    /** The algorithm ids (Strings) this factory knows. */
    public abstract Set getSupportedAlgorithms();
}
