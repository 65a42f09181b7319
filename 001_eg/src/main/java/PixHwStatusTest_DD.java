import java.util.ArrayList;

public class PixHwStatusTest_DD extends EgTest_DD{
	boolean uploadStatus = false;

	public PixHwStatusTest_DD(String e_ComponentType) {
		super(e_ComponentType);
	}

	public void Status_dd(String e_ComponentType, String e_ComponentName,
			String e_HostName, String e_ProcessName, String e_IpAddress,
			String e_BeaconName, String m_MetricName, String m_MetricValue,
			String m_MetricDetails, String m_MetricDesc, EgTest egTest) {
		PixHwStatusTest egt = (PixHwStatusTest) egTest;
		// The first character of the metric name is dropped so the key matches the component
		// description used in ddHash.
		String key = m_MetricName.substring(1);
		ArrayList ddList = (ArrayList) egt.ddHash.get(key);

		StringBuffer sb = new StringBuffer();
		// Joins status text and detail with fieldSep, then cuts off the trailing separator; a
		// missing entry adds no line but still uploads.
		if (ddList != null && ddList.size() > 0) {
			for (int i = 0; i < ddList.size(); i++) {
				String val = (String) ddList.get(i);
				sb.append(val + fieldSep);
			}
			String str = sb.toString();
			addLine(str.substring(0, str.lastIndexOf(fieldSep)));
		}
		try {
			uploadStatus = uploadResults(e_ComponentType, e_ComponentName,
					e_ProcessName, e_IpAddress, e_BeaconName,
					m_MetricName, m_MetricValue, m_MetricDetails, m_MetricDesc);
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
		return;
	}
}
