/*
 * Gathers health and traffic measures for the Ethernet ports of a storage server by running
 * command-line queries and parsing their text output. A first query lists port attributes, which
 * are gathered per port under an "SP/port id" key. Four statistics queries over one time window
 * then give per-interval rows plus summary average and maximum values for bytes in, bytes out,
 * packets in and packets out. Each port's maximum and average values are appended in that fixed
 * order and turned into a nine-value measure, while the interval rows fill the five public tables
 * that freeTest resets. Calls run from computeMeasures to debugComputeMeasures to collectMeasures,
 * and a flag lets parsing run without reporting measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reads state held by VNXeBase, such as vnxeVersion, cmdPath, cmdPathDebug, debug, egu,
 * tmp_timeout, spaIP, fieldSep and the two version command tables, so what gets run and how rows
 * are joined depends on those inherited values.
 */
public class VNXeEnetTest extends VNXeBase
{
	/**
	 * Maps a port key such as "SPA/eth2" to a one-element list holding that port's joined
	 * attribute string, and gets an entry only for ports whose health value from checkState is
	 * above zero.
	 */
	public Hashtable vnxEEtherNetDDHT = new Hashtable();
	/**
	 * Maps a port's name, not its SP/id key, to a list of per-interval rows for bytes received,
	 * with each value divided by 1024 and rounded; two ports that share a name end up under one
	 * entry, and the later port replaces the earlier one.
	 */
	public Hashtable vnxEEtherNetAvgBandwidthInDDHT = new Hashtable();
	/**
	 * Same shape as the bytes-in table, holding the bytes-sent rows with the value in the second
	 * of the four trailing value slots.
	 */
	public Hashtable vnxEEtherNetAvgBandwidthOutDDHT = new Hashtable();
	/**
	 * Holds per-interval packets-received rows keyed by port name; these values are not divided by
	 * 1024.
	 */
	public Hashtable vnxEEtherNetAvgPacketsInDDHT = new Hashtable();
	/**
	 * Holds per-interval packets-sent rows keyed by port name, with the value in the last of the
	 * four trailing value slots.
	 */
	public Hashtable vnxEEtherNetAvgPacketsOutDDHT = new Hashtable();
	
	/**
	 * Nine values make up a measure: the health value, then a maximum and an average for each of
	 * the four statistics. The same count sizes the all -5 default measure that is reported when
	 * no port could be read.
	 */
	private static final int VNXE_ETHERNET_MEASURE_COUNT = 9;

    /**
     * Passes the command-line arguments to the base class first, so inherited settings exist
     * before the measure count is fixed at nine.
     */
    public VNXeEnetTest(String[] cmdArgs)
    {
        super(cmdArgs);
        
        setMeasureCount(VNXE_ETHERNET_MEASURE_COUNT);
    }
    
    /**
     * Builds new tables rather than clearing the old ones, so a caller that kept a reference to a
     * previous table still sees its old contents while the next collection fills fresh ones.
     */
    public void freeTest()
    {
    	vnxEEtherNetDDHT = new Hashtable();
    	vnxEEtherNetAvgBandwidthInDDHT = new Hashtable();
    	vnxEEtherNetAvgBandwidthOutDDHT = new Hashtable();
    	vnxEEtherNetAvgPacketsInDDHT = new Hashtable();
    	vnxEEtherNetAvgPacketsOutDDHT = new Hashtable();
    }
    
    /**
     * The params table is passed along, but the port data is built from command output; measures
     * are always reported on this path because the ignore flag is false.
     */
    public void computeMeasures(Hashtable params) 
    {
    	debugComputeMeasures(params, false);
	}

	/**
	 * With ignoreMeasureCollection set to true, the whole parse still runs and still fills the
	 * public tables, but addNewMeasure is never called, neither for real ports nor for the default
	 * -5 measure.
	 */
	public void debugComputeMeasures(Hashtable params, boolean ignoreMeasureCollection)
    {
    	collectMeasures(params, spaIP, ignoreMeasureCollection);
    }

