/**
 * Forwards the monitor type, and optionally the upgrade flag, unchanged to the matching
 * com.eg.EgThresholdInfo constructor.
 */
public class EgThresholdInfo extends com.eg.EgThresholdInfo 
{
	public EgThresholdInfo(String monitorType)
	{
		super(monitorType);
	}
	
	public EgThresholdInfo(String monitorType,boolean isEg11Upgrade)
	{
		super(monitorType,isEg11Upgrade);
	}
}
