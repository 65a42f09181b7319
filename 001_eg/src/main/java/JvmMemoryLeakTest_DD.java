/*
 * Builds two detailed-diagnosis tables from a JvmMemoryLeakTest: one of the biggest objects by
 * retained size, one of leak suspects. Both methods take the already sorted "~"-separated rows,
 * rewrite each one with fieldSep between fields, add it as a line and upload the lines.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class JvmMemoryLeakTest_DD extends EgTest_DD {
	  private boolean uploadStatus = false;

	  //-----Constructor---------------------------------------------------//
	  
	  public JvmMemoryLeakTest_DD(String s) { super(s); }

	  //-----Current top "Instance Memory Consumers" detail------------------------------//
	  
	  public void Total_live_instances_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest) {
		    // The test instance passed in must be a JvmMemoryLeakTest, or the cast throws
		    // ClassCastException.
		    JvmMemoryLeakTest heapDump = (JvmMemoryLeakTest)egTest;
		    ArrayList heapDumpInfo = heapDump.getBiggestObjectsByRetainedSize(); //Get Heap Dump Top Consumers from JvmMemoryLeakTest class
		    // An empty list, as after a failed run, uploads nothing.
		    if(heapDumpInfo == null || heapDumpInfo.size() == 0) return;
		    int sz = heapDumpInfo.size();
		    String s2 = "";
		    String s1 = "";
		    for(int i = 0; i < sz; i++){
		       s2 = "";
		       s1 = ((String)heapDumpInfo.get(i)).toString();
		       // StringTokenizer skips empty fields, so "a~~b" becomes two columns; rows made by
		       // getSortedOutputList already have five non-empty fields.
		       StringTokenizer st = new StringTokenizer(s1, "~");
		       if(st.hasMoreTokens()){
		          s2 = s2 + st.nextToken();
		       }
		       while(st.hasMoreTokens()){
		          s2 = s2 + fieldSep + st.nextToken();
		       }
		       if(s2.length() > 0) addLine(s2);
		     }
			 // Upload failures are printed and not rethrown, so the caller is not told of them.
			 try{
				uploadStatus = uploadResults(methodName,measureName,targetHost,reportingName,portNo,siteName,info,msmtHost,msmtTime);
			 }catch (Exception e) { e.printStackTrace(); }
		 
	  }
	  
	  public void Leak_suspects_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest) {
		    JvmMemoryLeakTest heapDump = (JvmMemoryLeakTest)egTest;
		    // Same row building and upload as the biggest-objects table, but fed from the leak
		    // suspect list.
		    ArrayList heapDumpInfo = heapDump.getLeakSuspects(); //Get Heap Dump leakSuspects from JvmMemoryLeakTest class
		    if(heapDumpInfo == null || heapDumpInfo.size() == 0) return;
		    int sz = heapDumpInfo.size();
		    String s2 = "";
		    String s1 = "";
		    for(int i = 0; i < sz; i++){
		       s2 = "";
		       s1 = ((String)heapDumpInfo.get(i)).toString();
		       StringTokenizer st = new StringTokenizer(s1, "~");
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
