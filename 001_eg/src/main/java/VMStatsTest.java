/*
 * Builds one ten-value measure row per virtual machine by combining the power-state, CPU, memory,
 * disk and network tables fetched after getData(). The VMs come from the power-state table. For
 * each VM, the CPU values are averaged over its CPU entries, while the memory, disk and network
 * values are summed over their entries. A group whose table is missing or empty for the VM reports
 * -5.0 in each of its positions. main repeats the collection every five seconds.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VMStatsTest extends VMWarePerfBase
{
	public VMStatsTest(String[] args_a_a)
	{
		super(args_a_a);
		// Row order is state, CPU used, CPU wait, CPU ready, memory active, balloon, disk read,
		// disk write, network received, network sent, which gives the ten positions set here.
		setMeasureCount(10);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params)
	{
		ArrayList finalMetrics_a_a = new ArrayList();

		if(!getData()) return;

		Hashtable VM2DiskIOStats_h_a = get_VM_Disk_Data();
		Hashtable VM2CPUStats_h_a = get_VM_CPU_Data();
		Hashtable VM2NetStats_h_a = get_VM_Net_Data();
		Hashtable VM2MemStats_h_a = get_VM_Memory_Data();
		Hashtable VM2PowerState_h_a = get_VM_State_Data();

		// All five tables are used without null checks, so each must be non-null once getData()
		// succeeds.
		Enumeration enum_VM2PowerState_h_a = VM2PowerState_h_a.keys();
		String VM_name_s = "";

		while(enum_VM2PowerState_h_a.hasMoreElements())
		{
			// The accumulators are declared inside the loop so that each VM starts from zero.
			double totalCPUUsed_d = 0;
			double totalCPUWaitTime_d = 0;
			double totalCPUReady_d = 0;
			double memActive_d = 0;
			double memBalloon_d = 0;
			double diskTotalRead_d = 0;
			double diskTotalWrite_d = 0;
			double netUsed_d = 0;
			double netRecv_d = 0;
			double VMState_d = 0;

			//iterate over the VMs and get their stats
			VM_name_s = (String)enum_VM2PowerState_h_a.nextElement();

			ArrayList vmStateStats_a_a = new ArrayList();

			// A blank name is skipped and produces no row.
			if(VM_name_s == null || VM_name_s.trim().length() == 0) continue;

			Double VMStateData_o_a = (Double)VM2PowerState_h_a.get(VM_name_s);
			// A VM with no state value reports 0.
			if(VMStateData_o_a == null)
			{
				vmStateStats_a_a.add(new Double(VMState_d));
			}
			else
			{
				vmStateStats_a_a.add(VMStateData_o_a);
			}


			Hashtable metric2CPUStats_h_a = (Hashtable)VM2CPUStats_h_a.get(VM_name_s);

			if(metric2CPUStats_h_a == null || metric2CPUStats_h_a.size() == 0)
			{
				vmStateStats_a_a.add(new Double(-5.0));
				vmStateStats_a_a.add(new Double(-5.0));
				vmStateStats_a_a.add(new Double(-5.0));
			}
			else
			{
				double cpuUsed_d = 0.0;
				double cpuWaitTime_d = 0.0;
				double cpuReady_d = 0.0;

				// averages are taken over all CPU entries, including empty ones
				int numCpus_i = metric2CPUStats_h_a.size();

				ArrayList cpuValues_a_a = new ArrayList();

				Enumeration enum_metric2CPUStats = metric2CPUStats_h_a.keys();
				
				while(enum_metric2CPUStats.hasMoreElements())
				{
					String netRate_s = (String)enum_metric2CPUStats.nextElement();

					cpuValues_a_a = (ArrayList)metric2CPUStats_h_a.get(netRate_s);

					if(cpuValues_a_a == null || cpuValues_a_a.size() == 0)
					{
						// An empty entry adds nothing here; the three CPU values are appended once
						// after the loop.
						continue;
					}

					// A value that is missing or is not a Double counts as 0 through the catch, so
					// a one-item list adds only its first value.
					try
					{
						cpuUsed_d = ((Double)cpuValues_a_a.get(0)).doubleValue();
					}
					catch(Exception dante_exc_a)
					{
						cpuUsed_d = 0.0;
					}
					totalCPUUsed_d = totalCPUUsed_d + cpuUsed_d;

					try
					{
						cpuWaitTime_d = ((Double)cpuValues_a_a.get(1)).doubleValue();
					}
					catch(Exception dante_exc_a)
					{
						cpuWaitTime_d = 0.0;
					}
					totalCPUWaitTime_d = totalCPUWaitTime_d + cpuWaitTime_d;

					try
					{
						cpuReady_d = ((Double)cpuValues_a_a.get(2)).doubleValue();
					}
					catch(Exception dante_exc_a)
					{
						cpuReady_d = 0.0;
					}

					totalCPUReady_d = totalCPUReady_d + cpuReady_d;
				}

				// Division happens only for positive totals. For example, entries [40, 2, 1], [20,
				// 4, 3] and one empty entry give sums 60, 6 and 4 over three entries, so the
				// averages are 20, 2 and about 1.33.
				if(totalCPUUsed_d > 0 && numCpus_i > 0)
					totalCPUUsed_d = totalCPUUsed_d/numCpus_i;
				if(totalCPUWaitTime_d > 0 && numCpus_i > 0)
					totalCPUWaitTime_d = totalCPUWaitTime_d/numCpus_i;
				if(totalCPUReady_d > 0 && numCpus_i > 0)
					totalCPUReady_d = totalCPUReady_d/numCpus_i;

				vmStateStats_a_a.add(new Double(totalCPUUsed_d));
				vmStateStats_a_a.add(new Double(totalCPUWaitTime_d));
				vmStateStats_a_a.add(new Double(totalCPUReady_d));
			}

			Hashtable metric2MemStats_h_a = (Hashtable)VM2MemStats_h_a.get(VM_name_s);

			if(metric2MemStats_h_a == null || metric2MemStats_h_a.size() == 0)
			{
				vmStateStats_a_a.add(new Double(-5.0));
				vmStateStats_a_a.add(new Double(-5.0));
			}
			else
			{
				double memActive_i = 0;
				double memBalloon_i = 0;

				ArrayList memValues_a_a = new ArrayList();

				Enumeration enum_metric2MemStats = metric2MemStats_h_a.keys();

				// Each memory entry gives active and then balloon; both are summed rather than
				// averaged.
				while(enum_metric2MemStats.hasMoreElements())
				{
					String memRate_s = (String)enum_metric2MemStats.nextElement();

					memValues_a_a = (ArrayList)metric2MemStats_h_a.get(memRate_s);

					if(memValues_a_a == null || memValues_a_a.size() == 0)
					{
						continue;
					}

					try
					{
						memActive_i = ((Double)memValues_a_a.get(0)).doubleValue();
					}
					catch(Exception dante_exc_a)
					{
						memActive_i = 0.0;
					}
					memActive_d = memActive_d + memActive_i;

					try
					{
						memBalloon_i = ((Double)memValues_a_a.get(1)).doubleValue();
					}
					catch(Exception dante_exc_a)
					{
						memBalloon_i = 0.0;
					}
					memBalloon_d = memBalloon_d + memBalloon_i;
				}

				vmStateStats_a_a.add(new Double(memActive_d));
				vmStateStats_a_a.add(new Double(memBalloon_d));
			}

			Hashtable disk2DiskStats_h_a = (Hashtable)VM2DiskIOStats_h_a.get(VM_name_s);
			
			if(disk2DiskStats_h_a == null || disk2DiskStats_h_a.size() == 0)
			{
				vmStateStats_a_a.add(new Double(-5.0));
				vmStateStats_a_a.add(new Double(-5.0));
			}
			else
			{
				double readBytes_i = 0; 
				double writtenBytes_i = 0; 

				ArrayList diskValues_a_a = new ArrayList();

				Enumeration enum_disk2DiskStats_h_a = disk2DiskStats_h_a.keys();

				while(enum_disk2DiskStats_h_a.hasMoreElements())
				{
					String disksRate_s = (String)enum_disk2DiskStats_h_a.nextElement();

					diskValues_a_a = (ArrayList)disk2DiskStats_h_a.get(disksRate_s);

					if(diskValues_a_a == null || diskValues_a_a.size() == 0)
					{
						continue;
					}

					try
					{
						readBytes_i = ((Double)diskValues_a_a.get(0)).doubleValue();
					}
					catch(Exception dante_exc_a)
					{
						readBytes_i = 0.0;
					}
					diskTotalRead_d = diskTotalRead_d + readBytes_i;
						
					try
					{
						writtenBytes_i = ((Double)diskValues_a_a.get(1)).doubleValue();
					}
					catch(Exception dante_exc_a)
					{
						writtenBytes_i = 0.0;
					}
					diskTotalWrite_d = diskTotalWrite_d + writtenBytes_i;
				}

				// A negative sum is replaced by -5.0, the same value used when the VM has no disk
				// data.
				if(diskTotalRead_d < 0) diskTotalRead_d = -5.0;
				if(diskTotalWrite_d < 0) diskTotalWrite_d = -5.0;

				vmStateStats_a_a.add(new Double(diskTotalRead_d));
				vmStateStats_a_a.add(new Double(diskTotalWrite_d));
			}

			Hashtable net2NetStats_h_a = (Hashtable)VM2NetStats_h_a.get(VM_name_s);

			if(net2NetStats_h_a == null || net2NetStats_h_a.size() == 0)
			{
				vmStateStats_a_a.add(new Double(-5.0));
				vmStateStats_a_a.add(new Double(-5.0));
			}
			else
			{
				double rxBytes_i = 0;
				double txBytes_i = 0;

				ArrayList netValues_a_a = new ArrayList();

				Enumeration enum_net2NetStats_h_Z = net2NetStats_h_a.keys();

				// Each network entry gives received and then sent; the first value feeds netRecv_d
				// and the second feeds netUsed_d.
				while(enum_net2NetStats_h_Z.hasMoreElements())
				{
					String netInstance_s = (String)enum_net2NetStats_h_Z.nextElement();

					netValues_a_a = (ArrayList)net2NetStats_h_a.get(netInstance_s);
					
					if(netValues_a_a == null || netValues_a_a.size() == 0)
					{
						continue;
					}

					try
					{
						rxBytes_i = ((Double)netValues_a_a.get(0)).doubleValue();
					}
					catch(Exception dante_exc_a)
					{
						rxBytes_i = 0.0;
					}
					netRecv_d = netRecv_d + rxBytes_i;

					try
					{
						txBytes_i = ((Double)netValues_a_a.get(1)).doubleValue();
					}
					catch(Exception dante_exc_a)
					{
						txBytes_i = 0.0;
					}
					netUsed_d = netUsed_d + txBytes_i;
				}

				// As with disk, a negative sum becomes -5.0.
				if(netRecv_d < 0) netRecv_d = -5.0;
				if(netUsed_d < 0) netUsed_d = -5.0;

				vmStateStats_a_a.add(new Double(netRecv_d));
				vmStateStats_a_a.add(new Double(netUsed_d));
			}

			// The row is named by the VM name alone.
			addNewMeasure(VM_name_s, vmStateStats_a_a);
		}
	}

	public static void main(String[] args_a_a)
	{
		VMStatsTest tempTest_obj_a = new VMStatsTest(args_a_a);

		// The try wraps the whole loop, so any exception ends polling and main returns.
		try
		{
			while(true)
			{
				tempTest_obj_a.computeMeasures(new Hashtable());

				Thread.sleep(5000);
			}
		}
		catch(Exception dante_exc_a) {}		
	}
}
