package com.sun.xacml.event;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple class implementing a proxy to the given Event class.
 */
public class EventGenericProxy implements EventProxy {
 
	/**
	 * Must match the number of entries in constructParameterList and the indices that
	 * EventGeneric.getInstance reads.
	 */
	private final int NUM_PARAMS = 5;
	
	/**
	 * Utility method for constructing the list of mandatory attributes
	 * 
	 * @param priority
	 *            int with the priority of the event
	 * @param eventName
	 *            string representing the name of the event
	 * @param userSubject
	 *            name of the user that generated the event
	 * @param userTarget
	 *            name of the user that the eventrefers to
	 * @param position
	 *            3d position (e.g., long,latitude,altitude) from which the
	 *            event is generated
	 * @return the list of parameters, in the order expected by getInstance
	 */
	public static List constructParameterList(int priority, String eventName,
					String userSubject, String userTarget, Coordinate position) {
		// The initial capacity of 4 is only a hint; the list grows to hold all five entries.
		ArrayList attributesValue = new ArrayList(4);
		attributesValue.add(0, Integer.valueOf(priority));
		attributesValue.add(1, eventName);
		attributesValue.add(2, userSubject);
		attributesValue.add(3, userTarget);
		attributesValue.add(4, position);
		return attributesValue;
	}

	/**
	 * Priority and name must be non-null and of the right type; creator, target and position may
	 * be null. A null list throws instead of returning false.
	 */
	private boolean checkList(List attrsValue) {
		if (attrsValue.size() != NUM_PARAMS)
			return false;

		if (!(attrsValue.get(0) instanceof Integer))
			return false;
		if (!(attrsValue.get(1) instanceof String))
			return false;
		if (attrsValue.get(2) != null && !(attrsValue.get(2) instanceof String))
			return false;
		if (attrsValue.get(3) != null && !(attrsValue.get(3) instanceof String))
			return false;
		if (attrsValue.get(4) != null
				&& !(attrsValue.get(4) instanceof Coordinate))
			return false;

		return true;
	}

	/**
	 * Return an instance of this specific event
	 */	
	public Event getInstance(List attrsValue) {
		// A list that fails the check gives null instead of an exception, so callers must check
		// for null.
		if (checkList(attrsValue))
			return EventGeneric.getInstance(attrsValue);
		else
			return null;
	}
}
