/*
 * Reads one list of 38 global system settings for the reporting name from globalSysSettingsHash,
 * which collectMetrics fills, and turns each setting into a display string. It then adds all 38
 * strings as a single measure row in index order. Numbers that are missing or negative become -,
 * some numbers get a unit suffix, and three array values are joined with commas. If the list is
 * absent or too short, or any exception occurs, such as a value of an unexpected type, configError
 * is set and no row is added. main runs one pass with an empty input table, which computeMeasures
 * does not read.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSetGlobalSystem_cf extends CtxNsConfigTestBase
{
	public CtxNsSetGlobalSystem_cf(String[] testArgs)
	{
		//user written code starts
		super(testArgs);
		// To set number of measures in the logic
		setMeasureCount( measureCount );
		setConfigInfoTestFlag(false);
		//user written code ends
		//Do not change code after this

	}// End Of Constructor

	// Method to compute the measures.
	// This method contains the logic to compute measures.
	public void computeMeasures(Hashtable inputHash)
	{
		try
		{
			collectMetrics();

			ArrayList vals = null;
			if(globalSysSettingsHash!=null && globalSysSettingsHash.containsKey(reportingName))
			    vals = (ArrayList)globalSysSettingsHash.get(reportingName);

			// Fewer than 38 entries counts as a configuration error, because every index up to 37
			// is read below.
			if(vals==null || vals.size()<38)
			{
				configError = true;
				return;
			}
			
			//0:NS_TIMEOUT,1:NS_SAVECONFIG,2:NS_MAXCONN,3:NS_MAXNODE,4:NS_MAXPROCESS,5:MAXPCB,6:MAXBUFINTERNAL,7:MAXBUFEXTERNAL,8:NS_CLIP,9:NS_SYNCALL
			//10:PORTUTIL,11:CONFIBPORT,12:TOTALIBPORT,13:AVAILABLEIP,14:USEDIP,15:TOTALIBSUBNET,16:HTTPCONTENTTYPE,17:RTSPNATIVECLIENT,18:RTSPREALPLAYERCLIENT
			//19:MACBASEDFW,20:RTSPVLC,21:BPDULOCATION,22:BPDUMACADDR,23:BPDUPASSID,24:BPDUVLAN,25:RTSPREALSERVER,26:RTSPWIDEOPEN,27:TOTALTRAFFIC,28:MEMORYUSAGE,29:MAPPINGFORMAT
			//30:NETMASK,31:MASKLEN,32:ADJRTHOP,33:SUBNETIP,34:SYSTIME,35:IBUSEDPORT,36:LDAPEXPIRYMONITOR,37:DATETIME

			Integer nsTimeout = (Integer)vals.get(0);
			// Each cast fixes the type the collector must store at that index; a mismatch throws
			// ClassCastException and ends in configError.
			String nsSaveconfig = (String)vals.get(1);
			Long nsMaxconn = (Long)vals.get(2);
			Long nsMaxnode = (Long)vals.get(3);
			Long nsMaxprocess = (Long)vals.get(4);
			Long maxPcb = (Long)vals.get(5);
			Long maxBufInternal = (Long)vals.get(6);
			Long maxBufExternal = (Long)vals.get(7);
			Long nsClip = (Long)vals.get(8);
			String nsSyncall = (String)vals.get(9);
			Long portUtil = (Long)vals.get(10);
			Long configIbPort = (Long)vals.get(11);
			Long totalIbPort = (Long)vals.get(12);
			Long availableIp = (Long)vals.get(13);
			Long usedIp = (Long)vals.get(14);
			Long totalIbSubnet = (Long)vals.get(15);
			String httpContentType = (String)vals.get(16);
			Long rtspNativeClient = (Long)vals.get(17);
			Long rtspRealplayerClient = (Long)vals.get(18);
			String macBasedFw = (String)vals.get(19);
			Long rtspVlc = (Long)vals.get(20);
			String bpduLocation = (String)vals.get(21);
			String bpduMacAddr = (String)vals.get(22);
			String bpduPassId = (String)vals.get(23);
			String bpduVlan = (String)vals.get(24);
			String rtspRealserver = (String)vals.get(25);
			String rtspWideOpen = (String)vals.get(26);
			Long totalTraffic = (Long)vals.get(27);
			Long memoryUsage = (Long)vals.get(28);
			// Indexes 29 to 31 hold arrays, not single values, and are joined into lists further
			// down.
			String[] mappingFormat = (String[])vals.get(29);
			String[] subnetMask = (String[])vals.get(30);
			Integer[] maskLen = (Integer[])vals.get(31);
			String adjRtHop = (String)vals.get(32);
			String subnetIp = (String)vals.get(33);
			String sysTime = (String)vals.get(34);
			String ibUsedPort = (String)vals.get(35);
			String ldapExpiryMonitor=(String)vals.get(36);
			String dateTime=(String)vals.get(37);

			String s1 = "-";
			// Null becomes -5 so that one >= 0 test covers both missing and negative values and
			// leaves - in either case; zero is shown as 0.
			int i1 = nsTimeout!=null?nsTimeout.intValue():-5;
			if(i1>=0) s1 = i1+"";
			// Text values become - when they are null or empty.
			String s2 = (nsSaveconfig!=null && nsSaveconfig.length()>0)?nsSaveconfig:"-";
			String s3 = "-";
			long s3L = nsMaxconn!=null?nsMaxconn.longValue():-5;
			// Some values get a unit suffix: bytes here, mins for index 3, and % for indexes 10 to
			// 13; the rest are bare numbers.
			if(s3L>=0) s3 = s3L+" bytes";
			String s4 = "-";
			long s4L = nsMaxnode!=null?nsMaxnode.longValue():-5;
			if(s4L>=0) s4 = s4L+" mins";
			String s5 = "-";
			long s5L = nsMaxprocess!=null?nsMaxprocess.longValue():-5;
			if(s5L>=0) s5 = s5L+"";
			String s6 = "-";
			long s6L = maxPcb!=null?maxPcb.longValue():-5;
			if(s6L>=0) s6 = s6L+"";
			String s7 = "-";
			long s7L = maxBufInternal!=null?maxBufInternal.longValue():-5;
			if(s7L>=0) s7 = s7L+"";
			String s8 = "-";
			long s8L = maxBufExternal!=null?maxBufExternal.longValue():-5;
			if(s8L>=0) s8 = s8L+"";
			String s9 = "-";
			long s9L = nsClip!=null?nsClip.longValue():-5;
			if(s9L>=0) s9 = s9L+"";
			String s10 = (nsSyncall!=null && nsSyncall.length()>0)?nsSyncall:"-";
			String s11 = "-";
			int i2 = portUtil!=null?portUtil.intValue():-5;
			if(i2>=0) s11 = i2+" %";
			String s12 = "-";
			long s12L = configIbPort!=null?configIbPort.longValue():-5;
			if(s12L>=0) s12 = s12L+" %";
			String s13 = "-";
			long s13L = totalIbPort!=null?totalIbPort.longValue():-5;
			if(s13L>=0) s13 = s13L+" %";
			String s14 = "-";
			long s14L = availableIp!=null?availableIp.longValue():-5;
			if(s14L>=0) s14 = s14L+" %";
			String s15 = "-";
			int i3 = usedIp!=null?usedIp.intValue():-5;
			if(i3>=0) s15 = i3+"";
			String s16 = "-";
			long s16L = totalIbSubnet!=null?totalIbSubnet.longValue():-5;
			if(s16L>=0) s16 = s16L+"";
			String s17 = (httpContentType!=null && httpContentType.length()>0)?httpContentType:"-";
			String s18 = "-";
			long s18L = rtspNativeClient!=null?rtspNativeClient.longValue():-5;
			if(s18L>=0) s18 = s18L+"";
			String s19 = "-";
			long s19L = rtspRealplayerClient!=null?rtspRealplayerClient.longValue():-5;
			if(s19L>=0) s19 = s19L+"";
			String s20 = (macBasedFw!=null && macBasedFw.length()>0)?macBasedFw:"-";
			String s21 = "-";
			long s21L = rtspVlc!=null?rtspVlc.longValue():-5;
			if(s21L>=0) s21 = s21L+"";
			String s22 = (bpduLocation!=null && bpduLocation.length()>0)?bpduLocation:"-";
			String s23 = (bpduMacAddr!=null && bpduMacAddr.length()>0)?bpduMacAddr:"-";
			String s24 = (bpduPassId!=null && bpduPassId.length()>0)?bpduPassId:"-";
			String s25 = (bpduVlan!=null && bpduVlan.length()>0)?bpduVlan:"-";
			String s26 = (rtspRealserver!=null && rtspRealserver.length()>0)?rtspRealserver:"-";
			String s27 = (rtspWideOpen!=null && rtspWideOpen.length()>0)?rtspWideOpen:"-";
			String s28 = "-";
			long s28L = totalTraffic!=null?totalTraffic.longValue():-5;
			if(s28L>=0) s28 = s28L+"";
			String s29 = "-";
			long s29L = memoryUsage!=null?memoryUsage.longValue():-5;
			if(s29L>=0) s29 = s29L+"";
			// comma separated list of the non-empty entries
			String s30 = "-";
			// Joins only non-null, non-empty items, so items of empty, A, null and B give A,B; an
			// empty array, or one with no usable item, leaves -.
			if(mappingFormat!=null && mappingFormat.length>0)
			{
				// isFirst keeps a leading comma off the result; it changes only when an item is
				// kept, so skipped leading items add nothing.
				boolean isFirst = true;
				for(int idx=0; idx<mappingFormat.length; idx++)
				{
					String item = mappingFormat[idx];
					if(item!=null && item.length()>0)
					{
						if(isFirst)
						{
							s30 = item;
							isFirst = false;
						}
						else
							s30 = s30+","+item;
					}
				}
			}
			String s31 = "-";
			// Uses the same joining rule as mappingFormat.
			if(subnetMask!=null && subnetMask.length>0)
			{
				boolean isFirst = true;
				for(int idx=0; idx<subnetMask.length; idx++)
				{
					String item = subnetMask[idx];
					if(item!=null && item.length()>0)
					{
						if(isFirst)
						{
							s31 = item;
							isFirst = false;
						}
						else
							s31 = s31+","+item;
					}
				}
			}
			// comma separated list of the positive entries
			String s32 = "-";
			// Only values above zero are kept, so 24, 0, null and 16 give 24,16.
			if(maskLen!=null && maskLen.length>0)
			{
				boolean isFirst = true;
				for(int idx=0; idx<maskLen.length; idx++)
				{
					Integer item = maskLen[idx];
					if(item!=null)
					{
						int itemVal = item.intValue();
						if(itemVal>0)
						{
							if(isFirst)
							{
								s32 = itemVal+"";
								isFirst = false;
							}
							else
								s32 = s32+","+itemVal;
						}
					}
				}
			}
			String s33 = (adjRtHop!=null && adjRtHop.length()>0)?adjRtHop:"-";
			String s34 = (subnetIp!=null && subnetIp.length()>0)?subnetIp:"-";
			String s35 = (sysTime!=null && sysTime.length()>0)?sysTime:"-";
			String s36 = (ibUsedPort!=null && ibUsedPort.length()>0)?ibUsedPort:"-";
			String s37 = (ldapExpiryMonitor!=null && ldapExpiryMonitor.length()>0)?ldapExpiryMonitor:"-";
			String s38 = (dateTime!=null && dateTime.length()>0)?dateTime:"-";
			
			// The 38 strings go in index order 0 to 37, matching the layout listed above.
			ArrayList cv = new ArrayList();
			cv.add(s1);
			cv.add(s2);
			cv.add(s3);
			cv.add(s4);
			cv.add(s5);
			cv.add(s6);
			cv.add(s7);
			cv.add(s8);
			cv.add(s9);
			cv.add(s10);
			cv.add(s11);
			cv.add(s12);
			cv.add(s13);
			cv.add(s14);
			cv.add(s15);
			cv.add(s16);
			cv.add(s17);
			cv.add(s18);
			cv.add(s19);
			cv.add(s20);
			cv.add(s21);
			cv.add(s22);
			cv.add(s23);
			cv.add(s24);
			cv.add(s25);
			cv.add(s26);
			cv.add(s27);
			cv.add(s28);
			cv.add(s29);
			cv.add(s30);
			cv.add(s31);
			cv.add(s32);
			cv.add(s33);
			cv.add(s34);
			cv.add(s35);
			cv.add(s36);
			cv.add(s37);
			cv.add(s38);
 
			
			// One row for the whole reporting name, with no per-item descriptor.
			addNewMeasure(cv);

		}// End of try
		catch(Exception e)
		{
			// Any failure while reading or formatting only sets configError; nothing is logged
			// here.
			configError = true;
		}// End of catch
	}// End of computeMeasures

    public static void main(String args[])
    {
		// Builds a test from the command-line arguments and computes once.
		new CtxNsSetGlobalSystem_cf(args).computeMeasures(new Hashtable());
    }

}// End of class
