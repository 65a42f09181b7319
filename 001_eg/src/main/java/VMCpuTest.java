/*
 * Reports per-VM CPU counters taken from VMWarePerfBase. When getData succeeds, get_VM_CPU_Data
 * returns a nested table that maps a VM name to a table of counter names, each holding a list of
 * values. Each non-empty list is reported under the key "vm:counter". Blank VM names and empty
 * tables or lists are skipped.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VMCpuTest extends VMWarePerfBase

{

	public VMCpuTest(String [] targs)

	{

		super(targs);

		setMeasureCount(3);

		isDynamicInfoTest = true;

	}

	public void computeMeasures(Hashtable ht)

	{

		if (getData() == false)

			return;

		Hashtable vmCPUData = get_VM_CPU_Data();

		if (vmCPUData == null || vmCPUData.size() == 0)

			return;

		Enumeration vmNames = vmCPUData.keys();

		String aVM = "";

		Hashtable vmHT;

		String counter = "";

		ArrayList vec_cpuUtilization;

		while (vmNames.hasMoreElements())

		{

			aVM = (String) vmNames.nextElement();

			if (aVM == null || aVM.trim().length() == 0)

				continue;

			vmHT = (Hashtable) vmCPUData.get(aVM);

			if (vmHT == null || vmHT.size() == 0)

				continue;

			Enumeration vmCounters = vmHT.keys();

			while (vmCounters.hasMoreElements()) {

				counter = (String) vmCounters.nextElement();

				vec_cpuUtilization = (ArrayList) vmHT.get(counter);

				if (vec_cpuUtilization == null || vec_cpuUtilization.size() == 0)

					continue;

				// Example: VM "web1" with counter "ready" is reported as "web1:ready".
				addNewMeasure((aVM + ":" + counter), vec_cpuUtilization);

			}

		}

	}

	public static void main(String[] args)

	{

		// Calls computeMeasures every ten seconds without stopping. Any exception is ignored and
		// the loop continues.
		int sleepTime = 10000;

		VMCpuTest testObj = new VMCpuTest(args);

		while (true) {

			try {

				testObj.computeMeasures(new Hashtable());

				Thread.sleep(sleepTime);

			} catch (Exception ex) {

			}

		}

	}

}
