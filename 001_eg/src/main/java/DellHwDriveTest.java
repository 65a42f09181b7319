/*
 * Reports seven SNMP measures for each physical disk and each virtual disk. getMeasure turns one
 * walked column into a map from row index to value. computeMeasures fetches all physical-disk and
 * virtual-disk columns up front, then runs two loops, over the rows of diskName and of
 * virtualDiskName, reading the other columns at the same row index. Sizes arrive as a whole part
 * plus a separate fraction column, which are combined before reporting. The working variables are
 * declared once for the whole method, so both loops and all rows share them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DellHwDriveTest extends EgSnmpGenericTest {
    public DellHwDriveTest(String[] args) {
        super(args);
        // Each row's list holds seven values for both kinds of disk.
        setMeasureCount(7);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }


    public void computeMeasures(Hashtable env) {
        Hashtable diskName = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.4.1.2");
        Hashtable virtualDiskName = getMeasure(".1.3.6.1.4.1.674.10893.1.20.140.1.1.2");

        Hashtable status = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.4.1.4");
        Hashtable diskSize = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.4.1.11");
        Hashtable diskSizeFraction = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.4.1.12");
        Hashtable diskFreeSize = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.4.1.17");
        Hashtable diskFreeSizeFraction = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.4.1.18");
        Hashtable diskUsedSize = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.4.1.19");
        Hashtable diskUsedSizeFraction = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.4.1.20");
        Hashtable rebuildProgress = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.4.1.23");
        Hashtable percentRevertible = getMeasure(".1.3.6.1.4.1.674.10893.1.20.130.4.1.29");
        Hashtable status1 = getMeasure(".1.3.6.1.4.1.674.10893.1.20.140.1.1.4");
        Hashtable vdSize = getMeasure(".1.3.6.1.4.1.674.10893.1.20.140.1.1.6");
        Hashtable vdSizeFraction = getMeasure(".1.3.6.1.4.1.674.10893.1.20.140.1.1.7");
        Hashtable freespace = getMeasure(".1.3.6.1.4.1.674.10893.1.20.140.1.1.8");
        Hashtable freespaceFrac = getMeasure(".1.3.6.1.4.1.674.10893.1.20.140.1.1.9");
        Hashtable readPolicy = getMeasure(".1.3.6.1.4.1.674.10893.1.20.140.1.1.19");

        // These start at -5 and are never reset per row; the virtual-disk free space relies on
        // that, as traced below.
        double diskSizee = -5.0;
        double diskFreeSizee = -5.0;
        double diskUsedSizee = -5.0;
        double rebuild = -5.0;
        double revert = -5.0;
        double percentUsed = -5.0;
        double freeSpace = -5.0;
        double freeSpaceFrac = -5.0;
        double sizee = -5.0;
        double sizeFrac = -5.0;
        double sizeee = -5.0;
        double freeSpaceee = -5.0;
        String pStatus = "";
        String statusOfDisk = "";
        String policy = "";
        String layOut = "";
        String size2 = "";

        Object object = null;
        // Physical disks: the measures are status, size, free size, used size, rebuild progress,
        // revertible percent and percent used, in that order.
        Enumeration powerKeys = diskName.keys();
        while (powerKeys.hasMoreElements()) {
            ArrayList measureList = new ArrayList();
            String oidnum = (String) powerKeys.nextElement();
            String powerName = (String) diskName.get(oidnum);
            statusOfDisk = (String) status.get(oidnum);
            String diskSizeValue = (String) diskSize.get(oidnum);
            String diskSizeFractionValue = (String) diskSizeFraction.get(oidnum);
            String diskFreeSizeValue = (String) diskFreeSize.get(oidnum);
            String diskFreeSizeFractionValue = (String) diskFreeSizeFraction.get(oidnum);
            String diskUsedSizeValue = (String) diskUsedSize.get(oidnum);
            String diskUsedSizeFractionValue = (String) diskUsedSizeFraction.get(oidnum);
            String rebuildProgressValue = (String) rebuildProgress.get(oidnum);
            String percentRevertibleValue = (String) percentRevertible.get(oidnum);

            // combine each value with its fractional part
            sizee = Double.parseDouble(diskSizeValue.trim());
            sizeFrac = Double.parseDouble(diskSizeFractionValue.trim());
            // The fraction is divided by 1024*1024 before being added: whole part 100 with
            // fraction 524288 gives 100.5, and a zero or negative fraction leaves the whole part
            // alone. The size, free and used columns must hold numbers for every disk row, since
            // they are parsed without checks.
            if (sizeFrac > 0) {
                sizeee = sizee + (sizeFrac / (1024 * 1024));
            } else {
                sizeee = sizee;
            }

            // Free size combines the same way, e.g. 40 with fraction 262144 gives 40.25.
            double diskFree = Double.parseDouble(diskFreeSizeValue.trim());
            double diskFreeFraction = Double.parseDouble(diskFreeSizeFractionValue.trim());
            if (diskFreeFraction > 0) {
                freeSpaceee = diskFree + (diskFreeFraction / (1024 * 1024));
            } else {
                freeSpaceee = diskFree;
            }

            // The combined used size ends up in diskSizee and is reported as the fourth measure.
            diskUsedSizee = Double.parseDouble(diskUsedSizeValue.trim());
            double diskUsedFraction = Double.parseDouble(diskUsedSizeFractionValue.trim());
            if (diskUsedFraction > 0) {
                diskSizee = diskUsedSizee + (diskUsedFraction / (1024 * 1024));
            } else {
                diskSizee = diskUsedSizee;
            }

            // Status codes 2 and 4 become 95 and 96, a missing value becomes -5, and any other
            // code is reported as is.
            if (statusOfDisk == null || statusOfDisk.length() == 0 || statusOfDisk.equalsIgnoreCase("NULL")) {
                measureList.add(new Double(-5));

            } else if (statusOfDisk.trim().equalsIgnoreCase("2")) {
                statusOfDisk = "95";
                measureList.add(new Double(statusOfDisk));

            } else if (statusOfDisk.trim().equalsIgnoreCase("4")) {
                statusOfDisk = "96";
                measureList.add(new Double(statusOfDisk));

            } else {
                measureList.add(new Double(statusOfDisk));
            }

            measureList.add(new Double(sizeee));
            measureList.add(new Double(freeSpaceee));

            measureList.add(new Double(diskSizee));
            // Rebuild progress and revertible percent may be absent; a missing, empty or "NULL"
            // value reports -5.
            if (rebuildProgressValue == null ||
                    rebuildProgressValue.length() == 0 ||
                    rebuildProgressValue.equalsIgnoreCase("NULL")) {
                measureList.add(new Double(-5));
            } else {

                measureList.add(new Double(rebuildProgressValue));
            }

            if (percentRevertibleValue == null ||
                    percentRevertibleValue.length() == 0 ||
                    percentRevertibleValue.equalsIgnoreCase("NULL")) {
                measureList.add(new Double(-5));
            } else {

                measureList.add(new Double(percentRevertibleValue));
            }

            // Percent used is used size over size times 100, e.g. 50 used of 200 gives 25; a
            // negative used size or a non-positive size reports -5.
            if (diskSizee >= 0 && sizeee > 0) {
                percentUsed = (diskSizee / sizeee) * 100;
            } else {
                percentUsed = -5;
            }

            measureList.add(new Double(percentUsed));
            System.out.println("[DellHwDriveTest]ArrayDisk Details==========>DiskName:" + powerName + "arrayList:" + measureList);
            // Recorded under the disk's name value from the diskName column.
            this.addNewMeasure(powerName, measureList);
        }
        Object object1 = null;
        // Virtual disks: the measures are status, size, -5, free space, read policy, -5 and the
        // free-space percentage, in that order. Status and read policy go straight into Double, so
        // they must be numeric.
        Enumeration keys111 = virtualDiskName.keys();
        while (keys111.hasMoreElements()) {
            ArrayList measureList = new ArrayList();
            String oidnumber = (String) keys111.nextElement();
            String virtualDisk = (String) virtualDiskName.get(oidnumber);
            String vdStatus = (String) status1.get(oidnumber);
            String vdSizeValue = (String) vdSize.get(oidnumber);
            String vdSizeFractionValue = (String) vdSizeFraction.get(oidnumber);
            String freespaceValue = (String) freespace.get(oidnumber);
            String freespaceFracValue = (String) freespaceFrac.get(oidnumber);
            String readPolicyValue = (String) readPolicy.get(oidnumber);


            // Size and its fraction are combined as for physical disks and must be present and
            // numeric.
            sizee = Double.parseDouble(vdSizeValue.trim());
            sizeFrac = Double.parseDouble(vdSizeFractionValue.trim());
            if (sizeFrac > 0) {
                sizeee = sizee + (sizeFrac / (1024 * 1024));
            } else {
                sizeee = sizee;
            }

            // free space keeps the previous value when the agent returns none
            if (freespaceValue != null && freespaceValue.length() > 0) {
                // The fraction is carried over from an earlier row the same way. The physical loop
                // never touches either variable, so if the first virtual disk lacks both, they
                // stay at -5, and both free space and the percentage report -5.
                freeSpace = Double.parseDouble(freespaceValue.trim());
            }
            if (freespaceFracValue != null && freespaceFracValue.length() > 0) {
                freeSpaceFrac = Double.parseDouble(freespaceFracValue.trim());
            }
            if (freeSpaceFrac > 0) {
                freeSpaceee = freeSpace + (freeSpaceFrac / (1024 * 1024));
            } else {
                freeSpaceee = freeSpace;
            }

            // This last measure divides free space, not used space, by the size: 30 free of 120
            // gives 25.
            if (freeSpaceee >= 0 && sizeee > 0) {
                percentUsed = (freeSpaceee / sizeee) * 100;
            } else {
                percentUsed = -5;
            }


            measureList.add(new Double(vdStatus));
            measureList.add(new Double(sizeee));
            measureList.add(new Double(-5));
            measureList.add(new Double(freeSpaceee));
            measureList.add(new Double(readPolicyValue));
            measureList.add(new Double(-5));

            measureList.add(new Double(percentUsed));

            System.out.println("[DellHwDriveTest]VirtualDisk Details==========>VirtualDiskName:" + virtualDisk + "arrayList:" + measureList);
            this.addNewMeasure(virtualDisk, measureList);
        }
    }

    /**
     * Empty on a failed SNMP command; otherwise maps each lhs entry to the rhs entry at the same
     * position.
     */
    public Hashtable getMeasure(String oid) {
        boolean flag = this.runSnmpCmdForOid(oid);
        Hashtable hlist = new Hashtable();
        String indexList = "";

        if (flag == true) {
            for (int i = 0; i < lhs.length; i++) {
                hlist.put(lhs[i], rhs[i]);
            }
        }
        return hlist;
    }

    /**
     * One pass with an empty environment table, then the program ends.
     */
    public static void main(String[] args) {
        DellHwDriveTest t = new DellHwDriveTest(args);
        Hashtable env = new Hashtable();
        t.computeMeasures(env);
    }
}
