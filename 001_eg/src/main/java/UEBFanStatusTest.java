/*
 * Reports three values for each fan in an SNMP table: the RPM reading, a status code and a speed
 * percentage. computeMeasures fetches four columns through getMeasures, each keyed by row. It
 * walks the fan-name column and looks up the other columns with the same key. Status text is
 * mapped to a code by substring matching, the RPM is parsed by getDoubleVal and the speed by
 * getSpeedVal. Each fan's list goes to addNewMeasure under the fan's name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UEBFanStatusTest extends EgSnmpGenericTest{
    /**
     * Limits the message about an empty fan table to the first poll of this object.
     */
    boolean isFirst = true;
    public UEBFanStatusTest(String []args){
       super(args);
       isNewDynamicInfoTest = true;
       // Three matches the RPM, status and speed values added for each fan, in that order.
       setMeasureCount(3);
       snmpPortNo = getValueForParam("snmpPort");
       snmpVersion = getValueForParam("snmpVersion");
       community = getValueForParam("snmpCommunity");
   }
   public void computeMeasures(Hashtable ht){
       try{
           Hashtable fanNamesHt = getMeasures(".1.3.6.1.4.1.21865.1.4.10.2.1.3");
           Hashtable statusHt = getMeasures(".1.3.6.1.4.1.21865.1.4.10.2.1.4");
           Hashtable fanRPMHt = getMeasures(".1.3.6.1.4.1.21865.1.4.10.2.1.5");
           Hashtable fanSpeedHt = getMeasures(".1.3.6.1.4.1.21865.1.4.10.2.1.6");
           // All four columns are fetched before this check; fans are reported only when the name
           // column has rows.
           if(fanNamesHt == null || fanNamesHt.size() == 0){
               if(isFirst){
                   logToErrorFile("Info:","UEBFanStatusTest Error occured for targetHost",targetHost);
                   isFirst = false;
               }
               return;
           }
           
           double fanValue = -5;
           double fanStatus = -5;
           double percentUsed = -5;
           
           for(Enumeration fanNamesEnum = fanNamesHt.keys();fanNamesEnum.hasMoreElements();){
               String index = (String)fanNamesEnum.nextElement();
               String fanName = (String)fanNamesHt.get(index);
               String status = (String)statusHt.get(index);
               // Matching uses case-sensitive substrings tried in this order: Init 1, Unknown 0,
               // OK 2, Degraded 3, Error 4. So "OK" gives 2, but "ok" or a missing status gives
               // -5.
               if(status!= null) {
                    if(status.indexOf("Init") > -1)
                        fanStatus = 1;
                    else if(status.indexOf("Unknown") > -1)
                        fanStatus = 0;
                    else if(status.indexOf("OK") > -1)
                        fanStatus = 2;
                    else if(status.indexOf("Degraded") > -1)
                        fanStatus = 3;
                    else if(status.indexOf("Error") > -1)
                        fanStatus = 4;
                    else 
                        fanStatus = -5;
               }else{
                   fanStatus = -5;
               }    
               String fanValue1 = (String)fanRPMHt.get(index);
                String fanSpeed1 = (String)fanSpeedHt.get(index);    
                // A missing RPM cell gives -5; a blank cell arrives as "-5" from getMeasures and
                // also parses to -5.
                fanValue = getDoubleVal(fanValue1);
                percentUsed = getSpeedVal(fanSpeed1);
                ArrayList al = new ArrayList();
                al.add(new Double(fanValue));
                al.add(new Double(fanStatus));
                al.add(new Double(percentUsed));
                System.out.println(entity+"Measure List == >"+al);
                addNewMeasure(fanName,al);
           }
       }catch(Exception e){
           logToErrorFile("Error","UEBFanStatusTest error occured in getMeasure for targetHost",targetHost);
           e.printStackTrace();
       }
   }
   
   /**
    * Parses the whole cell as a number; text that does not parse is logged and gives -5.
    */
   private double getDoubleVal(String val){
        double ret = -5;
        try{
            if(val !=  null){
                ret = Double.parseDouble(val);
            }else{
              ret = -5; 
            }
        }catch(Exception e){
             logToErrorFile("Error","UEBFanStatusTest error occured in getMeasure for targetHost",targetHost);
            e.printStackTrace();
        }
        return ret;
    }
   
   /**
    * Maps row keys to trimmed values and stores "-5" for blank values. A missing OID yields an
    * empty table, which computeMeasures treats as no fans.
    */
   private Hashtable getMeasures(String oid){
        boolean isPresent = runSnmpCmdForOid(oid);
        Hashtable returnHt = new Hashtable();
        String measureVal = "";
        try{
            if(isPresent){
                for(int i=0;i < lhs.length;i++){
                   String key = lhs[i].trim();
                   if(rhs[i]!= null && rhs[i].trim().length() > 0)
                      measureVal = rhs[i].trim();
                   else
                       measureVal = "-5";
                  returnHt.put(key,measureVal);
                }
            }
        }catch(Exception e){
             logToErrorFile("Error","UEBFanStatusTest Error occured in getMeasures",targetHost);
             e.printStackTrace();
        }
        return returnHt;
    }
   
   // reads "<number> <unit>"; a unit of "na" gives 0
   private double getSpeedVal(String val){
        // Starts at 0.0, so null input and any failure both return 0.0 rather than -5.
        double ret = 0.0;
        try{
            if(val !=  null){
                StringTokenizer st = new StringTokenizer(val);
                String str = st.nextToken();
                // A single-token value, including the "-5" stored for blank cells, has no second
                // token. nextToken then throws, and the catch logs the error and returns 0.0. For
                // example, "45 %" gives 45.0.
                String str1 = st.nextToken();
                if(!str1.equalsIgnoreCase("na"))
                    ret = Double.parseDouble(str);
                else
                    ret = 0.0;
           }else{
              ret = 0.0; 
            }
        }catch(Exception e){
             logToErrorFile("Error","UEBFanStatusTest Error occured in getMeasures",targetHost);
            e.printStackTrace();
        }
        return ret;
    }
   
   /**
    * Runs one poll; the Hashtable argument is not read.
    */
   public static void main(String []args){
        UEBFanStatusTest obj = new UEBFanStatusTest(args);
        Hashtable ht = new Hashtable();
        obj.computeMeasures(ht);
    }  
   
}
