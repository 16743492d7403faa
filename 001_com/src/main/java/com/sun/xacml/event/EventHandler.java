package com.sun.xacml.event;

import com.sun.xacml.attr.TimeAttribute;
import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.location.LocationLogical;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Point;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps events in two maps keyed by event name, one for localized events and one for global ones;
 * each list is kept in decreasing priority order so the first match found is the highest priority
 * one.
 */
public class EventHandler{
	private HashMap<String,LinkedList<Event>> localizedEvents = new HashMap<String,LinkedList<Event>>();
	private HashMap<String,LinkedList<Event>> globalEvents;
	private static volatile EventHandler ehInstance = null;
	private EventFactory eventFactory;
	
	public EventHandler(EventFactory evFactory){
		this.eventFactory = evFactory;
		globalEvents = new HashMap<String,LinkedList<Event>>();
	}
	
	public EventHandler(){
		this.eventFactory = new EventFactory();
		globalEvents = new HashMap<String,LinkedList<Event>>();
	}
	
	/**
	 * Double-checked lazy creation; the field is volatile, so a thread that skips the lock sees
	 * the handler only once it is fully built.
	 */
	public static EventHandler getInstance(){
		if(ehInstance == null){
			synchronized(EventHandler.class){
				if(ehInstance == null)
					ehInstance = new EventHandler();
			}
		}
		
		return ehInstance;
	}
	
	public EventFactory getEventFactory(){
		return eventFactory;
	}
	
	public void setEventFactory(EventFactory evFactory){
		this.eventFactory = evFactory;
	}

	/*
	 * create and insert an event in the right position of the right list; null when the factory
	 * makes no event from the type and attributes
	 */
	public Event createEvent(String type, List attrs){
		Event newEv = eventFactory.createEvent(type, attrs);
		if(newEv == null) return null;
		
		// Locks on the class, not the instance, so every EventHandler shares one lock for list
		// changes and for the list copies taken by the lookups.
		synchronized(EventHandler.class){
			HashMap<String,LinkedList<Event>> map;
			if(newEv.isLocalized())
				map = localizedEvents;
			else
				map = globalEvents;
			
			String evName = newEv.getEventName();
			// The list for a name is created on its first event; afterwards the name stays in the
			// map even if its list becomes empty.
			if(!map.containsKey(evName)){
				map.put(evName, new LinkedList<Event>());
			}
			orderedInsertion(newEv, map.get(evName));
		}
		
		return newEv;
	}
	
	/**
	 * Builds a temporary event from the same type and attributes and removes the first list entry
	 * equal to it, so removal depends on Event equality; returns false when the factory yields
	 * null or no list exists for the name.
	 */
	public boolean removeEvent(String type, List attrs){
		Event temp = eventFactory.createEvent(type, attrs);
		if(temp == null) return false;
		
		synchronized(EventHandler.class){
			HashMap<String,LinkedList<Event>> map;
			if(temp.isLocalized())
				map = localizedEvents;
			else
				map = globalEvents;
			
			if(map.get(temp.getEventName()) == null)
				return false;
			
			return map.get(temp.getEventName()).remove(temp);
		}
	}
	
	/*
	 * method for event visibility at a coordinate for a specific event name and user
	 */
	public Event isEventVisibleAt(Coordinate pos, String evName, String usrName){
		LinkedList<Event> gEvents = null;
		LinkedList<Event> lEvents = null;
		
		Event gEvent = null;
		
		//these are synchronized so 2 copied lists are created
		synchronized(EventHandler.class){
			if(globalEvents.get(evName) != null)
				gEvents = new LinkedList<Event>(globalEvents.get(evName));
			if(localizedEvents.get(evName) != null)
				lEvents = new LinkedList<Event>(localizedEvents.get(evName));
		}
		
		if(gEvents != null){
			Iterator<Event> evsIt = gEvents.iterator();
			while(evsIt.hasNext()){
				Event currEv = evsIt.next();
				// A null target means the event is visible to every user.
				if(currEv.generatedFor() == null || currEv.generatedFor().equals(usrName)){
					gEvent = currEv;
					break; //we need the highest priority event
				}
			}
		}
		//returns immediately if there's a global event with higher priority than all the locals' 
		if(gEvent != null && (lEvents == null || lEvents.isEmpty() || gEvent.getPriority() >= lEvents.getFirst().getPriority()))
			return gEvent;
		//otherwise examine the locals in priority order
		if(lEvents != null){
			Iterator<Event> evsIt = lEvents.iterator();
			while(evsIt.hasNext()){
				Event currEv = evsIt.next();
				if(gEvent != null && gEvent.getPriority() >= currEv.getPriority())
					break; //the global event outranks this local and every later one
				if(currEv.generatedFor() == null || currEv.generatedFor().equals(usrName)){
					//we have to discover if the event coordinate is inside a location that contains
					//the requestor coordinate too
					if(isLocalizedEventVisibleAt(pos, currEv))
						return currEv;
				}
			}	
		}
		// Reached when no localized event of higher priority matched; this may still be null if
		// no global event matched either.
		return gEvent;
	}

