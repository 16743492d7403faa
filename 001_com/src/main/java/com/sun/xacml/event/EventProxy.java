package com.sun.xacml.event;

import java.util.List;

/**
 * Builds an Event from a parameter list in the order the concrete proxy expects.
 */
public interface EventProxy {
	//given the List of parameters returns an instance of the event
	public Event getInstance(List params);
}
