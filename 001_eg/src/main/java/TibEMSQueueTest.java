/*
 * Reads a queue listing from the shared helper, finds the table that follows its column header
 * row, and reports one row of measures per queue. computeMeasures parses each table line into a
 * message count, a receiver count, a size in KB and a dynamic flag. ignoreQueue drops rows whose
 * names match the comma-separated ignore_Queues patterns, which the constructor reads once. A
 * number that fails to parse ends the whole pass, so rows after the bad line are not reported,
 * while rows added before it remain.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This test returns the size of a queue
 */


public class TibEMSQueueTest extends GenericTest
{
	/**
	 * Comma-separated name patterns from the ignore_Queues parameter; null, empty or "none" turns
	 * filtering off.
	 */
	public String ignoreQueues;
	private static final int i_measureCount = 4;
	private boolean debug = false;
	EgTibEMSHelper tibEMS = null;

	public TibEMSQueueTest(String[] args)
	{
		super(args);

		// Four values per queue: messages, receivers, size in KB and the dynamic flag, in the
		// order computeMeasures adds them.
		setMeasureCount(i_measureCount);
		isDynamicInfoTest = true;
		tibEMS = new EgTibEMSHelper(args);
		//Queues need to ignored
		ignoreQueues = getValueForParam("ignore_Queues");
		// Debug printing is on only when the debug parameter equals true, ignoring case.
		if (getValueForParam("debug")!= null && getValueForParam("debug").equalsIgnoreCase("true")) {
			debug = true;
		}

	}


	public void computeMeasures(Hashtable params)
	{
		try
		{
            
		
			tibEMS.setData();
			String[] queueNameArray = null;
			ArrayList queueData = tibEMS.getQueueData();
			//Measures
			ArrayList measures = new ArrayList();
			ArrayList queueList = new ArrayList();
			int isDataFound = 0;
			// Starts at -5 and is shared across rows, being reassigned only when a row has a
			// non-empty unit token.
			double sizeInKB = -5;
			
			// Missing or empty output is logged to the error file and ends the pass with no rows.
			if (queueData == null || queueData.size() == 0) {
					this.logToErrorFile("ERROR ","Empty output for TibEMSQueueTest.computeMeasure(): for Server",reportingName);
					if (debug) {
						System.out.println("ERROR Empty output for TibEMSQueueTest.computeMeasure(): for Server "+reportingName);
					}
					return;
			}
			
			//Parse the output and get only the queue data
			for (int i=0; i < queueData.size(); i++) {
				String queueInfo = (String)queueData.get(i);
				if (debug) {
					System.out.println(" TibEMSQueueTest.computeMeasures Line is "+queueInfo);
				}
				// A line holding all six header words marks the start of the table; from then on
				// every line, the header included, is collected.
				if (queueInfo.indexOf("QUEUE") != -1 &&
						queueInfo.indexOf("SNFGXIBCT") != -1 &&
						queueInfo.indexOf("PRE") != -1 &&
						queueInfo.indexOf("RCVRS") != -1 &&
						queueInfo.indexOf("MSGS") != -1 &&
						queueInfo.indexOf("SIZE") != -1 
						) {
						isDataFound = 1;
				}
				if (isDataFound != 0) {
						queueList.add(queueData.get(i));
				}
			}
			// The first collected line is the header itself, so it is dropped; with no header the
			// list stays empty and nothing is reported.
			if (queueList.size() > 0) {
				queueList.remove(0);
			}
			
			//Iterate the queue data
			for (int i=0; i < queueList.size(); i++) {
				int isDynamic = 1;
				String queueInfo = (String) queueList.get(i);
				// A leading * gives the row dynamic flag 0 and unmarked rows get 1; the star is
				// stripped before tokenizing so it does not join the name.
				if (queueInfo.startsWith("*")) {
					queueInfo = queueInfo.substring(1,queueInfo.length());
					isDynamic = 0;
				}
				measures = new ArrayList();
				StringTokenizer  st = new StringTokenizer(queueInfo);
				if (debug) {
					System.out.println(" TibEMSQueueTest.computeMeasures:TokenLength:"+st.countTokens());
				}
				// Only rows that split into exactly seven whitespace tokens are used: name, two
				// skipped columns, messages, receivers, size and unit. Rows of any other shape are
				// skipped without a message.
				if (st.countTokens() == 7) {
						String queueName = st.nextToken();
						
						
						st.nextToken();
						st.nextToken();
						Double msgs = new Double(st.nextToken());
						Double rcvrs = new Double(st.nextToken());
						Double size = new Double(st.nextToken());
						String sizeType = st.nextToken();
						if (!ignoreQueue(queueName)) {
							if (sizeType != null && sizeType.length() != 0) {
									// Units are matched ignoring case: for "2.5 Mb" the size is
									// 2.5*1024 = 2560 KB, for "2048 bytes" it is 2 KB, and any
									// unit other than Gb, Mb or bytes is taken as KB already.
									if (sizeType.equalsIgnoreCase("Gb")) {
											//Convert GB to KB
										sizeInKB = size.doubleValue()*1048576;
									} else if(sizeType.equalsIgnoreCase("Mb")) {
											//Convert MB to KB
										sizeInKB = size.doubleValue()*1024;
									} else if (sizeType.equalsIgnoreCase("bytes")) {
											//Convert bytes to KB
										sizeInKB = size.doubleValue()/1024;
									} else {
											//Do nothng as it is already in KB  
										sizeInKB = size.doubleValue();
									}
							}
							measures.add(msgs);
							measures.add(rcvrs);
							measures.add(new Double(sizeInKB));
							measures.add(new Double(isDynamic));
			               
				            if (debug) {
				            	System.out.println("info:"+queueName+" Measures:"+measures);
				            }
				  		  // Each kept queue is reported under its own name as a separate row.
				  		  addNewMeasure(queueName,measures);
						}			 
				}
			}
		}
		catch (Exception f)
    	{
			// Number parse failures from any row end up here and are printed and written to the
			// error file.
			System.out.println("Exception in TibEMSQueueTest.computeMeasure():"+ f.toString());
			logToErrorFile("ERROR ","Exception in TibEMSQueueTest.computeMeasure(): for Server"+reportingName," ERROR "+f.toString());
			f.printStackTrace();
    	}
	}
	
