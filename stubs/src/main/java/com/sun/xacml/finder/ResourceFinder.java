// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.finder;

/** Finds nothing; the project only passes null for it. */
public class ResourceFinder {

    public ResourceFinder() {
    }
}
