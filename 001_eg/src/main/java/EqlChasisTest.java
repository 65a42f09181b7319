/*
 * Polls four SNMP tables, builds a display name for each row of the info table and reports two
 * numeric measures per row. getMeasure turns each table into a Hashtable keyed by the row's OID
 * string. computeMeasures then scans the member-name table for repeated names (dupMemFlag) and the
 * info table for repeated values (dflag), and these flags decide whether the row index is added to
 * the name. The connection and condition values are looked up under the info row's key, so a row
 * only gets real values when every table uses the same keys. Each row goes to addNewMeasure with
 * its name and a two-element list.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

class EqlChasisTest extends EgSnmpGenericTest
{
    /**
     * Starts true; the scan in computeMeasures sets it to false for each new info value and to
     * true on the first repeat, so after a non-empty scan it is true only if some value repeats.
     */
    boolean dflag =true;
    /**
     * Set to true once any member name appears twice; nothing in this class clears it, so it stays
     * true on later polls.
     */
    boolean dupMemFlag = false;
    public EqlChasisTest(String args[])
    {
        super(args);
        isDynamicInfoTest = true;
        String valueFromParam = getValueForParam("snmpPort");
        snmpPortNo=valueFromParam;
        valueFromParam = getValueForParam("snmpVersion");
        snmpVersion=valueFromParam;
        valueFromParam = getValueForParam("snmpCommunity");
        community=valueFromParam;
        // debug becomes true only for the values true or yes, ignoring case, and false otherwise.
        valueFromParam = getValueForParam("debug");
        if(valueFromParam==null)
            debug = false;

        if(valueFromParam != null && (valueFromParam.equalsIgnoreCase("true") || valueFromParam.equalsIgnoreCase("yes")))
            debug = true;

        // Two values per row: connection first, then status, matching the order they are added in
        // computeMeasures.
        setMeasureCount(2);
    }


    public void computeMeasures(Hashtable hash)
    {    

        String infoOid = ".1.3.6.1.4.1.12740.2.1.11.1.1";
        Hashtable infoHash = getMeasure(infoOid);

        String connectionTableOid=".1.3.6.1.4.1.12740.2.1.11.1.3";
        Hashtable connTableHash = getMeasure(connectionTableOid);
        
        String  conditionTableOid=".1.3.6.1.4.1.12740.2.1.11.1.4";
        Hashtable conditionTableHash = getMeasure(conditionTableOid);
        
        String memberNameTableOid = ".1.3.6.1.4.1.12740.2.1.1.1.9";
        Hashtable memberNameHash = getMeasure(memberNameTableOid);

        if(debug)
        {
            System.out.println("[EqlChasisTest_ex]infoTable===>"+infoHash);
            System.out.println("[EqlChasisTest_ex]controllerTable===>"+connTableHash);
            System.out.println("[EqlChasisTest_ex]diskTable===>"+conditionTableHash);
        }
        String memberName="";
        // Collects the member-row keys in order, and in tmp every name seen so far, so a repeated
        // name can be spotted; the keys come from a Hashtable, so they are already distinct.
        Iterator api  = memberNameHash.keySet().iterator();
        ArrayList memberNamekeySet = new ArrayList();
        ArrayList tmp = new ArrayList();
        while(api.hasNext())
        {
            String key = (String)api.next();
            String lhs_value = (String)memberNameHash.get(key);
           if (!memberNamekeySet.contains(key))
           {
                memberNamekeySet.add(key);
            }
            
           // two members with the same name
           if (tmp.contains(lhs_value))
            
                dupMemFlag = true;
            
          tmp.add(lhs_value);
        }
        // dflag is set when two entries share the same info value
        ArrayList tempmodeltable = new ArrayList();
        Iterator apiterator1  = infoHash.keySet().iterator();
        while(apiterator1.hasNext())
                {
                    String 
                    key = (String)apiterator1.next();
                    String lhs_type = (String)infoHash.get(key);
                        if(tempmodeltable.contains(lhs_type))
                            {
                                dflag = true;               
                                break;

                            }
                            else
                            {
                                dflag = false;
                                tempmodeltable.add(lhs_type);
                            }
                }
        
        // These locals shadow the inherited lhs and rhs arrays that getMeasure reads; inside this
        // method lhs holds the parent OID of the current row.
        String lhs = "";
        String rhs = "";
        String iname="";
        String ky = "";
        String finalName="";
        Enumeration e = infoHash.keys();
        while(e.hasMoreElements())
        { 
        	ArrayList resArray = new ArrayList();    
        	
        	ky =(String) e.nextElement();
            
        	// Example: key 1.5.7 gives lhs 1.5, endString .7 (dot kept) and raidId 7.
        	int index = ky.lastIndexOf(".");
        	lhs = ky.substring(0,index); //parent oid
        	iname = (String)infoHash.get(ky);
        	String endString = ky.substring(ky.lastIndexOf("."),ky.length());
            // Without member names, a repeated info value is made unique by the row index: info
            // value X at key 1.5.7 becomes X_7.
            if(memberNamekeySet.isEmpty() || memberNamekeySet == null)
            {
                if(dflag)
                {
            		String raidId = ky.substring(ky.lastIndexOf(".")+1,ky.length()); 
            		iname = iname+"_"+raidId;
             	}
                
            }else{
            	
            	if(memberNamekeySet != null && memberNamekeySet.size()> 0)
            	{
            		if(dflag)
            		{
            			// When member names are also duplicated, the index goes in front with its
            			// dot, so X at 1.5.7 becomes .7_X.
            			if(dupMemFlag)
            				iname = endString+"_"+iname;
   				 	}
            		
           		 // falls back to the index part when no member matches
           		 memberName = endString;
           		 // A member matches when its key equals the row's parent OID or its full OID, and
           		 // the first match wins; example: member key 1.5 named G turns X into G:X, and
           		 // with no match the row becomes .7:X.
           		 for(int i=0;i<memberNamekeySet.size();i++)
                    {
                	String memberIndex = (String)memberNamekeySet.get(i);
                	
                	  if(lhs.equals(memberIndex)) // parent oid is the member oid
                     {
                		 memberName = (String)memberNameHash.get(memberIndex) ;
                		 break;
 
                     }else{
                    	 
                    	 if(ky.equals(memberIndex)) // full oid is the member oid
                         {
                             memberName = (String)memberNameHash.get(memberIndex) ;
                             break;
      
                         }
                     }
                   }
                 	      
                 iname = memberName+":" +iname;
            	}
            }
        	
                // A missing or blank value becomes -5; any other text is handed to new Double as
                // it is.
                String connection = (String)connTableHash.get(ky);
           
                String status = (String)conditionTableHash.get(ky);
                
                if(connection == null || connection.trim().length() <= 0){
                	connection="-5";
                }
                if(status == null || status.trim().length() <= 0){
                	status = "-5";
                }
            
            resArray.add(new Double(connection));
            resArray.add(new Double(status));
           
            System.out.println("[EqlChasisTest]info===>"+iname+"     value====>"+resArray);
            if(debug)  	
            	System.out.println("[EqlChasisTest]info===>"+iname+"   measurelist====>"+resArray);
            // The name built above labels the row; rows that end up with the same name are passed
            // with the same label.
            addNewMeasure(iname,resArray);
 }
    }

  /**
   * Returns an empty table when runSnmpCmdForOid reports failure; otherwise it pairs the inherited
   * lhs and rhs arrays by index and skips keys that start with a dot. A later pair with an
   * existing key replaces the earlier value.
   */
  public Hashtable getMeasure(String oid)
{
    boolean isDone = runSnmpCmdForOid(oid);
    String s = "";
    String s1 = "";
    Hashtable raid = new Hashtable();
    if(isDone)
    {
        for(int i=0;i<lhs.length;i++)
        {
        	if(!lhs[i].startsWith("."))
        		raid.put(lhs[i],rhs[i]);
        }
    }
    return raid;
}

/**
 * Runs one poll with the command-line arguments and an empty Hashtable.
 */
public static void main(String args[]){
        String arg[] = {"-host","192.168.8.57","-port","NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
        new EqlChasisTest(args).computeMeasures(new Hashtable());
    }
}
