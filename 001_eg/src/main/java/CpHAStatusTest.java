/*
 * Reads the HA state OID over SNMP and reports two measures: 1 when the box is active or 0 when
 * standby, and a flag that is 1 on a poll where the state has just switched. The two booleans
 * remember which transition would count as a switch; any other reply reports -5 for both.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CpHAStatusTest extends EgSnmpGenericTest {

  /**
   * Both start false, so the first poll never reports a switch.
   */
  boolean isActiveFirst = false;
  boolean isStandbyFirst = false;
  
  public
  CpHAStatusTest ( String[] args )
  {
    super ( args );
    setMeasureCount(2);
    snmpPortNo = getValueForParam ( "snmpPort" );
    snmpVersion = getValueForParam ( "snmpVersion" );
    community = getValueForParam ( "snmpCommunity" );
    this.isNewDynamicInfoTest = true;
  }
  
  public void
  computeMeasures ( Hashtable hash )
  {
    try
    {      
      String result = getMeasures(".1.3.6.1.4.1.2620.1.5.6");    	      
      System.out.println(entity + " HA Status == >"+ result);
      double tmpValue_0 = -5;
      double tmpValue_1 = -5;      
      // Example: standby gives [0,0] and sets isActiveFirst; a following active gives [1,1] and
      // clears it; another active gives [1,0].
      if(result.equalsIgnoreCase("Active")){    		  
    		  tmpValue_0 = 1.0d;
    		  if(this.isActiveFirst){
        		  tmpValue_1 = 1.0d;
        		  this.isActiveFirst = false;	    			  
        		  this.isStandbyFirst = true;
    		  }else{
        		  tmpValue_1 = 0.0d;
        		  this.isStandbyFirst = true;	    			  
    		  }
      }else if (result.equalsIgnoreCase("standby")){
    		  tmpValue_0 = 0.0d;
    			  if(this.isStandbyFirst){
            		  tmpValue_1 = 1.0d;	    			  
        			this.isStandbyFirst = false;			    			
        			this.isActiveFirst = true;
    			  }else{
        			  tmpValue_1 = 0.0d;	    			  
    			  this.isActiveFirst = true;
    		  }
    	  }
    	  else{
    		  tmpValue_0 = -5;
    		  tmpValue_1 = -5;
    	  }
            
      ArrayList tmpList = new ArrayList();
      tmpList.add(new Double(tmpValue_0));
      tmpList.add(new Double(tmpValue_1));    	  
      System.out.println(entity + " MeasureList == >"+ tmpList);
      addNewMeasure(tmpList);    		  
              
    }
    catch ( Exception e )
    {
      logToErrorFile ( "Exception ", "CpHAStatusTest " + "Exception occured in computeMeasures for ", targetHost );
      e.printStackTrace();
    }    
  }
  
  private String
  getMeasures(String oid)
  {    
	  // Stays empty if the SNMP call fails, which matches neither state, so both measures become
	  // -5.
	  String result = "";
	  
	  if ( runSnmpCmdForOid ( oid ) )
	  {
		try
		{
	      // Only the last row's value survives; a blank value yields "-5".
	      for ( int i = 0; i < lhs.length; i++ )
	      {
	        if ( ( rhs[i] != null ) && ( rhs[i].trim().length() > 0 ) )
	        {
	        	result = rhs[i].trim();
	        }
	        else
	        {
	        	result = "-5";
	        }
	   		 	
	      }
		}catch ( Exception ee )
	    {
	      logToErrorFile ( "Error ", "CpHAStatusTest " + "Error occured in getMeasures for ", targetHost );
	      ee.printStackTrace();
	    }
	 }
	 return result;
  }
  
  public static void
  main ( String args[] )
  {
    // Runs a single poll with an empty hash.
    CpHAStatusTest um = new CpHAStatusTest ( args );
    um.computeMeasures ( new Hashtable() );
  }

}
