/*
 * Reports mail session configuration from the domain XML handled by the inherited
 * WebLogicConfigBase members, one measure per session with values for the five attributes in
 * paraName. With no server name it loads everything through computeValues(true) and
 * getConfigListAll. Otherwise it reads the inherited data after computeValues(false). A false
 * result or any exception sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLMailSessionInfo_cf extends WebLogicConfigBase {
	
	public WLMailSessionInfo_cf(String args[]) {
		
		  super(args);
		  setMeasureCount(6); 
		  setConfigInfoTestFlag(true);
		  
	}//end of WLMailSessionInfo_cf()
	
	public void computeMeasures(Hashtable params){
		// The order of these names fixes the order of the values inside each measure.
		String paraName[] = {"Name","DeploymentOrder","JNDIName","Properties","Notes"};
	
		ArrayList measureList = new ArrayList();
		try{
			// A null or "none" server name selects the all-sessions path.
			if(strServerName == null || "none".equalsIgnoreCase(strServerName)){
				if(!computeValues(true)) {
					configError = true;
					return;
				}
				//only MailSession
				String pathList[] = {"Domain>MailSession"};
				// Restricts the XML lookup to mail session entries before the data is fetched.
				xmlConfig.setRequired(pathList);
				Hashtable h_MailSession = EgXmlConfig.getConfigListAll(xmlConfig.getDataAll("MailSession"), "Domain>MailSession",paraName); 
				Enumeration e_mailSession = h_MailSession.keys();
				String property = "";
				while(e_mailSession.hasMoreElements()){
						property  = (String)e_mailSession.nextElement();
						ArrayList measures = (ArrayList)h_MailSession.get(property);
		
						// The table key itself becomes the measure name; Hashtable enumeration
						// order is unspecified, so measures may be added in any order.
						addNewMeasure(property,measures);
				}
			}
			else{
				if(!computeValues(false)) {
					configError = true;
					return;
				}
				Hashtable h_MailSessionDetails = EgXmlConfig.getConfigList(data, "Domain>MailSession",paraName);
				Enumeration e_MailSession = h_MailSessionDetails.keys();
				String property = "";
				while(e_MailSession.hasMoreElements()){
						property  = (String)e_MailSession.nextElement();
						ArrayList measures = (ArrayList)h_MailSessionDetails.get(property);
						// Keys here are ">"-separated paths; the first token is skipped and the
						// second names the measure, so "Domain>X" gives "X", and a key without ">"
						// throws and is caught below.
						StringTokenizer st = new StringTokenizer(property, ">");
						st.nextToken(); //Domain
						String mailSession = st.nextToken(); 

						addNewMeasure(mailSession,measures);
				}
			}
		}
		catch(Exception e){
			// Sessions already added stay; the remaining ones are not reported.
			e.printStackTrace();
			configError = true;
		}
	}//end of computeMeasures(Hashtable)
	/**
	* Standalone method for testing.
	* @param <B>args</B>  Input to <code>WLMailSessionInfo_cf</code>.
	*/
	public static void main(String args[]) {
		 WLMailSessionInfo_cf thisTest = new WLMailSessionInfo_cf(args);
		 thisTest.computeMeasures(new Hashtable());
  } //end of main()
}
