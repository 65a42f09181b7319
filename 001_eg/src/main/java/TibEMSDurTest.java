/*
 * Reports three measures per durable subscriber from the durable listing EgTibEMSHelper supplies:
 * whether it is offline, its message count and its message size. computeMeasures refreshes the
 * helper and validates the header row. It then parses each row of six or more tokens and records a
 * detail line per subscriber in TibcoDurableTableDD for TibEMSDurTest_DD; freeTest resets that
 * table. The separator is static and fetched once, with the same double-checked lock as
 * TibEMSConnTest.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

class TibEMSDurTest extends GenericTest
{

	private	static final int i_measureCount = 3;	
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	/**
	 * Detail lines keyed by subscriber name, each a one-element list; a later row with the same
	 * name replaces the earlier entry.
	 */
	public Hashtable TibcoDurableTableDD = new Hashtable();
	private boolean debug= false;
	EgTibEMSHelper tibEMS = null;

	public TibEMSDurTest(String[] args)
	{
		super(args);
		setMeasureCount(i_measureCount);		
		tibEMS = new EgTibEMSHelper(args);
		if ( (getValueForParam("debug") != null) && (getValueForParam("debug").equalsIgnoreCase("true")) )
				debug = true;
				
			if (fieldSep.length() == 0)
			{
				synchronized(sync0)
				{
					if (fieldSep.length() == 0)
					{
						EgTesterInfo ti = new EgTesterInfo("agent");		
						fieldSep = ti.getDDSeparator1();
					}
				}
			}
	}

	public void computeMeasures(Hashtable params)
	{
		try
		{
			Hashtable SubNameWiseMap = new Hashtable();
			tibEMS.setData();
			ArrayList durData = tibEMS.getDurableData();
			ArrayList var= null;
			String durablestatusval = ""; 
			
			// Missing or empty output is logged, and no measures are added for this pass.
			if ((durData == null) || (durData.size() == 0))
			{
				logToErrorFile("ERROR ","Empty output for TibEmsDurTest.computeMeasure(): for Server" , reportingName);
				if (debug)
					System.out.println("ERROR Empty output for TibEMSDurTest.computeMeasure(): for Server "+reportingName);
				return ;
			}			
				
			if ( (durData != null) && (durData.size() > 0) )
			{	
				// The header at index 1 must contain all listed column names; otherwise the data
				// rows are ignored.
				if ( ((String)durData.get(1)).indexOf("TOPIC NAME") != -1 && ((String)durData.get(1)).indexOf("DURABLE") != -1 &&
					((String)durData.get(1)).indexOf("USER") != -1 && ((String)durData.get(1)).indexOf("MSGS") != -1 &&
					((String)durData.get(1)).indexOf("SIZE") != -1 )					
				{
					for (int cnt =2; cnt < durData.size() ; cnt++)
					{
						StringTokenizer tokenVal = new StringTokenizer((String)durData.get(cnt));
						if (debug)
							System.out.println(" TibEMSDurTest.computeMeasures output line is "+(String)durData.get(cnt));
						int tc = tokenVal.countTokens();	
						String flag="True";	
						// Rows need at least six tokens. With exactly seven, the first token is
						// dropped and the detail flag becomes False. With six, or more than seven,
						// the first six tokens are read as they stand and the flag stays True.
						if (tokenVal.countTokens() >= 6)		
						{
								
							if (tc == 7) {
								// skip the extra leading token
								tokenVal.nextToken();
								flag = "False";
							}	
							String topicname = tokenVal.nextToken(); 
							String subname = tokenVal.nextToken(); 
							String durablestatus = tokenVal.nextToken(); 
							String msgcount = tokenVal.nextToken();
							String msgsize = tokenVal.nextToken();
							// The sixth column is read and not used.
							tokenVal.nextToken();

							int IsOfflineDurableCON = 0;
							// A status containing OFFLINE gives 1, and anything else gives 0.
							if (durablestatus.indexOf("OFFLINE") != -1)
									IsOfflineDurableCON=1;							
							var = new ArrayList();
							ArrayList al = new ArrayList();
							al.add(topicname+fieldSep+durablestatus+fieldSep+flag);
							TibcoDurableTableDD.put(subname,al);
							
							var.add(new Double(IsOfflineDurableCON));				
							// Count and size must parse as numbers. A failure ends processing of
							// the remaining rows, though measures already added stay.
							var.add(new Double(msgcount));
							var.add(new Double(msgsize));							
							if(debug)
								System.out.println("info: "+subname+" Measures: "+var);
							// Each subscriber's row holds the offline flag, the message count and
							// the message size, matching i_measureCount of 3.
							addNewMeasure(subname,var);
						} else {
									logToErrorFile("ERROR ","Exception in TibEMSDurTest.computeMeasure(): for Server"+reportingName, " Number of tokens < 6" );
						}
										
					}
				}
			}
			
		}catch(Exception e)
		{
			System.out.println("Exception in TibEMSDurTest.computeMeasure():"+e.toString());			
			logToErrorFile("ERROR ","Exception in TibEMSDurTest.computeMeasure(): for Server"+reportingName , " ERROR "+e.toString());			
			e.printStackTrace();						
		}
	}	

	public void freeTest()
	{
		TibcoDurableTableDD = new Hashtable();
	}
	
	public static void main(String[] args)
	{
		TibEMSDurTest app = new TibEMSDurTest(args);
		Hashtable statusHts = new Hashtable();
		app.computeMeasures(statusHts);	
	}		
	
		
		
}
