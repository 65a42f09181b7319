import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Trends and aggregates VNXeLUNTest class
 */

public class VNXeLUNTest_DD extends EgTest_DD
{
	boolean uploadStatus	= false;
	Hashtable ddHashtable	= null;  

	String className = getClass().getName();
	
	/**
	 * Default constructor
	 * @param _name
	 */
	public VNXeLUNTest_DD(String _name)
	{
		super(_name);
		System.out.println( className +" constructor called" );
	}
	
	/**
	 * Complements the data for aggregation
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param testObj
	 */
	public void healthStatus_dd(String methodName,
			String measureName, String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime,
			String state, EgTest testObj)  {
		System.out.println("healthStatus method() called");
		try {
			
			 // testObj must be a VNXeLUNTest; a wrong type is caught and the upload below still
			 // runs.
			 ddHashtable = ((VNXeLUNTest)testObj).vnxeLUNDDHT;							
			   
			 String id="";
			 // A "+" prefix is removed to form the table key; without it the key is "".
			 if (info.startsWith("+")) {
				 id = info.substring(1, info.length());				
			 }			
			 ArrayList ddBuffer = (ArrayList) ddHashtable.get(id);				
			
			if(ddBuffer==null||ddBuffer.size()<1){
				// Missing or empty detail rows return before any upload.
				return;
			}
			
			for (int i = 0; i < ddBuffer.size(); i++) {
				addLine((String) ddBuffer.get(i));
			}
		} catch (Exception e) {
			System.out.println("Exception in "+className+".healthStatus_dd():" + e.toString());
			e.printStackTrace();
		}
		/*** Do not change anything after this statement***/
		try {
					
			// Runs even after an exception in the lookup above, uploading whatever lines were
			// added.
			uploadStatus = uploadResults(methodName, measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus){
				return;
			}
		}catch (Exception e) {
			logToErrorFile("Error","Exception while uploading "+className);			
			e.printStackTrace();
		}
	}

