/*
 * Builds one measure row per sensor entry from three SNMP tables (info, value and status) and
 * names each row from the info text, optionally prefixed with the owning member's name from a
 * fourth table. computeMeasures first scans the member table for repeated member names and the
 * info table for repeated info texts, and stores the results in duplicateMemFlag and dflag. Both
 * flags then decide how each row key is composed. Value and status fill the two measures, with -5
 * for missing or blank entries.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

class EqlTempStTest extends EgSnmpGenericTest {
    /**
     * True when at least two sensor entries share an info text in the latest scan.
     */
    boolean dflag;
    /**
     * Set to true when two member indexes map to the same member name. Only the constructor sets
     * it to false, so once true it stays true for later runs of the same object.
     */
    boolean duplicateMemFlag;
    
    public EqlTempStTest(final String[] args) {
        super(args);
        this.dflag = true;
        this.duplicateMemFlag = false;
        this.isDynamicInfoTest = true;
        this.snmpPortNo = this.getValueForParam("snmpPort");
        this.snmpVersion = this.getValueForParam("snmpVersion");
        this.community = this.getValueForParam("snmpCommunity");
        final String debugStr = this.getValueForParam("debug");
        if (debugStr == null) {
            this.debug = false;
        }
        if (debugStr != null && (debugStr.equalsIgnoreCase("true") || debugStr.equalsIgnoreCase("yes"))) {
            this.debug = true;
        }
        this.setMeasureCount(2);
    }
    
    public void computeMeasures(final Hashtable input) {
    	
        final Hashtable mIdandInfo = this.getMeasure(".1.3.6.1.4.1.12740.2.1.6.1.2");
        final Hashtable mIdandValue = this.getMeasure(".1.3.6.1.4.1.12740.2.1.6.1.3");
        final Hashtable mIdAndStatus = this.getMeasure(".1.3.6.1.4.1.12740.2.1.6.1.4");
        final Hashtable memberAndMemberIndex = this.getMeasure(".1.3.6.1.4.1.12740.2.1.1.1.9");
        
        if (this.debug) {
            System.out.println("[EqlTempStTest]infoTable===>" + mIdandInfo);
            System.out.println("[EqlTempStTest]valueTable===>" + mIdandValue);
            System.out.println("[EqlTempStTest]stateTable===>" + mIdAndStatus);
        }
        
        String memberIndex = "";
        // memberIndexList collects each index once, while memberList keeps every name so that a
        // repeated name can be detected.
        final Iterator iterator = memberAndMemberIndex.keySet().iterator();
        final ArrayList memberIndexList = new ArrayList();
        final ArrayList memberList = new ArrayList();
        while (iterator.hasNext()) {
            memberIndex = (String)iterator.next();
            final String member = (String)memberAndMemberIndex.get(memberIndex);
            if (!memberIndexList.contains(memberIndex)) {
                memberIndexList.add(memberIndex);
            }
            if (memberList.contains(member)) {
                this.duplicateMemFlag = true;
            }
            memberList.add(member);
        }
        // dflag is set when two sensors share the same info value
        final ArrayList infoValueList = new ArrayList();
        for (final String midKey : (Set<String>)mIdandInfo.keySet()) {
            final String infoVal = (String)mIdandInfo.get(midKey);
            if (infoValueList.contains(infoVal)) {
                this.dflag = true;
                break;
            }
            // Reset on each new value, so dflag ends true only if the loop broke on a repeat. With
            // an empty info table, it keeps its prior value.
            this.dflag = false;
            infoValueList.add(infoVal);
        }
        String suffix_oid = "";
        String result_suffix = "";
        String oidKey = "";
        String valuePart = "";
        String auxD = "";
        
        
        final Enumeration enume = mIdandInfo.keys();
        while (enume.hasMoreElements()) {
            final ArrayList measureList = new ArrayList();
            final String mId = (String)enume.nextElement();
            final String mIdValue = (String)mIdandInfo.get(mId);
            // For an index such as "5.3", suffix_oid is "5" and result_suffix is ".3", dot
            // included.
            suffix_oid = mId.substring(0, mId.lastIndexOf("."));
            result_suffix = mId.substring(mId.lastIndexOf("."), mId.length());
            // Without member data, the last index component tells repeated info texts apart: info
            // "Temp" at "5.3" becomes "Temp_3".
            if (memberIndexList.isEmpty() || memberIndexList == null) {
                if (this.dflag) {
                    auxD = mId.substring(mId.lastIndexOf(".") + 1, mId.length());
                    oidKey = mIdValue + "_" + auxD;
                }
                else {
                    oidKey = mIdValue;
                }
            }
            else if (memberIndexList != null && memberIndexList.size() > 0) {
                // The sensor suffix is folded in only when both info texts and member names
                // repeat, for example ".3_Temp".
                if (this.dflag) {
                    if (this.duplicateMemFlag) {
                        valuePart = result_suffix + "_" + mIdValue;
                    }
                    else {
                        valuePart = mIdValue;
                    }
                }
                else {
                    valuePart = mIdValue;
                }
                // Finds the member whose index equals either the sensor index's prefix or the
                // whole index, and takes that member's name. If none matches, result_suffix keeps
                // the ".3"-style suffix.
                for (int j = 0; j < memberIndexList.size(); ++j) {
                    final String memberIndexKey = (String)memberIndexList.get(j);
                    if (suffix_oid.equals(memberIndexKey)) {
                        result_suffix = (String)memberAndMemberIndex.get(memberIndexKey);
                        break;
                    }
                    if (mId.equals(memberIndexKey)) {
                        result_suffix = (String)memberAndMemberIndex.get(memberIndexKey);
                        break;
                    }
                }
                // Example: member index "5" named "grp1" and info "Temp" at "5.3" gives
                // "grp1:Temp".
                oidKey = result_suffix + ":" + valuePart;
            }
            String value1 = (String)mIdandValue.get(mId);
            String agStatus = (String)mIdAndStatus.get(mId);
            if (value1 == null || value1.trim().length() <= 0) {
                value1 = "-5";
            }
            if (agStatus == null || agStatus.trim().length() <= 0) {
                agStatus = "-5";
            }
            measureList.add(new Double(value1));
            measureList.add(new Double(agStatus));
            if (this.debug) {
                System.out.println("[EqlTempStTest]info===>" + oidKey + "     value====>" + measureList);
            }
            this.addNewMeasure(oidKey, measureList);
        }
    }
    
    /**
     * Rows whose left side starts with a dot are dropped, and a failed command returns an empty
     * table rather than null.
     */
    public Hashtable getMeasure(final String oidStr) {
        final boolean suc = this.runSnmpCmdForOid(oidStr);
        final Hashtable result = new Hashtable();
        final String key = "";
        final String value = "";
        if (suc) {
            for (int i = 0; i < this.lhs.length; ++i) {
                if (!this.lhs[i].startsWith(".")) {
                    result.put(this.lhs[i], this.rhs[i]);
                }
            }
        }
        return result;
    }
    
    public static void main(final String[] args) {
        final EqlTempStTest eqlTempStTest = new EqlTempStTest(args);
        eqlTempStTest.computeMeasures(new Hashtable());
    }
}
