package com.sun.xacml.combine;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.EvaluationDataBuffer;
import com.sun.xacml.EvaluationDataBuffers;
import com.sun.xacml.Rule;
import com.sun.xacml.attr.TimeAttribute;
import com.sun.xacml.ctx.EnablingResult;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.event.Event;
import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.location.LocationLogical;
import com.sun.xacml.location.LocationType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is the {@link RuleCombiningAlgorithm} namely <i>my:rule-combining-algorithm:deny-overrides</i>.
 * <br/><br/>
 * <b>Application:</b><br/>
 * 1. Among the rules evaluating to Deny and among the rules evaluating to Permit, the most specific ones are kept.<br/>
 * 2. If there are both most specific Permits and most specific Denies, then<br/>
 * <blockquote>- if the Deny is more specific, the Combined Result is Deny;<br/>
 *             - if the Permit is more specific, the Combined Result is Permit;<br/>
 *             - if they are equally specific, the Combined Result is Permit when at least one Permit relates
 *               spatially to all of the Denies as required, otherwise Deny.</blockquote>
 * 3. If there are only Permits, the Combined Result is Permit.<br/>
 * 4. Otherwise the Combined Result is Deny.
 * <br/><br/>
 * <i>Note:<br/>
 * The most specific rules depend: 
 * <blockquote>1. on their priority attribute [an integer value]</blockquote>
 * <blockquote>2. on the retrieved events during the eval [if the same priority is encountered between two rules, then the one whose retrieved event has the higher priority is selected]</blockquote>
 * <blockquote>[the above two being served in this object by the {@link #compareRulesWithoutSpace(Rule, Rule)}]</blockquote>
 * <blockquote>3. on the relation between their retrieved locations [this is done upon comparison between two rules which are of the same type per 1. and 2.]</blockquote>
 * </i>
 * @see RuleCombiningAlgorithm
 */
public class MyRuleCombiningAlgorithm extends RuleCombiningAlgorithm {

    /**
     * Intialize the handler for the application locations
     */
    private LocationHandler locationHandler = LocationHandler.getInstance(null);

    /**
     * Standard identifier for the combining algorithm.
     */
    public static final String algId =
    	"my:rule-combining-algorithm:deny-overrides";

    /**
     * Static representation of the identifier, so we only need to
     * create it once.
     */
    private static URI identifierURI;

    /**
     * Used to propagate the exception from the static initializer if
     * necessary.
     */
    private static RuntimeException earlyException;

    static {
        // The URI is built once for every instance; a failure is kept and rethrown by each
        // constructor instead of failing class loading.
        try{
            identifierURI = new URI(algId);
        } catch (URISyntaxException se) {
            // this will never happen since i know that the ID for
            // standard algorithm is valid
            earlyException = new IllegalArgumentException();
            earlyException.initCause(se);
        }
    }

    /**
     * Used to store all the retrieved applicable elements to the input of the evaluation. We use
     * a map like this to stream all the retrieved elements during evaluation.
     */
    
    private HashMap<Rule, Event> satEvents = new HashMap<Rule, Event>();
    
    /**
     * Values are either a LocationType or a LocationLogical, or null when the rule's functions
     * stored no location.
     */
    private HashMap<Rule, Object> satLocations = new HashMap<Rule, Object>();

    /**
     * Default and Constructor. If initialisation fails, we throw a RuntimeException.
     *
     */
    public MyRuleCombiningAlgorithm() {
        super(identifierURI);
        // Construction fails while the identifier could not be parsed, so no instance runs with a
        // null identifier.
        if(earlyException != null){
        	throw earlyException;
        }
    }
    
    /**
     * Copies the event and location the rule's functions stored in the buffer.
     */
    private void storeSatisfyingElements(Rule r, EvaluationDataBuffer buff){
    	satLocations.put(r, buff.getStoredLocation());
    	satEvents.put(r, buff.getStoredEvent());
    }
    
    /**
     * Both maps are instance fields shared across calls, so they must be emptied before each
     * combine or earlier results leak in.
     */
    private void clearSatData(){
    	if(satEvents.isEmpty() == false){
    		satEvents.clear();
    	}
    	if(satLocations.isEmpty() == false){
    		satLocations.clear();
    	}
    }
    
    /**
     * We compare the rules at the level of priorities and events.
     * 
     * @return 1, if rule 1 > rule2
     * 		  -1, if rule 1 < rule2
     * 		   0, if rule 1 == rule2
     */
    private int compareRulesWithoutSpace(Rule r1, Rule r2){
    	//1. we look at the priorities first
    	if(r1.getPriority() > r2.getPriority()){
    		return 1;
    	}
    	// Equal rule priorities fall back to the priority of the event each rule retrieved.
    	if(r1.getPriority() == r2.getPriority()){
    		//2. we look at the events now
    		Event ev1 = satEvents.get(r1);
    		Event ev2 = satEvents.get(r2);
    		// Two rules without events are equally specific; a rule with an event ranks above one
    		// without.
    		if(ev1 == null && ev2 == null){
    			return 0;
    		}
    		if(ev1 == null){
    			return -1;
    		}
    		if(ev2 == null){
    			return 1;
    		}
    		int ev1Prios = ev1.getPriority();
    		int ev2Prios = ev2.getPriority();
    		if(ev1Prios > ev2Prios){
    			return 1;
    		}
    		if(ev1Prios == ev2Prios){
    			return 0;
    		}
    	}
    	// Reached when r1 has the lower rule priority, or equal priority and a lower event
    	// priority.
    	return -1;
    }
    
    private int compareRulesOnlySpace(Rule r1, Rule r2){
    	Object r1Loc = satLocations.get(r1); //returns either a LocationType or a LocationLogical
    	Object r2Loc = satLocations.get(r2);

    	// A rule without a stored location is treated as covering the logical universe.
    	if(r1Loc == null){
    		r1Loc = locationHandler.getLogicalUniverseInstance();
    	}
    	if(r2Loc == null){
    		r2Loc = locationHandler.getLogicalUniverseInstance();
    	}
    	
    	// The combine step treats -1 as the only result that lets r1 override r2.
    	return locationHandler.findRelationBetween(r1Loc, r2Loc);
    }
    
    /**
     * Rules without a stored event are skipped; events are grouped by event name, keeping rule
     * order within each group.
     */
    private Map<String, List<Event>> retrieveSatEvents(LinkedList<Rule> permits){
    	Map<String,List<Event>> events = new HashMap<String, List<Event>>();
    	
    	for(Rule currRule : permits){
    			Event currEv = satEvents.get(currRule);
    			if(currEv != null){
					String evName = currEv.getEventName();
					if(events.containsKey(evName) == false){
						events.put(evName, new LinkedList<Event>());
					}
					events.get(evName).add(currEv);
    			}
    	}
    	return events;
    }
    
    /**
     * Rules without a stored location are skipped; locations are grouped by name, keeping rule
     * order within each group.
     */
    private Map<String, List<Object>> retrieveSatLocations(LinkedList<Rule> permits){
    	Map<String,List<Object>> locations = new HashMap<String, List<Object>>();
    	
    	for(Rule currRule : permits){
    			Object currLoc = satLocations.get(currRule);
    			if(currLoc != null){
    				String locName = null;
    				if(currLoc instanceof LocationType){
    					locName = ((LocationType)currLoc).getName();
    				}
    				else if(currLoc instanceof LocationLogical){
    					locName = ((LocationLogical)currLoc).getName();
    				}
					if(locations.containsKey(locName) == false){
						locations.put(locName, new LinkedList<Object>());
					}
					locations.get(locName).add(currLoc);
    			}
    	}
    	return locations;
    }

    @Override
    public Result combine(EvaluationCtx context,List parameters,List ruleElements) {
    	
    	// This clearing must run first because the maps hold data from the previous call on this
    	// instance.
    	clearSatData(); //clear any data existing from the previous executions
    	
    	TimeAttribute timestamp = context.getCurrentTime();
    	
    	//buffer holding the event and location data stored by the functions during this evaluation
    	EvaluationDataBuffer evBuffer  = EvaluationDataBuffers.requestBuffer(timestamp);
    	
        LinkedList<Rule> mostSpecificDenies = new LinkedList<Rule>();
        LinkedList<Rule> mostSpecificPermits = new LinkedList<Rule>();
        Iterator it = ruleElements.iterator();
        
        while(it.hasNext()){
        	Rule rule = ((RuleCombinerElement) it.next()).getRule();
        	
            Result result = rule.evaluate(context);

            int value = result.getDecision();
            
            // Permit and Deny data are both kept; the buffer is cleared after every rule, so the
            // next rule does not inherit this rule's event or location.
            if(value <= Result.DECISION_DENY){
            	//we collected a rule which allows us to store now tha location data and event data
            	storeSatisfyingElements(rule, evBuffer);
            }
            evBuffer.storeEvent(null); //clear the stored event
            evBuffer.storeLocation(null); //clear the stored location
            
            if(value == Result.DECISION_DENY){ //choose the most specific denies
            	if(mostSpecificDenies.size() == 0){
            		mostSpecificDenies.add(rule);
            	}
            	else{ //there is at least one rule already there
            		// Comparing with the first entry is enough because every entry in the list
            		// ranks equal to it.
            		int comparison = compareRulesWithoutSpace(rule, mostSpecificDenies.getFirst());
            		switch (comparison){
            		case -1:{ //nothing to do, the rule is less specific than the rules in the list
            			break;
            		}
            		case 0:{ //just add it to the list of most specific deny rule
            			mostSpecificDenies.add(rule);
            			break;
            		}
            		case 1:{ //clear the list and add it accordingly
            			mostSpecificDenies.clear();
            			mostSpecificDenies.add(rule);
            			break;
            		}
            		} //end switch
            	} //end if
            } //end if for denies
            
        	if(value == Result.DECISION_PERMIT){ //choose the most specific permits
            	if(mostSpecificPermits.size() == 0){
            		mostSpecificPermits.add(rule);
            	}
            	else{ //there is at least one rule already there
            		// The permit list follows the same rule as the deny list: a higher rank
            		// replaces it, an equal rank joins it.
            		int comparison = compareRulesWithoutSpace(rule, mostSpecificPermits.getFirst());
            		switch (comparison){
            		case -1:{ //nothing to do, the rule is less specific than the rules in the list
            			break;
            		}
            		case 0:{ //just add it to the list of most specific permit rules
            			mostSpecificPermits.add(rule);
            			break;
            		}
            		case 1:{ //clear the list and add it accordingly
            			mostSpecificPermits.clear();
            			mostSpecificPermits.add(rule);
            			break;
            		}
            		} //end switch
            	} //end if (mostSpecificPermits.size() == 0)
            } //end if (value == Result.DECISION_PERMIT)
        	
           //else it's NA or INDETERMINATE, so we don't care
        } //end for each rule
        
        //At this point, we should have already the most specific denies and permits stored, so we start comparing those
        //if we have at least one most specific Permit and at least one most specific Deny
        
        if(mostSpecificDenies.size() != 0 && mostSpecificPermits.size() != 0){
        	// This compares one representative of each list, since all entries in a list rank the
        	// same.
        	int comparison = compareRulesWithoutSpace(mostSpecificPermits.getFirst(), mostSpecificDenies.getFirst());
        	switch (comparison){

        	//the most specific Permit overrides the most specific Deny, the oposite also applies for the deny overrides
        	//In a sense, the space relation applies
        	case -1:{ //the Deny is more specific than the Permit, so we deny
        		// Every return path releases the buffer held for this timestamp.
        		EvaluationDataBuffers.releaseBuffer(timestamp);
        		return new EnablingResult(Result.DECISION_DENY, context.getResourceId().encode(), null, null);
        	}

        	case 0:{ //we should check from the level of spatial stuff
    			LinkedList<Rule> validPermits = new LinkedList<Rule>();

        		// A permit counts only if its location relates as -1 to every most specific deny.
        		for(int i = 0; i < mostSpecificPermits.size(); ++i){
        			Rule currPermit = mostSpecificPermits.get(i);
        			int j;
        			for(j = 0; j < mostSpecificDenies.size(); ++j){
        				Rule currDeny = mostSpecificDenies.get(j);
        				int relation = compareRulesOnlySpace(currPermit, currDeny);
        				if(relation != -1){ //any relation other than -1 means currPermit cannot override currDeny
        					//that means currPermit is not a valid permision to override all previous denies; we can exit now, nothing matters
        					break;
        				}
        			} //end for currDeny -- denies loop
        			// j reaches the list size only when no deny stopped the inner loop.
        			if(j == mostSpecificDenies.size()){ //we compared with all and validate it, it means it is valid
        				validPermits.add(currPermit);
        			}
        		}
        		// Only the permits that passed go into the result; if none passed, the decision is
        		// Deny.
        		if(validPermits.size() > 0){
        			EvaluationDataBuffers.releaseBuffer(timestamp);
        			return new EnablingResult(Result.DECISION_PERMIT,
        					context.getResourceId().encode(), retrieveSatEvents(validPermits), retrieveSatLocations(validPermits));
        		}
        		else{ //basically no valid permit found
        			EvaluationDataBuffers.releaseBuffer(timestamp);
        			return new EnablingResult(Result.DECISION_DENY, 
        					context.getResourceId().encode(), null, null);
        		}
        	}
        	case 1:{ //the Permit overrides the Deny, we should keep all of them, putting it's events and locations in the propagated result
        		EvaluationDataBuffers.releaseBuffer(timestamp);
        		return new EnablingResult(Result.DECISION_PERMIT,
            			context.getResourceId().encode(), 
            			retrieveSatEvents(mostSpecificPermits), retrieveSatLocations(mostSpecificPermits));
        	}
        	} //end switch (comparison)
        } //end if(mostSpecificDenies.size() != 0 && mostSpecificPermits.size() != 0)
        
        // Reached only when there are permits and no denies, since every case of the switch
        // returns.
        if(mostSpecificPermits.size() != 0){ //we do have some permits in here and no denies, just return them all
        	EvaluationDataBuffers.releaseBuffer(timestamp);
            return new EnablingResult(Result.DECISION_PERMIT, 
            		context.getResourceId().encode(), 
            		retrieveSatEvents(mostSpecificPermits), retrieveSatLocations(mostSpecificPermits));
       }
        
    	//by default if everything else fails on us, we deny
        EvaluationDataBuffers.releaseBuffer(timestamp);
    	// This covers no applicable rules, denies only, and any comparison value outside -1, 0 and
    	// 1.
    	return new EnablingResult(Result.DECISION_DENY, context.getResourceId().encode(), null, null);
    }

}
