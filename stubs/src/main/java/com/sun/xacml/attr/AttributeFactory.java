// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Makes attribute values by datatype. getInstance() gives the factory of the proxy last set with
 * setDefaultFactory, else the standard one. Unknown datatypes are ParsingExceptions.
 */
public abstract class AttributeFactory {

    private static volatile AttributeFactoryProxy defaultProxy;

    protected AttributeFactory() {
    }

    public static AttributeFactory getInstance() {
        AttributeFactoryProxy proxy = defaultProxy;
        return (proxy != null) ? proxy.getFactory() : StandardAttributeFactory.getFactory();
    }

    public static void setDefaultFactory(AttributeFactoryProxy proxy) {
        defaultProxy = proxy;
    }

    public abstract void addDatatype(String id, AttributeProxy proxy);

    /** The datatype ids (Strings) this factory knows. */
    public abstract Set getSupportedDatatypes();

    public abstract AttributeValue createValue(URI dataType, String value) throws ParsingException;

    /** root is the AttributeValue element; datatypes with child elements read them from it. */
    public abstract AttributeValue createValue(Node root, URI dataType) throws ParsingException;
}
