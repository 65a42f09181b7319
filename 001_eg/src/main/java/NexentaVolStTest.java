import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Runs "zpool list" remotely and reports used MB, available MB, percent used and a numeric health
 * code for each pool.
 */
public class NexentaVolStTest extends GenericTest{

	protected String userName = "";
  protected String password = "";
  protected String remoteType = "ssh";
   private static final int DEFAULT_CMD_TIME_OUT_SECONDS = 60;
   protected int cmd_time_out=DEFAULT_CMD_TIME_OUT_SECONDS;    // 60 seconds as default

   private static final String VOLUME_ST_CMD = "/usr/sbin/zpool list";
// incoming strings 
//NAME         SIZE  USED  AVAIL  CAP  DEDUP  HEALTH   ALTROOT 
//rpool        149G  103G  46.0G  69%  1.00x  ONLINE   -  
//vol1        3.62T  228G  3.39T   6%  1.00x  ONLINE   -  

   private static final int NEXENTA_VOL_ST_MEASURE_COUNT = 4; // used, avail, %used, status
   /**
    * Multipliers to bytes for the last character of a size. T is computed with 1024.0 because 1024
    * to the fourth power does not fit in an int. G, at 1073741824, still fits.
    */
   private static final Hashtable sizeTypesHashtable = new Hashtable();
    // initialize the size types into a hashtable , all these size types are multipliers of bytes (B)
   static {

        sizeTypesHashtable.put("B", new Double(1));
        sizeTypesHashtable.put("K", new Double(1024));
        sizeTypesHashtable.put("M", new Double(1024*1024));
        sizeTypesHashtable.put("G", new Double(1024*1024*1024));
        sizeTypesHashtable.put("T", new Double(1024.0*1024*1024*1024));

    }

  public NexentaVolStTest(String[] args){
	super(args);
     setMeasureCount(NEXENTA_VOL_ST_MEASURE_COUNT);
     needAgentlessDD = true;
     userName = aluser;
     password = alpassword;
     // A missing or non-numeric "timeout" parameter falls back to 60 seconds.
     String cmd_time_out_str = getValueForParam("timeout");
    if(cmd_time_out_str !=null) {
       try {
           cmd_time_out = Integer.parseInt(cmd_time_out_str);
       } catch (Exception e) {
           cmd_time_out = DEFAULT_CMD_TIME_OUT_SECONDS;
       }                // end of catch
    } else {
       cmd_time_out = DEFAULT_CMD_TIME_OUT_SECONDS;
    }
  }

