/*
 * Reports per-transaction workload measures from the session data that the base class collects
 * under "TRANSACTIONS". The constructor reads an optional comma list of transaction codes from the
 * Include_TCodes parameter. computeMeasures first reports those codes in the configured order, and
 * reports placeholder values for any that had no activity. It then reports every other transaction
 * in the data, skipping the ones already added. For each transaction it pulls the metrics named in
 * finalMetricsList, in that order, and replaces any that are missing with NaDbl.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapTranLdTest
    extends AsAbapSessBase {

  //final metrics list is in the parent class.

  ArrayList includedTransList = new ArrayList();

  public AsAbapTranLdTest(String[] args) {
    super(args);
    setMeasureCount(finalMetricsList.size());
    String includeParam = getValueForParam("Include_TCodes");
    if (includeParam != null && !includeParam.equalsIgnoreCase("none")) {
      StringTokenizer sToke = new StringTokenizer(includeParam, ","); ;
      String trimmedToken = null;
      while (sToke.hasMoreTokens()) {
        // For example, " va01, me21n " gives [VA01, ME21N].
        trimmedToken = sToke.nextToken().trim().toUpperCase();
        includedTransList.add(trimmedToken);
      }

      printOut("included Trans list is " + includedTransList.toString());
      //get the tcodes and put into the config list.
    }
    isDynamicInfoTest = true;
  }

  public void computeMeasures(Hashtable params) {
    // params is ignored.
    Hashtable retrievedDataHash = getData("TRANSACTIONS");
    printOut("AsAbapTranLdTest : Done with getdata from base") ;

    Enumeration keys = retrievedDataHash.keys();
    String nextKey = null;
    Hashtable nextHash = null;
    ArrayList nextList = null;

      Double nextDouble = null;


    // Lookups compare the upper-cased code with upper-cased data keys, so any key case matches.
    for (int k = 0; k < includedTransList.size(); k++) {
      // Each configured code is reported even without data, so it always shows up as a measure; a
      // code listed twice is added twice.
      nextKey = (String) includedTransList.get(k);
      nextHash = findIgnoreCase(retrievedDataHash, nextKey);
      if (nextHash == null) {
        printOut("No activity from included Tran " + nextKey + ". Adding dummy measures");
        addNewMeasure(nextKey, dummyMeasuresList);
      }
      else {
         nextList = new ArrayList();
        for (int j = 0; j < finalMetricsList.size(); j++) {
          nextDouble = (Double) nextHash.get( (String) finalMetricsList.get(j));
          if (nextDouble == null) {
            nextDouble = NaDbl; //NA
          }
          nextList.add(nextDouble);
        }
        printOut("Adding measures for included Tran " + nextKey + ": " + nextList.toString());
        addNewMeasure(nextKey, nextList);
      }
    }

    // All the included transactions are added; now add the remaining ones.


    while (keys.hasMoreElements()) {
      nextKey = (String) keys.nextElement();
      // Compares the upper-cased data key with the upper-cased include list, so a transaction
      // already reported in the first loop is not added again.
      if (includedTransList.size() > 0 && includedTransList.contains(nextKey.toUpperCase())) {
        //already added this one.
        printOut("Already added measure for included Tran " + nextKey);
        continue;
      }
      nextHash = (Hashtable) retrievedDataHash.get(nextKey);
      nextList = new ArrayList();
      for (int j = 0; j < finalMetricsList.size(); j++) {
        // The measure list always has finalMetricsList.size() entries, matching setMeasureCount in
        // the constructor.
        nextDouble = (Double) nextHash.get( (String) finalMetricsList.get(j));
        if (nextDouble == null) {
          nextDouble = NaDbl; //NA
        }
        nextList.add(nextDouble);
      }
      printOut("Adding measures for Tran " + nextKey + ": " + nextList.toString());
      addNewMeasure(nextKey, nextList);
    }

   }

  public static void main(String args[]) {

    for (int i = 0; i < args.length; i++) {

      if (args[i].equalsIgnoreCase("-password")) {

        String encPwd = args[i + 1];
        String decrPwd = EgCrypt.decrypt(encPwd);
        args[i + 1] = decrPwd;
        break;
      }

    }

    //FINAL METRICS LIST IS IN THE PARENT CLASS.
    AsAbapTranLdTest testinstance = null;
    String[] data = args;
    testinstance = new AsAbapTranLdTest(data);

    // Runs a single measurement cycle; addNewMeasure is still called here.
    testinstance.computeMeasures(new Hashtable());

  }

}
