// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

public interface AttributeFactoryProxy {

    AttributeFactory getFactory();
}
