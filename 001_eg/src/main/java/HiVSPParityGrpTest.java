/*
 * Reports nine measures for each parity group from the CSV tables that HitachiVSPHelper supplies,
 * keyed by file name. computeMeasures checks that all nine tables exist and walks the group keys
 * of PG_IOPS.CSV. For each group it takes one value from each table in a fixed order, turns a
 * negative, missing or unparsable value into -5, and adds the row under the group key. The order
 * of the list must match the nine measures set in the constructor.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HiVSPParityGrpTest extends GenericTest{
	HitachiVSPHelper vsphelp = null;
	
	public HiVSPParityGrpTest(String[] p ){
		super(p);
		vsphelp = new HitachiVSPHelper(p);
		setMeasureCount(9);
	}

	public void computeMeasures(Hashtable params) {
		
		Hashtable parityGroup = null;
		Hashtable totalData = null;
		// setData runs before the parity data is read on every pass.
		vsphelp.setData();
		String methodName = "HiVSPParityGrpTest.computeMeasures";
		try{
			totalData = vsphelp.getVSPParityGrpData();
			if(totalData == null) {
				String mess = "Hitachi VSP Parity Group Information not available";
				logToErrorFile("Error", methodName, mess);
				return;
			}
		}catch(NullPointerException np) {
			logToErrorFile("Error", methodName, np.toString());
			return;
		}

		try{
			// Each inner table maps a parity group key to its value as text.
			parityGroup = (Hashtable) totalData.get("PG_IOPS.CSV");
			Hashtable wcData = (Hashtable) totalData.get("PG_TRANSRATE.CSV");
			Hashtable parityGroup1 = (Hashtable) totalData.get("PG_READ_IOPS.CSV");
			Hashtable parityGroup2 = (Hashtable) totalData.get("PG_WRITE_IOPS.CSV");
			Hashtable parityGroup3 = (Hashtable) totalData.get("PG_READ_HIT.CSV");
			Hashtable parityGroup4 = (Hashtable) totalData.get("PG_WRITE_HIT.CSV");
			Hashtable parityGroup5 = (Hashtable) totalData.get("PG_C2D_TRANS.CSV");
			Hashtable parityGroup6 = (Hashtable) totalData.get("PG_RESPONSE.CSV");
			Hashtable parityGroup7 = (Hashtable) totalData.get("PG_BACKTRANS.CSV");

			// If even one of the nine tables is missing, no group is reported on this pass.
			if(parityGroup6 == null || parityGroup7==null || parityGroup == null || wcData==null || parityGroup1 == null || parityGroup2 == null || parityGroup3 == null || parityGroup4 == null || parityGroup5 == null  ){
				String mess = "VSP Parity Group measures missing";
				logToErrorFile("Error", methodName, mess);
				return;
			}
			
			String key = "";
			String values = "";
			String ctlIDVal =  "";
			String values1 = "";
			String values2 = "";
			String values3 = "";
			String values4 = "";
			String values5 = "";
			String values6 = "";
			String values7 = "";

			// Only groups present in PG_IOPS.CSV are reported, and a group found only in the other
			// tables is skipped.
			Enumeration parityGroupEnum = parityGroup.keys();
			double finalVal = 0;

			while(parityGroupEnum.hasMoreElements()) {
				ArrayList mergedCol = new ArrayList();
				key = (String)parityGroupEnum.nextElement();
				// Measures are added in this order: IOPS, transfer rate, read IOPS, write IOPS,
				// read hit, write hit, C2D transfer, response, back transfer. A value of "12.5"
				// gives 12.5, "-1" gives -5.0, and a missing key throws in parseDouble and also
				// gives -5.
				try{
					values =  (String)parityGroup.get(key);
					if(Double.parseDouble(values) < 0)
						mergedCol.add(new Double("-5.0"));
					else
						mergedCol.add(new Double(values));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				try{
					values1 =  (String)wcData.get(key);
					if(Double.parseDouble(values1) < 0)
						mergedCol.add(new Double("-5.0"));
					else
						mergedCol.add(new Double(values1));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				try{
					values2 =  (String)parityGroup1.get(key);
					if(Double.parseDouble(values2) < 0)
						mergedCol.add(new Double("-5.0"));
					else
						mergedCol.add(new Double(values2));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				try{
					values3 =  (String)parityGroup2.get(key);
					if(Double.parseDouble(values3) < 0)
						mergedCol.add(new Double("-5.0"));
					else
						mergedCol.add(new Double(values3));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				try{
					values4 =  (String)parityGroup3.get(key);
					if(Double.parseDouble(values4) < 0)
						mergedCol.add(new Double("-5.0"));
					else
						mergedCol.add(new Double(values4));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				try{
					values5 =  (String)parityGroup4.get(key);
					if(Double.parseDouble(values5) < 0)
						mergedCol.add(new Double("-5.0"));
					else
						mergedCol.add(new Double(values5));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				try{
					values6 =  (String)parityGroup5.get(key);
					if(Double.parseDouble(values6) < 0)
						mergedCol.add(new Double("-5.0"));
					else
						mergedCol.add(new Double(values6));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				// values7 takes the response value from parityGroup6.
				try{
					values7 =  (String)parityGroup6.get(key);
					if(Double.parseDouble(values7) < 0)
						mergedCol.add(new Double("-5.0"));
					else
						mergedCol.add(new Double(values7));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				// ctlIDVal takes the back-transfer value from parityGroup7.
				try{
					ctlIDVal =  (String)parityGroup7.get(key);
					if(Double.parseDouble(ctlIDVal) < 0)
						mergedCol.add(new Double("-5.0"));
					else
						mergedCol.add(new Double(ctlIDVal));
				} catch(Exception e){
		            mergedCol.add(new Double("-5"));
				}
				
				
				
				// Writes each finished row to standard output.
				System.out.println("["+getClass().getName()+"]"+"=Hitachi VSP Parity FINAL=> "+key+ "==>"+mergedCol);
				addNewMeasure(key,mergedCol);
			}
		} catch(Exception ex){
			logToErrorFile("Error", methodName, ex.toString());
		}
	}

	public static void main(String[] args){
		HiVSPParityGrpTest ioTest = new HiVSPParityGrpTest(args);
		ioTest.computeMeasures(new Hashtable());
	}
}
