package com.sun.xacml.location;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;

import intervalTree.IntervalTree;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class is responsable of managing all the structures and relations that
 * will consider location based relations between types and logical locations.
 * It will work as the entrace point for all kind of relations querys witch
 * are not simply about policies or rules about geographic locations.
 * 
 *
 */
public class LocationHandler {

    /**
     * The single instance of the handler
     */
    private static volatile LocationHandler handlerInstance = null;
    /**
     * The spatial reference ID that the handler will use.
     */
    private int srID;
    /**
     * The Factory of geometries
     */
    private GeometryFactory geometryFactory;
    /**
     * The mapping that handles the hierarchy relations of the location types in a graph (onward location type hierarchy will represent this graph)
     */
    private HashMap<String, LocationType> locTypes;
    /**
     * The mapping between name and logical locations. This structure is just for fast querys on specific locations by name. Use the Trees for the semantic based querys
     */
    private HashMap<String, LinkedList<LocationLogical>> logicalLocs;
    /**
     * The interval trees that will provide access to logical locations by coordinates(point).
     * The xITree will provide, by a given X valeu, all the logical locations that contain that coordinate. Generally called just X coordinates
     * The yITree will provide, by a given Y valeu, all the logical locations that contain that coordinate. Generally called just Y coordinates
     * To obtain all the locations that contain a point you only need to intersect the results from both trees...
     */
    private IntervalTree<LocationLogical> xITree, yITree;

    /**
     * Constructor that creates the geometry factory for the given
     * spatial reference ID and the empty data structures
     */
    public LocationHandler(int SRID) {
        //Create a new factory
        geometryFactory = new GeometryFactory(new PrecisionModel(), SRID);
        //Create the hashmaps
        locTypes = new HashMap<String, LocationType> ();
        logicalLocs = new HashMap<String, LinkedList<LocationLogical>> ();
        //Create the interval trees

        xITree = new IntervalTree<LocationLogical> ();
        yITree = new IntervalTree<LocationLogical> ();


        this.srID = SRID;
    }

     /**
     * Just a static method to obtain and initialize the ONE AND ONLY instance
     * of LocationHandler, it is similar to Singleton; the volatile field keeps a thread from seeing it half built.
     * A null SRID is taken as 0.
     */
    public static LocationHandler getInstance(Integer SRID) {

         // The null check runs first without locking so later calls skip synchronization; the
         // second check inside the lock keeps two threads from both creating an instance.
         if (handlerInstance  == null ) {

             synchronized(LocationHandler.class) {
                if (handlerInstance  == null ) {
                    // The SRID is only used when the instance is first created; later calls return
                    // the existing handler and ignore the argument.
                    if (SRID == null) SRID = 0;

                    handlerInstance = new LocationHandler(SRID);

                }

             }

           

         }

         return handlerInstance;
     }

     /**
      * Return the LocationTyoe with name equals to the given String, null if no such location type exists.
      * @param typeName The name of the searched location type
      * @return The searched LocationType or null if it dont exist
      */
     public LocationType findLocationType(String typeName) {
         // Names are matched exactly as HashMap keys; a null name is a legal key and finds a type
         // only if one was added under null.
         return locTypes.get(typeName);

     }

     /**
      * Create a new LocationType node with no links in the Handler data structure
      * if no node with same name already exists
      * that is, if it wouldent be overwritten. Return true is the node are added and false
      * otherwise (probably it would be overwritten), so a return of 'false' probably
      * is a sign that someone are trying to break semantics of the Handler, you should handle it like that
      *
      * @param typeName The name of the LocationType to be added
      * @return true if the type was created, false if it already exists (can't be recreated)
      */
     public boolean addLocationType(String typeName) {

         // Refusing an existing name keeps links and associated locations on the first node;
         // overwriting it would leave other types linked to an orphaned node.
         if (findLocationType(typeName) != null) return false;

         locTypes.put(typeName, new LocationType(typeName));

         return true;
     }