	/*
	 * method for event visibility at a coordinate for a specific event name, user and generating user
	 */
	public Event isEventGeneratedByVisibleAt(Coordinate pos, String evName, String usrName, String generatingUser){
		LinkedList<Event> gEvents = null;
		LinkedList<Event> lEvents = null;
		
		Event gEvent = null;
		
		synchronized(EventHandler.class){
			if(globalEvents.get(evName) != null)
				gEvents = new LinkedList<Event>(globalEvents.get(evName));
			if(localizedEvents.get(evName) != null)
				lEvents = new LinkedList<Event>(localizedEvents.get(evName));
		}		
		
		if(gEvents != null){
			Iterator<Event> evsIt = gEvents.iterator();
			while(evsIt.hasNext()){
				Event currEv = evsIt.next();
				if(currEv.generatedFor() == null || currEv.generatedFor().equals(usrName)){
					//IS THE USER GENERATING THIS EVENT THE RIGHT ONE?
					if(currEv.generatedBy() != null && currEv.generatedBy().equals(generatingUser)){
						gEvent = currEv;
						break; //we need the highest priority event
					}
				}
			}
		}
		//returns immediately if there's a global event with higher priority than all the locals' 
		if(gEvent != null && (lEvents == null || lEvents.isEmpty() || gEvent.getPriority() >= lEvents.getFirst().getPriority()))
			return gEvent;
		//otherwise examine the locals in priority order
		if(lEvents != null){
			Iterator<Event> evsIt = lEvents.iterator();
			while(evsIt.hasNext()){
				Event currEv = evsIt.next();
				if(gEvent != null && gEvent.getPriority() >= currEv.getPriority())
					break; //the global event outranks this local and every later one
				if(currEv.generatedFor() == null || currEv.generatedFor().equals(usrName)){
					//IS THE USER GENERATING THIS EVENT THE RIGHT ONE?
					if(currEv.generatedBy() != null && currEv.generatedBy().equals(generatingUser)){
						//we have to discover if the event coordinate is inside a location that contains
						//the requestor coordinate too
						if(isLocalizedEventVisibleAt(pos, currEv))
							return currEv;	
					}
				}
			}		
		}
		return gEvent;
	}
	
	//method for checking event visibility in a point
	private boolean isLocalizedEventVisibleAt(Coordinate pos, Event locEvent){
		// Uses the already created LocationHandler; the null argument is passed as shown and the
		// visibility test needs at least one logical location containing both coordinates.
		LocationHandler lh = LocationHandler.getInstance(null);
		//obtain event generation coordinate
		Coordinate evPoint = locEvent.generatedAtPosition();
		
		//find all the logical locations that include both the user and the event generation coordinates
		List<LocationLogical> locs = lh.getLocationsContainingPoints(pos, evPoint);
		if(locs.size() != 0)
			return true;
		else
			return false;
	}

	/*
	 * method for checking event visibility in a location, for a specific event name and user
	 */
	public Event isEventVisibleIn(LocationLogical loc, String evName, String usrName){
		LinkedList<Event> gEvents = null;
		LinkedList<Event> lEvents = null;
		
		Event gEvent = null;
		
		synchronized(EventHandler.class){
			if(globalEvents.get(evName) != null)
				gEvents = new LinkedList<Event>(globalEvents.get(evName));
			if(localizedEvents.get(evName) != null)
				lEvents = new LinkedList<Event>(localizedEvents.get(evName));
		}	
		
		if(gEvents != null){
			Iterator<Event> evsIt = gEvents.iterator();
			while(evsIt.hasNext()){
				Event currEv = evsIt.next();
				if(currEv.generatedFor() == null || currEv.generatedFor().equals(usrName)){
					gEvent = currEv;
					break; //we need the highest priority event
				}
			}
		}
		//returns immediately if there's a global event with higher priority than all the locals' 
		if(gEvent != null && (lEvents == null || lEvents.isEmpty() || gEvent.getPriority() >= lEvents.getFirst().getPriority()))
			return gEvent;
		//otherwise examine the locals in priority order
		if(lEvents != null){
			Iterator<Event> evsIt = lEvents.iterator();
			while(evsIt.hasNext()){
				Event currEv = evsIt.next();
				if(gEvent != null && gEvent.getPriority() >= currEv.getPriority())
					break; //the global event outranks this local and every later one
				if(currEv.generatedFor() == null || currEv.generatedFor().equals(usrName)){
					//transform the generation coordinate in a point
					Point generationPoint = LocationHandler.getInstance(null).createPoint(currEv.generatedAtPosition());
					//check if the point is contained in the location
					if(loc.containsPoint(generationPoint))
						return currEv;
				}
			}		
		}
		return gEvent;
	}
	
