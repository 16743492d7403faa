// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.cond.cluster;

import java.util.Set;

/** A group of functions to add to a factory together. */
public interface FunctionCluster {

    /** A Set of Function. */
    Set getSupportedFunctions();
}
