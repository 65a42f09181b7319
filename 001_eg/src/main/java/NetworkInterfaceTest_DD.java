import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <code> NetworkInterfaceTest_DD </code> class extends the EgTest_DD class
 * to format and store the raw data obtained from NetworkInterfaceTest
 * test and renders the data for custom metrics (DD) for each interface.
 *
 */
public class NetworkInterfaceTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;

    /**
      * Constructor
      *
      * @param testName The test name
      *
      * @see EgTest_DD
      */
    public NetworkInterfaceTest_DD(String testName)
    {
        super(testName);
    }

    /**
      * This method is called by the Superclass EgTest_DD to perform any post- (Test->DD)
      * activities.
      * The raw data will be sorted and stored in a buffer before issuing a
      * command to upload the data.
      *
      * @param methodName The measure key.
      * @param measureName The detailed-diagnosis measure names.
      * @param targetHost The target host.
      * @param reportingName The reporting name.
      * @param portNo The port number.
      * @param siteName The site name.
      * @param info The info (descriptor).
      * @param msmtHost The measurement host.
      * @param msmtTime The measurement time.
      * @param state The state.
      * @param test The NetworkInterfaceTest that produced the data.
      *
      * @see EgTest_DD
      */
    public void Pct_bandwidth_used_dd(String methodName,
                                      String measureName,
                                      String targetHost,
                                      String reportingName,
                                      String portNo,
                                      String siteName,
                                      String info,
                                      String msmtHost,
                                      String msmtTime,
                                      String state,
				      EgTest test)
    {
		EgFS fs 		= null;
        try
        {
			// The test is cast to NetworkInterfaceTest, so passing any other EgTest subclass
			// throws ClassCastException; the catch below swallows it and upload still runs.
			boolean showdetails = ((NetworkInterfaceTest)test).showDetails;
			// dont upload DD if showdetails is false...
			if(showdetails == false){
				return;
			}

			// The first character of metric is dropped to get the interface name, so "XTotal"
			// becomes "Total"; an empty metric throws here and no lines are added.
			String iface_name = info.substring(1);
			// The detail table is a static field shared with NetFlowTest, so this reads whatever
			// that test stored last, keyed first by group and then by interface name.
			Hashtable htDD_networkinterface = NetFlowTest.htDD_networkinterface;
			if(htDD_networkinterface  == null || htDD_networkinterface.size() == 0){
				return;
			}

			Hashtable ht_tmp = (Hashtable)htDD_networkinterface.get(reportingName);
			// The aggregate "Total" row never gets detail lines, matched without regard to case.
			if(ht_tmp == null || ht_tmp.size() == 0 || iface_name.equalsIgnoreCase("Total")){
				return;
			}

			ArrayList al_tmp2 = (ArrayList)ht_tmp.get(iface_name);
			// Fewer than five entries means not even one complete record, so nothing is sorted or
			// written.
			if(al_tmp2 == null || al_tmp2.size() < 5){
				return;
			}

			// Records are flat runs of six values; the value at position 5 is the sort key,
			// compared as Double in descending order.
			int sortby = 5;
			String direction = "desc";
			String type = "Double"; // sort the values numerically

			ArrayList al_final_tmp = new ArrayList();
			if(al_tmp2 != null){
				// The 6 tells the sorter how many consecutive entries form one record, and must
				// match the stride of the loop below.
				EgSorter sorter = new EgSorter(al_tmp2,6);
				al_final_tmp = (ArrayList)sorter.sort(sortby, type, direction);
			}
			int k = 0;

			// Each step reads one six-value record: instance, name, three Doubles and a severity
			// string. A list whose length is not a multiple of six throws
			// IndexOutOfBoundsException on the last partial record, after earlier lines were
			// already added.
			for(k= 0; k < al_final_tmp.size() ; k+=6) {
				String tmp_instance =  (String)al_final_tmp.get(k);
				String ifname =  (String)al_final_tmp.get(k+1);
				double buf =  (Double)al_final_tmp.get(k+2);
				double pac =  (Double)al_final_tmp.get(k+3);
				double total =  (Double)al_final_tmp.get(k+4);
				String severity =  (String)al_final_tmp.get(k+5);
				addLine(tmp_instance + fieldSep + ifname + fieldSep + round(buf,4) + fieldSep
						+ round(pac,4) + fieldSep + round(total,4) + fieldSep
						+ severity );
			}
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        try
        {
            // Upload runs even after an exception above or an early return skipped adding lines?
            // No: the returns leave the method, so this is reached only after the first try block
            // completes or throws.
            uploadStatus = uploadResults(methodName,
                                         measureName,
                                         reportingName,
                                         portNo,
                                         siteName,
                                         info,
                                         msmtHost,
                                         msmtTime,
                                         state);
            if (!uploadStatus)
            {
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
	    	logToErrorFile("Error","Exception while uploading");
        }
    }
}
