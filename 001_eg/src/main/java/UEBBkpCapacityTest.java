/*
 * Reads a table of backup storage capacity over SNMP and reports one five-value measure per row.
 * computeMeasures first asks for the instance count and stops when it is zero or less. Otherwise
 * getMeasures loads each column into a Hashtable keyed by the row's lhs key, and the rows are
 * joined on that key. Sizes arrive as "<number> <unit>" text; getDoubleVal converts them to GB,
 * percentages are derived from them, and removeExpAndRound rounds the results to two decimals. The
 * value -5 marks a reading that could not be obtained and is passed through unrounded.
 */
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class UEBBkpCapacityTest extends EgSnmpGenericTest{
    /**
     * Makes the no-instances message appear only on the first empty poll of this object; later
     * empty polls return silently.
     */
    boolean isFirst = true;
    public UEBBkpCapacityTest(String []args){
        super(args);
        // Five matches the five values added to each newMeasure list, in the order total, used,
        // free, percent used, percent free.
        setMeasureCount(5);
        isNewDynamicInfoTest = true;
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }
    
    public void computeMeasures(Hashtable ht){
        try{
            // getMeasure yields 0 when the OID is missing, blank or unparseable, so all those
            // cases take the early return below.
            double instances = getMeasure(".1.3.6.1.4.1.21865.1.3.20.1.0");
            
            if(instances <= 0){
                if(isFirst){
                    logToErrorFile("Info","UEBBkpCapacityTest No Backup Instances for the targethost",targetHost);
                    isFirst = false;
                }
                return;
            }
            
            // Each column is fetched separately, and the row lookups below need every column to
            // use the same key for the same row. A key absent from a column gives null, which
            // getDoubleVal turns into -5.
            Hashtable indexHt = getMeasures(".1.3.6.1.4.1.21865.1.3.20.2.1.2");
            Hashtable displayNameHt = getMeasures(".1.3.6.1.4.1.21865.1.3.20.2.1.3");
            Hashtable totalHt = getMeasures(".1.3.6.1.4.1.21865.1.3.20.2.1.5");
            Hashtable usedHt = getMeasures(".1.3.6.1.4.1.21865.1.3.20.2.1.6");
            Hashtable freeHt = getMeasures(".1.3.6.1.4.1.21865.1.3.20.2.1.7");

            // Collects every display name first so getInfoPresenceCount can count how often each
            // name appears across the whole table.
            ArrayList displayNameList = new ArrayList();
            for(Enumeration dispNamesHtEnum = displayNameHt.keys();                dispNamesHtEnum.hasMoreElements(); ) {
				String oidh = (String) dispNamesHtEnum.nextElement();
				displayNameList.add((String) displayNameHt.get(oidh));
			}

            for(Enumeration displayNamesHtEnum = displayNameHt.keys();
                displayNamesHtEnum.hasMoreElements(); ) {                  
               double total = -5.0,used = -5.0,free = -5.0,percentUsed = -5.0,percentFree = -5.0;
               String finalDispName = "";
               String oid = (String)displayNamesHtEnum.nextElement();
               String index = (String)indexHt.get(oid);
               String dispName = (String)displayNameHt.get(oid);
               // The count includes this row itself, so 1 means unique. Matching ignores case, so
               // "daily" and "Daily" count as duplicates of each other.
               int noOfInst = getInfoPresenceCount(dispName,displayNameList);
               
               // duplicate display names are made unique with the index
               if(noOfInst > 1){
                  // For two rows named "Daily" with indexes 3 and 7 this gives "Daily_3" and
                  // "Daily_7".
                  finalDispName = dispName + "_"+index;
               }else{
                  finalDispName=dispName;
               }
               String total1 = (String)totalHt.get(oid);
               String used1 = (String)usedHt.get(oid);
               String free1 = (String)freeHt.get(oid);
               
               // All three are in GB after conversion; e.g. "2048 MB" becomes 2.0, and text
               // without a unit token becomes -5.
               total = getDoubleVal(total1);
               used = getDoubleVal(used1);
               free = getDoubleVal(free1);
                       
               // A percentage is only computed when the part is positive, so a used value of 0
               // leaves percentUsed at -5. For example, used 30 of total 120 gives 25.0.
               if(total >= 0 && used > 0)
                   percentUsed = (used/total)*100;
               if(total >= 0 && free > 0)
                   percentFree = (free/total)*100;
               // Rounding is skipped for negatives so the -5 marker reaches the measure unchanged.
               if(total >= 0)
                   total = removeExpAndRound(total);
               if(used >= 0)
                   used = removeExpAndRound(used);
               if(free >= 0)    
                   free = removeExpAndRound(free);
               if(percentUsed >= 0)
                   percentUsed = removeExpAndRound(percentUsed);
               if(percentFree >= 0)
                   percentFree = removeExpAndRound(percentFree);
               
               ArrayList newMeasure = new ArrayList();
               newMeasure.add(new Double(total));
               newMeasure.add(new Double(used));
               newMeasure.add(new Double(free));
               newMeasure.add(new Double(percentUsed));
               newMeasure.add(new Double(percentFree));
               System.out.println(entity + " MeasureList == >" + newMeasure);
               // The row is registered under its possibly suffixed display name, so each table row
               // is a separate instance of this test.
               addNewMeasure(finalDispName ,newMeasure);
              }
        }catch(Exception e){
            // A failure abandons the remaining rows for this poll; rows already added keep their
            // measures.
            logToErrorFile("Error","UEBBkpCapacityTest occured in computeMeasure for the targetHost",targetHost);
            e.printStackTrace();
        }
    }
    
    /**
     * Turns one SNMP column into key-to-text pairs and stores blank values as "-5". An absent OID
     * or a failure yields an empty or partial table rather than null.
     */
    private Hashtable getMeasures(String oid){
        boolean isPresent = runSnmpCmdForOid(oid);
        Hashtable returnHt = new Hashtable();
        String result = "";
        try{
            if(isPresent){
                // lhs and rhs are read as parallel arrays: lhs[i] is the row key and rhs[i] its
                // value.
                for(int i=0;i < lhs.length;i++){
                   String key = lhs[i].trim();
                   if(rhs[i]!= null && rhs[i].trim().length() > 0)
                      result = rhs[i].trim();
                   else
                       result = "-5";
                      // Runs for every row and stores either the trimmed value or "-5".
                      returnHt.put(key,result);
                }
            }
        }catch(Exception e){
             logToErrorFile("Error","UEBBkpCapacityTest Error occured in getMeasures",targetHost);
        }
        return returnHt;
    }
        
    /**
     * Counts case-insensitive matches of dispName in the list; an empty list gives 0.
     */
    private int getInfoPresenceCount(String dispName,ArrayList dispNameList){
        int count = 0;
        String dispName1 = "";
        for(int i=0;i < dispNameList.size();i++){
             dispName1 = (String)dispNameList.get(i);
             if(dispName.equalsIgnoreCase(dispName1))
                count++;
        }
        return count; 
    }
    
    /**
     * Returns the last row's value when the OID yields several, and 0.0 when it yields nothing or
     * a blank. When parsing fails it logs the error and returns 0.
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
            logToErrorFile("Error", "UEBBkpCapacityTest Error occured in getMeasure", targetHost);
            measure = 0;
        }
        return measure;
    }
    
    // converts "<number> <unit>" to GB
    private double getDoubleVal(String val){
        // Units other than B, KB and MB, including GB, leave the number unscaled; e.g. "512 KB"
        // gives 512 / 1048576 = 0.00048828125.
        double ret = -5;
        try{
             if(val != null){
                 StringTokenizer st = new StringTokenizer(val);
                 // A missing first or second token throws NoSuchElementException, so the catch
                 // returns -5. This covers a bare number such as "10" and the "-5" that
                 // getMeasures stores for blank cells.
                 String num = st.nextToken().trim();
                 String unit = st.nextToken().trim();
                 ret = Double.parseDouble(num);
                 
                 if(unit.equalsIgnoreCase("KB"))
                    ret = ret/(1024*1024);
                 else if(unit.equalsIgnoreCase("B"))
                    ret = ret/(1024 * 1024 * 1024);
                 else if(unit.equalsIgnoreCase("MB"))
                    ret = ret/1024;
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
     * Rounds to at most two decimals by formatting and reparsing; e.g. 12.3456 becomes "12.35" and
     * then 12.35. The 0.00048828125 above becomes "0", so very small sizes are reported as 0.0.
     */
    private double removeExpAndRound(double x){
       String doubleval = "0.0";
       double value = 0.0;
      try{
          BigDecimal bd = new BigDecimal(x);
          double dVal = bd.doubleValue();
          // Locale.ROOT fixes '.' as the decimal separator, so Double.parseDouble can read the
          // formatted text back whatever the default locale. The "#.##" pattern has no grouping
          // and drops trailing zeros.
          DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ROOT)); 
          df.applyPattern("#.##");
           try{
               value = Double.parseDouble(df.format(dVal).toString());
           }catch(Exception e){
               // Any failure yields 0.0 instead of an exception.
               value = Double.parseDouble(doubleval);
           }
      }catch(Exception ex){
         value = Double.parseDouble(doubleval);
      }
      return value;
    }
    
    /**
     * Runs one poll from the command line; computeMeasures does not read the Hashtable passed in.
     */
    public static void main(String []args){
        UEBBkpCapacityTest obj = new UEBBkpCapacityTest(args);
        Hashtable ht = new Hashtable();
        obj.computeMeasures(ht);
    }
}
