/*
 * Builds the detailed diagnosis for an IIBExecGroupLogTest measure: it looks up the test's
 * h_patternsAL entry for the info name, walks its nested lists of strings, adds each non-blank
 * string as a line, then uploads them.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class IIBExecGroupLogTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	public IIBExecGroupLogTest_DD(String s){
		super(s);
	}

	public void Num_messages_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){

		IIBExecGroupLogTest b = (IIBExecGroupLogTest)test ;

		java.util.Hashtable ht = b.h_patternsAL ;
		if (ht == null || ht.size() == 0) {
			return ;
		}
		String realInfo = "";
		// Only an info starting with "+" is stripped to the key, so "+Errors" looks up "Errors".
		if(info.startsWith("+"))
		{
			realInfo = info.substring(1,info.length());

		}
		ArrayList al = (ArrayList)b.h_patternsAL.get(realInfo) ;

		if(al == null)
		{
			return ;
		}
		int c = al.size();
		for (int i=0;i<c;i++)
		{
			// Each element is itself a list of strings, and null inner lists are skipped.
			ArrayList arl = (ArrayList)al.get(i);
			if(arl == null) continue ;
			int d = arl.size();

			for (int j=0;j<d;j++){
				String xs = (String)arl.get(j) ;
				xs = xs.trim() ;
				if (xs.length()>0)
				{
					addLine(xs) ;
				}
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
