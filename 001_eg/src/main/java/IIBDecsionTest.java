/*
 * Reports three decision-service statistics for each key of the table that the base class returns
 * for "DecisionServices" after setData refreshes it. Each key becomes one measure row of
 * successful decisions, failed decisions and matched rules.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBDecsionTest extends IIBResourceStatisticsBase{

	private static final int DECISION_SERVICES_STAT_MEASURE_COUNT = 3;

	public IIBDecsionTest (String[] s) {

		super(s);
		super.setMeasureCount(DECISION_SERVICES_STAT_MEASURE_COUNT);
	}


	public void computeMeasures(Hashtable argParams){

		super.setData();
		Hashtable h_temp = new Hashtable();
		h_temp = super.getData("DecisionServices") ;

		// With no data, no measures are added this call.
		if(h_temp == null || h_temp.size() == 0 || h_temp.isEmpty())
		{

			return;
		}

		Enumeration enu = h_temp.keys();
		double successfulDecisions = 0.0;
		double failedDecisions = 0.0;
		double rulesMatched = 0.0;

			while( enu.hasMoreElements() ) {
			String key = (String)enu.nextElement();
				super.printOut("IIB Node name  :"+ key);
				// The list must hold three Double values in the order read below, or the cast or
				// get throws.
				ArrayList tempArrayList = (ArrayList)h_temp.get(key);
				super.printOut("IIB tempArrayList  :"+ tempArrayList);

				successfulDecisions = ((Double) tempArrayList.get(0)).doubleValue();
				failedDecisions = ((Double) tempArrayList.get(1)).doubleValue();
				rulesMatched = ((Double) tempArrayList.get(2)).doubleValue();

				ArrayList measureArrayList = new ArrayList();
				measureArrayList.add(new Double(successfulDecisions));
				measureArrayList.add(new Double(failedDecisions));
				measureArrayList.add(new Double(rulesMatched));
				super.printOut("Key   :"+ key+"    Measure ArrayList  :"+ measureArrayList);
				addNewMeasure(key,measureArrayList);
			}


	}

	/**
	 * Runs standalone every 120 seconds and passes an empty table, which computeMeasures does not
	 * read.
	 */
	public static void main(String [] s){
		IIBDecsionTest obj = new IIBDecsionTest(s);
		while(true){
			obj.computeMeasures(new Hashtable());
			try{
				Thread.sleep(120000);
			} catch(InterruptedException e){
				e.printStackTrace();

		}
	}
  }
}
