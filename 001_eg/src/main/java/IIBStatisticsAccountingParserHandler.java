/*
 * Collects flow, thread and node statistics from a SAX parse of statistics-accounting XML into
 * nested Hashtables. startElement reads the numeric attributes of each MessageFlow,
 * ThreadStatistics and NodeStatistics element into a fresh ArrayList of Doubles. endElement files
 * that list under a key built from the current execution group and flow name, plus the thread
 * number or node label. The MessageFlow start and end stamps become an interval in seconds through
 * convertingTimeStamp, which relies on timeStampToMillsecond. When a WMQIStatisticsAccounting
 * element closes, its four tables are published under MSG, THREAD, NODE and INTERVAL in
 * allHastable, which getAllDataHashtable returns once parsing is done.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
* Defines the implementations for IIB Accounting and Statistics Statistics
* Captured Statistics includes Message Flows, Thread, Nodes, Duration in seconds
*/

class IIBStatisticsAccountingParserHandler extends DefaultHandler {
	
	// boolean to control the debugs locally.
	private boolean insideDebug = false;
	
	/**
	 * Maps "group/flow" to the twelve MessageFlow values; msgArrayList is the list being filled
	 * for the flow currently open.
	 */
	Hashtable messageFlowHashtable = new Hashtable();
	ArrayList msgArrayList = new ArrayList();
	
	/**
	 * Maps "group/flow:thread" to four values in this order: elapsed time, CPU time, input message
	 * count, input size.
	 */
	Hashtable threadsHashtable = new Hashtable();
	ArrayList threadsArrayList = new ArrayList();
	
	/**
	 * Maps "group/flow:label" to five values: total and maximum elapsed time, total and maximum
	 * CPU time, invocation count.
	 */
	Hashtable nodeHashtable = new Hashtable();
	ArrayList nodeArrayList = new ArrayList();
	
	/**
	 * Maps "group/flow" to a one-element list holding that flow's interval in seconds as a Double.
	 */
	Hashtable intervalHashtable = new Hashtable();
	ArrayList intervalArrayList = new ArrayList();
	
	/**
	 * Interval from the most recent MessageFlow start tag; endElement reads it when that flow
	 * closes, so it belongs to whichever flow was opened last.
	 */
	long statsInterval = 0;
	
	/**
	 * Context from the latest MessageFlow, ThreadStatistics and NodeStatistics start tags, read by
	 * endElement to build keys; a thread or node is filed under the flow opened last.
	 */
	String executionGroupName = null;
	String messageFlowName = null;
	String threadNumber = null;
	String nodeLabel = null;
	
	/**
	 * Holds the four published tables; a later WMQIStatisticsAccounting record replaces the
	 * entries of an earlier one under the same four keys.
	 */
	Hashtable allHastable = new Hashtable();
	    
	public void startDocument() throws SAXException {
		if(insideDebug)
        	System.out.println("start of the document   : ");	
	}
    
	public void endDocument() throws SAXException {
		if(insideDebug)
        	System.out.println("end of the document document     : ");
	}
       
