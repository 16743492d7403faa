package com.sun.xacml.location;

import com.sun.xacml.Indenter;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Point;

import intervalTree.IntervalTree;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A node of the location type hierarchy. Besides its links to other types
 * it keeps the logical locations associated to it
 * in special indexing structures to make a easy index search for spacial
 * positions.
 *
 */
public class LocationType extends LocationNode {

    /**
     * Marks the single Top type, this will represent the
     * Universe type in hierarchy
     */
    private boolean isTop = false;
    /**
     * The only one instance of the top type in the hierarchy
     */
    private static volatile LocationType topInstance=null;

    /**
     * This two trees will store the relation of Logical locations with this type.
     * The first one will store the LLocations x bounding and the second will store the locations y bounding.
     * In short: For a given point:
     * >trueLLocs = associatedLLocsX(point.x) && associatedLLocsY(point.y)
     */
    private IntervalTree<LocationLogical> associatedLLocsX;
    /**
     * Together with associatedLLocsX these index only locations of this type, as the handler's
     * trees index all locations.
     */
    private IntervalTree<LocationLogical> associatedLLocsY;

    /**
     * This constructor instancialize an object with given name and will copy
     * the references/links of others LocationType's in given map
     * This other LocationType objects are the ones that this actual will
     * reach through a sequence of edges.
     * @param Name The nameof this locationType
     * @param subTypes A Map with entries [name -> type] for the linked types <i>under</i> this one (this one can reach them throw creation of some edges)
     */
    public LocationType(String Name, Map<String, LocationNode> subTypes) {
        super(Name, subTypes);
        associatedLLocsX = new IntervalTree<LocationLogical>();
        associatedLLocsY = new IntervalTree<LocationLogical>();
    }

    /**
     * Simple constructor to create location types with no links to other types and just set the name.
     * @param typeName the name of the new type
     *
     */
    public LocationType (String typeName) {
        super(typeName);
        associatedLLocsX = new IntervalTree<LocationLogical>();
        associatedLLocsY = new IntervalTree<LocationLogical>();
    }

    /**
     * This method returns a list of all locations associated to this
     * location type that contains a given point.
     * The logical locations returned must be the ones associated to this type
     * just logical locations that are associated to this specific type!
     *
     * @param p the point to be verified
     * @return A list containing all the logical locations containing the point. Almost is a extension of the contains method for just one logical location
     */
    public List<LocationLogical> getLocationsContaining(Point p) {

        // Same bounding-box step as in the handler: a location is a candidate only if its X and Y
        // ranges both hold the point.
        HashSet<LocationLogical> llocsForX =new HashSet<LocationLogical> (associatedLLocsX.get(p.getX()));
        HashSet<LocationLogical> llocsForY =new HashSet<LocationLogical> (associatedLLocsY.get(p.getY()));

        LinkedList<LocationLogical> result = new LinkedList<LocationLogical>();

        //intersect the two hashsets and create the result
        for (LocationLogical ll : llocsForY) {

            if (llocsForX.contains(ll)) {

                // The exact JTS test removes candidates whose box holds the point but whose shape
                // does not.
                if (ll.getGeometry().contains(p)) {
                    result.add(ll);
                }

            }

        }
        return result;

    }

    

     /**
    * Return the single instance of LocationType for the Universe object (Universe Location type)
    * @return The single instance of universe Location
    */
    public static LocationType getTopInstance() {

        if ( topInstance == null )
        {

                // Checked again inside the lock so at most one top type is created.
                synchronized( LocationType.class)
                {
                    if ( topInstance == null)
                    {
                        LocationType top = new LocationType("top");
                        // The flag is set after construction and before the instance is published;
                        // equality is by name alone, so any other type named "top" is equal to this
                        // one but is not top.
                        top.isTop = true;
                        topInstance = top;
                    }
                }

        }
        return topInstance;
    }

   /**
    * Returns this instance if it is Top location type instance
    * @return true if this object is the only Top type in the system, false otherwise
    */
    public boolean isTopInstance() {return isTop;}

    /**
     * Add the given LocationLogical to the internal structures that will make it be found by a given point.
     * Is a to make the indexing about spacial locations
     * @param ll
     */
    public void addAssociationToLogicalLoc(LocationLogical ll) {

        // The geometry must be non-null; the universe location, with no geometry, cannot be
        // associated here.
        Envelope env = ll.getGeometry().getEnvelopeInternal();

        associatedLLocsX.addInterval(env.getMinX(), env.getMaxX(), ll);
        associatedLLocsY.addInterval(env.getMinY(), env.getMaxY(), ll);


    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison, so a subclass instance is never equal to a LocationType, keeping
        // equals symmetric.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        final LocationType other = (LocationType) obj;
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 8;

        // Built only from the name, matching equals, so equal types share a hash code; a null name
        // contributes 0.
        hash = 31 * hash + (this.name == null ? 0 : this.name.hashCode());
        return hash;
    }

    /**
     * Encode the locationtype as name only.
     * Like the xacml specification for resource identification
     * @param output
     * @param indenter
     */
    public void encodeOnlyName(OutputStream output, Indenter indenter){
        PrintStream out = new PrintStream(output);

        out.println(indenter.makeString()+"<LocationType>");
        indenter.in();

        out.println(indenter.makeString()+"<Name>"+name+"</Name>");

        // The indent is restored before the closing tag so it lines up with the opening one and
        // callers get the indenter back as it was.
        indenter.out();
        out.println(indenter.makeString()+"</LocationType>");


    }


    @Override
    public String toString() {

        return name==null?"":"LocationType name="+name;

    }



}