  public void computeMeasures(Hashtable params) {
   ArrayList results = null; boolean headingLineFound =false;
   results = cmdExecToNexenta(remoteType, targetHost, sshPort, userName, password, VOLUME_ST_CMD);
    if(debug) System.out.println(entity + " : " + reportingName +" :  Outdata    :"+results);

    if(results ==null || results.isEmpty() ||results.size() ==0  ){
         System.out.println(entity + " : " + reportingName +"  No output for zpool list command output");
         logToErrorFile("ERROR :",reportingName,entity+" : "+ "No output for zpool list command output");
         return;
    }

      int size =results.size();

    String poolInfoString = "",value1="",value2="",value3="",value4="",value5="",value6="" ;
    double poolUsedMb = 0 , poolAvailMb =0 ;
    double  poolUsedPercent = 0 ; double poolStatus = 0;
    //iterate for each line to each storage pool
       for(int i = 0; i < size; i++) {
            poolInfoString =(String) results.get(i);
           System.out.println("line  :"+poolInfoString);
          // Rows are parsed only after a heading line containing both NAME and SIZE, so any banner
          // lines above it are ignored.
          if((poolInfoString.indexOf("NAME") !=-1 && poolInfoString.indexOf("SIZE") !=-1))   headingLineFound = true;
          else if(headingLineFound){
                StringTokenizer st = new StringTokenizer(poolInfoString," ");
               // There must be 8 tokens: NAME SIZE USED AVAIL CAP DEDUP HEALTH ALTROOT. SIZE and
               // DEDUP are skipped.
               if(st.countTokens()<8)   continue;   // since the valid value has to be 8, there will not be any properties in this case
                    poolInfoString    = getElementValue( st.nextToken(),"-");
                    st.nextToken();          
                    value1    = getElementValue( st.nextToken(),"-5"); // used
                    value2    = getElementValue( st.nextToken(),"-5"); // avail
                    value3    = getElementValue( st.nextToken(),"-5");// capacity %
                    st.nextToken();
                    value4    = getElementValue( st.nextToken(),"-"); // status of pool such as online/offline etc.
                    // first converting used and available storage to Mb
                    poolUsedMb = convertStringToDouble(value1);
                    poolAvailMb = convertStringToDouble(value2);
                    // get the % consumed
                    poolUsedPercent = convertStringToDouble(value3,"%");
                   // Health codes are OFFLINE=0, ONLINE=1, DEGRADED=2, UNAVAIL=3, FAULTED=4 and
                   // REMOVED=5.
                   poolStatus = 0;
                   if(value4.equalsIgnoreCase("ONLINE"))  poolStatus = 1.0; 
                   else if(value4.equalsIgnoreCase("DEGRADED"))  poolStatus = 2.0; 
                   else if(value4.equalsIgnoreCase("UNAVAIL"))  poolStatus = 3.0; 
                   else if(value4.equalsIgnoreCase("FAULTED"))  poolStatus = 4.0; 
                   else if(value4.equalsIgnoreCase("REMOVED"))  poolStatus = 5.0; 
                   else if(value4.equalsIgnoreCase("OFFLINE"))  poolStatus = 0;    

                 	// The order must match the four measures the test was set up with.
                 	ArrayList resultMeasures = new ArrayList();
                	// order of db table columns	
                	resultMeasures.add( new Double(poolUsedMb));
                	resultMeasures.add(new Double(poolAvailMb));
                	resultMeasures.add(new Double(poolUsedPercent));
                        resultMeasures.add(new Double(poolStatus));
                        if(debug) System.out.println(entity + " : " + reportingName +":  Info  :"+poolInfoString+"  measures   : "+ resultMeasures);
                                                
                	
                 	addNewMeasure(poolInfoString,resultMeasures);
           }  // end if isHeadingFound   
    }  // end of for loop
  }

/**
 * Same contract as the ssh/rexec runner in the performance test. It returns null on no output,
 * empty output or an exception, and stderr from Java SSH is logged but does not discard the
 * output.
 */
private  ArrayList cmdExecToNexenta(String remoteType, String hostName, int portNo, String userName , String password,String command)  {

     long startTimeMillis= 0;
     long endTimeMillis = 0;
     long totalTimeMillis = 0;
     ArrayList errorMessages =null;
     startTimeMillis=System.currentTimeMillis();
   if(debug) System.out.println(entity + " : " + reportingName +":  cmdExecToNexenta  Start Time   :"+new Date()); 
        ArrayList results = null;
    try{
           if(remoteType.equalsIgnoreCase("ssh")){
          if(EgMainAgent.bUseJavaSshForRemoteAgent)
          {
             ArrayList resultArrayList = new ArrayList();
             EgJavaSSH  sshObj = new EgJavaSSH(hostName, portNo, userName , password,alencrypt,alkeyfile,cmd_time_out);
             resultArrayList =  sshObj.executeCommand(command);
             errorMessages = null; results = null;
             if(resultArrayList !=null){
               results = (ArrayList)resultArrayList.get(0);
               // Index 0 holds the output lines and index 1 holds the error lines.
               errorMessages = (ArrayList) resultArrayList.get(1);
                System.out.println(entity + " : " + reportingName +":  Result Message  :"+results+"      Error Message  :"+errorMessages);
                if(errorMessages !=null &&errorMessages.size() >0 ){
                    logToErrorFile("ERROR :",reportingName,entity+" : "+reportingName+" : "+ "Error Message :"+errorMessages);
                    System.out.println(entity + " : " + reportingName +": Result Message  :"+results+"      Error Message  :"+errorMessages);
                }
           	} // end of result is not null
            }else results =  EgSSHUtil.getExecResults(hostName, portNo, userName , password,command);
        }else  if(remoteType.equalsIgnoreCase("rexec")){
                      results =  EgRexecUtil.getExecResults(hostName, portNo, userName , password,command);
        }
        if(results == null ){
                     System.out.println(entity + " : " + reportingName +" :    Could not execute the command, Please verify the username/password or network ");
                     logToErrorFile("WARN  :",reportingName,entity+":  Could not execute the command, Please verify the username/password or network ");
                     return null;
        } else if(results.size() == 0){
                  System.out.println(entity + " : " + reportingName +":    ArrayList size is  less than zero   "+command+" for "+targetHost);
                  return null;
        }        
      }catch(Exception e){
                e.printStackTrace();
                System.out.println(entity + " : " + reportingName +":    Problem while executing the command " + command +" for "+targetHost);
                logToErrorFile("ERROR  :",reportingName,entity+":  Problem while executing the command " + command +" for "+targetHost);
                results = null;
      }

        endTimeMillis=System.currentTimeMillis();
        totalTimeMillis=endTimeMillis - startTimeMillis;
      if(debug) System.out.println(entity + " : " + reportingName +": cmdExecToNexenta  End Time   :"+new Date()+"Command "+command);
      System.out.println(entity + " : " + reportingName +":    Total time(millis) of cmdExecToNexenta  method process "+totalTimeMillis+"  for the command  " + command );

    return results;
  }

