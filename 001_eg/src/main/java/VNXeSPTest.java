/*
 * Collects per-SP measures from a VNXe array by running the command at cmdPath several times and
 * parsing its text output. collectMeasures first builds, for each SP id, a list holding a health
 * code, RAM in GB and a detail string. It then appends the maximum and average CPU from a
 * summarized utilization query, and then uptime and temperature from two more commands, so each
 * list ends with seven entries in that order. A last pass turns each list into the reported
 * measures and flags a reboot by comparing uptime with the value the previous run saved in a
 * per-host file, then rewrites that file. The two synchronized file helpers share the stream
 * fields and the file path built in the constructor.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Description: Monitor VNXe SP: 
 */
public class VNXeSPTest extends VNXeBase {
    
    /**
     * Number of values in each SP's final measure list, and also the length of the list of -5
     * values added when no SP record is found.
     */
    private final static int VNXE_SP_MEASURE_COUNT = 7;
    /**
     * Holds the full path of the uptime file, built in the constructor.
     */
    private String installdir = "";
    /**
     * File that writeUpTimeToFile fills with name=uptime pairs and readUpTimeFromFile reads back
     * on the next run; its name depends on targetHost and reportingName.
     */
    private File file = null;
    /**
     * Set only while writeUpTimeToFile runs, and set back to null in its finally block.
     */
    private DataOutputStream dos = null;
    /**
     * Set only while readUpTimeFromFile runs, and set back to null in its finally block.
     */
    private DataInputStream dis = null;
    /**
     * Per-SP CPU detail rows, keyed by the upper-case SP id and filled in the final pass of
     * collectMeasures; freeTest replaces it with an empty table.
     */
    public Hashtable vnxeCpuUtilDDHT = new Hashtable();
    /**
     * Per-SP list holding the detail string, filled only for SPs whose health code is above zero;
     * freeTest does not reset it, so entries stay until the same SP is written again.
     */
    public Hashtable vnxESPDDHT = new Hashtable();
    private ArrayList vnxESysTimeList = new ArrayList();

    /**
     * targetHost and reportingName are read only after super(args) returns, so the file path uses
     * whatever the base constructor set up; setMeasureCount tells the base that each measure list
     * carries seven values.
     */
    public VNXeSPTest(String[] args){
        super(args);
        setMeasureCount(VNXE_SP_MEASURE_COUNT);
        
        // For example, host h1 and reporting name r1 give
        // <installdir>/agent/logs/VnxECPUuptime_h1_r1, so each host and name pair keeps its own
        // uptime history.
        this.installdir = EgInstallInfo.getInstallDir() + "/agent/logs/" + "VnxECPUuptime_" + this.targetHost +"_"+this.reportingName ;
        this.file = new File(installdir);
    }

    @Override
    public void freeTest(){
        // Only the CPU detail table is reset here; the SP detail table and the uptime file carry
        // over to the next run.
        vnxeCpuUtilDDHT = new Hashtable();
    }

    public static void main(String[] args) {
        // Runs one collection with an empty parameter table; computeMeasures passes false for
        // noMeasuresAdd, so the measures are added.
        new VNXeSPTest(args).computeMeasures(new Hashtable());
    }
    @Override
    public void computeMeasures(Hashtable params){
    	debugComputeMeasures(params, false);
    }
    
	/**
	 * With noMeasuresAdd true the whole collection still runs, including the rewrite of the uptime
	 * file, but every addNewMeasure call is skipped.
	 */
	public void debugComputeMeasures(
            Hashtable params, boolean noMeasuresAdd) {
        collectMeasures(params, spaIP, noMeasuresAdd);
    } 
    
