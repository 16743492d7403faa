package com.sun.xacml.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple class implementing a factory for class Event.
 * It keeps a map of the supported Event classes, and it is used to invoke the
 * creation of specific Event object
 */
public class EventFactory {

	/**
	 * Maps each event type name to the proxy that builds that type of event.
	 */
	private HashMap<String, EventProxy> supportedEventTypes;

	/**
	 * Default constructor
	 */
	public EventFactory() {
		supportedEventTypes = new HashMap<String, EventProxy>();
	}

	/**
	 * Constructor with parameter
	 * 
	 * @param typesMap a Map containing the different types
	 *        of Events (each annotated with its type) supported.
	 */
	public EventFactory(Map<String, EventProxy> typesMap) {
		// Later changes to typesMap don't affect this factory, but the proxies themselves are
		// shared with the caller.
		supportedEventTypes = new HashMap<String,EventProxy> (typesMap); // shallow copy
	}

	/**
	 * Add an event type, by giving its type and its proxy.
	 * 
	 * @param eventType the type of event we want to support
	 * @param eventProxy the EventProxy we want to register for this type of event.
	 * @return true if the type was added, false if it was already registered
	 */
	public boolean addEventType(String eventType, EventProxy eventProxy) {
		// The first proxy registered for a type wins; a second registration is refused, not
		// replaced.
		boolean success = false;
		if (!supportedEventTypes.containsKey(eventType)) {
			supportedEventTypes.put(eventType, eventProxy);
			success = true;
		}
		return success;
	}

	/**
	 * Create a specific event, giving its type and the parameters
	 * 
	 * @param type
	 *            The type of event to create
	 * @param attrsValue
	 *            The list of parameters (as object) for the creation of the
	 *            event
	 * @return The generated event or null if no such event type exist
	 */
	public Event createEvent(String type, List attrsValue) {
		// An unknown type gives null, and so does a proxy that rejects attrsValue, so a null
		// result does not tell these two cases apart.
		EventProxy evProxy = supportedEventTypes.get(type);
		if (evProxy != null) {
			return evProxy.getInstance(attrsValue);
		}
		return null;

	}
}
