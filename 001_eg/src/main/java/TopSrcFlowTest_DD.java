/*
 * Serves the drill-down rows for one published source. The source key is taken from info and its
 * rows are read from the TopSrcFlowTest instance's htDD_TopSrcFlowTest. Each row is written with
 * addLine as six fields joined by fieldSep, and uploadResults then sends the lines.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Hashtable;

public class TopSrcFlowTest_DD extends EgTest_DD{

	public TopSrcFlowTest_DD(String testName){
		super(testName);
	}
	boolean uploadStatus = false;

	/**
	 * thisTest must be a TopSrcFlowTest; otherwise the cast throws and is caught, so no lines are
	 * added. The upload is attempted in every case.
	 */
	public void Total_Flow_Data_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, 
			String siteName, String info, String msmtHost, String msmtTime, String state, 
			EgTest thisTest) {

		String instanceName = null;
		try {
			if(info!=null && info.length()>1)
				instanceName = info.substring(1);

			Hashtable htDD_TopSrcFlowTest = ((TopSrcFlowTest) thisTest).htDD_TopSrcFlowTest;
			if (instanceName != null) {
				if (htDD_TopSrcFlowTest != null
						&& htDD_TopSrcFlowTest.containsKey(instanceName)){
					ArrayList tempVal = (ArrayList) htDD_TopSrcFlowTest.get(instanceName);
					ArrayList sortedVal = new ArrayList();
					if (tempVal != null) {
						// The rows are handed to the sorter as six columns and requested by column
						// 5, the packet count, in descending order.
						EgSorter s = new EgSorter(tempVal, 6);
						sortedVal = (ArrayList) s.sort(5, "Double", "desc");
					}
					if (sortedVal != null && sortedVal.size() > 0) {
						for (int z = 0; z < sortedVal.size(); z++) {
							ArrayList subFlwInf = (ArrayList) sortedVal.get(z);
							if(subFlwInf!=null && subFlwInf.size()>5){
								String sourceIPAddress = (String) subFlwInf
										.get(0);
								String sourceName = (String) subFlwInf.get(1);
								String desIPAddress = (String) subFlwInf
										.get(2);
								String destinationName = (String) subFlwInf
										.get(3);
								double flowInKb = (Double) subFlwInf.get(4);
								double packets = (Double) subFlwInf.get(5);

								// KB and packets are rounded to four decimals.
								String data = sourceIPAddress + fieldSep
										+ sourceName + fieldSep
										+ desIPAddress + fieldSep
										+ destinationName + fieldSep
										+ round(flowInKb, 4) + fieldSep
										+ round(packets, 4) ;
								addLine(data);
							}

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, 
					portNo, siteName, info, msmtHost, msmtTime, state);

			if (!uploadStatus) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
