/*
 * Lists the disk detail lines for one drill-down request, then sends them. The passed test object
 * holds tables that map a disk group name to a list of text lines. Each method strips a leading
 * "+" from info, looks up that name's list and adds every non-empty entry through addLine. It then
 * calls uploadResults even if the lookup failed, so a drill-down is still sent, with whatever
 * lines were added. The two methods differ only in the table they read: prefaildd or replacedd.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NAUSDRaidTest_DD extends EgTest_DD 
{
	boolean uploadStatus = false;
	private NAUSDRaidTest	obj = null;

	public NAUSDRaidTest_DD(String name)
	{
		super(name);
		System.out.println("NAUSDRaidTest_DD");
	}
	
	/**
	 * The obj field is overwritten on each call. It must be a NAUSDRaidTest, or the cast throws;
	 * that exception is caught and logged, and the upload still runs.
	 */
	public void Prefailed_disks_dd(String methodName,String measureName, String targetHost, String reportingName,String portNo, String siteName,String info,String msmtHost, String msmtTime, String state,EgTest obj)
    {
        try
        {
        		this.obj = (NAUSDRaidTest)obj;
				Hashtable disk = this.obj.prefaildd;
				int nos = 0;
				if(disk!=null) nos = disk.size();

				if(disk!=null && nos>0)
				{
					String name = new String(info);
					// Both "+grp" and "grp" look up the same key, "grp".
					if(info.startsWith("+"))
							name = info.substring(1,info.length());

					ArrayList disks = (ArrayList)disk.get(name);
					nos = 0;
					if(disks!=null) nos = disks.size();

					String res = null;

					for(int j=0;j<nos;j++)  {
	                        res = (String)disks.get(j);
	                        // Null and empty entries add no line.
	                        if(res==null || res.length()<=0) continue;
	                        
	                        addLine(res);
					}
				}
        }
        catch(Exception e)
        {
	        logToErrorFile("Error"," NAUSDRaidTest_DD Prefailed_disks DD "+e.toString());
	        e.printStackTrace();
        }
        try{
        	// This runs after the try block above, so a failure while gathering lines never
        	// prevents the upload.
        	uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
        	if (uploadStatus){ 
        		return;
        	}
    	}catch(Exception e){
    		e.printStackTrace();
    		logToErrorFile("Error","Exception while uploading");
    	}
    }
    
    public void Replacing_disks_dd(String methodName,String measureName, String targetHost, String reportingName,String portNo, String siteName,String info,String msmtHost, String msmtTime, String state,EgTest obj)
    {
        try
        {
        	this.obj = (NAUSDRaidTest)obj;
			// Same steps as Prefailed_disks_dd, but reading the replacedd table instead of
			// prefaildd.
			Hashtable disk = this.obj.replacedd;
			int nos = 0;
			if(disk!=null) nos = disk.size();

			if(disk!=null && nos>0)
			{
				String name = new String(info);
				if(info.startsWith("+"))
						name = info.substring(1,info.length());

				ArrayList disks = (ArrayList)disk.get(name);
				nos = 0;
				if(disks!=null) nos = disks.size();

				String res = null;
				for(int j=0;j<nos;j++)  {
	                    res = (String)disks.get(j);
	                    if(res==null || res.length()<=0) continue;

	                    addLine(res);
				}
			}
        }
        catch(Exception e)
        {
	        logToErrorFile("Error","NAUSDRaidTest_DD Replacing_disks DD "+e.toString());
	        e.printStackTrace();
        }
        try{
        	uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
        	if (uploadStatus){ 
        		return;
        	}
    	}catch(Exception e){
    		e.printStackTrace();
    		logToErrorFile("Error","Exception while uploading");
    	}
    }
}