    /**
      * Create a new LocationType node in the Handler
      * data structure if no node with same name already exists.
      * Also adds the subTypes in this new node
      * that is, if it wouldent be overwritten. Return true is the
      * node are added and false otherwise
      * (probably it would be overwritten), so a return of 'false' probably
      * is a sign that someone are trying to break semantics of
      * the Handler, you should handle it like that
      *
      * @param typeName The name of the LocationType to be added
      * @param subTypes A Map with entries
      * [nodeName --> node] of the subtypes that be reached from
      * this one (links).
      * @return true if the type was created, false if it already exists (can't be recreated)
      */
     public boolean addLocationType(String typeName, Map<String, LocationNode> subTypes) {

         if (findLocationType(typeName) != null) return false;

         // The subtype map is passed to LocationNode, which copies the entries into its own map,
         // so later changes to the caller's map do not add links.
         locTypes.put(typeName, new LocationType(typeName, subTypes));

         return true;
     }


     /**
      * This method links each of the given lower LocationTypes directly
      * to the high LocationType, so each of them becomes a subtype of it.
      * Names in lTypes that don't refer to an existing type are skipped.
     *  
     * @param hTypeName The name of the higher hierarchy location type where the relations will begin
     * @param lTypes The names of the location types to be linked under the high type
     * @return TRUE if the high type exists (the links were made where possible), FALSE if the high type doesn't exist
     */
     public boolean addTypeRelation(String hTypeName, String[] lTypes) {

         LocationType highT = findLocationType(hTypeName);

         if (highT == null) {
             return false;
         }

         // A name that does not resolve is skipped silently, so a true result does not mean every
         // link was made. Links already present are left as they are by addLink.
         for (int i=0; i<lTypes.length; i++) {
             LocationType lowT = findLocationType(lTypes[i]);
             if (lowT != null) {
                 highT.addLink(lowT);
             }
         }

         return true;
     }

     /**
      * Set all the colours of all the nodes in hierarchy be as they were just created, so all colours be WHITE, eg.
      *
      */
     public void resetNodeTypeColours() {
         // Copying the values into a Vector gives indexed access; the colours are set on the
         // shared nodes, not on copies.
         Vector<LocationType> types = new Vector<LocationType>(locTypes.values());
         for (int i=0; i<types.size(); i++) {
                 types.get(i).setColor(LocationNode.WHITE);
         }
     }

     /**
      * Given two locationTypes names return the relation that types have between them, returning<br>
      * 0 if the types aren't related at all<br>
      * 1 if high comes before then on<br>
      * -1(or another if generalize) if low comes before then high in the hierarchy (are more <i>specialized</i>)<br>
      * -2 if some type or both, dont exist
      *
      * @param t1 The name of the first type
      * @param t2 The name of the second type
      * @return an int representing the relation:<br>
      * 0 if the types aren't related at all<br>
      * 1 if Type t1(arg 1) comes before then Type t2(arg 2) in the hierarchy(eg for all Tj, Tj are a specialization of t1 and so, t2 isa specialized location of t1!)<br>
      * -1(or another if generalize) if t2 comes before then t1 in the hierarchy (are more *specialized*)<br>
      * -2 if some type or both, dont exist<br>
     */
    public int findRelationForTypes(String t1, String t2) {

        LocationType lt1 = locTypes.get(t1);
        LocationType lt2 = locTypes.get(t2);

        return findRelationForTypes(lt1, lt2);

    }


