/*
 * Reads two SNMP columns, subnet names and subnet states, and joins them row by row on their
 * shared key to report one numeric state per VLAN subnet. getMeasure runs the walk for one OID and
 * turns the parallel lhs/rhs arrays read after the call into a key-to-value table. computeMeasures
 * names each row from the key's first token and the subnet name. It then turns the state into a
 * single Double, with "Start" mapped to 1.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class CpsLBVlanSubTest extends EgSnmpGenericTest 
{  
	public CpsLBVlanSubTest(String[] args){
	  super(args);  
	  snmpPortNo = getValueForParam( "snmpPort");
      snmpVersion = getValueForParam( "snmpVersion" );
      community =  getValueForParam( "snmpCommunity" );
	  setMeasureCount(1); 
	  isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params) 
	{        
	  	try
		{   
			
		// Both tables use the same row keys, so the state for a name is found by looking up that
		// name's key.
		Hashtable cpsVlanSubNameResult = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.20.80.10.20"); //lb_vlan_subnet_name	        
		Hashtable cpsVlanSubStateResult = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.20.80.10.50"); //lb_vlan_subnet_state
		
		String vlnsubNameKey = "";
		String cpsVlanSubName = "";
		String infoname="";
		String instanceid="";
	
		for(Enumeration e = cpsVlanSubNameResult.keys(); e.hasMoreElements();) 
		{
		  	vlnsubNameKey = (String) e.nextElement();
			cpsVlanSubName = (String)(cpsVlanSubNameResult.get (vlnsubNameKey)); 
	 
			// the key's first token is the instance id; the second token is skipped
			StringTokenizer st1 = new StringTokenizer(vlnsubNameKey,".");
			instanceid  = st1.nextToken ();
			// A key with only one token makes this call throw, which ends the whole pass in the
			// catch below.
			st1.nextToken ();
			// For example, key "3.1" with name "web" gives "VlanSubnet_3_web".
			infoname = "VlanSubnet_" + instanceid + "_" +cpsVlanSubName ;
			String vlanSubStateValue = (String)(cpsVlanSubStateResult.get (vlnsubNameKey));
			// Other non-numeric states, and a missing state, make the Double constructor throw,
			// which stops the loop for all keys not yet reached.
			if(vlanSubStateValue != null && vlanSubStateValue.equalsIgnoreCase("Start") ) vlanSubStateValue = "1";
		    ArrayList measureList1 = new ArrayList();			
    	    measureList1.add(new Double(vlanSubStateValue));
			System.out.println("[CpsLBVlanSubTest]infoName :"+ infoname + " " +"measureList:" + measureList1); 
			addNewMeasure(infoname, measureList1);
		 }
	  	}catch(Exception e) 
		{		
	      		e.printStackTrace();
      		}
   	}
	
	public Hashtable getMeasure(String cmdOids) 
	{
		// If the walk fails, the table stays empty and computeMeasures reports nothing.
		boolean isSuccess = runSnmpCmdForOid (cmdOids);
		Hashtable tableName = new Hashtable();
	  
		String keyVal12 = "";
		String valueVal = "";
		try 
		{        
			if(isSuccess) 
			{
				for(int i = 0; i < lhs.length; i++) 
				{
				    keyVal12 = lhs[i];
					// Keys that begin with a dot are left out of the table.
					if(!keyVal12.startsWith (".")) 
					{
	  					tableName.put (keyVal12,rhs[i]);
					}
				}
			} 
		}catch(Exception ex) 
		{
			logToErrorFile("Error :","CpsLBVlanSubTest error occured in getMeasures",ex.toString() );
  			ex.printStackTrace();
		}
		return tableName;
	}

    /**
     * Runs one pass against a fixed host and community and prints each row.
     */
    public static void main(String[] args) 
	{   
   		CpsLBVlanSubTest test = 
				new CpsLBVlanSubTest(new String[] {
	  			"-host","192.168.8.57","-port","NULL","-snmpPort","161", "-snmpversion", "v1", "-snmpCommunity", "public"});    
   		test.computeMeasures(new Hashtable());
    }  
}
