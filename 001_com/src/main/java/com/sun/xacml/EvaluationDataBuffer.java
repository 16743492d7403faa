package com.sun.xacml;

import com.sun.xacml.event.Event;

/**
 * Holds the event and the location (a LocationLogical or a LocationType) that the functions
 * store while one rule is evaluated; the combining algorithm reads and clears them after each rule.
 */
public class EvaluationDataBuffer {

	private Event event = null;

	private Object location = null;

	public void storeEvent(Event ev) {
		event = ev;
	}

	public Event getStoredEvent() {
		return event;
	}

	/**
	 * @param loc a LocationLogical, a LocationType, or null to clear
	 */
	public void storeLocation(Object loc) {
		location = loc;
	}

	public Object getStoredLocation() {
		return location;
	}
}
