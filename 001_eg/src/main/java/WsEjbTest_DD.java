import java.util.ArrayList;
import java.util.Hashtable;

/**  WsEjbTest_DD 
 *   Generates the detailed diagnosis for the WsEjbTest and uploads it.
 *   @see WsEjbTest
 */

public class WsEjbTest_DD extends EgTest_DD {

  //  Public constructor for the class which invokes the constructor
  //  of the superclass, to set the common data required for the tests.

  public WsEjbTest_DD(String testName) {
	super(testName);
	
  }

  boolean uploadStatus = false; //Variable to record the status of upload results.

 /** 
  *  Provides the DD specific to Method_call_rate for the EJB group named in info.
  */

  public void Method_call_rate_dd(String methodName, String measureName, String targetHost,
                                          String reportingName, String portNo, String siteName,
                                          String info, String msmtHost,
                                          String msmtTime, String state,
                                          EgTest test){

	WsEjbTest ejbTest = (WsEjbTest) test;
	Hashtable dd = ejbTest.ejbDD;
	// Need to parse info before continuing
	if (dd == null) return;
	// The group name is the text after the first infoFieldSeparator in info. It must match the
	// group keys that WsEjbTest put in ejbDD.
	int innerindex = info.indexOf(EgConfigInfo.infoFieldSeparator);
	if (innerindex < 0) return;
	String ejbName = info.substring(innerindex+1);
	ArrayList dataList = (ArrayList )(dd.get(ejbName));
	if ((dataList == null) || (dataList.size() <= 0)) return;
	for (int i=0; i < dataList.size(); i++)	{
		String data = (String )(dataList.get(i));
		// Each "~" in a bean row becomes fieldSep, turning one stored row into one diagnosis line.
		String line = findAndReplace(data, "~", fieldSep);
		addLine(line);
	}
	try {
		/** Upload results of the DD onto the server     */
		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,	msmtTime, state);
		if (uploadStatus == true) return;
	}
	catch (Exception e) {logToErrorFile("Error", "Exception while uploading");}
	}

  /**
   * Replaces every occurrence of oldStr. oldStr must not be empty, or the loop never ends.
   */
  public String findAndReplace(String str, String oldStr, String newStr) {
	StringBuffer response = new StringBuffer();

	while (str.indexOf(oldStr) > -1) {
		response = response.append(str.substring(0, str.indexOf(oldStr)) + newStr);
		str = str.substring(str.indexOf(oldStr) + oldStr.length(), str.length());
	}
	if (str.length() > 0)
		response.append(str);

	return response.toString();
  }
}