	/** This method is a trend / aggregation
	 *  complementary of the totalIOPS measure in VNXeLUNTest class
	 * 
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param testObj
	 */
	public void totalIOPS_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest testObj) 
	{
		// Each _dd method reads its own table in VNXeLUNTest, and some printed names differ from
		// the method names.
		System.out.println("Totcalls method() called");
	    		
		try
		{
			// Keyed by info, not portNo or msmtTime. The table is read as it stands when
			// this runs.
			Hashtable ddHT=((VNXeLUNTest)testObj).vnxeTotalIOPSDDHT;
			
			String eVar="";
			// A "+" prefix is removed to form the key; any other info gives "", which normally
			// matches nothing.
			if(info.startsWith("+"))
			{
				eVar=info.substring(1,info.length());	
			}
			
			
			
			ArrayList list1=null;			
			list1=(ArrayList)ddHT.get(eVar);
			
			if(list1==null||list1.size()<1)
			{
				// No rows means an early return, so uploadResults is never called for this entity.
				return;
			}
			for(int j=0;j<list1.size();j++)
			{
				addLine((String)list1.get(j));	
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+ className +".totalIOPS_dd():" + e.toString());
			e.printStackTrace();		
		}
		
		
		
		/*** Do not change anything after this statement***/
		try
		{
			// targetHost is not passed here; this overload takes the nine listed arguments in this
			// order.
			uploadStatus = uploadResults(methodName, measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

			if(uploadStatus)
			{
				return;
			}
		}		
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading "+className);
			e.printStackTrace();			
					
		}
				
	}

	/** This method is a trend / aggregation
	 *  complementary of the readIOPS measure in VNXeLUNTest class
	 * 
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param testObj
	 */
	public void readIOPS_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest testObj) 
	{
		System.out.println("readsRate_dd method() called");
	    		
		try
		{
			// Same lookup as totalIOPS_dd, but on the read IOPS table.
			Hashtable ddHT=((VNXeLUNTest)testObj).vnxeReadIOPSDDHT;
			
			String eVar="";
			if(info.startsWith("+"))
			{
				eVar=info.substring(1,info.length());	
			}
			
			
			
			ArrayList list1=null;			
			list1=(ArrayList)ddHT.get(eVar);
			
			if(list1==null||list1.size()<1)
			{
				return;
			}
			for(int j=0;j<list1.size();j++)
			{
				addLine((String)list1.get(j));	
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+ this.className +".readIOPS_dd():" + e.toString());
			e.printStackTrace();		
		}
		
		
		
		/*** Do not change anything after this statement***/
		try
		{
			// Runs even if the lookup threw, so lines added before the failure are uploaded.
			uploadStatus = uploadResults(methodName, measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

			if(uploadStatus)
			{
				return;
			}
		}		
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading "+this.className);
			e.printStackTrace();			
					
		}
				
	}


	
	
	/** This method is a trend / aggregation
	 *  complementary of the writeIOPS measure in VNXeLUNTest class
	 * 
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param testObj
	 */
	public void writeIOPS_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest testObj) 
	{
		System.out.println("writesRate_dd method() called");
	    		
		try
		{
			// Same lookup as totalIOPS_dd, but on the write IOPS table.
			Hashtable ddHT=((VNXeLUNTest)testObj).vnxeWriteIOPSDDHT;
			
			String eVar="";
			if(info.startsWith("+"))
			{
				eVar=info.substring(1,info.length());	
			}
			
			
			
			ArrayList list1=null;			
			list1=(ArrayList)ddHT.get(eVar);
			
			if(list1==null||list1.size()<1)
			{
				return;
			}
			for(int j=0;j<list1.size();j++)
			{
				addLine((String)list1.get(j));	
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+ className +".writeIOPS_dd():" + e.toString());
			e.printStackTrace();		
		}
		
		
		
		/*** Do not change anything after this statement***/
		try
		{
			uploadStatus = uploadResults(methodName, measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

			if(uploadStatus)
			{
				return;
			}
		}		
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading "+className);
			e.printStackTrace();			
					
		}
				
	}

	
	/** This method is a trend / aggregation
	 *  complementary of the responseTime measure in VNXeLUNTest class
	 * 
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param testObj
	 */
	public void responseTime_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest testObj)
	{
		System.out.println("averageReadSize_dd method() called");
		
	try
	{
		// Same lookup as totalIOPS_dd, but on the response time table; the message printed above
		// names another measure.
		Hashtable ddHT=((VNXeLUNTest)testObj).vnxeResponseTimeDDHT;
		
		String eVar="";
		if(info.startsWith("+"))
		{
			eVar=info.substring(1,info.length());	
		}
		
		
		
		ArrayList list1=null;			
		list1=(ArrayList)ddHT.get(eVar);		
		
		if(list1==null||list1.size()<1)
		{
			return;
		}
		for(int j=0;j<list1.size();j++)
		{
			addLine((String)list1.get(j));	
		}
	}
	catch(Exception e)
	{
		System.out.println("Exception in "+ className +".responseTime_dd():" + e.toString());
		e.printStackTrace();		
	}
	
	
	
	/*** Do not change anything after this statement***/
	try
	{
		uploadStatus = uploadResults(methodName, measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

		if(uploadStatus)
		{
			return;
		}
	}		
	catch(Exception e)
	{
		logToErrorFile("Error","Exception while uploading "+className);
		e.printStackTrace();			
				
	}
	
	}

	
	/**
	 * This method is a trend / aggregation
	 *  complementary of the queueLength measure in VNXeLUNTest class
	 * 
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param testObj
	 */
	public void queueLength_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest testObj)
	{
		System.out.println("averageWriteSize_dd method() called");
		
	try
	{
		// Same lookup as totalIOPS_dd, but on the queue length table; the message printed above
		// names another measure.
		Hashtable ddHT=((VNXeLUNTest)testObj).vnxeQLengthDDHT;
		
		String eVar="";
		if(info.startsWith("+"))
		{
			eVar=info.substring(1,info.length());	
		}
		
		
		
		ArrayList list1=null;			
		list1=(ArrayList)ddHT.get(eVar);		
		
		if(list1==null||list1.size()<1)
		{
			return;
		}
		for(int j=0;j<list1.size();j++)
		{
			addLine((String)list1.get(j));	
		}
	}
	catch(Exception e)
	{
		System.out.println("Exception in "+ className +".queueLength_dd():" + e.toString());
		e.printStackTrace();		
	}
	
	
	
	/*** Do not change anything after this statement***/
	try
	{
		uploadStatus = uploadResults(methodName, measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

		if(uploadStatus)
		{
			return;
		}
	}		
	catch(Exception e)
	{
		logToErrorFile("Error","Exception while uploading "+className);
		e.printStackTrace();			
				
	}
	
	}


	
	/**
	 * This method is a trend / aggregation
	 *  complementary of the readBandwidth measure in VNXeLUNTest class
	 * 
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param testObj
	 */
	public void readBandwidth_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest testObj) 
	{
		System.out.println("dataReads_dd method() called");
	    		
		try
		{
			// The read bandwidth rows come from the table named for data reads.
			Hashtable ddHT=((VNXeLUNTest)testObj).vnxeDataReadsDDHT;
			
			String eVar="";
			if(info.startsWith("+"))
			{
				eVar=info.substring(1,info.length());	
			}
			
			
			
			ArrayList list1=null;			
			list1=(ArrayList)ddHT.get(eVar);
			
			if(list1==null||list1.size()<1)
			{
				return;
			}
			for(int j=0;j<list1.size();j++)
			{
				addLine((String)list1.get(j));	
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+ className +".readBandwidth_dd():" + e.toString());
			e.printStackTrace();		
		}
		
		
		
		/*** Do not change anything after this statement***/
		try
		{
			uploadStatus = uploadResults(methodName, measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

			if(uploadStatus)
			{
				return;
			}
		}		
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading "+className);
			e.printStackTrace();			
					
		}
				
	}
	
	/**
	 * This method is a trend / aggregation
	 *  complementary of the writeBandwidth measure in VNXeLUNTest class
	 * 
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param testObj
	 */
	public void writeBandwidth_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest testObj) 
	{
		System.out.println("dataWrites_dd method() called");
	    		
		try
		{
			// The write bandwidth rows come from the table named for data writes.
			Hashtable ddHT=((VNXeLUNTest)testObj).vnxeDataWritesDDHT;
			
			String eVar="";
			if(info.startsWith("+"))
			{
				eVar=info.substring(1,info.length());	
			}
			
			
			
			ArrayList list1=null;			
			list1=(ArrayList)ddHT.get(eVar);
			
			if(list1==null||list1.size()<1)
			{
				return;
			}
			for(int j=0;j<list1.size();j++)
			{
				addLine((String)list1.get(j));	
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in "+ className +".writeBandwidth_dd():" + e.toString());
			e.printStackTrace();		
		}
		
		
		
		/*** Do not change anything after this statement***/
		try
		{
			// Runs after the lookup even if it threw; an early return above skips it.
			uploadStatus = uploadResults(methodName, measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

			if(uploadStatus)
			{
				return;
			}
		}		
		catch(Exception e)
		{
			logToErrorFile("Error","Exception while uploading "+className);
			e.printStackTrace();			
					
		}
				
	}

}
