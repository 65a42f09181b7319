/*
 * Adds detail lines to a measure before uploading it, taking the text from the NAUSDVolTest
 * instance passed as obj2. Error_volume_dd reads one error string from errorDDTbl. Volume_count_dd
 * picks one of the three top-volume tables by the text in siteName and adds each string in the
 * list it finds there. Both methods strip a leading "+" from siteName to form the lookup key, and
 * both call uploadResults after the lookup whether or not it succeeded.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NAUSDVolTest_DD extends EgTest_DD {
	boolean uploadStatus=false;
	/**
	 * Set from obj2 on each call; a failed cast is caught and logged like any other lookup error.
	 */
	private NAUSDVolTest obj=null;
	public NAUSDVolTest_DD(String args)  {
		super(args);
		System.out.println("NAUSDVolTest_DD");
	}


	/**
	 * Adds the error text recorded for the volume named in siteName. Upload is attempted even if
	 * the lookup failed.
	 */
	public void  Error_volume_dd(String methodName, String measureName, String targetHost,
            String reportingName, String portNo, String siteName,
            String info, String msmtHost, String msmtTime,
            String state, EgTest obj2) {
		
		try{
			 obj=(NAUSDVolTest)obj2;
			// Only volumes with a critical condition have an entry, so for other volumes the
			// lookup finds nothing and no line is added.
			Hashtable errorDDTbl=obj.errorDDTbl;
			 
			 int size=0;
			 if(errorDDTbl!=null)
				 size=errorDDTbl.size();
			 if(errorDDTbl!=null && size>0){
				 String key=new String(siteName);
				 // A leading "+" on siteName is stripped so the key matches the volume name used in
				 // errorDDTbl.
				 if(siteName.startsWith("+"))
				 {
					 key=siteName.substring(1,siteName.length());
				 }
				 String value=(String)errorDDTbl.get(key);
				 if(value!=null && value.length()>0)
				 addLine(value);
			 }
		 }catch(Exception e){
			 logToErrorFile("Error", "VolTest_DD "+e.toString());
			 e.printStackTrace();
		 }
		try{
			 uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			 if(uploadStatus==true)
			 {
			 }
		 }catch(Exception e){
			 e.printStackTrace();
			 logToErrorFile("Error", "Exception while uploading");
		 }
	}
	/**
	 * Adds the detail lines for one of the aggregated top-volume rows and then uploads. The table
	 * is chosen by the text in siteName, and the entry is then fetched by the whole siteName
	 * without a leading "+", so the tables built by getDDList are looked up with that same text.
	 */
	public void Volume_count_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state,EgTest obj2) {
		 try{
			 
			 Hashtable V_dd=new Hashtable();
		     obj=(NAUSDVolTest)obj2;
		     // These strings match TOP_UTILIZED_INFO, TOP_BUSY_INFO and TOP_SLOW_INFO and are
		     // checked in this order. Any other siteName leaves an empty table, so no lines are
		     // added.
		     if(siteName.indexOf("Highly utilized volumes")>-1)
		     {
		    	 V_dd=obj.Utilized_dd;
		     }
		     else if(siteName.indexOf("Busy volumes")>-1)
		     {
		    	 V_dd=obj.Busy_dd;
		     }
		     else if(siteName.indexOf("Slow volumes")>-1)
		     {
		    	 V_dd=obj.slow_dd;
		     }
		     System.out.println("[NAUSDVolTEst_DD]info===>"+siteName +" measure====>"+V_dd);
			 
			 int size=0;
			 if(V_dd!=null)
				 size=V_dd.size();
			 if(V_dd!=null && size>0){
				 String key=new String(siteName);
				 if(siteName.startsWith("+"))
				 {
					 key=siteName.substring(1,siteName.length());
				 }
				 ArrayList value=(ArrayList)V_dd.get(key);
				 int innsize=0;
				 if(value!=null)
					 innsize=value.size();
				 // Each non-empty string in the list becomes one line, in list order.
				 for(int i=0;i<innsize;i++)
				 { 
					 String value1=(String)value.get(i);
					 if(value1!=null && value1.length()>0)
					 addLine(value1);
				 }
			 }
		 }catch(Exception e){
			 logToErrorFile("Error","slowLunDD "+e.toString());
			 e.printStackTrace();
		 }
		 try{
			 // Runs even when the lookup threw, so the measure is still uploaded, just without
			 // detail lines.
			 uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			 if(uploadStatus==true)
			 {
			 }
		 }catch(Exception e){
			 e.printStackTrace();
			 logToErrorFile("Error", "Exception while uploading");
		 }
	}
	
}