    /**
     * Runs in two phases. The attribute phase builds vnxeEtherNetInfoHT, whose values start as
     * [health Double, port name, attribute string]. The statistics phase appends a maximum and an
     * average per statistic, bringing each list to eleven elements. Connection errors, missing
     * command output or a bad time window return without reporting anything. An empty port table
     * reports one default measure of nine -5 values instead.
     */
    public void collectMeasures(Hashtable vnxeEthernetHT, String clienthotname, boolean ignoreMeasureCollection)
    {
        try
        {
            Hashtable measureHT = new Hashtable();
            Hashtable vnxMaxMinInfoHT=null;
            Hashtable vnxeEtherNetInfoHT=null;
            StringBuffer sb;
            StringBuffer vnxCmdBuffer;
            StringBuffer vnxCmdDebugBuffer;
			
			String cmdsStr = null;
			
            // Only versions "1600" and "3200" pick a command string; for any other version cmdsStr
            // stays null and is appended to the command line as is.
            if(vnxeVersion.equalsIgnoreCase("1600"))
            {                 
                
                cmdsStr = (String)VNXE_1600_CMDS.get("ethernet");
                
            }
            else if(vnxeVersion.equalsIgnoreCase("3200"))
            {
                
                cmdsStr = (String)VNXE_3200_CMDS.get("ethernet");
                
            }
                        
            vnxCmdBuffer = new StringBuffer(); 
            vnxCmdBuffer.append(cmdPath).append(" ").append(cmdsStr);
            
            // The printed line is built from cmdPathDebug, while the command that actually runs is
            // built from cmdPath, so the debug output can differ from what is executed.
            if (debug)
            {
            	vnxCmdDebugBuffer = new StringBuffer();
            	vnxCmdDebugBuffer.append(cmdPathDebug).append(" ").append(cmdsStr);
            	printOut(vnxCmdDebugBuffer.toString());
            }
            
            vnxeEtherNetInfoHT = new Hashtable();
            // Index 0 of the result holds standard output lines and index 1 holds error lines,
            // both decoded as UTF-16. The command string is also passed as the third argument.
            ArrayList<ArrayList<String>> outArrayList = egu.getExecOutputLines(vnxCmdBuffer.toString(),tmp_timeout,vnxCmdBuffer.toString(), "UTF-16");
            // Without both lists there is nothing to parse, so the method returns before any
            // measure, default or real, is reported.
            if(outArrayList==null || outArrayList.isEmpty() || outArrayList.size()< 2)
            {
            	printOut("Error  outarraylist value is null");
            	putErrorMessageToLogfile("Error  outarraylist value is null");
            	return ;
            }
    		
    		ArrayList<String> outputLines = outArrayList.get(0);
    		ArrayList<String> errOutputLines = outArrayList.get(1);
    		// Error lines are only logged here and do not stop the run; parsing goes on with
    		// whatever standard output came back, which may be null.
    		if (errOutputLines != null && !errOutputLines.isEmpty() && errOutputLines.size() > 0)
    		{
    			printOut("[Error] OutputArrayList error line " + errOutputLines + " OutputArrayList lines " + outputLines, debug);
    			putErrorMessageToLogfile("[Error] OutputArrayList error line " + errOutputLines + " OutputArrayList lines " + outputLines);
    			printOut("Error in execute commands", debug);
				putErrorMessageToLogfile("Error in execute commands");
    		}
    		else if (outputLines == null || outputLines.isEmpty() || outputLines.size() == 0)
    		{
    			printOut("[Error] OutputArrayList error line " + errOutputLines + " OutputArrayList lines " + outputLines, debug);
    			putErrorMessageToLogfile("[Error] OutputArrayList error line " + errOutputLines + " OutputArrayList lines " + outputLines);
    			printOut("Error in execute commands output null", debug);
				putErrorMessageToLogfile("Error in execute commands output null");
    			return;
    		}
    		
    		// These variables hold the attributes of the port being read. They are not reset when
    		// a new port begins, so a port whose output lacks a line reuses the previous port's
    		// value.
    		String spName = null;
    		String healthStateStr = null;
    		String name = null;
    		String ipPortId = null;
    		String ethernetName = null;
    		String mtuSize = null;
    		String requestedMTUSize = null;
    		String availableMTUSizes = null;
    		String speed = null;
    		String requestedSpeed = null;
    		String availableSpeeds = null;
    		String aggregatedPortId = null;
    		String connectorType = null;
    		String macAddress = null;
    		String protocols = null;
    		String healthDetails = null;
    		// -5 is the sentinel for a missing number throughout this class; it is replaced by
    		// checkState before any port is stored.
    		double sp_writesvalue = -5;

            // Needed because the error-lines branch above lets a null or empty output list reach
            // this point.
            if (outputLines!=null && !outputLines.isEmpty() && outputLines.size()> 0)
            {
                           
	            // parse the port attributes; each new id line closes the previous port's entry
	            
	            int size = outputLines.size(); 
	            String OutputLine = null;
	            for(int k=0;k<size;k++)
	            {
	                OutputLine = outputLines.get(k);
	                // Blank lines are skipped, and each kept line is trimmed before any prefix
	                // test.
	                if((OutputLine!=null)&&(OutputLine.trim().length()!=0))
	                {
	                    OutputLine =  OutputLine.trim(); 
	                    // Prefix tests use the lowercase copy, while values are cut from the
	                    // original line so their case is kept.
	                    String tmpOutputLine = OutputLine.toLowerCase();
	                    printOut("OutputLine-------> :"+OutputLine, debug);
	                    printOut("OutputTmpLine-------> :"+tmpOutputLine, debug);
	               
	                    // Each of these four server messages ends the collection at once: ports
	                    // already read are dropped and no default measure is reported.
	                    if(tmpOutputLine.startsWith("the system was unable to connect to the storage server"))
	                    {
				           	printOut(OutputLine);
							putErrorMessageToLogfile(OutputLine);
							return;
	                    }
	                    else if(tmpOutputLine.startsWith("you do not have access to perform the requested operation"))
	                    {//Error in Connection either user/pass incorrect
				        	printOut("Error in Connection either user/pass incorrect : "+OutputLine);
				        	putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "+OutputLine);
				        	return ;
	                    }
	                    else if(tmpOutputLine.startsWith("internal error on server side")){
				        	printOut("Error Internal error on server side : "+OutputLine);
				        	putErrorMessageToLogfile("Error Internal error on server side : "+OutputLine);
				        	return ;
	                    }
	                    else if(tmpOutputLine.startsWith("remote server is not available"))
	                    {
				        	printOut("Error Remote server is not available : "+OutputLine);
				        	putErrorMessageToLogfile("Error Remote server is not available : "+OutputLine);
				        	return ;
	                    }
	                    else if((isIdLine(tmpOutputLine) && tmpOutputLine.indexOf("aggregated port id")<0))
	                    {
	                    	// getTokens with "=" gives the text after the equals sign; the same
	                    	// call reads every attribute below.
	                    	String portIdstr = getTokens(OutputLine,"=");
	                    	// When a port is already open, its collected attributes are stored
	                    	// before the new id takes over; the very first id line only records
	                    	// the id.
	                    	if(ipPortId!=null && ipPortId.trim().length()!=0){
	                    		sp_writesvalue = checkState(healthStateStr);
	                    		// The attribute string joins SP, protocols, health details, MTU
	                    		// size, requested and available MTU sizes, speed, requested and
	                    		// available speeds, aggregated port id, connector type and MAC
	                    		// address with fieldSep, followed by five "-" fields.
	                    		String totstr = spName+fieldSep+protocols+fieldSep+healthDetails+fieldSep+mtuSize
	                    		+fieldSep+requestedMTUSize+fieldSep+availableMTUSizes+fieldSep+
	                    		speed+fieldSep+requestedSpeed+fieldSep+availableSpeeds+fieldSep+aggregatedPortId
	                    		+fieldSep+connectorType+fieldSep+macAddress+fieldSep+"-"+fieldSep+
	                    		"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-";
	                  
	                    		ArrayList currmeasureArrayList = new ArrayList(); 
	                    		currmeasureArrayList.add(new Double(sp_writesvalue)); 
	                    		currmeasureArrayList.add(name);
	                    		currmeasureArrayList.add(totstr);
	                    		// An id read as "-5" is treated as missing, so that port is not
	                    		// stored.
	                    		if (ipPortId!=null && ipPortId.trim().length() > 0 && !ipPortId.equalsIgnoreCase("-5")){
	                    			// The key joins the upper-cased SP name and the port id; for
	                    			// example SP "spa" with id "eth2" gives "SPA/eth2". The
	                    			// statistics lookups later use the same key form.
	                    			vnxeEtherNetInfoHT.put(spName.toUpperCase()+"/"+ipPortId , currmeasureArrayList); 
	                    		}                
	                    		ipPortId = portIdstr;
	                    	}
	                    	else{
	                    		ipPortId = portIdstr;
	                    	}
	                    	
	                    	
	                    }
	                    
	                    // The raw health text is kept as read and only becomes a number through
	                    // checkState when the port is stored.
	                    if(tmpOutputLine.startsWith("health state"))
	                    {
	                        healthStateStr = getTokens(OutputLine,"=");
	                    }
	                    
	                    // "speed" also starts with "sp", so it is excluded here, or a speed line
	                    // would overwrite the SP name.
	                    if((tmpOutputLine.startsWith("sp")) && (!tmpOutputLine.startsWith("speed")))
	                    {
	                        spName = getTokens(OutputLine,"=");
	                        
	                        // A value of "-5" from getTokens is shown as "-"; every attribute
	                        // below follows this rule.
	                        if (spName.equalsIgnoreCase("-5"))
	                        	spName = "-";
	                        else
	                        	spName = spName;
	                        
	                    }

	                    if(tmpOutputLine.startsWith("name"))
	                    {
	                    	name = getTokens(OutputLine,"=");
	                    	if (name.equalsIgnoreCase("-5"))
	                    		name = "-";
	                    	else
	                    		name = name;
	                    }
						
	                    if(tmpOutputLine.startsWith("protocols"))
	                    {
	                    	protocols = getTokens(OutputLine,"=");
	                    	if (protocols.equalsIgnoreCase("-5"))
	                    		protocols = "-";
	                    	else
	                    		protocols = protocols;
	                    }
	                    
	                    if(tmpOutputLine.startsWith("health details"))
	                    {
	                    	healthDetails = getTokens(OutputLine,"=");
	                    	if (healthDetails.equalsIgnoreCase("-5"))
	                    		healthDetails = "-";
	                    	else
	                    		healthDetails = healthDetails;
	                    }
	                    
	                    if(tmpOutputLine.startsWith("aggregated port id"))
						{
							aggregatedPortId = getTokens(OutputLine,"=");
							if (aggregatedPortId.equalsIgnoreCase("-5"))
								aggregatedPortId = "-";
							else
								aggregatedPortId = aggregatedPortId;
						}
						
						if(tmpOutputLine.startsWith("connector type"))
						{
							connectorType = getTokens(OutputLine,"=");
							if (connectorType.equalsIgnoreCase("-5"))
								connectorType = "-";
							else
								connectorType = connectorType;
						}
						
	                    // "mtu size" and "requested mtu size" have different starting words, so
	                    // each line sets only its own field; the same holds for "speed" and
	                    // "requested speed".
	                    if(tmpOutputLine.startsWith("mtu size"))
	                    {
	                    	mtuSize = getTokens(OutputLine,"=");
	                    	if (mtuSize.equalsIgnoreCase("-5"))
	                    		mtuSize = "-";
	                    	else
	                    		mtuSize = mtuSize;
	                    }
	                    if(tmpOutputLine.startsWith("mac address"))
	                    {
	                    	macAddress = getTokens(OutputLine,"=");
	                    	if (macAddress.equalsIgnoreCase("-5"))
	                    	{
	                    		macAddress = "-";
	                    	}
	                    	else
	                    	{
	                    		macAddress = macAddress;
	                    	}       
	                    }
	                    if(tmpOutputLine.startsWith("requested mtu size"))
	                    {
	                        requestedMTUSize = getTokens(OutputLine,"=");
	                        if (requestedMTUSize.equalsIgnoreCase("-5"))
	                    		requestedMTUSize = "-";
	                    	else
	                    		requestedMTUSize = requestedMTUSize;
	                    }
	                    
	                    if(tmpOutputLine.startsWith("available mtu sizes"))
	                    {
	                        availableMTUSizes = getTokens(OutputLine,"=");
	                        if (availableMTUSizes.equalsIgnoreCase("-5"))
	                        	availableMTUSizes = "-";
	                    	else
	                    		availableMTUSizes = availableMTUSizes;
	                        
	                        
	                    }
	                    if(tmpOutputLine.startsWith("speed"))
	                    {
	                    	speed = getTokens(OutputLine,"=");
	                    	if (speed.equalsIgnoreCase("-5"))
	                    		speed = "-";
	                    	else
	                    		speed = speed;
	                    }
	                    if(tmpOutputLine.startsWith("requested speed"))
	                    {
	                    	requestedSpeed = getTokens(OutputLine,"=");
	                    	if (requestedSpeed.equalsIgnoreCase("-5"))
	                    		requestedSpeed = "-";
	                    	else
	                    		requestedSpeed = requestedSpeed;
	                    }
	                    if(tmpOutputLine.startsWith("available speeds"))
	                    {
	                    	availableSpeeds = getTokens(OutputLine,"=");
	                    	if (availableSpeeds.equalsIgnoreCase("-5"))
	                    		availableSpeeds = "-";
	                    	else
	                    		availableSpeeds = availableSpeeds;
	                    }
	                    
	                    
	            	}

	            }
	            
	            
	            // The last port has no following id line to close it, so it is stored here. If no
	            // id line was ever seen, ipPortId is still null and nothing is added.
	            sp_writesvalue = checkState(healthStateStr);
	            String totstr = spName+fieldSep+protocols+fieldSep+healthDetails+fieldSep+mtuSize
           		+fieldSep+requestedMTUSize+fieldSep+availableMTUSizes+fieldSep+
           		speed+fieldSep+requestedSpeed+fieldSep+availableSpeeds+fieldSep+aggregatedPortId
           		+fieldSep+connectorType+fieldSep+macAddress+fieldSep+"-"+fieldSep+
           		"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-";
         
           		ArrayList currmeasureArrayList = new ArrayList(); 
           		currmeasureArrayList.add(new Double(sp_writesvalue)); 
           		currmeasureArrayList.add(name);
           		currmeasureArrayList.add(totstr);
           		if (ipPortId!=null && ipPortId.trim().length() > 0 && !ipPortId.equalsIgnoreCase("-5")){
           			vnxeEtherNetInfoHT.put(spName.toUpperCase()+"/"+ipPortId , currmeasureArrayList); 
           		}  
	            
	            
            }
            
	        // Seen when no port had a usable id. One measure of nine -5 values is reported, unless
	        // suppressed, before returning.
	        if(vnxeEtherNetInfoHT==null || vnxeEtherNetInfoHT.isEmpty() || vnxeEtherNetInfoHT.size()==0)
            {
	        	ArrayList bvirArrayList = new ArrayList();
	        	for(int k=0; k< VNXE_ETHERNET_MEASURE_COUNT; k++)
				{
					bvirArrayList.add(new Double(-5));
				}
	        	if (!ignoreMeasureCollection)
	        	{
	        		addNewMeasure(bvirArrayList);
	        	}
            	printOut("Error : vnxeEthernetHT value is empty " + vnxeEtherNetInfoHT);
            	putErrorMessageToLogfile("vnxeEthernetHT value is empty " + vnxeEtherNetInfoHT);
            	return ;
            }
						
			measureHT = new Hashtable();	
			ArrayList statsArrayList = new ArrayList(); 				
			String statsInterval = null;
			
			Hashtable spAmeuserWriteAvgValueHT;
			Hashtable spBmeuserWriteAvgValueHT;
			Hashtable spAmeuserWriteMaxValueHT;
			
			// timeConvertion must give exactly two strings, a start and an end time; any other
			// result ends the run without reporting measures.
			ArrayList statsTimeList = timeConvertion();
			if(statsTimeList==null || statsTimeList.isEmpty() || statsTimeList.size()!=2){
				statsTimeList = new ArrayList();
				printOut("Error in getting time in vnxe "+statsTimeList);
				putErrorMessageToLogfile("Error in getting time in vnxe "+statsTimeList);
				return;
			}
						
			String startTime = (String)statsTimeList.get(0);
			String endTime = (String)statsTimeList.get(1);			
			
			// For example, start "A" and end "B" give -from 'A' -to  'B' -interval 5 -summary, and
			// this text is appended to each statistics command.
			statsInterval = "-from '"+startTime+"' -to  '"+endTime+"' -interval 5 -summary";   
			
			measureHT = new Hashtable();
			ArrayList commandList = new ArrayList();
			
			// The order of the list matters: index 0 is bytes in, 1 bytes out, 2 packets in and 3
			// packets out. Both the measureHT names and the order in which maxima and averages are
			// appended follow these indices.
			if(vnxeVersion.equalsIgnoreCase("1600"))
			{                 
				commandList.add(VNXE_1600_CMDS.get("ethernetByteIn"));
				commandList.add(VNXE_1600_CMDS.get("ethernetByteOut"));
				commandList.add(VNXE_1600_CMDS.get("ethernetPacketIn"));
				commandList.add(VNXE_1600_CMDS.get("ethernetPacketOut"));
			}
			else if(vnxeVersion.equalsIgnoreCase("3200"))
			{
				commandList.add(VNXE_3200_CMDS.get("ethernetByteIn"));
				commandList.add(VNXE_3200_CMDS.get("ethernetByteOut"));
				commandList.add(VNXE_3200_CMDS.get("ethernetPacketIn"));
				commandList.add(VNXE_3200_CMDS.get("ethernetPacketOut"));
			}
			
			// Each pass runs one statistics command and appends that statistic's maximum and
			// average to every port before the next pass, so each list grows by two elements per
			// pass.
			for(int i = 0; i< commandList.size(); i++)
			{
				cmdsStr = (String)commandList.get(i); 
			    sb = new StringBuffer();
				sb.append(cmdPath).append(" "). append(cmdsStr).append(" "). append(statsInterval);
				if(debug)
				{
					vnxCmdDebugBuffer = new StringBuffer();
	            	vnxCmdDebugBuffer.append(cmdPathDebug).append(" ").append(commandList.get(i)).append(" "). append(statsInterval);
	            	printOut(vnxCmdDebugBuffer.toString());
				}
                
				outArrayList = egu.getExecOutputLines(sb.toString(),tmp_timeout,sb.toString(), "UTF-16");
	            if(outArrayList==null || outArrayList.isEmpty() || outArrayList.size()< 2)
	            {
	            	printOut("Error  outarraylist value is null");
	            	putErrorMessageToLogfile("Error  outarraylist value is null");
	            	// A missing result list for any one statistic aborts the whole run, even
	            	// though the port attributes are already parsed.
	            	return ;
	            }
	    		
				outputLines = outArrayList.get(0);
	    		errOutputLines = outArrayList.get(1);
	    		// As in the attribute phase, error lines are only logged here; the statistic is
	    		// still processed.
	    		if (errOutputLines != null && !errOutputLines.isEmpty() && errOutputLines.size() > 0)
	    		{
	    			printOut("[Error] OutputArrayList error line " + errOutputLines + " OutputArrayList lines " + outputLines, debug);
	    			putErrorMessageToLogfile("[Error] OutputArrayList error line " + errOutputLines + " OutputArrayList lines " + outputLines);
	    			printOut("Error in execute commands", debug);
    				putErrorMessageToLogfile("Error in execute commands");
	    		}
	    		else if (outputLines == null || outputLines.isEmpty() || outputLines.size() == 0)
	    		{
	    			printOut("[Error] OutputArrayList error line " + errOutputLines + " OutputArrayList lines " + outputLines, debug);
	    			putErrorMessageToLogfile("[Error] OutputArrayList error line " + errOutputLines + " OutputArrayList lines " + outputLines);
	    			printOut("Error in execute commands output null", debug);
    				putErrorMessageToLogfile("Error in execute commands output null");
	    			return;
	    		}
	            
	        	// When error lines were present, the output may be null. Replacing it with an
	        	// empty list lets the loop run zero times, so every port gets -5 for this
	        	// statistic.
	        	if(outputLines==null || outputLines.isEmpty() || outputLines.size()== 0)
	        	{
	            	outputLines = new ArrayList<String>();
	            }
	        	
	        	
				
	            // collect the per-interval values and the summary average/maximum per port
	            
	            int size = outputLines.size(); 
	            // These flags track the section being read: before a line starting with "summary"
	            // the rows are interval data; after it, "average" and "maximum" header lines
	            // choose which table the following SP rows fill.
	            int summary = 0;
	            int average = 0;
	            int maximum = 0;
	            
	            // The maximum and average tables are rebuilt for each statistic, so values never
	            // leak from one command into the next.
	            spAmeuserWriteMaxValueHT = new Hashtable();
	            
	            spAmeuserWriteAvgValueHT = new Hashtable();
	            spBmeuserWriteAvgValueHT = new Hashtable();
	            
	            // spname holds the first column of the last SP row whose first column was
	            // something other than SPA or SPB. Following rows whose first column is SPA or SPB
	            // are tagged with it.
	            String spname = "";
	            Hashtable spOuterHT = new Hashtable();
	            ArrayList spValueList = null;
	            String OutputLine = null;
	            String tmpOutputLine = null;
	           
	            for(int k=0;k<size;k++)
	            {
	                OutputLine = outputLines.get(k);
	                if((OutputLine!=null)&&(OutputLine.trim().length()!=0))
	                {
	                	OutputLine =  OutputLine.trim(); 
	                    tmpOutputLine = OutputLine.toLowerCase();
	                    printOut("OutputLine-------> :"+OutputLine, debug);
	                    printOut("OutputTmpLine-------> :"+tmpOutputLine, debug);
	               
	                    if(tmpOutputLine.startsWith("summary"))
	                    {
	                    	summary=1;
	                    }
	            	
	            	if(summary==0)
	            	{
	            		int spIndexA = tmpOutputLine.indexOf("spa");
	            		int spIndexB = tmpOutputLine.indexOf("spb");
	            		
	            		// Interval lines that mention neither "spa" nor "spb" are skipped.
	            		if(!(spIndexA > -1 || spIndexB > -1))
	            		{
	            			continue;
	            		}
	            		
	            		StringTokenizer spSt = new StringTokenizer(OutputLine,"|");
	            		String spTempName = "";
	            		// With no "|"-separated token the first column is taken as "-", which does
	            		// not change spname.
	            		if (spSt.countTokens() == 0)
	            			spTempName = "-";
	            		else
	            			spTempName = spSt.nextToken().trim();

	            		if (spTempName.trim() != null && spTempName.trim().length() > 0  && !spTempName.equalsIgnoreCase("SPA") && !spTempName.equalsIgnoreCase("SPB"))
            			{
	            			spname = spTempName;
            			}

	            		spIndexA = tmpOutputLine.indexOf("spa");
	            		spIndexB = tmpOutputLine.indexOf("spb");
	            		if(spIndexA > -1 || spIndexB > -1)
                		{
		            		// getSPLineKeyValues must return exactly three elements, a port key
		            		// string, an SP string and a Double value; any other result leaves the
		            		// line unused.
		            		spValueList = getSPLineKeyValues(OutputLine);
		            		String OutPutValue = "-";
		            		String SPValue = "-";
		            		double metricValue = 0;
		            		
		            		if (spValueList != null && !spValueList.isEmpty() && spValueList.size() == 3)
		            		{
		            			OutPutValue = (String)spValueList.get(0);
		            			SPValue = (String)spValueList.get(1);
		            			metricValue = ((Double)spValueList.get(2)).doubleValue();
		            			
		            			// Interval rows are grouped by port key; each row is a list of
		            			// [spname, SP value, value text], and rows are added in output
		            			// order.
		            			if(spOuterHT.containsKey(OutPutValue))
		                        {
		                        	String writehitpercent = metricValue+"";
		                            ArrayList spInArr= (ArrayList)spOuterHT.get(OutPutValue);
		                            ArrayList spValInArr = new ArrayList();
		                            spValInArr.add(spname);
		                            spValInArr.add(SPValue);
		                            spValInArr.add(writehitpercent);
		                            spInArr.add(spValInArr);
		                            spOuterHT.put(OutPutValue,spInArr);
		                        }
		                        else
		                        {
		                        	String writehitpercent = metricValue+"";
		                            ArrayList spInArr = new ArrayList();
		                            spInArr.add(spname);
		                            spInArr.add(SPValue);
		                            spInArr.add(writehitpercent);
		                            ArrayList newTempArr = new ArrayList();
		                            newTempArr.add(spInArr);
		                            spOuterHT.put(OutPutValue,newTempArr);
		                        }
		            		}
                		}
	            	}
	            	
	            	if(summary!=0)
	            	{
	            		if(tmpOutputLine.startsWith("average"))
	            		{
	            			average = 1;
	            		}
	            		
	            		// A "maximum" header turns off the average flag, so rows after it fill
	            		// only the maximum table.
	            		if(tmpOutputLine.startsWith("maximum"))
	            		{
	            			average = 0;
	            			maximum = 1;
	            		}
	            		
	            		if((average!=0) && (tmpOutputLine.indexOf("spa") > -1 || tmpOutputLine.indexOf("spb") > -1)) 
	                    {
		                    spValueList = getSPLineKeyValues(OutputLine);
		                    String OutPutValue = "-";
		            		String SPValue = "-";
		            		double metricValue = 0;
	                        
	                        if (spValueList != null && !spValueList.isEmpty() && spValueList.size() == 3)
		            		{
	                        	OutPutValue = (String)spValueList.get(0);
		            			SPValue = (String)spValueList.get(1);
		            			metricValue = ((Double)spValueList.get(2)).doubleValue();
		            			// For the same port key, a later average row replaces an earlier
		            			// one.
		            			spAmeuserWriteAvgValueHT.put(new String(OutPutValue),new Double(metricValue));
		            		}
	                    }
	            	}
	            	
	            	// This test sits outside the summary block, but maximum is only set to 1 after
	            	// a summary line, so it acts only on summary rows.
	            	if((maximum!=0) && (tmpOutputLine.indexOf("spa") > -1 || tmpOutputLine.indexOf("spb") > -1)) 
                    {
	            		spValueList = getSPLineKeyValues(OutputLine);
	            		String OutPutValue = "-";
	            		String SPValue = "-";
	            		double metricValue = 0;
	            		
	            		if (spValueList != null && !spValueList.isEmpty() && spValueList.size() == 3)
	            		{
	            			OutPutValue = (String)spValueList.get(0);
	            			SPValue = (String)spValueList.get(1);
	            			metricValue = ((Double)spValueList.get(2)).doubleValue();
	            			spAmeuserWriteMaxValueHT.put(new String(OutPutValue),new Double(metricValue));
	            		}
                    }
	                }
	            }
	            
	            printOut("spMaxValueHT "+ spAmeuserWriteMaxValueHT);
	            printOut("spAvgValueHT "+ spAmeuserWriteAvgValueHT);
	            Hashtable spInfoHT = null;
	            
	            // If a statistic produced no interval rows, its name is never put into measureHT,
	            // and its detail table gets nothing for any port.
	            if(spOuterHT!=null && !spOuterHT.isEmpty() && spOuterHT.size()> 0)
	            {
	            	// getDDHT turns the grouped interval rows into a table keyed by port key,
	            	// whose lists are read later as three-field strings split by fieldSep.
	            	spInfoHT = getDDHT(spOuterHT);
	            	
	            	if(i==0)
	            	{
	            		measureHT.put("BYTESIN", spInfoHT);
	            	}
	            	else if(i==1)
	            	{
	            		measureHT.put("BYTESOUT", spInfoHT);
	            	}
	            	else if(i==2)
	            	{
	            		measureHT.put("PACKETSIN", spInfoHT);
	            	}
	            	else if(i==3)
	            	{
	            		measureHT.put("PACKETSOUT", spInfoHT);
	            	}
	           	}
	            
	            // The port table was already checked as non-empty before this loop, so this branch
	            // repeats the earlier default-measure return.
	            if(vnxeEtherNetInfoHT==null || vnxeEtherNetInfoHT.isEmpty() || vnxeEtherNetInfoHT.size()<=0)
	            {
	            	ArrayList bvirArrayList = new ArrayList();
	            	for(int k=0; k< VNXE_ETHERNET_MEASURE_COUNT; k++)
					{
						bvirArrayList.add(new Double(-5));
					}
	            	if (!ignoreMeasureCollection)
	            	{
		            	addNewMeasure(bvirArrayList);
	            	}
	            	printOut("Error : measureArrayList value is empty"); 
	    			putErrorMessageToLogfile("measureArrayList value is empty"); 
	            	return;
	            }
	            
	            // append this statistic's maximum and average to each port's measure list
	            Enumeration keyEn = vnxeEtherNetInfoHT.keys();
	            // Each port gets its maximum and then its average for this statistic, or -5 when
	            // the summary had no row with the same "SP/id" key. After the four passes the list
	            // is [health, name, attributes, bytes-in max, avg, bytes-out max, avg, packets-in
	            // max, avg, packets-out max, avg].
	            while((keyEn != null) && keyEn.hasMoreElements())
	            {
	            	String key = (String)keyEn.nextElement();
	            	ArrayList currmeasureArrayList = (ArrayList)vnxeEtherNetInfoHT.get(key);
	            	printOut("Key "+key);
	            	if(spAmeuserWriteMaxValueHT.containsKey(key))
	            	{
	            		double maxValue = ((Double)spAmeuserWriteMaxValueHT.get(key)).doubleValue();
	            		currmeasureArrayList.add(new Double(maxValue));
	            	}
	            	else
	            	{
	            		currmeasureArrayList.add(new Double(-5));
	            	}
	            	if(spAmeuserWriteAvgValueHT.containsKey(key))
	            	{
	            		double avgValue = ((Double)spAmeuserWriteAvgValueHT.get(key)).doubleValue();
	            		currmeasureArrayList.add(new Double(avgValue));
	            	}
	            	else
	            	{
	            		currmeasureArrayList.add(new Double(-5));
	            	}
	            }
			}
            
            printOut("Ethernet Hashtable before adding measure :" + vnxeEtherNetInfoHT, debug);
            // Reached only after all four statistics passes; the check repeats the default-measure
            // handling used above.
            if(vnxeEtherNetInfoHT==null || vnxeEtherNetInfoHT.isEmpty() || vnxeEtherNetInfoHT.size()<=0)
            {
            	ArrayList bvirArrayList = new ArrayList();
            	for(int j=0; j< VNXE_ETHERNET_MEASURE_COUNT; j++)
				{
					bvirArrayList.add(new Double(-5));
				}
            	if (!ignoreMeasureCollection)
            	{
	            	addNewMeasure(bvirArrayList);
            	}
            	printOut("Error : Measurelist value is empty.So adding default values");
            	putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
            	return;
            }

            if (vnxeEtherNetInfoHT!=null && !vnxeEtherNetInfoHT.isEmpty() && vnxeEtherNetInfoHT.size()>0)
            {
                Enumeration valueEn=null;
                valueEn = vnxeEtherNetInfoHT.keys();
                
                while((valueEn != null) && valueEn.hasMoreElements())
                {
                    String key=(String)valueEn.nextElement();
            
                    ArrayList currmeasureArrayList = (ArrayList)vnxeEtherNetInfoHT.get(key);
                    ArrayList ddmeasureArrayList = new ArrayList();
                    printOut("currmeasureArrayList "+ currmeasureArrayList);
                    // The detail list holds only the attribute string, element 2 of the port's
                    // list.
                    ddmeasureArrayList.add(currmeasureArrayList.get(2));
                    
                    double healthState = 0.0;
                    double bandWidthIn = 0.0;
                    double avgBandWidthIn = 0.0;
                    double bandWidthOut = 0.0;
                    double avgBandWidthOut = 0.0;
                    double packetsIn = 0.0;
                    double avgPacketsIn = 0.0;
                    double packetsOut = 0.0;
                    double avgPacketsOut = 0.0;
                    
                    // Element 0 is the health value, element 1 the port name, and elements 3 to 10
                    // are the maximum and average pairs in statistics order; a list shorter than
                    // eleven elements would throw here and end the run through the outer catch.
                    healthState = ((Double)currmeasureArrayList.get(0)).doubleValue();
                    ethernetName = (String)currmeasureArrayList.get(1);
                    
                    
                    bandWidthIn = ((Double)currmeasureArrayList.get(3)).doubleValue();
                    avgBandWidthIn = ((Double)currmeasureArrayList.get(4)).doubleValue();
                    bandWidthOut = ((Double)currmeasureArrayList.get(5)).doubleValue();                  
                    avgBandWidthOut = ((Double)currmeasureArrayList.get(6)).doubleValue();
                    
                    packetsIn = ((Double)currmeasureArrayList.get(7)).doubleValue();
                    avgPacketsIn = ((Double)currmeasureArrayList.get(8)).doubleValue();
                    packetsOut = ((Double)currmeasureArrayList.get(9)).doubleValue();
                    avgPacketsOut = ((Double)currmeasureArrayList.get(10)).doubleValue();
					
                    printOut("healthState "+ healthState, debug);
                    printOut("ethernetName "+ ethernetName, debug);
                    printOut("bandWidthIn " + bandWidthIn, debug);
                    printOut("avgBandWidthIn "+ avgBandWidthIn, debug);
                    printOut("bandWidthOut "+ bandWidthOut, debug);
                    printOut("avgBandWidthOut "+ avgBandWidthOut, debug);
                    printOut("packetsIn "+ packetsIn, debug);
                    printOut("avgPacketsIn "+ avgPacketsIn, debug);
                    printOut("packetsOut "+ packetsOut, debug);
                    printOut("avgPacketsOut "+ avgPacketsOut, debug);
        
					
                    // Byte values are divided by 1024 unless they are the -5 sentinel; for example
                    // 2048 becomes 2.0, while -5 stays -5. Packet counts are not scaled.
                    if(bandWidthIn!=-5)
                    	bandWidthIn = (bandWidthIn/1024);
                    if(bandWidthOut!=-5)
                    	bandWidthOut = (bandWidthOut/1024);
                    
                    if(avgBandWidthIn!=-5)
                    	avgBandWidthIn = (avgBandWidthIn/1024);
                    if(avgBandWidthOut!=-5)
                    	avgBandWidthOut = (avgBandWidthOut/1024);
                    
                    
					printOut("ethernet "+ethernetName);
					String realinfo = null;
					// The key comes from this same table, so realinfo is always the port's name,
					// and it becomes the key of the four detail tables and of the reported
					// measure.
					if(vnxeEtherNetInfoHT.containsKey(key)){
						realinfo = ethernetName;					    
					}

					printOut("realinfo "+realinfo);
					
					
					String logOuputLine = null;

		        
					//for bytes In

					if(measureHT.containsKey("BYTESIN")){
						
						// Each bytes-in interval row for this port is split into three fields, and
						// the value is rewritten into a wide row in which only the bytes-in slot
						// holds a number.
						Hashtable byteInHT = (Hashtable)measureHT.get("BYTESIN");
						if(byteInHT.containsKey(key)){
							ArrayList byteInAL = (ArrayList)byteInHT.get(key);
							ArrayList currAl = new ArrayList();
							for(int l=0;l<byteInAL.size();l++){
								logOuputLine = (String)byteInAL.get(l);
								// StringTokenizer treats every character of fieldSep as a
								// delimiter and skips empty fields. With any count other than
								// three, all three fields stay "-", and parsing "-" fails.
								StringTokenizer st = new StringTokenizer(logOuputLine,fieldSep);
								String nodeName = "-";
								String sunTime = "-";
								String maxValue = "-";
								double metricValue = 0.0;
								if(st.countTokens() == 3){
									nodeName = st.nextToken();
									sunTime = st.nextToken();
									maxValue = st.nextToken().trim();
								}
								// An unparseable value becomes -5, and the stack trace is printed;
								// the row is still written.
								try{
									metricValue = Double.parseDouble(maxValue);
								}
								catch(Exception e){
									metricValue = -5;
									e.printStackTrace();
								}

								// Bytes are divided by 1024 and then passed through
								// removeExpAndRound, which also applies to a -5 value set by the
								// catch above.
								metricValue = removeExpAndRound((metricValue/1024));
								
								maxValue = metricValue+"";
								// The row is: second field, twelve "-" fields, first field, then
								// four value slots for bytes in, bytes out, packets in and packets
								// out, with only the first slot filled here.
								currAl.add(sunTime+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+
										fieldSep+nodeName+fieldSep+maxValue+fieldSep+"-"+fieldSep+"-"+fieldSep+"-");
							}
							vnxEEtherNetAvgBandwidthInDDHT.put(realinfo,currAl);
						}
					}

					//for bytes Out

					if(measureHT.containsKey("BYTESOUT")){
						
						Hashtable byteOutHT = (Hashtable)measureHT.get("BYTESOUT");
						// Bytes-out rows follow the same steps as bytes in, scaled by 1024, with
						// the value placed in the second of the four slots.
						if(byteOutHT.containsKey(key)){
							ArrayList byteOutAL = (ArrayList)byteOutHT.get(key);
							ArrayList currAl = new ArrayList();
							for(int l=0;l<byteOutAL.size();l++){
								logOuputLine = (String)byteOutAL.get(l);
								StringTokenizer st = new StringTokenizer(logOuputLine,fieldSep);
								String nodeName = "-";
								String sunTime = "-";
								String maxValue = "-";
								double metricValue = 0.0;
								if(st.countTokens() == 3){
									nodeName = st.nextToken();
									sunTime = st.nextToken();
									maxValue = st.nextToken().trim();
								}
								try{
									metricValue = Double.parseDouble(maxValue);
								}
								catch(Exception e){
									metricValue = -5;
									e.printStackTrace();
								}
								metricValue = removeExpAndRound((metricValue/1024));
								
								maxValue = metricValue+"";
								currAl.add(sunTime+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+
										fieldSep+nodeName+fieldSep+"-"+fieldSep+maxValue+fieldSep+"-"+fieldSep+"-");
							}
							vnxEEtherNetAvgBandwidthOutDDHT.put(realinfo,currAl);
						}
					}

					//for packets In

					if(measureHT.containsKey("PACKETSIN")){
						
						Hashtable packetsInHT = (Hashtable)measureHT.get("PACKETSIN");
						// Packets-in rows are parsed the same way but are not divided by 1024 or
						// rounded; the value goes into the third slot.
						if(packetsInHT.containsKey(key)){
							ArrayList packetsInAL = (ArrayList)packetsInHT.get(key);
							ArrayList currAl = new ArrayList();
							for(int l=0;l<packetsInAL.size();l++){
								logOuputLine = (String)packetsInAL.get(l);
								StringTokenizer st = new StringTokenizer(logOuputLine,fieldSep);
								String nodeName = "-";
								String sunTime = "-";
								String maxValue = "-";
								double metricValue = 0.0;
								if(st.countTokens() == 3){
									nodeName = st.nextToken();
									sunTime = st.nextToken();
									maxValue = st.nextToken().trim();
								}
								try{
									metricValue = Double.parseDouble(maxValue);
								}
								catch(Exception e){
									metricValue = -5;
									e.printStackTrace();
								}

								maxValue = metricValue+"";

								currAl.add(sunTime+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+
										fieldSep+nodeName+fieldSep+"-"+fieldSep+"-"+fieldSep+maxValue+fieldSep+"-");
							}
							vnxEEtherNetAvgPacketsInDDHT.put(realinfo,currAl);
						}
					}

					//for packets Out

					if(measureHT.containsKey("PACKETSOUT")){
						
						Hashtable packetsOutHT = (Hashtable)measureHT.get("PACKETSOUT");
						// Packets-out rows are not scaled either, and the value goes into the
						// fourth and last slot.
						if(packetsOutHT.containsKey(key)){
							ArrayList packetsOutAL = (ArrayList)packetsOutHT.get(key);
							ArrayList currAl = new ArrayList();
							for(int l=0;l<packetsOutAL.size();l++){
								logOuputLine = (String)packetsOutAL.get(l);
								StringTokenizer st = new StringTokenizer(logOuputLine,fieldSep);
								String nodeName = "-";
								String sunTime = "-";
								String maxValue = "-";
								double metricValue = 0.0;
								if(st.countTokens() == 3){
									nodeName = st.nextToken();
									sunTime = st.nextToken();
									maxValue = st.nextToken().trim();
								}
								try{
									metricValue = Double.parseDouble(maxValue);
								}
								catch(Exception e){
									metricValue = -5;
									e.printStackTrace();
								}

								maxValue = metricValue+"";

								currAl.add(sunTime+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+
										fieldSep+nodeName+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+maxValue);
							}
							vnxEEtherNetAvgPacketsOutDDHT.put(realinfo,currAl);
						}
					}
					
					// The nine values follow VNXE_ETHERNET_MEASURE_COUNT: health, then maximum and
					// average for bytes in, bytes out, packets in and packets out, with bytes
					// already in units of 1024.
					ArrayList measureArrayList = new ArrayList();
			
					measureArrayList.add(new Double(healthState));
			    	measureArrayList.add(new Double(bandWidthIn));
			    	measureArrayList.add(new Double(avgBandWidthIn));
			    	measureArrayList.add(new Double(bandWidthOut));
			    	measureArrayList.add(new Double(avgBandWidthOut));
			    	measureArrayList.add(new Double(packetsIn));
			    	measureArrayList.add(new Double(avgPacketsIn));
			    	measureArrayList.add(new Double(packetsOut));
			    	measureArrayList.add(new Double(avgPacketsOut));
	
					printOut("Info   "+realinfo+"measureArrayList   "+measureArrayList, debug);
					printOut("ddInfo "+realinfo+"ddmeasureArrayList "+ddmeasureArrayList, debug);
					// Only ports with a health value above zero are recorded in the detail
					// attribute table; the measure itself is still reported for every port.
					if(healthState > 0)
						vnxEEtherNetDDHT.put(key,ddmeasureArrayList);
	
					// One measure is reported per port, under the port's name.
					if (!ignoreMeasureCollection)
					{
						addNewMeasure(realinfo, measureArrayList);
					}
                }
            }
                     
        }
        catch(Exception e)
        {
        	// Any exception ends the run here, after measures for ports handled earlier have
        	// already been reported and the detail tables partly filled.
        	printOut("Error in adding measure");
        	putErrorMessageToLogfile("Error in adding measure");
        	e.printStackTrace();
        }
        return;            
    }
    
	/**
	 * Builds the collector from the command-line arguments and runs one collection with an empty
	 * parameter table, reporting measures normally.
	 */
	public static void main(String[] args)
    {
		VNXeEnetTest vnxeEnetMObj = new VNXeEnetTest(args);
        
		vnxeEnetMObj.computeMeasures(new Hashtable());
    }
}