	/**
	 * Reads the maps under the class lock and returns global events first, then localized ones,
	 * each list in its stored priority order.
	 */
	public List<Event> getAllEventsNamed(String evName){
		List<Event> res = new LinkedList<Event>();
		
		synchronized(EventHandler.class){
			if(globalEvents.get(evName) != null)
				res.addAll(globalEvents.get(evName));
			if(localizedEvents.get(evName) != null)
				res.addAll(localizedEvents.get(evName));
		}
		
		return res;
	}
	
	/*
	 * method that inserts an Event in a list ordered by decreasing priority
	 */
	private void orderedInsertion(Event newEv, LinkedList<Event> list){
		int newEvPrios = newEv.getPriority();
		int currEvPrios;
		
		// An empty list just takes the event.
		if(list.size() == 0){
			list.add(newEv);
			return;
		}
		int i = 0;
		for(i=0; i<list.size(); i++){
			currEvPrios = list.get(i).getPriority();
			// Using >= puts a new event before existing ones of equal priority, so among equals
			// the newest comes first.
			if(newEvPrios >= currEvPrios){
				list.add(i,newEv);
				break;
			}
		}
		// i equals the size only when no earlier position was found, because after an insert the
		// loop breaks with i smaller than the new size; then the event goes last.
		if(i == list.size())
			list.add(newEv);
	}

	/**
	 * Clears only the shared instance reference; the maps of this object are untouched and the
	 * next getInstance builds a fresh handler.
	 */
	public void erase(){
		ehInstance = null;
	}
	
	/**
	 * Builds four polygons, each closed by repeating its first coordinate, and one event at
	 * (1.5,6) inside polygons a1 and a2, then asks whether it is visible at (1.5,5.2).
	 */
	public static void main(String args[]){
		LocationHandler lh = LocationHandler.getInstance(0);
		lh.addLocationType("tipo");
				
		Coordinate[] c1 = new Coordinate[5];
		c1[0] = new Coordinate(-2,2);
		c1[1] = new Coordinate(4,2);
		c1[2] = new Coordinate(4,5);
		c1[3] = new Coordinate(-2,5);
		c1[4] = new Coordinate(-2,2);
		lh.createLogicalPolygon("a1", "tipo", c1, null);
		
		Coordinate[] c2 = new Coordinate[4];
		c2[0] = new Coordinate(0,3);
		c2[1] = new Coordinate(3,3);
		c2[2] = new Coordinate(1.5,7);
		c2[3] = new Coordinate(0,3);
		lh.createLogicalPolygon("a2", "tipo", c2, null);
		
		Coordinate[] c3 = new Coordinate[5];
		c3[0] = new Coordinate(6,1);
		c3[1] = new Coordinate(7,1);
		c3[2] = new Coordinate(7,2);
		c3[3] = new Coordinate(6,2);
		c3[4] = new Coordinate(6,1);
		lh.createLogicalPolygon("a3", "tipo", c3, null);
		
		Coordinate[] c4 = new Coordinate[4];
		c4[0] = new Coordinate(5,1);
		c4[1] = new Coordinate(7,1);
		c4[2] = new Coordinate(7,3);
		c4[3] = new Coordinate(5,1);
		lh.createLogicalPolygon("a4", "tipo", c4, null);

		EventHandler eh = new EventHandler();
		eh.getEventFactory().addEventType("generic", new EventGenericProxy());
		
		List param1 = EventGenericProxy.constructParameterList(0, "prova", "utente", "user1", new Coordinate(1.5,6));
		eh.createEvent("generic", param1);
		
		new TimeAttribute();
		
		eh.isEventVisibleAt(new Coordinate(1.5,5.2), "prova", "utente");
	}
}
