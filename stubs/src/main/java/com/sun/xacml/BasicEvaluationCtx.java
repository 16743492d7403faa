// Part of the stand-in for Sun's XACML 2.0 (stubs/).
package com.sun.xacml;

import com.sun.xacml.attr.AttributeDesignator;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.attr.DateAttribute;
import com.sun.xacml.attr.DateTimeAttribute;
import com.sun.xacml.attr.TimeAttribute;
import com.sun.xacml.cond.EvaluationResult;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.Subject;
import com.sun.xacml.finder.AttributeFinder;

import java.net.URI;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The context of one request. Attributes are looked up in the request first, then through the
 * attribute finder. The current time, date and dateTime are fixed when the context is made.
 */
public class BasicEvaluationCtx implements EvaluationCtx {

    private static final URI RESOURCE_ID = URI.create("urn:oasis:names:tc:xacml:1.0:resource:resource-id");

    private final RequestCtx request;
    private final AttributeFinder finder;
    private final TimeAttribute currentTime;
    private final DateAttribute currentDate;
    private final DateTimeAttribute currentDateTime;
    private final AttributeValue resourceId;

    public BasicEvaluationCtx(RequestCtx request, AttributeFinder finder) throws ParsingException {
        if (request == null)
            throw new ParsingException("no request");
        this.request = request;
        this.finder = finder;
        // This ignores current-time, current-date and current-dateTime attributes in the request's
        // environment; Sun's XACML uses those as the current values when a request supplies them.
        ZonedDateTime now = ZonedDateTime.now();
        currentTime = new TimeAttribute(now.toLocalTime());
        currentDate = new DateAttribute(now.toLocalDate());
        currentDateTime = new DateTimeAttribute(Date.from(now.toInstant()));
        // A request without a resource-id attribute leaves resourceId null here, whereas Sun's
        // XACML constructor rejects such a request with a ParsingException.
        AttributeValue rid = null;
        for (Object o : request.getResource()) {
            Attribute a = (Attribute) o;
            if (RESOURCE_ID.equals(a.getId())) {
                rid = a.getValue();
                break;
            }
        }
        resourceId = rid;
    }

    public RequestCtx getRequest() {
        return request;
    }

    public AttributeFinder getAttributeFinder() {
        return finder;
    }

    public TimeAttribute getCurrentTime() {
        return currentTime;
    }

    public DateAttribute getCurrentDate() {
        return currentDate;
    }

    public DateTimeAttribute getCurrentDateTime() {
        return currentDateTime;
    }

    public AttributeValue getResourceId() {
        return resourceId;
    }

    public EvaluationResult getSubjectAttribute(URI type, URI id, URI category) {
        return getSubjectAttribute(type, id, null, category);
    }

    public EvaluationResult getSubjectAttribute(URI type, URI id, URI issuer, URI category) {
        URI cat = (category == null) ? Subject.DEFAULT_CATEGORY : category;
        List<AttributeValue> found = new ArrayList<AttributeValue>();
        for (Object o : request.getSubjects()) {
            Subject s = (Subject) o;
            if (cat.equals(s.getCategory()))
                collect(s.getAttributes(), type, id, issuer, found);
        }
        return answer(found, type, id, issuer, cat, AttributeDesignator.SUBJECT_TARGET);
    }

    public EvaluationResult getResourceAttribute(URI type, URI id, URI issuer) {
        return lookUp(request.getResource(), type, id, issuer, AttributeDesignator.RESOURCE_TARGET);
    }

    public EvaluationResult getActionAttribute(URI type, URI id, URI issuer) {
        return lookUp(request.getAction(), type, id, issuer, AttributeDesignator.ACTION_TARGET);
    }

    public EvaluationResult getEnvironmentAttribute(URI type, URI id, URI issuer) {
        return lookUp(request.getEnvironmentAttributes(), type, id, issuer,
                AttributeDesignator.ENVIRONMENT_TARGET);
    }

    private EvaluationResult lookUp(Set attributes, URI type, URI id, URI issuer, int designatorType) {
        List<AttributeValue> found = new ArrayList<AttributeValue>();
        collect(attributes, type, id, issuer, found);
        return answer(found, type, id, issuer, null, designatorType);
    }

    private static void collect(Set attributes, URI type, URI id, URI issuer, List<AttributeValue> found) {
        for (Object o : attributes) {
            Attribute a = (Attribute) o;
            if (id.equals(a.getId()) && type.equals(a.getType())
                    && (issuer == null || issuer.toString().equals(a.getIssuer())))
                found.add(a.getValue());
        }
    }

    private EvaluationResult answer(List<AttributeValue> found, URI type, URI id, URI issuer,
            URI category, int designatorType) {
        if (!found.isEmpty())
            return new EvaluationResult(new BagAttribute(type, found));
        if (finder == null)
            return new EvaluationResult(BagAttribute.createEmptyBag(type));
        return finder.findAttribute(type, id, issuer, category, this, designatorType);
    }
}
