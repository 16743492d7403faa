package com.sun.xacml.cond;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.BooleanAttribute;
import com.sun.xacml.attr.DateTimeAttribute;
import com.sun.xacml.attr.TimeExpressionAttribute;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Boolean function that tests a request dateTime against a periodic expression; not-inside returns
 * the negation of inside.
 */
public class PeriodicExpressionFunction extends FunctionBase {

	public static final String FUNCTION_NS = "urn:my:function:time:";
	public static final String NAME_INSIDE = PeriodicExpressionFunction.FUNCTION_NS + "inside"; 
	public static final String NAME_NOTINSIDE = PeriodicExpressionFunction.FUNCTION_NS + "not-inside";
	
	private static final int ID_INSIDE = 0;
	private static final int ID_NOTINSIDE = 1;
	
	
	private static final String[] params = {
		DateTimeAttribute.identifier,
		"urn:my:periodic-expression"
		};
	
	/**
	 * All entries are false, so neither argument is taken as a bag.
	 */
	private static final boolean[] bagParams = new boolean[params.length];
	
	public PeriodicExpressionFunction(String functionName) {
		super(functionName, getId(functionName), params, bagParams,
				BooleanAttribute.identifier, false);
	}

	public static Set getSupportedIdentifiers() {
		Set result = new HashSet();
		result.add(NAME_INSIDE);
		result.add(NAME_NOTINSIDE);
		return result;
	}


	/**
	 * Any name other than the two supported ones throws, so only identifiers from
	 * getSupportedIdentifiers can be constructed.
	 */
	private static int getId(String functionName)
	{
		if (functionName.equals( NAME_INSIDE))
			return ID_INSIDE;
		if (functionName.equals( NAME_NOTINSIDE))
			return ID_NOTINSIDE;
		
		throw new IllegalArgumentException("unknown event function " + functionName);
	}
	
	/**
	 * Calendar index 0..3 selects year, month, week or day. Week and day values are read relative
	 * to the nearest coarser unit that is set, so week 2 with months set means week of the month.
	 * Month values follow GregorianCalendar, where January is 0.
	 */
	private boolean checkCalendar(TreeSet<Integer>[] cals, int calIndex,
			GregorianCalendar requestCal)
	{
		switch (calIndex) {
		case 0: //years
			return cals[calIndex].contains(requestCal.get(GregorianCalendar.YEAR));
		case 1: //months
			return cals[calIndex].contains(requestCal.get(GregorianCalendar.MONTH));
		case 2: //weeks
			if (cals[1] != null)
				//check only for week of the month
				return cals[calIndex].contains(requestCal.get(GregorianCalendar.WEEK_OF_MONTH));
			else
				//check for week of the year
				return cals[calIndex].contains(requestCal.get(GregorianCalendar.WEEK_OF_YEAR));
		case 3: //days
			if (cals[2] != null)
				//checking only for day of the week
				return cals[calIndex].contains(requestCal.get(GregorianCalendar.DAY_OF_WEEK));
			else
				if (cals[1] != null)
					//checking only for day of the month
					return cals[calIndex].contains(requestCal.get(GregorianCalendar.DAY_OF_MONTH));
				else
					//checking only for day of the year
					return cals[calIndex].contains(requestCal.get(GregorianCalendar.DAY_OF_YEAR));
		}
		// Any other index, including hours (4), never matches here.
		return false;
	}

	/**
	 * Returns a copy of the start moved forward by calLengthVal units of the given index. The
	 * start calendar is left unchanged because the caller keeps reusing it. For example, start
	 * 09:00 with index 4 and value 2 gives 11:00.
	 */
	private GregorianCalendar computeEndCal(GregorianCalendar startC, int calLengthIndex, 
			int calLengthVal)
	{
		GregorianCalendar newC = new GregorianCalendar(startC.getTimeZone());
		newC.setTime(startC.getTime());
		
		switch (calLengthIndex) {
		case 0: //years
			newC.add(GregorianCalendar.YEAR, calLengthVal);
			break;
		case 1: //months
			newC.add(GregorianCalendar.MONTH, calLengthVal);
			break;
		case 2: //weeks
			newC.add(GregorianCalendar.WEEK_OF_YEAR, calLengthVal);
			break;
		case 3: //days
			newC.add(GregorianCalendar.DAY_OF_YEAR, calLengthVal);
			break;
		case 4: //hours
			newC.add(GregorianCalendar.HOUR_OF_DAY, calLengthVal);
			break;
		}
		return newC;
	}
	
