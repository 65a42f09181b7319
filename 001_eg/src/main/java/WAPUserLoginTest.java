/*
 * Tracks which wireless clients are connected to the access point across polls and reports three
 * measures: the connected count, newly seen clients and clients that left. computeMeasures reads a
 * client column, an uptime column and two SSID columns through getMeasure, turns each client index
 * into a colon-separated hex MAC with getMACAddress, and builds one row per client in ddHashtable.
 * It compares this poll's MAC list with prevList to fill newUsrList and disConnectList, and copies
 * the departed clients' old rows into disconnHash. WAPUserLoginTest_DD reads these fields after
 * computeMeasures has run, so the instance must persist between polls.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class WAPUserLoginTest extends EgSnmpGenericTest {
	/**
	 * Rows of the latest poll keyed by MAC; each row is [MAC, connected-at, stats time, uptime in
	 * minutes, SSID or "-"], an order that WAPUserLoginTest_DD relies on by position.
	 */
	public Hashtable ddHashtable=new Hashtable();
	public Hashtable prevhash=new Hashtable();
	/**
	 * MAC addresses from the previous poll that found clients; empty until such a poll has run.
	 */
	public ArrayList prevList = new ArrayList();
	public ArrayList ddPrevList = new ArrayList();
	/**
	 * Rows of the previous poll, kept so a client that disappears can still be reported with its
	 * last known details.
	 */
	public Hashtable prevDDHash=new Hashtable();
	Hashtable disconnHash=new Hashtable();
	
	ArrayList newUsrList=null;
	ArrayList disConnectList=null;
	public WAPUserLoginTest(String args[]){
		super(args);
		setMeasureCount(3);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion= getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
		isNewDynamicInfoTest=true;
	}
	
	public void computeMeasures(Hashtable hash) { 
	  try{
		Hashtable macAddTable = getMeasure(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.2");
	
		Hashtable upTimeTable = getMeasure(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.26");
		
		Hashtable ssidMapTable = getMeasure(".1.3.6.1.4.1.9.6.1.104.1.5.1.1.2");
		Hashtable ssidMapTable1 = getMeasure(".1.3.6.1.4.1.9.6.1.104.1.5.1.1.11");
	
		String macArr="";
		String displayRow="";
		String value="";
		ArrayList macAddrList=new ArrayList();
		ArrayList display_List=new ArrayList();
		// Both lists are recreated on every call, even when no clients are returned, while
		// ddHashtable and disconnHash are only replaced when clients exist.
		newUsrList=new ArrayList();
		disConnectList = new ArrayList();
		if (macAddTable != null && macAddTable.size() > 0) {
			displayRow="";
			value="";
			macArr="";
			ddHashtable=new Hashtable();
			disconnHash=new Hashtable();
			Enumeration enumHash= macAddTable.keys();
			while(enumHash.hasMoreElements()){
				String index = (String)enumHash.nextElement();
				
				String connTime=(String)upTimeTable.get(index);
				// The client table's value is matched against the first SSID column to find the
				// SSID name.
				String ssid= getSSIDName((String)macAddTable.get(index), ssidMapTable , ssidMapTable1);
				
					if(index!=null && index.trim().length()>0)
						macArr= getMACAddress(index);
						
						if(ssid!=null)
							value=ssid;
						else
							value="-";
						long curTime=System.currentTimeMillis();
						// Seconds since the client connected: "1:2:30" gives 86400 + 7200 + 1800 =
						// 95400 seconds, which is 1590 minutes before rounding and puts the
						// connect time 95400 seconds before now.
						long diff=getUptime(connTime);
						String uptime=round(((diff)/60.0),0);
					
						Date setd = new Date((curTime)-(diff*1000));
						SimpleDateFormat dateNow = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						String connectedAt= dateNow.format(setd);
					
						String statsTime= dateNow.format(Calendar.getInstance().getTime());
						ArrayList perRowList = new ArrayList();
						perRowList.add(macArr);
						perRowList.add(connectedAt.toString());
						perRowList.add(statsTime.toString());
						perRowList.add(uptime);
						perRowList.add(value);
						macAddrList.add(macArr);
						// Rows are keyed by the formatted MAC, so comparisons with the previous
						// poll use the hex form.
						ddHashtable.put(macArr,perRowList);
			}
			
			 // Both stay -5 on the first poll that finds clients, since there is no previous list
			 // to compare with.
			 double newUsers=-5.0;
			 double disConnectUsers=-5.0;
			 double connected=0.0;
			 if(prevList.size()>0 && prevList!=null)
			 {
			 	for(int i=0;i<macAddrList.size();i++){
			 		String index=(String)macAddrList.get(i);
			 		boolean bool=prevList.contains(index);
			 		
			 		if(!bool)
			 			newUsrList.add(index);
			 	}
			 	for(int i=0;i<prevList.size();i++){
			 		String ex=(String)prevList.get(i);
			 		boolean extstno=macAddrList.contains(ex);
			 		if(!extstno)
			 			disConnectList.add(ex);
			 	}			 	
			 	disConnectUsers=disConnectList.size();
			 	newUsers=newUsrList.size();
			 	
			 }
			 
			// Old rows come from prevDDHash because the departed clients are no longer in this
			// poll's tables.
			if(disConnectList.size()>0 && disConnectList!=null)
			 {
			 	Enumeration enumhash=prevDDHash.keys();
			 	while(enumhash.hasMoreElements())
			 	{  
			 		String mac1=(String)enumhash.nextElement();
			 		boolean str=ddHashtable.containsKey(mac1);
			 		
			 		if(!str)
			 		{ArrayList disConnRow=(ArrayList)prevDDHash.get(mac1);
			 			disconnHash.put(mac1, disConnRow);
			 		}
			 	}
			 } 
			// Snapshots for the next comparison are taken only when clients were found, so a poll
			// with no clients leaves the previous set in place.
			this.prevList = (ArrayList)macAddrList.clone();
			this.prevDDHash=(Hashtable)ddHashtable.clone();
			connected=macAddrList.size();
			
			ArrayList measureList=new ArrayList();
			measureList.add(new Double(connected));
			measureList.add(new Double(newUsers));
			measureList.add(new Double(disConnectUsers));
			
			System.out.println(entity+" measureList:"+measureList);
			addNewMeasure(measureList);
		}
	  }
	  catch(Exception e)
	  {
	  	// Any runtime failure, such as a non-numeric token in getMACAddress, ends the poll here
	  	// without reporting measures or updating the snapshots.
	  	e.printStackTrace();
	  }
	}
	
	/**
	 * Returns the second SSID column's value at the key whose first-column value equals presence,
	 * ignoring case; when several keys match, the last one enumerated wins, and with no match the
	 * result is an empty string.
	 */
	private String getSSIDName(String presence, Hashtable ssidMapTable, Hashtable ssidMapTable1) 
	{
		String ssid = "";
		try
		{
			Enumeration enumHash = ssidMapTable.keys();
			while(enumHash.hasMoreElements())
			{
				String index = (String)enumHash.nextElement();
				String ssiddd = (String)ssidMapTable.get(index);
					if(ssiddd.equalsIgnoreCase(presence))
						ssid = (String)ssidMapTable1.get(index);
			}
		}
		catch(Exception e)
		{
			ssid = "";
			e.printStackTrace();
		}
		System.out.println(entity+" SSID == >"+ssid);
		return ssid;
	}
	

	
	public Hashtable getMeasure(String oid){
		boolean status = runSnmpCmdForOid(oid);
		Hashtable hstatus=new Hashtable();
		String name="";
		String description="";
		try{
		if (status) {
			for(int i=0;i<lhs.length;i++){
			
			// Rows whose lhs starts with a dot are skipped, and the remaining lhs strings become
			// the keys matched across tables.
			if (!lhs[i].startsWith(".")) {
				name = lhs[i]; //Column oid  
				description = rhs[i]; //String representation of index
				hstatus.put(name, description);	 					
			}
			}
		}
		}catch(Exception e){
			logToErrorFile("Error :","WAPUserLoginTest error occured in getMeasure",e.toString());
			e.printStackTrace();
		}
		return hstatus;
}

	private long getUptime(String uptime1) //Parses a "days:hours:minutes" uptime and returns it in seconds.
	{
		
		long total=0;
		try{
			String upTime = uptime1;
			StringTokenizer st=null;
			StringBuffer sb=null;
			StringBuffer uptimedd = null;
			int day = 0, hr = 0, min = 0;
			st = new StringTokenizer(upTime,":");
			// Anything other than exactly three colon-separated fields gives 0, a field that is
			// not an integer counts as 0, and a null input is caught and also gives 0.
			if(st.countTokens() == 3) 
			{
				String dd = st.nextToken();
				String hh = st.nextToken();
				String mm = st.nextToken();
						
				try{
					day = Integer.parseInt(dd);
				}catch(Exception ex){
					day = 0;
				}
				try{
					hr = Integer.parseInt(hh);
				}catch(Exception ex){
					hr = 0;
				}
				try{
					min = Integer.parseInt(mm);
				}catch(Exception ex){
					min = 0;
				}
				
			}
			System.out.println(entity+" Day "+day+" Hour "+hr+" min "+min);
			total=(day*86400)+(hr*3600)+(min*60);
			
		}catch(Exception e){
		e.printStackTrace();
		}
	return total;
	}
	
		/**
		 * Turns a dotted decimal index into lowercase hex bytes joined by colons without zero
		 * padding, so "0.26.43.60.77.94" becomes "0:1a:2b:3c:4d:5e"; a non-numeric token throws
		 * NumberFormatException to the caller.
		 */
		private String getMACAddress(String macname)
	{	
		String macAddr = "";		
		StringTokenizer stTokens = new StringTokenizer(macname,".");
		StringBuffer buff = new StringBuffer();
		while(stTokens.hasMoreTokens())
		{
			buff.append(Integer.toHexString(Integer.parseInt(stTokens.nextToken())));
			// countTokens counts only the tokens still left, so no colon follows the last byte.
			if(stTokens.countTokens()>0)
			{
				buff.append(":");
			}
		}
		macAddr = buff.toString();
		System.out.println("Converted MAC address is ==> "+macAddr);
		return macAddr;
	}
	
	public static void main(String args[]){
		new WAPUserLoginTest(args).computeMeasures(new Hashtable());
	}
}
