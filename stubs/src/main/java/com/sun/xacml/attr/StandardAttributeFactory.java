// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import org.w3c.dom.Node;

/**
 * The standard datatypes: string, anyURI, boolean, dateTime, time and date. The shared standard
 * factory cannot be changed; getNewFactory() gives a new, extendable copy.
 */
public final class StandardAttributeFactory extends BaseAttributeFactory {

    private static final StandardAttributeFactory factory = new StandardAttributeFactory();

    private final boolean locked;

    private StandardAttributeFactory() {
        addStandardDatatypes(this);
        locked = true;
    }

    public static AttributeFactory getFactory() {
        return factory;
    }

    public static BaseAttributeFactory getNewFactory() {
        BaseAttributeFactory f = new BaseAttributeFactory();
        addStandardDatatypes(f);
        return f;
    }

    public void addDatatype(String id, AttributeProxy proxy) {
        if (locked)
            throw new UnsupportedOperationException("the standard attribute factory cannot be changed");
        super.addDatatype(id, proxy);
    }

    private interface Parser {
        AttributeValue parse(String text) throws Exception;
    }

    /** The value is the element's text content. */
    private static AttributeProxy proxy(final Parser parser) {
        return new AttributeProxy() {
            public AttributeValue getInstance(Node root) throws Exception {
                return parser.parse(root.getTextContent());
            }

            public AttributeValue getInstance(String value) throws Exception {
                return parser.parse(value);
            }
        };
    }

    /**
     * Only these six datatypes exist here; Sun's standard factory also registers integer, double,
     * hexBinary, base64Binary, the duration types and more, which this stub rejects as unknown.
     */
    private static void addStandardDatatypes(BaseAttributeFactory f) {
        f.addDatatype(StringAttribute.identifier, proxy(StringAttribute::getInstance));
        f.addDatatype(AnyURIAttribute.identifier, proxy(AnyURIAttribute::getInstance));
        f.addDatatype(BooleanAttribute.identifier, proxy(BooleanAttribute::getInstance));
        f.addDatatype(DateTimeAttribute.identifier, proxy(DateTimeAttribute::getInstance));
        f.addDatatype(TimeAttribute.identifier, proxy(TimeAttribute::getInstance));
        f.addDatatype(DateAttribute.identifier, proxy(DateAttribute::getInstance));
    }
}
