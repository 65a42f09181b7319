/*
 * Counts the active and inactive subsystems on an IBM i system and keeps a detail row for each
 * subsystem in its group. listAllSubsystems lists every subsystem description object, drops those
 * whose object status byte matches one of four skip values, and wraps the rest as Subsystem
 * objects. computeMeasures refreshes each one and files it under ddActiveList or ddInActiveList by
 * its status. It then publishes the two list sizes as measures. Both lists are rebuilt on every
 * run and emptied by freeTest, and the command service is disconnected after success or failure.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ObjectDescription;
import com.ibm.as400.access.ObjectList;
import com.ibm.as400.access.Subsystem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AS400SubSystemTest extends GenericTest {

    private String userID = null;
    private String password = null;
    private String system = null;

    /**
     * Compared case-insensitively with each subsystem's status; any other status puts the
     * subsystem in neither list.
     */
    private String activeStr = "*ACTIVE";
    private String inActiveStr = "*INACTIVE";
    public boolean isActiveDD = false;

    /**
     * Each entry is an ArrayList of five strings: name, current active jobs, library, maximum
     * active jobs or "Infinity", and status.
     */
    public ArrayList ddActiveList = null;
    public ArrayList ddInActiveList = null;

    public AS400SubSystemTest(String[] args) {
        super(args);
        needAgentlessDD = true;
        system = this.getValueForParam("ServerName");
        userID = this.getValueForParam("UserID");
        password = this.getValueForParam("Password");


        String temp = this.getValueForParam("Show_active_DD");

        // Any value that is present and is not "false" or "no" (in any case) enables it: "Yes" or
        // "true" give true, while "NO" or a missing parameter give false.
        if (temp != null && !temp.equalsIgnoreCase("false") && !temp.equalsIgnoreCase("no")) {
            /*
             * the active jobs  DD is to  be shown
             */
            isActiveDD = true;
        } else {
            isActiveDD = false;
        }

        isNewDynamicInfoTest = true;
        setMeasureCount(measureCount);
    }

    /**
     * Resets both detail lists to empty lists rather than null.
     */
    public void freeTest() {
        ddActiveList = new ArrayList();
        ddInActiveList = new ArrayList();
    }


    public static void main(String args[]) {
        AS400SubSystemTest ss = new AS400SubSystemTest(args);
        Hashtable measureList = new Hashtable();
        ss.computeMeasures(measureList);
    }

    public void computeMeasures(Hashtable params) {

        AS400 as400 = null;
        // This local shadows the field of the same name, which is why the connection call uses
        // this.system.
        Subsystem system = null;
        String s = "";
        double activeJobs = 0;
        ArrayList alist = new ArrayList();

        try {

            as400 = AS400Helper.getAS400Instance(this.system, userID, password, this);

            Subsystem systems[] = listAllSubsystems(as400);
            int length = systems.length;
            if (length < 0) {
                as400.disconnectService(AS400.COMMAND);
                return;
            }

            // Recreated each run so rows from earlier runs are not counted again.
            ddActiveList = new ArrayList();
            ddInActiveList = new ArrayList();

            for (int i = 0; i < length; i++) {

                system = systems[i];

                if(system == null){
                    continue;
                }

                // The trimmed name feeds only the debug print; the rows use the untrimmed name
                // from getName.
                s = system.getName().trim();
                if(debug){
                    System.out.println("["+entity+"] name-->" + s);
                }
                // Subsystems that no longer exist are skipped and reported on standard output.
                if (!system.exists()) {
                    System.out.println("["+entity+"] No such subsystem: " + system.getPath());
                    continue;
                }

                // Loads the subsystem's current attributes so the getters below return fresh
                // values.
                system.refresh();

                String SSname=system.getName();

                if(SSname == null){

                    System.out.println("["+entity+"] subsystem name does not exists !" );
                    continue;

                }


                String status= system.getStatus();

                String serverJobName= String.valueOf(system.getMonitorJob());
                if(status == null){

                System.out.println("["+entity+"] subsystem status does not exists for subsystem name =>"+SSname );
                continue;
                }

                // Active rows store the job count as a whole number: 12.0 becomes "12".
                if (status.equalsIgnoreCase(activeStr)) {

                    activeJobs = system.getCurrentActiveJobs();
                    alist = new ArrayList();
                    alist.add(SSname);

                    alist.add("" + (long)activeJobs);

                    alist.add(system.getLibrary());

                    double maxJobs = system.getMaximumActiveJobs();
                    // A maximum of -1 is shown as "Infinity"; other values keep the double text,
                    // so 50 becomes "50.0".
                    if (maxJobs == -1) {
                        alist.add(new String("Infinity"));
                    } else {
                        alist.add(new Double(maxJobs).toString());
                    }
                    alist.add(status);
                    ddActiveList.add(alist);
                }

                if (status.equalsIgnoreCase(inActiveStr)) {

                    alist = new ArrayList();
                    alist.add(SSname);

                    double jobs = system.getCurrentActiveJobs();


                    // Unlike active rows, this keeps the double text of the count, for example
                    // "0.0".
                    alist.add(""+jobs);

                    alist.add(system.getLibrary());

                    double maxJobs = system.getMaximumActiveJobs();
                    if (maxJobs == -1) {
                        alist.add(new String("Infinity"));
                    } else {
                        alist.add(new Double(maxJobs).toString());
                    }
                    alist.add(status);
                    ddInActiveList.add(alist);
                }


            }
            if(debug){
                System.out.println("AS400SubSystemTest ddActiveList ="+ddActiveList);
                System.out.println("AS400SubSystemTest ddInActiveList ="+ddInActiveList);
            }

            // Measures are the active count followed by the inactive count; 40 active and 3
            // inactive give [40.0, 3.0].
            int size1 = ddActiveList.size();
            int size2 = ddInActiveList.size();

            ArrayList al = new ArrayList();
            al.add(new Double((double) size1));
            al.add(new Double((double) size2));

            if(debug){
                System.out.println("AS400SubSystemTest MeasureList ="+al);
            }
            addNewMeasure(al);
            as400.disconnectService(AS400.COMMAND);

        } catch (Exception e) {

            // Logs the stack trace, releases the command service when connected, and adds no
            // measure for this run.
            String error = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, error);

            if (as400 != null) {
                as400.disconnectService(AS400.COMMAND);
            }

        }
    }

    /**
     * Returns one Subsystem for each listed subsystem description whose status byte is not one of
     * the four skipped values, or an empty array when none remain. Each Subsystem holds only its
     * path until it is refreshed.
     */
    public Subsystem[] listAllSubsystems(AS400 as400) throws Exception {
        Vector list = new Vector(20);
        // Lists objects of type *SBSD under *ALL names in *ALL libraries.
        ObjectList allSubSystem = new ObjectList(as400, "*ALL", "*ALL", "*SBSD");

        // Clears the default attribute set so that only the ids added below are retrieved.
        allSubSystem.clearObjectAttributesToRetrieve();

        // now add the required object attributes
        int[] attrIds = {10000, 10001, 10002, 701, 304};

        for (int i = 0; i < attrIds.length; i++) {
            allSubSystem.addObjectAttributeToRetrieve(attrIds[i]);
        }


        System.out.println(allSubSystem.getLength());
        Enumeration objects = allSubSystem.getObjects();

        while (objects.hasMoreElements()) {

            ObjectDescription object = (ObjectDescription) objects.nextElement();
            // Each of the four values checked below is reported on standard error with the
            // object's name, library, type and path, and the object is left out of the result.
            byte b =  object.getStatus();
            if(debug){
                System.out.println("subsystem-->"+object.getName());
                System.out.println("b1-->"+b );
            }

            // no authority
            if (b == -63) {

                System.err.println("["+entity+"]STATUS_NO_AUTHORITY -- > "+object.getName()+" --> "+object.getLibrary()+" --> "+object.getType()+" --> "+object.getPath());
                continue;
            }
            // damaged
            if (b == -60) {
                 System.err.println("["+entity+"]STATUS_DAMAGED -- > "+object.getName()+" --> "+object.getLibrary()+" --> "+object.getType()+" --> "+object.getPath());
                continue;
            }
            // locked
            if (b == -45) {
                 System.err.println("["+entity+"]STATUS_LOCKED -- > "+object.getName()+" --> "+object.getLibrary()+" --> "+object.getType()+" --> "+object.getPath());
                continue;
            }
            // partially damaged
            if (b == -41) {
                 System.err.println("["+entity+"]STATUS_PARTIALLY_DAMAGED -- > "+object.getName()+" --> "+object.getLibrary()+" --> "+object.getType()+" --> "+object.getPath());
                continue;
            }

            System.out.println(object.getName() + " --> " + object.getLibrary() + " --> " + object.getType() + " --> " + object.getPath());
            // Only the path is passed; the attributes are loaded later by refresh in
            // computeMeasures.
            list.addElement(new Subsystem(as400, object.getPath()));

        }
        // Sized to the kept objects, so the array has no null slots.
        Subsystem[] systems = new Subsystem[list.size()];
        list.toArray(systems);
        return systems;
    }
}
