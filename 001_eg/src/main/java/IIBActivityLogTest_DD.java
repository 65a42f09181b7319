/*
 * Builds the detailed diagnosis for an IIBActivityLogTest pattern count: it looks up the detail
 * strings the test collected under the info name, adds each non-blank one as a line, then uploads
 * them.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class IIBActivityLogTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	public IIBActivityLogTest_DD(String s){
		super(s);
	}

	public void Num_messages_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){

		IIBActivityLogTest b = (IIBActivityLogTest)test ;

		java.util.Hashtable ht = b.patternsDDHT ;
		if (ht == null || ht.size() == 0) {
			return ;
		}
		String realInfo = "";
		// Only an info starting with "+" is stripped to the key, so "+Errors" looks up "Errors".
		if(info.startsWith("+")){

			realInfo = info.substring(1, info.length());

		}
		ArrayList al = (ArrayList)ht.get(realInfo) ;

		if(al == null){
			return ;
		}
		int d = al.size();

		for (int j=0;j<d;j++){
			String xs = (String)al.get(j) ;
			xs = xs.trim() ;
			if (xs.length()>0) {

				addLine(xs) ;
			}
		}

		try {
			// The upload result is kept in uploadStatus, and a thrown exception is printed and
			// logged as an upload error.
			uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state) ;
			if(!uploadStatus)return ;
		} catch (Exception e) {
			e.printStackTrace() ;
			logToErrorFile("Error","Exception while uploading") ;
		}
	}
}
