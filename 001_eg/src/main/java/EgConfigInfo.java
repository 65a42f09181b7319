/**
 * Configuration info class derived from com.eg.EgConfigInfo.
 */
public class EgConfigInfo extends com.eg.EgConfigInfo {

	/**
	 * Both constructors only delegate; this class adds no state.
	 */
	public EgConfigInfo() {
	}

	public EgConfigInfo(String measurementDomain) {
		super(measurementDomain);
	}
}
