/*
 * Runs a location-aware access-control simulation driven by text files in the folder named on the
 * command line. main first loads location types and polygons through processLocations into the
 * LocationHandler, then builds an EnablingPDP and an AccessPDP from policy files, then replays the
 * commands file line by line against a PEP. The commands create devices and resources, move users,
 * raise or remove generic events and evaluate access requests. Every input line is split on "::"
 * with the first field as the command, and many failures end the process with System.exit(-1).
 * Cumulative timings are logged and can be appended as a results row.
 */
package test;

import com.sun.xacml.attr.AttributeValue;
import com.sun.xacml.attr.GeometryPointAttribute;
import com.sun.xacml.attr.StringAttribute;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.ctx.Result;
import com.sun.xacml.event.Event;
import com.sun.xacml.event.EventGenericProxy;
import com.sun.xacml.event.EventHandler;
import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.location.LocationNode;
import com.sun.xacml.support.AccessPDP;
import com.sun.xacml.support.EnablingPDP;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.util.Stopwatch;
import com.vividsolutions.jtstest.testrunner.Test;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Testing {

	/**
	 * Assigned only in main, so processLocations called before main has configured logging would
	 * throw a NullPointerException on its first log call.
	 */
	public static Logger log;

	/**
	 * Each line is a command followed by "::"-separated fields: createType::name,
	 * createTypeRelation::parent>child1,child2 or createLocation::name::type::x,y;x,y;... Lines
	 * with any other command are skipped silently, and any rejected add stops the JVM rather than
	 * continuing with a partial location model.
	 */
	public static void processLocations(String file) throws Exception {

		// Open file 
		FileReader fileReader =new FileReader(file);

		log.debug("Processing locations file: "+file);

		// All types, relations and polygons from the file are registered in the handler returned
		// for argument 0.
		LocationHandler lh=LocationHandler.getInstance(0);
		
		//Create BufferedReader
        BufferedReader buffReader = new BufferedReader(fileReader);
        String line;
        while((line=buffReader.readLine())!=null){   
            log.debug("Processing line: "+line);
            
            // A line with too few fields throws ArrayIndexOutOfBoundsException, which main
            // catches, logs and exits on; an empty line splits to a single empty command and is
            // skipped.
            String[] elements=line.split("::");
            
            String command=elements[0];
            
            if (command.equalsIgnoreCase("createType")){
            	if (lh.addLocationType(elements[1])){
            		log.info("Created LocationType: "+elements[1]);
            	}else{
            		log.error("Could not create LocationType: "+elements[1]);
            		System.exit(-1);
            	}
            }else if (command.equalsIgnoreCase("createTypeRelation")){
            	// check syntax!
            	if (elements[1].contains(">")){
            		// For "room>office,lab", types is ["room","office,lab"] and subTypes is
            		// ["office","lab"]; any text after a second '>' is ignored.
            		String[] types=elements[1].split(">");
            		String[] subTypes=types[1].split(",");
            		if(lh.addTypeRelation(types[0], subTypes)){
            			String subtypes="";
            			// The log lists the parent's adjacent nodes as read back from the handler,
            			// not the input list.
            			Iterator<LocationNode> it=lh.findLocationType(types[0]).getAdjacents().iterator();
            			while(it.hasNext()){
            				subtypes+=" "+it.next().getName();
            			}
            			log.info("Created LocationType relation: "+types[0]+">"+subtypes);
            		}else{
            			log.error("Could not create relation: "+line);
                		System.exit(-1);
            		}
            	}else{
            		log.error("Missing '>' operator: "+line);
            		System.exit(-1);
            	}            	
            }else if (command.equalsIgnoreCase("createLocation")){
            	// The fourth field "0,0;10,0;10,10;0,0" becomes four Coordinates in the given
            	// order; malformed numbers throw NumberFormatException up to main.
            	String[] coords=elements[3].split(";");
            	Coordinate[] ringCoords=new Coordinate[coords.length];
            	for(int i=0;i<coords.length;i++){
            		String[] xys=coords[i].split(",");
            		ringCoords[i]=new Coordinate(Double.parseDouble(xys[0]),Double.parseDouble(xys[1]));
            	}
            	if(lh.createLogicalPolygon(elements[1], elements[2], ringCoords,null)){
            		log.info("Created LogicalLocation "+elements[1]+"(type:"+elements[2]+") - "+elements[3]);
            	}else{
            		log.error("Could not create location: "+line);
            		System.exit(-1);
            	}
            }
            
        }
        buffReader.close();
		
	}
	
	
	
	/**
	 * Runs the simulation described by the locations, enablingPolicy, policy
	 * and commands files in the given folder.
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		

		// Exactly one argument, the folder holding locations, enablingPolicy, policy and commands.
		if(args.length==0 || args.length>1){
			System.out.println("usage: pdp_test folder_path");
			System.exit(-1);
		}
		
		//Load logging
		PropertyConfigurator.configure("log4j.properties");
		// The logger is named after the imported Test class, so log4j.properties settings for that
		// name govern output.
		log = Logger.getLogger(Test.class);
		
		//Register Events factory method
		EventHandler.getInstance().getEventFactory().addEventType("generic", new EventGenericProxy());
		
		/// Start (timed)
		PEP pep=new PEP();
		
		// The stopwatch starts on construction and is never reset, so every logged time is
		// cumulative since this point.
		Stopwatch stopwatch=new Stopwatch();
		log.info("Start Time:"+stopwatch.getTimeString());
		
		//Process locations file
		String locationsFile=args[0]+"/locations";
		// Only the exception message is logged before exiting, so a parse error in the locations
		// file shows without a stack trace.
		try{
			processLocations(locationsFile);
		}catch(Exception e){
			log.error(e.getMessage());
			System.exit(-1);
		}		
		log.info("Location Loading Time:"+stopwatch.getTimeString());
		// End processing locations file
		
		//Build the enabling PDP
		String[] enablingPolicies=new String[]{args[0]+"/enablingPolicy"};
		EnablingPDP enablingPDP=null;
		try {
			enablingPDP=new EnablingPDP(enablingPolicies);
		} catch (Exception e) {
			log.fatal(e.getMessage());
			System.exit(-1);
		}
		
		log.info("Enabling Policy Time:"+stopwatch.getTimeString());
		
		// Build the access PDP
		String[] policies=new String[]{args[0]+"/policy"};
		
		AccessPDP accessPDP=null;
		try {
			accessPDP=new AccessPDP("accessPDP",policies, null, enablingPDP);
		} catch (Exception e) {
			log.fatal(e.getMessage());
			System.exit(-1);
		}
		log.info("Load Time:"+stopwatch.getTimeString());
		// Milliseconds covering location loading and both PDP builds; reported again at the end of
		// the run.
		long loadTime=stopwatch.getTime();
		
		//////////////
		/////Process the instruction file
		String fileName=args[0]+"/commands";
		FileReader fr = null;
		try {
			fr = new FileReader(fileName);
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			System.out.println(e.getMessage());
			System.exit(-1);
		}		
		log.debug("Processing instructions file: "+fileName);		
		//Create BufferedReader object from the File
        BufferedReader br = new BufferedReader(fr);

        //Read File Line By Line
        String line;
        // Commands run strictly in file order, so a user must be created by createDevice before
        // moveUser or requestAccess refer to it.
        while((line=br.readLine())!=null){
   
        	String[] elements=line.split("::");
            
            String command=elements[0];
            
            log.debug("Processing line: "+line);
        	
        	// Format username::x,y::role(name:type:value,...);role(...). For
        	// "admin(level:string:high);guest()", admin maps to one Parameter
        	// level=StringAttribute "high" and guest maps to an empty list.
        	if(command.equalsIgnoreCase("createDevice")){
        		// create user device
        		// username::x,y::role(name:type:value,...);role(...)
        		
        		String[] coords=elements[2].split(",");
        		Coordinate coord=new Coordinate(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
        		
        		String[] roles=elements[3].split(";");
        		HashMap<String,List<Parameter>> rolesMap=new HashMap<String, List<Parameter>>();
        		int bracketIndex;
        		for (int i=0;i<roles.length;i++){
        			// tokenizer particular for this part!
        			bracketIndex=roles[i].indexOf("(");
        			String roleName=roles[i].substring(0, bracketIndex);
        			String params=roles[i].substring(bracketIndex+1,roles[i].length()-1);
        			LinkedList<Parameter> paramList=new LinkedList<Parameter>();        			
        			if (!params.equals("")){
        				String[] param=params.split(",");
        				for (int j=0;j<param.length;j++){
        					String[] paramInfo=param[j].split(":");
        					String paramName=paramInfo[0];
        					AttributeValue value=null;
        					// Only the type "string" is converted; any other type yields a
        					// Parameter whose value is null.
        					if (paramInfo[1].equalsIgnoreCase("string")){
        						value=StringAttribute.getInstance(paramInfo[2]);
        					}
        					paramList.add(new Parameter(paramName, value));
        				}
        				// A role named twice in one line keeps only the later parameter list.
        				rolesMap.put(roleName, paramList);
        			}else{
        				rolesMap.put(roleName, paramList);
        			}
        		}
        		
        		// create device
        		UserDevice dev=new UserDevice(elements[1],rolesMap,coord);        		 
        		log.info("Created "+dev.toString());
        		pep.registerDevice(dev);        			
        		
        	}else if(command.equalsIgnoreCase("createResource")){
        		// create resource
        		// resId::x,y::categories(x;x;x)
        		String[] coords=elements[2].split(",");
        		Coordinate coord=new Coordinate(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
        		
        		LinkedList<String> catList=new LinkedList<String>();
        		String[] categories=elements[3].split(";");
        		for (int i=0;i<categories.length;i++){
        			catList.add(categories[i]);
        		}
        		        		
        		Resource res=new Resource(elements[1],coord,catList);
        		log.info("Created "+res.toString());
        		pep.registerResource(res);        	        		
        		
        	}else if (command.equalsIgnoreCase("moveUser")){
        		// move specified user
        		// userId::x,y
        		String[] coords=elements[2].split(",");
        		Coordinate coord=new Coordinate(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
        		
        		// retrieve UserDevice object for specific user id
        		UserDevice dev=pep.getDeviceOf(elements[1]);
        		// The message is built in two halves around setPosition so it shows both the old
        		// and the new position.
        		String info="User "+dev.getUsername()+" moved from: "+dev.getPosition().toString()+" to: ";
        		dev.setPosition(coord);
        		info+=dev.getPosition().toString();
        		log.info(info);
        		
        	}else if(command.equalsIgnoreCase("requestAccess")){
        		// access request from a user specifying the role
        		// user::role::serviceId::actionId::date::properties(propertyId:type=value;...)
        		
        		HashMap<String, AttributeValue> propMap=new HashMap<String, AttributeValue>();
        		
        		Date requestD=null;
        		// The literal "null" in the date field means the request carries no date;
        		// otherwise the text must match PEP's date format or parse throws out of main.
        		if (!elements[5].equalsIgnoreCase("null")){
        			requestD=PEP.getDateFormat().parse(elements[5]);
        		}
        		
        		// process properties part
        		if (elements.length==7){
	        		String[] props=elements[6].split(";");
	        		for (int i=0;i<props.length;i++){
	        			String[] prop=props[i].split("=");
	        			AttributeValue attr;
	        			String[] propInfo=prop[0].split(":");
	        			if(propInfo[1].equalsIgnoreCase("string")){        				
	        				attr=StringAttribute.getInstance(prop[1]);        				
	        			}else if (propInfo[1].equalsIgnoreCase("point")){        				
	        				String[] xy=prop[1].split(",");        				
	        				attr=GeometryPointAttribute.getInstance(new GeometryFactory(), Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));        				
	        			}else{
	        				throw new Exception("Unknown type: "+propInfo[1]);
	        			}        			
	        			propMap.put(propInfo[0], attr);
	        		}
        		}
        		
        		// retrieve UserDevice object for specific user id
        		UserDevice dev=pep.getDeviceOf(elements[1]);
        		List<Parameter> roleParams=dev.getParametersForRole(elements[2]);        		
        		// A null list means the device has no parameters registered for this role, and the
        		// run stops.
        		if (roleParams==null){
        			log.error("user "+dev.getUsername()+" can't play role: "+elements[2]);        			
        			System.exit(-1);
        		}
        		AccessRequest accessReq=new AccessRequest(elements[1],elements[2],roleParams,elements[3],elements[4],propMap, requestD);
        		
        		log.info("Processing access request: "+accessReq.toString());
        		
        		// The PEP may produce several request contexts for one access request; they are
        		// tried in order.
        		RequestCtx[] requests=pep.buildRequestFor(accessReq);
        		
        		// Evaluate the requests until one is permitted
        		int result=-1,i=0;
        		
    			// result starts at -1, so with an empty array the loop never runs and the request
    			// falls through to denied; otherwise evaluation stops at the first permit.
    			while(result!=Result.DECISION_PERMIT && i<requests.length){
    				
    				log.info("Processing request #"+(i+1)+" of "+requests.length);
    				
    				// Each request is XML-encoded and logged at debug level before evaluation,
    				// using the same index the evaluate call then advances.
    				ByteArrayOutputStream stream=new ByteArrayOutputStream();
    				requests[i].encode(stream);
    				log.debug(stream);
    				
    				ResponseCtx response=null;
    				try {
    					response=accessPDP.evaluate(requests[i++]);
    				} catch (Exception e) {
    					log.fatal(e.getMessage());
    					System.exit(-1);
    				}
    				Set<Result> results = response.getResults();
    				// Only the first Result of the response is read, and its decision also indexes
    				// Result.DECISIONS for the log.
    				result=results.iterator().next().getDecision();
    				log.info("Result: "+Result.DECISIONS[result]);
    			}        		
        		
        		log.info("After Evaluation Time:"+stopwatch.getTimeString());
        		
        		// access
        		if (result==Result.DECISION_PERMIT){
        			log.info("--> Access granted. {for request: "+accessReq.toString()+"}");
        			System.out.println("--> Access granted. {for request: "+accessReq.toString()+"}");
        		}else{
        			log.info("--> Access denied. {for request: "+accessReq.toString()+"}");
        			System.out.println("--> Access denied. {for request: "+accessReq.toString()+"}");
        		}
        		
        	}else if(command.equalsIgnoreCase("createEvent")){
        		// create a generic event
        		// priority::eventId::userId(s)::userId(o)::coords
        		
        		int evPrios=0;
        		Coordinate coord=null;
        		// Format priority::eventId::subjectUser::objectUser::x,y; all six fields must be
        		// present, and the literal "null" marks an absent coordinate or user.
        		if(!elements[5].equalsIgnoreCase("null")){
        			String[] coords=elements[5].split(",");
        			coord=new Coordinate(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));        			
        		}
        		
        		try{
        			// A non-numeric priority logs a warning and keeps 0.
        			evPrios=Integer.parseInt(elements[1]);
        		}catch(Exception e){
        			log.warn("event priority set to default."+e.getMessage());
        		}
        		
        		String userS=null;
        		if(!elements[3].equalsIgnoreCase("null")){
        			userS=elements[3];        			
        		}
        		
        		String userT=null;
        		if(!elements[4].equalsIgnoreCase("null")){
        			userT=elements[4];        			
        		}
        		 
        		List evParamList=EventGenericProxy.constructParameterList(evPrios, elements[2], userS, userT, coord);
        		
        		// Built through the "generic" factory registered near the start of main.
        		Event ev=EventHandler.getInstance().createEvent("generic", evParamList);
        		
        		log.info("Generated "+ev.toString());
        		
        	}else if(command.equalsIgnoreCase("removeEvent")){
        		// remove generic event(s) according to criteria
        		// priority::eventId::userId(s)::userId(o)::coords

        		int evPrios=0;
        		Coordinate coord=null;
        		// Same field layout as createEvent; the resulting parameter list is passed as the
        		// matching criteria for removal.
        		if(!elements[5].equalsIgnoreCase("null")){
        			String[] coords=elements[5].split(",");
        			coord=new Coordinate(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));        			
        		}
        		
        		try{
        			evPrios=Integer.parseInt(elements[1]);
        		}catch(Exception e){
        			log.warn("event priority set to default."+e.getMessage());
        		}
        		
        		String userS=null;
        		if(!elements[3].equalsIgnoreCase("null")){
        			userS=elements[3];        			
        		}
        		
        		String userT=null;
        		if(!elements[4].equalsIgnoreCase("null")){
        			userT=elements[4];        			
        		}        		
        		
        		List evParamList=EventGenericProxy.constructParameterList(evPrios, elements[2], userS, userT, coord);
        		
        		EventHandler.getInstance().removeEvent("generic", evParamList);
        		
        		EventHandler.getInstance().getAllEventsNamed(elements[2]);        		      		
        		
        		log.info("Removed event: "+elements[2]);        		
        	}
        	
        }  
        br.close();
        
        //End processing the instructions file
        ///////
        
		// End(stop...)
		log.debug("Total elapsed time: "+stopwatch.stop());
		// stop() fixes the elapsed time, so the getTime call below returns the same total.
		log.info("Total elapsed time: "+stopwatch.getTimeString());
		// Under TestingSpace, one results_spazio row per run: load and total time in milliseconds
		if (TestingSpace.resB!=null){
			// One tab-separated row per run: load time, then total time. The flush pushes each row
			// out without waiting for the writer to be closed.
			TestingSpace.resB.write(loadTime+"\t"+stopwatch.getTime()+"\n");
			TestingSpace.resB.flush();
		}
	}
	
}
