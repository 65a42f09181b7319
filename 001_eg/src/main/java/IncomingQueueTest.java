/*
 * Runs the qshape tool on the incoming queue, optionally through sudo, and parses its output. The
 * first row after the header becomes the test's own eleven numeric measures, and each later row
 * becomes a string list in queue_dd, the detailed sub-test data. Output is piped through head, so
 * at most ten lines are read, and the first of those is skipped as a header. queue_dd is replaced
 * at the start of each computeMeasures call and again by freeTest.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** 
 * queue_dd is sub-test
 */ 
public class IncomingQueueTest extends GenericTest
{
	/**
	 * Each entry is a twelve-element list: the queue name followed by eleven column values kept as
	 * text.
	 */
	public ArrayList queue_dd = new ArrayList();
	private boolean isUseSUDO = false;
	private String cmdToExec = "";
	EgUtilities egutil = null;
	/**
	 * Builds the qshape command, optionally run through sudo
	 * @param csvArg
	 */
	public IncomingQueueTest(String[] csvArg)
	{
		super(csvArg);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		
		String useSUDO = getValueForParam("useSUDO");
		// Only "true" or "yes", in any letter case, turn sudo on; any other value or a missing
		// parameter leaves it off.
		if(useSUDO !=null && (useSUDO.equalsIgnoreCase("true") || useSUDO.equalsIgnoreCase("yes")) )
			this.isUseSUDO = true;
		if( isUseSUDO )
			cmdToExec  = "sudo qshape  incoming | head";
		else
			cmdToExec  = "qshape  incoming | head";
		
		egutil = EgUtilities.createInstance();
	}
	
	public void freeTest()
	{
		queue_dd = new ArrayList();
	}
	
	public void computeMeasures(Hashtable params)
	{
		
		ArrayList aList = null;
		queue_dd = new ArrayList();
		
		try
		{
			// The returned list holds the standard output lines at index 0 and, as the error
			// message below shows, the error output at index 1.
			aList = egutil.getExecOutputLines(cmdToExec);
	    	
			String size = "";
			// Fewer than two elements means no usable result, and the method returns with queue_dd
			// left empty.
			if(aList == null || aList.size()<2)
			{
				System.err.println("["+entity+"] cmdToExec-->"+cmdToExec+" aList "+aList);
				return;
			}
			
	    	ArrayList aOut = (ArrayList)aList.get(0);
	    	
	    	if(aOut == null || aOut.size()==0)
	    	{
				System.err.println("["+entity+"] cmdToExec-->"+cmdToExec+" aOut "+aOut+" aErr"+aList.get(1));
				return;
			}
			
	    	int sz = aOut.size();
	    	for(int i=1;i<sz;++i)
	    	{
	    		String line = (String)aOut.get(i);
	    		if(line == null || line.length() ==0)
	    			continue;
	    		
	    		String data = line.trim();
				// Both delimiter characters are spaces, so tokens are split on any run of spaces.
				StringTokenizer stk = new StringTokenizer(data,"  ");
				// Lines with fewer than twelve tokens are skipped, so every nextToken call below
				// has a token to return.
				if(stk.countTokens()<12)
					continue;
				
				String qname = stk.nextToken().trim();
				// The first row after the header takes a different path: its second token is kept
				// in size and its eleven values go to addNewMeasure.
				if(i == 1)
				{
					size = stk.nextToken().trim();
					String bytes = stk.nextToken().trim();
					String kbytes = stk.nextToken().trim();
					String mbytes = stk.nextToken().trim();
					String messages = stk.nextToken().trim();
					String bytesPerDomoin = stk.nextToken().trim();
					String regDomains = stk.nextToken().trim();
					String systemeBytes = stk.nextToken().trim();
					String messageSize = stk.nextToken().trim();
					String minDiffTime = stk.nextToken().trim();
					String maxDiffTime = stk.nextToken().trim();
					
					// A non-numeric token throws NumberFormatException here, which the outer catch
					// handles, ending parsing of all remaining lines.
					Double m0 = new Double(size);
					Double m1 = new Double(bytes);
					Double m2 = new Double(kbytes);
					Double m3 = new Double(mbytes);
					Double m4 = new Double(messages);
					Double m5 = new Double(bytesPerDomoin);
					Double m6 = new Double(regDomains);
					Double m7 = new Double(systemeBytes);
					Double m8 = new Double(messageSize);
					Double m9 = new Double(minDiffTime);
					Double m10 = new Double(maxDiffTime);
					
					ArrayList measureVector1 = new ArrayList();
					measureVector1.add (m0);
					measureVector1.add (m1);
					measureVector1.add (m2);
					measureVector1.add (m3);
					measureVector1.add (m4);
					measureVector1.add (m5);
					measureVector1.add (m6);
					measureVector1.add (m7);
					measureVector1.add (m8);
					measureVector1.add (m9);
					measureVector1.add(m10);
					addNewMeasure(measureVector1);
				}
				else
				{
					String bytes = stk.nextToken().trim();
					String kbytes = stk.nextToken().trim();
					String mbytes = stk.nextToken().trim();
					String messages = stk.nextToken().trim();
					String bytesPerDomoin = stk.nextToken().trim();
					String regDomains = stk.nextToken().trim();
					String systemeBytes = stk.nextToken().trim();
					String messageSize = stk.nextToken().trim();
					String minDiffTime = stk.nextToken().trim();
					String maxDiffTime = stk.nextToken().trim();
					String lastElapsed = stk.nextToken().trim();
					
					// size stays empty when the first row was skipped, so detail rows are dropped
					// only when that row's second token is exactly "0".
					if(size == null || size.equals("0"))
					{
					}
					else
					{
					ArrayList sub_testList = new ArrayList();
					
					sub_testList.add (qname);
					sub_testList.add (bytes);
					sub_testList.add (kbytes);
					sub_testList.add (mbytes);
					sub_testList.add (messages);
					sub_testList.add (bytesPerDomoin);
					sub_testList.add (regDomains);
					sub_testList.add (systemeBytes);
					sub_testList.add (messageSize);
					sub_testList.add (minDiffTime);
					sub_testList.add (maxDiffTime);
					sub_testList.add (lastElapsed);
					queue_dd.add(sub_testList);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
