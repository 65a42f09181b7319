/*
 * Gathers JVM configuration text (VM name, vendor, version, JIT compiler, arguments, paths and
 * maximum heap) and reports it as eleven text measures. In JMX mode a JvmHelperThread fetches a
 * keyed table, which is polled until it is done or timed out. In SNMP mode three queries fill the
 * values from row suffixes, and list rows are joined or formatted into single strings. When
 * neither mode succeeds, it sets configError and reports nothing.
 */
import com.eg.EgUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class JvmConfigInfo_cf extends JVMInstrumentation {

    /**
     * Must equal the eleven values added at the end of computeMeasures.
     */
    private int measurecount = 11;
    /**
     * Root of the runtime table whose row suffixes are matched in the SNMP branch; the compiler
     * and max-heap OIDs are queried only after this one succeeds.
     */
    private static String jvmRuntimeOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.4";
    private static String jvmCompilerOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.5";
    private static String jvmMaxHeapOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.2.13";

    public JvmConfigInfo_cf(String[] data) {
        super(data);

        this.setConfigInfoTestFlag(false);
        this.setMeasureCount(measurecount);
    }

    public void computeMeasures(Hashtable ht) {

        ArrayList measureList = new ArrayList();

        String vm = new String();
        String version = new String();
        String vendor = new String();
        String jitCompiler = new String();
        String maxHeapSize = new String();
        String vmArgs = new String();
        String classPath = new String();
        String libraryPath = new String();
        String bootClassPath = new String();
        boolean status = false;
        Hashtable hashtable = null;
        String javaVersion = new String();
        String javaArchitecture = new String();

        ArrayList arguments = null;
        ArrayList classpathArr = null;
        ArrayList librarypathArr = null;
        ArrayList bootclasspathArr = null;

        // Both flags are cleared on each run, so a success from an earlier run cannot hide a
        // failure in this one.
        isJmxSuccess = false;
        isSnmpSuccess = false;

        if (!this.isSnmp) {
            JvmHelperThread runnable = new JvmHelperThread(this.entity, this, this.urlStr, this.userName, this.password);
            long sleepInterval = 250L;
            long maxTime = timeout;
            long startTime = System.currentTimeMillis();
            long elapsedTime = 0L;
            int j = 0;
            int loop = 5;
            int newStatus = 0;

            // Uses the same polling scheme as JvmClassInfoTest: 250 ms steps, a clock re-read on
            // every fifth step, and a shortened final step so that the wait ends at the timeout.
            while(true) {
                suspendForPeriod(sleepInterval);
                if (runnable.isDone()) {
                    newStatus = runnable.getStatusCode();
                    status = runnable.isStatus();
                    hashtable = runnable.getResult();
                    break;
                }
                ++j;
                if (j >= loop) {
                    j = 0;
                    elapsedTime = System.currentTimeMillis() - startTime;
                } else {
                    elapsedTime += sleepInterval;
                }
                if (elapsedTime >= maxTime || sleepInterval <= 0L) {
                    runnable.closeJVMconnectionWhenInterrupt();
                    break;
                }
                long tempTime = maxTime - elapsedTime;
                if (tempTime < sleepInterval) {
                    sleepInterval = tempTime;
                }
            }

            // A helper failure or timeout returns at once, without setting configError and without
            // adding any measures.
            if (newStatus != 100 || !status) {
                return;
            }
            try {
                if (hashtable != null && hashtable.size() > 0) {
                    // A key missing from the table leaves null in that field; for the heap, this
                    // becomes - further down.
                    vm = (String) hashtable.get("Virtual_machine");
                    version = (String) hashtable.get("Version");
                    vendor = (String) hashtable.get("Vendor");
                    jitCompiler = (String) hashtable.get("JIT_compiler");
                    vmArgs = (String) hashtable.get("VM_arguments");
                    classPath = (String) hashtable.get("Classpath");
                    libraryPath = (String) hashtable.get("Librarypath");
                    bootClassPath = (String) hashtable.get("Boot_classpath");
                    maxHeapSize = (String) hashtable.get("Max_heap_size");
                    javaVersion = (String) hashtable.get("Java_version");
                    javaArchitecture = (String) hashtable.get("Java_architecture");

                    this.isJmxSuccess = true;
                }
            } catch (Exception e) {
                System.out.println(e.toString() + " in " + this.entity + " JMX mode...");
            }
        } else {
            try {
                arguments = new ArrayList();
                classpathArr = new ArrayList();
                librarypathArr = new ArrayList();
                bootclasspathArr = new ArrayList();
                if (runSnmpCmdForOid(jvmRuntimeOID)) {

                    // Success of the runtime walk alone sets the flag, and a failure of either
                    // follow-up query clears it again. Because the JMX flag is false here, the run
                    // then ends as a config error.
                    isSnmpSuccess = true;

                    for (int a = 0; a < lhs.length; a++) {
                        // Scalar rows are matched exactly, while startsWith collects every row of
                        // the argument and path lists in the order they are returned.
                        if (lhs[a].equals("2.0")) {
                            vm = getRHS(a);
                        } else if (lhs[a].equals("3.0")) {
                            vendor = getRHS(a);
                        } else if (lhs[a].equals("4.0")) {
                            version = getRHS(a);
                        } else if (lhs[a].startsWith("20.1")) {
                            arguments.add(getRHS(a));
                        } else if (lhs[a].startsWith("21.1")) {
                            bootclasspathArr.add(getRHS(a));
                        } else if (lhs[a].startsWith("22.1")) {
                            classpathArr.add(getRHS(a));
                        } else if (lhs[a].startsWith("23.1")) {
                            librarypathArr.add(getRHS(a));
                        }
                    }

                    if (runSnmpCmdForOid(jvmCompilerOID)) {

                        for (int b = 0; b < lhs.length; b++) {

                            if (lhs[b].equals("1.0")) {
                                jitCompiler = getRHS(b);
                            }
                        }
                    } else {
                        isSnmpSuccess = false;
                    }

                    if (runSnmpCmdForOid(jvmMaxHeapOID)) {

                        for (int c = 0; c < lhs.length; c++) {

                            // The max-heap value is read from the row whose suffix is exactly 0.
                            if (lhs[c].equals("0")) {
                                maxHeapSize = getRHS(c);
                            }
                        }
                    } else {
                        isSnmpSuccess = false;
                    }

                    if (arguments != null && arguments.size() > 0) {
                        // Arguments are joined with single spaces, so rows -Xmx512m and -server
                        // give "-Xmx512m -server".
                        for (int d = 0; d < arguments.size(); d++) {
                            String arg_str = (String) arguments.get(d);
                            if (d == 0) {
                                vmArgs = arg_str;
                            } else {
                                vmArgs = vmArgs + " " + arg_str;
                            }
                        }
                    }

                    // format the collected classpath, library path and boot classpath entries
                    classPath = formatString(classpathArr).toString();
                    libraryPath = formatString(librarypathArr).toString();
                    bootClassPath = formatString(bootclasspathArr).toString();
                }

            } catch (Exception e) {
                System.out.println(e.toString() + " in " + this.entity + " SNMP mode...");
            }
        }

        if (!isSnmpSuccess && !isJmxSuccess) {
            // No measures are added when configError is set.
            configError = true;
        } else {

            // Blank or missing heap text becomes -; otherwise it is converted from B to MB through
            // EgUtils.convertMemoryValues.
            if (maxHeapSize != null && maxHeapSize.trim().length() > 0) {

                maxHeapSize = EgUtils.convertMemoryValues(maxHeapSize, "B", "MB");
            } else {

                maxHeapSize = "-";
            }

            // The order of these eleven adds sets which measure each value fills. javaVersion and
            // javaArchitecture are only filled in JMX mode, so SNMP mode reports them as empty
            // strings.
            measureList.add(vm);
            measureList.add(version);
            measureList.add(vendor);
            measureList.add(jitCompiler);
            measureList.add(vmArgs);
            measureList.add(pathString(classPath));
            measureList.add(pathString(libraryPath));
            measureList.add(pathString(bootClassPath));
            measureList.add(maxHeapSize);
            measureList.add(javaVersion);
            measureList.add(javaArchitecture);
            addNewMeasure(measureList);
        }
    }
}
