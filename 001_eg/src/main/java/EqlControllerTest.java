/*
 * Polls a controller table over SNMP and reports five values for each row. getMeasure turns each
 * column into a Hashtable keyed by row OID. computeMeasures walks the model column and builds a
 * display name from the model, the row index and a member name; it looks up the other five columns
 * under the same key. Whether the index goes into the name depends on dflag, which the model scan
 * sets when two rows share a model. Missing or non-numeric values are reported as -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

 class EqlControllerTest extends EgSnmpGenericTest
{
    /**
     * Kept between polls; the model scan sets it to false for each new model and to true on the
     * first repeat.
     */
    boolean dflag =true;
    public EqlControllerTest(String args[])
    {
        super(args);
        isDynamicInfoTest = true;
        String valueFromParam = getValueForParam("snmpPort");
        snmpPortNo=valueFromParam;
        valueFromParam = getValueForParam("snmpVersion");
        snmpVersion=valueFromParam;
        valueFromParam = getValueForParam("snmpCommunity");
        community=valueFromParam;
        // debug becomes true only for true or yes, ignoring case.
        valueFromParam = getValueForParam("debug");
        if(valueFromParam==null)
            debug = false;

        if(valueFromParam != null && (valueFromParam.equalsIgnoreCase("true") || valueFromParam.equalsIgnoreCase("yes")))
            debug = true;

        // Five values per row: status, uptime, processor, chipset and primary.
        setMeasureCount(5);
    }


    public void computeMeasures(Hashtable hash)
    {

        String infoOid = ".1.3.6.1.4.1.12740.4.1.1.1.2";
        Hashtable modelHash = getMeasure(infoOid);

        String statusOid=".1.3.6.1.4.1.12740.4.1.1.1.5";
        Hashtable statusHash = getMeasure(statusOid);

        String uptimeOid=".1.3.6.1.4.1.12740.4.1.1.1.6";
        Hashtable uptimeHash = getMeasure(uptimeOid);

        String processorOid = ".1.3.6.1.4.1.12740.4.1.1.1.7";
        Hashtable processorHash = getMeasure(processorOid);
        
        String chipsetOid = ".1.3.6.1.4.1.12740.4.1.1.1.8";
        Hashtable chipsetHash = getMeasure(chipsetOid);
        
        String primaryOid=".1.3.6.1.4.1.12740.4.1.1.1.9";
        Hashtable primaryHash = getMeasure(primaryOid);

        String memberNameTableOid = ".1.3.6.1.4.1.12740.2.1.1.1.9";
        Hashtable memberNameHash = getMeasure(memberNameTableOid);

        if(debug)
        {
            System.out.println("[EqlControllerTest]memberName :"+memberNameHash);
            System.out.println("[EqlControllerTest]model=====>"+modelHash);
            System.out.println("[EqlControllerTest]model=====>"+modelHash);
            System.out.println("[EqlControllerTest]statusTable=====>"+statusHash);
            System.out.println("[EqlControllerTest]uptimeTable=====>"+uptimeHash);
            System.out.println("[EqlControllerTest]ProcessorTable=====>"+processorHash);
            System.out.println("[EqlControllerTest]chipsetTable=====>"+chipsetHash);
            System.out.println("[EqlControllerTest]primaryTable=====>"+primaryHash);
            
        }
        String memberName="";
        // Member keys are copied into a list so they can be walked by position later; a Hashtable
        // key set holds each key only once.
        Iterator api  = memberNameHash.keySet().iterator();
        ArrayList memberNamekeySet = new ArrayList();
        while(api.hasNext())
        {
            String key = (String)api.next();
           if (!memberNamekeySet.contains(key))
            {
                memberNamekeySet.add(key);
            }
        }
        
        // dflag is set when two controllers share the same model
        ArrayList tempmodeltable = new ArrayList();
        Iterator apiterator1  = modelHash.keySet().iterator();
        while(apiterator1.hasNext())
                {
                    String 
                    key = (String)apiterator1.next();
                    String lhs_type = (String)modelHash.get(key);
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
        // These locals shadow the inherited lhs and rhs arrays; here lhs holds the parent OID of
        // the row key.
        String lhs = "";
        String rhs = "";
        String iname="";
        String ky = "";
        String finalName="";
        Enumeration e = modelHash.keys();
        while(e.hasMoreElements())
        { 
            ArrayList resArray = new ArrayList();
            ky =(String) e.nextElement();
            int index = ky.lastIndexOf(".");
            lhs = ky.substring(0,index); //parent oid
          
            String status = (String)statusHash.get(ky);
            String uptime = (String)uptimeHash.get(ky);
            String processor = (String)processorHash.get(ky);
            String chipset = (String)chipsetHash.get(ky);
            String primary = (String)primaryHash.get(ky);

            iname = (String)modelHash.get(ky);
            String endString = ky.substring(ky.lastIndexOf("."),ky.length());
            // Without member names, a repeated model gets its index appended: model M at key 1.4.3
            // becomes M_3.
            if(memberNamekeySet.isEmpty() || memberNamekeySet == null)
            {
                
                if(dflag)
                {
                  String raidId = ky.substring(ky.lastIndexOf(".")+1,ky.length()); 
                  iname =iname+"_"+raidId;
                }
                
            }else{
                 
            	 if(memberNamekeySet != null && memberNamekeySet.size()> 0)
            	 {
            		 // With member names, the index goes in front with its dot, so M at 1.4.3
            		 // becomes .3_M; unlike the chassis test, this happens even when member names
            		 // are not duplicated.
            		 if(dflag)
                      {       
            			String 
            			raidId = endString+"_"+iname;  // to add index part.
            			 iname=raidId;

            	      }
            		 
            		 // memberName is overwritten on each pass before the comparison, so when no
            		 // key matches the parent or full OID it ends as the name of the last listed
            		 // member.
            		 for(int i=0;i<memberNamekeySet.size();i++)
                     {
                 	String memberIndex = (String)memberNamekeySet.get(i);              	
                	 memberName = (String)memberNameHash.get(memberIndex);
                	 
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
                  	      
                  // The member name is joined without a separator: G and .3_M give G.3_M.
                  iname = memberName+""+iname;
            	 }
            	 
            	}
                 
            // A null status, or a null or non-numeric uptime, processor, chipset or primary, is
            // reported as -5.
            if(status == null || status.equalsIgnoreCase("NULL") || status.length() <= 0){
                resArray.add(new Double(-5));
            }else{
                // Any status text other than null, empty or NULL goes straight to new Double.
                resArray.add(new Double(status));
            }
                resArray.add(toMeasure(uptime));
                resArray.add(toMeasure(processor));
                resArray.add(toMeasure(chipset));
                resArray.add(toMeasure(primary));
                
                if(debug){
                	System.out.println("[EqlControllerTest]status=====>"+status);
                	System.out.println("[EqlControllerTest]uptime=====>"+uptime);
                	System.out.println("[EqlControllerTest]model=====>"+modelHash);
                	System.out.println("[EqlControllerTest]processor=====>"+processor);
                	System.out.println("[EqlControllerTest]chipset=====>"+chipset);
                	System.out.println("[EqlCntrollerTest_ex]info===>"+iname+"     value====>"+resArray);
                }
                System.out.println("[EqlCntrollerTest]info===>"+iname+"  measurelist====>"+resArray);

                // The label built above names the row; the five values follow the order set in the
                // constructor.
                addNewMeasure(iname,resArray);
        }
    }

  /**
   * new Double throws NullPointerException for null and NumberFormatException for bad text; both
   * are RuntimeExceptions and become -5.
   */
  private Double toMeasure(String value)
  {
      try
      {
          return new Double(value);
      }
      catch(RuntimeException ex)
      {
          return new Double(-5);
      }
  }

  /**
   * Returns an empty table when the SNMP call fails; otherwise it pairs the inherited lhs and rhs
   * arrays by index and skips keys that start with a dot.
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
        new EqlControllerTest(args).computeMeasures(new Hashtable());
    }

}
