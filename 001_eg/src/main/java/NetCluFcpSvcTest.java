/*
 * Reports FCP service availability for each vserver. computeMeasures connects and pages through
 * fcp-service-get-iter ten records at a time until no next-tag comes back or a page is empty. For
 * each record it passes a single value, keyed by the vserver name, to addNewMeasure, and it closes
 * the connection at the end.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluFcpSvcTest extends NAUSDCluBase {

	
	public NetCluFcpSvcTest(String param_array[]) {
		super(param_array);
		setMeasureCount(1);
        isNewDynamicInfoTest = true;
	}
	
	public void computeMeasures(Hashtable params) {		
		NaServer s = null;		
		ArrayList attrList = new ArrayList();
		
	try
	{
		if((s = getConnection())==null){
			closeConnection(s);
			logToErrorFile("Error :","NetCluFcpSvcTest ","Connection is null");
			printOut("Error","NetCluFcpSvcTest Connection is null");
			return;
		}
		} catch(Exception e) {
			logToErrorFile("Error :","NetCluFcpSvcTest error occured while connecting ",e.toString());
			printOut("Error","NetCluFcpSvcTest error occured while connecting:" +e.toString());
            e.printStackTrace();
		}
		
		try {
			NaElement input = new NaElement("fcp-service-get-iter");

			NaElement out = null;
			int noOfRecords = 0;
			String nextTag="";	
			//do until tag
	        while(nextTag!=null){
	         input = new NaElement("fcp-service-get-iter");
	         input.addNewChild("max-records", "10");
		     if(!nextTag.equals(""))
		        {input.addNewChild("tag", nextTag);}
	         
		out = execONTAPI(s,input);
		if(out==null)
		{
			closeConnection(s);
			printOut("DEBUG","FcpSvcStaTest output is null");
			return;
			}
		nextTag= out.getChildContent("next-tag");
		noOfRecords = out.getChildIntValue("num-records",0);
		if(noOfRecords<=0)
		{
			printOut("DEBUG","FcpSvcStaTest noOfRecords:"+noOfRecords);
			break;
		}
		
		NaElement xmlo = out.getChildByName("attributes-list");
		List attributesList = xmlo.getChildren();
		Iterator attribStatus = attributesList.iterator();
		
       while(attribStatus.hasNext())
         {
			NaElement outxml = (NaElement)attribStatus.next();
			String fcp_svc = outxml.getChildContent("is-available");
			String node_nm = outxml.getChildContent("node-name");
			String vsrv_nm = outxml.getChildContent("vserver");
			// Printed for every record before the null check, so records that are skipped are
			// shown too.
			System.out.println("vServer:"+vsrv_nm+ " availability:"+fcp_svc);
			// Records without an availability value or a vserver name produce no measure.
			if(fcp_svc==null || vsrv_nm==null)
			{continue;}
			ArrayList<Double> temp = new ArrayList<Double>();
				
			// Inverted sense: "true" in any letter case gives 0 and anything else gives 1, so a
			// nonzero value means the service is not available.
			if(fcp_svc.equalsIgnoreCase("true")){
				temp.add (new Double(0));
			}else {
				temp.add (new Double(1));
			}
			addNewMeasure(vsrv_nm,temp);		
	     }
        }

		}catch(Exception e){
			logToErrorFile("Error :","NetCluFcpSvcTest error occured in computeMeasure",e.toString());
			printOut("Error","NetCluFcpSvcTest error occured in computeMeasure:" +e.toString());
            e.printStackTrace();
		}
		
		// The connection is closed on the normal path and after an exception in the loop.
		closeConnection(s);
		
	}//compute measure
  public static void main(String[] args) {
	NetCluFcpSvcTest xSrv = new NetCluFcpSvcTest(args);
	Hashtable H = new Hashtable();
	xSrv.computeMeasures(H);		
   }


}
