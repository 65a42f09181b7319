/*
 * Reports one unnamed measure, the CPU usage read from a single SNMP OID, with -5 when it cannot
 * be read.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UEBCpuUsageTest extends EgSnmpGenericTest{
    boolean isFirst = true;
    public UEBCpuUsageTest(String []args){
        super(args);
        isNewDynamicInfoTest = true;
        setMeasureCount(1);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }
    public void computeMeasures(Hashtable ht){
        try{
           double cpuusage = getMeasures(".1.3.6.1.4.1.21865.1.6.7.0");
           ArrayList al = new ArrayList();
           al.add(new Double(cpuusage));  
           System.out.println(entity+" MeasureList == >"+al);
           // No name is given, so the value is reported as a single measure rather than per
           // instance.
           addNewMeasure(al);
        }catch(Exception e){
            logToErrorFile("Error","UEBCpuUsageTest Error Occured in getMeasure for targetHost",targetHost);
            e.printStackTrace();
        }
    }
    
    /**
     * Accepts either a plain number or text containing "%"; for "37 %" the first whitespace token,
     * 37, is used. The last non-blank row wins, and a missing OID or blank value leaves -5.
     */
    private double getMeasures(String oid){
        boolean isPresent = runSnmpCmdForOid(oid);
        double measure = -5;
        try{
          if(isPresent){
            for(int i=0;i < lhs.length;i++){
               if(rhs[i] != null && rhs[i].trim().length() > 0){
                   String val = rhs[i];
                   if(val.indexOf("%") > -1){
                      StringTokenizer st = new StringTokenizer(val);
                      // A token such as "37%" with no space fails to parse. The catch logs it, and
                      // the method returns -5 or the value parsed from an earlier row.
                      measure = Double.parseDouble(st.nextToken());
                   }else{
                      measure = Double.parseDouble(val);
                   }
               }
            }
           }
        }catch(Exception e){
           logToErrorFile("Error","UEBCpuUsageTest Error occured in getMeasure for targetHost",targetHost);
           e.printStackTrace();
      }
        return measure;
    }
    public static void main(String []args){
        UEBCpuUsageTest obj = new UEBCpuUsageTest(args);
        Hashtable ht = new Hashtable();
        obj.computeMeasures(ht);
    }
}
