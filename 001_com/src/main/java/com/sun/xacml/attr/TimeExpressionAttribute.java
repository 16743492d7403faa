package com.sun.xacml.attr;

import com.sun.xacml.ParsingException;

import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A periodic time expression: an optional interval
 * (<code>&lt;Interval DateFormat=".."&gt;&lt;Start&gt;..&lt;/Start&gt;&lt;End&gt;..&lt;/End&gt;&lt;/Interval&gt;</code>,
 * either bound may be missing) and an optional periodic part
 * (<code>&lt;PeriodicExp&gt;</code> of <code>&lt;CalendarStart Type=".."&gt;v1,v2&lt;/CalendarStart&gt;</code>
 * elements and one <code>&lt;CalendarLength Type=".."&gt;n&lt;/CalendarLength&gt;</code>). Calendar
 * types are Years, Months, Weeks, Days and Hours (indexes 0 to 4); the values are kept as written.
 * Dates are read in the default time zone, as the translator writes them.
 */
public class TimeExpressionAttribute extends AttributeValue {

	public static final String identifier = "urn:my:periodic-expression";

	private static final URI identifierURI = URI.create(identifier);

	/**
	 * The calendar types by index.
	 */
	private static final String[] CALENDARS = {"Years", "Months", "Weeks", "Days", "Hours"};

	private Date intervalStart = null;

	private Date intervalEnd = null;

	/**
	 * The format of the interval dates, as read.
	 */
	private String dateFormat = "dd/MM/yyyy HH:mm";

	private TimeZone timeZone = TimeZone.getDefault();

	private TreeSet<Integer>[] startDefinition = new TreeSet[CALENDARS.length];

	private int calendarLengthIndex = -1;

	private int calendarLengthValue = 0;

	private TimeExpressionAttribute() {
		super(identifierURI);
	}

	/**
	 * Reads the <code>Interval</code> and <code>PeriodicExp</code> children of an
	 * <code>AttributeValue</code> element.
	 */
	public static TimeExpressionAttribute getInstance(Node root) throws ParsingException {
		TimeExpressionAttribute te = new TimeExpressionAttribute();
		try {
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				if (MyAttributeFactory.localName(n).equals("Interval")) {
					if (((Element)n).hasAttribute("DateFormat"))
						te.dateFormat = ((Element)n).getAttribute("DateFormat");
					DateFormat df = te.makeDateFormat();
					for (Node b = n.getFirstChild(); b != null; b = b.getNextSibling()) {
						if (b.getNodeType() != Node.ELEMENT_NODE)
							continue;
						if (MyAttributeFactory.localName(b).equals("Start"))
							te.intervalStart = df.parse(b.getTextContent().trim());
						else if (MyAttributeFactory.localName(b).equals("End"))
							te.intervalEnd = df.parse(b.getTextContent().trim());
					}
				}
				else if (MyAttributeFactory.localName(n).equals("PeriodicExp")) {
					for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
						if (c.getNodeType() != Node.ELEMENT_NODE)
							continue;
						int index = calendarIndex(((Element)c).getAttribute("Type"));
						String text = c.getTextContent().trim();
						if (MyAttributeFactory.localName(c).equals("CalendarStart")) {
							TreeSet<Integer> values = new TreeSet<Integer>();
							for (String v : text.split(","))
								values.add(Integer.valueOf(v.trim()));
							te.startDefinition[index] = values;
						}
						else if (MyAttributeFactory.localName(c).equals("CalendarLength")) {
							te.calendarLengthIndex = index;
							te.calendarLengthValue = Integer.parseInt(text);
						}
					}
				}
			}
		} catch (ParsingException e) {
			throw e;
		} catch (Exception e) {
			throw new ParsingException("invalid periodic expression", e);
		}
		return te;
	}

	/**
	 * Reads the text form (the content of an <code>AttributeValue</code> element).
	 */
	public static TimeExpressionAttribute getInstance(String value) throws ParsingException {
		return getInstance(MyAttributeFactory.parseContent(value));
	}

	private static int calendarIndex(String type) throws ParsingException {
		for (int i = 0; i < CALENDARS.length; i++) {
			if (CALENDARS[i].equals(type.trim()))
				return i;
		}
		throw new ParsingException("unknown calendar type: " + type);
	}

	private DateFormat makeDateFormat() {
		DateFormat df = new SimpleDateFormat(dateFormat);
		df.setTimeZone(timeZone);
		return df;
	}

	/**
	 * @return the start of the interval, or null when not given
	 */
	public Date getIntervalStart() {
		return intervalStart;
	}

	/**
	 * @return the end of the interval, or null when not given
	 */
	public Date getIntervalEnd() {
		return intervalEnd;
	}

	/**
	 * @return the start values by calendar index (Years 0, Months 1, Weeks 2, Days 3, Hours 4),
	 *         null where not given
	 */
	public TreeSet<Integer>[] getStartDefinition() {
		return startDefinition;
	}

	/**
	 * @return the calendar index of the length, -1 without a periodic part
	 */
	public int getCalendarLengthIndex() {
		return calendarLengthIndex;
	}

	public int getCalendarLengthValue() {
		return calendarLengthValue;
	}

	/**
	 * @return the time zone the dates are read in
	 */
	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * Writes the text form the expression was read from.
	 */
	public String encode() {
		String ret = "";
		if (intervalStart != null || intervalEnd != null) {
			DateFormat df = makeDateFormat();
			ret += "<Interval DateFormat=\"" + dateFormat + "\">\n";
			if (intervalStart != null)
				ret += "<Start>" + df.format(intervalStart) + "</Start>\n";
			if (intervalEnd != null)
				ret += "<End>" + df.format(intervalEnd) + "</End>\n";
			ret += "</Interval>\n";
		}
		if (calendarLengthIndex >= 0) {
			ret += "<PeriodicExp>\n";
			for (int i = 0; i < CALENDARS.length; i++) {
				if (startDefinition[i] == null)
					continue;
				String values = startDefinition[i].toString();
				ret += "<CalendarStart Type=\"" + CALENDARS[i] + "\">"
					+ values.substring(1, values.length() - 1).replace(" ", "") + "</CalendarStart>\n";
			}
			ret += "<CalendarLength Type=\"" + CALENDARS[calendarLengthIndex] + "\">"
				+ calendarLengthValue + "</CalendarLength>\n";
			ret += "</PeriodicExp>\n";
		}
		return ret;
	}
}
