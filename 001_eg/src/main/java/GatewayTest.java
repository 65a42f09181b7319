/*
 * Reports six gateway communication measures in a fixed order. debugComputeMeasures calls setData,
 * then getOutput turns the Communications lines tagged Gateway_Reader into a field-to-number
 * table. Each measure is looked up by field name, and a missing field gives -5.0. If no line
 * matches, a shared list of six -5.0 values is reported instead. main follows the same path
 * without adding measures, so the output can be checked by hand.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class GatewayTest extends EgSapGenericTest{

	public static final Double NaDbl = new Double(-5.0);
	/**
	 * Built once and reused on every run with no data; its length must match the six entries of
	 * measList.
	 */
	public static final ArrayList dummyMeasList = new ArrayList();

	static
	{
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
		dummyMeasList.add(NaDbl);
	}

	public GatewayTest(String args[])
	{
		super(args);
		setMeasureCount(measureCount);
	}

	/**
	 * Compute Communication measures from SAP
	 */

	public void computeMeasures(Hashtable ht)
	{
		debugComputeMeasures(ht,true);
	}

	/**
	 * When add is false, measures are only printed, not reported.
	 */
	public void debugComputeMeasures(Hashtable ht, boolean add)
	{
		setData();

		Hashtable composite = getOutput("Gateway_Reader","Communications");
		ArrayList measList = new ArrayList();

		if(composite==null || composite.size()==0)
		{
			printOut("Adding dummy measures : "+dummyMeasList);
			if(add)
				addNewMeasure(dummyMeasList);
			return;
		}
		Double NoClients    = getValue("Gateway_Clients",composite);
		Double NoConnections= getValue("Gateway_Connections",composite);
		Double NoRemGtws    = getValue("Gateway_RemGateways",composite);
		Double GtwAdmins    = getValue("Gateway_CommAdmEnty",composite);
		Double Monities     = getValue("Gateway_Workprocess",composite);
		Double OverflowUsg  = getValue("Gateway_OverflowUsage",composite);

		measList.add(NoClients);
		measList.add(NoConnections);
		measList.add(NoRemGtws);
		measList.add(GtwAdmins);
		measList.add(Monities);
		measList.add(OverflowUsg);

		printOut("Adding measures : "+measList.toString());
		if(add)
			addNewMeasure(measList);
		return;
	}

	/**
	 * A field missing from the table gives -5.0.
	 */
	private Double getValue(String key, Hashtable comp)
	{
		Double Value = (Double)comp.get(key);
		if(Value==null) return new Double(-5.0);
		return Value;
	}

	/**
	 * Returns null only when getData gives null, and an empty table when no line matches. Example:
	 * "Gateway_Reader|Gateway_Clients|12" maps Gateway_Clients to 12.0. StringTokenizer drops
	 * empty tokens, so a line with an empty part is skipped.
	 */
	private Hashtable getOutput(String caller, String fieldName)
	{
		ArrayList arl = getData(fieldName);
		Hashtable ht=new Hashtable();
		if(arl!=null)
		{
			for(int i=0;i<arl.size();i++)
			{
				String temp = (String)arl.get(i);
				if(temp==null)continue;
				StringTokenizer strtok = new StringTokenizer(temp,"|");
				if (strtok.countTokens() == 3)
				{
					String thisCaller = strtok.nextToken();
					if(thisCaller==null || !thisCaller.equalsIgnoreCase(caller))
						continue;
					String thisField = strtok.nextToken();
					String thisVal   = strtok.nextToken();
					if (thisField != null)
					{
						boolean fieldExists = false;
						// The first value seen for a field wins, and later duplicates are ignored.
						if(ht.containsKey(thisField))
							fieldExists=true;
						if (!fieldExists)
						{
							Double d=null;
							try{d = new Double(Double.parseDouble(thisVal));}
							catch(NumberFormatException nfe)
							{
								d = new Double(-5.0);
							}
							ht.put(thisField,d);
						}
					}
				}
			}
			return ht;
		}
		printOut("ArrayList is null");
		return null;
	}

	public static void main(String[] args)
	{
		// The value after -password is replaced by EgCrypt.decrypt of it before the test is built.
		for(int i=0;i<args.length;i++)
		{
			if(args[i].equalsIgnoreCase("-password"))
			{
				args[i+1]=EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
		GatewayTest gt = new GatewayTest(args);
		gt.debugComputeMeasures(new Hashtable(),false);
	}
}
