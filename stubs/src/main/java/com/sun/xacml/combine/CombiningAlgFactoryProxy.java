// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.combine;

public interface CombiningAlgFactoryProxy {

    CombiningAlgFactory getFactory();
}
