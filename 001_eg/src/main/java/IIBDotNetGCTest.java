/*
 * Reports eleven .NET garbage-collection statistics for each key of the table that the base class
 * returns for "DotNet_GC" after setData refreshes it. Each key becomes one measure row, with its
 * values copied in order from that key's list: explicit and per-generation collection counts
 * first, then reserved, heap and promoted sizes.
 */
import com.eg.EgDbInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBDotNetGCTest extends IIBResourceStatisticsBase{

	private static final int DOT_NET_GC_STAT_MEASURE_COUNT = 11;
	static EgDbInfo d = new EgDbInfo("");

	public IIBDotNetGCTest (String[] s) {

		super(s);
		super.setMeasureCount(DOT_NET_GC_STAT_MEASURE_COUNT);
	}


	public void computeMeasures(Hashtable argParams){

		super.setData();
		Hashtable h_temp = new Hashtable();
		h_temp = super.getData("DotNet_GC") ;

		// With no data, no measures are added this call.
		if(h_temp == null || h_temp.size() == 0 || h_temp.isEmpty())
		{

			return;
		}

		Enumeration enu = h_temp.keys();
		// These holders are shared across keys but are overwritten before each use.
		double explicitGCCount = 0.0;
		double gen0CollectionsTaken = 0.0;
		double gen1CollectionsTaken = 0.0;
		double gen2CollectionsTaken = 0.0;
		double reservedInMB = 0.0;
		double gen0HeapSizeInMB = 0.0;
		double gen1HeapSizeInMB = 0.0;
		double gen2HeapSizeInMB = 0.0;
		double largeObjectHeapSizeInMB = 0.0;
		double promotedFromGen0InMB = 0.0;
		double promotedFromGen1InMB = 0.0;

		while( enu.hasMoreElements() ) {
			String key = (String)enu.nextElement();
				super.printOut("IIB Node name  :"+ key);
				// The list must hold eleven Double values at indexes 0 to 10, in the order read
				// below, or the cast or get throws.
				ArrayList tempArrayList = (ArrayList)h_temp.get(key);
				super.printOut("IIB tempArrayList  :"+ tempArrayList);

				explicitGCCount = ((Double) tempArrayList.get(0)).doubleValue();
				gen0CollectionsTaken = ((Double) tempArrayList.get(1)).doubleValue();
				gen1CollectionsTaken = ((Double) tempArrayList.get(2)).doubleValue();
				gen2CollectionsTaken = ((Double) tempArrayList.get(3)).doubleValue();
				reservedInMB = ((Double) tempArrayList.get(4)).doubleValue();
				gen0HeapSizeInMB = ((Double) tempArrayList.get(5)).doubleValue();
				gen1HeapSizeInMB = ((Double) tempArrayList.get(6)).doubleValue();
				gen2HeapSizeInMB = ((Double) tempArrayList.get(7)).doubleValue();
				largeObjectHeapSizeInMB = ((Double) tempArrayList.get(8)).doubleValue();
				promotedFromGen0InMB = ((Double) tempArrayList.get(9)).doubleValue();
				promotedFromGen1InMB = ((Double) tempArrayList.get(10)).doubleValue();

				// Built in the same order as it was read, so measure position k carries list index
				// k.
				ArrayList measureArrayList = new ArrayList();
				measureArrayList.add(new Double(explicitGCCount));
				measureArrayList.add(new Double(gen0CollectionsTaken));
				measureArrayList.add(new Double(gen1CollectionsTaken));
				measureArrayList.add(new Double(gen2CollectionsTaken));
				measureArrayList.add(new Double(reservedInMB));
				measureArrayList.add(new Double(gen0HeapSizeInMB));
				measureArrayList.add(new Double(gen1HeapSizeInMB));
				measureArrayList.add(new Double(gen2HeapSizeInMB));
				measureArrayList.add(new Double(largeObjectHeapSizeInMB));
				measureArrayList.add(new Double(promotedFromGen0InMB));
				measureArrayList.add(new Double(promotedFromGen1InMB));
				super.printOut("Key   :"+ key+"    Measure ArrayList  :"+ measureArrayList);
				addNewMeasure(key,measureArrayList);
			}


	}

	/**
	 * Runs standalone every 120 seconds and passes an empty table, which computeMeasures does not
	 * read.
	 */
	public static void main(String [] s){
		IIBDotNetGCTest obj = new IIBDotNetGCTest(s);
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
