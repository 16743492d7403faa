package test;

import com.sun.xacml.attr.AnyURIAttribute;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.DateTimeAttribute;
import com.sun.xacml.attr.GeometryPointAttribute;
import com.sun.xacml.attr.RoleAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.Attribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.Subject;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Represents a Policy Enforcement Point. A PEP instance builds the XACML
 * requests for an access to a {@link Resource} performed by a user through his
 * {@link UserDevice}. The PEP has to register users' devices and
 * location-aware resources used in the scenario. One request is built for each
 * category the requested resource is assigned to.
 */
public class PEP {

	/**
	 * This is created lazily by getDateFormat and shared by every caller in the process.
	 */
	public static DateFormat df = null;

	// where user devices and resources are registered
	private Map<String, UserDevice> devices;
	private Map<String, Resource> resources;

	private Logger log;

	// constants representing X-ACML semantics+ their values used by my application
	private final URI XACML_SUBJECT_ID = toURI("urn:oasis:names:tc:xacml:1.0:subject:subject-id");
	private final URI XACML_RESOURCE_ID = toURI("urn:oasis:names:tc:xacml:1.0:resource:resource-id");
	private final URI XACML_ACTION_ID = toURI("urn:oasis:names:tc:xacml:1.0:action:action-id");
	private final URI XACML_SUBJ_ROLE_ID = toURI("urn:oasis:names:tc:xacml:2.0:subject:role");
	private final URI XACML_SUBJ_REQ_TIME_ID = toURI("urn:oasis:names:tc:xacml:1.0:subject:request-time");
	private final URI MY_SUBJ_POS_ID = toURI("urn:my:subject:position-coord");
	private final URI MY_RES_POS_ID = toURI("urn:my:resource:position-coord");
	private final String MY_RES_PROPERTY_PREFIX = "urn:my:resource:property:";
	private final String MY_ROLE_VALUE_PREFIX = "urn:example:role-values:";
	private final String MY_CATEGORY_VALUE_PREFIX = "urn:example:resource-categories:";
	private final URI MY_CATEGORY_ID = toURI("urn:example:resource:category-id");

	public PEP() {
		this.devices = new HashMap<String, UserDevice>();
		this.resources = new HashMap<String, Resource>();
		this.log = Logger.getLogger(PEP.class);
	}

	/**
	 * This returns true only when a device with the same username was already registered and has
	 * been replaced. A first registration returns false.
	 */
	public boolean registerDevice(UserDevice device) {
		if (this.devices.put(device.getUsername(), device) != null) {
			return true;
		} else
			return false;
	}

	/**
	 * Resources are keyed by name. This returns true only when an existing entry with that name
	 * was replaced.
	 */
	public boolean registerResource(Resource resource) {
		if (this.resources.put(resource.getName(), resource) != null) {
			return true;
		} else
			return false;
	}

	public UserDevice getDeviceOf(String userName) {
		return this.devices.get(userName);
	}

	public static DateFormat getDateFormat() {
		if (df == null) {
			// The pattern gives day/month/year and 24-hour hours:minutes, in the JVM default zone.
			// AccessRequest.toString uses this format.
			df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			df.setTimeZone(TimeZone.getDefault());
		}
		return df;
	}