	public static void main(String args[]) {

		NexentaVolStTest nfst = new NexentaVolStTest(args);
		nfst.computeMeasures(new Hashtable());
		return;		
	}				       

 /**
  * Returns the trimmed token, or the default when the token is null or blank.
  */
 private String getElementValue(String tokenValStr, String defaultValue){
      String retValue = defaultValue;

      try{
               if(tokenValStr == null ||  tokenValStr.trim().length() ==0 )   // if it has no value assign the default value
                        retValue = defaultValue;
               else
                        retValue = tokenValStr.trim();
      } catch (Exception e) {
                  retValue = defaultValue;
       }   
        return retValue;
 
 }

/* input should be 67% 
   return value wiill be the double value 67
*/
private double  convertStringToDouble(String strVaule,String separator){
   double  retValueDouble = 0;
   String retValue ="";
   String size_unit = "";
  if(debug) System.out.println(entity + " : " + reportingName +":  percent strVaule  :"+strVaule);
               // The value is the text before the first separator. For example, "69%" gives 69.0.
               if(strVaule.indexOf(separator) == -1) return retValueDouble;
               retValueDouble = EgLangInfo.getDoubleValue(strVaule.substring(0,strVaule.indexOf(separator))); 
    return retValueDouble;
}

 /* input should be 2.56T k M or G or T 
    return value will be in MB
 */
 private double  convertStringToDouble(String strVaule){
     double  retValueDouble = 0;
     String size = "";
     String size_unit = "";
     System.out.println(entity + " : " + reportingName +":  strVaule  :"+strVaule); 
     // A blank value and "0" both give 0.0.
     strVaule = getElementValue(strVaule,"0");
     if(strVaule.equalsIgnoreCase("0")) return 0.0;   
         
      //break the value into size and size type for example 2.56 and T 
      size_unit = strVaule.substring(strVaule.length()-1);
      size = strVaule.substring(0,strVaule.length()-1);
      size = getElementValue(size,"0");
      size_unit=getElementValue(size_unit,"0");
         // check for size type alphabet valid or not , it should be in a predefined hashtable
         if(debug) System.out.println(entity + " : " + reportingName +": unit alphapet avail    ="+((sizeTypesHashtable.containsKey(size_unit)) ?" :) avail " : " :( not avail ")); 
         if(sizeTypesHashtable.containsKey(size_unit))  
             size_unit = ""+sizeTypesHashtable.get(size_unit);   // stores the actual multiplier for the block
         else size_unit = "0";              
         // get Mb size for the user defined values i.e ex : gb is 1024mb, kb is 1/1024mb etc..
         // multiply the size with the actual block size
         // divide the result with 1mb to get the mb size
         retValueDouble = (EgLangInfo.getDoubleValue(size)) * (EgLangInfo.getDoubleValue(size_unit)) / ((Double)(sizeTypesHashtable.get("M"))).doubleValue();
         if(debug) System.out.println(entity + " : " + reportingName +":  size ="+retValueDouble);                   

    return retValueDouble;
 }

}
