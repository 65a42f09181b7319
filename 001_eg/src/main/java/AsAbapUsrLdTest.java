/*
 * Reports one row of per-user metric values from the "USERS" data of AsAbapSessBase. The
 * constructor reads the Include_users parameter into an upper-cased list and sets the measure
 * count to the size of finalMetricsList. debugComputeMeasures reports the included users first, in
 * list order, giving dummy values to any that have no data, and then reports every other user in
 * the base data. Each row lists values in finalMetricsList order, with NaDbl where a metric is
 * absent. computeMeasures adds the rows as measures, while main only prints them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapUsrLdTest extends AsAbapSessBase {
    /**
     * Trimmed, upper-cased names from Include_users; stays empty when the parameter is missing or
     * equals "none" in any case.
     */
    ArrayList includedUsersList = new ArrayList() ;
    public AsAbapUsrLdTest(String[] args) {
        super(args);
        isDynamicInfoTest=true;
        String inclusions= getValueForParam("Include_users");
        // Example: "u1, Admin" gives [U1, ADMIN].
        if ((inclusions!= null) && !inclusions.equalsIgnoreCase("none")) {
            StringTokenizer inclusionTokens=new StringTokenizer(inclusions, ",");
            String aTok=null;
            while (inclusionTokens.hasMoreTokens()) {
                aTok=inclusionTokens.nextToken().trim();
                aTok=aTok.toUpperCase();
                includedUsersList.add(aTok);
            }

            printOut("included users list is "+ includedUsersList.toString());
        }
        // Each measure row has exactly one value per entry in finalMetricsList, so the measure
        // count is that size.
        int numMetrics = finalMetricsList.size();
        super.setMeasureCount(numMetrics);
    }

    public void computeMeasures(Hashtable params) {
        debugComputeMeasures(true);
    }

    /**
     * With addMeasure false the rows are built and printed but never added, which is how main runs
     * it.
     */
    public void debugComputeMeasures(boolean addMeasure){
        Hashtable dataFromBase=getData("USERS");
        printOut("AsAbapUsrLdTest : Done with getdata from base");

        Hashtable resultHash=null;
        Double metricVal;
        ArrayList metricArray;
        String dispName=null;
        //Process information for each included user
        for (int ind=0;ind<includedUsersList.size(); ind++) {
            dispName=(String)includedUsersList.get(ind);
            // Lookup compares the upper-cased name with upper-cased keys of the base data, so any
            // key case matches.
            resultHash=findIgnoreCase(dataFromBase, dispName);
            // An included user with no base entry still gets a row, taken from dummyMeasuresList,
            // so it is reported in every run.
            if (resultHash==null)  {
                //add it to the set of dummy measures
                printOut("No activity from included user "+ dispName +". Adding dummy measures");
                if (addMeasure)
                    addNewMeasure(dispName, dummyMeasuresList) ;
            }
            else {

                metricArray = new ArrayList();
                // Example: finalMetricsList [A, B] with only A in the user's table gives
                // [valueOfA, NaDbl].
                for (int metricCount=0; metricCount< finalMetricsList.size(); metricCount++) {
                    metricVal = (Double)resultHash.get((String)finalMetricsList.get(metricCount));
                    if (metricVal==null)
                        metricVal = NaDbl;
                    metricArray.add(metricVal);
                }
                printOut("Adding measures for included user "+dispName+" : "+metricArray.toString());
                //Now, add the measures for this dispName
                if (addMeasure) {
                    addNewMeasure(dispName,metricArray) ;
                }
            }
         }

  //Now add measures for all remaining users
        Enumeration resultsFromBase = dataFromBase.keys();
        while (resultsFromBase.hasMoreElements()) {
            dispName = (String)resultsFromBase.nextElement();

            // Keys are upper-cased before the check so included users are not reported twice.
            if ((includedUsersList.size() > 0) && includedUsersList.contains(dispName.toUpperCase())) {
                printOut("Already added measure for included user "+dispName);
                continue;
            }
            // Remaining users are looked up by their key exactly as stored, with no case change.
            resultHash=(Hashtable)dataFromBase.get(dispName);
            metricArray = new ArrayList();
            for (int metricCount=0; metricCount< finalMetricsList.size(); metricCount++) {
                metricVal = (Double)resultHash.get((String)finalMetricsList.get(metricCount));
                if (metricVal==null)
                    metricVal = NaDbl;
                metricArray.add(metricVal);
            }
            printOut("Adding measures for user "+dispName+" : "+metricArray.toString());
            //Now, add the measures for this dispName
            if (addMeasure)
                addNewMeasure(dispName,metricArray) ;
      }
    }


    public static void main(String[] args) {
        // Only the first "-password" is handled: the argument after it is replaced by
        // EgCrypt.decrypt's result before the constructor reads args.
        for (int i=0;i<args.length; i++) {
            if (args[i].equalsIgnoreCase("-password")) {
                args[i+1]=EgCrypt.decrypt(args[i+1]);
                break;
            }
        }
        AsAbapUsrLdTest usrTest= new AsAbapUsrLdTest(args);
        usrTest.debugComputeMeasures(false);
    }
}
