package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.attr.GeometryPointAttribute;
import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.location.LocationLogical;
import com.sun.xacml.location.LocationType;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Binary are-near test over two geometry points, decided by the logical locations that contain
 * each point.
 */
public class ProximityFunction extends FunctionBase{

    public static final String FUNCTION_NS = "urn:my:function:spatial:";
	public static final String NAME_ARE_NEAR = ProximityFunction.FUNCTION_NS + "are-near"; 
	private static final int ID_ARE_NEAR = 0;

	
	public ProximityFunction(String functionName) 
	{
		super(functionName, getId(functionName), "urn:ogc:def:dataType:geoxacml:1.0:geometry", false, 2,
				BooleanAttribute.identifier, false);
	}

	private static int getId(String functionName)
	{
		if (functionName.equals( NAME_ARE_NEAR))
			return ID_ARE_NEAR;
		else
			throw new IllegalArgumentException("unknown spatial function " + functionName);
	}

	public static Set getSupportedIdentifiers() {
		Set result = new HashSet();
		result.add(NAME_ARE_NEAR);
		return result;
	}

	@Override
	public EvaluationResult evaluate(List inputs, EvaluationCtx context) {
		AttributeValue argValues[] = new AttributeValue[inputs.size()];
		EvaluationResult result = evalArgs(inputs, context, argValues);
		if (result != null)
			return result;
		
		GeometryPointAttribute pointAttr1 = (GeometryPointAttribute)argValues[0];
		GeometryPointAttribute pointAttr2 = (GeometryPointAttribute)argValues[1];
		// The casts assume both geometries are points, and only their first coordinate is used.
		Coordinate point1 = pointAttr1.getGeometry().getCoordinate();
		Coordinate point2 = pointAttr2.getGeometry().getCoordinate();
		
		LocationHandler lh = LocationHandler.getInstance(null);
		//get logical locations containing point1
		HashSet<LocationLogical> llForPoint1 = new HashSet<LocationLogical>(lh.getLocationsContaining(point1));
		//get logical locations containing point2
		HashSet<LocationLogical> llForPoint2 = new HashSet<LocationLogical>(lh.getLocationsContaining(point2));
		
		//see if the logical locations for point1-all contained in logical locations for point2
		//and vice-versa
		HashSet<LocationLogical> commonLL = new HashSet<LocationLogical>(llForPoint1);
		commonLL.retainAll(llForPoint2);
		
		// Same size and a full overlap means both points lie in exactly the same set of locations.
		if (llForPoint1.size() == llForPoint2.size() && commonLL.size() == llForPoint1.size())
			return  EvaluationResult.getTrueInstance(); //points in the same elementary locations
		// This also covers a point that lies in no location, as long as the other point lies in
		// some location. If both lie in none, the first test has already returned true.
		if (commonLL.size() == 0) 
			return EvaluationResult.getFalseInstance(); //points not in any common location
		
		//there are common locations: collect their location types
		HashSet<LocationType> commonLocTypes = new HashSet<LocationType>();
		Iterator<LocationLogical> llocsIt = commonLL.iterator();
		while (llocsIt.hasNext())
			//get the location types of each common location
			commonLocTypes.add(llocsIt.next().getAssociatedType());
		
		//get all location types of points' locations
		HashSet<LocationType> mappingTypes = new HashSet<LocationType>();
		llocsIt = llForPoint1.iterator();
		while (llocsIt.hasNext())
			mappingTypes.add(llocsIt.next().getAssociatedType());
		llocsIt = llForPoint2.iterator();
		while (llocsIt.hasNext())
			mappingTypes.add(llocsIt.next().getAssociatedType());
		
		Iterator<LocationType> commonLocsIt = commonLocTypes.iterator();
		//remove the common types that have a relation with a type of the points' locations
		HashSet<LocationType> remainingCommonLocs = new HashSet<LocationType>(commonLocTypes);
		
		// A common type is removed if any point type relates to it with a positive relation. The
		// current type itself is in mappingTypes, so its relation to itself also counts.
		while (commonLocsIt.hasNext())
		{
			LocationType currCommonType = commonLocsIt.next();
			Iterator<LocationType> mappingTypesIt = mappingTypes.iterator();
			while (mappingTypesIt.hasNext())
			{
				if (lh.findRelationForTypes(currCommonType, mappingTypesIt.next()) > 0)
				{
					remainingCommonLocs.remove(currCommonType);
					break;
				}	
			}
		}
		//what remains is the specific location types of the common locations
		if (remainingCommonLocs.size() > 0)
			return EvaluationResult.getTrueInstance();
		return EvaluationResult.getFalseInstance();
	}

	
	
}
