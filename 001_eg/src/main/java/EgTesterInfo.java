/**
 * Passes the monitor type straight to the com.eg parent constructor and adds nothing else.
 */
public class EgTesterInfo extends com.eg.EgTesterInfo {
	
	public EgTesterInfo(String monitorType) {
		super(monitorType);
	}
}
