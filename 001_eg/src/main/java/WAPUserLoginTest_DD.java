/*
 * Produces the detailed-diagnosis lines behind WAPUserLoginTest's three measures: all connected
 * clients, newly connected clients and disconnected clients. Each method casts the EgTest it
 * receives to WAPUserLoginTest, reads the rows and lists that computeMeasures left in its fields,
 * adds one fieldSep-joined line per client with addLine, and then calls uploadResults. These
 * methods therefore have to run after computeMeasures on the same test object. A failure while
 * building lines is logged, and the upload is still attempted with whatever lines were already
 * added.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WAPUserLoginTest_DD extends EgTest_DD{
	boolean uploadStatus=false;
	/**
	 * Holds the last test object cast by any of the methods; each method reassigns it before use.
	 */
	private WAPUserLoginTest obj = null;
	
	public WAPUserLoginTest_DD(String args){
		super(args);		
	}
	
	public void Tot_Logged_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
	        String siteName, String info, String msmtHost, String msmtTime, String state, EgTest EgTest) {
		
		
		try{
			obj = (WAPUserLoginTest) EgTest;
			Hashtable hstatus = obj.ddHashtable;
			
			StringBuffer line=null;
			Enumeration enumHash=hstatus.keys();
			while(enumHash.hasMoreElements())
			{
				ArrayList perRow;
				String macrow=(String)enumHash.nextElement();
				 perRow=(ArrayList)hstatus.get(macrow);
				// Columns 0, 1, 3 and 4 are written, giving MAC, connected-at, uptime and SSID.
				if((perRow!=null) && (perRow.size()>0))
				{
					
					line=new StringBuffer();
					for(int i=0;i<perRow.size();i++)
					{	
						// the stats time column is not displayed
						if(i==2)
							continue;
						String row=(String)perRow.get(i);
						line.append(row+fieldSep);
					}
					String temp = line.toString();
					// Removes the separator added after the last column, so a row [m, c, t, u, s]
					// becomes "m" + fieldSep + "c" + fieldSep + "u" + fieldSep + "s".
					addLine(temp.substring(0,temp.lastIndexOf(fieldSep)));
				}
			}
			
		}catch (Exception ie) {
			logToErrorFile("Error",
				"WAPUserLoginTest_DD"+ ie.toString());
			System.out.println("[WAPUserLoginTest_DD] index Exception:"
				+ ie.toString());
			ie.printStackTrace();
			
		}
		try {
			
			uploadStatus = uploadResults( methodName,
				measureName, reportingName, portNo,
				siteName, info, msmtHost,
				msmtTime, state);
				// The upload status is only printed; the method ends either way.
				System.out.println("WAPUserLoginTest_DD uploadStatus:"+uploadStatus);
				
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			logToErrorFile("Error",
				"Exception while uploading");
		}

	}
	
	public void New_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
	   String siteName, String info, String msmtHost, String msmtTime, String state, EgTest EgTest)
	{
		try{
			obj = (WAPUserLoginTest) EgTest;
			Hashtable hstatus = obj.ddHashtable;
			ArrayList newUsrList=obj.newUsrList;
			
		// An empty newUsrList, as on the first poll, adds no lines, but the upload below still
		// runs.
		if(newUsrList.size()>0 && newUsrList!=null)
		{
			Enumeration enumNewUsr=hstatus.keys();
			while(enumNewUsr.hasMoreElements()){
			String macrow=(String)enumNewUsr.nextElement();
			ArrayList newUsrRow=(ArrayList)hstatus.get(macrow);
			if((newUsrRow!=null) && (newUsrRow.size()>0))
			{
			 String newMac=(String)newUsrRow.get(0);
				boolean str=newUsrList.contains(newMac);
				if(str)
				{	
					// Position 4 of the row holds the SSID name or "-".
					String status=(String)newUsrRow.get(4);
					String temp =newMac+fieldSep+status;
					addLine(temp);
					}
				}
				
				}
			}
		}catch (Exception ie) {
			logToErrorFile("Error",
				"WAPUserLoginTest_DD"+ ie.toString());
			System.out.println("[WAPUserLoginTest_DD] index Exception:"
				+ ie.toString());
			ie.printStackTrace();
			
		}
		try {
			
			uploadStatus = uploadResults( methodName,
				measureName, reportingName, portNo,
				siteName, info, msmtHost,
				msmtTime, state);
				System.out.println("WAPUserLoginTest_DD uploadStatus:"+uploadStatus);
				
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			logToErrorFile("Error",
				"Exception while uploading");
		}
	}
	
	public void Disconnected_users_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
	   String siteName, String info, String msmtHost, String msmtTime, String state, EgTest EgTest)
	{
		
	try{
			StringBuffer line=null;
			obj = (WAPUserLoginTest) EgTest;
			// disconnHash holds rows from the previous poll, so these lines carry all five
			// columns, including the stats time from when the client was last seen.
			Hashtable hstatus = obj.disconnHash;
			ArrayList disConnectList=obj.disConnectList;
		if(disConnectList.size()>0 && disConnectList!=null)
		{
			Enumeration enumhash=hstatus.keys();
			while(enumhash.hasMoreElements()){
			String disRow=(String)enumhash.nextElement();
			ArrayList disConnectedRow =(ArrayList)hstatus.get(disRow);
			if(disConnectedRow!=null && disConnectedRow.size()>0){
			line=new StringBuffer();
			for(int i=0;i<disConnectedRow.size();i++)
				{
					String row=(String)disConnectedRow.get(i);
					line.append(row+fieldSep);
				}
			String temp = line.toString();
			addLine(temp.substring(0,temp.lastIndexOf(fieldSep)));
			}
		}
		}
	}catch (Exception ie) {
			logToErrorFile("Error",
				"WAPUserLoginTest_DD"+ ie.toString());
			System.out.println("[WAPUserLoginTest_DD] index Exception:"
				+ ie.toString());
			ie.printStackTrace();
			
		}
		try {
			
			uploadStatus = uploadResults( methodName,
				measureName, reportingName, portNo,
				siteName, info, msmtHost,
				msmtTime, state);
				System.out.println("WAPUserLoginTest_DD uploadStatus:"+uploadStatus);
				
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			logToErrorFile("Error",
				"Exception while uploading");
		}
	}

}