    /**
      * Given two locationTypes  return the relation that types have between them, returning<br>
      * 0 if the types aren't related at all<br>
      * 1 if high comes before then on<br>
      * -1(or another if generalize) if low comes before then high in the hierarchy (are more <i>specialized</i>)<br>
      * -2 if some type or both were null
     *
     * @param t1 The LocationType 1 with which relation will be made
     * @param t2 The locationType 2 with which relation will be made
     * @return an int representing the relation: 0 if the types aren't related at all, 1 if t1(arg 1) comes before then t2(arg 2) in the hierarchy (eg for all Tj,Tj are a specialization of t1 and so, t2 isa specialized location of t1!), -1(or another if generalize) if t2 comes before then s in the hierarchy (are more *specialized*), -2 if some type or both were null<br>
     */

public int findRelationForTypes(LocationType t1, LocationType t2) {
        // -2 is checked before anything else, so an unknown name passed through the String
        // overload also gives -2.
        if (t1 == null || t2 == null) {
            //returns a error value if one type dont exist
            return -2;
        }

        // The top type is treated as above every other type without walking links, so it needs no
        // edges to the other nodes.
        if (t1.isTopInstance() && t2.isTopInstance()) return 0;

        if (t1.isTopInstance() && !t2.isTopInstance()) return 1;

        if (!t1.isTopInstance() && t2.isTopInstance()) return -1;


        /*DFS algorithm implemented to find relation in LocationType hierarchy, the one search first the
         * generalize (if verifyHTo... return true, high is generalize of low), if not, search for specialization (if vLT... true low is specialization of high)
         */

        //first case of search
        resetNodeTypeColours();
        // Colours left by a previous search would block nodes from being visited, so they are
        // reset before each direction is searched.
        boolean verifyHTo = verifyPath(t1, t2);

        if (verifyHTo) {
            return 1;
        }
        else {
            //try generate the other case
            resetNodeTypeColours();
            // Only tried when t1 does not reach t2; if both reach each other, 1 is returned.
            boolean verifyLTo = verifyPath(t2, t1);
            if (verifyLTo) {
                return -1;
            }
            else return 0;
        }

    }
    /**
     * This method makes the verification of a depth first search in a
     * graph to see if there is a path from start to end.
     * The method will change the colours of the nodes, so it must be
     * called with the nodes all with white colours beforehand
     * (see resetNodeTypeColours method for that in this handler)
     * Note: recursive method
     * @param start The <i>start</i> node
     * @param end The <i>end</i> node
     * @return True is the is a path (through edges) from start to end.
     */
    public boolean verifyPath(LocationNode start, LocationNode end) {
            // A path of one edge is found through the link map by name, before any recursion.
            boolean found = false;
            //if high and low arent directly connected begins a "dfs" search
            if (start.isLinkedTo(end.getName())) {

                found = true;

            }
            if (!found) {
                // The start node is marked before its neighbours are visited so the recursion does
                // not come back into it through those links.
                start.setColor(LocationNode.GREY);
                //make the recursion
                Vector<LocationNode> adj = start.getAdjacents();
                for (int i=0; i<adj.size(); i++) {
                    if (adj.get(i).getColour() == LocationNode.WHITE) {
                        // The call comes before "|| found" so every white neighbour is still
                        // searched after a path is found; the result is the same, only more nodes
                        // are coloured.
                        found = verifyPath(adj.get(i), end) || found;
                    }
                }
                // Nodes left non-white after a search are why callers must reset colours before
                // the next one.
                start.setColor(LocationNode.BLACK);
            }
            return found;

    }

    /**
     * Return the type instance for the universe location type
     * all locationtypes returned by this handler will be subtypes
     * of this one
     * @return the single instance of universe location type
     */
    public LocationType getTypeUniverseInstance() {

        // The top type is not kept in locTypes, so findLocationType never returns it and
        // resetNodeTypeColours does not touch it.
        return LocationType.getTopInstance();

    }

    

    /**
     * Insert the given a logical location in the given
     * list of locations loc, so you PUT the loc inside
     * the list. In the case the list is null, create the corresponding
     * list inside this method and place it with the proper "name"
     * in the hashmap for logical locations.
     * Note that the name is obtained via LocationLogical.getName() and the
     * method can return locations without name, but this is not a good
     * practice to use anonymous or non-defined atributes.
     *
     * @param list the list, may be null, where must insert the loc (location)
     * @param loc the logical location to be inserted in the list//hashmap
     */
    private void insertLogicalLocation(LinkedList<LocationLogical> list, LocationLogical loc) {
        // A null list means no location uses this name yet; the new list is stored under
        // loc.getName(), which must match the key the caller looked up.
        if (list == null) {//case you need to create the list
            LinkedList<LocationLogical> newList = new LinkedList<LocationLogical> ();
            newList.add(loc);
            this.logicalLocs.put(loc.getName(), newList);
        }
        else {//case you must only put it in the list
            // The list is the one held in the map, so adding to it updates the map entry with no
            // second put.
            list.add(loc);
        }
    }


