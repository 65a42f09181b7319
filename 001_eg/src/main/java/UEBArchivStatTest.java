/*
 * Polls SNMP tables of backup actions and reports, for each action, a success flag and a size.
 * computeMeasures first reads a scalar instance count and stops if it is not positive. It then
 * pulls five index-keyed columns and groups the row indexes by backup host. It emits one entity
 * per row, named host/actionName-actionId. getMeasures and getMeasure read the inherited lhs and
 * rhs arrays after runSnmpCmdForOid, and getDoubleVal converts sized strings to numbers.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UEBArchivStatTest extends EgSnmpGenericTest{

    /**
     * Ensures the "no instances" notice is logged only once for the life of this object.
     */
    boolean isFirst = true;

    public UEBArchivStatTest(String[] args){
        super(args);
        // Two measures per entity, matching the two values added to each measureList.
        setMeasureCount(2);
        isNewDynamicInfoTest= true;
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion  = getValueForParam("snmpVersion");
        community  = getValueForParam("snmpCommunity");
    }

    public void computeMeasures(Hashtable params){
	
        // A count of zero or below, including getMeasure's 0.0 on failure or empty reply, ends the
        // run with no measures.
        double instances = getMeasure(".1.3.6.1.4.1.21865.1.3.10.1.0");
        if(instances <= 0){
            if(isFirst){
                logToErrorFile("Info","UEBArchivStatTest No Backup Instances for the targethost",targetHost);
                isFirst = false;
            }
            return;
        }
        // Each column is a table from row index to trimmed value, so the same index links the
        // host, id, name, status and size of one action.
        Hashtable targetHosts = getMeasures(".1.3.6.1.4.1.21865.1.3.40.2.1.9"); // backuphost
        Hashtable actionIds = getMeasures(".1.3.6.1.4.1.21865.1.3.40.2.1.2"); // action id
        Hashtable actionIdNames = getMeasures(".1.3.6.1.4.1.21865.1.3.40.2.1.3"); // action id name
        Hashtable actionStatus = getMeasures(".1.3.6.1.4.1.21865.1.3.40.2.1.4"); //action status
        Hashtable ileSizes = getMeasures(".1.3.6.1.4.1.21865.1.3.40.2.1.5");        
        Hashtable uniqHosts = new Hashtable();
        // The grouping keeps a list of row indexes for each host. Both branches for a new host do
        // the same thing, and a host seen before has its list extended.
        Enumeration enum1 = targetHosts.keys();
        while(enum1.hasMoreElements()){
            String idx =(String) enum1.nextElement();
            String host =(String)targetHosts.get(idx);
            if(uniqHosts != null && uniqHosts.size() > 0){
                if(uniqHosts.containsKey(host)){
                    ArrayList temp = (ArrayList)uniqHosts.get(host);
                    temp.add(idx);
                    uniqHosts.put(host,temp);
                }
                else{
                    ArrayList temp = new ArrayList();
                    temp.add(idx);
                    uniqHosts.put(host,temp);
                }
            }
            else{
                ArrayList temp = new ArrayList();
                temp.add(idx);
                uniqHosts.put(host,temp);
            }
        }

        Enumeration enum2 = uniqHosts.keys();
        while(enum2.hasMoreElements()){
            String hostname =(String) enum2.nextElement();
            ArrayList actions =(ArrayList) uniqHosts.get(hostname);
            // Each index yields one entity, e.g. host "h1", name "daily" and id "7" give
            // "h1/daily-7".
            for(int l = 0; l < actions.size(); l++){
                String entityName = "";
                String pdName = "";
                String snmpObjStatValue = "";
                double extraParam = -5.0;
                double actionValue  = -5.0;
                String action  = (String)actions.get(l);
                String actionId = (String) actionIds.get(action);
                String actionName = (String) actionIdNames.get(action);
                String status = (String) actionStatus.get(action);
                String ileSize = (String) ileSizes.get(action);
                double actionNum = 0.0;
                // The flag is 1.0 only when the status parses to exactly 1.0. A filler value of
                // "-5", text that fails to parse (giving -5.0) or any other number gives 0.0.
                if(getDoubleVal(status)==1.0){
                    actionNum = 1.0;
                }
                else{
                    actionNum = 0.0;
                }
                // The size goes through getDoubleVal, so a unit suffix is scaled and a missing or
                // bad value becomes -5.0.
                double ileSizeNum = getDoubleVal(ileSize);
                entityName=hostname+"/"+actionName+"-"+actionId;
		ArrayList measureList = new ArrayList();
		measureList.add(new Double(actionNum));
		measureList.add(new Double(ileSizeNum));
		    System.out.println(entity+"MeasureList == >"+measureList);
                addNewMeasure(entityName,measureList);
            }

        }
    }
    
    /**
     * Returns an empty table when the SNMP call fails. Otherwise it maps each trimmed lhs key to
     * its trimmed rhs, with "-5" substituted for blank values. An exception is logged and the rows
     * added so far are returned.
     */
    private Hashtable getMeasures(String oid){
        boolean valid = runSnmpCmdForOid(oid);
         Hashtable returnValue = new Hashtable();
          String result ="";
          String mkey= "";
        try{
            if (valid) {
                // Assumes rhs has at least as many slots as lhs, since both are indexed by i.
                for (int i = 0; i < lhs.length; i++) {
                    mkey = lhs[i].trim();
                    if(rhs[i] !=null && rhs[i].trim().length() > 0){
                        result = rhs[i].trim();
                    }
                    else{
                        result = "-5";
                    }
                    returnValue.put(mkey,result);                               
                }
            }
        }
        catch(Exception e){

            logToErrorFile("Error","UEBArchivStatTest Error occured in getMeasures",targetHost);
        }

        return returnValue;
    }

    /**
     * Returns the value from the last row that was read. A blank row resets it to 0.0, and 0.0 is
     * also returned on SNMP failure or a parse error.
     */
    private double getMeasure(String oid){

        double returnValue = 0.0;
        boolean valid = runSnmpCmdForOid(oid);

        try{
            if (valid) {

                for (int i = 0; i < lhs.length; i++) {
                    
                    if(rhs[i] !=null && rhs[i].trim().length() > 0){
                        returnValue =Double.parseDouble(rhs[i]);
                    }
                    else{
                        returnValue = 0.0;
                    }
                                                  
                }
            }

        }
        catch(Exception e){

            logToErrorFile("Error","UEBArchivStatTest Error occured in getMeasure",targetHost);
            returnValue = 0.0;
        }

        return returnValue;
    } 

    /**
     * Parses a number, optionally followed by a unit, and scales it to megabytes. With a unit,
     * "2048 KB" gives 2.0, "1048576 B" gives 1.0 and "2 GB" gives 2048.0, while an unknown unit
     * leaves the number unchanged. A single token is parsed as is. Null or unparseable input gives
     * -5.0.
     */
    private double getDoubleVal(String value){
        double parentTotal = 0.0;
        String actualTime ="";
        String noUsedTime ="";
            StringTokenizer tokens =null;
            double bytes=-5.0;
        try
        {
            if(value !=null)
            {
                tokens =new StringTokenizer(value);
                // Only the first two tokens are used; any further tokens are ignored.
                int cnt = tokens.countTokens();
                if (cnt > 1)
                {
                    noUsedTime  = tokens.nextToken().trim();
                    actualTime  = tokens.nextToken().trim();
                    bytes =Double.parseDouble(noUsedTime);
                    if(actualTime.equalsIgnoreCase("KB")){
                        bytes =bytes/1024;
                    }
                    else if (actualTime.equalsIgnoreCase("B")){
                        bytes =bytes/1048576;
                    }
                    else if (actualTime.equalsIgnoreCase("GB")){
                        bytes =bytes*1024;
                    }
                }
                else
                {
                    bytes =Double.parseDouble(value);
                }
            }
            else
            {
                bytes =-5.0;               
            }
       }
       catch(Exception e){
                e.printStackTrace();
                bytes =-5.0;
            }
            return bytes;   
    } 

    public static void main(String[] args){
        // Runs a single poll with empty parameters using the command-line arguments.
        new UEBArchivStatTest(args).computeMeasures(new Hashtable());
    }

}
