/*
 * Publishes per-disk I/O values for each virtual machine as dynamic measures. Once getData()
 * succeeds, get_VM_Disk_Data() gives a table from VM name to a table from disk name to a value
 * list. Each non-empty list becomes one measure named "VM:disk". main repeats this every ten
 * seconds.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VMDiskTest extends VMWarePerfBase
{
	public VMDiskTest(String[] args)
	{
		super(args);
		setMeasureCount(2);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params)
	{
		// If the data fetch fails, no measures are added in this cycle.
		if(!getData()) return;

		Hashtable VM2DiskIOStats_h_a = get_VM_Disk_Data();

		if(VM2DiskIOStats_h_a == null || VM2DiskIOStats_h_a.size() == 0) return;

		Enumeration enum_VM2DiskIOStats_h_a = VM2DiskIOStats_h_a.keys();
		String VM_name_s = "";
		String disk_name_s = "";

		while(enum_VM2DiskIOStats_h_a.hasMoreElements())
		{
			//iterate over the VMs and get their disk stats
			VM_name_s = (String)enum_VM2DiskIOStats_h_a.nextElement();

			// A blank VM name, or a VM with an empty disk table, adds no row.
			if(VM_name_s == null || VM_name_s.trim().length() == 0) continue;

			Hashtable disk2DiskStats_h_a = (Hashtable)VM2DiskIOStats_h_a.get(VM_name_s);

			if(disk2DiskStats_h_a == null || disk2DiskStats_h_a.size() == 0) continue;

			Enumeration enum_disk2DiskStats_h_a = disk2DiskStats_h_a.keys();

			while(enum_disk2DiskStats_h_a.hasMoreElements())
			{
				//iterate over the disks for the current VM
				disk_name_s = (String)enum_disk2DiskStats_h_a.nextElement();

				ArrayList diskStats_a_a = (ArrayList)disk2DiskStats_h_a.get(disk_name_s);

				// An empty value list is skipped; for VM vm1 and disk d0 the row is named
				// "vm1:d0".
				if(diskStats_a_a == null || diskStats_a_a.size() == 0) continue;

				//add the disk stats to current VM, disk as measure
				addNewMeasure(VM_name_s + ":" + disk_name_s, diskStats_a_a);
			}
		}
	}

	public static void main(String[] args_a_a)
	{
		VMDiskTest vmdiskTest_obj_a = new VMDiskTest(args_a_a);

		// Exceptions are swallowed inside the loop, so a failed cycle does not stop later ones.
		while(true)
		{
			try
			{
				vmdiskTest_obj_a.computeMeasures(new Hashtable());

				Thread.sleep(10000L);
			}
			catch(Exception dante_exc_a) {}
		}
	}

}
