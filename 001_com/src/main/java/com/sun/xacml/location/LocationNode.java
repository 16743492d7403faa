package com.sun.xacml.location;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class will implement methods and properties that are shared
 * between tje special nodes in the hierarchy of LocationType(kind of)
 * 
 *
 */
public abstract class LocationNode {

    /**
     * The name of the node. Its the identifier
     */
    protected String name;
    /**
     * A HashMap of the [name -> locationNode] of the nodes that this object reache throw edges (usually added when links to this ones are added). It will be used to create a graph in the location hierarchy
     */
    private HashMap<String, LocationNode> links;
    /**
     * White colour to be used normally in "black and white graph search/gerenate"
     */
    public static final int WHITE = 0;
    /**
     * Grey colour to be used normally in "black and white graph search/gerenate"
     */
    public static final int GREY = 1;
    /**
     * Black colour to be used normally in "black and white graph search/gerenate"
     */
    public static final int BLACK = 2;
    /**
     * The current color for the node. Set it to intialized white. [black,grey,...]
     */
    private int colour = LocationNode.WHITE;

    /**
     * Simple constructor to create location types with no links to other types
     * @param nodeName the name of the new node
     *
     */
    public LocationNode(String nodeName) {
        // A node built this way has an empty link map, never null, so isLinkedTo and getAdjacents
        // need no null check.
        this.name = nodeName;
        this.links = new HashMap<String, LocationNode> ();

    }


    /**
     * Constructor for this object. Create a node with the name and set links to given nodes in the map etc use this later to set new links between the type and this one
     * @param nodeName The name of the new node
     * @param connectedTo A mapping [String-> nodes] to edges to another nodes
     */
    public LocationNode(String nodeName, Map<String, LocationNode> connectedTo) {
        this.name = nodeName;
        // The given map is copied, so later changes to the caller's map do not change this node's
        // links.
        this.links = new HashMap<String, LocationNode> (connectedTo);

    }

    /**
     * Return the location name
     * @return The location name
     */
    public String getName() {return this.name;}

    /**
     * Get all adjacent nodes
     * @return a Vector of LocationNode adjacents
     */
    public Vector<LocationNode> getAdjacents() {

        // A new Vector is returned, so callers may change it without changing the links.
        Vector<LocationNode> adj = new Vector<LocationNode>(this.links.values());

        return adj;

    }


    /**
     * Method to verify if this node is directly linked to another node wich name is locName
     * @param locName the name of the linked location type
     * @return true if this location are linked to location with name locName
     */
    public boolean isLinkedTo(String locName) {

        // Links are keyed by name, so two different nodes with the same name count as one link.
        if (links.containsKey(locName)) return true;

        return false;

    }

    /**
     * Add a new "edge" (direct link to another location) with LctationNode to.
     * If this relation already exists refuse to recreate and return false.
     * @param to The LocationType to create link to
     * @return true if a new link was created, false if link already exists (note: if you want change one link refuse to call this method!)
     */
    public boolean addLink(LocationNode to) {

         // An existing link with this name is kept and the new node is ignored; to replace a link,
         // remove it first.
         if (!isLinkedTo(to.getName())) {
             links.put(to.getName(), to);
             return true;
         }
         else {
             return false;
         }


    }

    /**
     * Remove a link to a location type.
     * If the link wasnt set return false
     * @param to The locationType to remove the link
     * @return true if link was removed, false otherwise
     */
    public boolean removeLink(LocationNode to) {
        // Removal is by name, so any linked node with the same name as the argument is removed.
        if (links.remove(to.getName()) != null)
            return true;
        else return false;

    }

    /**
     * Return the colour of this node as a int value, some has special names to be used as a syntax sugar
     * @return the current colour of this node
     */
    public int getColour() {
        return colour;
    }

    /**
     * Set the current colour of node, some has been given special names to be used as a syntax sugar
     * @param newColour the new colour to be set
     */
    public void setColor(int newColour) {
        this.colour = newColour;
    }



}
