package com.sun.xacml.translator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class TimeExpression {
	
	private String name; //nome dell'espressione
	private Date iStart; //Data di inizio
	private Date iEnd; //Data di fine
	/**
	 * The rank orders calendars from largest to smallest unit: Years is 0 and Hours is 4. A higher
	 * rank means a finer calendar.
	 */
	private static Map<String,Integer> validCals; //Tipi di calendari accettati (e indici) 
	private Map<String,String> cStart; //Mappa per i parametri dei calendari
	private String cEndType; // Tipo del calendario di lunghezza
	private int    cEndLength; // Valore del calendario di lunghezza.
	
	static {
		//L'intero indica l'ordine del calendario, dal più grande al più piccolo. 
		validCals = new HashMap<String, Integer>();
		validCals.put("Hours", 4);
		validCals.put("Days",  3);
		validCals.put("Weeks", 2);
		validCals.put("Months",1);
		validCals.put("Years", 0);
	}
	
	public TimeExpression (String tExpName, Date intervalS, Date intervalE) {
		this.cStart = null;
		this.cEndType = "";
		this.cEndLength = -1;
		
		this.name   = tExpName;
		this.iStart = intervalS;
		this.iEnd   = intervalE;
	}
	
	public TimeExpression(String tExpName, Date intervalS, Date intervalE, Map<String,String> calS, String calEName, int calELen) {
		this.name   = tExpName;
		this.iStart = intervalS;
		this.iEnd   = intervalE;
		this.cStart = calS;
		this.cEndType = calEName;
		this.cEndLength = calELen;
	}
	
	
	/**
	 * Crea una nuova TimeExpression partendo da una stringa del tipo TimeExp exp_name = ((start;end), {O1}*cal1+...+{On}*calN > {O}*calEnd) 
	 * 
	 * line = stringa da processare
	 */
	public static TimeExpression processTimeExp(String line) {
		
		if (!line.contains("=")) {
			System.out.println("Syntax ERROR. " + line + ": valid format 'TimeExp exp_name = (exp_def)'");
			System.exit(-1);
		}
		
		String[] expDef  = line.split("=");
		//Estraggo il nome dell'espressione
		StringTokenizer st = new StringTokenizer(expDef[0]); //TimeExp name;
		// The left side must be exactly two tokens, the keyword and the name, e.g. "TimeExp
		// workHours".
		if (st.countTokens() != 2) {
			System.out.println("Syntax ERROR. " + expDef[0] + ": valid format 'TimeExp exp_name'");
			System.exit(-1);
		}
		st.nextToken();
		String expName = st.nextToken().trim();
		
		// Only the outermost parentheses are stripped, so the nested interval parentheses survive
		// for the split on ','.
		String timeExpDef = expDef[1].substring(expDef[1].indexOf("(")+1, expDef[1].lastIndexOf(")")); //(start; end), periodicExp
		//Prima ancora di estarre i dovuti dettagli, vedo se si ha anche da estrarre un intervallo
		String[] teCouple = timeExpDef.split(","); //Intervallo e periodicExp separati da ","

		Date iStart = null, iEnd = null;
		// The interval may be left empty, e.g. "(, {1}*Days > {2}*Hours)". Both dates then stay
		// null.
		if (!teCouple[0].trim().contentEquals("")) {
			String intervalDef = teCouple[0].substring(teCouple[0].indexOf("(")+1, teCouple[0].indexOf(")")); //start; end
			String[] interval = intervalDef.split(";");  
			String iStartStr   = interval[0].trim();
			String iEndStr     = "";
		
			//Può non avere l'endinterval
			if (interval.length > 1) {
				iEndStr     = interval[1].trim(); 
			}
			// This is the same pattern that encode() writes, so parsed dates come out in the same
			// format.
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			
			if (!iStartStr.contentEquals("")) {
				try { iStart = df.parse(iStartStr); }
				catch (ParseException e) { 
					System.out.println("Invalid date format. " + iStartStr + ": valid format 'dd/MM/yyyy HH:mm'");
					System.exit(-1);
				}
			}
			
			if (!iEndStr.contentEquals("")) {
				try { iEnd = df.parse(iEndStr); }
				catch (ParseException e) { 
					System.out.println("Invalid date format. " + iEndStr + ": valid format 'dd/MM/yyyy HH:mm'");
					System.exit(-1);
				}
			}
		}
				
		
		//Processo la periodicExp. 
		String pExpDef = teCouple[1].trim();
		//pExpDef può essere "vuoto".
		if (pExpDef.contentEquals(""))
			return new TimeExpression(expName, iStart, iEnd);
		
		//Cerco l'operatore >
		int operatorPos = pExpDef.indexOf(">");
		if (operatorPos < 0) {
			System.out.println("Syntax ERROR. " + pExpDef + ": missing operator '>'");
			System.exit(-1);
		}
		
		String[] pExp = pExpDef.split(">");
		
		String[] cals=pExp[0].split("\\+");

		String calName = ""; //Ultimo nome del calendario parsato.
		
		// Ordina i calendari dal più grande al più piccolo
		TreeMap<String, String> calStart = new TreeMap<String, String>(new Comparator<String>() {
									        @Override
									        public int compare(String o1, String o2) {
									                return validCals.get(o1) - validCals.get(o2);
									            }
											       });

		
		for (int i=0; i<cals.length; i++) {
			//Prendo il calendario
			
			String previousCalName = calName;
			String[] cal = cals[i].split("\\*");
			calName = cal[1].trim();
			
			if (validCals.get(calName) == null) {
				System.out.println("Syntax ERROR. " + cals[i] + ": unknown calendar '" + calName + "'");
				System.exit(-1);
			}
			//controllo che l'ordine sia corretto (indici crescenti). 
			if (!previousCalName.contentEquals("")) {
				//E' stato inserito un precedente calendario. Devo controllare che questo sia un sottocalendario
				if (validCals.get(previousCalName).intValue()>=validCals.get(calName).intValue()) {
					System.out.println("Syntax ERROR. " + pExp[0] +": "+ calName + " is not a subcalendar of " + previousCalName);
					System.exit(-1);
				}
			}
			// Offsets are written in braces with ';' as separator, e.g. "{1;3}" is stored as
			// "1,3".
			String Oi = cal[0].substring(cal[0].indexOf("{")+1,cal[0].indexOf("}"));
			calStart.put(calName, Oi.trim().replaceAll(";", ","));
		}
		
		//Process the rightPart
		String[] calEndDef = pExp[1].split("\\*"); //{O}*calEnd
		String  Oi   = calEndDef[0].substring(calEndDef[0].indexOf("{")+1,calEndDef[0].indexOf("}"));
		String calEndName = calEndDef[1].trim();
		
		if (validCals.get(calEndName) == null) {
			System.out.println("Syntax ERROR. " + pExp[1] + ": unknown calendar '" + calEndName + "'");
			System.exit(-1);
		}
		//Controllo che non sia + grande.
		if (validCals.get(calEndName).intValue()<validCals.get(calName).intValue()) {
			System.out.println("Syntax ERROR. " + pExpDef +": "+ calEndName + " is a calendar bigger than " + calName);
			System.exit(-1);
		}
		
		// The length in braces must be a plain integer, e.g. "{2}*Hours" gives 2.
		int calEndLength = Integer.parseInt(Oi.trim());
		return new TimeExpression(expName, iStart, iEnd, calStart, calEndName, calEndLength);
	}
	
		
	public String getName() {
		return name;
	}
	
	/**
	 * Encode a Time Expression. 
	 */
	public String encode() {
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		//Create the main tag
		String ret = "<AttributeValue DataType=\"urn:my:periodic-expression\">\n";
		
		// The Interval element is written only when at least one bound was given, and each missing
		// bound is simply left out.
		if (iStart != null || iEnd != null) {
			ret+= "<Interval DateFormat=\"dd/MM/yyyy HH:mm\">\n";
			if (iStart!=null)
				ret+="<Start>" + df.format(iStart) + "</Start>\n";
			if (iEnd != null)
				ret+="<End>"+ df.format(iEnd)+"</End>\n";
			ret += "</Interval>\n";
			
		}
		
		
		// cStart is null only for expressions built without a periodic part. Those encode as an
		// interval alone.
		if (cStart != null) {		
			ret+= "<PeriodicExp>\n";
			//CalendarStart 
			for (String value : cStart.keySet())
				ret+= "<CalendarStart Type=\""+value + "\">" + cStart.get(value) + "</CalendarStart>\n";
			// cEndType and cEndLength are written as set at construction, e.g. "Hours" with 2
			// gives Type="Hours" and the value 2.
			ret+="<CalendarLength Type=\"" + cEndType +"\">"+cEndLength+"</CalendarLength>\n";
				
			ret += "</PeriodicExp>\n";
		}
		
		ret += "</AttributeValue>\n";

		return ret;
	}
	
}
