/*
 * Reports four values read from single SNMP objects: CPU load, total memory, used memory and a
 * number taken from the system description text. getMeasure returns the reply as text. Missing or
 * blank replies become -5, and the four Doubles are added as one measure list.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 *系统服务测试
 */
class IbSystemTest extends EgSnmpGenericTest {

   public IbSystemTest(String params[])
    {
        super(params);
        // Four matches the four Doubles added to valueList, in the order CPU, total memory, used
        // memory, description.
        setMeasureCount(4);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }


    public void computeMeasures(Hashtable params) {
        try {
            // 测试CPU负载
            String cpuLoadValue = getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.8.1.1");

            // 测试总内存
            String totalMemory = getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.8.2.1");
            // 测试已使用内存
            String usedMemory = getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.8.3.1");
            // 获取系统描述
            String deviceName = getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.1");

            // 当获取不到CPU负载信时，赋默认值
            if (cpuLoadValue == null || cpuLoadValue.trim().length() == 0) {
                cpuLoadValue = "-5";
            }
            // 当获取不到内存信时，赋默认值
            if (totalMemory == null || totalMemory.trim().length() == 0) {
                totalMemory = "-5";
            }
            // 当获取不到已使用的内存信时，赋默认值
            if (usedMemory == null || usedMemory.trim().length() == 0) {
                usedMemory = "-5";
            }
            // 处理系统描述
            if(deviceName!=null&&deviceName.trim().length()>0){
                // Keeps the text from the first "+" up to, but not including, the first ".". For
                // "ab+12.3", plus is 2 and point is 5, giving "+12", which parses as 12. If the
                // first "." comes before the "+", substring throws and the outer catch drops the
                // whole poll.
                int plus=deviceName.indexOf("+");
                int point=deviceName.indexOf(".");
                if(plus>=0&&point>=0){
                   deviceName=deviceName.substring(plus,point);
                }
            }
            // 如果无法获取系统描述，赋默认值
            if (deviceName == null || deviceName.length() == 0) {
                deviceName = "-5";
            }

            ArrayList valueList = new ArrayList();
            // All four values must parse as numbers. Text left in deviceName that does not parse
            // is recorded as the default value -5.
            valueList.add(new Double(cpuLoadValue));
            // Unlike deviceName, these three values have no fallback: a non-numeric reply throws
            // into the outer catch, and nothing is reported for the poll.
            valueList.add(new Double(totalMemory));
            valueList.add(new Double(usedMemory));
            Double deviceValue;
            try {
                deviceValue = new Double(deviceName);
            } catch (NumberFormatException nfe) {
                deviceValue = new Double("-5");
            }
            valueList.add(deviceValue);
            System.out.println("[IbSystemTest]  value===>"+valueList);

            addNewMeasure(valueList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据OID获取返回值
     *
     * @param oid OID OBject，用于设备信息的定位
     * @return 返回设备信息
     */
    public String getMeasure(String oid) {
        /*获得OID返回内容*/
        boolean snmpResult = runSnmpCmdForOid(oid);
        String firstPart = "";
        String retVal = "";
        if (snmpResult) {
            // When several entries without a leading "." come back, the last one wins. If the
            // command fails, the empty string is returned.
            for (int i = 0; i < lhs.length; i++) {
                if (!lhs[i].startsWith(".")) {
                    String start = lhs[i];
                    retVal = rhs[i];
                }
            }
        } // end if
        return retVal;
    }
}
