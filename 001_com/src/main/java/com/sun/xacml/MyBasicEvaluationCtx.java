package com.sun.xacml;

import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.event.Event;
import com.sun.xacml.finder.AttributeFinder;
import com.sun.xacml.location.LocationLogical;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Evaluation context of an access request, carrying the events and the locations (grouped by
 * name) that the enabling stage handed over.
 */
public class MyBasicEvaluationCtx extends BasicEvaluationCtx {

	private Map<String, List<Event>> events;

	/**
	 * Values are LocationLogicals or LocationTypes.
	 */
	private Map<String, List<Object>> locations;

	/**
	 * @param events the enabled events by name, may be null
	 * @param locations the enabled locations by name, may be null
	 */
	public MyBasicEvaluationCtx(RequestCtx request, AttributeFinder finder,
			Map<String, List<Event>> events, Map<String, List<Object>> locations)
			throws ParsingException {
		super(request, finder);
		this.events = events;
		this.locations = locations;
	}

	/**
	 * Returns the logical locations handed over under the given name, in their order; an empty
	 * list when there are none.
	 */
	public List<LocationLogical> getLogicalLocationsNamed(String name) {
		List<LocationLogical> ret = new LinkedList<LocationLogical>();
		if (locations == null || locations.get(name) == null)
			return ret;
		for (Object loc : locations.get(name)) {
			if (loc instanceof LocationLogical)
				ret.add((LocationLogical)loc);
		}
		return ret;
	}
}
