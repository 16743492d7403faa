package com.sun.xacml.event;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.Date;

/**
 * Event interface for defining different types of Events.
 * All the suppoted types of events, must be identified by a different name.
 *  
 */
public interface Event {

	/**
     * The default event priority.
     */
	public static final int DEFAULT_PRIORITY = 0;
    
	/**
	 * Check if the event is geolocalized.
	 * To do it, check if it has a generation point
	 * 
	 * @return boolean isLocalized
	 * 		true if it's geolocalized, false otherwise
	 */
	boolean isLocalized();
	
	/**
	 * Return the name f this event
	 * 
	 * @return String the name of the event
	 */
	String getEventName();	
	
	/**
	 * Return the date this event has been generated
	 * 
	 * @return Date the generation date 
	 */
	Date getGenerationDate();
	
	/**
	 * Returns the priority of the event 
	 * @return the priority
	 */
	int getPriority();		

	/**
	 * Returns information about who generated this event
	 * @return the generating user, or null
	 */
	String generatedBy();

	/**
	 * Returns information about who this event was generated for
	 * @return the target user, or null
	 */
	String generatedFor();
	
	/**
	 * Return the position whwere this event was generated
	 * @return the generation position, or null
	 */
	Coordinate generatedAtPosition();
	
	/**
	 * Encodes this <code>Event</code> into its XML representation 
	 * and return it as string
	 *
	 * @return This <code>Event</code> encoded as string
	 */
	String encode();

}
