package com.sun.xacml.ctx;

import com.sun.xacml.Indenter;
import com.sun.xacml.Obligation;
import com.sun.xacml.event.Event;
import com.sun.xacml.location.LocationLogical;
import com.sun.xacml.location.LocationType;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Result that also carries the events and locations the decision enables, each grouped by name;
 * both maps are stored as given, and either may be null.
 */
public class EnablingResult extends Result {

	private Map<String, List<Event>> events;
	
	private Map<String, List<Object>> locations;
	
	/**
	 * Basic Constructor that will normally be used when no resource-id was 
	 * specified in the original request.
	 * 
	 * @param decision the decision of the PDP (one of DENY, PERMIT, etc)
	 *
	 * @throws IllegalArgumentException if decision is invalid
	 */
	public EnablingResult(int decision, Map<String, List<Event>> events,
			Map<String, List<Object>> locations) throws IllegalArgumentException {
		super(decision);
		this.events = events;
		this.locations = locations;
	}
	
	
	/**
	 * Basic Constructor that will normally be used when no resource-id was 
	 * specified in the original request.
	 * 
	 * @param decision the decision of the PDP (one of DENY, PERMIT, etc)
	 * @param obligations a <code>Set</code> of <code>Obligation</code>s
	 *
	 * @throws IllegalArgumentException if decision is invalid
	 */
	public EnablingResult(int decision, Set obligations, Map<String, List<Event>> events,
			Map<String, List<Object>> locations) throws IllegalArgumentException {
		super(decision, obligations);
		this.events = events;
		this.locations = locations;
	}

	/**
	 * Constructor used when there was an error at the PDP.  This is normally
	 * used when no resource-id was specified in the original request.
	 * 
	 * @param decision the decision of the PDP (one of DENY, PERMIT, etc)
	 * @param status the status information (used when the decision
	 *               is INVALID)
	 *
	 * @throws IllegalArgumentException if decision is invalid
	 */
	public EnablingResult(int decision, Status status, Map<String, List<Event>> events,
			Map<String, List<Object>> locations) throws IllegalArgumentException {
		super(decision, status);
		this.events = events;
		this.locations = locations;
	}

	/**
	 * Constructor used when there was an error at the PDP.  This is normally
	 * used when no resource-id was specified in the original request.
	 * 
	 * @param decision the decision of the PDP (one of DENY, PERMIT, etc)
	 * @param status the status information (used when the decision
	 *               is INVALID)
	 * @param obligations a <code>Set</code> of <code>Obligation</code>s
	 *
	 * @throws IllegalArgumentException if decision is invalid
	 */
	public EnablingResult(int decision, Status status, Set obligations, Map<String, List<Event>> events,
			Map<String, List<Object>> locations) throws IllegalArgumentException {
		super(decision, status, obligations);
		this.events = events;
		this.locations = locations;
	}

	/**
	 * Basic Constructor that will normally be used when a resource-id was 
	 * specified in the original request.
	 * 
	 * @param decision the decision of the PDP (one of DENY, PERMIT, etc)
	 * @param resource the request's resource id
	 *
	 * @throws IllegalArgumentException if decision is invalid
	 */
	public EnablingResult(int decision, String resource, Map<String, List<Event>> events,
			Map<String, List<Object>> locations) throws IllegalArgumentException {
		super(decision, resource);
		this.events = events;
		this.locations = locations;
	}
	
	/**
	 * Basic Constructor that will normally be used when a resource-id was 
	 * specified in the original request.
	 * 
	 * @param decision the decision of the PDP (one of DENY, PERMIT, etc)
	 * @param resource the request's resource id
	 * @param obligations a <code>Set</code> of <code>Obligation</code>s
	 *
	 * @throws IllegalArgumentException if decision is invalid
	 */
	public EnablingResult(int decision, String resource, Set obligations, Map<String, List<Event>> events,
			Map<String, List<Object>> locations) throws IllegalArgumentException {
		super(decision, resource, obligations);
		this.events = events;
		this.locations = locations;
	}

	/**
	 * Constructor used when there was an error at the PDP
	 * 
	 * @param decision the decision of the PDP (one of DENY, PERMIT, etc)
	 * @param status the status information (used when the decision
	 *               is INVALID)
	 * @param resource the request's resource id
	 *
	 * @throws IllegalArgumentException if decision is invalid
	 */
	public EnablingResult(int decision, Status status, String resource, 
			Map<String, List<Event>> events, Map<String, List<Object>> locations) throws IllegalArgumentException {
		super(decision, status, resource);
		this.events = events;
		this.locations = locations;
	}

