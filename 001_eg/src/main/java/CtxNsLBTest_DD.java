/*
 * Writes detail rows for one measure of CtxNsLBTest, then uploads the result. Both methods cast
 * the passed test to CtxNsLBTest and look up its ddHash by the measure's info value, with one
 * leading "+" removed. They add fieldSep-joined lines through addLine and then call uploadResults.
 * An empty or null ddHash returns before the upload. An exception while building rows is logged
 * and the upload still runs.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsLBTest_DD extends EgTest_DD
{

    boolean uploadStatus = false;
    /**
     * Holds the last test passed in; each call overwrites it.
     */
    private CtxNsLBTest obj = null;

    public CtxNsLBTest_DD(String testName)
    {
	super(testName);

    }

	public void Server_state_dd(String methodName, 
								String measureName,
								String targetHost,
								String reportingName, 
								String portNo,
								String siteName, 
								String info,
								String msmtHost, 
								String msmtTime,
								String state, EgTest est)
    {
	try {
	    obj = (CtxNsLBTest)est;
	    Hashtable ddHash = obj.ddHash;

		// This return leaves the whole method, so nothing is uploaded when ddHash is null or
		// empty.
		if(ddHash==null || ddHash.size()==0) return;

		String serverName = info ;

		if((serverName.startsWith("+"))) {
			serverName = serverName.substring(1,serverName.length());
		}

		ArrayList dataList = (ArrayList) ddHash.get(serverName);

		// The row is name, weight and IP address, each "-" when null; e.g. name "s1", weight 3 and
		// no IP give "s1", "3" and "-" joined by fieldSep.
		if((dataList!=null)&&(dataList.size()>=3)) {

			String lineTxt = "";
			String name = (String) dataList.get(0);
			Integer weight = (Integer) dataList.get(1);
			String ipAdd = (String) dataList.get(2);

			if(name==null){name="-";}
			String weightStr="-";
			if(weight!=null){weightStr=weight.intValue()+"";}
			if(ipAdd==null){ipAdd="-";}

			lineTxt = name + fieldSep + weightStr + fieldSep + ipAdd;

			addLine(lineTxt);
		}

	} catch (Exception e) {
		logToErrorFile("Error", " CtxNsLBTest_DD "+e.toString());
		e.printStackTrace();
	    
	}

	try {
	    uploadStatus = uploadResults(methodName, 
								    measureName,
								    reportingName, 
								    portNo,
								    siteName, 
								    info,
								    msmtHost, 
								    msmtTime,
								    state);

	    // Both branches return; the upload result is kept only in uploadStatus.
	    if (uploadStatus) {

		return;
	    }
	    return;
	} catch (Exception e) {
	    e.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");
	    return;
	}

    }

	public void Vserver_health_dd(String methodName, 
								  String measureName,
								  String targetHost,
								  String reportingName, 
								  String portNo,
								  String siteName, 
								  String info,
								  String msmtHost, 
								  String msmtTime,
								  String state, EgTest est)
    {
	try {
	    obj = (CtxNsLBTest)est;
	    Hashtable ddHash = obj.ddHash;

		if(ddHash==null || ddHash.size()==0) return;

		String serverName = info ;

		if((serverName.startsWith("+"))) {
			serverName = serverName.substring(1,serverName.length());
		}

		ArrayList dataList = (ArrayList) ddHash.get(serverName);

		// Needs positions 3 and 4, the vserver table and the gslb string.
		if((dataList!=null)&&(dataList.size()>=5)) {

			String lineTxt = "";
			Hashtable vsdataList = (Hashtable) dataList.get(3);
			String gslb = (String) dataList.get(4);

			// With no vservers, one row of five "-" fields followed by gslb is written, but only
			// when gslb is non-empty.
			if((vsdataList==null) || (vsdataList.size()==0)){

				if(gslb!=null && gslb.length()!=0){
					lineTxt = "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-"
						+ fieldSep + gslb;
					addLine(lineTxt);
				}

			}

			String vsName, vsState, avgSvrTTFB, avgSvrTTFB2;

			for (Enumeration vsKeys = vsdataList.keys(); vsKeys.hasMoreElements(); )
			{

				vsName = (String)vsKeys.nextElement();
				ArrayList vsVal = (ArrayList) vsdataList.get(vsName);

				// Each vserver entry needs four values: a state string, an Integer and two
				// strings; shorter entries are skipped. A null gslb becomes "-" at the first row
				// and stays so for later rows.
				if((vsVal==null) || ( vsVal.size()<4)){
					continue;
				}

				vsState = (String)vsVal.get(0);
				Integer integer = (Integer)vsVal.get(1);
				avgSvrTTFB = (String)vsVal.get(2);
				avgSvrTTFB2 = (String)vsVal.get(3);

				if(vsState==null){ vsState = "-";}


				String integerStr = "-";
				if(integer!=null){ integerStr = integer.intValue() + "";}

				if(avgSvrTTFB==null){ avgSvrTTFB = "-";}
				if(avgSvrTTFB2==null){ avgSvrTTFB2 = "-";}
				if(gslb==null){ gslb = "-";}

				lineTxt =  vsName  + fieldSep + vsState + fieldSep + integerStr +  fieldSep + avgSvrTTFB + fieldSep 
										+ avgSvrTTFB2 + fieldSep + gslb ;

				addLine(lineTxt);
			}
		}

		

	} catch (Exception e) {
		logToErrorFile("Error", " CtxNsLBTest_DD "+e.toString());
		e.printStackTrace();
	    
	}

	try {
	    uploadStatus = uploadResults(methodName, 
								    measureName,
								    reportingName, 
								    portNo,
								    siteName, 
								    info,
								    msmtHost, 
								    msmtTime,
								    state);

	    if (uploadStatus) {

		return;
	    }
	    return;
	} catch (Exception e) {
	    e.printStackTrace();
	    logToErrorFile("Error", "Exception while uploading");
	    return;
	}

	}

}
