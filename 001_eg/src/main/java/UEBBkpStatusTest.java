/*
 * Reports a status code and a size for each backup row read over an SNMP table. computeMeasures
 * stops when the instance count is zero or less, then loads each column through getMeasures into
 * Hashtables keyed by row. It groups the row keys by instance name and emits one two-value measure
 * per row, named "<instance>/<type>-<status>". getStatus maps the completion text to a numeric
 * code and getDoubleVal converts sizes to MB; -5 marks a value that is missing or unreadable.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UEBBkpStatusTest extends EgSnmpGenericTest{
    /**
     * Limits the no-instances message to the first empty poll of this object.
     */
    boolean isFirst = true;
    public UEBBkpStatusTest(String []args){
        super(args);
        // Two matches the completion code and the size added to each newMeasure list, in that
        // order.
        setMeasureCount(2);
        isNewDynamicInfoTest = true;
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }
    
    public void computeMeasures(Hashtable ht){
            // getMeasure returns 0 for a missing, blank or unparseable count, which takes the
            // early return.
            double instances = getMeasure(".1.3.6.1.4.1.21865.1.3.10.1.0");
            if(instances <= 0){
                if(isFirst){
                    logToErrorFile("Info","UEBBkpStatusTest No Backup Instances for the targethost",targetHost);
                    isFirst = false;
                }
                return;
            }
            
            // The loops below take their keys from this instance-name column. A key absent from
            // another column gives null, which shows as "null" in the display name or becomes -5
            // in the values.
            Hashtable instanceNameIndexHt =            getMeasures(".1.3.6.1.4.1.21865.1.3.10.2.1.7");
            Hashtable rstatusHt =getMeasures(".1.3.6.1.4.1.21865.1.3.10.2.1.2");
        
            Hashtable backupTypeHt =getMeasures(".1.3.6.1.4.1.21865.1.3.10.2.1.3");
            Hashtable completionStatusHt =getMeasures(".1.3.6.1.4.1.21865.1.3.10.2.1.4");
            Hashtable backupSizeHt =getMeasures(".1.3.6.1.4.1.21865.1.3.10.2.1.8");
            getMeasures(".1.3.6.1.4.1.21865.1.3.10.2.1.9");

            // groups the row oids by instance name
            Hashtable instanceNamesHt = new Hashtable();

            // Builds a map from instance name to the list of its row keys, so rows that share a
            // name end up in one list.
            for(Enumeration instanceNameIndexHtEnum = instanceNameIndexHt.keys();                instanceNameIndexHtEnum.hasMoreElements(); ){
                String hkOid  = (String)instanceNameIndexHtEnum.nextElement();
                String instanceName = (String)instanceNameIndexHt.get(hkOid);
               
                // The first row always starts a new list; each later row is appended to an
                // existing list or starts one for a new name.
                if(instanceNamesHt != null && instanceNamesHt.size() > 0){
                    if(instanceNamesHt.containsKey(instanceName)){
                        ArrayList list = (ArrayList)instanceNamesHt.get(instanceName);
                        list.add(hkOid);
                        instanceNamesHt.put(instanceName,list);
                    }else{
                        ArrayList list = new ArrayList();
                        list.add(hkOid);
                        instanceNamesHt.put(instanceName,list); 
                    }
                }else{
                    ArrayList list = new ArrayList();
                    list.add(hkOid);
                    instanceNamesHt.put(instanceName,list); 
                }
            }
            
            // Each row still becomes its own measure; the grouping only keeps rows of one instance
            // together when they are emitted.
            for(Enumeration instancesEnum = instanceNamesHt.keys(); instancesEnum.hasMoreElements();){
                double percentStatus = -5,sizeOfBackup = -5;
	        String statusVal = ""; 
                String backupTypeVal ="";
                String displayName = "";
	        String completionStatusVal = "";
                String backupSizeVal = "";

                String instanceName1 = (String)instancesEnum.nextElement();

                ArrayList oidList = (ArrayList)instanceNamesHt.get(instanceName1);
                for(int i=0; i < oidList.size();i++ ){
	              String oid = (String)oidList.get(i);

	              statusVal = (String)rstatusHt.get(oid); 
                      backupTypeVal = (String)backupTypeHt.get(oid);
                      completionStatusVal = (String)completionStatusHt.get(oid);
                      backupSizeVal = (String)backupSizeHt.get(oid);
                
                      percentStatus = getStatus(completionStatusVal);
                      sizeOfBackup = getDoubleVal(backupSizeVal);

                      // E.g. instance "db1", type "Full" and status "Active" give
                      // "db1/Full-Active"; two rows with the same three values share a display
                      // name.
                      displayName =instanceName1+"/"+backupTypeVal+"-"+statusVal;
                      ArrayList newMeasure = new ArrayList();
                      newMeasure.add(new Double(percentStatus));
                      newMeasure.add(new Double(sizeOfBackup));
                      System.out.println(entity+"MeasureList == >"+newMeasure);
                      addNewMeasure(displayName,newMeasure); 
                 }
             }
            
    }
    
    /**
     * Maps each SNMP row key to its trimmed value and stores "-5" for blank values; an absent OID
     * gives an empty table.
     */
    private Hashtable getMeasures(String oid){
        boolean isPresent = runSnmpCmdForOid(oid);
        Hashtable returnHt = new Hashtable();
        String result = "";
        try{
            if(isPresent){
                for(int i=0;i < lhs.length;i++){
                   String key = lhs[i].trim();
                   if(rhs[i]!= null && rhs[i].trim().length() > 0)
                      result = rhs[i].trim();
                   else
                       result = "-5";
                      returnHt.put(key,result);
                }
            }
        }catch(Exception e){
             logToErrorFile("Error","UEBBkpStatusTest Error occured in getMeasures",targetHost);
        }
        return returnHt;
    }
    
    /**
     * Keeps the last row's value; blank values give 0.0, and a parse failure is logged and gives
     * 0.
     */
    private double getMeasure(String oid) {
        boolean isPresent = runSnmpCmdForOid(oid);
        double measure = 0.0;
        try {
            if (isPresent) {
                for (int i = 0; i < lhs.length; i++) {

                    if (rhs[i] != null && rhs[i].trim().length() > 0) {
                        measure = Double.parseDouble(rhs[i]);
                    } else {
                        measure = 0.0;
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error", "UEBBkpStatusTest Error occured in getMeasure", targetHost);
            measure = 0;
        }
        return measure;
    }
    
    /**
     * Maps the text case-insensitively: none 0, success 1, warning 2, failure 3. Null and any
     * other text, including the "-5" stored for blank cells, give -5.
     */
    private double getStatus(String val) {
        double status = -5;
        try{
             if(val != null){
                if(val.equalsIgnoreCase("none"))
                    status = 0;
                else if(val.equalsIgnoreCase("success"))
                    status = 1;
                else if(val.equalsIgnoreCase("warning"))
                    status = 2;
                else if(val.equalsIgnoreCase("Failure"))
                    status = 3;
                else 
                    status = -5;
            }else{
              status = -5;
            }
        }catch(Exception e){
           e.printStackTrace();
           status = -5;
        }
        return status;
    }
    
    // converts "<number> <unit>" to MB
    private double getDoubleVal(String val){
        // Only the first two space-separated tokens are read; a missing unit leaves unit empty, so
        // the number is taken as MB unchanged.
        double ret = -5;
        try{
            if(val != null){
                 StringTokenizer st = new StringTokenizer(val," ");
                 int count = 1;
                 String num = "";
                 String unit = "";
                 while(st.hasMoreTokens() && count <= 2){
                     if(count == 1)
                         num = st.nextToken().trim();
                     if(count == 2)
                         unit = st.nextToken().trim();    
                     count++;
                 }
                 // An empty num, as when val has no tokens, makes parseDouble throw, and the catch
                 // returns -5. The "-5" stored for blank cells parses to -5.0 with no unit.
                 ret = Double.parseDouble(num);
                 
                 // E.g. "512 KB" gives 0.5, "1048576 B" gives 1.0 and "2 GB" gives 2048.0; "MB"
                 // and unknown units pass through unchanged.
                 if(unit.equalsIgnoreCase("KB"))
                    ret = ret/(1024);
                 else if(unit.equalsIgnoreCase("B"))
                    ret = ret/(1024 * 1024);
                 else if(unit.equalsIgnoreCase("GB"))
                    ret = ret*1024;
            }else{
                ret = -5;
            }
        }catch(Exception e){
            e.printStackTrace();
            ret = -5;
        }
        return ret;
    }
    
    /**
     * Runs a single poll; the Hashtable argument is not read.
     */
    public static void main(String []args){
        UEBBkpStatusTest obj = new UEBBkpStatusTest(args);
        Hashtable ht = new Hashtable();
        obj.computeMeasures(ht);
    }
}
