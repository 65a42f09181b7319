/*
 * Reports total, used and free memory and the used percentage, read from three SNMP scalars, as
 * one unnamed four-value measure. getMeasures returns each raw text, and getDouble takes its first
 * number and divides it by 1024. computeMeasures derives the percentage and rounds every
 * non-negative value to two decimals with removeExpAndRound; -5 marks a value that could not be
 * read.
 */
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class UEBMemUsageTest extends EgSnmpGenericTest{
    public UEBMemUsageTest(String []args){
        super(args);
        isNewDynamicInfoTest = true;
        // Four matches total, used, free and percent used, added to the list in that order.
        setMeasureCount(4);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }
    
    public void computeMeasures(Hashtable ht){
        try{
           String totalmem = getMeasures(".1.3.6.1.4.1.21865.1.6.4.0");
           String usedmem = getMeasures(".1.3.6.1.4.1.21865.1.6.5.0");
           String freemem = getMeasures(".1.3.6.1.4.1.21865.1.6.6.0");
           
           double totalmem1 = -5,usedmem1 = -5,freemem1 = -5,percentUse = -5;
                  
           totalmem1 = getDouble(totalmem);
           usedmem1 = getDouble(usedmem);
           freemem1 = getDouble(freemem); 
    
           // A positive total is required, which also rules out dividing by zero; e.g. total 8000
           // and used 2000 give 25.0.
           if(totalmem1 > 0 && usedmem1 >= 0){
               percentUse = (usedmem1/totalmem1)*100;
           }
               
           // Negative values, that is the -5 marker, skip rounding and are reported as they are.
           if(totalmem1 >= 0)
               totalmem1 = removeExpAndRound(totalmem1);
           if(usedmem1 >= 0)
               usedmem1 = removeExpAndRound(usedmem1);
           if(freemem1 >= 0)    
               freemem1 = removeExpAndRound(freemem1);
           if(percentUse >= 0)
               percentUse = removeExpAndRound(percentUse);
          
           ArrayList al = new ArrayList();
           al.add(new Double(totalmem1));
           al.add(new Double(usedmem1));
           al.add(new Double(freemem1));
           al.add(new Double(percentUse));
           System.out.println(entity+" MeasureList == >"+al);
           addNewMeasure(al);
        }catch(Exception e){
            logToErrorFile("Error","UEBMemUsageTest Error occured in getMeasure for targetHost",targetHost);
            e.printStackTrace();
        }
    }
    
    /**
     * Only the first whitespace token is read, so any unit after it is ignored; e.g. "8192000 kB"
     * gives 8000.0. Negative numbers are returned unscaled, and an empty string has no token, so
     * nextToken throws and -5 is returned.
     */
    private double getDouble(String val){
        double ret = -5;
        try{
            if(val !=  null){
                StringTokenizer st = new StringTokenizer(val);
                ret = Double.parseDouble(st.nextToken());
               if(ret >= 0)
                    ret = (ret/1024);
            }
           
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Returns the last row's trimmed text, or an empty string when the OID is absent or a failure
     * occurs. Null values give "-5" and blank ones an empty string, and getDouble turns both into
     * -5.
     */
    private String getMeasures(String oid){
        boolean isPresent = runSnmpCmdForOid(oid);
        String measure = "";
        try{
            if(isPresent){
                for(int i=0;i < lhs.length;i++){
                    if(rhs[i]!= null && rhs[i].trim().length() >= 0)
                        measure = rhs[i].trim();
                    else
                       measure = "-5";
                }
            }
        }catch(Exception e){
             logToErrorFile("Error","Error occured in getMeasure for targetHost",targetHost);
             e.printStackTrace();
        }
        return measure;
    }
    
    /**
     * Rounds to at most two decimals by formatting with "#.##" and reparsing, e.g. 33.3333 becomes
     * 33.33. Locale.US keeps '.' as the separator so parseDouble can read the text back, and any
     * failure gives 0.0.
     */
    private double removeExpAndRound(double x){
       String doubleval = "0.0";
       double value = 0.0;
      try{
          BigDecimal bd = new BigDecimal(x);
          double dVal = bd.doubleValue();
          DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)); 
          df.applyPattern("#.##");
           try{
               value = Double.parseDouble(df.format(dVal).toString());
           }catch(Exception e){
                value = Double.parseDouble(doubleval);
          }
      }catch(Exception ex){
         value = Double.parseDouble(doubleval);
      }
      return value;
    }
}
