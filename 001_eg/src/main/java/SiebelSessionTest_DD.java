/*
 * Builds the detailed view for the session measure: it reads h_sessionTable from the
 * SiebelSessionTest passed in, adds each key as a line ordered by its stored count, and uploads
 * the lines. Nothing is added or uploaded when that table is null or empty.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public class SiebelSessionTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
    public SiebelSessionTest_DD(String testName) {
        super(testName);
    }
    /**
     * testObject must be a SiebelSessionTest, since the cast happens before the try block; later
     * exceptions are printed and leave uploadStatus unchanged.
     */
    public void Num_current_sessions_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObject) {      
        SiebelSessionTest st = (SiebelSessionTest) testObject;
         
		int[] arrCount = null;
		String[] arrUsers = null;
		           
		Hashtable usersTable = new Hashtable();
		String key = null;
		Double sessionTime = null;
		int count = 0;
        try { 
			if(st.h_sessionTable!=null && st.h_sessionTable.size()>0) {
				usersTable = st.h_sessionTable;
				// Parallel arrays of key and count, sized to the table and filled in enumeration
				// order; each Double count is truncated to an int.
				arrCount = new int[usersTable.size()];
				arrUsers = new String[usersTable.size()];
				
				double iCount = 0;
				for(Enumeration e = usersTable.keys(); e.hasMoreElements();) {
					key=(String)e.nextElement();
					sessionTime = (Double)usersTable.get((Object)key);
					if(sessionTime==null)
						continue;
					iCount = sessionTime.doubleValue();
					arrUsers[count] = key;
					arrCount[count] = (int)iCount;
					count++;
				}
				// sort by count, highest first
				for(int i=0 ; i<arrCount.length ; i++) {
					for(int j=0 ; j<i ; j++) {
								
						if(arrCount[i]>arrCount[j]) {
									
							// Both arrays are swapped together so each name stays paired with its
							// count.
							double temp = arrCount[i];
							arrCount[i] = arrCount[j];
							arrCount[j] = (int)temp;	
							String strTemp = arrUsers[i];
							arrUsers[i] = arrUsers[j];
							arrUsers[j] = strTemp;
						}
					}
				}
				// Lines are added highest count first and then uploaded with the caller's
				// arguments; the result is kept in uploadStatus.
				for(int i=0 ; i<arrUsers.length ; i++) {
					addLine(arrUsers[i]);
				}
					
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
