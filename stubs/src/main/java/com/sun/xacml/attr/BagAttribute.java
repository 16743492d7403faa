// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.attr;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** A bag of values; getType() is the type of its values. */
public class BagAttribute extends AttributeValue {

    private final List<AttributeValue> values;

    public BagAttribute(URI type, Collection bag) {
        super(type);
        if (type == null)
            throw new IllegalArgumentException("a bag needs a type");
        values = (bag == null) ? new ArrayList<AttributeValue>() : new ArrayList<AttributeValue>(bag);
    }

    public static BagAttribute createEmptyBag(URI type) {
        return new BagAttribute(type, null);
    }

    public boolean isBag() {
        return true;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public int size() {
        return values.size();
    }

    public boolean contains(AttributeValue value) {
        return values.contains(value);
    }

    public Iterator iterator() {
        return Collections.unmodifiableList(values).iterator();
    }

    /** A bag has no single text form. */
    public String encode() {
        throw new UnsupportedOperationException("a bag cannot be encoded");
    }

    public String toString() {
        return "bag of " + getType() + " " + values;
    }
}
