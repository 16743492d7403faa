// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/** An attribute factory holding a proxy per datatype id; adding an id again replaces it. */
public class BaseAttributeFactory extends AttributeFactory {

    private final Map<String, AttributeProxy> proxies = new HashMap<String, AttributeProxy>();

    public BaseAttributeFactory() {
    }

    public void addDatatype(String id, AttributeProxy proxy) {
        // Sun's BaseAttributeFactory throws IllegalArgumentException for an id it already holds;
        // this stub silently replaces the proxy.
        proxies.put(id, proxy);
    }

    public Set getSupportedDatatypes() {
        return Collections.unmodifiableSet(proxies.keySet());
    }

    public AttributeValue createValue(URI dataType, String value) throws ParsingException {
        AttributeProxy proxy = proxyFor(dataType);
        try {
            return check(proxy.getInstance(value), dataType);
        } catch (ParsingException e) {
            throw e;
        } catch (Exception e) {
            throw new ParsingException("invalid " + dataType + " value \"" + value + "\": " + e.getMessage(), e);
        }
    }

    public AttributeValue createValue(Node root, URI dataType) throws ParsingException {
        AttributeProxy proxy = proxyFor(dataType);
        try {
            return check(proxy.getInstance(root), dataType);
        } catch (ParsingException e) {
            throw e;
        } catch (Exception e) {
            throw new ParsingException("invalid " + dataType + " value: " + e.getMessage(), e);
        }
    }

    private AttributeProxy proxyFor(URI dataType) throws ParsingException {
        AttributeProxy proxy = proxies.get(dataType.toString());
        // Sun throws UnknownIdentifierException for an unknown datatype, not ParsingException.
        if (proxy == null)
            throw new ParsingException("unknown datatype " + dataType);
        return proxy;
    }

    private static AttributeValue check(AttributeValue value, URI dataType) throws ParsingException {
        if (value == null)
            throw new ParsingException("no " + dataType + " value made");
        return value;
    }
}
