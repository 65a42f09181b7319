/*
 * Reports four CICS statistics for each key of the table that the base class returns for "CICS"
 * after setData refreshes it. Each key becomes one measure row, with its values copied in order
 * from that key's list.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBCICSStatTest extends IIBResourceStatisticsBase{

	private static final int CICS_STAT_MEASURE_COUNT = 4;

	public IIBCICSStatTest (String[] s) {

		super(s);
		super.setMeasureCount(CICS_STAT_MEASURE_COUNT);
		super.fixedTestPeriod = true;

	}


	public void computeMeasures(Hashtable argParams){

		super.setData();
		Hashtable h_temp = new Hashtable();
		h_temp = super.getData("CICS") ;

		// With no data, no measures are added this call.
		if(h_temp == null || h_temp.size() == 0 || h_temp.isEmpty())
		{

			return;
		}

			Enumeration enu = h_temp.keys();
			// These holders are shared across keys but are overwritten before each use.
			double requestSuccess = 0.0;
			double requestFailures = 0.0;
			double requestSecurityFailures = 0.0;
			double connectionAttemptFailures = 0.0;

			while( enu.hasMoreElements() ) {
			String key = (String)enu.nextElement();
				super.printOut("IIB Node name  :"+ key);
				// Each list must hold four Double values in the order read below, or the cast or
				// get throws.
				ArrayList tempArrayList = (ArrayList)h_temp.get(key);
				super.printOut("IIB tempArrayList  :"+ tempArrayList);

				requestSuccess = ((Double) tempArrayList.get(0)).doubleValue();
				requestFailures = ((Double) tempArrayList.get(1)).doubleValue();
				requestSecurityFailures = ((Double) tempArrayList.get(2)).doubleValue();
				connectionAttemptFailures = ((Double) tempArrayList.get(3)).doubleValue();

				ArrayList measureArrayList = new ArrayList();
				measureArrayList.add(new Double(requestSuccess));
				measureArrayList.add(new Double(requestFailures));
				measureArrayList.add(new Double(requestSecurityFailures));
				measureArrayList.add(new Double(connectionAttemptFailures));
				super.printOut("Key   :"+ key+"    Measure ArrayList  :"+ measureArrayList);
				addNewMeasure(key,measureArrayList);
			}


	}

	/**
	 * Runs standalone every 120 seconds and passes an empty table, which computeMeasures does not
	 * read.
	 */
	public static void main(String [] s){
		IIBCICSStatTest obj = new IIBCICSStatTest(s);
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
