/*
 * Reads two scalar values over SNMP on every run, without the shared tables or throttle of
 * ILOMHwBaseTest, and reports them together as one two-value measure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class ILOMServerPowerTest extends EgSnmpGenericTest {
	
	public ILOMServerPowerTest(String[] Parameters) {
		
		super(Parameters);
		this.setMeasureCount(2);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;	
		
	}//endconstructor


	public void computeMeasures(Hashtable params) {
		
		try{
			// Each value is -5 when its walk fails or the returned value is not numeric.
			double energyVal = getMeasure(".1.3.6.1.4.1.42.2.175.104.1.6.4.0");
			double averageVal = getMeasure(".1.3.6.1.4.1.42.2.175.104.1.6.5.0");
			ArrayList serverPowerList = new ArrayList();
			serverPowerList.add(new Double(energyVal));
			serverPowerList.add(new Double(averageVal));
			this.addNewMeasure(serverPowerList);
		}catch(Exception Ex){
			Ex.printStackTrace();
		}//endtry catch
	
	}//endmet
		 
		 
	/**
	 * When the walk returns several rows, each is parsed in turn and the last one decides the
	 * result; an empty or failed walk leaves -5.
	 */
	public double getMeasure(String oid){
		
		boolean bSuc = this.runSnmpCmdForOid(oid);
		String lhsTmp = "";
		String rhsTmp = "";
		double returnValue = -5;
		if (bSuc) {
			for (int i = 0; i < lhs.length; i++) {
				rhsTmp = rhs[i];
				try{
					returnValue = Double.parseDouble(rhsTmp);
				}catch(Exception ex){
					returnValue = -5;
					ex.printStackTrace();
				}//endtry catch
			}//endfor
		}//endif
		return returnValue;
		
	}//endmet

}//endclass
