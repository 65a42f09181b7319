import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Runs "zpool iostat 5 2" over a remote shell and reports six measures for each pool row found in
 * the output.
 */
public class NexentaVolPerfTest extends GenericTest{

  protected String userName = "";
  protected String password = "";
  protected String remoteType = "ssh";
   private static final int DEFAULT_CMD_TIME_OUT_SECONDS = 60;
   protected int cmd_time_out=DEFAULT_CMD_TIME_OUT_SECONDS;    // 60 seconds as default
   private static final String VOLUME_PERF_CMD = "/usr/sbin/zpool iostat 5 2";
   private static final int NEXENTA_VOL_PERF_MEASURE_COUNT = 6; // read bytes /sec, write bytes/sec, read op /sec, write op /sec, read latency, write latency /sec

  public NexentaVolPerfTest(String[] args){
  	super(args);

      // incoming strings
      // 0 ___________________Volume_________________________ capacity     operations    bandwidth
      // 1 pool                                   alloc   free   read  write   read  write
      // 2 -------------------------------------  -----  -----  -----  -----  -----  -----
      // 3 FCTPool                                2.01T  1.95T    187    662  1.99M  3.32M
      // 4 -------------------------------------  -----  -----  -----  -----  -----  -----


      setMeasureCount(NEXENTA_VOL_PERF_MEASURE_COUNT);
      needAgentlessDD = true;
      userName = aluser;
      password = alpassword;

    // A missing or non-numeric "timeout" parameter falls back to 60 seconds; the value is later
    // passed to the Java SSH session.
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


  /**
   * Each accepted pool row becomes one measure set keyed by the pool name; rows that cannot be
   * read are skipped without logging.
   */
  public void computeMeasures(Hashtable params) {
   ArrayList results = null;
   ArrayList errorMessages = null;

   // collect the zpool iostat output...
    results = cmdExecToNexenta(remoteType, targetHost, sshPort, userName, password, VOLUME_PERF_CMD);
    if(debug) System.out.println(entity + " : " + reportingName +" :  Outdata    :"+results);

    // cmdExecToNexenta already returns null for an empty list, so this mainly catches a failed or
    // refused command.
    if(results ==null || results.isEmpty() ||results.size() ==0  ){
         System.out.println(entity + " : " + reportingName +"  No output for zpool list command output");
         logToErrorFile("ERROR :",reportingName,entity+" : "+ "No output for zpool list command output");
         return;
    }

      // incoming strings
      // 0 ___________________Volume_________________________ capacity     operations    bandwidth
      // 1 pool                                   alloc   free   read  write   read  write
      // 2 -------------------------------------  -----  -----  -----  -----  -----  -----
      // 3 FCTPool                                2.01T  1.95T    187    662  1.99M  3.32M
      // 4 -------------------------------------  -----  -----  -----  -----  -----  -----

   ArrayList parsedRawData = contentCollector(results);   //this method will parse the result and returns the pool details
   if(debug) System.out.println(entity + " : " + reportingName +" :  Data ArrayList   :"+parsedRawData);

   int size =parsedRawData.size();
   String poolInfoString = "", value1="",value2="",value3="",value4="",value5="",value6="" ;
   double read_bandWidth=-5, write_bandWidth =-5,read_ops=-5, write_ops =-5, read_latency=-5, write_latency =-5 ;

for(int i = 0 ;i<size; i++){
   poolInfoString = (String)parsedRawData.get(i);
    if(debug) System.out.println("Line in for loop :"+poolInfoString);
  StringTokenizer st = new StringTokenizer(poolInfoString," ");
   // A row must have at least 9 space-separated tokens: pool name, two skipped columns, then the
   // six values read below. Separator and heading lines have fewer tokens and drop out here.
   if(st.countTokens()<9)   continue;   // since the valid value has to be 9, there will not be any properties in this case


   // A blank name becomes "-", and blank values become "-5" or "-". convertStringToDouble turns
   // all of these into -5.0, which marks a value as missing.
   poolInfoString    = getElementValue( st.nextToken(),"-");
   // The third and fourth tokens are read and thrown away.
   st.nextToken();
   st.nextToken();
   value1    = getElementValue( st.nextToken(),"-5");
   value2    = getElementValue( st.nextToken(),"-5");
   value3    = getElementValue( st.nextToken(),"-");
   value4    = getElementValue( st.nextToken(),"-");
   value5    = getElementValue( st.nextToken(),"-5");
   value6    = getElementValue( st.nextToken(),"-5");


    // first converting read total operations to double value 
   read_ops = convertStringToDouble(value1,true);
   write_ops = convertStringToDouble(value2,true);
   // With false, a plain count is divided by 1024 and a count with a unit letter is scaled to the
   // same unit. For example, "2048" gives 2.0 and "1.99M" gives 2037.76.
   read_bandWidth = convertStringToDouble(value3,false);
   write_bandWidth = convertStringToDouble(value4,false);
   read_latency = convertStringToDouble(value5,true);
   write_latency = convertStringToDouble(value6,true);
   
   
      	// The order of these six values must match the measure order the test was set up with.
      	ArrayList resultMeasures = new ArrayList();
	// order of db table columns	
	resultMeasures.add(new Double(read_bandWidth));
	resultMeasures.add(new Double(write_bandWidth));
	resultMeasures.add(new Double(read_ops));
	resultMeasures.add(new Double(write_ops));
	resultMeasures.add(new Double(read_latency));
	resultMeasures.add(new Double(write_latency));

        if(debug) System.out.println(entity + " : " + reportingName +" :   Info   :"+poolInfoString+"  measures  :"+resultMeasures);
	
	addNewMeasure(poolInfoString,resultMeasures);
  
  }


  }


/**
 * Runs the command over ssh (Java SSH or EgSSHUtil) or rexec. Any other remoteType leaves results
 * null. It returns null for no output, empty output or an exception, so callers only need a null
 * check.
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
                // returns reuslt and errors in an array list
                 results =null;errorMessages=null;
                 if(resultArrayList !=null){
                   // Index 0 holds the output lines and index 1 holds stderr lines. Stderr is
                   // logged, but the output is still returned.
                   results = (ArrayList)resultArrayList.get(0);
                   errorMessages = (ArrayList) resultArrayList.get(1);
                  	System.out.println(entity + " : " + reportingName +":  Result Message  :"+results+"      Error Message  :"+errorMessages);
                    if(errorMessages !=null &&errorMessages.size() >0 ){
                        logToErrorFile("ERROR :",reportingName,entity+" : "+reportingName+" : "+ "Error Message :"+errorMessages);
                   		System.out.println(entity + " : " + reportingName +": Result Message  :"+results+"      Error Message  :"+errorMessages);
                        }
                } // end of result is not null
               }
               else results =  EgSSHUtil.getExecResults(hostName, portNo, userName , password,command);
            }else if(remoteType.equalsIgnoreCase("rexec")){
                results =  EgRexecUtil.getExecResults(hostName, portNo, userName , password,command);
            }
                    if(results == null ){
                        System.out.println(entity + " : " + reportingName +" :    Could not execute the command, Please verify the username/password or network ");
                        logToErrorFile("WARN  :",reportingName,entity+":  Could not execute the command, Please verify the username/password or network ");
                        return null;
                    }else if(results.size() == 0){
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

		NexentaVolPerfTest nfst = new NexentaVolPerfTest(args);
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

 /* input is a number, optionally followed by a unit letter B, K, M, G or T
    returns -5 when the value is missing
 */
 private double  convertStringToDouble(String strVaule,boolean notDivide){
     double  retValueDouble = 0.0;
     String retValue ="";
     String size_unit = "";

     // "-5", "" and "-" are the placeholders from getElementValue, and all of them come out as
     // -5.0.
     if(strVaule.equalsIgnoreCase("-5")||strVaule.equalsIgnoreCase("")||strVaule.equalsIgnoreCase("-")){
        return -5.0;
     }
     if(notDivide){      // plain number, taken as it is
        retValueDouble = EgLangInfo.getDoubleValue(strVaule);
      }
    
    if(!notDivide){
       if((strVaule.lastIndexOf("B")==-1)&&(strVaule.lastIndexOf("K")==-1)&&(strVaule.lastIndexOf("M") ==-1)&&(strVaule.lastIndexOf("G")==-1) &&(strVaule.lastIndexOf("T")==-1))
       {// does not have any char. i.e other than a number, divide by 1024
        retValueDouble = (EgLangInfo.getDoubleValue(strVaule))/1024;
       }else{
         // strip the unit letter
         size_unit = strVaule.substring(strVaule.length()-1);
         if(debug) System.out.println(entity + " : " + reportingName +":   strVaule  :"+strVaule);            
         // Cuts at the first occurrence of the unit letter, which is also the last character. For
         // example, "3.32M" becomes "3.32".
         retValue = strVaule.substring(0,strVaule.indexOf(size_unit));
         retValueDouble = EgLangInfo.getDoubleValue(retValue); 
         if(size_unit.equals("B")) retValueDouble = retValueDouble/1024;
         else if(size_unit.equals("M")) retValueDouble = retValueDouble*1024;
         else if(size_unit.equals("G")) retValueDouble = retValueDouble*1024*1024;
         else if(size_unit.equals("T")) retValueDouble = retValueDouble*1024*1024*1024;
      }
    }      
      return retValueDouble;
 }

 /**
  * Keeps the lines after the second "----" separator, up to the third one. The loop starts at
  * index 2, so the first two lines are never examined.
  */
 private ArrayList contentCollector(ArrayList contentList){
     ArrayList parsedResult = new ArrayList();   //For internal use to collect filesystem info..

     boolean headerSeparatorFound = false;
     boolean headerFinished = false;
     boolean footerSeparatorFound = false;
     // int i.e for index  is to skip first two lines of the output
     // 0 :  capacity     operations    bandwidth
     // 1 pool                       alloc   free   read  write   read  write
     int size =contentList.size();
     String tmpStr = "";
     String opLine = "";
    //iterate for each line to each storage pool
      for(int i = 2; i < size; i++) {
         opLine = ((String)contentList.get(i));
       // The first separator only opens the header, and the lines after it are ignored.
       if(!headerSeparatorFound && opLine.startsWith("----")&&(!headerFinished)&&(!footerSeparatorFound)){
     		headerSeparatorFound = true;
     	}else if(headerSeparatorFound &&(!opLine.startsWith("----"))&& (!headerFinished) &&(!footerSeparatorFound)){
     		// lines before the second separator are skipped
     	}else if(headerSeparatorFound && opLine.startsWith("-----")&&(!headerFinished)&&(!footerSeparatorFound)){
     		footerSeparatorFound = true;
     	}else {
            // The third separator closes collection, and nothing after it is added.
            if (headerSeparatorFound && opLine.startsWith("-----") && (!headerFinished)&&footerSeparatorFound) {
                headerFinished = true;
            }
     	    if(footerSeparatorFound && !headerFinished){
                 parsedResult.add(opLine);
     	    }
        }
    }
   return  parsedResult;
 }  // end of contentCollector

}