	/**
	 * Element names match case-insensitively, and each branch starts a new list or table before
	 * filling it, so nothing is appended to the previous element's values. Every attribute read
	 * goes through new Double, so a missing or non-numeric attribute throws and the parse stops.
	 */
	public void startElement(String uri,String localName,String qName,Attributes attrs) throws SAXException {
				
		String value = "";
		// A new record resets the flow and interval tables; the thread and node tables are reset
		// by their own container elements instead.
		if (qName.equalsIgnoreCase("WMQIStatisticsAccounting") ) {
			messageFlowHashtable = new Hashtable();
			executionGroupName = "";
			intervalHashtable = new Hashtable();
		}
		
		if (qName.equalsIgnoreCase("Threads") ) {
			// Each Threads element starts an empty table, so the THREAD entry published at record
			// end holds only the last Threads element's entries.
			threadsHashtable = new Hashtable();
		}
		
		if (qName.equalsIgnoreCase("Nodes") ) {
			nodeHashtable = new Hashtable();
		}
		
		if (qName.equalsIgnoreCase("MessageFlow") ) {
			msgArrayList = new ArrayList();
			if(insideDebug)
				System.out.println("Start Element qName   :" + qName);
			executionGroupName = attrs.getValue("ExecutionGroupName");
			messageFlowName = attrs.getValue("MessageFlowName");
			
			String endDate = attrs.getValue("EndDate");
			String endTime = attrs.getValue("EndTime");
			String startDate = attrs.getValue("StartDate");
			String startTime = attrs.getValue("StartTime");
			
			// Kept in a field until endElement for the same MessageFlow stores it in
			// intervalHashtable.
			this.statsInterval = convertingTimeStamp(startDate,startTime,endDate,endTime);
			
			value = attrs.getValue("TotalElapsedTime");
        	// The add order fixes each value's index, from 0 for total elapsed time to 11 for
        	// backouts; readers of the MSG table rely on it.
        	this.msgArrayList.add(new Double(value));
        	
        	value = attrs.getValue("MaximumElapsedTime");
        	this.msgArrayList.add(new Double(value));
        	
        	value = attrs.getValue("TotalCPUTime");
        	this.msgArrayList.add(new Double(value));
        	
        	value = attrs.getValue("MaximumCPUTime");
        	this.msgArrayList.add(new Double(value));
        	
        	value = attrs.getValue("TotalInputMessages");
        	this.msgArrayList.add(new Double(value));
        	
        	value = attrs.getValue("TotalSizeOfInputMessages");
        	this.msgArrayList.add(new Double(value));
        	
        	value = attrs.getValue("TimesMaximumNumberOfThreadsReached");
        	this.msgArrayList.add(new Double(value));
        	
        	value = attrs.getValue("TotalNumberOfMQErrors");
        	this.msgArrayList.add(new Double(value));
        	
        	value = attrs.getValue("TotalNumberOfMessagesWithErrors");
        	this.msgArrayList.add(new Double(value));
        	
        	value = attrs.getValue("TotalNumberOfErrorsProcessingMessages");
        	this.msgArrayList.add(new Double(value));        	
        	
        	value = attrs.getValue("TotalNumberOfCommits");
        	this.msgArrayList.add(new Double(value));
        	
        	value = attrs.getValue("TotalNumberOfBackouts");
        	this.msgArrayList.add(new Double(value));
					
		}
		
		if (qName.equalsIgnoreCase("ThreadStatistics") ) {
			threadsArrayList = new ArrayList();
			// Kept as a string; it becomes the suffix after the colon in the thread key.
			threadNumber = attrs.getValue("Number");
			
			value = attrs.getValue("TotalElapsedTime");
			this.threadsArrayList.add(new Double(value));
			
			value = attrs.getValue("TotalCPUTime");
         	this.threadsArrayList.add(new Double(value));
			
			value = attrs.getValue("TotalNumberOfInputMessages");
			this.threadsArrayList.add(new Double(value));
			
			value = attrs.getValue("TotalSizeOfInputMessages");
			this.threadsArrayList.add(new Double(value));
		}
		
		if (qName.equalsIgnoreCase("NodeStatistics") ) {
			nodeArrayList = new ArrayList();
			if(insideDebug)
				System.out.println("Start Element qName   :" + qName);
			// Kept as a string; it becomes the suffix after the colon in the node key.
			nodeLabel = attrs.getValue("Label");
			
			value = attrs.getValue("TotalElapsedTime");
			this.nodeArrayList.add(new Double(value));
			
			value = attrs.getValue("MaximumElapsedTime");
			this.nodeArrayList.add(new Double(value));
						
			value = attrs.getValue("TotalCPUTime");
			this.nodeArrayList.add(new Double(value));
			
			value = attrs.getValue("MaximumCPUTime");
			this.nodeArrayList.add(new Double(value));
						
			value = attrs.getValue("CountOfInvocations");         	
			this.nodeArrayList.add(new Double(value));
		}
		
	}
    
