// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml.ctx;

import java.net.URI;
import java.util.Collections;
import java.util.Set;

/** The attributes of one subject category (null category: the access-subject). */
public class Subject {

    public static final URI DEFAULT_CATEGORY =
        URI.create("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject");

    private final URI category;
    private final Set attributes;

    /** Null entries in attributes are dropped. */
    public Subject(URI category, Set attributes) {
        this.category = (category == null) ? DEFAULT_CATEGORY : category;
        this.attributes = Collections.unmodifiableSet(RequestCtx.copy(attributes));
    }

    public URI getCategory() {
        return category;
    }

    public Set getAttributes() {
        return attributes;
    }
}