	private boolean requestInsidePeriod(TreeSet<Integer>[] cals, int smallestIndex,
			int calLengthIndex, int calLengthVal, GregorianCalendar requestCal)
	{
		//for the smallest defined calendar unit iterate over the starting time definitions,
		//compute the beginning of each period and add the length to get its end,
		//then check if the requested timestamp is inside the period
		GregorianCalendar startCal = new GregorianCalendar(requestCal.getTimeZone());
		Date requestTime = requestCal.getTime();
		startCal.setTime(requestTime);
		startCal.set(GregorianCalendar.MINUTE, 0);
		startCal.set(GregorianCalendar.SECOND, 0);
		startCal.set(GregorianCalendar.MILLISECOND, 0);

				
		switch (smallestIndex) {
		case 0: //years
			startCal.set(GregorianCalendar.MONTH, 0);
			startCal.set(GregorianCalendar.DAY_OF_YEAR, 1);
			startCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
			// The loop relies on the TreeSet's ascending order; once a start is not before the
			// request, later starts cannot be either. Both ends are exclusive, so a request
			// exactly at a start or an end is outside.
			for (Integer val : cals[smallestIndex])
			{
				startCal.set(GregorianCalendar.YEAR, val.intValue());
				if (requestTime.after(startCal.getTime()))
				{
					GregorianCalendar endCal = computeEndCal(startCal, calLengthIndex, calLengthVal);
					if (requestTime.before(endCal.getTime()))
						return true; //found enclosing period that matches the request
				}
				else
					break; //time before, so no use to add more
			}
			return false;
		case 1: //months
			//year is already seeded to correct year value
			startCal.set(GregorianCalendar.DAY_OF_MONTH, 1);
			startCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
			for (Integer val : cals[smallestIndex])
			{
				startCal.set(GregorianCalendar.MONTH, val.intValue());
				if (requestTime.after(startCal.getTime()))
				{
					GregorianCalendar endCal = computeEndCal(startCal, calLengthIndex, calLengthVal);
					if (requestTime.before(endCal.getTime()))
						return true; //found enclosing period that matches the request
				}
				else
					break; //time before, so no use to add more
			}
			return false;
		case 2: //weeks
			//year and/or month are already seeded to correct values
			startCal.set(GregorianCalendar.DAY_OF_WEEK, 1);
			startCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
			for (Integer val : cals[smallestIndex])
			{
				// Weeks are seeded the same way checkCalendar reads them, so the start is computed
				// in the same frame as the matching check.
				if (cals[1] != null)
					//seed only for week of the month
					startCal.set(GregorianCalendar.WEEK_OF_MONTH, val.intValue());
				else
					//seed for week of the year
					startCal.set(GregorianCalendar.WEEK_OF_YEAR, val.intValue());

				if (requestTime.after(startCal.getTime()))
				{
					GregorianCalendar endCal = computeEndCal(startCal, calLengthIndex, calLengthVal);
					if (requestTime.before(endCal.getTime()))
						return true; //found enclosing period that matches the request
				}
				else
					break; //time before, so no use to add more
			}
			return false;
		case 3: //days
			//year, month and/or week are already seeded to correct values
			startCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
			for (Integer val : cals[smallestIndex])
			{
				// The choice of day field must match case 3 of checkCalendar.
				if (cals[2] != null)
					//seed only for day of the week
					startCal.set(GregorianCalendar.DAY_OF_WEEK, val.intValue());
				else
				if (cals[1] != null)
					//seed for day of the month
					startCal.set(GregorianCalendar.DAY_OF_MONTH, val.intValue());
				else
					//seed for day of the year
					startCal.set(GregorianCalendar.DAY_OF_YEAR, val.intValue());
					
				if (requestTime.after(startCal.getTime()))
				{
					GregorianCalendar endCal = computeEndCal(startCal, calLengthIndex, calLengthVal);
					if (requestTime.before(endCal.getTime()))
						return true; //found enclosing period that matches the request
				}
				else
					break; //time before, so no use to add more
			}
			return false;
		case 4: //hours
			//year, month, week and/or day are already seeded to correct values
			for (Integer val : cals[smallestIndex])
			{
				startCal.set(GregorianCalendar.HOUR_OF_DAY, val.intValue());

				if (requestTime.after(startCal.getTime()))
				{
					GregorianCalendar endCal = computeEndCal(startCal, calLengthIndex, calLengthVal);
					if (requestTime.before(endCal.getTime()))
						return true; //found enclosing period that matches the request
				}
				else
					break; //time before, so no use to add more
			}
			return false;
		}
		return false;
	}
	