	/**
	 * Files each completed list under its key; a repeated key replaces the earlier list, so two
	 * elements with the same flow and thread number or node label keep only the later one.
	 */
	public void endElement(String uri,String localName,String qName) throws SAXException {
		
		
		if (qName.equalsIgnoreCase("MessageFlow") ) {
			// Example: group EG1 and flow F1 give the key "EG1/F1", which the interval table uses
			// too.
			this.messageFlowHashtable.put(this.executionGroupName + "/" +  this.messageFlowName, msgArrayList);
			if(insideDebug)
				System.out.println("End Element messageFlowHashtable  :" + this.messageFlowHashtable);
			String flow = this.executionGroupName + "/" +  this.messageFlowName;
			// A new list per flow stops entries in intervalHashtable from sharing one list.
			intervalArrayList = new ArrayList();
			intervalArrayList.add(new Double(this.statsInterval));
			this.intervalHashtable.put(flow,intervalArrayList);			
		}
		
		if (qName.equalsIgnoreCase("ThreadStatistics") ) {
			// For thread 3 of flow EG1/F1 the key is "EG1/F1:3".
			threadsHashtable.put(this.executionGroupName + "/" +  this.messageFlowName + ":" + this.threadNumber, threadsArrayList);
			if(insideDebug)
				System.out.println("End Element threadsHashtable  :" + threadsHashtable);		
		}
		
		if (qName.equalsIgnoreCase("NodeStatistics") ) {
			nodeHashtable.put(this.executionGroupName + "/" + this.messageFlowName + ":" + this.nodeLabel, nodeArrayList);
			if(insideDebug)
				System.out.println("End Element nodeHashtable  :" + nodeHashtable);
		}
		if (qName.equalsIgnoreCase("WMQIStatisticsAccounting") ) {
			// Tables are stored by reference; startElement later assigns new tables instead of
			// clearing these, so a published record is not changed by the next one.
			allHastable.put("MSG",messageFlowHashtable);
			allHastable.put("THREAD",threadsHashtable);
			allHastable.put("NODE",nodeHashtable);
			allHastable.put("INTERVAL",intervalHashtable);
			if(insideDebug){
				System.out.println("End Element messageFlowHashtable  :" + messageFlowHashtable);
				System.out.println("End Element threadsHashtable  :" + threadsHashtable);
				System.out.println("End Element nodeHashtable  :" + nodeHashtable);
				System.out.println("End Element intervalHashtable  :" + intervalHashtable);
			}
		}
	}

	/**
	* Call this method after parsing is done
	* @return allHastable  Hashtable that contains data 
	* for message Flows in Broker
	*/
	public Hashtable getAllDataHashtable() {
		// Returns the live table, not a copy; it holds only records whose WMQIStatisticsAccounting
		// element has closed.
		return allHastable;
	}
	
	/**
	* Method to compute the duration between a start and an end time stamp
	* @return seconds Given Duration in seconds  
	*/
	protected long convertingTimeStamp(String startDate,String startTime,String endDate,String endTime){
		
		// Drops everything from the last dot, so a fractional time such as 10:15:30.123456 becomes
		// 10:15:30 to fit the seconds-precision pattern.
		if(startTime.lastIndexOf(".")> -1)
			startTime =   startTime.substring(0,startTime.lastIndexOf("."));
			
		if(endTime.lastIndexOf(".")> -1)
			endTime = endTime.substring(0,endTime.lastIndexOf("."));
		// Date and time are joined with one space to match the pattern in timeStampToMillsecond.
		String startDateString = startDate + " " + startTime;
		String endDateString = endDate + " " + endTime;
		
				
		long startDateTimeInMilliSeconds = timeStampToMillsecond(startDateString);
		long endDateTimeInMilliSeconds = timeStampToMillsecond(endDateString);
				
		// Example: start 10:00:00 and end 10:02:30 on the same date give 150000 ms, then 150 s;
		// integer division drops any remainder, so 1999 ms gives 1.
		long statisticsInterval = endDateTimeInMilliSeconds - startDateTimeInMilliSeconds ;
		// A negative difference skips the division and is returned in milliseconds.
		if(statisticsInterval > 0)
			statisticsInterval = statisticsInterval/1000;
			
		return statisticsInterval;
	}
	
	/**
	* Method to  convert time stamp to milliseconds
	* @return time in long Time in milliseconds, 0 if parsing error occurs
	*/
	protected long timeStampToMillsecond(String timeStamp){
        	
        	String IBM_TIME_FORMAT="yyyy-MM-dd HH:mm:ss";
        	// A new formatter on each call; the pattern uses 24-hour HH and the JVM's default time
        	// zone.
        	SimpleDateFormat originalFormat = new SimpleDateFormat(IBM_TIME_FORMAT);
        	long timeInMillis = 0;
        	try{
       		Date startDate = originalFormat.parse(timeStamp);
       		timeInMillis = startDate.getTime(); 
       		}catch(Exception ex){
       			// A parse failure is printed and leaves the result at 0, which convertingTimeStamp
       			// then subtracts like any other time.
       			System.out.println("Error  in timeStampToMillsecond()  :" + ex.getMessage().toString());
       		}
        	return timeInMillis;        	
    }
	    
}
