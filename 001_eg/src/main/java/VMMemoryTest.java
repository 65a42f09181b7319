/*
 * Publishes per-metric memory values for each virtual machine as dynamic measures. Once getData()
 * succeeds, get_VM_Memory_Data() gives a table from VM name to a table from metric name to a value
 * list. Each non-empty list becomes one measure named "VM:metric". main repeats this every ten
 * seconds.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VMMemoryTest extends VMWarePerfBase
{
	public VMMemoryTest(String[] args)
	{
		super(args);
		setMeasureCount(2);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params)
	{
		// If the data fetch fails, no measures are added in this cycle.
		if(!getData()) return;

		Hashtable VM2MemStats_h_a = get_VM_Memory_Data();

		if(VM2MemStats_h_a == null || VM2MemStats_h_a.size() == 0) return;

		Enumeration enum_VM2MemStats = VM2MemStats_h_a.keys();
		String VM_name_s = "";
		String memoryMetric_s = "";

		while(enum_VM2MemStats.hasMoreElements())
		{
			//iterate over the VMs and get their memory stats
			VM_name_s = (String)enum_VM2MemStats.nextElement();

			// A blank VM name, or a VM with an empty metric table, adds no row.
			if(VM_name_s == null || VM_name_s.trim().length() == 0) continue;

			Hashtable metric2MemStats_h_a = (Hashtable)VM2MemStats_h_a.get(VM_name_s);

			if(metric2MemStats_h_a == null || metric2MemStats_h_a.size() == 0) continue;

			Enumeration enum_metric2MemStats = metric2MemStats_h_a.keys();

			while(enum_metric2MemStats.hasMoreElements())
			{
				//iterate over the memory metrics for the current VM
				memoryMetric_s = (String)enum_metric2MemStats.nextElement();

				ArrayList memoryValues_a_a = (ArrayList)metric2MemStats_h_a.get(memoryMetric_s);

				// An empty value list is skipped; for VM vm1 and metric m the row is named
				// "vm1:m".
				if(memoryValues_a_a == null || memoryValues_a_a.size() == 0) continue;

				//add the memory stats to current VM, metric as measure
				addNewMeasure(VM_name_s +  ":" + memoryMetric_s, memoryValues_a_a);
			}
		}
	}

	
	
	public static void main(String[] args_a_a)
	{
		VMMemoryTest vmMemTest_obj_a = new VMMemoryTest(args_a_a);

		// Exceptions are swallowed inside the loop, so a failed cycle does not stop later ones.
		while(true)
		{
			try
			{
				vmMemTest_obj_a.computeMeasures(new Hashtable());

				Thread.sleep(10000L);
			}
			catch(Exception dante_exc_a) {}
		}
	}
}
