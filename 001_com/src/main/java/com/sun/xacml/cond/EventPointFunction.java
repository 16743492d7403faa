package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.EvaluationDataBuffers;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.attr.GeometryPointAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.attr.TimeAttribute;
import com.sun.xacml.event.Event;
import com.sun.xacml.event.EventHandler;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is the implementation used to solve functions on events and location. The getId(String functionName) static function
 * gets the id from the specific function type.
 */
public class EventPointFunction extends FunctionBase{
	
	private EventHandler eventHandler = EventHandler.getInstance();
	
    /**
     * Start of Event name
     */
    public static final String FUNCTION_NS = "urn:my:function:event:";

    public static final String NAME_VISIBLE_AT = FUNCTION_NS + "visible-at";
   
    public static final String NAME_NOTVISIBLE_AT = FUNCTION_NS + "not-visible-at";

    // identifiers for the various function types
    private static final int ID_VISIBLE_AT = 0;
    private static final int ID_NOTVISIBLE_AT = 1;
    
    // parameter data
    private static final String [] params = {
        StringAttribute.identifier,
        "urn:ogc:def:dataType:geoxacml:1.0:geometry",
        StringAttribute.identifier 
    };
    // 1. the event name
    // 2. the point of origin of the event
    // 3. the user checking for visibility
    
    private static final boolean[] bagParams = {false, false, false};

    /**
     * Standard Constructor. If the function name is unknown, we throw a RuntimeException.
     *
     * @param functionName a unique event-name that specifies which specific function this should be
     *
     */
    public EventPointFunction(String functionName){
        // There are three single-valued arguments and a boolean result; an unknown name throws
        // here.
        super(functionName, getId(functionName),
              params, bagParams, BooleanAttribute.identifier, false);
    }

    /**
     * Private helper that gets the identifier associated with this function.
	 */
    private static int getId(String functionName){
    	if(functionName.equals(NAME_VISIBLE_AT)){
    		return ID_VISIBLE_AT;
    	}
    	else if(functionName.equals(NAME_NOTVISIBLE_AT)){
    		return ID_NOTVISIBLE_AT;
    	}
    	else
    		throw new IllegalArgumentException("unknown event function " + functionName);
    }

    /**
     * Returns the set of function identifiers supported by this factory.
     *
     * @return a <code>Set</code> of <code>String</code>s
     */
    public static Set getSupportedIdentifiers() {
    	//we only have the stuff mentioned above as functions
    	Set set = new HashSet();
   		set.add(NAME_VISIBLE_AT);
        set.add(NAME_NOTVISIBLE_AT);
   		return set;
    }

    /**
     * Evaluates whether the named event is visible to the user at the given point,
     * storing the found event in the evaluation buffer.
     *
     * @param inputs the function arguments
     * @param context the evaluation context
     *
     * @return a boolean value representing whether the event is visible
     *         (or, for the negated function, not visible), or the error from evaluating the arguments.
     */
    @Override
    public EvaluationResult evaluate(List inputs, EvaluationCtx context) {

        // get the input argument values
        AttributeValue [] argValues = new AttributeValue[inputs.size()];
        EvaluationResult result = evalArgs(inputs, context, argValues);
        if (result != null)
            return result;
  	
        StringAttribute eventName = (StringAttribute) argValues[0];
        GeometryPointAttribute pointAttr = (GeometryPointAttribute) argValues[1];
        StringAttribute userName = (StringAttribute) argValues[2];
        
        Coordinate point = pointAttr.getGeometry().getCoordinate();
        
        Event ev = eventHandler.isEventVisibleAt(point, eventName.getValue(), userName.getValue());
        
        //store the event in the buffer
        TimeAttribute reqTimeStamp = context.getCurrentTime();
        
        // The event, or null when none was found, is stored under the request time so the
        // combining algorithm can attach it to the rule; null also clears a stale entry.
        EvaluationDataBuffers.requestBuffer(reqTimeStamp).storeEvent(ev);

        boolean visible = (ev != null);
        
        int funcId = getFunctionId();
        
        // ID_VISIBLE_AT returns the visibility as it is, and ID_NOTVISIBLE_AT negates it; either way
        // the event was already stored.
        if(funcId == ID_VISIBLE_AT){
        	return EvaluationResult.getInstance(visible);
        }
        else
        	return EvaluationResult.getInstance(!visible);
    }
}
