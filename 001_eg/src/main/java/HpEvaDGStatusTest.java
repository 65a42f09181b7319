import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class gets the disk group information for 
 * HP StorageWorks EVA storage arrays
 *
 */

public class HpEvaDGStatusTest extends GenericTest
{
	//declare a instance variable for computing measures
	EgHpEvaSanHelper hpCntlr = null;
	/**
	 * This method is constructor for HpEvaDGStatusTest class
	 * @param args
	 */
	public HpEvaDGStatusTest(String[] args)
	{
		super(args);
		//Create the helper which collects the EVA data
		hpCntlr = new EgHpEvaSanHelper(args);	
		//Initialize the measure count
		setMeasureCount(6);
	}	//End of HpEvaDGStatusTest() constructor
	
	/** 
	 * This method fetches the measures and updates the measures hashtable
	 * @param	measures	Instance of Hashtable
	 */
	public void computeMeasures(java.util.Hashtable measures)
	{
		// Refresh the helper's data on every poll so the parsed lines reflect the current array
		// state.
		hpCntlr.setData();		
		ArrayList sptData = hpCntlr.getDiskGrpData();
		// With no disk group lines there is nothing to report, so no measures are added for this
		// poll.
		if(sptData == null || sptData.size() < 1) {
			logToErrorFile("Error","HpEvaDGStatusTest.computeMeasures","Controller Status data not available");
			return;
		}
		String instance = "";
		// -5 marks a value that was not found or could not be parsed; each group starts with all
		// measures at this marker.
		double totalSpace = -5;
		double usedSpace = -5;
		double freeSpace = -5;
		double state = -5;
		double totalDisks = -5;
		double diskDriveType = -5;
		boolean diskGrpFound = false;
		String line = "";
		String lfStr = "";
		for(int i=0;i<sptData.size();i++) {
			lfStr = (String)sptData.get(i);
			if(lfStr == null || lfStr.trim().length() == 0) {
				continue;
			}
			line = lfStr.toUpperCase().trim();
			// A new DISKGROUPNAME line closes the previous group, so its collected values are
			// emitted before the instance name changes.
			if(line.startsWith("DISKGROUPNAME ")) {
				if(instance != null && instance.length() > 0) {
					double tmpVal = 0;
					// If either space is still -5 the difference is meaningless, and a total of 0
					// yields Infinity or NaN rather than an exception, so the catch does not cover
					// that case.
					freeSpace = totalSpace - usedSpace;
					try {
						// Example: total 1000 GB and used 250 GB give free 750 GB and 75 percent
						// free.
						tmpVal = (freeSpace * 100)/totalSpace;
					}
					catch(Exception e) {
						tmpVal = -5;
					}							
					// The order of values must match the six measures declared in the constructor:
					// state, total, used, free percent, disk count, drive type.
					ArrayList tmpDskData = new ArrayList();
					tmpDskData.add(new Double(state));  
					tmpDskData.add(new Double(totalSpace));
					tmpDskData.add(new Double(usedSpace));
					tmpDskData.add(new Double(tmpVal));   // adding free space capacity %
					tmpDskData.add(new Double(totalDisks));
					tmpDskData.add(new Double(diskDriveType));
					if(hpCntlr.debug) {
						System.out.println("[HpEvaDGStatusTest] ==> " + instance + " ==> "+ tmpDskData);
					}
					addNewMeasure(instance, tmpDskData);
					// Reset to -5 so a field missing from the next group is reported as
					// unavailable instead of inheriting this group's value.
					totalDisks = -5;
					totalSpace = -5;
					usedSpace = -5;
					diskDriveType = -5;
					state = -5;
				}
				diskGrpFound = true;
				// The name is taken from the original line, so its case is kept, while the other
				// values are read from the upper-cased line.
				instance = getRHS(lfStr);
			}
			else if(diskGrpFound && line.startsWith("TOTALDISKS ")) {
				try {
					totalDisks = Double.parseDouble(getRHS(line));
				}
				catch(Exception e) {totalDisks = -5;}
			}
			else if(diskGrpFound && line.startsWith("TOTALSTORAGESPACEGB ")) {
				try {
					totalSpace = Double.parseDouble(getRHS(line));
				}
				catch(Exception e) {totalSpace = -5;}
			}
			else if(diskGrpFound && line.startsWith("USEDSTORAGESPACEGB ")) {
				try {
					usedSpace = Double.parseDouble(getRHS(line));
				}
				catch(Exception e) {usedSpace = -5;}
			}
			else if(diskGrpFound && line.startsWith("DISKDRIVETYPE ")) {
				// The value comes from the upper-cased line, so the comparisons below use
				// upper-case constants; anything other than ONLINE or OFFLINE maps to 2.
				String value = getRHS(line);
				double diskDrvType = 0;
				if(value.equals("ONLINE")) {
					diskDrvType = 1;
					diskDriveType = 1;
				}
				else if(value.equals("OFFLINE")) {
					diskDrvType = 0;
					diskDriveType = 0;
				}
				else {
					diskDrvType = 2;
					diskDriveType = 2;
				}
			}
			
			else if(diskGrpFound && line.startsWith("OPERATIONALSTATE ")) {
				// GOOD, ATTENTION and NORMAL map to 1, FAILED and BAD to 0, and any other text,
				// including an empty value, to 2.
				String value = getRHS(line);
				if(value.equals("GOOD") || value.equals("ATTENTION") || value.equals("NORMAL")) {
					state = 1;
				}
				else if(value.equals("FAILED") || value.equals("BAD")) {
					state = 0;
				}
				else {
					state = 2;
				}
			}
		}	//End of for(int i=0;i<sptData.size();i++)
		// The last group has no following DISKGROUPNAME line to trigger it, so it is emitted after
		// the loop.
		if(instance != null && instance.length() > 0) {
			double tmpVal = 0;
			freeSpace = totalSpace - usedSpace;
			try {
				tmpVal = (freeSpace * 100)/totalSpace;
			}
			catch(Exception e) {
				tmpVal = -5;
			}
			ArrayList tmpDskData = new ArrayList();
			tmpDskData.add(new Double(state));
			tmpDskData.add(new Double(totalSpace));
			tmpDskData.add(new Double(usedSpace));
			tmpDskData.add(new Double(tmpVal));    // adding free space %
			tmpDskData.add(new Double(totalDisks));
			tmpDskData.add(new Double(diskDriveType));
			if(hpCntlr.debug) {
				System.out.println("[HpEvaDGStatusTest] ==> " + instance + " ==> "+ tmpDskData);
			}
			addNewMeasure(instance, tmpDskData);
		}	//End of if(instance != null && instance.length() > 0)
	}	//End of public void computeMeasures(java.util.Hashtable measures)


	/**
	 * This method gets the Right Hand Side part after ':'   
	 * @param	inputLine	Line to be tokenized
	 * @return				String Right Hand side part
	 */
	private String getRHS(String inputLine)
	{
		// Only the text between the first and second ':' is returned, so a value that itself
		// contains ':' is cut short; a line without ':' returns "".
		try {
			StringTokenizer tokens = new StringTokenizer(inputLine, ":");
			tokens.nextToken();
			return tokens.nextToken().trim();
		}
		catch(Exception e) {
			return "";
		}
	}	//End of getRHS()


	/**
	 * This is the Main method
	 * @param	args	No arguments required
	 */
	public static void main(String args[])
	{
		HpEvaDGStatusTest ct = new HpEvaDGStatusTest(args);
		Hashtable measures = new Hashtable();
		ct.computeMeasures(measures);
	}	//End of main()

}	//End of HpEvaDGStatusTest class
