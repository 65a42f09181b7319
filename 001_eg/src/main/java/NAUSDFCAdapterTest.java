/*
 * Collects Fibre Channel adapter measures from a storage system through ONTAP API calls. Each
 * computeMeasures run opens a connection, reads per-adapter state and standby codes via
 * getAdapterList, then reads per-adapter statistics. For an adapter already seen, it reports
 * state, standby, queue depth, a transceiver flag and the difference of ten counters since the
 * previous run. Counter snapshots persist in ht_adapterDetails between runs, so an adapter yields
 * no measure on its first run. Missing values are marked "-5" throughout.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NAUSDFCAdapterTest extends NAUSDBase
{
	/**
	 * Each flag lets the missing-license message for its API reach the error file only once per
	 * instance.
	 */
	private boolean fcpstats = true;
	private boolean fcplist = true;
	private static final int measureCount = 14;

	/**
	 * Shared across instances and filled once by the constructor from EgTesterInfo; sync0 is made
	 * with new String so it is its own lock object rather than an interned literal.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	/**
	 * Maps adapter name to the ten counter values of the previous run, in the order built in
	 * computeMeasures; they are the baseline for the next difference.
	 */
	private Hashtable ht_adapterDetails = new Hashtable();

	public NAUSDFCAdapterTest(String userInput[])
	{
		super(userInput);

		setMeasureCount(measureCount);

		isDynamicInfoTest = true;

		// Checked again inside the lock so that only the first of several concurrently constructed
		// instances loads the separator.
		if(fieldSep.length() == 0)
		{
			synchronized(sync0)
			{
				if(fieldSep.length() == 0)
				{
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}

	}

	public void computeMeasures(Hashtable params)
	{
		ArrayList measureList = new ArrayList();
		String fcp_adapter = "";
		String fcAdapterName ="";
		int queueDepth = 0;
		String sFpmDate = "";
		String sFpmTempThreshold = "";
		String sWwn = "";
		String sPortName = "";
		String sLipResets = "";
		String sCrcErrors = "";
		String sDiscardedFrames = "";
		String sInitConnected = "";
		String sLinkBreaks = "";
		String sSpuriousIntr = "";
		String sProtocolErrors = "";
		String sScsiReqDropped = "";
		String sTotalLog = "";
		String sTotalLogOut = "";
		String sFcpState ="";
		String sStandby ="";
		
			
		NaServer s = getConnection();
		if(s == null)
		{
			return;
		}

		// Fetched before the statistics request; maps adapter name to a two-element list of state
		// code then standby code.
		Hashtable ht_adapters = getAdapterList(s);
		
		Object obj = null;
		NaElement ne = new NaElement("fcp-adapter-stats-list-info");
		obj = execONTAPIlog(s,ne);
			
		
	
		if(obj instanceof Exception)
		{	
			printOut("INFO","Got exception "+obj.toString());
			if(obj instanceof NaAPIFailedException)
			{
				NaAPIFailedException nafe =  (NaAPIFailedException)obj;
				// Error number 13008 is treated as the FCP license being absent.
				if(13008 == nafe.getErrno())
				{
					if(fcpstats)
					{
						logToErrorFile("INFO","NAUSDFCAdapterTest","NaAPIFailedException[fcp-adapter-stats-list-info] Test will not work without FCP License in the NetApp system");
						fcpstats = false;	
					}
				}
				else
				{
				     logToErrorFile("INFO","NAUSDFCadapterTest","NaAPIFailedException API is not Executing"+nafe.toString());
				}
			}
			else 
			{
				logToErrorFile("INFO","NAUSDFCadapterTest","Exception"+obj.toString());
			}
		}
		else
		{	
			NaElement xmIn = (NaElement) obj;
		
			NaElement des = xmIn.getChildByName("fcp-adapter-stats");
			if(des != null)
			{
				
				for(Iterator iter = des.getChildren().iterator(); iter.hasNext(); )
				{
					NaElement o = (NaElement)iter.next();

					fcp_adapter = o.getChildContent("adapter");
					// When the adapter name is blank, sFcpState and sStandby are not set here and
					// keep the values from the previous adapter in this loop.
					if(fcp_adapter != null && fcp_adapter.length() > 0)
					{
						// If the adapter list is empty or the call failed, sFcpState and sStandby
						// are set to "-5".
						if(ht_adapters != null && ht_adapters.size() > 0)
						{
							ArrayList adapterStrings = (ArrayList)ht_adapters.get(fcp_adapter);
							if(adapterStrings != null && adapterStrings.size() > 0)
							{
								sFcpState = (String)adapterStrings.get(0);
								sStandby = (String)adapterStrings.get(1);
							}
							else
							{
								sFcpState = "-5";
								sStandby = "-5";
							}
						}
						else
						{
							sFcpState = "-5";
							sStandby = "-5";
						}
					}
					
					sLipResets = getChildContent(o,"lip-resets","-5");
					sCrcErrors = getChildContent(o,"crc-errors","-5");
					sDiscardedFrames = getChildContent(o,"discarded-frames","-5");
					sInitConnected = getChildContent(o,"initiators-connected","-5");
					sLinkBreaks = getChildContent(o,"link-breaks","-5");
					sSpuriousIntr = getChildContent(o,"spurious-interrupts","-5");
					sProtocolErrors = getChildContent(o,"protocol-errors","-5");
					sScsiReqDropped = getChildContent(o,"scsi-requests-dropped","-5");
					sTotalLog = getChildContent(o,"total-logins","-5");
					sTotalLogOut = getChildContent(o,"total-logouts","-5");
					// The queue-depth value is held in sFpmTempThreshold and reported as the third
					// measure.
					sFpmTempThreshold =  getChildContent(o,"queue-depth","-5");
					String sSpf = getChildContent(o,"is-spf-optical-transceiver-valid",null);
						
					// 1 for "true" in any case, 0 for any other text, -5 when the tag is absent or
					// blank.
					int nSpf ;
					if(sSpf == null)
						nSpf = -5;
					else if(sSpf.equalsIgnoreCase("true"))
						nSpf = 1;
					else
						nSpf = 0;

					ArrayList prevList = (ArrayList)ht_adapterDetails.get(fcp_adapter);
					ArrayList currentList;

					// The continue skips only this adapter for this run; the others are still
					// processed and closeConnection is still reached.
					if(prevList == null)
					{
						currentList = new ArrayList();
						// The "-5" default parses to -5.0, so a missing counter is stored as -5.0
						// in the snapshot.
						currentList.add(new Double(sLipResets));
						currentList.add(new Double(sCrcErrors));
						currentList.add(new Double(sDiscardedFrames));
						currentList.add(new Double (sInitConnected));
						currentList.add(new Double (sLinkBreaks));
						currentList.add(new Double (sSpuriousIntr));
						currentList.add(new Double (sProtocolErrors));
						currentList.add(new Double(sScsiReqDropped));
						currentList.add(new Double (sTotalLog));
						currentList.add(new Double (sTotalLogOut));
						
						printOut("DEBUG","Set prevList for adapter "+fcp_adapter+". Returning");
						ht_adapterDetails.put(fcp_adapter,currentList);
						continue;
					}

					currentList = new ArrayList();
					currentList.add(new Double(sLipResets));
					currentList.add(new Double(sCrcErrors));
					currentList.add(new Double(sDiscardedFrames));
					currentList.add(new Double (sInitConnected));
					currentList.add(new Double (sLinkBreaks));
					currentList.add(new Double (sSpuriousIntr));
					currentList.add(new Double (sProtocolErrors));
					currentList.add(new Double(sScsiReqDropped));
					currentList.add(new Double (sTotalLog));
					currentList.add(new Double (sTotalLogOut));

					// Current snapshot first, previous second; the result is appended after the
					// four gauge values.
					ArrayList diffList = getDiffList(currentList,prevList);

					// Measure order: state, standby, queue depth, transceiver flag, then the
					// counter differences.
					measureList = new ArrayList();
					// A missing or blank state is replaced by "-5" before parsing.
					if(sFcpState == null || sFcpState.trim().length() == 0)
					{
						sFcpState = "-5";
					}
					measureList.add(new Double(sFcpState));
					if(sStandby == null || sStandby.trim().length() == 0)
					{
						printOut("WARN","Standby was null for info "+fcp_adapter);

						sStandby = "-5";
					}


					measureList.add(new Double(sStandby));
					measureList.add(new Double(sFpmTempThreshold));
					measureList.add(new Double(nSpf));
					measureList.addAll(diffList);

					printOut("DEBUG","Adding measure for adapter "+fcp_adapter+" -> measureList");

					addNewMeasure(fcp_adapter,measureList);

					// Stored after reporting so the next run computes differences against this
					// run.
					ht_adapterDetails.put(fcp_adapter,currentList);


				}

			}
		}
		// Reached on every path except a null connection, including when the statistics call
		// returned an exception.
		closeConnection(s);
	}

	/**
	 * Returns the child's trimmed text, or defaultValue when the tag is missing or only
	 * whitespace; for example " 12 " gives "12", and "  " with default "-5" gives "-5".
	 */
	String getChildContent(NaElement ne,String tag,String defaultValue)
	{
		String val = ne.getChildContent(tag);

		if(val == null)
			return defaultValue;

		val = val.trim();

		if(val.length() == 0)
			return defaultValue;

		
		return val;

		
	}

	private Hashtable getAdapterList(NaServer s)
	{
		Object obj = null;
		String status = "";
		String adapterName = "";
		String standby = "";


		Hashtable ht_adapters = new Hashtable();

		NaElement ne = new NaElement("fcp-adapter-list-info");
		obj = execONTAPIlog(s,ne);

                 if(obj instanceof Exception)
		 {
			printOut("INFO","Got exception : "+obj.toString());
			if(obj instanceof NaAPIFailedException)
			{
				NaAPIFailedException nafe =  (NaAPIFailedException)obj;
				if(13008 == nafe.getErrno())
				{
					if(fcplist)
					{
						logToErrorFile("INFO","NAUSDFCAdapterTest","NaAPIFailedException : Test will not work without FCP License in the NetApp system");
						fcplist = false;	
					}
				}
				else
				{
				     logToErrorFile("INFO","NAUSDFCAdapterTest","NaAPIFailedException API is not Executing"+nafe.toString());
				}
			}
			else 
			{
				logToErrorFile("INFO","NAUSDFCAdapterTest","Exception"+obj.toString());
			}
		}


                else
                {

			NaElement xmIn = (NaElement) obj;

			NaElement des = xmIn.getChildByName("fcp-config-adapters");

			if(des != null)
			{
				for(Iterator iter = des.getChildren().iterator(); iter.hasNext(); )
				{
					ArrayList adapterStrings = new ArrayList();
					NaElement o = (NaElement)iter.next();

					adapterName = o.getChildContent("adapter");
					status = o.getChildContent("state");
					// A null or empty state is stored as "-5".
					if(status != null && status.length() > 0)
					{
						status = checkState(status);
					}
					else
					{
						status = "-5";
					}

					standby = checkStandby(o.getChildContent("standby"));

					adapterStrings.add(status);
					adapterStrings.add(standby);

					// Hashtable keyed by adapter name; a later entry with the same name replaces
					// an earlier one.
					ht_adapters.put(adapterName,adapterStrings);
				}
			}
		}
		printOut("DEBUG","Got adapter state measures : "+ht_adapters.toString());
			
		return ht_adapters;
	}

	/**
	 * Maps "true" to "1" and "false" to "2", ignoring case; null or any other text gives "-5".
	 */
	private String checkStandby(String sStandby)
	{
		String ret = "-5";
		if(sStandby == null)
			return ret;
	
		try
		{
			if(sStandby.equalsIgnoreCase("true"))
			{
				ret = "1";
			}
			else if(sStandby.equalsIgnoreCase("false"))
			{
				ret = "2";
			}
		}catch(Exception e)
		{
			ret = "-5";
		}
		return ret;
	}

	/**
	 * Maps the ten listed states, ignoring case, to codes 1 to 10 in the order tested; for example
	 * "Online" gives "4" and unknown text gives "-5".
	 */
	private String checkState(String sStatus)
	{
		String ret = "-5";
		
		try
		{
			if(sStatus.equalsIgnoreCase("startup"))
			{
				ret = "1";
			}
			else if(sStatus.equalsIgnoreCase("initializing firmware"))
			{
				ret = "2";
			}
			else if(sStatus.equalsIgnoreCase("waiting for link up"))
			{
				ret = "3";
			}
			else if(sStatus.equalsIgnoreCase("online"))
			{
				ret = "4";
			}
			else if(sStatus.equalsIgnoreCase("uninitialized"))
			{
				ret = "5";
			}
			else if(sStatus.equalsIgnoreCase("resetting"))
			{
				ret = "6";
			}
			else if(sStatus.equalsIgnoreCase("link not connected"))
			{
				ret = "7";
			}
			else if(sStatus.equalsIgnoreCase("link disconnected"))
			{
				ret = "8";
			}
			else if(sStatus.equalsIgnoreCase("offlined by user/system"))
			{
				ret = "9";
			}
			else if(sStatus.equalsIgnoreCase("offline"))
			{
				ret = "10";
			}
		}catch(Exception e)
		{
			ret = "-5";
		}

		return ret;
	}


	/**
	 * Runs four cycles 10 seconds apart; the first cycle only stores baselines, so measures appear
	 * from the second run on.
	 */
	public static void main(String args[])
	{
		NAUSDFCAdapterTest uft = new NAUSDFCAdapterTest(args);

                int loopCount = 4;
		for(int i = 0;i < loopCount;i++)
		{
			try
			{
				System.out.println("--------------- Run "+i+" ----------------------");

				uft.computeMeasures(new Hashtable());
			
				Thread.sleep(10000);
			}catch(Exception e){ e.printStackTrace();}
		}
	}

}
