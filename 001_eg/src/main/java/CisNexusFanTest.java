/*
 * Polls two SNMP tables keyed by the same row index and reports one single-value measure per row
 * of the second table, named by the matching entry of the first. getMeasure turns each walk into
 * an index-to-value Hashtable, and computeMeasures joins the two tables by key. getDoubleValue
 * turns the text into a number.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CisNexusFanTest extends EgSnmpGenericTest  {

	/**
	 * Stays true until the first empty poll is logged, so the error file gets one entry per
	 * instance however many polls fail.
	 */
	boolean isFirst = true;

	public CisNexusFanTest(String[] arg)
	{
		super(arg);
		setMeasureCount(1);

		snmpPortNo = getValueForParam ("snmpPort");
		snmpVersion = getValueForParam ("snmpVersion");
		community = getValueForParam ("snmpCommunity");

		isNewDynamicInfoTest = true;

	}

	  public void computeMeasures(Hashtable params) {
			  try
			  {
					String FANINDEXOID = ".1.3.6.1.2.1.47.1.1.1.1.7";
					String SERUTILHOLTIL = ".1.3.6.1.4.1.9.9.117.1.4.1.1.1";
			    Hashtable storageIndexContents = getMeasure(FANINDEXOID);
			    Hashtable storageUtilHoldTilContents = getMeasure(SERUTILHOLTIL);
			    // getMeasure returns an empty table, not null, when the command fails, so the size
			    // check is what catches a failed or empty walk.
			    if(storageIndexContents == null || storageIndexContents.size()==0)
					{
							if(isFirst)
							{
								logToErrorFile("Error :","CisNexusFanTest error occured in getMeasure for targetHost:",targetHost);
								isFirst = false;
							}
							return;
					}

					Enumeration enm = storageUtilHoldTilContents.keys();

					while(enm.hasMoreElements())
					{
						String value = (String)enm.nextElement();
						String sIndex = (String)storageIndexContents.get(value);
						String mValue = (String)storageUtilHoldTilContents.get(value);
						System.out.println(entity+"Key==>"+value);
					// A missing or blank value becomes -5 before parsing, so each row still gets a
					// measure.
					if(mValue == null || mValue.trim().length()==0)
					  mValue = "-5";
						ArrayList measures = new ArrayList();
						Double dReprenType = new Double(getDoubleValue(mValue));
						measures.add(dReprenType);



						System.out.println(entity+"MeasureList===>"+measures);
						addNewMeasure(sIndex,measures);
					 }
			  }
			  catch(Exception e)
			  {
					 e.printStackTrace();
			  }
	}



	public Hashtable getMeasure(String oid)
	{
		boolean isSnmpCmdSuccess = runSnmpCmdForOid(oid);
		Hashtable storageIndexHash = new Hashtable();
		String key = "";
		String measure = "";
		try
		{
			if(isSnmpCmdSuccess)
			{
				// lhs[i] pairs with rhs[i] by position, and only rows whose left side does not
				// start with a dot are kept.
				for(int i=0;i<lhs.length; i++)
				{
					if (!lhs[i].startsWith("."))
						storageIndexHash.put(lhs[i],rhs[i]);
				}
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error :","CisNexusFanTest error occured in getMeasure",e.toString());
			e.printStackTrace();
		}
		return storageIndexHash;
	}

	/**
	 * Returns -5 for text that is not numeric, so the other fans are still reported.
	 */
	private double getDoubleValue(String str)
	{
		double value = -5.0;
		try
		{
			value = Double.parseDouble(str);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
}