    /**
     * General method for the creation and storage of a LocationLogical,
     * ring or polygon. It will be called when you want to define a logical location
     * in the system, than the method that builds a new location
     * for that.
     *
     * Method wont create any data if the geom isn't a LinearRing or Polygon.
     *
     * @param llName The name of the logical location. The same name may be used to define two different locations, they are kept as different entries under that name. Also, use this name if you want to obt this location by its name in the futere
     * @param assType The name of the associated LocationType that this will be associated,
     * so the type must be created before. The handler provide an easy method to include the types:
     * >addLocationType(String, Map<String, LocationNode>)
     * 
     * 
     * @param geometry The geometry to be transformed in a Logical Location
     * @return TRUE if the locatio was created or false otherwise (probably is not polygon or ring or the associated type was'ent created)
     */
    public boolean createLogicalLocation(String llName, String assType, Geometry geometry) {
        // Any other geometry, including a null one, gives false before anything is stored, so no
        // map or tree is left half-updated.
        if ( !(geometry instanceof LinearRing) && !(geometry instanceof Polygon) ) { //if the polygon isent polygon or a ring, return false
            return false;
        }

        LocationType associated = findLocationType(assType);
        // The type is checked before anything is stored for the same reason.
        if (associated == null) {
            return false;
        }

        // A ring stands for the area it encloses, so it is stored as a polygon; a ring's own
        // geometry is a line that contains no interior point.
        if (geometry instanceof LinearRing) geometry = geometryFactory.createPolygon((LinearRing) geometry, null);

        //creates the logical location
        LocationLogical newLLoc = new LocationLogical(geometry, llName, associated);

        //put the new polygon in the proper hashmap entry
        LinkedList<LocationLogical> list = logicalLocs.get(llName);
        // Several locations may share one name; each is appended, none is replaced.
        insertLogicalLocation(list, newLLoc);

        //add reference to the loc in the associated type
        associated.addAssociationToLogicalLoc(newLLoc);

        //insert the logical location in the trees
        insertLLocationDataInTrees(newLLoc);

        //return okey

        return true;

    }



    /**
     * Create a logical location from a geometric ring<br>
     * All the coordinates must be created outside the ring
     * (obt by geomFActory for coordinates or direct)
     * in the array.
     *
     *
     * @param llName The name of the logical location. The same name may be used to define two different locations, they are kept as different entries under that name. Also, use this name if you want to obt this location by its name in the futere
     * @param ltName the name of the Location type associated to this location, so the type must be created before. The handler provide an easy method to include the types:
     * >addLocationType(String, Map<String, LocationNode>)
     * @param coord A vector of coodinates for the ring
     * @return TRUE if the ring could be created and added to the handler.
     * This can return false if a location type couldent be referenced (probably because it was not created in the Handler).
     */
    public boolean createLogicalRing(String llName, String ltName, Coordinate[] coord) {

        // The ring keeps this handler's SRID and precision model. The coordinate array must be
        // closed, first and last equal, as in main below.
        LinearRing ring = geometryFactory.createLinearRing(coord);

        return this.createLogicalLocation(llName, ltName, ring);

    }
     /**
     * Create a logical location from a single geometric Polygon with holes<br>
     * All the coordinates must be created outside the ring
     * (obt by geomFActory for coordinates or direct)
     * in the array.
     * The intRCoords parameter is a Collection of Coordinate arrays, that may be null for case to be created a polygon without any
     * hole. Each Coordinate array passed becomes an internal ring (hole) of the polygon.
     *
     * @param llName The name of the logical location. The same name may be used to define two different locations, they are kept as different entries under that name. Also, use this name if you want to obt this location by its name in the futere
     * @param ltName the name of the Location type associated to this location, so the type must be created before. The handler provide an easy method to include the types:
     * >addLocationType(String, Map<String, LocationNode>)
     * @param extRCoords An array of coordinates that define the external ring of this polygon
     * @param intRCoords A collection of arrays of coordinates that may be empty or null, and all the rings in this parameters will be considered as internal rings of the poligon
     * @return TRUE if the polygon could be created and added to the handler.
     * This can return false if a location type couldent be referenced (probably because it was not created in the Handler).
     */
    public boolean createLogicalPolygon(String llName, String ltName, Coordinate[] extRCoords, Collection<Coordinate[]> intRCoords) {

        //first create the external ring
        LinearRing extRing = geometryFactory.createLinearRing(extRCoords);

        // Null holes give a polygon with only an outer ring.
        LinearRing[] intRings = null;
        //creates the array with the same number of coordinate arrays
        if (intRCoords != null) {
            // The array is sized from the collection and filled in iteration order, so holes
            // appear in the order the collection returns them.
            intRings = new LinearRing[intRCoords.size()];
            Iterator<Coordinate[]> it = intRCoords.iterator();
            int i = 0;

            while (it.hasNext()) {

                Coordinate[] cs = it.next();
                intRings[i] = geometryFactory.createLinearRing(cs);

                i++;
            }
        }

        //now createPolygonwith the "inside rings"
        Polygon newPol = geometryFactory.createPolygon(extRing, intRings);


        return this.createLogicalLocation(llName, ltName, newPol);





    }

