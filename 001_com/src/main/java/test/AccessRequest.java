package test;

import com.sun.xacml.attr.AttributeValue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents an Access Request sent by a PEP to the PDP. A request consists in:
 * <ul>
 * <li>the user requesting for access</li>
 * <li>the operation to be performed on the resource</li>
 * <li>the resource subject of the operation</li>
 * <li>the name of the role the user is playing within the current session</li>
 * <li>role parameters (if any)</li>
 * <li>resource properties involved in the decision on the requested
 * resource</li>
 * </ul>
 */
public class AccessRequest {

	private String user;
	private String role;
	private List<Parameter> roleParams;
	private String resource;
	private String operation;
	private Date requestTime;
	private Map<String, AttributeValue> resourceProperties;

	/**
	 * Lists and maps are stored as given, not copied, so later changes by the caller show through.
	 * The property map must be non-null, since getPropertyNames and toString read it.
	 */
	public AccessRequest(String usr, String role, List<Parameter> roleParams, String op, String res,
			Map<String, AttributeValue> resProperties, Date requestTime) {
		this.user = usr;
		this.role = role;
		this.roleParams = roleParams;
		this.resource = res;
		this.operation = op;
		// A null request time falls back to the moment this request is constructed.
		if (requestTime == null)
			this.requestTime = new Date();
		else
			this.requestTime = requestTime;
		this.resourceProperties = resProperties;
	}

	public String getUser() {
		return this.user;
	}

	public String getRoleName() {
		return this.role;
	}

	public List<Parameter> getRoleParameters() {
		return this.roleParams;
	}

	public Date getRequestTime() {
		return this.requestTime;
	}

	public String getResource() {
		return this.resource;
	}

	public String getOperation() {
		return this.operation;
	}

	/**
	 * This returns the live key set of the stored map, so removing from it changes this request.
	 */
	public Set<String> getPropertyNames() {
		return this.resourceProperties.keySet();
	}

	public AttributeValue getPropertyValue(String propertyName) {
		return this.resourceProperties.get(propertyName);
	}

	public String toString() {
		String str = new StringBuilder(PEP.getDateFormat().format(requestTime)).append(" : ").append("(")
				.append(this.user).append("{Playing role:").append(this.role).append("}, ").append(this.operation)
				.append(", ").append(this.resource).append(")").toString();
		// start properties (if any)
		if (resourceProperties.size() > 0) {
			str += "  Supplementary resource info:[";
			Set<String> keys = resourceProperties.keySet();
			for (String key : keys) {
				str += (" " + key + "=" + resourceProperties.get(key));
			}
			str += " ]";
		}
		return str;
	}

}
