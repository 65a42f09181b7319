/*
 * Reports one state code for each Fibre Channel adapter, keyed by node and adapter name.
 * computeMeasures connects and pages through fcp-adapter-get-iter ten records at a time, passing
 * each response's next-tag back until none is returned or a page is empty. It maps each adapter's
 * state text to a number, passes it to addNewMeasure, and then closes the connection.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluFcpAdaptTest extends NAUSDCluBase {
	
	public NetCluFcpAdaptTest(String param_array[]) {
		super(param_array);
		// One value per adapter: its state code.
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
			logToErrorFile("Error :","NetCluFcpAdaptTest ","Connection is null");
			printOut("Error","NetCluFcpAdaptTest Connection is null");
			return;
		}
		} catch(Exception e) {
			logToErrorFile("Error :","NetCluFcpAdaptTest error occured while connecting ",e.toString());
			printOut("Error","NetCluFcpAdaptTest error occured while connecting:" + e.toString());
			e.printStackTrace();	        		
		}
			
		try
		{
			NaElement input = new NaElement("fcp-adapter-get-iter");

			NaElement out = null;
			NaElement xmlo = null;
			NaElement attributesChildList = null;			

			int noOfRecords = 0;
			String nextTag="";	
			//do until tag
			while(nextTag!=null){
			 input = new NaElement("fcp-adapter-get-iter");
			 input.addNewChild("max-records", "10");
			 if(!nextTag.equals(""))
			    {input.addNewChild("tag", nextTag);}			
			out = execONTAPI(s,input);
			if(out==null)
			{
				closeConnection(s);
				printOut("DEBUG","NetCluFcpAdaptTest output is null");
				return;
				}
			nextTag= out.getChildContent("next-tag");
			noOfRecords = out.getChildIntValue("num-records",0);
			// An empty page ends paging even when a next-tag was returned.
			if(noOfRecords<=0)
			{
				break;
			}				
			xmlo = out.getChildByName("attributes-list");
			List attributesList = xmlo.getChildren();
			Iterator attribStatus = attributesList.iterator();
				
			 
		   while(attribStatus.hasNext())
		     {
		    	NaElement outxml = (NaElement)attribStatus.next();
		        
		        String pname = null;
		        String node_name = null;
		        String fcAdapterStatus = null;
		        String adapterKey = null;
		        String node = null;
		        String padapt = null;

				
		        pname = outxml.getChildContent("adapter");
		       // adapter name alone is not unique; the key combines node and adapter
		        node_name = outxml.getChildContent("node");
				fcAdapterStatus = outxml.getChildContent("state");
				// Records with no state are skipped.
				if(fcAdapterStatus == null)
				{
					continue;
				}

				adapterKey = null;
				// An adapter missing either its node or its adapter name gets no measure. Names
				// are trimmed, so node " n1 " and adapter "0c" are keyed as "n1/0c".
				if(node_name!=null && node_name.trim().length()>0 && pname!=null && pname.trim().length()>0){
					node = node_name.trim();
					padapt = pname.trim();
					adapterKey = node + "/" + padapt;				
				 ArrayList<Double> temp = new ArrayList<Double>();			
				
				// Exact, case-sensitive match on ten state strings mapped to codes 0 through 9;
				// for example, "link not connected" gives 6 and "offline" gives 9.
				if(fcAdapterStatus.equals("startup")){
					temp.add (new Double(0));
				}else if(fcAdapterStatus.equals("online")){
					temp.add (new Double(1));
				}else if(fcAdapterStatus.equals("initializing firmware")){
					temp.add (new Double(2));
				}else if(fcAdapterStatus.equals("waiting for link up")){
					temp.add (new Double(3));
				}else if(fcAdapterStatus.equals("uninitialized")){
					temp.add (new Double(4));
				}else if(fcAdapterStatus.equals("resetting")){
					temp.add (new Double(5));
				}else if(fcAdapterStatus.equals("link not connected")){
					temp.add (new Double(6));
				}else if(fcAdapterStatus.equals("link disconnected")){
					temp.add (new Double(7));
				}else if(fcAdapterStatus.equals("offlined by user/system")){
					temp.add (new Double(8));
				}else if(fcAdapterStatus.equals("offline")){
					temp.add (new Double(9));
				}
					addNewMeasure(adapterKey,temp);		
			    }
		       
		      }
			
	
		}}catch(Exception e){
			logToErrorFile("Error :","NetCluFcpAdaptTest error occured in computeMeasure ",e.toString());
			printOut("Error","NetCluFcpAdaptTest error occured in computeMeasure:" + e.toString());		
			e.printStackTrace();
		}			
		 // Reached after normal paging and after an exception in the loop, so the connection is
		 // closed on both paths.
		 closeConnection(s);
		
	}//compute measure
  public static void main(String[] args) {
	NetCluFcpAdaptTest xAdapt = new NetCluFcpAdaptTest(args);
	Hashtable H = new Hashtable();
	xAdapt.computeMeasures(H);		
   }
}
