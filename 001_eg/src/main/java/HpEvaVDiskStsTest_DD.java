import java.util.ArrayList;
import java.util.Hashtable;

public class HpEvaVDiskStsTest_DD extends EgTest_DD
{
	boolean uploadStatus = false ;
	private HpEvaVDiskStsTest disc = null ;

	public HpEvaVDiskStsTest_DD(String testName)
	{
		super(testName) ;
	}

	public void Operational_state_dd(String testName, String date, String FriendlyName1, String MeasureName, String InstanceName1, String TestType1, String familyName, String DiskName, String security_name, String array_group_id, EgTest disc)
	{
		try
		{
			HpEvaVDiskStsTest vdisk = (HpEvaVDiskStsTest)disc;
			// Drops the first character of the instance name before looking it up in ddMeasures.
			String familyName1 = familyName.substring(1,familyName.length());
			Hashtable ddvalues = vdisk.ddMeasures;
			if(ddvalues!=null)
			{
				// A family missing from ddMeasures gives null here, and the resulting exception is
				// logged below.
				ArrayList ddmeasures = (ArrayList)ddvalues.get(familyName1);
				double allocated_cap = ((Double)ddmeasures.get(0)).doubleValue();
				double requested_cap = ((Double)ddmeasures.get(1)).doubleValue();
				// A detail line is added only when both capacities are positive, so -5.0 markers
				// and zero values are left out.
				if((allocated_cap>0) && (requested_cap>0))
					this.addLine(allocated_cap + fieldSep + requested_cap);
			}

			uploadStatus = uploadResults(testName,date,MeasureName,InstanceName1,TestType1,familyName,DiskName,security_name,array_group_id);
			if (uploadStatus)
			{
					return;
			}
			else
				return;
		}
		catch(Exception e)
		{
			logToErrorFile("Error", "HpEvaVDiskStsTest_DD.Server_load_dd-->" + e.toString()) ;
			return;
		}
	}
}
