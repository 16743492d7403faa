/*
 * Builds one set holding a function object for each identifier that the event-point,
 * event-location and generated-by function classes report, creating fresh instances on every call.
 */
package com.sun.xacml.cond.cluster;

import com.sun.xacml.cond.EventGeneratedByFunction;
import com.sun.xacml.cond.EventLocationFunction;
import com.sun.xacml.cond.EventPointFunction;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * EventFunctionCluster
 * 
 */
public class EventFunctionCluster implements FunctionCluster {

	public Set getSupportedFunctions() {
		Set set = new HashSet();
		Iterator it;

		// Each identifier is cast to String, so a non-String entry in a returned collection throws
		// ClassCastException.
		it = EventPointFunction.getSupportedIdentifiers().iterator();
		while (it.hasNext()) {
			set.add(new EventPointFunction((String) it.next()));
		}

		it = EventLocationFunction.getSupportedIdentifiers().iterator();
		while (it.hasNext()) {
			set.add(new EventLocationFunction((String) it.next()));
		}

		it = EventGeneratedByFunction.getSupportedIdentifiers().iterator();
		while (it.hasNext()) {
			set.add(new EventGeneratedByFunction((String) it.next()));
		}
		return set;
	}

}
