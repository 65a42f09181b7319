/*
 * Turns the per-account triplets left in an OraExpDateTest into detail rows, with one method per
 * measure. Each method casts the given test object and writes one line per account: user name,
 * expiry date and days, joined by fieldSep. It then uploads those lines with the supplied
 * measurement context.
 */
import java.util.ArrayList;

public class OraExpDateTest_DD extends EgTest_DD {
	boolean uploadStatus=false;
	/**
	 * Holds the last test object cast by either method; each call overwrites it.
	 */
	private OraExpDateTest obj=null;
	
	
	public OraExpDateTest_DD(String testName) {
		super(testName);
		
	}
	
	public void Expired_Users_dd(String methodName,
			   				  String measureName,
							  String targetHost,
							  String reportingName,
							  String portNo,
							  String siteName,
							  String info,
							  String msmtHost,
							  String msmtTime,
							  String state,
							  EgTest egTestObject)
	{
		
	try{
		// A test object of another type throws ClassCastException here. It is logged, and the
		// upload below still runs with whatever lines were added.
		obj=(OraExpDateTest)egTestObject;

		ArrayList expired_al=obj.expired_al;

		if(expired_al!=null && expired_al.size()>0)
		{
			// Steps by three because computeMeasures appends each account as name, date and days,
			// so i+1 and i+2 stay in range for lists it built.
			for(int i=0;i<expired_al.size();i=i+3)
			{ 
				String uName= (String)expired_al.get(i);
				String newExpiDate = (String)expired_al.get(i+1);
				String expiredRem= (String)expired_al.get(i+2);
				// For an expired account the third field is the positive days since expiry, for
				// example 7.0.
				addLine(uName+fieldSep+newExpiDate+fieldSep+expiredRem);
			 }
		   }
		 
	}catch(Exception ex)
	{
		logToErrorFile("Error","OraExpDateTest_DD"+ex.toString());
		System.out.println("[OraExpDateTest_DD] index Exception:"+ex.toString());
		ex.printStackTrace();

	}
	
	 try {
		 // The upload is attempted even when the list was null or empty, and an exception from it
		 // is only logged.
		 uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		 System.out.println("OraExpDateTest_DD uploadStatus:"+uploadStatus);
		 if(uploadStatus){
			 return;
		 }
	 } catch (Exception e) {
		 e.printStackTrace();
		 logToErrorFile("Error", "Exception while uploading");
	   }
	

	}

	public void Nearing_Expiry_dd(String methodName,
			   				  String measureName,
							  String targetHost,
							  String reportingName,
							  String portNo,
							  String siteName,
							  String info,
							  String msmtHost,
							  String msmtTime,
							  String state,
							  EgTest egTestObject)
	{
		
	try{
		obj=(OraExpDateTest)egTestObject;

		ArrayList nearingExpiry_al=obj.nearingExpiry_al;

		if(nearingExpiry_al!=null && nearingExpiry_al.size()>0)
		{
			for(int i=0;i<nearingExpiry_al.size();i=i+3)
			{ 
				String uName= (String)nearingExpiry_al.get(i);
				String newExpiDate = (String)nearingExpiry_al.get(i+1);
				String expiredRem= (String)nearingExpiry_al.get(i+2);
				// Here the third field is the days left as the query returned them, for example 3.
				addLine(uName+fieldSep+newExpiDate+fieldSep+expiredRem);
			 }
		   }
		 
	}catch(Exception ex)
	{
		logToErrorFile("Error","OraExpDateTest_DD"+ex.toString());
		System.out.println("[OraExpDateTest_DD] index Exception:"+ex.toString());
		ex.printStackTrace();

	}
	
	 try {
		 uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		 System.out.println("OraExpDateTest_DD uploadStatus:"+uploadStatus);
		 if(uploadStatus){
			 return;
		 }
	 } catch (Exception e) {
		 e.printStackTrace();
		 logToErrorFile("Error", "Exception while uploading");
	   }
	

	}
}