	/**
	 * This builds one RequestCtx for each category of the requested resource, so a resource with
	 * no categories, or one never registered, yields an empty array. The user's device must be
	 * registered, or reading its position throws NullPointerException. The role parameter list
	 * must also be non-null.
	 */
	public RequestCtx[] buildRequestFor(AccessRequest accessReq) {

		/*** subject ***/
		// subject id
		Set<Subject> subjects = new HashSet<Subject>();
		Set<Attribute> subject = new HashSet<Attribute>();
		StringAttribute subjID = StringAttribute.getInstance(accessReq.getUser());
		subject.add(new Attribute(XACML_SUBJECT_ID, null, null, subjID));
		// subject role
		URI roleName = toURI(MY_ROLE_VALUE_PREFIX + accessReq.getRoleName());
		List<Parameter> params = accessReq.getRoleParameters();
		HashMap<String, AttributeValue> paramsMap = new HashMap<String, AttributeValue>();
		HashMap<String, URI> paramsType = new HashMap<String, URI>();

		for (Parameter param : params) {
			String paramName = param.getName();
			AttributeValue paramVal = param.getValue();
			paramsMap.put(paramName, paramVal);
			// A type URI is recorded only for string-valued parameters. Parameters of any other
			// type appear in the value map with no type entry.
			if (param.getValue() instanceof StringAttribute) {
				paramsType.put(paramName, toURI(StringAttribute.identifier));
			}
		}
		// The last argument is the number of parameters.
		RoleAttribute roleAttr = RoleAttribute.getInstance(roleName, paramsMap, paramsType,
				paramsMap.size());
		subject.add(new Attribute(XACML_SUBJ_ROLE_ID, null, null, roleAttr));
		// subject device position
		Coordinate userCoord = devices.get(accessReq.getUser()).getPosition();
		GeometryPointAttribute pointAttr = GeometryPointAttribute.getInstance(new GeometryFactory(), userCoord.x,
				userCoord.y);
		subject.add(new Attribute(MY_SUBJ_POS_ID, null, null, pointAttr));
		// subject request time
		DateTimeAttribute reqTime = new DateTimeAttribute(accessReq.getRequestTime());
		subject.add(new Attribute(XACML_SUBJ_REQ_TIME_ID, null, null, reqTime));

		subjects.add(new Subject(null, subject));

		/*** resource ***/
		// resource name
		Set<Attribute> resource = new HashSet<Attribute>();
		StringAttribute resourceID = StringAttribute.getInstance(accessReq.getResource());
		resource.add(new Attribute(XACML_RESOURCE_ID, null, null, resourceID));
		// resource other attributes (position, categories)
		Resource res = this.resources.get(accessReq.getResource());
		if (res == null) {
			this.log.error("Unknown resource found in access request: " + accessReq.toString());
			return new RequestCtx[0];
		}
		// resource position
		Coordinate resourceCoord = res.getPosition();
		GeometryPointAttribute resPointAttr = GeometryPointAttribute.getInstance(new GeometryFactory(),
				resourceCoord.x, resourceCoord.y);
		resource.add(new Attribute(MY_RES_POS_ID, null, null, resPointAttr));

		// resource categories (taken from res)
		List<String> catStrings = res.getCategories();
		AnyURIAttribute categoryAttr[] = new AnyURIAttribute[catStrings.size()];
		for (int i = 0; i < catStrings.size(); i++) {
			// For example, category "ward" becomes "urn:example:resource-categories:ward".
			categoryAttr[i] = new AnyURIAttribute(toURI(MY_CATEGORY_VALUE_PREFIX + catStrings.get(i)));
		}

		// resource other properties involved in decision (i.e., besides position and categories) for this operation
		Set<String> properties = accessReq.getPropertyNames();
		for (String property : properties) {
			AttributeValue propValue = accessReq.getPropertyValue(property);
			// For example, property "floor" becomes the attribute id
			// "urn:my:resource:property:floor".
			URI propertyID = toURI(MY_RES_PROPERTY_PREFIX + property);
			resource.add(new Attribute(propertyID, null, null, propValue));
		}

		/*** action ***/
		Set<Attribute> action = new HashSet<Attribute>();
		StringAttribute actionID = StringAttribute.getInstance(accessReq.getOperation());
		action.add(new Attribute(XACML_ACTION_ID, null, null, actionID));

		/*** environment ***/
		Set<Attribute> environment = new HashSet<Attribute>();

		// one request per resource category
		RequestCtx[] requests = new RequestCtx[categoryAttr.length];
		for (int i = 0; i < categoryAttr.length; i++) {
			// The shared resource attributes are copied into a new set for each request, so each
			// request carries exactly one category attribute. The subject, action and environment
			// sets are shared by all returned requests.
			Set<Attribute> newResource = new HashSet<Attribute>(resource);
			newResource.add(new Attribute(MY_CATEGORY_ID, null, null, categoryAttr[i]));
			requests[i] = new RequestCtx(subjects, newResource, action, environment);
		}
		return requests;
	}

	/**
	 * URI.create throws IllegalArgumentException on malformed input instead of a checked
	 * exception.
	 */
	private URI toURI(String str) {
		return URI.create(str);
	}

}
