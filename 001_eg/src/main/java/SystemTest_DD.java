import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * File name: SystemTest_DD.java
 *
 *
 */


public class SystemTest_DD extends EgTest_DD {

	/**
	 * Status 
	 */
	boolean uploadStatus = false ;

	// Used to cache the script outputs
	private static long lastMemUpdateTime = 0 ;
	private static long lastCpuUpdateTime = 0 ;

	private static ArrayList lastMemDD = new ArrayList() ;
	private static ArrayList lastCpuDD = new ArrayList() ;

	public static String sync = new String("trr") ;

	/**
	 * Negative means unset; filled once and shared by all instances.
	 */
	private static int numProcessors = - 1 ;
	private static int ramSize = -1 ;
	private static int pageSize = EgInstallInfo.pageSize ;

	/**
	 * Constructor
	 * @param testName
	 */
	public SystemTest_DD(String testName) {
		super(testName);
		if (numProcessors < 0) {
			numProcessors = EgInstallInfo.numProcessors() ;
		}

		if (ramSize < 0) {
			ramSize = EgInstallInfo.findRamSize() ;	
		}
	}

	/**
	 * Free_memory_dd Method
	 * Called when the datadogear tag Free_memory_dd is found and parses and 
	 * sends the data to uploadResults method present in the base
	 * EgTest_DD class  
	 *
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param test
	 */
	public void Free_memory_dd( String methodName,
								 String measureName,
								 String targetHost,
								 String reportingName,
								 String portNo,
								 String siteName, 
								 String info,
								 String msmtHost,
								 String msmtTime,
								 String state, 
								 EgTest test	){

		SystemTest eguest = (SystemTest)test;
		if (eguest.isEnabledFreeMemDD == false) {
			return ;
		}
	
		// In optimized mode each diagnosis runs once until freeTest resets the flag.
		if(EgMainAgent.isDDOptimized){
			if(eguest.isDoneMemDD){
				return ;
			}else{
				info = "+" ;
				eguest.isDoneMemDD = true;
			}
		}

                if(eguest.isGlance){
			GetGlance sh = new GetGlance();

			ArrayList arr = sh.glanceResultsWithTotalArgs("memory");
			// Glance lines are tag;value;id;type; fewer than four fields are skipped.
			if( arr==null || arr.size()==0 ) return;

			int K = 10;

			// At most the first ten lines are reported.
			int min = arr.size();
			if (min > K) {
			    min = K;
			}		
	
			for (int count = 0 ; count < min ; count++) {
			    String line = (String)arr.get(count);
				if (line==null || line.trim().length() == 0) continue;
				StringTokenizer stToken = new StringTokenizer(line,";");
				if (stToken.countTokens() < 4) continue;

				String tag = stToken.nextToken();
				if (tag==null || tag.trim().length()==0) continue;
				tag = tag.trim();


				String value = stToken.nextToken();
				if (value==null || value.trim().length()==0) continue;
				value = value.trim();

				String id = stToken.nextToken();
				if (id==null || id.trim().length()==0) continue;
				id = id.trim();

				String type = stToken.nextToken();
				if (type==null || type.trim().length()==0) continue;
				type = type.trim();
			
				double val =0;
				try{
    					val = Double.parseDouble(value);
					if(val !=0){
						// The value is divided by RAM size as a percentage; zero values are left
						// out.
						double pct = val*100/ramSize;
                        String tString = new StringBuffer(tag)
                                .append(fieldSep)
                                .append(round(pct,4))
                                .append(fieldSep)
                                .append(id)
                                .append(fieldSep)
                                .append(type).toString();
                        addLine(tString);
					}
				}catch(NumberFormatException ex ){
						logToErrorFile("Parse Error", "Exception while parsing :"+val);	
				}
			}	
		}
		else{
				long curtime = System.currentTimeMillis() ;
				// Cache time is one third of the measure period
				long controlTime = test.minMeasurePeriod/3 ;
				// 30 seconds default when results are not cached
				if (!test.cacheTestResults || controlTime <= 0) {
					 controlTime = 30*1000 ;
				}
				// Max cache time is 30 seconds
				if (controlTime > 30 * 1000) {
					controlTime = 30*1000 ;
				}

				if (curtime - lastMemUpdateTime > controlTime) { 
					synchronized( sync) {
						// Checked again under the lock so only one thread reruns the script after
						// expiry.
						if (System.currentTimeMillis() - lastMemUpdateTime > controlTime) { 
							String fileName = "memlist.sh";
							loadScript(fileName);
							// A clone keeps later edits to output out of the shared cache.
							lastMemDD = (ArrayList) output.clone() ;
							lastMemUpdateTime = System.currentTimeMillis() ;
						} else {
							output = (ArrayList) lastMemDD.clone() ;
						}
					}
				} else {
					synchronized(sync) {
						output = (ArrayList) lastMemDD.clone() ;
					}
				}

				if (output == null || output.size() == 0) {
						return ;
				}
				ArrayList newOutput = new ArrayList() ;
				//keep max top 10 data
				int min = output.size() ;
				int max = 10 ;
				if (min > max) {
						min = max ;
				}

			//each line: name, memory pages, site, then the rest up to resultSep

				for (int count = 0 ; count < min ; count++) {

						String line = ((String)output.get(count)).trim() ;
						int index = line.indexOf(" ") ;
						if(index < 0) continue;
						String name = line.substring(0,index) ;
						String line0 = line.substring(index);
						if(line0 == null) continue;
						line0 = line0.trim();

						int indexPages = line0.indexOf(" ") ;
						if(indexPages < 0) continue;
						String pagesdd = line0.substring(0,indexPages);
						String line0first = line0.substring(indexPages);
						if(line0first == null) continue;
						line0first = line0first.trim();
						int indexSite = line0first.indexOf(" ") ;
						if(indexSite < 0) continue;
						String site = line0first.substring(0, indexSite).trim();
						String rest = line0first.substring(indexSite+1).trim();
						// The pid is the text before the result separator; if it is absent,
						// indexOf gives -1 and substring throws.
						String pid = rest.substring(0, rest.indexOf(resultSep)).trim();
						String outputstringline = site + resultSep;

						try {
							// pages to KB, then percentage of RAM
							long outtt = ((Long.parseLong(pagesdd))*pageSize) / (1024L);
							double pctUsage = (double)outtt/ramSize*100.00;

							newOutput.add(new StringBuffer(name)
								.append(fieldSep)
								.append(round(pctUsage, 4))
								.append(fieldSep)
								.append(pid)
								.append(fieldSep)
								.append(outputstringline).toString());

						}
						catch(NumberFormatException ex) {
							logToErrorFile("Parse Error", "Exception while parsing :"+pagesdd);
						}
				}
				output = newOutput ;
		}

		try {
			//Upload the data
			uploadStatus = uploadResults(methodName, measureName,
									  reportingName, portNo, siteName, info,
									  msmtHost, msmtTime, state);

			if(!uploadStatus) return;
		}
		catch(Exception e) {
			logToErrorFile("Error", "Exception while uploading");
		}

	}


