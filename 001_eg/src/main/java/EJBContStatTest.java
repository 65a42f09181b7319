/*
 * Converts nine cumulative counters for each EJB container into per-run differences divided by
 * 1000, and reports one row per container. computeMeasures picks the entries of
 * ejbContainerStatistics that belong to this target's host and port. It splits each entry into a
 * name and nine numbers and compares those numbers with the previous run's. Previous values live
 * in the static lastMeasures table as comma-joined text, so they outlast any one instance. For
 * each container, populateLastMeasures must load them into the nine _last fields before the
 * differences are taken, and saveLastMeasures writes the fields back afterwards.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class EJBContStatTest extends BaseClass4BESTests {
    
    //host-port-container name -> comma separated last values of the 9 measures
    private static Hashtable lastMeasures = new Hashtable();
    /**
     * Scratch copies of one container's previous counters, reloaded for each container by
     * populateLastMeasures and shared by every container in the loop; -1 means no previous value
     * is known.
     */
    private double dispatchPOA_last = -1, dispatchHome_last = -1, dispatchRemote_last = -1,
        dispatchBean_last = -1, resourceCommit_last = -1, synchronization_last = -1,
        loadClass_last = -1, orbActivate_last = -1, orbDeactivate_last = -1;
    
    public EJBContStatTest(String[] tempTestParts) {
        super(tempTestParts);
        // Nine values per row, matching the nine differences added to each lineList.
        setMeasureCount(9);
    }
    
    /**
     * Only keys of ejbContainerStatistics shaped as host-port-name and starting with this target's
     * host and port are used; a name holding "-" is skipped.
     */
    public void computeMeasures(Hashtable params) {
        // Called before ejbContainerStatistics is read below.
        getTheMeasures();

        final String EJB_CONTAINER_STATS_DELIMITER = ",";
        //there are 9 measures for every container instance
        final int NUMBER_OF_MEASURES = 9;
        final String TOKENIZER_DELIMITER = "-";
        
        //first fetch the appropriate container names for this host-port
        String hp = portNo;
        // For targetHost "h1" and portNo "7001" this gives "h1-7001", so a key "h1-7001-ContA"
        // yields container name "ContA" while "h1-7001-Cont-A" is skipped.
        String hostPort = targetHost + TOKENIZER_DELIMITER + hp;
        Vector ejbContainerNamesVector = new Vector();
        Enumeration ejbContainerNamesEnumeration = ejbContainerStatistics.keys();
        while(ejbContainerNamesEnumeration.hasMoreElements()) {
            String cont = (String)ejbContainerNamesEnumeration.nextElement();
            String hostPortPrefix = hostPort + TOKENIZER_DELIMITER;
            // The key must start with host-port; the rest is the container name, which must be
            // non-empty and hold no "-".
            if (cont.startsWith(hostPortPrefix) &&
                cont.length() > hostPortPrefix.length() &&
                cont.indexOf(TOKENIZER_DELIMITER, hostPortPrefix.length()) < 0
               ) {
                // Each entry becomes "name,values", so the tokenizer below sees the name as its
                // first token; the count check below drops any entry whose stored value does not
                // split into exactly nine comma-separated parts.
                ejbContainerNamesVector.add(
                    cont.substring(hostPortPrefix.length()) + EJB_CONTAINER_STATS_DELIMITER + 
                    ejbContainerStatistics.get(cont)
                ); 
            }
        }
        Enumeration e = ejbContainerNamesVector.elements();
        while(e.hasMoreElements()) {
            ArrayList lineList = new ArrayList();
            String orbLine = (String)e.nextElement();
            StringTokenizer orbStringTokenizer = new StringTokenizer(orbLine, EJB_CONTAINER_STATS_DELIMITER);
            // StringTokenizer skips empty tokens, so an empty field between two commas lowers the
            // count and drops the row rather than shifting the values.
            if (orbStringTokenizer.countTokens() != (1 + NUMBER_OF_MEASURES)) continue;
            String name = orbStringTokenizer.nextToken();
            // Must run before the differences: it loads this container's previous counters, or
            // sets all nine to -1 when none are stored.
            populateLastMeasures(hostPort + TOKENIZER_DELIMITER + name);
            double new_dispatchPOA = 0, new_dispatchHome = 0, new_dispatchRemote = 0,
                   new_dispatchBean = 0, new_resourceCommit = 0, new_synchronization = 0,
                   new_loadClass = 0, new_orbActivate = 0, new_orbDeactivate = 0;
            try {
                new_dispatchPOA = Double.parseDouble(orbStringTokenizer.nextToken());
                new_dispatchHome = Double.parseDouble(orbStringTokenizer.nextToken());
                new_dispatchRemote = Double.parseDouble(orbStringTokenizer.nextToken());
                new_dispatchBean = Double.parseDouble(orbStringTokenizer.nextToken());
                new_resourceCommit = Double.parseDouble(orbStringTokenizer.nextToken());
                new_synchronization = Double.parseDouble(orbStringTokenizer.nextToken());
                new_loadClass = Double.parseDouble(orbStringTokenizer.nextToken());
                new_orbActivate = Double.parseDouble(orbStringTokenizer.nextToken());
                new_orbDeactivate = Double.parseDouble(orbStringTokenizer.nextToken());
            }
            catch(NumberFormatException excep) {
                // A bad number skips the container before saveLastMeasures, so its stored previous
                // values stay as they were for the next run.
                continue;
            }
            //now, we must make sure that for each measure that the delta measures are correct ones
            if (dispatchPOA_last == -1) {
                // Only dispatchPOA_last is checked, so the first sample for a container reports -1
                // for all nine measures and only seeds the stored values.
                lineList.add(new Double(-1));
                lineList.add(new Double(-1));
                lineList.add(new Double(-1));
                lineList.add(new Double(-1));
                lineList.add(new Double(-1));
                lineList.add(new Double(-1));
                lineList.add(new Double(-1));
                lineList.add(new Double(-1));
                lineList.add(new Double(-1));
            }
            else {
                // Each measure is (new - previous) / 1000, or -1 when the counter went down: with
                // previous 5000, a new 7000 gives 2.0 and a new 4000 gives -1.
                lineList.add(new Double((new_dispatchPOA < dispatchPOA_last) ? -1:((new_dispatchPOA - dispatchPOA_last)/1000)));
                lineList.add(new Double((new_dispatchHome < dispatchHome_last) ? -1:((new_dispatchHome - dispatchHome_last)/1000)));
                lineList.add(new Double((new_dispatchRemote < dispatchRemote_last) ? -1:((new_dispatchRemote - dispatchRemote_last)/1000)));
                lineList.add(new Double((new_dispatchBean < dispatchBean_last) ? -1:((new_dispatchBean - dispatchBean_last)/1000)));
                lineList.add(new Double((new_resourceCommit < resourceCommit_last) ? -1:((new_resourceCommit - resourceCommit_last)/1000)));
                lineList.add(new Double((new_synchronization < synchronization_last) ? -1:((new_synchronization - synchronization_last)/1000)));
                lineList.add(new Double((new_loadClass < loadClass_last) ? -1:((new_loadClass - loadClass_last)/1000)));
                lineList.add(new Double((new_orbActivate < orbActivate_last) ? -1:((new_orbActivate - orbActivate_last)/1000)));
                lineList.add(new Double((new_orbDeactivate < orbDeactivate_last) ? -1:((new_orbDeactivate - orbDeactivate_last)/1000)));
            }
            addNewMeasure(name, lineList);
            //now, set the new to the last
            dispatchPOA_last = new_dispatchPOA;
            dispatchHome_last = new_dispatchHome;
            dispatchRemote_last = new_dispatchRemote;
            dispatchBean_last = new_dispatchBean;
            resourceCommit_last = new_resourceCommit;
            synchronization_last = new_synchronization;
            loadClass_last = new_loadClass;
            orbActivate_last = new_orbActivate;
            orbDeactivate_last = new_orbDeactivate;
            // Stored under the same host-port-name key that populateLastMeasures read, so the next
            // run compares against this sample.
            saveLastMeasures(hostPort + TOKENIZER_DELIMITER + name);
        }
    }
    
    /**
     * Loads the previous counters for reqdName into the nine _last fields, or sets them all to -1
     * when the key is absent; the stored text is what saveLastMeasures writes, with the nine
     * values in the field order used below.
     */
    private void populateLastMeasures(String reqdName) {
        if(lastMeasures.isEmpty() || !lastMeasures.containsKey(reqdName)) {
            dispatchPOA_last = -1;
            dispatchHome_last = -1;
            dispatchRemote_last = -1;
            dispatchBean_last = -1;
            resourceCommit_last = -1;
            synchronization_last = -1;
            loadClass_last = -1;
            orbActivate_last = -1;
            orbDeactivate_last = -1;
            return;
        }
        String measures = (String)lastMeasures.get(reqdName);
        int indexOfDelimiter = measures.indexOf(",");
        // Each step parses the text before the next comma and then drops it along with the comma;
        // eight values are cut this way, and the ninth is whatever remains at the end.
        dispatchPOA_last = Double.parseDouble(measures.substring(0, indexOfDelimiter));
        //shave of that part of string
        measures = measures.substring(indexOfDelimiter + 1);
        indexOfDelimiter = measures.indexOf(",");
        dispatchHome_last = Double.parseDouble(measures.substring(0, indexOfDelimiter));
        //shave of that part of string
        measures = measures.substring(indexOfDelimiter + 1);
        indexOfDelimiter = measures.indexOf(",");
        dispatchRemote_last = Double.parseDouble(measures.substring(0, indexOfDelimiter));
        //shave of that part of string
        measures = measures.substring(indexOfDelimiter + 1);
        indexOfDelimiter = measures.indexOf(",");
        dispatchBean_last = Double.parseDouble(measures.substring(0, indexOfDelimiter));
        //shave of that part of string
        measures = measures.substring(indexOfDelimiter + 1);
        indexOfDelimiter = measures.indexOf(",");
        resourceCommit_last = Double.parseDouble(measures.substring(0, indexOfDelimiter));
        //shave of that part of string
        measures = measures.substring(indexOfDelimiter + 1);
        indexOfDelimiter = measures.indexOf(",");
        synchronization_last = Double.parseDouble(measures.substring(0, indexOfDelimiter));
        //shave of that part of string
        measures = measures.substring(indexOfDelimiter + 1);
        indexOfDelimiter = measures.indexOf(",");
        loadClass_last = Double.parseDouble(measures.substring(0, indexOfDelimiter));
        //shave of that part of string
        measures = measures.substring(indexOfDelimiter + 1);
        indexOfDelimiter = measures.indexOf(",");
        orbActivate_last = Double.parseDouble(measures.substring(0, indexOfDelimiter));
        //shave of that part of string
        measures = measures.substring(indexOfDelimiter + 1);
        orbDeactivate_last = Double.parseDouble(measures);
    }
    
    /**
     * Writes the nine _last fields as one comma-joined string; Java's default double text, such as
     * "5000.0", is what Double.parseDouble reads back in populateLastMeasures.
     */
    private void saveLastMeasures(String reqdName) {
        lastMeasures.put(reqdName, 
        							dispatchPOA_last + "," + dispatchHome_last+ "," + dispatchRemote_last+ "," + dispatchBean_last + "," +
        							resourceCommit_last+ "," + synchronization_last+ "," +
        							loadClass_last+ "," + orbActivate_last + "," + orbDeactivate_last);
    }
}
