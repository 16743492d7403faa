/*
 * Decides whether a geometry point lies inside locations picked by a string name. The name selects
 * either logical locations or a location type. Four ids combine within/not-within with
 * logical/type. On a positive match the matching location is stored in a per-request buffer keyed
 * by the context's current time. For logical locations this storing happens only when the context
 * is not a `MyBasicEvaluationCtx`; for types it happens on every match.
 */
package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.EvaluationDataBuffers;
import com.sun.xacml.MyBasicEvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.attr.GeometryPointAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.attr.TimeAttribute;
import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.location.LocationLogical;
import com.sun.xacml.location.LocationType;
import com.vividsolutions.jts.geom.Point;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SpatialFunction extends FunctionBase {

	/**
	 * Fetched once per function instance when it is constructed and reused for every evaluation.
	 */
	private LocationHandler locationHandler = LocationHandler.getInstance(null);
	
    public static final String FUNCTION_NS = "urn:my:function:spatial:";
	public static final String NAME_WITHIN_LOGICAL = SpatialFunction.FUNCTION_NS + "point-within-location-logical"; 
	public static final String NAME_WITHIN_TYPE = SpatialFunction.FUNCTION_NS + "point-within-location-type"; 
	public static final String NAME_NOTWITHIN_LOGICAL = SpatialFunction.FUNCTION_NS + "point-not-within-location-logical";
	public static final String NAME_NOTWITHIN_TYPE = SpatialFunction.FUNCTION_NS + "point-not-within-location-type";
	
	/**
	 * IDs below ID_WITHIN_TYPE are the logical variants; the evaluate branching depends on this
	 * numbering.
	 */
	private static final int ID_WITHIN_LOGICAL = 0;
	/**
	 * The negated variant of each pair has the id right after its positive variant. The `evaluate`
	 * method relies only on the split at `ID_WITHIN_TYPE`.
	 */
	private static final int ID_NOTWITHIN_LOGICAL = 1;
	private static final int ID_WITHIN_TYPE = 2;
	private static final int ID_NOTWITHIN_TYPE = 3;
	
	/**
	 * Argument order is the location or type name first, then the point geometry; neither argument
	 * is a bag.
	 */
	private static final String[] params = {
		StringAttribute.identifier,
		"urn:ogc:def:dataType:geoxacml:1.0:geometry"
	};
	
	private static final boolean[] bagParams = new boolean[params.length];
	
	public SpatialFunction(String functionName) {
		super(functionName, getId(functionName), params, bagParams,
				BooleanAttribute.identifier, false);
	}

	private static int getId(String functionName)
	{
		
		if (functionName.equals( NAME_WITHIN_LOGICAL))
			return ID_WITHIN_LOGICAL;
		else if (functionName.equals(NAME_NOTWITHIN_LOGICAL))
				return ID_NOTWITHIN_LOGICAL;
			else
				if (functionName.equals(NAME_WITHIN_TYPE))
					return ID_WITHIN_TYPE;
				else if (functionName.equals(NAME_NOTWITHIN_TYPE))
						return ID_NOTWITHIN_TYPE;
					else
						throw new IllegalArgumentException("unknown spatial function " + functionName);
	}

	public static Set getSupportedIdentifiers() {
		Set result = new HashSet();
		result.add(NAME_WITHIN_LOGICAL);
		result.add(NAME_NOTWITHIN_LOGICAL);
		result.add(NAME_WITHIN_TYPE);
		result.add(NAME_NOTWITHIN_TYPE);
		return result;
	}

	@Override
	public EvaluationResult evaluate(List inputs, EvaluationCtx context) {
		AttributeValue argValues[] = new AttributeValue[inputs.size()];
		EvaluationResult result = evalArgs(inputs, context, argValues);
		if (result != null)
			return result;
		
		// The current time is read before branching because it is the key for the request buffer
		// used in both branches.
		TimeAttribute reqTimeStamp = context.getCurrentTime();
		
		StringAttribute locationName = (StringAttribute)argValues[0];
		GeometryPointAttribute pointAttr = (GeometryPointAttribute)argValues[1];
		Point point = pointAttr.getGeometry();
		int funcId = this.getFunctionId();
		if (funcId < ID_WITHIN_TYPE)
		{
			boolean isEnableRequest = true;
			List<LocationLogical> llocs;
			// With a `MyBasicEvaluationCtx`, locations come from the context and nothing is stored
			// in the buffer. Otherwise they come from the shared handler and a match is stored.
			if (context instanceof MyBasicEvaluationCtx)
			{
				isEnableRequest = false;
				llocs = ((MyBasicEvaluationCtx)context).getLogicalLocationsNamed(
						locationName.getValue());
			}
			else
				llocs = locationHandler.findLocationsLogical(
						locationName.getValue());
			boolean within = false;
			Iterator<LocationLogical> llocsIt = llocs.iterator();
			// The loop stops at the first location containing the point, so at most one location
			// is stored. An empty list leaves `within` false, which makes the not-within variant
			// return true.
			while (llocsIt.hasNext())
			{
				LocationLogical ll = llocsIt.next();
				if (ll.containsPoint(point) == false) continue;
				
				within = true;
				if (isEnableRequest)
					EvaluationDataBuffers.requestBuffer(reqTimeStamp).storeLocation(ll);
				break;
			}

			if (funcId == ID_WITHIN_LOGICAL)
				return EvaluationResult.getInstance(within);
			else
				return EvaluationResult.getInstance(!within);
		}
		else if (funcId >= ID_WITHIN_TYPE && funcId <= ID_NOTWITHIN_TYPE)
		{
			LocationType lt = locationHandler.findLocationType(locationName.getValue());
			// An unknown type name returns false for both within-type and not-within-type; this
			// result is not negated.
			if (lt == null) return EvaluationResult.getInstance(false);
			// Within means at least one location of this type contains the point.
			boolean within = (lt.getLocationsContaining(point).size() != 0);
			if (within)
				EvaluationDataBuffers.requestBuffer(reqTimeStamp).storeLocation(lt);
			if (funcId == ID_WITHIN_TYPE)
				result = EvaluationResult.getInstance(within);
			else
				result = EvaluationResult.getInstance(!within);
		}
		
		// In the type branch this holds the value just assigned. For an id outside 0 to 3 it would
		// still be the null returned by `evalArgs`.
		return result;
	}
	
}