    /**
     * Obtain all the Logical locations created in the handler with the given name
     * @param name The name of the location wanted
     * @return The list of LocationLogical with the given name, or null if none exists
     */
    public List<LocationLogical> findLocationsLogical(String name) {
        // The returned list is the one stored in the map, so a caller adding to it changes what
        // later lookups return without touching the trees.
        return logicalLocs.get(name);
    }

     /**
      * Get all the Logical Locations containing a determined point/coordinate
      * 
      * @param point The coordinate(point) from where will be searched the locations
      * @return A list containing all location that simbolicly contain that point
      */
    public List<LocationLogical> getLocationsContaining(Coordinate point) {

        // Each tree gives the locations whose envelope covers one coordinate; a location is a
        // candidate only if it is in both sets, which is the bounding-box test.
        HashSet<LocationLogical> llocsForX =new HashSet<LocationLogical> (xITree.get(point.x ));
        HashSet<LocationLogical> llocsForY =new HashSet<LocationLogical> (yITree.get(point.y));

        Point p = createPoint(point);
        LinkedList<LocationLogical> result = new LinkedList<LocationLogical> ();

        // Example from main: point (6.5, 2.2). a3 has y range [1, 2], so it fails the Y set; a4
        // has envelope x [5, 7], y [1, 3] and passes both. The exact test then keeps a4, since its
        // edge from (5,1) to (7,3) is at y = 2.5 when x = 6.5, above 2.2.
        for (LocationLogical ll : llocsForX) {


            if (llocsForY.contains(ll)) {

                // The envelope only narrows the candidates; this exact JTS test rejects points in
                // the box but outside the shape or inside a hole. Points on the boundary are not
                // contained.
                if (ll.getGeometry().contains(p)) {
                    result.add(ll);
                }

            }

        }
        return result;


    }


    /**
     * Get all the Logical Locations containing both of the two given points
     *
     * @param p1 Coordinate of point 1
     * @param p2 Coordinate of point 2
     * @return A list containing all location that simbolicly contain both points
     */

    public List<LocationLogical> getLocationsContainingPoints(Coordinate p1, Coordinate p2) {


        // getContainers is given both coordinates on one axis, so the candidates are narrowed by
        // the two points together before the exact test.
        HashSet<LocationLogical> llocsForX =new HashSet<LocationLogical> (xITree.getContainers(p1.x, p2.x ));
        HashSet<LocationLogical> llocsForY =new HashSet<LocationLogical> (yITree.getContainers(p1.y, p2.y));
        LinkedList<LocationLogical> result = new LinkedList<LocationLogical> ();


        Point point1 = geometryFactory.createPoint(p1);
        Point point2 = geometryFactory.createPoint(p2);

        for (LocationLogical ll : llocsForX) {

            if (llocsForY.contains(ll)) {
                // Both points must be inside; a location holding only one of them is dropped.
                if (ll.getGeometry().contains(point1) && ll.getGeometry().contains(point2)) result.add(ll);
            }

        }

        return result;



    }

