/*
 * Publishes per-entry network values for each virtual machine as dynamic measures. Once getData()
 * succeeds, get_VM_Net_Data() gives a table from VM name to a table from entry name to a value
 * list. Each non-empty list becomes one measure named "VM:entry". main repeats this every ten
 * seconds.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VMNetTest extends VMWarePerfBase
{
	public VMNetTest(String[] args)
	{
		super(args);
		setMeasureCount(2);
		isDynamicInfoTest = true;
	}
	
	public void computeMeasures(Hashtable params)
	{
		// If the data fetch fails, no measures are added in this cycle.
		if(!getData()) return;

		Hashtable VM2NetStats_h_a = get_VM_Net_Data();

		if(VM2NetStats_h_a == null || VM2NetStats_h_a.size() == 0) return;

		Enumeration enum_VM2NetStats = VM2NetStats_h_a.keys();
		String VM_name_s = "";
		String netRate_s = "";

		while(enum_VM2NetStats.hasMoreElements())
		{
			//iterate over the VMs and get their network stats
			VM_name_s = (String)enum_VM2NetStats.nextElement();

			// A blank VM name, or a VM with an empty entry table, adds no row.
			if(VM_name_s == null || VM_name_s.trim().length() == 0) continue;

			Hashtable metric2NetStats_h_a = (Hashtable)VM2NetStats_h_a.get(VM_name_s);

			if(metric2NetStats_h_a == null || metric2NetStats_h_a.size() == 0) continue;

			Enumeration enum_metric2NetStats = metric2NetStats_h_a.keys();

			while(enum_metric2NetStats.hasMoreElements())
			{
				//iterate over the network entries for the current VM
				netRate_s = (String)enum_metric2NetStats.nextElement();

				ArrayList NetValues_a_a = (ArrayList)metric2NetStats_h_a.get(netRate_s);

				// An empty value list is skipped; for VM vm1 and entry n0 the row is named
				// "vm1:n0".
				if(NetValues_a_a == null || NetValues_a_a.size() == 0) continue;

				//add the network stats to current VM, entry as measure
				addNewMeasure(VM_name_s + ":" + netRate_s, NetValues_a_a);
			}
		}
	}

	public static void main(String[] args_a_a)
	{
		VMNetTest vmNetTest_obj_a = new VMNetTest(args_a_a);

		// Exceptions are swallowed inside the loop, so a failed cycle does not stop later ones.
		while(true)
		{
			try
			{
				vmNetTest_obj_a.computeMeasures(new Hashtable());

				Thread.sleep(10000L);
			}
			catch(Exception dante_exc_a) {}
		}
	}
}
