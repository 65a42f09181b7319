/*
 * Polls three SNMP tables that share a row index (user name, status and privilege level). It sorts
 * each user into an active or a blocked list and reports the two counts as one measure row. The
 * constructor reads the SNMP settings and sets the shared field separator if it is still empty.
 * computeMeasures queries through getMeasures and refills the public activeUsers and blockedUsers
 * lists, which TriComUserStateTest_DD reads after a run; freeTest empties both lists again.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TriComUserStateTest extends EgSnmpGenericTest
{

	boolean isFirst = true;

    /**
     * Static, so all instances share it; it is filled on the first construction and placed between
     * a user name and its privilege text.
     */
    private static  String fieldSep=new String("");
    
    private static String lock=new String ("x");
 
 
    public  ArrayList activeUsers =new ArrayList();
  
    public  ArrayList blockedUsers=new ArrayList();  

    private int activeUserCount=0;

    private int blockedUserCount=0;
  
  

    // Reads the SNMP parameters and sets the measure count
    public TriComUserStateTest( String argv[] )
    {
	super( argv );
		
	setMeasureCount(2);
	
	snmpPortNo = getValueForParam("snmpPort");
	snmpVersion = getValueForParam("snmpVersion");
	community = getValueForParam("snmpCommunity");
	
	isDynamicInfoTest=true;
	
	// Double-checked test: the outer check skips locking once the separator is set, and the inner
	// one stops a thread that waited on the lock from fetching it a second time.
	if(fieldSep.length()==0)
	{
	    synchronized(lock)
	    {
		if(fieldSep.length()==0)
		    fieldSep=new EgTesterInfo("agent").getDDSeparator1();
	    }
	}
	
    }
    
    public void computeMeasures(Hashtable ht)
    {


       try
    	{
    	    Hashtable userName = null;
    	    Hashtable userStatus = null;
    	    Hashtable privilegeLevel = null;
    	    String uName="";
    	    // Fresh lists each run, so users from an earlier poll never carry over, even when the
    	    // run returns early below.
    	    activeUsers=new ArrayList();
    	    blockedUsers=new ArrayList(); 

    	    userName = getMeasures(".1.3.6.1.4.1.43.45.1.10.2.12.1.1.1.1");
    	    userStatus = getMeasures(".1.3.6.1.4.1.43.45.1.10.2.12.1.1.1.5");
    	    privilegeLevel = getMeasures(".1.3.6.1.4.1.43.45.1.10.2.12.1.1.1.4");

    	    if(userName==null || userName.size()==0)
    	    {
    	        if (isFirst==true) 
    	        {
    	    	   logToErrorFile( "Info :", "TriComUserStateTest No user available for targetHost:", targetHost);	    
    	    	   isFirst=false;
    	        }
    	        return;
    	    }
    	    
    	   // Counters are reset only after the empty-table check, so each reported pair covers
    	   // this poll alone.
    	   activeUserCount=0; 
    	   blockedUserCount=0;

    	   // The name table drives the loop; a missing privilege becomes "none", and a status
    	   // other than "0" or "1", or none at all, counts the user nowhere.
    	   for(Enumeration e1 = userName.keys(); e1.hasMoreElements();)
    	   {
    	    	String indx = (String) e1.nextElement();
    			
	   	    	uName=(String)userName.get(indx);
	   	    	String privilege = (String) privilegeLevel.get(indx);
	   	    	privilege=getPrivilegeLevel(privilege);

   		    	String userStatusValue="";
	   	    	String uStat=(String)userStatus.get(indx);
	   	    	
	   	    	// Example: name "admin" with privilege "3" becomes "admin", the separator, then
	   	    	// "Manage"; status "0" then adds it to activeUsers and raises activeUserCount from
	   	    	// 0 to 1.
	   	    	uName=uName+fieldSep+privilege;
	   	    	
	   	    	// status 0 is active, 1 is blocked
	   	    	if(uStat!=null && uStat.equals("0"))
	   	    	{
	   	    		activeUserCount++;
				 
					activeUsers.add(uName);
	
	   	    	}
	   	    	else if(uStat!=null && uStat.equals("1"))
	   	    	{
	   	    		blockedUserCount++;
	  	    		
	   	    		blockedUsers.add(uName);
	
	   	    	}
	   	    	
	    		
    	   }
    	   
    	   
    	   	// Two values, active then blocked, matching setMeasureCount(2), added without an
    	   	// entity name.
    	   	ArrayList MeasureList=new ArrayList();
			
			MeasureList.add(new Double(activeUserCount));
			MeasureList.add(new Double(blockedUserCount));
			
			System.out.println(entity+" MeasureList == >"+MeasureList);
					
			addNewMeasure(MeasureList);
	    	
			
		}
	    
    	catch(Exception e)
    	{
    	    logToErrorFile("Error :","TriComTempTest Exception occured in computeMeasure for targetHost:", targetHost);					
    	    e.printStackTrace();
    	} 
	
    }

  
    public void freeTest()
    {  
	activeUsers=new ArrayList();
	blockedUsers=new ArrayList(); 

    }
    
    private String getPrivilegeLevel(String input)
    {

	String privilegeLevel="";

	if(input!=null)
	{

	    // The "-5" placeholder from getMeasures parses to -5 and yields "none", while non-numeric
	    // text throws and ends the whole computeMeasures pass in its catch.
	    switch(Integer.parseInt(input))
	    {

	    case 0 : privilegeLevel="Visit"; break;
	    case 1 : privilegeLevel="Monitor"; break;
	    case 2 : privilegeLevel="System"; break;
	    case 3 : privilegeLevel="Manage"; break;
	    default : privilegeLevel="none";
	    }


	}
	else
	    privilegeLevel="none";


	return privilegeLevel;

    }
    

    /**
     * Builds an index-to-value map from the inherited lhs and rhs arrays read right after
     * runSnmpCmdForOid; keys are trimmed and a null or blank value is stored as "-5". A failed
     * command returns an empty table.
     */
    public Hashtable getMeasures( String oid) 
	{
		String errorMessge = "";
		String errorCode = "";
		String measureValue;
		
		boolean isSnmpResultOK;	
		Hashtable hashTable = new Hashtable();
 				
		isSnmpResultOK=runSnmpCmdForOid(oid);
		
		try
		{
		
			if(isSnmpResultOK) 
			{
				
				for(int i = 0;i < lhs.length; i++)
				{
					String key=lhs[i].trim();
			    	
			    	if(rhs[i]!=null && rhs[i].trim().length() > 0)
			    		measureValue = rhs[i].trim();
					else
						measureValue="-5";
	    			
					hashTable.put(key,measureValue);
				}
			}
		}
		catch(Exception e)
		{
		  logToErrorFile("Error:","TriComUserStateTest error occured in getMeasures",e.toString());
		  e.printStackTrace();
		} 	
		
		return hashTable; 
	}
	
	
	
	// getMeasure method is called for the snmp get method
	
	// This has the following parameters
	//
	//	oid 	oid for which snmp get is be performed
	//
	//  return
	//	viewTable	ArrayList of the value fetched from the snmpget
	
	public ArrayList getMeasure( String oid)
	{
		// Keeps the raw, untrimmed values in row order and drops the keys; a failed command gives
		// an empty list.
		String errorMessge = "";
		boolean isSnmpResultOK;	
		ArrayList viewTable = new ArrayList();
		isSnmpResultOK=runSnmpCmdForOid(oid);
		
		try
		{
			if(isSnmpResultOK) 
			{
				for(int i = 0;i < lhs.length; i++)
				{
					viewTable.add(rhs[i]);
				}
			}
		}
		catch(Exception e)
		{
		  logToErrorFile("Error:","TriComUserStateTest error occured in getMeasure",e.toString());
		  e.printStackTrace();
		} 
		
		return viewTable; 
	
	}
	
	
	// getDouble is used to return valid double value	
	
	public double getDouble(String input)
	{		
		double val;
		
	    // Null or empty input gives -5; any other text goes to Double.parseDouble, which throws
	    // NumberFormatException on non-numeric text.
	    if(input != null && input.length()>0)
	    	val=Double.parseDouble(input);
    	else
        	val=-5;
	    		
	    return val;
	    		
    } // end getDouble method
	
			
    
public static void main(String[] args)
    {

	// Runs a single poll with the command-line arguments; computeMeasures does not read the table
	// it is given.
	TriComUserStateTest hpObj=new TriComUserStateTest(args);
	Hashtable table1=new Hashtable();


	hpObj.computeMeasures(table1);


    }
}