    /**
     * Return a int representing the relation between the logical locations,
     * resolved through their associated types
     * @param l1
     * @param l2
     * @return -2 if any of the arguments is null, otherwise the relation between the associated types as given by findRelationForTypes
     */
    public int findRelationForLogicalLocs(LocationLogical l1, LocationLogical l2) {

        //make the relation only between types!! At least only when the method are used to solve location based policies

        if (l1 == null | l2 == null) return -2;

        // Two logical locations are related only through their types, so two locations of the same
        // type give 0 unless that type reaches itself through links.
        return findRelationForTypes(l1.getAssociatedType(), l2.getAssociatedType());

    }

    /**
     * Return the LocationLogical instance for the universe location
     * all locationlogical returned by this handler will be subset
     * or subtype of this one
     * @return the single instance of universe location type
     */
    public LocationLogical getLogicalUniverseInstance() {

        return LocationLogical.getUniverseLocation();

    }

    /**
     * Insert the given location data (mainly it's encompassing box)
     * in the interval tress to X and Y coordinates
     * @param ll The LocationLogical to be inserted in the trees
     */
    private void insertLLocationDataInTrees(LocationLogical ll) {

        // The envelope is the axis-aligned bounding box; its X and Y ranges go to separate trees,
        // so a location is indexed in both or the intersection in the queries misses it.
        Envelope env = ll.getGeometry().getEnvelopeInternal();
        xITree.addInterval(env.getMinX(), env.getMaxX(), ll);
        yITree.addInterval(env.getMinY(), env.getMaxY(), ll);

    }

    /**
     * Rebuild the trees to make them faster.
     * If you manually remove some elements from the handler
     * (hope you will never do that) call this method
     * to rebuild the correct trees
     */
    public void rebuildTrees() {

        //recreate the trees and call method to insert for all intervals in trees
        xITree = new IntervalTree<LocationLogical> ();
        // The new trees replace the old ones, so locations added only to the old trees and not to
        // logicalLocs are dropped.
        yITree = new IntervalTree<LocationLogical> ();



        // Every location reachable by name is inserted again, so logicalLocs is the source the
        // trees are rebuilt from.
        LinkedList<LinkedList<LocationLogical>> llocs = new LinkedList<LinkedList<LocationLogical>> (logicalLocs.values());

        for (LinkedList<LocationLogical> llWithName : llocs) {

            for (LocationLogical ll : llWithName) {
                insertLLocationDataInTrees(ll);
            }

        }

        // build() is called only here, after all intervals are added.
        xITree.build();
        yITree.build();


    }

    /**
     * This method receives two objects, that must be locations (types or logicals),
     * and will compare them by their semantic definition.
     * A logical location is compared through its associated type.
     *
     * @param loc1 a location element to compare eg:LocationType or LocationLogical
     * @param loc2 a location element to compare eg:LocationType or LocationLogical
     * @return -2 if any of the objects is not a LocationLogical or LocationType,
     * otherwise the relation between the (associated) types as given by findRelationForTypes
     */
    public int findRelationBetween(Object loc1, Object loc2) {

        // Null fails both instanceof tests, so a null argument gives -2 here.
        if (!(loc1 instanceof LocationType || loc1 instanceof LocationLogical)) return -2;
        if (!(loc2 instanceof LocationType || loc2 instanceof LocationLogical)) return -2;

        if ( (loc1 instanceof LocationType) && (loc2 instanceof LocationType)) {

            return findRelationForTypes( (LocationType) loc1,  (LocationType) loc2);

        }
        if ( (loc1 instanceof LocationLogical) && (loc2 instanceof LocationLogical)) {

            return findRelationForLogicalLocs( (LocationLogical) loc1,  (LocationLogical) loc2);

        }

        // Reached only with one type and one logical location, since both mixed checks above
        // returned.
        if ( (loc1 instanceof LocationLogical)) {//witch implies loc2 is a LocationType

            LocationType otherType = ((LocationLogical)loc1).getAssociatedType();

            return findRelationForTypes(otherType, (LocationType)loc2);

        }
        //in this case so the loc1 is a LocType and loc2 is locLogic
        LocationType otherType = ((LocationLogical)loc2).getAssociatedType();
        // A logical location with a null associated type reaches findRelationForTypes as null and
        // gives -2.
        return findRelationForTypes((LocationType)loc1, otherType);


    }

