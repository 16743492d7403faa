package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.MyBasicEvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BagAttribute;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.attr.GeometryPointAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.Subject;
import com.sun.xacml.event.Event;
import com.sun.xacml.event.EventHandler;
import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.location.LocationLogical;
import com.vividsolutions.jts.geom.Coordinate;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is the implementation used to solve functions on events and location. The getId(String functionName) static function
 * gets the id from the specific function type.
 */
public class EventLocationFunction extends FunctionBase{
	
	private LocationHandler locationHandler = LocationHandler.getInstance(null);

	private EventHandler eventHandler = EventHandler.getInstance();
	
    /**
     * Start of Event name
     */
    public static final String FUNCTION_NS = "urn:my:function:event:";

    public static final String NAME_VISIBLE_IN = FUNCTION_NS + "visible-in";
   
    public static final String NAME_NOTVISIBLE_IN = FUNCTION_NS + "not-visible-in";

    // identifiers for the various function types
    private static final int ID_VISIBLE_IN = 0;
    /**
     * evaluate only tests for ID_VISIBLE_IN, so any other ID gives the negated result.
     */
    private static final int ID_NOTVISIBLE_IN = 1;

    /**
     * Standard Constructor. If the function name is unknown, we throw a RuntimeException.
     *
     * @param functionName a unique event-name that specifies which specific function this should be
     *
     */
    public EventLocationFunction(String functionName){
        // There are three single-valued string arguments and a boolean result; an unknown name
        // throws here.
        super(functionName, getId(functionName),
              StringAttribute.identifier, false, 3, 
              BooleanAttribute.identifier, false);
    }

    /**
     * Private helper that gets the identifier associated with this function.
	 */
    private static int getId(String functionName){
    	if(functionName.equals(NAME_VISIBLE_IN)){
    		return ID_VISIBLE_IN;
    	}
    	else if(functionName.equals(NAME_NOTVISIBLE_IN)){
    		return ID_NOTVISIBLE_IN;
    	}
    	else
    		throw new IllegalArgumentException("unknown spatial function " + functionName);
    }

    /**
     * Returns the set of function identifiers supported by this factory.
     *
     * @return a <code>Set</code> of <code>String</code>s
     */
    public static Set getSupportedIdentifiers() {
    	//we only have the stuff mentioned above as functions
    	Set set = new HashSet();
   		set.add(NAME_VISIBLE_IN);
        set.add(NAME_NOTVISIBLE_IN);
   		return set;
    }

    /**
     * Evaluates whether the named event is visible to the user in the named logical location.
     *
     * @param inputs the function arguments
     * @param context the evaluation context
     *
     * @return a boolean value representing whether the event is visible
     *         (or, for the negated function, not visible), <code>false</code> if the
     *         location could not be determined, or the error from evaluating the arguments.
     */
    @Override
    public EvaluationResult evaluate(List inputs, EvaluationCtx context) {

        // get the input argument values
        AttributeValue [] argValues = new AttributeValue[inputs.size()];
        EvaluationResult result = evalArgs(inputs, context, argValues);
        if (result != null)
            return result;
  	
        // The arguments are positional: event name, logical location name, then user name.
        StringAttribute eventName = (StringAttribute) argValues[0];
        StringAttribute logicalLocName = (StringAttribute) argValues[1];
        StringAttribute userName = (StringAttribute) argValues[2];
        
        //we get the locations containing the user.
        List<LocationLogical> llocs = null;
        
        //our own context already knows the logical locations by name
        if(context instanceof MyBasicEvaluationCtx){
        	// This context returns its locations by name directly, without looking up the
        	// subject's position.
        	llocs = ((MyBasicEvaluationCtx)context).getLogicalLocationsNamed(logicalLocName.getValue());
        }
        else{ //otherwise we locate the subject through its position attribute
        	
        	EvaluationResult positionRes = null;
        	try {
        		// Otherwise the locations come from the first point in the subject's
        		// position-coord attribute bag.
        		positionRes = context.getSubjectAttribute(
        			new URI("urn:ogc:def:dataType:geoxacml:1.0:geometry"),
        			new URI("urn:my:subject:position-coord"), Subject.DEFAULT_CATEGORY);
			} catch (URISyntaxException e) {
				// A bad attribute URI gives false rather than an error, for both the plain and the
				// negated function.
				return EvaluationResult.getFalseInstance();
			}
			BagAttribute valueBag = (BagAttribute)positionRes.getAttributeValue();
			Iterator valueBagIt = valueBag.iterator();
        	
        	GeometryPointAttribute positionAttr = null;
            // Non-point values in the bag are skipped; only the first point found is used.
            while(valueBagIt.hasNext()){
				Object currEl = valueBagIt.next();
				if(currEl instanceof GeometryPointAttribute){
					positionAttr = (GeometryPointAttribute) currEl;
					break;
				}
			}
			// With no position, the result is false even for not-visible-in.
			if(positionAttr == null)
				return EvaluationResult.getFalseInstance();
        	
			Coordinate positionCoord = positionAttr.getGeometry().getCoordinate();
			llocs = locationHandler.getLocationsContaining(positionCoord);
        }

        LocationLogical wantedLL = null;
        // Even the named lookup is filtered again by name, and the first match wins.
        for(LocationLogical ll : llocs){
        	if(ll.getName().equals(logicalLocName.getValue())){
        		wantedLL = ll;
        		break; //gotcha
        	}
        }

        // A missing location gives false for both IDs, so not-visible-in does not become true
        // here.
        if(wantedLL == null){
        	//if the user is not in the wanted location, there's no point on trying anything more specific
        	return EvaluationResult.getFalseInstance();
        }
        
        Event visibleEv = eventHandler.isEventVisibleIn(wantedLL, eventName.getValue(), userName.getValue());
        boolean visible = visibleEv != null;
        
        
        // ID_VISIBLE_IN returns the visibility as it is, and any other ID returns its negation.
        int funcId = getFunctionId();
        if(funcId == ID_VISIBLE_IN){
        	return EvaluationResult.getInstance(visible);
        }
        else
        	return EvaluationResult.getInstance(!visible);
    }
}