	/**
	 * Cpu_util_dd Method
	 * Called when the datadogear tag Cpu_util_dd is found and parses and 
	 * sends the data to uploadResults method present in the base
	 * EgTest_DD class  
	 *
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param test
	 */
	public void Cpu_util_dd( String methodName,
								 String measureName,
								 String targetHost,
								 String reportingName,
								 String portNo,
								 String siteName, 
								 String info,
								 String msmtHost,
								 String msmtTime,
								 String state, 
								 EgTest test	){
		if(EgMainAgent.isDDOptimized){
			SystemTest eguest = (SystemTest)test;
			if(eguest.isDoneCpuDD){
				return ;
			}else{
				info = "+" ;
				eguest.isDoneCpuDD = true;
			}
		}

		long curtime = System.currentTimeMillis() ;
		// Cache time is one third of the measure period
		long controlTime = test.minMeasurePeriod/3 ;
		// 30 seconds default when results are not cached
		if (!test.cacheTestResults || controlTime <= 0) {
			 controlTime = 30*1000 ;
		}
		// Max cache time is 30 seconds
		if (controlTime > 30 * 1000) {
			controlTime = 30*1000 ;
		}

		if (curtime - lastCpuUpdateTime > controlTime) { 
			synchronized( sync) {
				if (System.currentTimeMillis() - lastCpuUpdateTime > controlTime) { 
					String fileName = "cpulist.sh";
					loadScript(fileName);
					lastCpuDD = (ArrayList) output.clone() ;
					lastCpuUpdateTime = System.currentTimeMillis() ;
				} else {
					output = (ArrayList) lastCpuDD.clone() ;
				}
			}
		} else {
			synchronized(sync) {
				output = (ArrayList) lastCpuDD.clone() ;
			}
		}

		if(output == null || output.size() == 0) return;
		
		ArrayList newOutput = new ArrayList() ;
		int min = output.size() ;

		// Processor count is reread each call, not taken from the cached value.
		numProcessors = EgInstallInfo.numProcessors();

		//each line: name, CPU percentage, site, then the rest up to resultSep
		for (int count = 0 ; count < min ; count++) {
			String line = ((String)output.get(count)).trim() ;
			int index = line.indexOf(" ") ;
			if(index < 0) continue;
			double pctCpu = 0.0 ;
			String name = line.substring(0,index) ;
			String line0 = line.substring(index);
			if(line0 == null) continue;
			line0 = line0.trim();
			int indexCpu = line0.indexOf(" ") ;
			if(indexCpu < 0) continue;
			String cpuInfo = line0.substring(0,indexCpu);
			String line0first = line0.substring(indexCpu);
			if(line0first == null) continue;
			line0first = line0first.trim();
			int indexSite = line0first.indexOf(" ") ;
			if(indexSite < 0) continue;
			String site = line0first.substring(0, indexSite).trim();
			String rest = line0first.substring(indexSite+1).trim();
			String pid = rest.substring(0, rest.indexOf(resultSep)).trim();
			String outputstringline = site + resultSep;
			try {
				if(cpuInfo == null) continue;
				pctCpu = (Double.valueOf(cpuInfo)).doubleValue();
				// Sites with zero CPU are omitted.
				if(pctCpu == 0) continue; //don't add zero CPU info sites
                            /* Assume the percentage charged is 100% relevant for one CPU
                               If the user runs it on a 2 CPU machine, 4 CPU machine
                               200% to be relevant
                               400%
                            */
				if(numProcessors >= 1)
					pctCpu = pctCpu/(double)numProcessors;
			}
			catch (Exception e) {
				e.printStackTrace();
				// An unparsable percentage is still reported, as raw text.
				newOutput.add(new StringBuffer(name)
					.append(fieldSep)
					.append(cpuInfo)
					.append(fieldSep)
					.append(pid)
					.append(fieldSep)
					.append(outputstringline).toString());
				continue;
			}
			/*	Append the % of CPU used to each entry */
			newOutput.add(new StringBuffer(name)
			.append(fieldSep)
			.append(round(pctCpu, 4))
			.append(fieldSep)
			.append(pid)
			.append(fieldSep)
			.append(outputstringline).toString());
		}
		output = newOutput ;

		try {
			//Upload the data
			uploadStatus = uploadResults(methodName, measureName,
									  reportingName, portNo, siteName, info,
									  msmtHost, msmtTime, state);

			if(!uploadStatus) return;
		}
		catch(Exception e) {
			logToErrorFile("Error", "Exception while uploading");
		}

	}

	// Round value upto precision number of digits after decimal point.
	public  String round(double value, int precision) {

		//negative precision makes no sense
		if(precision <= 0)
			return ""+ (int) (value + (value > 0 ? 0.5 : -0.5));

		//negative values
		String result = "";
		if (value < 0) {
			result = result + "-";
			value = -value;
		}

		value += 0.5*Math.pow(10,-(precision));
		if (value >= 1) {                    // integer part is greater than 0
			int intPart = (int)value;       // not more than 2^31 - 1
			result += intPart;
			value -= (double)intPart;
		} else result += "0";

		if (value > 0) {                    // we have non-zero fraction part
			// Adding 1 before scaling keeps leading zeros in the fraction; 0.05 at precision 2
			// gives 105, so .05.
			String str = ""+ (int)((value + 1)*Math.pow(10,precision));
			result += "." + str.substring(1);
		}
		return result;
	}

}