    /**
     * The early returns after the first command ends the run with no measures and without
     * rewriting the uptime file, except the two empty-record checks and the final else, which add
     * one list of -5 values first.
     */
    public void collectMeasures(Hashtable tssResultHT, String targetIP, boolean noMeasuresAdd){
        try {
        	ArrayList errorList;
            ArrayList outArrayList;
            String nasCmd = null;
            ArrayList outputList;
            // Only the versions "1600" and "3200" select a command table, matched without regard
            // to case.
            if (this.vnxeVersion.equalsIgnoreCase("1600")) {
                nasCmd = (String) VNXE_1600_CMDS.get("SP");
            } else if (this.vnxeVersion.equalsIgnoreCase("3200")) {
                nasCmd = (String) VNXE_3200_CMDS.get("SP");
            }
            String commandWithQuery = this.cmdPath + " "+ nasCmd;
            if (this.debug) {
                printOut(this.cmdPathDebug + " " + nasCmd);
            }
            Hashtable vnxeSPHT = new Hashtable();
            // The result is read with element 0 as the output lines and element 1 as the error
            // lines; a result with fewer than two elements ends the run.
            ArrayList outArrayList1 = this.egu.getExecOutputLines(commandWithQuery, this.tmp_timeout, commandWithQuery, "UTF-16");
            if(outArrayList1 != null && !outArrayList1.isEmpty() && outArrayList1.size() >= 2){
            	outputList = (ArrayList)outArrayList1.get(0);
            	errorList = (ArrayList)outArrayList1.get(1);
           	}else{
           		printOut("Error  outarraylist value is null");
           		putErrorMessageToLogfile("Error  outarraylist value is null");
    	        return;
           	}
            // Error lines are logged but do not stop the run, and the output lines are still
            // parsed below; only an empty output list ends the run here.
            if ((errorList != null) && !errorList.isEmpty() && errorList.size() > 0) {
            	printOut("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputList, this.debug);
            	putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputList);
                printOut("Error in execute commands", this.debug);
                putErrorMessageToLogfile("Error in execute commands");
            } else if ((outputList == null) || outputList.isEmpty() || outputList.size() == 0) {
                printOut("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputList, this.debug);
                putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputList);
                printOut("Error in execute commands output null", this.debug);
                putErrorMessageToLogfile("Error in execute commands output null");
                return;
            } 
            if ((outputList != null) && !outputList.isEmpty() && outputList.size() > 0) {
            	
                String info = null;
                String spId = null;
                String healthState = null;
                double spRAMINGB = 0D;
                String healthDetail = null;
                String spName = null;
                String spDpe = null;
                String spModel = null;
                String spMode = null;
                int sizeOfLocalHT = outputList.size();
                String outputLine = null;
                String tempLine1 = null;
                // Each SP block starts with an id line; the field lines after it fill the shared
                // locals until the next id line packs them.
                for (int lines = 0; lines < sizeOfLocalHT; lines++) {
                    outputLine = (String) outputList.get(lines);
                    // Blank lines are skipped. Matching uses the lower-case copy, while values are
                    // taken from the trimmed original so their case is kept.
                    if ((outputLine == null) || outputLine.trim().length() ==0 ) {
                        continue;
                    }
                    outputLine = outputLine.trim();
                    tempLine1 = outputLine.toLowerCase();
                    printOut("OutputLine-------> :" + outputLine, this.debug);
                    printOut("OutputTmpLine-------> :" + tempLine1, this.debug);
                    // Any of these four messages ends the run as soon as a line starts with it,
                    // even when earlier lines already produced records.
                    if (tempLine1.startsWith("the system was unable to connect to the storage server")) {
                        printOut(outputLine);
                        putErrorMessageToLogfile(outputLine);
                        return;
                    }
                    if (tempLine1.startsWith("you do not have access to perform the requested operation")) {
                        printOut("Error in Connection either user/pass incorrect : " + outputLine);
                        putErrorMessageToLogfile("Error in Connection either user/pass incorrect : " + outputLine);
                        return;
                    }
                    if (tempLine1.startsWith("internal error on server side")) {
                        printOut("Error Internal error on server side : " + outputLine);
                        putErrorMessageToLogfile("Error Internal error on server side : " + outputLine);
                        return;
                    }
                    if (tempLine1.startsWith("remote server is not available")) {
                        printOut("Error Remote server is not available : " + outputLine);
                        putErrorMessageToLogfile("Error Remote server is not available : " + outputLine);
                        return;
                    }
                    
                    // a new id line closes the record of the previous SP
                    if (isIdLine(tempLine1)) {
                        info = getTokens(outputLine, "=");
                        
                        // The fields are not cleared when a new id starts, so a block that lacks,
                        // say, a dpe line reports the value from the previous block.
                        if ((spId != null) && (spId.trim().length() != 0) ) {
                            StringBuffer strBuff = new StringBuffer();
                            // The detail string joins id, health details, dpe, mode, model and two
                            // "-" with fieldSep; with a separator of # it could read
                            // SPA#OK#D1#Normal#M1#-#-.
                            strBuff.append(spId.toUpperCase()).append(this.fieldSep).append(healthDetail).append(this.fieldSep).append(spDpe).append(this.fieldSep)
                                    .append(spMode).append(this.fieldSep).append(spModel).append(this.fieldSep).append("-").append(this.fieldSep).append("-");
                            // checkState turns the health state text into the number that becomes
                            // the first measure.
                            double healthCode = checkState(healthState); 
                            ArrayList measureList = new ArrayList();
                            measureList.add(new Double(healthCode));
                            measureList.add(new Double(spRAMINGB));
                            measureList.add(strBuff.toString());
                            // Records are keyed by the upper-case id, so a repeated id replaces
                            // the earlier record.
                            vnxeSPHT.put(spId.toUpperCase(), measureList);
                            spId = info;
                        } else {
                            spId = info;
                        }
                    }
                    // This is checked after the id test.
                    if (tempLine1.indexOf("health state") > -1) {
                        // Matched anywhere in the line, unlike the other fields, which must start
                        // the line.
                        info = getTokens(outputLine, "=");
                        healthState = info;
                    }
                    if (tempLine1.startsWith("memory size")) {
                        info = getTokens(outputLine, "=");
                        // Text from "(" onward is cut off before parsing; Double.parseDouble
                        // ignores the remaining trailing space.
                        if (info.indexOf("(") > -1) {
                            info = info.substring(0, (info.indexOf("(")));
                        }
                        // Dividing by 1073741824 (1024^3) gives GB; for example 17179869184
                        // becomes 16.0.
                        spRAMINGB = Double.parseDouble(info) / 1073741824;
                    }
                    if (tempLine1.startsWith("name")) {
                        info = getTokens(outputLine, "=");
                        if (info.equalsIgnoreCase("-5")) {
                            spName = "-";
                        } 
                    }
                    if (tempLine1.startsWith("health details")) {
                        info = getTokens(outputLine, "=");
                        // A value of "-5" is shown as "-" in the detail string; the same holds for
                        // dpe, mode and model below.
                        if (info.equalsIgnoreCase("-5")) {
                            healthDetail = "-";
                        } else {
                            healthDetail = info;
                        }
                    }
                    
                    if (tempLine1.startsWith("dpe")) {
                        spDpe = getTokens(outputLine, "=");
                        if (spDpe.equalsIgnoreCase("-5")) {
                        	spDpe = "-";
                        } 
                    }
                    // "model" also starts with "mode", so it is excluded here and handled by its
                    // own test.
                    if (tempLine1.startsWith("mode") && !tempLine1.startsWith("model")) {
                        spMode = getTokens(outputLine, "=");
                        if (spMode.equalsIgnoreCase("-5")) {
                        	spMode = "-";
                        } 
                    }
                    if (tempLine1.startsWith("model")) {
                        spModel = getTokens(outputLine, "=");
                        if (spModel.equalsIgnoreCase("-5")) {
                        	spModel = "-";
                        } 
                    }
                    
                }
                // The last SP block has no following id line to close it, so it is packed here
                // after the loop.
                StringBuffer strBuff = new StringBuffer();
                strBuff.append(spId.toUpperCase()).append(this.fieldSep).append(healthDetail).append(this.fieldSep).append(spDpe).append(this.fieldSep)
                        .append(spMode).append(this.fieldSep).append(spModel).append(this.fieldSep).append("-").append(this.fieldSep).append("-");
                double healthCode = checkState(healthState); 
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(healthCode));
                measureList.add(new Double(spRAMINGB));
                measureList.add(strBuff.toString());
                // The last record is stored only when an id was read and it is not "-5".
                if((spId!= null) && (spId.trim().length() > 0) && !spId.equalsIgnoreCase("-5")){
                	
                vnxeSPHT.put(spId.toUpperCase(), measureList);
                }
            }
            
           // Stays empty; it only appears in the log message when the time range is missing.
           outArrayList = new ArrayList();
           Hashtable vnxeCPUHT = null;
           ArrayList outputLineList = null;
           String startTimeStamp = null;
           String endTimeStamp = null;
           // timeConvertion must return exactly two strings, start and end; otherwise the run ends
           // after logging, with no measures.
           ArrayList timeArrayList = this.timeConvertion();
           if ((timeArrayList != null) && !timeArrayList.isEmpty() && timeArrayList.size() == 2) {
        	   startTimeStamp = (String) timeArrayList.get(0);
        	   endTimeStamp = (String) timeArrayList.get(1);
               // With start a and end b this gives -from 'a' -to  'b' -interval 5 -summary; the
               // parse below expects a section that starts with "summary".
               String cpuOv = "-from '"+startTimeStamp + "' -to  '"+endTimeStamp+"' -interval 5 -summary";
               String command = null;
               if (this.vnxeVersion.equalsIgnoreCase("1600")) {
                   command = (String) VNXE_1600_CMDS.get("cpuUtilization");
               } else if (this.vnxeVersion.equalsIgnoreCase("3200")) {
                   command = (String) VNXE_3200_CMDS.get("cpuUtilization");
               }
               String commandWithQuery1 = this.cmdPath + " " + command +" "+cpuOv+"";

               if (this.debug) {
                   printOut(this.cmdPathDebug+" " + command +" "+cpuOv);
               }
               vnxeCPUHT = new Hashtable();
               // Same result layout and failure rules as the SP command above.
               ArrayList outArrayList2 = this.egu.getExecOutputLines(commandWithQuery1, this.tmp_timeout, commandWithQuery1, "UTF-16");
               if(outArrayList2 != null && !outArrayList2.isEmpty() && outArrayList2.size() >= 2){
               	outputLineList = (ArrayList)outArrayList2.get(0);
               	errorList = (ArrayList)outArrayList2.get(1);
              	}else{
              		printOut("Error  outarraylist value is null");
              		putErrorMessageToLogfile("Error  outarraylist value is null");
       	                return;
              	}
               if ((errorList != null) && !errorList.isEmpty() && errorList.size() > 0) {
               	printOut("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputLineList, this.debug);
               	putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputLineList);
                   printOut("Error in execute commands", this.debug);
                   putErrorMessageToLogfile("Error in execute commands");
               } else if ((outputLineList == null) || outputLineList.isEmpty() || outputLineList.size() == 0) {
                   printOut("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputLineList, this.debug);
                   putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputLineList);
                   printOut("Error in execute commands output null", this.debug);
                   putErrorMessageToLogfile("Error in execute commands output null");
                   return;
               } 
               // An empty list gets here only with error lines; every SP then gets -5 for the
               // CPU values, so the uptime and temperature keep their places.
               if (outputLineList != null) {
                           String info = null;
                           String tempLine1 = null;
                           String valueLine = "";
                           double averagePercent=0;
               	            	   ArrayList measureList1 =null;
                               // Average and maximum CPU per SP, read from the summary section.
                               Hashtable vnxeSPAverageHT = new Hashtable();
                               Hashtable vnxeSPMaximumHT = new Hashtable();
                               // Sample rows per SP, read from the lines before the summary.
                               Hashtable ht = new Hashtable();
                               boolean isSummary=false;
                               boolean isAverage=false;
                               boolean isMaximum=false;
                               String spName1 = "";
                    		   int sizeOfLocalHT = outputLineList.size();
                               String outputLine = null;  
                               for (int lines = 0; lines < sizeOfLocalHT; lines++) {
                                   outputLine = (String) outputLineList.get(lines);
                                   if ((outputLine == null) || outputLine.trim().length() ==0 ) {
                                       continue;
                                   }
                                   outputLine = outputLine.trim();
                                   tempLine1 = outputLine.toLowerCase();
                                   printOut("OutputLine-------> :" + outputLine, this.debug);
                                   printOut("OutputTmpLine-------> :" + tempLine1, this.debug);
                                   // rows before the summary are per-interval samples
                                   if(tempLine1.startsWith("summary"))	
                                   {
                                	   // isSummary is never reset, so every line after the first
                                	   // "summary" line is treated as part of the summary.
                                	   isSummary=true;
                                   }
                                   if(!isSummary)
                                   {
                               	if((tempLine1.indexOf("spa") > -1) || (tempLine1.indexOf("spb") > -1))
                                   {
                                	   // The first pipe column is taken; a line with no tokens
                                	   // gives "-".
                                	   StringTokenizer stCol = new StringTokenizer(outputLine,"|");
                                      	  int noOfToken = stCol.countTokens();
                                      	  if(noOfToken == 0){
                                      		  info = "-";
                                      	  }else{
                                      		info =stCol.nextToken().trim();
                                      	  }
                                      	 // A first column other than SPA or SPB becomes the label
                                      	 // for this row and the rows after it. For example "t1 |
                                      	 // SPA | 12.5" sets t1, and a following "| SPB | 10" keeps
                                      	 // t1, because StringTokenizer skips the empty leading
                                      	 // token.
                                      	 if(info != null && info.trim().length() > 0 && !info.equalsIgnoreCase("SPA") && !info.equalsIgnoreCase("SPB") ){
                                            spName1=info;
                                      	 }
                                      	if(tempLine1.indexOf("spa") > -1 || tempLine1.indexOf("spb") > -1 )
                                     	  {
                                      	 // Only a result of exactly two entries, the SP name as a
                                      	 // String and the value as a Double, is used; other shapes
                                      	 // leave the row out.
                                      	 measureList1=getSPLineValues(outputLine);
                                           if((measureList1 != null) && !measureList1.isEmpty() && measureList1.size() == 2){
                                           String sp1= (String) measureList1.get(0);
                                           double stCU = ((Double)measureList1.get(1)).doubleValue();
                                      	 
                                           // Each SP maps to its rows in reading order, each row
                                           // being [label, SP, value text]; rows t1 12.5 and t2
                                           // 14.0 for SPA give [[t1, SPA, "12.5"], [t2, SPA,
                                           // "14.0"]].
                                           if(ht.containsKey(sp1)){
                                           	averagePercent = stCU;
                                           	valueLine = ""+averagePercent;
                                               ArrayList topHtList = (ArrayList)ht.get(sp1);
                                               ArrayList ddList = new ArrayList();
                                               ddList.add(spName1);
                                               ddList.add(sp1);
                                               ddList.add(valueLine);
                                               topHtList.add(ddList);	  
                                               ht.put(sp1,topHtList);
                                           }else{
                                           	averagePercent = stCU;
                                               valueLine = ""+averagePercent;
                                               ArrayList topsrcList = new ArrayList();
                                               topsrcList.add(spName1);
                                               topsrcList.add(sp1);
                                               topsrcList.add(valueLine);	  
                                               ArrayList topHtList = new ArrayList();
                                               topHtList.add(topsrcList);
                                               ht.put(sp1,topHtList);
                                           }
                                      	 } 
                                      		  }
                                   	}
                                   }
                                   	if(isSummary){
                                   		// the summary lists the average rows first, then the maximum rows
                                   		if(tempLine1.startsWith("average"))
                                   		{
                                   			// Average rows are collected from here until a
                                   			// "maximum" line.
                                   			isAverage=true;
                                   		}
                                   		if(tempLine1.startsWith("maximum"))
                                   		{
                                   			// Nothing resets isMaximum, so every later spa or spb
                                   			// line goes to the maximum table.
                                   			isAverage=false;
                                   			isMaximum=true;
                                   		}
                                            if(isAverage)
                                            {
                                            	if(tempLine1.indexOf("spa") > -1 || tempLine1.indexOf("spb") > -1 )
                                                {
                                            measureList1=getSPLineValues(outputLine);
                                                 if((measureList1 != null) && !measureList1.isEmpty() && measureList1.size() == 2){
                                                 String sp1= (String) measureList1.get(0);
                                                 double stCU = ((Double)measureList1.get(1)).doubleValue();
                                                 // An SP listed more than once in a section keeps its
                                                 // last value.
                                                 vnxeSPAverageHT.put(new String(sp1),new Double(stCU));   
                                                 }
                                             }
                                        }
                                        if(isMaximum){
                                            if((tempLine1.indexOf("spa") > -1) || (tempLine1.indexOf("spb") > -1))
                                            {
                                         measureList1=getSPLineValues(outputLine);
                                              if((measureList1 != null) && !measureList1.isEmpty() && measureList1.size() == 2){
                                              String sp1= (String) measureList1.get(0);
                                              double stCU = ((Double)measureList1.get(1)).doubleValue();
                                              vnxeSPMaximumHT.put(new String(sp1),new Double(stCU));   
                                              }
                                          }
                                          }} 
                               }
            	   
                   if((ht != null) && (ht.size() > 0)){
                   // getDDHT turns the sample rows into the CPUUTIL table; the final pass reads
                   // each entry as a string of three fieldSep-separated tokens.
                   vnxeCPUHT.put("CPUUTIL",getDDHT(ht));	
                   }
                   printOut("vnxeSPHT " + vnxeSPHT);
                   // With no SP records, one list of -5 values is added and the run ends,
                   // discarding the CPU data.
                   if((vnxeSPHT == null) || (vnxeSPHT.size() <=0)){
                       ArrayList spArrayList = new ArrayList();
                       for (int others = 0; others < VNXE_SP_MEASURE_COUNT; others++) {
                           spArrayList.add(new Double(-5));
                       }
                       if(!noMeasuresAdd){
                       this.addNewMeasure(spArrayList);
                       }
                       printOut("Error : measureArrayList value is empty");
                       putErrorMessageToLogfile("measureArrayList value is empty");
                       return;
                   }
                   // Maximum CPU is appended at index 3 and average CPU at index 4; a match needs
                   // getSPLineValues to return the same upper-case name as the id, otherwise -5 is
                   // appended. For example [2.0, 16.0, detail] becomes [2.0, 16.0, detail, 85.0,
                   // 40.0].
                   Enumeration keys = vnxeSPHT.keys();
                   while ((keys != null) && keys.hasMoreElements()) {
                       String info1 = (String) keys.nextElement();
                       ArrayList cpuValues = (ArrayList) vnxeSPHT.get(info1);
                       if(vnxeSPMaximumHT.containsKey(info1)){
                       	double topCPU=(Double)vnxeSPMaximumHT.get(info1);
                       	cpuValues.add(new Double(topCPU));  
                       }else{
                       	cpuValues.add(new Double(-5));
                       }
                       if(vnxeSPAverageHT.containsKey(info1)){
                       	double avgCPU=(Double)vnxeSPAverageHT.get(info1);
                       	cpuValues.add(new Double(avgCPU));  
                       }else{
                       	cpuValues.add(new Double(-5));
                       }
                   }
                   printOut("vnxeSPHT " + vnxeSPHT);
               }
            }else{
           	 printOut("Error in getting time in vnxe " + outArrayList);
           	 putErrorMessageToLogfile("Error in getting time in vnxe " + outArrayList);
               return;
            }
           // The order of these two commands sets the indices read in the final pass: uptime lands
           // at index 5 and temperature at index 6.
           ArrayList diskNFSlist=new ArrayList();
           if(this.vnxeVersion.equalsIgnoreCase("1600")){
        	   diskNFSlist.add(VNXE_1600_CMDS.get("cpuUptime"));
        	   diskNFSlist.add(VNXE_1600_CMDS.get("spTemperature"));
            }
            else if(this.vnxeVersion.equalsIgnoreCase("3200")){
            	diskNFSlist.add(VNXE_3200_CMDS.get("cpuUptime"));
            	diskNFSlist.add(VNXE_3200_CMDS.get("spTemperature"));
            }
            // A failed run of either command ends collection with no measures, even when the first
            // command already succeeded.
            for (int cmds=0;cmds<diskNFSlist.size();cmds++) {
    	    	commandWithQuery =cmdPath + " " + diskNFSlist.get(cmds);
                if (this.debug) {
                    printOut(this.cmdPathDebug + " " + diskNFSlist.get(cmds));
                }
                ArrayList arrskey=this.egu.getExecOutputLines(commandWithQuery, this.tmp_timeout, commandWithQuery, "UTF-16");
                if(arrskey != null && arrskey.size() >= 2){
                outputList = (ArrayList)arrskey.get(0);
                errorList = (ArrayList)arrskey.get(1);
               	}else{  
                if (this.debug) {
                    printOut("Error:  Measures not available");
               	}
                putErrorMessageToLogfile("Measures not available");
                return;
               	}
               if ((errorList != null) && !errorList.isEmpty() && errorList.size() > 0) {
                    printOut("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputList, this.debug);
                    putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputList);
                    printOut("Error in execute commands", this.debug);
                    putErrorMessageToLogfile("Error in execute commands");
               	} else if ((outputList == null) || outputList.isEmpty() || outputList.size() == 0) {
                   printOut("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputList, this.debug);
                   putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorList + " OutputArrayList lines " + outputList);
                   printOut("Error in execute commands output null", this.debug);
                   putErrorMessageToLogfile("Error in execute commands output null");
                   return;
              	}
               // An empty list gets here only with error lines; every SP then gets -5 for this
               // value, so the next value keeps its place.
               if (outputList != null) {
                    int sizeOfLocalHT = outputList.size();
                    String outputLine = null;
                    String tempLine1 = null;
                    // A new table per command, so uptime values never mix with temperature values.
                    Hashtable ht=new Hashtable();
                    double averagePercent=0;
            	   for (int lines = 0; lines < sizeOfLocalHT; lines++) {
                       outputLine = (String) outputList.get(lines);
                       if ((outputLine == null) || outputLine.trim().length() ==0 ) {
                           continue;
                       }
                       outputLine = outputLine.trim();
                       tempLine1 = outputLine.toLowerCase();
                       printOut("OutputLine-------> :" + outputLine, this.debug);
                       printOut("OutputTmpLine-------> :" + tempLine1, this.debug);
                       // The SP name is found in the lower-cased line, and the value is taken from
                       // the original line at that position.
                       // The value is the first pipe column after the SP name.
                       if((tempLine1.indexOf("spa") > -1))
                      {
                      	// Trimming and lower-casing keep the length, so the index found in
                      	// tempLine1 also points into outputLine; for "x | SPA | 1500" the
                      	// substring is "SPA | 1500". A later line for the same SP overwrites, and
                      	// a line naming both SPs sets both.
                      	averagePercent=getTokensDouble(outputLine.substring(tempLine1.indexOf("spa")),"|");
                      	averagePercent=removeExpAndRound(averagePercent);
                      	// The keys are fixed as "SPA" and "SPB", so they match a record only when
                      	// its upper-case id is exactly one of these.
                      	ht.put(new String("SPA"),new Double(averagePercent));
                      }
                      if((tempLine1.indexOf("spb") > -1))
                      {
                      	averagePercent=getTokensDouble(outputLine.substring(tempLine1.indexOf("spb")),"|");
                      	averagePercent=removeExpAndRound(averagePercent);
                      	ht.put(new String("SPB"),new Double(averagePercent));
                      }
                      
                   }
                      // Same empty-record handling as after the CPU query: one list of -5 values
                      // is added and the run ends.
                      if((vnxeSPHT == null) || vnxeSPHT.isEmpty() || vnxeSPHT.size() <=0){
                          ArrayList measureArrayList = new ArrayList();
                          for (int others = 0; others < VNXE_SP_MEASURE_COUNT; others++) {
                              measureArrayList.add(new Double(-5));
                          }
                          if(!noMeasuresAdd){
                          this.addNewMeasure(measureArrayList);
                          }
                          printOut("Error : measureArrayList value is empty");
                          putErrorMessageToLogfile("measureArrayList value is empty");
                          return;
                      }
                      // Each SP gets this command's value, or -5 when none was found, so the list
                      // grows by exactly one entry per command.
                      Enumeration tKeys = vnxeSPHT.keys();
                      while ((tKeys != null) && tKeys.hasMoreElements()) {
                          String info1 = (String) tKeys.nextElement();
                          ArrayList spArrayList1 = (ArrayList) vnxeSPHT.get(info1);
                          if(ht.containsKey(info1)){
                          double temp=(Double)ht.get(info1);
                          spArrayList1.add(new Double(temp));
                          }else{
                          spArrayList1.add(new Double(-5));
                          }
                      }
                  }
            }
            printOut("Before adding measure vnxeCPUDDListHT " + vnxeCPUHT, this.debug);
            printOut("Before adding measure vnxeSPHT " + vnxeSPHT, this.debug);
            if ((vnxeSPHT != null) && !vnxeSPHT.isEmpty() && vnxeSPHT.size() > 0) {
            	
                String spName1 = null;
                ArrayList measureArrayList1 = null;
                ArrayList finalMeasureList = null;
                
                // These per-SP values are reset at the top of each iteration, so no value carries
                // over from the previous SP.
                double curState = 0;
                double totalRamInGB = 0;
                double cpuUptimeMinutes = 0;
                double temperature = 0;
                
                double avgValue = 0;
                double top10Value = 0;

                Hashtable keyTssValueCpuUptimeMinutesHT = new Hashtable();

                String attrCPUDDList = "CPUUTIL";

                Enumeration keys = vnxeSPHT.keys();
                
                while ((keys != null) && keys.hasMoreElements()) {
                    spName1 = (String) keys.nextElement();
                    measureArrayList1 = (ArrayList) vnxeSPHT.get(spName1);
                    finalMeasureList = new ArrayList();
                    ArrayList ddList = new ArrayList();
                    curState = 0;
                    totalRamInGB = 0;
                    cpuUptimeMinutes = 0;
                    temperature = 0;
                    avgValue = 0;
                    top10Value = 0;

                    // per SP: state, RAM, details, max CPU, avg CPU, uptime, temperature
                    curState = ((Double) measureArrayList1.get(0)).doubleValue();
                    totalRamInGB = ((Double) measureArrayList1.get(1)).doubleValue();
                    // The detail string is wrapped in a list on its own; it is not part of the
                    // numeric measures.
                    ddList.add(measureArrayList1.get(2));
                    top10Value = ((Double) measureArrayList1.get(3)).doubleValue();
                    avgValue =  ((Double) measureArrayList1.get(4)).doubleValue();
                    cpuUptimeMinutes = ((Double) measureArrayList1.get(5)).doubleValue();
                    temperature=((Double)measureArrayList1.get(6)).doubleValue();
                    // Only SPs with a health code above zero get a detail entry.
                    if (curState > 0) {
                        this.vnxESPDDHT.put(spName1,ddList);
                    }
                    // Gives -5 when the file is missing, has no entry for this SP, or cannot be
                    // read.
                    double oldut_min = this.readUpTimeFromFile(spName1);

                    double rebootE = 0;
                    // rebootE ends up 1 when uptime dropped below the stored value, 0 when it did
                    // not or nothing was stored, and -5 when there is no current uptime. For
                    // example, a stored 3000 and a current 120 give 1.
                    if(cpuUptimeMinutes != -5){
                    	// an uptime below the stored one means the SP was rebooted
                    	if(oldut_min != -5)
                    	{	
                        if (cpuUptimeMinutes < oldut_min) {
                            rebootE = 1;
                        }else{
                        	rebootE = 0;
                        }
                    	}
                    	// The raw value is saved before the division below, so the next run
                    	// compares like with like. SPs without an uptime are left out of the file
                    	// and read as -5 next time.
                    	keyTssValueCpuUptimeMinutesHT.put(new String(spName1),new Double(cpuUptimeMinutes));           
                    }
                    else
                    {
                    	rebootE = -5;
                    	cpuUptimeMinutes= -5;
                    }
                    if(cpuUptimeMinutes >= 0){
                        // For example 1500 becomes 25.0; the value -5 is left as it is because of
                        // the >= 0 test.
                        cpuUptimeMinutes = cpuUptimeMinutes/60D;
                    	}
                    curState = removeExpAndRound(curState);
                    totalRamInGB = removeExpAndRound(totalRamInGB);
                    temperature = removeExpAndRound(temperature);
                    avgValue = removeExpAndRound(avgValue);
                    cpuUptimeMinutes = removeExpAndRound(cpuUptimeMinutes);
                    rebootE = removeExpAndRound(rebootE);
                    top10Value = removeExpAndRound(top10Value);
                    
                    
                    // The reported order is state, RAM, maximum CPU, average CPU, uptime/60,
                    // reboot flag, temperature; these seven values match VNXE_SP_MEASURE_COUNT,
                    // and the detail string is left out.
                    finalMeasureList.add(new Double(curState));
                    finalMeasureList.add(new Double(totalRamInGB));
                    finalMeasureList.add(new Double(top10Value));
                    finalMeasureList.add(new Double(avgValue));
                    finalMeasureList.add(new Double(cpuUptimeMinutes));
                    finalMeasureList.add(new Double(rebootE));
                    finalMeasureList.add(new Double(temperature));
                    
                    // vnxeCPUHT is never null here, since the branch that would leave it unset
                    // returns earlier.
                    if (vnxeCPUHT.containsKey(attrCPUDDList)) {
                        Hashtable tempDDList = (Hashtable) vnxeCPUHT.get(attrCPUDDList);
                        if (tempDDList.containsKey(spName1)) {
                            ArrayList tempInputDDList = (ArrayList)tempDDList.get(spName1);

                            	ArrayList tempOutputDDtempInputDDList = new ArrayList();
                            	double utilvalue=0;
                            	   for(int i=0;i<tempInputDDList.size();i++)
                                   {
                            	   String temp=(String)tempInputDDList.get(i);
                                   // Each row must have three fieldSep tokens; fewer throw
                                   // NoSuchElementException, which the outer catch turns into the
                                   // end of the run.
                                   StringTokenizer stspValue = new StringTokenizer(temp,this.fieldSep);
                         	          String stName = stspValue.nextToken();
                         	          String stValue = stspValue.nextToken();
                         	          utilvalue=Double.parseDouble(stspValue.nextToken().trim());
                         	         utilvalue=removeExpAndRound(utilvalue);
                         	         	String utilText ="" +utilvalue;
                                    // The second token comes first, then four "-" columns, then
                                    // the first token, then the rounded value; tokens a, b and
                                    // 12.345 give b, -, -, -, -, a and the rounded value, joined
                                    // by fieldSep.
                                    String tempResult=stValue+this.fieldSep+"-"+this.fieldSep+"-"+this.fieldSep+"-"+this.fieldSep+"-"+this.fieldSep+stName+this.fieldSep+utilText;
                                    tempOutputDDtempInputDDList.add(tempResult);
                                   }
                                // Replaces any earlier row list for this SP.
                                this.vnxeCpuUtilDDHT.put(spName1, tempOutputDDtempInputDDList);
                        }
                    }
                    
                        printOut("ddInfo " + spName1 + " ddmeasureList " + this.vnxESPDDHT, this.debug);
                        printOut("Info " + spName1 + " measureList " + finalMeasureList, this.debug);
                        printOut("ddInfo " + spName1 + " ddCPUTopUtilmeasureList " + this.vnxeCpuUtilDDHT, this.debug);
                        if(!noMeasuresAdd){
                        this.addNewMeasure(spName1,finalMeasureList);
                        printOut("measure added");
                        }
                }
                printOut("uptimeHT " + keyTssValueCpuUptimeMinutesHT);
                // Runs after every SP is handled and also when noMeasuresAdd is true; the file is
                // replaced, not appended to.
                this.writeUpTimeToFile(keyTssValueCpuUptimeMinutesHT);
            } else {
                // Adds one list of -5 values when no SP record exists at this point.
                ArrayList spArrayList = new ArrayList();
                for (int others = 0; others < VNXE_SP_MEASURE_COUNT; others++) {
                    if(!noMeasuresAdd){
                    spArrayList.add(new Double(-5));
                    }
                }
                if(!noMeasuresAdd){
                this.addNewMeasure(spArrayList);
                }
                printOut("Error : Measurelist value is empty.So adding default values");
                putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
                return;
            }
        } catch (Exception e) {
            // Any exception ends the run: measures already added stay, and if it comes before the
            // rewrite, the uptime file keeps the previous run's values.
            printOut("Error in adding measure");
            putErrorMessageToLogfile("Error in adding measure");
            e.printStackTrace();
        }
    }

    /**
     * Writes one line with no newline, such as SPA=1500.0,SPB=1490.0, with a trailing comma; an
     * empty table leaves an empty file. synchronized and the shared dos field keep one writer per
     * instance at a time.
     */
    private synchronized void writeUpTimeToFile(Hashtable userTableHT) {
        try {
            StringBuffer strbuff = new StringBuffer();
            String name = null;
            double cpuUptimeMinutes;
            Enumeration userTokens = userTableHT.keys();
            while ((userTokens != null) && userTokens.hasMoreElements()) {
                name = (String) userTokens.nextElement();
                cpuUptimeMinutes = ((Double) userTableHT.get(name)).doubleValue();
                strbuff.append(name).append("=").append(""+cpuUptimeMinutes).append(",");
            }
            printOut("strbuff " + strbuff);
            // FileOutputStream without the append flag truncates the file, so only this run's
            // entries remain.
            this.dos = new DataOutputStream(new FileOutputStream(this.file));
            // writeBytes keeps only the low byte of each char, which holds the ASCII names and
            // numbers written here.
            this.dos.writeBytes(strbuff.toString());
            this.dos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening failed, dos is still null, and the exception from this close is
                // caught and printed here.
                this.dos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.dos = null;
        }
    }

    /**
     * Returns the stored uptime in minutes for the given SP, or -5 when no entry is found. It
     * matches by case-insensitive "name=" prefix. Every comma-separated entry of a line is read.
     * A line with no entries ends the search. synchronized, together with the shared dis field, keeps one reader or
     * writer per instance at a time.
     */
    private synchronized double readUpTimeFromFile(String nickName) {
        // Stays -5 unless a matching entry parses.
        double upd = -5;
        try {
            if (this.file.exists()) {
                this.dis = new DataInputStream(new FileInputStream(this.file));
                String line1 = null;

                // writeUpTimeToFile writes a single line, so usually only one line is read.
                while ((line1 = this.dis.readLine()) != null) {
                    StringTokenizer stTokens = new StringTokenizer(line1, ",");
                    if (stTokens.countTokens() > 0) {
                        // entries are stored as name=uptime
                        String namePrefix = (nickName + "=").toLowerCase();
                        while (stTokens.hasMoreTokens()) {
                            String key = stTokens.nextToken();
                            // The prefix includes "=", so "SPA" does not match an entry named
                            // "SPAB"; when an SP is listed twice, the last entry wins.
                            if (key.toLowerCase().startsWith(namePrefix)) {
                                // The value is the text after the last "=", so "SPA=1500.0" gives
                                // 1500.0; a parse failure jumps to the catch, and the method
                                // returns whatever upd held by then.
                                upd =Double.parseDouble(key.substring(key.lastIndexOf("=")+1));
                            }
                        }
                    } else {
                    	// Returning from inside the try still runs the finally block, which closes
                    	// the stream.
                    	return upd;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // When the file does not exist, dis is null, and the exception from this close is
                // caught and printed here; the method still returns -5.
                this.dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.dis = null;
        }
        return upd;
    }

}