    /**
     * Returns the location that the given name refers to.
     * First try to get a type with the name, if no type is found
     * then try to find a logical location with that name.
     * Will return null if no location with same name exists.
     *
     * @param name The name of the location searched
     * @return A location object from the found, a null object if not found or a list containing a single location if a type was found by the name
     * 
     */
    public List findLocationNamed(String name) {

        //first search for aspecific type
        LocationType loc = findLocationType(name);

        // Types win over logical locations: if a name is used by both, the logical locations are
        // not returned.
        if (loc != null) {
            //create the list to return
            List locs = new LinkedList();
            locs.add(loc);
            return locs;
        }
        else {//if the type wasent found try to get some logicalloc whith same name
            // Returns the stored list itself, or null if the name is unknown.
            return findLocationsLogical(name);
        }


    }



    /**
     * Creates and returns a point based om the given coord,
     * using this handler's geometry factory.
     * @param coord the coordinate of the point
     */
    public Point createPoint(Coordinate coord) {

        // Points made here use the handler's SRID, so they match the geometries built by this
        // handler.
        return geometryFactory.createPoint(coord);


    }

    /**
     * If some time you want to eliminate the single Handler instance,
     * for any reason, call this method!
     * Just a method to facilitate the tests and recreation of handler...
     */
    public void erase() {
        // Only the static reference is cleared; handlers already held by callers keep working, and
        // the next getInstance makes a new one.
        handlerInstance = null;
    }

    /**
     * Main method to be used in tests phase
     * @param args
     */
    public static void main(String[] args) {

        //Init and create handler
        LocationHandler lh = new LocationHandler(0);

        //create one type
        lh.addLocationType("tipo");

        //crete some logical locations
        Coordinate c1[] = new Coordinate[5];
        // A closed ring of five coordinates: four corners and the first one repeated.
        c1[0] = new Coordinate(-2, 2);
        c1[1] = new Coordinate(4, 2);
        c1[2] = new Coordinate(4, 5);
        c1[3] = new Coordinate(-2, 5);
        c1[4] = new Coordinate(-2, 2);

        lh.createLogicalPolygon("a1", "tipo", c1, null);


        // A triangle needs four coordinates because the ring must end where it starts.
        Coordinate c2[] = new Coordinate[4];
        c2[0] = new Coordinate(0, 3);
        c2[1] = new Coordinate(3, 3);
        c2[2] = new Coordinate(1.5, 7);
        c2[3] = new Coordinate(0, 3);

        lh.createLogicalPolygon("a2", "tipo", c2, null);


        Coordinate c3[] = new Coordinate[5];
        c3[0] = new Coordinate(6, 1);
        c3[1] = new Coordinate(7, 1);
        c3[2] = new Coordinate(7, 2);
        c3[3] = new Coordinate(6, 2);
        c3[4] = new Coordinate(6, 1);

        lh.createLogicalPolygon("a3", "tipo", c3, null);


        Coordinate c4[] = new Coordinate[4];
        c4[0] = new Coordinate(5, 1);
        c4[1] = new Coordinate(7, 1);
        c4[2] = new Coordinate(7, 3);
        c4[3] = new Coordinate(5, 1);

        lh.createLogicalPolygon("a4", "tipo", c4, null);

        // Only a4 contains this point; see the worked example in getLocationsContaining.
        Coordinate p = new Coordinate(6.5, 2.2);


        List<LocationLogical> locs = lh.getLocationsContaining(p);
        for (LocationLogical ll : locs) System.out.println(ll.getName());

        System.out.println("x-Tree");
        System.out.println(lh.xITree.toString());
        System.out.println("y-Tree");
        System.out.println(lh.yITree.toString());








    }


}
