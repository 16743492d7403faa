package com.sun.xacml.event;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * As the name suggests, this class represent a generic event, i.e., the event
 * could be used as base-class for other more-specific classes.
 */
public class EventGeneric implements Event {

	public static final String TYPE = "generic";

	/**
	 * The user that generated the event (if the event comes from a human
	 * subject)
	 */
	private String userSubject;

	/**
	 * The user for whom the event was generated (if any)
	 */
	private String userTarget;

	/**
	 * The position from which the event was generated
	 */
	private Coordinate position;

	/**
	 * The generic event name
	 */
	private String eventName;

	/**
	 * When this event was generated
	 */
	private Date date;

	/**
	 * The priority of this event
	 */
	private int priority;

	/**
	 * Class constructor. Generates a basic 'generic' event
	 */
	public EventGeneric() {
		this.priority = Event.DEFAULT_PRIORITY;
		this.userSubject = null;
		this.userTarget = null;
		this.position = null;
		this.eventName = "genericEvent";
		// The generation date is the moment of construction, not a value passed in.
		this.date = new Date();
		
	}

	/**
	 * Class constructor. Generates a generic event
	 * 
	 * @param prios
	 * 		the Priority of the event
	 * @param evName
	 * 		the name of the event
	 * @param usrSubject
	 * 		the user that generated this event (null if none)
	 * @param usrTarget
	 * 		the user for whom the event has been generated (null if none)
	 * @param pos
	 * 		the position from which the event is geenrated (null if none)
	 *
	 */
	public EventGeneric(int prios, String evName, String usrSubject,
			String usrTarget, Coordinate pos) {
		this.priority = prios;
		this.eventName = evName;
		this.userSubject = usrSubject;
		this.userTarget = usrTarget;
		this.position = pos;
		// The date is set here too, and equals and hashCode leave it out, so two events that
		// differ only in generation time compare equal.
		this.date = new Date();
	}

	/**
	 * Factory method. Generates a generic event
	 * 
	 * @param attrsValue
	 *            The list of parameters (as object) for the creation of the
	 *            event
	 */
	public static EventGeneric getInstance(List attrsValue) {
		// Positional list: priority Integer, name, creator, target, Coordinate. A null priority
		// throws, and fewer than five entries throw IndexOutOfBoundsException.
		ArrayList attrs = new ArrayList(attrsValue);
		Integer prios = (Integer) attrs.get(0);
		return new EventGeneric(prios.intValue(),(String) attrs.get(1),(String) attrs.get(2),
				(String) attrs.get(3),	(Coordinate) attrs.get(4));
	}

	/**
	 * This event is localized only if it contains a GenerationPoint
	 */
	public boolean isLocalized() {
		if (position != null)
			return true;
		else
			return false;
	}

	/**
	 * Get the event name
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * Get the date this event was generated
	 */
	public Date getGenerationDate() {
		return date;
	}

	/**
	 * Get The priority of this event
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Get the name of the user who generated the event (only for human
	 * subjects)
	 */
	public String generatedBy() {
		return userSubject;
	}

	/**
	 * Get the name of the person for which this event have been generated (if
	 * none, returns null)
	 */
	public String generatedFor() {
		return userTarget;
	}

	/**
	 * Return the position whwere this event was generated
	 */
	public Coordinate generatedAtPosition() {
		return position;
	}


	@Override
    public String toString() {
		String str = "Event named '" + eventName + "' of type " + TYPE
				+ "(Prios:" + priority + ")";
		// A z of NaN means no altitude and is left out; for example (1.0, 2.0, NaN) prints as
		// (1.0,2.0).
		if (position != null) {
			str += ", generated at: (" + position.x + "," + position.y;
			if (!Double.isNaN(position.z))
				str += "," + position.z;
			str += ")";
		}
					
		if (userSubject != null)
			str += ",by user: " + userSubject;
		if (userTarget != null)
			str += ",for user: " + userTarget;
		return str;
	}

	@Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes keeps a subclass from ever being equal to an EventGeneric, so
        // equals stays symmetric.
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }
        // object must be EventGeneric at this point
        EventGeneric other = (EventGeneric) obj;

        // Date is ignored on purpose; every field that counts here is also in hashCode, so the
        // equals and hashCode contract holds.
        return (priority == other.priority 
        			&& (eventName == other.eventName || (eventName != null && eventName.equals(other.eventName)))
                    && (userSubject == other.userSubject || (userSubject != null && userSubject.equals(other.userSubject)))
                    && (userTarget == other.userTarget || (userTarget != null && userTarget.equals(other.userTarget)))
                    && (position == other.position || (position != null && position.equals(other.position))));
     }

	
	@Override
    public int hashCode() {
        int hash = 7;
        // Priority 0 with all other fields null gives ((((7*31+0)*31)*31)*31)*31 = 6446573.
        hash = 31 * hash + priority;
        hash = 31 * hash + (null == eventName ? 0 : eventName.hashCode());
        hash = 31 * hash + (null == userSubject ? 0 : userSubject.hashCode());
        hash = 31 * hash + (null == userTarget ? 0 : userTarget.hashCode());
        hash = 31 * hash + (null == position ? 0 : position.hashCode());
        return hash;
    }
	
	
	/**
	 * Field values go into the XML without escaping; missing values show up as empty elements,
	 * never as absent ones.
	 */
	public String encode() {
		
		String ret = "<Event>";
		ret += "<Name>" + eventName + "</Name>"; 
		ret += "<Priority>" + priority + "</Priority>";
		
		if (position == null) ret += "<GenerationPoint />";
		else {
			// Coordinates are separated by spaces, with z added only when it is not NaN, for
			// example 1.0 2.0.
			ret += "<GenerationPoint>" + position.x + " " + position.y;
		
			if (!Double.isNaN(position.z))
				ret += " " + position.z;
			ret += "</GenerationPoint>";
		}
		
		if (userSubject == null) ret += "<GeneratedBy />";
		else ret += "<GeneratedBy>" + userSubject + "</GeneratedBy>";
		
		if (userTarget == null) ret += "<GeneratedFor />";
		else ret += "<GeneratedFor>" + userTarget + "</GeneratedFor>";
		
		ret += "</Event>";
		
		return ret;
		
	}
}
