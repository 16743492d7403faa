/*
 * Runs a sweep of spatial test scenarios. main opens a tab-separated results file, then for each k
 * from 0 to 1500 in steps of 50 writes a "locations" script of 1500 nested squares split between
 * two quadrants and calls Testing.main with "../testing". The location and event singletons are
 * erased between runs, so each scenario starts empty. processLocations reads such a script line by
 * line and passes each command to the LocationHandler, ending the JVM on the first rejected
 * command. The static logger and results writer are shared state that main sets up before anything
 * else uses them.
 */
package test;

import com.sun.xacml.event.EventHandler;
import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.location.LocationNode;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jtstest.testrunner.Test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TestingSpace {
	
	/**
	 * Null until main assigns it. processLocations dereferences it, so main must run first.
	 */
	public static Logger log;
	public static FileWriter resF;
	public static BufferedWriter resB;
	
	public static void createSpace(int n, int k) throws IOException {
		FileWriter fw = new FileWriter("locations");
		BufferedWriter out = new BufferedWriter(fw);
		
		// creo il tipo di locazione "tipo"
		out.write("createType::tipo\n");
		
		// creo n locazioni quadrate con un vertice nell'origine:
		// n-k nel quadrante negativo, k nel quadrante positivo
		
		int n1 = n - k;
		
		// Square i has side i, and its ring repeats the first vertex to close it. For example, i=2
		// gives 0,0;-2,0;-2,-2;0,-2;0,0, so all squares nest around the origin.
		for (int i=1; i<=n1; i++) {
			out.write("createLocation::locN_" + i + "::tipo::0,0;-" + i + ",0;-" + i + ",-" 
					+ i + ";0,-" + i  + ";0,0\n");
		}
		
		for (int i=1; i<=k; i++) {
			out.write("createLocation::locK_" + i + "::tipo::0,0;" + i + ",0;" + i + "," 
					+ i + ";0," + i + ";0,0\n");
		}
		
		out.close();
	}
	
	public static void processLocations(String file) throws Exception {
		FileReader fileReader = new FileReader(file);
		
		log.debug("Processing locations file: " + file);
		
		LocationHandler lh = LocationHandler.getInstance(0);
		
		BufferedReader buffReader = new BufferedReader(fileReader);
		String line;
		
		while ((line = buffReader.readLine()) != null) {
			log.debug("Processing line: " + line);
			// parsing
			String[] elements = line.split("::");
			// A blank line splits to a single empty string and, like any unknown command, is
			// skipped. A known command with missing fields throws ArrayIndexOutOfBoundsException.
			String command = elements[0];
			if (command.equalsIgnoreCase("createType")) {
				if (lh.addLocationType(elements[1])) {
					log.info("Created LocationType: " + elements[1]);
				} else {
					log.error("Could not create LocationType: " + elements[1]);
					System.exit(-1);
				}
			} else if (command.equalsIgnoreCase("createTypeRelation")) {
				if (elements[1].contains(">")) {
					// For "a>b,c" the parent type is "a" and the subtypes are "b" and "c". The log
					// then lists every adjacent of "a", not only the new ones.
					String[] types = elements[1].split(">");
					String[] subTypes = types[1].split(",");
					if (lh.addTypeRelation(types[0], subTypes)) {
						Iterator<LocationNode> it = lh.findLocationType(types[0]).getAdjacents().iterator();
						String adjs = "";
						while (it.hasNext()) {
							adjs += " " + it.next().getName();
						}
						log.info("Created LocationType relation: " + types[0] + ">" + adjs);
					} else {
						log.error("Could not create relation: " + line);
						System.exit(-1);
					}
				} else {
					log.error("Missing '>' operator: " + line);
					System.exit(-1);
				}
			} else if (command.equalsIgnoreCase("createLocation")) {
				// The ring is a list of x,y pairs separated by semicolons and parsed as doubles. A
				// malformed number throws NumberFormatException and aborts the whole file.
				String[] coords = elements[3].split(";");
				Coordinate[] ringCoords = new Coordinate[coords.length];
				for (int i = 0; i < coords.length; i++) {
					String[] xys = coords[i].split(",");
					ringCoords[i] = new Coordinate(Double.parseDouble(xys[0]),
							                       Double.parseDouble(xys[1]));
				}
				if (lh.createLogicalPolygon(elements[1], elements[2], ringCoords, null)) {
					log.info("Created LogicalLocation " + elements[1] + "(type:" + elements[2] + ") - " + elements[3]);
				} else {
					log.error("Could not create location: " + line);
					System.exit(-1);
				}
			} 
		}
		buffReader.close();
	}
	
	public static void main(String[] args) throws Exception {
		
		PropertyConfigurator.configure("../log4j.properties");
		log = Logger.getLogger(Test.class);
		
		// Truncates the results file and writes its header; every run of Testing.main appends its
		// row while the file stays open.
		resF = new FileWriter("results_spazio");
		resB = new BufferedWriter(resF);
		resB.write("Ld\tTot\n");
		
		String[] newArgs = new String[1];
		newArgs[0] = "../testing";
		
		int numLocs = 1500;
		int stepK = 50;
		
		// k takes 31 values, 0, 50, ..., 1500, so the first run has all 1500 squares in the
		// negative quadrant and the last has all of them in the positive one.
		for (int i=0; i<=numLocs; i=i+stepK) {
			// The first pass skips erasing because nothing has been loaded yet.
			if (i > 0) {
				LocationHandler.getInstance(0).erase();
				EventHandler.getInstance().erase();
			}
			
			createSpace(numLocs, i);
		
			Testing.main(newArgs);
		}
		resB.close();
	}

}
