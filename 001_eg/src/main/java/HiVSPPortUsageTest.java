/*
 * Reports three measures for each storage port, taken from the PORT_IOPS, PORT_KBPS and
 * PORT_RESPONSE tables that HitachiVSPHelper supplies. Port keys come from the IOPS table. A value
 * that is missing or unparsable becomes -5, while a negative value passes through unchanged.
 * setData runs before the read on every pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPPortUsageTest extends GenericTest{
	HitachiVSPHelper vsphelp = null;
	public HiVSPPortUsageTest(String[] p ){
		super(p);
		vsphelp = new HitachiVSPHelper(p);
		setMeasureCount(3);
	}

	public void computeMeasures(Hashtable params) {
		
		Hashtable domainData = null;
		Hashtable totalData = null;
		vsphelp.setData();
		String methodName = "HiVSPPortUsageTest.computeMeasures";
		try{
			totalData = vsphelp.getVSPPortData();
			if(totalData == null) {
				String mess = "Hitachi VSP Port Information not available";
				logToErrorFile("Error", methodName, mess);
				return;
			}
		}catch(NullPointerException np) {
			logToErrorFile("Error", methodName, np.toString());
			return;
		}
		// Prints the name of every table the helper returned to standard output.
		Enumeration prtEnum = totalData.keys();
		while(prtEnum.hasMoreElements()){
			String prtKey = (String)prtEnum.nextElement();
			System.out.println("Hitachi VSP PORT Usage sub class--->"+prtKey);
		}
		try{
			Hashtable port = (Hashtable) totalData.get("PORT_IOPS.CSV");
			Hashtable domain1 = (Hashtable) totalData.get("PORT_KBPS.CSV");
			Hashtable domain2 = (Hashtable) totalData.get("PORT_RESPONSE.CSV");
			// If any of the three tables is absent, no port is reported.
			if(port == null || domain1==null || domain2 ==null){
				String mess = "Hitachi VSP Port measures missing";
				logToErrorFile("Error", methodName, mess);
				return;
			}
			
			String key = "";
			String values = "";
			String values1 = "";
			String values2 = "";

			Enumeration portEnum = port.keys();

			while(portEnum.hasMoreElements()) {
				ArrayList mergedCol = new ArrayList();
				key = (String)portEnum.nextElement();
				// The order IOPS, KB/s, response must match the three measures set in the
				// constructor.
				try{
					values =  (String)port.get(key);
					mergedCol.add(new Double(values));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				try{
					values1 =  (String)domain1.get(key);
					mergedCol.add(new Double(values1));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				try{
					values2 =  (String)domain2.get(key);
					mergedCol.add(new Double(values2));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				
				System.out.println("["+getClass().getName()+"]"+"=Hitachi VSP Port FINAL=> "+key+ "==>"+mergedCol);
				addNewMeasure(key,mergedCol);
			}
		} catch(Exception ex){
			logToErrorFile("Error", methodName, ex.toString());
		}
	}

	/**
	 * Runs one pass with empty parameters.
	 */
	public static void main(String[] args){
		HiVSPPortUsageTest ioTest = new HiVSPPortUsageTest(args);
		ioTest.computeMeasures(new Hashtable());
	}
}
