/*
 * Builds the detailed-diagnosis rows for heap memory usage. Only for a site name starting with
 * "+Heap Memory Usage", it takes the heap details from the JvmMemoryDetailsTest, turns each
 * "^"-separated entry into a row joined by fieldSep and uploads the rows.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class JvmMemoryDetailsTest_DD extends EgTest_DD {
  private boolean uploadStatus = false;

  //-----Constructor---------------------------------------------------//
  
  public JvmMemoryDetailsTest_DD(String s) { super(s); }

  //-----Current utilized memory detail------------------------------//
  
  public void Currently_used_memory_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest) {
    	
	    JvmMemoryDetailsTest agentlessJVM = (JvmMemoryDetailsTest)egTest;
	    
	    if(siteName.startsWith("+Heap Memory Usage")){
	    	ArrayList heapHistoInfo = agentlessJVM.getHeapHistoInfo(); //Get Heap Dump Info from JvmMemoryDetailsTest class
		    // A null list, as when the MAT thread has not finished, or an empty one means nothing
		    // is uploaded.
		    if(heapHistoInfo == null || heapHistoInfo.size() == 0) return;
		    int sz = heapHistoInfo.size();
		    String s2 = "";
		    String s1 = "";
		    for(int i = 0; i < sz; i++){
		       s2 = "";
		       s1 = ((String)heapHistoInfo.get(i)).toString();
		       // StringTokenizer drops empty fields, so "a^^b" yields two columns, not three.
		       StringTokenizer st = new StringTokenizer(s1, "^");
		       if(st.hasMoreTokens()){
		          s2 = s2 + st.nextToken();
		       }
		       while(st.hasMoreTokens()){
		          s2 = s2 + fieldSep + st.nextToken();
		       }
		       if(s2.length() > 0) addLine(s2);
		     }
			 try{
				uploadStatus = uploadResults(methodName,measureName,targetHost,reportingName,portNo,siteName,info,msmtHost,msmtTime);
			 }catch (Exception e) { e.printStackTrace(); }
		 }
	}
}