	/**
	 * Returns true when queueName matches any comma-separated pattern in ignoreQueues, comparing
	 * in upper case. *X* matches names containing X, *X matches names ending in X, X* matches
	 * names starting with X, and anything else must equal the whole name. For example "TMP*,*.DLQ"
	 * ignores "tmp.orders" and "a.dlq". Wildcard patterns are trimmed after the star is removed,
	 * but exact names are compared as written.
	 */
	public boolean ignoreQueue(String queueName) {
		
		boolean ignore = false;		
		if (ignoreQueues == null || (ignoreQueues != null && (ignoreQueues.length() == 0 || ignoreQueues.equalsIgnoreCase("none")))) {
			return ignore;
		}
		
		queueName = queueName.toUpperCase();
		StringTokenizer st = new StringTokenizer(ignoreQueues,",");
		
		while (st.hasMoreElements()) {
			String ignoreQueue = st.nextToken().toUpperCase();
			if (ignoreQueue.startsWith("*") && ignoreQueue.endsWith("*")) {
				ignoreQueue = ignoreQueue.substring(1,ignoreQueue.length()-1);
				if (queueName.indexOf(ignoreQueue.trim()) != -1) {
					ignore = true;
					break;
				}
			} else if (ignoreQueue.startsWith("*")) {
				ignoreQueue = ignoreQueue.substring(1,ignoreQueue.length());
				if (queueName.endsWith(ignoreQueue.trim())) {
					ignore = true;
					break;
				}
			} else if (ignoreQueue.endsWith("*")) {
				ignoreQueue = ignoreQueue.substring(0,ignoreQueue.length()-1);
				if (queueName.startsWith(ignoreQueue.trim())) {
					ignore = true;
					break;
				}
			} else {
				if (queueName.equalsIgnoreCase(ignoreQueue)) {
					ignore = true;
					break;
				}
			}
			
			
		}
		
		return ignore;
	}
	
	

	/**
	 * Runs one measurement pass from the command line with an empty parameter table, which
	 * computeMeasures does not read.
	 */
	public static void main(String [] args)
	{
		GenericTest t = null;
		t = new TibEMSQueueTest(args);
		t.computeMeasures(new Hashtable());
	}

}
