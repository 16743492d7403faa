package com.sun.xacml.location;

import com.sun.xacml.Indenter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A logical location is a real object that stores a
 * geometry that represent a geographical location in
 * a defined coordinate system.
 * The location has a name to ease identification on
 * parsing and policy building. It also has an associated type to make
 * a semantic instance for this location and then it can solve it for the
 * policies.
 *
 *
 */

public class LocationLogical {


    /**
     * Set only on the universe instance, which has no geometry; containsPoint checks this flag
     * before using the geometry.
     */
    private boolean isUniverse = false;



    /**
     * A single instance of this interface that means the universe location (
     * the location that encompasses all the logical locations).
     */
    private static volatile LocationLogical universeInstance = null;

    /**
     * The name of this location, can be null, use a location handler method
     * to find locations "by name"
     */
    private String name;

    /**
     * The geometry that represent this location
     */
    private Geometry geometry;

    /**
     * The type associated to this location, may be null.
     * If is null this location is not a semantict one
     */
    private LocationType associatedType;

    /**
     * Creates a geometric location for any kind of jts geometry type, be it has or hasn't associated type
     * The type can be searched in the handler, for do that, you best use the associated type
     *
     * @param g The geometry object that will be used as geometry for the location.
     * @param n The name of this location, can be null<br>
     * @param assType The associated type of this location, if it is not null, it acts as a type for the location.The type name must be predefined in the handler, please verify that.
     *
     */
    public LocationLogical(Geometry g, String n, LocationType assType ) {

        //atribution to the attributes
        geometry = g;
        name     = n;
        associatedType = assType;


    }
    /**
     * Return the LocationLogical instance representing the location "universe"
     * @return the single universe location
     */
    public static LocationLogical getUniverseLocation() {

        // Checked twice, outside and inside the lock, so at most one universe instance is created
        // and later calls take no lock.
        if (  universeInstance == null )
        {
            
                synchronized( LocationLogical.class)
                {
                    if ( universeInstance == null)
                    {
                        // The universe location has a null geometry and the top type, so it is
                        // never a LinearRing or Polygon and is not indexed by the handler.
                        // The flag is set before the instance is published.
                        LocationLogical universe = new LocationLogical(null, "universe", LocationType.getTopInstance());
                        universe.isUniverse = true;
                        universeInstance = universe;
                    }
                }
            
        }
        return universeInstance;

    }

    public String getName() {return name;}

    public Geometry getGeometry() {return geometry;}

    public LocationType getAssociatedType() {return associatedType;}

    /**
    * This method returns true if given point (corodinate single point)
    * is contained in this logical Location.
    * Verifies with method .contains() of jts. The universe location
    * contains every point.
    *
    * @param point the point to be verified
    * @return true if the logical location contains the point, false otherwise
    */
    public boolean containsPoint(Point point) {
        // Must come before the geometry call because the universe geometry is null.
        if (isUniverse) return true;


        return this.geometry.contains(point);
    }

    /**
     * This method returns true if given point (corodinate single point)
    * is contained in this logical Location.
    * This method just transform the coordinate in a point geometry
    * using the handler and calls containsPoint.
     * @param coord the coordinate point to be verified
     * @return true if the logical location contains the point, false otherwise
     */
    public boolean containsPointAtCoords(Coordinate coord) {
        // The shared handler is used to build the point, so this works only through the single
        // instance; if none exists it is created with SRID 0.
        LocationHandler lh = LocationHandler.getInstance(null);

        Point p = lh.createPoint(coord);

        return this.containsPoint(p);
    }

     @Override
    public String toString() {

        String ret;

        // Fields that are null are printed as "null" or left out rather than dereferenced.
        ret = isUniverse?"Universe Location":"Location";

        ret += (name==null?"":" name="+name+",");

        ret += (geometry==null?" geometry=null,":" geometry={"+geometry.toString()+"},");

        ret += (associatedType==null?" associatedType=null,":" associatedType={"+associatedType.toString()+"}.");

        return ret;
    }

       /**
      * This method encode the xml format of this location, using a new indenter.
     
      */
    public void encode(OutputStream output){
        encode(output, new Indenter());
    }
     /**
     * Encodes this logical location into its XML representation.
     * The Universe element tells whether this is the "universe" logical instance.
     *
     * @param output a stream into which the XML-encoded data is written
     * @param indenter an object that creates indentation strings
     *
     */
    public void encode(OutputStream output, Indenter indenter) {
        // The PrintStream wraps the caller's stream and is not closed here, so the caller keeps
        // ownership of the stream.
        PrintStream out = new PrintStream(output);
        String startIndent = indenter.makeString();

        out.println(startIndent + "<LocationLogical>");
        indenter.in();

        String nextIndent = indenter.makeString();

        out.println(nextIndent + "<Name>" + name +"</Name>");
        // The associated type is dereferenced, so it must be non-null when encoding; the universe
        // has no geometry and gets an empty Geometry element.
        out.println(nextIndent + "<AssociatedType>"+associatedType.getName()+"</AssociatedType>");
        out.println(nextIndent + "<Geometry>"+(geometry==null?"":geometry.toText())+"</Geometry>");
        // Lets a reader of the XML tell the universe instance apart from an ordinary location with
        // the same name.
        out.println(nextIndent + "<Universe>"+isUniverse+"</Universe>");


        out.println(startIndent + "</LocationLogical>");

    }



}
