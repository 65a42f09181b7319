/*
 * Turns one SNMP walk of a disk table into one measure row per disk instance. computeMeasures runs
 * the walk and sorts each returned row into a per-column Hashtable keyed by the instance suffix.
 * It converts values with getValue or getKValue, which read the lhs and rhs arrays that the walk
 * filled. A second pass over the instance-name table looks up the eight numeric columns for each
 * instance, fills gaps with -5, and hands the list to addNewMeasure under the instance name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CpqDiskTest extends EgSnmpGenericTest {

	private static String diskOid = ".1.3.6.1.4.1.232.19.2.7.2.1";
	private static String instanceOid = ".1.3.6.1.4.1.232.19.2.7.2.1.2";
	private static String busyOid = ".1.3.6.1.4.1.232.19.2.7.2.1.4";
	private static String diskCondOid = ".1.3.6.1.4.1.232.19.2.7.2.1.5";
	private static String diskBytesOid = ".1.3.6.1.4.1.232.19.2.7.2.1.6";
	private static String diskReadBytesOid = ".1.3.6.1.4.1.232.19.2.7.2.1.10";
	private static String diskWriteBytesOid = ".1.3.6.1.4.1.232.19.2.7.2.1.11";
	private static String  diskReadTimeOid= ".1.3.6.1.4.1.232.19.2.7.2.1.12";
	private static String  diskWriteTimeOid= ".1.3.6.1.4.1.232.19.2.7.2.1.13";
	private static String  diskQueueLen= ".1.3.6.1.4.1.232.19.2.7.2.1.14";

	public CpqDiskTest(String args[]) {
		super(args);
		// Eight matches the eight values appended per instance in computeMeasures; adding or
		// removing a column means changing this count too.
		setMeasureCount(8);

		isDynamicInfoTest = true;
	}

	/**
	 * Parses rhs[index] as a number and returns -5 when the walk returned nothing, the text does
	 * not parse, the index is out of range, or the number is negative; for example "37" gives
	 * 37.0, and "-2" or "abc" give -5.
	 */
	private Double getValue(int index) {
		if ((lhs == null) || (lhs.length == 0))
			return new Double(-5);
		double r = -5;
		try {
			r = (Double.parseDouble(rhs[index]));
		} catch (Exception ex) {
		}
		if (r < 0)
			r = -5;
		return new Double(r);
	}

	/**
	 * Runs the same checks as getValue but divides by 1024 first, so "2048" gives 2.0; the
	 * negative check runs after the division, so -5 still marks a failure.
	 */
	private Double getKValue(int index) {
		if ((lhs == null) || (lhs.length == 0))
			return new Double(-5);
		double r = -5;
		try {
			r = (Double.parseDouble(rhs[index]))/1024;
		} catch (Exception ex) {
		}
		if (r < 0)
			r = -5;
		return new Double(r);
	}

	public void computeMeasures(Hashtable params) {
		// normal initializations...
		String label = null;

		Hashtable ddInstances = new Hashtable();
		Hashtable ddBusy = new Hashtable();
		Hashtable ddCond = new Hashtable();
		Hashtable ddBytes = new Hashtable();
		Hashtable ddReadBytes= new Hashtable();
		Hashtable ddWriteBytes = new Hashtable();
		Hashtable ddReadTime= new Hashtable();
		Hashtable ddWriteTime = new Hashtable();
		Hashtable ddQueueLen = new Hashtable();

		String key = null;

		// A failed walk ends the run before any measure is added.
		if (!runSnmpCmdForOid(diskOid)) {
			return;
		}

		// Each lhs entry is read as a column number, a dot, then the instance suffix, so "4.1.3"
		// is stored under key "1.3"; one-digit columns strip two characters and two-digit columns
		// three, which keeps keys equal across columns.
		for (int i = 0; i < lhs.length; i++) {

                   if (lhs[i].startsWith("2.")) {
                        ddInstances.put(lhs[i].substring(2), rhs[i]);
                   } else if (lhs[i].startsWith("4.")) {
                        ddBusy.put(lhs[i].substring(2), getValue(i));
                   } else if (lhs[i].startsWith("5.")) {
			key=lhs[i].substring(2);
			// A value that failed to parse arrives as -5 and none of the branches below change it.
			double a = getValue(i);
			// condition 1/2/3/4 maps to -5, 0, 1, 2
			if(a==1)
				a=-5;
			else if (a==2)
				a=0;
			else if (a==3)
				a=1;
			else if (a==4)
				a=2;
                        ddCond.put(key, new Double(a));						
                   } else if (lhs[i].startsWith("6.")) {
                        ddBytes.put(lhs[i].substring(2), getKValue(i));
		   } else if (lhs[i].startsWith("10.")) {
                        ddReadBytes.put(lhs[i].substring(3), getKValue(i));
		   } else if (lhs[i].startsWith("11.")) {
                        ddWriteBytes.put(lhs[i].substring(3), getKValue(i));
		   } else if (lhs[i].startsWith("12.")) {
			key=lhs[i].substring(3);
			double a = getValue(i);
			// Only positive values are scaled, so the -5 marker survives; for example 25000
			// becomes 2.5.
			if(a>0)
				a=a/10000;
                        ddReadTime.put(key, new Double(a)); 
		   } else if (lhs[i].startsWith("13.")) {
			key=lhs[i].substring(3);
			double a = getValue(i);
			if(a>0)
                        	a=a/10000;
                        ddWriteTime.put(key, new Double(a));
		   } else if (lhs[i].startsWith("14.")) {
                        ddQueueLen.put(lhs[i].substring(3), getValue(i));
                  }
		}
		System.out.println("In CpqDiskTest: busy "+ddBusy+ " cond "+ddCond);
	
		// Only instances that have a name in column 2 get a row, and Hashtable key order is not
		// defined, so rows are added in no fixed order.
		for (Enumeration en = ddInstances.keys(); en.hasMoreElements();) {
                   key = (String) en.nextElement();

                   label = (String) ddInstances.get(key);
                   if (label == null) {
                        continue;	
                    }

		   // The order is busy, condition, bytes, read bytes, write bytes, read time, write time,
		   // queue length, and it must stay in step with the measure count set in the constructor.
		   ArrayList test=new ArrayList();
		   Double sub = (Double)ddBusy.get(key);
                   if (sub != null) {
                        test.add(sub);
                    } else {
                        test.add(new Double(-5));
		    }

		   sub = (Double) ddCond.get(key);
                   if (sub != null) {
                        test.add(sub);
                    } else {
                        test.add(new Double(-5)); 
                    }

		   sub = (Double) ddBytes.get(key);
                   if (sub != null) {
                        test.add(sub);
                    } else {
                        test.add(new Double(-5)); 
                    }

		   sub = (Double) ddReadBytes.get(key);
                   if (sub != null) {
                        test.add(sub);
                    } else {
                        test.add(new Double(-5));
	 	     }
	
	           sub = (Double) ddWriteBytes.get(key);
		   if (sub != null) {
			test.add(sub);
		    } else {
			test.add(new Double(-5));
		    }

		   sub = (Double) ddReadTime.get(key);
		   if (sub != null) {
                        test.add(sub);
                    } else {
                        test.add(new Double(-5));
                    }

		   sub = (Double) ddWriteTime.get(key);
                   if (sub != null) {
                        test.add(sub);
                    } else {
                        test.add(new Double(-5));
                    }
		
			sub = (Double) ddQueueLen.get(key);
                    if (sub != null) {
                        test.add(sub);
                    } else {
                        test.add(new Double(-5));
                    }

		    addNewMeasure(label, test);

		}

	}

}
