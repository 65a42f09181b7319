import java.util.Hashtable;

/**
 * Supplies the detailed-diagnosis lines for the logical drive status test.
 */
public class IbmDsLdevStatusTest_DD extends EgTest_DD {

	boolean uploadStatus 		= false;
	private IbmDsLdevStatusTest sensor = null;
	public IbmDsLdevStatusTest_DD(String name)
	{
		super(name);
	}

  	/** @ed.sub name="DAEM:Logical Drive Status" desc="Logical Daemon Character Device status" style="keyed_data"
  	*	@ed.sub DDName="DAEM:Logical Drive Status" DDLabel="Logical Drive Status and Cache Status:" type="chardev" pos="1" displayKey="chardev" isOverallDD="true" scroll="true" desc="Displays Logical Drive Status and Cache Status"
  	*	 isType="MultiColumn" columnInfo="Logical Drive, left;LUN Name, left;Controller Name, left;Current Owner, left;Read Cache Status, left;Write Cache Status, left;Logical Drive Status, left"
	*    interval="720" onPage="false"
    *   @ed.param m_name="chardev" m_column="aa" detailKey="chardev" key="true" label="" type="String" desc="Name of the Daemon" index="false" pos = "0" position = "0" offset="6"  length="18"
    *   @ed.param m_column="ab" detailKey="detailDd" label="" type="String" desc="Daemon name" elaborate="true" pos = "2" position ="2" offset="24" length="18"
	*   @ed.param m_column="ac" detailKey="Logical Drive Status" key="true" label="" type="String" desc="Daemon name" elaborate="true" pos = "6" position ="6" offset="135" length="20"
	*   @ed.param m_column="ad" detailKey="Read Cache" key="true" label="" type="String" desc="Daemon name" elaborate="true" pos = "3" position = "3" offset="75" length="8"
	*   @ed.param m_column="ae" detailKey="Write Cache" key="true" label="" type="String" desc="Daemon name" elaborate="true" pos = "4" position = "4" offset="86" length="9"
	*   @ed.param m_column="af" detailKey="Current Owner" key="true" label="" type="String" desc="Daemon name" elaborate="true" pos = "5" position = "5" offset="100" length="35"
	*   @ed.param m_column="b" detailKey="ActiveM" label="" type="String" desc="OS monitor layer" elaborate="true" pos = "3" condition="OPTIMAL-85,ONLINE-75,DEGRADED-15,FAILED-5,OFFLINE-5,-5", condition1="-5--6,DISABLED-75,READ_AHEAD-90", condition2="-5-0,ON-100-20,OFF-0-30"
    */
   	public void Ldev_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest ts)
   	{
   		try
   		{
   			sensor 		  = (IbmDsLdevStatusTest)ts;
   			// The first character of the key argument is dropped before the lookup; the remainder
   			// must equal the drive name stored in ddOwner.
   			String name = info.substring(1,info.length());
   			Hashtable ddValue = sensor.ddOwner;

   			// Nothing is added or uploaded when no detail map exists.
   			if (ddValue == null)
   			{
   				return;
   			}
   			String ddOwner = (String)ddValue.get(name);

   			// A drive with no detail still goes to upload, only without a line added.
   			if (ddOwner != null)
   			{
   				addLine(ddOwner);
   			}

   			// Upload runs whether or not a detail line was added; its result is only stored.
   			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

   			if (uploadStatus)
   			{
   				return;
   			}
   		}
   		catch (Exception e)
   		{
   			logToErrorFile("[IbmDsLdevStatusTest_DD].OperStatus_dd()", "Exception while uploading "+e.toString());
   		}
   	}
}
