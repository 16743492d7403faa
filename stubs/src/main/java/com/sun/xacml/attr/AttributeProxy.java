// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import org.w3c.dom.Node;

/** Builds the values of one datatype. */
public interface AttributeProxy {

    /** root is the AttributeValue element (or any element holding the value). */
    AttributeValue getInstance(Node root) throws Exception;

    AttributeValue getInstance(String value) throws Exception;
}
