package test;

import com.sun.xacml.Indenter;
import com.vividsolutions.jts.geom.Coordinate;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents the user device containing information about the user and his position
 * coherently with the given scenario.
 *
 */
public class UserDevice {

	private String userName;
	private Map<String, List<Parameter>> roleInstances;
	private Coordinate userPosition;
	
	/**
	 * Constructor for the UserDevice. Receives as arguments the name of the user,
	 * the map of assigned role instances and its position (as a JTS Coordinate).
	 * 
	 * @param uName	the name of the user
	 * @param roles	the assigned role instances, keyed by role name
	 * @param uPos	the position of the device
	 */
	public UserDevice(String uName, Map<String, List<Parameter>> roles, Coordinate uPos) {
		this.userName = uName;
		// The map is stored as given, so later changes the caller makes to it show up in this
		// device.
		this.roleInstances = roles;
		this.userPosition = uPos;
	}
	
	/**
	 * Returns the username.
	 * 
	 * @return the username.
	 */
	public String getUsername() {
		return this.userName;
	}
	
	/**
	 * Returns the device position as a JTS Coordinate.
	 * 
	 * @return the device position as a JTS Coordinate.
	 */
	public Coordinate getPosition() {
		return this.userPosition;
	}
	
	/**
	 * Retrieves the parameters for the given role (for which the user
	 * is the assignee).
	 * 
	 * @param roleName	the name of the role
	 * @return the parameters for the given role.
	 */
	public List<Parameter> getParametersForRole(String roleName) {
		// Returns null when the user holds no instance of the role.
		return this.roleInstances.get(roleName);
	}
	
	/**
	 * Modifies the position of the device.
	 * 
	 * @param newPos	the new position of the device.
	 */
	public void setPosition(Coordinate newPos) {
		this.userPosition = newPos;
	}
	
	/**
	 * Returns a String representing the overall status of the 
	 * device. It takes into account the user, its position in
	 * the 2D map and the set of assigned role instances.
	 * 
	 * @return the String representing the status of the device.
	 */
	@Override
	public String toString() {
		// Throws NullPointerException if the position is null or a role maps to a null list.
		String str =  "UserDevice for " + userName + ", actual position: " 
					  + userPosition.toString() + ", assigned role instances: {";
		Set<String> rNames = this.roleInstances.keySet();
		for (String rName : rNames) {
			str += " " + rName + "(";
			List<Parameter> params = this.roleInstances.get(rName); 
			for (Parameter par : params)
				str += " " + par.toString();
			str += ")";
		}
		str += "}";
		return str;
	}
	
	/**
	 * Writes an indented textual representation of this UserDevice
	 * to the given stream.
	 * 
	 * @param output	the OutputStream needed for writing the output
	 */
	public void encode(OutputStream output) {
        encode(output, new Indenter());
    }

	/**
	 * Writes an indented textual representation of this UserDevice
	 * to the given stream.
	 * 
	 * @param output	the OutputStream needed for writing the output
	 * @param ind		indenter object used for the indentation
	 */
    public void encode(OutputStream output, Indenter ind) {
    	
    	// The PrintStream is left open because closing it would also close the caller's stream.
    	PrintStream out = new PrintStream(output);

    	String startLev = ind.makeString();
    	ind.in();
    	String firstLev = ind.makeString();
    	ind.in();
    	String secondLev = ind.makeString();
    	
        out.println(String.format("%sUserDevice for %s", startLev, this.userName));
        out.println(String.format("%sactual position:%s", firstLev, this.userPosition.toString()));
        out.println(String.format("%sassigned role instances:", firstLev));
        
        Set<String> rNames = this.roleInstances.keySet();
        // The indenter is moved one level deeper than secondLev, so each Parameter encodes itself
        // one level inside its role name. The three levels are undone at the end.
        ind.in();
        for (String rName : rNames) {
        	out.println(String.format("%s%s(", secondLev, rName));
        	List<Parameter> params = this.roleInstances.get(rName);
        	// The PrintStream's output and the raw stream written by Parameter.encode must stay in
        	// order, which works because println on a PrintStream flushes before it returns.
        	for (Parameter par : params)
        		par.encode(output, ind);
        	out.println(String.format("%s)", secondLev));
        }
        ind.out();
        ind.out();
        ind.out();
    }
}
