/*
 * Reports log file usage as one measure row, using the server information EgTibEMSHelper supplies:
 * the used size, the total size and the used percentage. computeMeasures scans the lines after
 * index 0 for a "Log File Size" label and derives the three values from that line's value text.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

class TibEMSLogTest extends GenericTest
{
	private	static final int i_measureCount = 3;	
	private boolean debug= false;
	EgTibEMSHelper tibEMS = null;

	public TibEMSLogTest(String[] args)
	{
		super(args);
		setMeasureCount(i_measureCount);
		tibEMS = new EgTibEMSHelper(args);
		if ( (getValueForParam("debug") != null) && (getValueForParam("debug").equalsIgnoreCase("true")) )
				debug = true;
	}

	public void computeMeasures(Hashtable params)
	{
		try
		{
			ArrayList var = new ArrayList();			
			tibEMS.setData();
			ArrayList serData = tibEMS.getServerData();
			Hashtable table = new Hashtable();
						
			// Each line from index 1 is split on ':' into a label and its value; text after a
			// second colon is not used.
			for (int i = 1; i < serData.size(); i++) {
				String strVal = (String)serData.get(i);
				System.out.println("TibEMSLogTest strVal:"+strVal);
				StringTokenizer vals = new StringTokenizer((String)serData.get(i), ":");
				if ((vals != null) && (vals.countTokens() >= 2) ) {
					String searchVal = vals.nextToken();
					String valToProcess = vals.nextToken();
					searchVal = searchVal.trim();
					valToProcess = valToProcess.trim();
					StringTokenizer procVal = new StringTokenizer(valToProcess);
					if (procVal != null) {
						// The first whitespace token of the value is the used size. An empty value
						// throws here and abandons the pass.
						String val = procVal.nextToken();	
						// If the label appears more than once, the last occurrence wins, because
						// put overwrites.
						if (searchVal.equalsIgnoreCase("Log File Size")) {
							table.put("LogFileSize", val);
							// The total is the text after the first 'F', with the last two
							// characters removed and then trimmed. It and val must parse as
							// numbers, or the pass is abandoned.
							String temp = valToProcess.substring(valToProcess.indexOf("F")+1, valToProcess.length() - 2);
							temp = temp.trim();
							// The percentage is used divided by total, times 100, so 25 of 100
							// gives 25.0. A total of zero gives Infinity or NaN rather than an
							// exception.
							double usePercent = (new Double(val)).doubleValue() / (new Double(temp)).doubleValue() * 100;
							table.put("totLogFileSize", new Double(temp));
							table.put("logFile_usePercentage", new Double(usePercent));
						}	
					}
				}

			}			
			// If no Log File Size line was found, the lookup returns null, the conversion throws,
			// and no measure is added. The values are added as used, total, percentage, matching
			// i_measureCount of 3.
			var.add(new Double((String)table.get("LogFileSize")));			
			var.add(table.get("totLogFileSize"));
			var.add(table.get("logFile_usePercentage"));
			if(debug)
				System.out.println(" Measures: " +var);			
			addNewMeasure(var);
		}catch(Exception e)
		{
			System.out.println("Exception in TibEMSLogTest.computeMeasure():"+e.toString());			
			e.printStackTrace();						
		}		
	}	

	public static void main(String[] args)
	{
		TibEMSLogTest app = new TibEMSLogTest(args);		
		Hashtable statusHts = new Hashtable();
		app.computeMeasures(statusHts);	
	}			
}