	/**
	 * Constructor used when there was an error at the PDP
	 * 
	 * @param decision the decision of the PDP (one of DENY, PERMIT, etc)
	 * @param status the status information (used when the decision
	 *               is INVALID)
	 * @param resource the request's resource id
	 * @param obligations a <code>Set</code> of <code>Obligation</code>s
	 *
	 * @throws IllegalArgumentException if decision is invalid
	 */
	public EnablingResult(int decision, Status status, String resource,
			Set obligations, Map<String, List<Event>> events, Map<String, List<Object>> locations) 
							throws IllegalArgumentException {
		super(decision, status, resource, obligations);
		this.events = events;
		this.locations = locations;
	}

	/**
	 * Returns the events to be enabled by this result
	 * 
	 * @return the events enabled, grouped by name
	 */
	public Map<String,List<Event>> getEvents() {
		return events;
	}

	/**
	 * Returns the locations to be enabled by this result
	 * 
	 * @return the locations enabled, grouped by name
	 */
	public Map<String, List<Object>> getLocations() {
		return locations;
	}
	
	
	/**
	 * Encodes this <code>Result</code> into its XML representation and
	 * writes this encoding to the given <code>OutputStream</code> with
	 * no indentation.
	 *
	 * @param output a <code>OutputStream</code> to write to
	 */
	public void encode(OutputStream output) {
		encode(output, new Indenter(0));
	}   

	/**
	 * Encodes this <code>Result</code> into its XML representation and
	 * writes this encoding to the given <code>OutputStream</code> with
	 * indentation.
	 *
	 * @param output a <code>OutputStream</code> to write to
	 * @param indenter an object that creates indentation strings
	 */
	public void encode(OutputStream output, Indenter indenter) {
		// Indentation is taken before and after one step in, so child elements sit one level below
		// the Result tag; the final indenter.out() restores the caller's level.
		PrintStream out = new PrintStream(output);
		String indent = indenter.makeString();
		
		indenter.in();
		String indentNext = indenter.makeString();
		
		if (getResource() == null) {
			out.println(indent + "<Result>");
		} else {
			out.println(indent + "<Result ResourceId=\"" + getResource() + 
						"\">");
		}
		// The decision code indexes DECISIONS directly, so a value outside that array throws here.
		out.println(indentNext + "<Decision>" + DECISIONS[getDecision()] + 
					"</Decision>"); 
		

		
		// A null or empty map writes nothing; each event writes its own XML on one line, with no
		// indentation added here.
		if (events!=null && events.size()!=0) {
			Set<String> evNames = events.keySet();
			Iterator<Event> evsIt;
			for (String evName : evNames) {
				// A name mapped to a null list would throw here.
				evsIt = events.get(evName).iterator();
				while (evsIt.hasNext()) {
					out.println(evsIt.next().encode());
				}
			}
		}

		// Only LocationLogical objects are fully encoded, and only LocationType objects write
		// their name; other values in the lists are skipped silently.
		if (locations!=null && locations.size()!=0) {
			Set<String> locNames = locations.keySet();
			Iterator<Object> locsIt;
			for (String locName : locNames) {
				locsIt = locations.get(locName).iterator();
				while (locsIt.hasNext()) {
					Object loc = locsIt.next();
					if (loc instanceof LocationLogical ) 
						((LocationLogical)loc).encode(output,indenter);
					if (loc instanceof LocationType)
						((LocationType)loc).encodeOnlyName(output,indenter);
				}
			}
		}
		
		
		// Status and obligations come after events and locations, so that order is fixed in the
		// XML produced.
		if (getStatus() != null)
			getStatus().encode(output, indenter);
   
		if (getObligations().size() != 0) {
			out.println(indentNext + "<Obligations>");
			Iterator it = getObligations().iterator();
			
			// Obligations get one more level of indentation than the Obligations tag around them.
			indenter.in();	
			while(it.hasNext()) {
				Obligation obligation = (Obligation)(it.next());
				obligation.encode(output, indenter);
			}
			indenter.out();   
			
			out.println(indentNext + "</Obligations>");        
		}    
		
		indenter.out();
		out.println(indent + "</Result>");

	}   
	
}
