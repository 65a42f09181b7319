/*
 * Standalone program, run in its own JVM, that loads a heap dump with the NetBeans profiler
 * library and prints its results in a line format the caller parses. It takes the dump path, how
 * many of the biggest objects to report, and a leak threshold percentage. It counts classes, GC
 * roots, class-loader instances and finalizer queue length, then describes the objects with the
 * largest retained size and flags those holding at least the threshold share of live bytes. Any
 * exception prints FAILURE instead.
 */
import com.eg.EgDbInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.netbeans.lib.profiler.heap.Heap;
import org.netbeans.lib.profiler.heap.HeapFactory;
import org.netbeans.lib.profiler.heap.HeapSummary;
import org.netbeans.lib.profiler.heap.Instance;
import org.netbeans.lib.profiler.heap.JavaClass;

public class HotSpotHeapDumpAnalyzer {

	public static void main(String[] args) {
		int NoArguments = args.length;
		// Exactly three arguments are required; otherwise it prints a notice and exits with no
		// result lines.
		if (NoArguments != 3) {
			System.out
					.println("[HotSpotHeapDumpAnalyzer] - args length is :" + NoArguments + ",Exiting...!!!");
			return;
		}

		String heapFile = args[0];
		String str_nObj = args[1];
		String str_leakpercent = args[2];
		// Defaults of 20 objects and 30 percent apply when an argument is blank or fails to parse.
		int nObj = 20;
		double Leakpercent = 30;

		if (str_nObj != null && str_nObj.length() > 0) {
			try {
				nObj = Integer.parseInt(str_nObj.trim());
			} catch (Exception e) {
				nObj = 20;
			}
		}
		if (str_leakpercent != null && str_leakpercent.length() > 0) {
			try {
				Leakpercent = Double.parseDouble(str_leakpercent.trim());
			} catch (Exception e) {
				Leakpercent = 30;
			}
		}
		Heap heap = null;
		ArrayList<String> bigObjList = new ArrayList<String>();
		ArrayList<String> leakList = new ArrayList<String>();
		try {
			File heapDumpFileName = new File(heapFile);
			heap = HeapFactory.createHeap(heapDumpFileName);
			List allClasses = heap.getAllClasses();
			long gcRootsCnt = heap.getGCRoots().size();
			long allClassesCnt = allClasses.size();
			java.util.Collection<JavaClass> subClasses;
			JavaClass javaClass;
			int subClassesInstanceCount;
			int classLoaderInstancesCount = 0;
			// Class-loader instances are counted as java.lang.ClassLoader's own instances plus
			// those of each class that getSubClasses returns.
			JavaClass classLoaderClass = heap.getJavaClassByName("java.lang.ClassLoader");
			if (classLoaderClass != null) {
				classLoaderInstancesCount = classLoaderClass.getInstancesCount();
				subClasses = classLoaderClass.getSubClasses();
				Iterator subIter = subClasses.iterator();
				while (subIter.hasNext()) {

					javaClass = (JavaClass) subIter.next();
					if (javaClass != null) {
						subClassesInstanceCount = javaClass.getInstancesCount();
						classLoaderInstancesCount += subClassesInstanceCount;
					}
				}

			}

			long finalizerQueueLength = 0;
			Long finalizerQueueLengthValue = null;
			Instance finalizerInstance;
			JavaClass finalizerClass = heap.getJavaClassByName("java.lang.ref.Finalizer");
			if (finalizerClass != null) {
				// The finalizer queue length is read from the static queue field's queueLength; a
				// missing class, field or value leaves it at 0.
				finalizerInstance = (Instance) finalizerClass.getValueOfStaticField("queue");
				if (finalizerInstance != null) {
					finalizerQueueLengthValue = (Long) finalizerInstance.getValueOfField("queueLength");
					if (finalizerQueueLengthValue != null) {
						finalizerQueueLength = finalizerQueueLengthValue.longValue();
					}
				}

			}

			HeapSummary heapSummary = heap.getSummary();

			long liveBytes = heapSummary.getTotalLiveBytes();
			long liveNoObjects = heapSummary.getTotalLiveInstances();

			List biggestObjects = heap.getBiggestObjectsByRetainedSize(nObj);

			JavaClass jclass;
			long javaClassId;
			long jClassesIntancesCount;
			int cnt = 0;

			for (int i = 0; i < biggestObjects.size(); i++) {
				Instance obj = (Instance) biggestObjects.get(i);
				long objid = obj.getInstanceId();
				long objNumber = obj.getInstanceNumber();
				// Retained size is kept as long, so values over Integer.MAX_VALUE stay exact.
				long retainedSize = obj.getRetainedSize();
				long shallowSize = obj.getSize();
				long reachableSize = obj.getReachableSize();
				// This is the share of live bytes the object retains: 300 MB retained out of 1000
				// MB live gives 30.0, which meets the default threshold and puts the object in the
				// leak list.
				double objLiveRatio = ((double) retainedSize / liveBytes) * 100d;

				jclass = obj.getJavaClass();
				jClassesIntancesCount = jclass.getAllInstancesSize();
				javaClassId = jclass.getInstancesCount();
				String className = jclass.getName();

				// An object of type java.lang.Class stands for a loaded class, so its id is looked
				// up as a class and the record reports that class instead; any failure drops the
				// object from both lists.
				if (className.equals("java.lang.Class")) {
					try {// 防止报错
						JavaClass valuejclass = heap.getJavaClassByID(objid);
						jClassesIntancesCount = valuejclass.getAllInstancesSize();
						javaClassId = valuejclass.getInstancesCount();
						className = valuejclass.getName();
						StringBuffer sb = new StringBuffer();
						// Record fields are separated by '~': class name, instance count, total
						// instance size in MB, retained size in MB, and the percentage.
						sb.append(className).append("~").append(javaClassId).append("~")
								.append(EgDbInfo.formatValue(jClassesIntancesCount / (1024d * 1024d))).append("~")
								.append(EgDbInfo.formatValue(retainedSize / (1024d * 1024d))).append("~")
								.append(EgDbInfo.formatValue(String.valueOf(objLiveRatio)));
						bigObjList.add(sb.toString());
						if (objLiveRatio >= Leakpercent) {
							leakList.add(sb.toString());
						}
					} catch (Exception e) {
					}
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(className).append("~").append(javaClassId).append("~")
							.append(EgDbInfo.formatValue(jClassesIntancesCount / (1024d * 1024d))).append("~")
							.append(EgDbInfo.formatValue(retainedSize / (1024d * 1024d))).append("~")
							.append(EgDbInfo.formatValue(String.valueOf(objLiveRatio)));

					bigObjList.add(sb.toString());
					if (objLiveRatio >= Leakpercent) {
						leakList.add(sb.toString());
					}
				}
			}

			int suspectsCnt = leakList.size();
			// The seven values are printed in the order HotSpotHeapDump's parser reads them, so
			// this order cannot change without changing that parser.
			System.out.println("SUCCESS:" + allClassesCnt + "," + gcRootsCnt + "," + suspectsCnt + "," + liveBytes
					+ "," + liveNoObjects + "," + classLoaderInstancesCount + "," + finalizerQueueLength);

			int bigObjListSize = bigObjList.size();
			String keyVal = "";
			for (int i = 0; i < bigObjListSize; i++) {
				keyVal = bigObjList.get(i);
				// BigObject lines come before LeakList lines, and every leak record also appears
				// as a BigObject record.
				System.out.println("BigObject:" + keyVal);
			}
			for (int i = 0; i < suspectsCnt; i++) {
				keyVal = leakList.get(i);
				System.out.println("LeakList:" + keyVal);
			}
		} catch (Exception e) {
			System.out.println("FAILURE");
			System.out.println("Exception while Parsing Heap File..");
			e.printStackTrace();
		}

	}

}