	@Override
	public EvaluationResult evaluate(List inputs, EvaluationCtx context) {
	
		// evalArgs returns a non-null result, such as an error, when any argument fails to
		// evaluate. That result is returned unchanged.
		AttributeValue argValues [] = new AttributeValue[inputs.size()];
		EvaluationResult result = evalArgs(inputs, context, argValues);
		if (result != null)
			return result;
		
		DateTimeAttribute dta = (DateTimeAttribute)argValues[0]; //timestamp of request
		TimeExpressionAttribute pea = (TimeExpressionAttribute)argValues[1];
		
		Date requestTime = dta.getValue();
		Date iStart = pea.getIntervalStart();
		Date iEnd = pea.getIntervalEnd();
		// Interval bounds are optional; a null bound leaves that side open.
		if (iStart != null && requestTime.before(iStart))
			//if request timestamp before interval: no match
			return EvaluationResult.getInstance(getFunctionId() == ID_NOTINSIDE);
		if (iEnd != null && requestTime.after(iEnd))
			//if request timestamp after interval: no match
			return EvaluationResult.getInstance(getFunctionId() == ID_NOTINSIDE);
		
		int lengthCalendarIndex = pea.getCalendarLengthIndex();
		int lengthCalendarValue = pea.getCalendarLengthValue();
		// A negative length index means the expression has no periodic part; the interval checks
		// above then decide alone.
		if (lengthCalendarIndex >= 0)
		{
			TreeSet[] cals = pea.getStartDefinition(); //the definition of the starting time
			//find smallest index in cals array with a non-null value
			//that is the smallest in terms that can be expressed in period expression
			int smallest = lengthCalendarIndex;
			// Searches down from the length unit for the finest start unit that is set. If no unit
			// is set, smallest ends at -1; then the check loop is skipped and requestInsidePeriod
			// returns false.
			for (; smallest >= 0; smallest--)
			{
				if (cals[smallest] != null) break;
			}
			
			//below the smallest index every cals definition that is set
			//has to match the request time, otherwise there is no match
			GregorianCalendar requestCal = new GregorianCalendar(pea.getTimeZone()); 
			requestCal.setTime(requestTime);
			int i = 0;
			for (i = 0; i < smallest; i++)
			{
				if (cals[i] == null)
					continue;
				else
				{
					if (!checkCalendar(cals, i, requestCal))
						break; //break at first non-match
				}
			}
			
			// i stops below smallest only when the loop broke on a mismatch. Units that are not
			// set are skipped.
			if (i < smallest)
				//didn't reach at least smallest, no match
				return EvaluationResult.getInstance(getFunctionId() == ID_NOTINSIDE);
			
			//see if request timestamp inside one of the blocks defined in the cal definitions
			boolean inside = requestInsidePeriod(cals, smallest, lengthCalendarIndex,
					lengthCalendarValue, requestCal);
			
			int funcId = this.getFunctionId();
			if (funcId == ID_INSIDE)
				return EvaluationResult.getInstance(inside);
			else
				return EvaluationResult.getInstance(!inside);
		}
		else
			return EvaluationResult.getInstance(getFunctionId() == ID_INSIDE);
	}
}
