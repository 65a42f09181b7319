/*
 * Collects connection statistics per client id from the data EgTibEMSHelper supplies, and reports
 * two measures for each id. computeMeasures refreshes the helper and checks that the header line
 * holds the expected columns. It then parses each eight-token connection row, keeping a count of
 * connections and a sum of sess values per client id. It also appends detail lines to
 * TibcoConnTableDD, keyed by client id, which TibEMSConnTest_DD reads when uploading details;
 * freeTest resets that table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class TibEMSConnTest extends GenericTest
{

	private	static final int i_measureCount = 2;	
	/**
	 * Holds the detail lines per client id, one line per connection row. It is public so the _DD
	 * uploader can read it, and it grows across passes until freeTest replaces it.
	 */
	public Hashtable TibcoConnTableDD = new Hashtable();
	/**
	 * Separator shared by all instances and fetched once. sync0 is created with new String so its
	 * lock is not shared with interned literals.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	private boolean debug= false;
	EgTibEMSHelper tibEMS = null;

	public TibEMSConnTest(String[] args)
	{
		super(args);
		setMeasureCount(i_measureCount);
		tibEMS = new EgTibEMSHelper(args);
		if ( (getValueForParam("debug") != null) && (getValueForParam("debug").equalsIgnoreCase("true")) )
				debug = true;
				
				// Double-checked, so only a constructor that finds the separator empty looks it
				// up; later instances reuse the static value.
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
			Hashtable mapClientIdwthNoofConn = new Hashtable();
			Hashtable mapClientIdwthTotUniqueConns = new Hashtable();
			// The two maps start empty on each call, so counts cover only this pass, while
			// TibcoConnTableDD keeps what earlier passes added.
			tibEMS.setData();
			ArrayList conndata = tibEMS.getConnectionData();
			int noofcprocessed = 0;
			int applicableoutputlines = 0;
			
			System.out.println("TibEMSConnTest val:"+conndata);			
			if ( (conndata != null) && (conndata.size() > 0) )
			{	
				// Row 1 must be the header and contain every listed marker; otherwise no rows are
				// parsed and no measures are added. A list with a single entry makes get(1) throw,
				// and the outer catch reports it.
				if ( ((String)conndata.get(1)).indexOf("L") != -1 && ((String)conndata.get(1)).indexOf("ID") != -1 &&
					((String)conndata.get(1)).indexOf("FSXT") != -1 && ((String)conndata.get(1)).indexOf("S") != -1
					&& ((String)conndata.get(1)).indexOf("HOST") != -1
					&& ((String)conndata.get(1)).indexOf("USER") != -1
					&& ((String)conndata.get(1)).indexOf("CLIENTID") != -1
					&& ((String)conndata.get(1)).indexOf("SESS") != -1
					&& ((String)conndata.get(1)).indexOf("UPTIME") != -1)	
				{
					System.out.println(" TibEMSConnTest Inside the if");
					// Data rows start at index 2, after the header.
					for (int cnt =2; cnt < conndata.size() ; cnt++)
					{
						StringTokenizer tokenVal = new StringTokenizer((String)conndata.get(cnt));
						if (debug)
						System.out.println(" TibEMSConnTest.computeMeasures:TokenLength:"+tokenVal.countTokens());
						// Only rows with exactly eight whitespace-separated tokens are used, and
						// others are skipped silently. Tokens two and four are read and discarded.
						if (tokenVal.countTokens() == 8)		
						{
							String clienttype = tokenVal.nextToken();
							tokenVal.nextToken();
							String flagval = tokenVal.nextToken(); 
							tokenVal.nextToken();
							String host = tokenVal.nextToken();
							String clientId = tokenVal.nextToken();
							String sess = tokenVal.nextToken();
							String uptime = tokenVal.nextToken();
							
							// Counts rows per client id, so three rows for one id give 3.
							if (mapClientIdwthNoofConn != null && mapClientIdwthNoofConn.size() > 0 && mapClientIdwthNoofConn.containsKey(clientId))
							{
								int tempnoofconns = ((Integer)mapClientIdwthNoofConn.get(clientId)).intValue();
								tempnoofconns++;
								mapClientIdwthNoofConn.put(clientId,new Integer(tempnoofconns));
							}
							else
							{	
								mapClientIdwthNoofConn.put(clientId,new Integer(1));
							}
							// Adds up the sess column per client id, so rows with 3 and 2 give 5.
							// A non-numeric value throws, and the outer catch abandons the whole
							// pass before any measure is added.
							if (mapClientIdwthTotUniqueConns != null && mapClientIdwthTotUniqueConns.size() > 0 && mapClientIdwthTotUniqueConns.containsKey(clientId))
							{
								int temptotuniqueconn = ((Integer)mapClientIdwthTotUniqueConns.get(clientId)).intValue();
								temptotuniqueconn += (new Integer(sess)).intValue();
								mapClientIdwthTotUniqueConns.put(clientId,new Integer(temptotuniqueconn));
							}
							else
							{
								mapClientIdwthTotUniqueConns.put(clientId,new Integer(sess));
							}
							
							// The first three characters of the flag token drive the three
							// True/False columns: the first is True only for '-', and the second
							// and third only for '+'. A token shorter than three characters throws
							// here.
							String SSLReci = flagval.substring(0,1);
							String SSLSend = "";
							String AuthRec = "";
							String flag1 = "True";
							if ( (SSLReci != null) && (SSLReci.equals("-")) )
									flag1="True";
							else
								flag1="False";
							SSLSend= flagval.substring(1,2);
							String flag2 = "True";
							if ( (SSLSend != null) && (SSLSend.equals("+")) )
									flag2="True";
							else
								flag2="False";
							AuthRec= flagval.substring(2,3);
							String flag3 = "True";
							if ( (AuthRec != null) && (AuthRec.equals("+")) )
									flag3="True";
							else
								flag3="False";
					
							String clienttypeDesc="";
							
							// One-character client type codes map to a description, and any other
							// code becomes Unknown Client.
							if( (clienttype != null) && (clienttype.equals("J")) )
								clienttypeDesc="Java Client";
							else if( (clienttype != null) && (clienttype.equals("C")) )
								clienttypeDesc="C Client";
							else if( (clienttype != null) && (clienttype.equals("#")) )
								clienttypeDesc="C# Client";
							else
								clienttypeDesc="Unknown Client";
							// Detail fields are joined by fieldSep in a fixed order, which the _DD
							// uploader passes on unchanged.
							if ( (TibcoConnTableDD != null) && (TibcoConnTableDD.size() > 0) && (TibcoConnTableDD.containsKey(clientId)) )
							{
								ArrayList tempal = (ArrayList)TibcoConnTableDD.get(clientId);
								tempal.add(flag1+fieldSep+flag2+fieldSep+flag3+fieldSep+clienttypeDesc+fieldSep+host+fieldSep+clientId+fieldSep+uptime);
								TibcoConnTableDD.put(clientId,tempal);
							}
							else
							{
								ArrayList fionalval1 = new ArrayList();
								fionalval1.add(flag1+fieldSep+flag2+fieldSep+flag3+fieldSep+clienttypeDesc+fieldSep+host+fieldSep+clientId+fieldSep+uptime);
								TibcoConnTableDD.put(clientId,fionalval1);
							}
					}
				
				}
			}
			
			}
			// Emits one measure per client id: the connection count, then the session sum,
			// matching i_measureCount of 2. Both maps hold the same keys because every parsed row
			// writes to each.
			Enumeration eClientId = mapClientIdwthNoofConn.keys();
			while(eClientId.hasMoreElements())
			{
				ArrayList var = new ArrayList();
				String clientId = (String)eClientId.nextElement();
				Double tempnoofconn = new Double(((Integer)mapClientIdwthNoofConn.get(clientId)).intValue());
				var.add(tempnoofconn);
				
				Double temptotuniqeconn = new Double(((Integer)mapClientIdwthTotUniqueConns.get(clientId)).intValue());
				var.add(temptotuniqeconn);
				
				if(debug)
					System.out.println("info: "+clientId+" Measures: "+var);
				addNewMeasure(clientId,var);
			}	
		}catch(Exception e)
		{
			System.out.println("Exception in TibEMSConnTest.computeMeasure():"+e.toString());			
			e.printStackTrace();			
		}
	}	
	/**
	 * Drops the detail lines so the next pass starts empty.
	 */
	public void freeTest()
	{
		TibcoConnTableDD = new Hashtable();
	}

	public static void main(String[] args)
	{
		TibEMSConnTest app = new TibEMSConnTest(args);
		Hashtable statusHts = new Hashtable();
		app.computeMeasures(statusHts);	
	}		
	
		
		
}
