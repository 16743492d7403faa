/*
 * Checks the inside and not-inside periodic-expression functions against time expressions written
 * as XML text and parsed by the attribute factory. Each test builds an expression from an optional
 * Interval and an optional PeriodicExp, then asks in() about a request time. in() evaluates both
 * functions and asserts that they disagree, so every assertion also checks the negated function.
 * Request times are parsed with the same pattern as the Interval's DateFormat attribute.
 */
package com.sun.xacml.cond;

import static com.sun.xacml.cond.SpatialFunctionTest.eval;
import static com.sun.xacml.cond.SpatialFunctionTest.plainCtx;
import static org.junit.Assert.*;

import com.sun.xacml.EvaluationCtx;
import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.DateTimeAttribute;
import com.sun.xacml.attr.MyAttributeFactory;
import com.sun.xacml.attr.TimeExpressionAttribute;

import java.net.URI;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;

/**
 * time:inside and time:not-inside on expressions in the policy form the translator writes. Dates
 * are read in the default time zone, as the expressions are. 14/12/2026 is a Monday.
 */
public class PeriodicExpressionFunctionTest {

	/**
	 * Rebuilt by setUp before each test from SpatialFunctionTest.plainCtx, a context over a
	 * RequestCtx made with all parts null.
	 */
	private EvaluationCtx ctx;
	private Function inside = new PeriodicExpressionFunction(PeriodicExpressionFunction.NAME_INSIDE);
	private Function notInside = new PeriodicExpressionFunction(PeriodicExpressionFunction.NAME_NOTINSIDE);

	@Before
	public void setUp() throws Exception {
		ctx = plainCtx();
	}

	/**
	 * A null part adds no element, so the interval, the periodic part or both can be left out of
	 * the expression.
	 */
	private static AttributeValue exp(String interval, String periodic) throws Exception {
		String xml = "";
		if (interval != null)
			xml += "<Interval DateFormat=\"dd/MM/yyyy HH:mm\">" + interval + "</Interval>";
		if (periodic != null)
			xml += "<PeriodicExp>" + periodic + "</PeriodicExp>";
		return MyAttributeFactory.getFactory().createValue(URI.create(TimeExpressionAttribute.identifier), xml);
	}

	/**
	 * For example cal("Start", "Hours", "8") gives <CalendarStart Type="Hours">8</CalendarStart>;
	 * values may be a comma list such as "8,14".
	 */
	private static String cal(String kind, String type, String values) {
		return "<Calendar" + kind + " Type=\"" + type + "\">" + values + "</Calendar" + kind + ">";
	}

	/** Whether inside holds at when, not-inside giving the negation. */
	private boolean in(AttributeValue exp, String when) throws Exception {
		boolean ret = eval(inside, ctx, time(when), exp);
		// At every tested time not-inside must be the exact negation of inside; the message names
		// the time at which it was not.
		assertEquals("not-inside at " + when, !ret, eval(notInside, ctx, time(when), exp));
		return ret;
	}

	/**
	 * Uses the Interval's own pattern so that request times and interval bounds are read in the
	 * same default zone.
	 */
	private static DateTimeAttribute time(String when) throws Exception {
		return new DateTimeAttribute(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(when));
	}

	@Test
	public void intervalBoundsAloneDecideAnExpressionWithoutPeriodicPart() throws Exception {
		AttributeValue exp = exp("<Start>01/12/2026 00:00</Start><End>31/12/2026 00:00</End>", null);
		// Both bounds are inclusive: 01/12 00:00 and 31/12 00:00 are inside, and one minute beyond
		// either bound is not.
		assertTrue(in(exp, "18/12/2026 10:00"));
		assertTrue("the start is inside", in(exp, "01/12/2026 00:00"));
		assertTrue("the end is inside", in(exp, "31/12/2026 00:00"));
		assertFalse(in(exp, "30/11/2026 23:59"));
		assertFalse(in(exp, "31/12/2026 00:01"));

		// An interval with only a Start has no upper limit.
		AttributeValue open = exp("<Start>01/12/2026 00:00</Start>", null);
		assertTrue("no end", in(open, "01/01/2099 00:00"));
		assertTrue("no interval at all", in(exp(null, null), "01/01/1990 00:00"));
	}

	@Test
	public void hoursPeriodsStartAtEachStartHourAndLastTheLength() throws Exception {
		// Start hour 8 with a length of 10 hours covers 08:00 up to, but not including, 18:00, so
		// 17:59 is inside and 18:00 is not. The interval still applies, so 10:00 in 2019 fails.
		AttributeValue office = exp("<Start>01/01/2020 00:00</Start><End>31/12/2099 00:00</End>",
				cal("Start", "Hours", "8") + cal("Length", "Hours", "10"));
		assertTrue(in(office, "18/12/2026 10:00"));
		assertTrue(in(office, "18/12/2026 17:59"));
		assertFalse(in(office, "18/12/2026 18:00"));
		assertFalse(in(office, "18/12/2026 20:00"));
		assertFalse(in(office, "18/12/2026 07:00"));
		assertFalse("before the interval", in(office, "18/12/2019 10:00"));

		// Two start hours with a 2-hour length give two windows, 08:00 to 10:00 and 14:00 to
		// 16:00; 11:00 and 16:30 fall outside both.
		AttributeValue twice = exp(null, cal("Start", "Hours", "8,14") + cal("Length", "Hours", "2"));
		assertTrue(in(twice, "18/12/2026 09:30"));
		assertFalse(in(twice, "18/12/2026 11:00"));
		assertTrue(in(twice, "18/12/2026 15:00"));
		assertFalse(in(twice, "18/12/2026 16:30"));
	}

	@Test
	public void coarserCalendarsMustMatchTheRequest() throws Exception {
		// Lists weeks 1 to 53 so that the weeks calendar matches every week, leaving the day and
		// the hour to decide.
		StringBuilder weeks = new StringBuilder("1");
		for (int i = 2; i <= 53; i++)
			weeks.append(',').append(i);
		// Monday 14/12/2026 at 10:00 is inside and Tuesday is outside, so day value 2 is expected
		// to match Monday. The window runs from 09:00 for 2 hours, so 12:00 is outside. It repeats
		// on Monday 04/01/2027, in the next year.
		AttributeValue mondayMornings = exp(null, cal("Start", "Weeks", weeks.toString()) + cal("Start", "Days", "2")
				+ cal("Start", "Hours", "9") + cal("Length", "Hours", "2"));
		assertTrue(in(mondayMornings, "14/12/2026 10:00"));
		assertFalse(in(mondayMornings, "14/12/2026 12:00"));
		assertTrue(in(mondayMornings, "04/01/2027 10:00"));
		assertFalse("a Tuesday", in(mondayMornings, "15/12/2026 10:00"));

		// A one-day length from day 2 covers the whole Monday: 23:00 is inside and 01:00 on
		// Tuesday is outside.
		AttributeValue mondays = exp(null, cal("Start", "Weeks", weeks.toString()) + cal("Start", "Days", "2")
				+ cal("Length", "Days", "1"));
		assertTrue(in(mondays, "14/12/2026 23:00"));
		assertFalse(in(mondays, "15/12/2026 01:00"));

		// Value 11 with a one-month length matches December and not November, so month values here
		// count from zero.
		AttributeValue december = exp(null, cal("Start", "Months", "11") + cal("Length", "Months", "1"));
		assertTrue(in(december, "18/12/2026 10:00"));
		assertFalse(in(december, "18/11/2026 10:00"));
	}
}
