/*
 * Reports nine health readings per system over SNMP, from either a Dell or a Compaq query path.
 * computeMeasures picks the path from isDell and isCpq, which the runners set themselves from
 * whether their first query answered. Later calls can therefore skip the path that did not
 * respond. getValue and getCpqValue turn the raw reply in rhs into availability values; both read
 * whatever the most recent runSnmpCmdForOid call left behind.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HwStatusTest extends EgSnmpGenericTest {
    private static String oid  = ".1.3.6.1.4.1.674.10892.1.200.10.1";
    private boolean isDell = false;
    private boolean isCpq = false;
    /**
     * Both paths must add exactly this many values per row, in the same order.
     */
    private static int numMeasures = 9;
    private static String oid1 = ".1.3.6.1.4.1.232.6.2.6.1";
        private static String oid2 = ".1.3.6.1.4.1.232.6.2.6.3";
        private static String oid3 = ".1.3.6.1.4.1.232.6.2.6.5";
        private static String oid4 = ".1.3.6.1.4.1.232.6.2.6.4";
    private static String oid5 = ".1.3.6.1.4.1.232.6.2.9.1";
    private static String oid6 = ".1.3.6.1.4.1.232.6.2.14.4";
    public HwStatusTest(String args[])
    {
        super(args);
        setMeasureCount(numMeasures);
	isDynamicInfoTest=true;
    }
    // maps a Dell status code to an availability value
    private double getValue(int index)
    {
        // The check is on lhs, but the value is read from rhs at the same index.
        if(lhs == null || lhs.length == 0) {
            return -5.0;
        }
        double val = -5.0;
        try {
            val = Double.parseDouble(rhs[index]);
        } catch(Exception e) {
            val = -5.0;
        }
        // A negative reading or a parse failure becomes -5, which the next test then maps to -1.0,
        // the same as any code up to 2. Codes 3, 4 and 5/6 give 1.0, 2.0 and 3.0, and any other
        // value above 2, such as 7, gives -5.0.
        if (val < 0)
            val=-5.0 ;
        if (val <=2 ) {
            return -1.0;
        } else if (val == 3) {
            return 1.0;
        } else if (val == 4) {
            return 2.0;
        } else if (val == 5 || val == 6) {
            return 3.0;
        }
        return -5.0;
    }
    // maps a Compaq status code to an availability value
    private double getCpqValue(int index)
    {
        if(lhs == null || lhs.length == 0) {
            return -5.0;
        }
        double val = -5.0;
        try {
            val = Double.parseDouble(rhs[index]);
        } catch(Exception e) {
            val = -5.0;
        }
        // Here a negative or unparsable value falls into the first branch and yields 1.0; 3 gives
        // 2.0, and every value above 2 other than 3 gives 3.0.
        if (val < 0)
            val=-5.0 ;
        if (val <=2 ) {
            return 1.0;
        } else if (val == 3) {
            return 2.0;
        } else {
            return 3.0;
        }
    }
    public void computeMeasures( Hashtable params )
    {
        boolean matched = false;
        if(isDell ||isCpq)
            matched=true;
        // matched is computed once, before any runner resets a flag. On a first call both flags
        // are false, so both paths run. After that, a set isDell runs only the Dell path, and a
        // set isCpq with isDell clear runs only the Compaq path.
        if(isDell ||!matched)
            runDellStatusTest();
        if((!isDell && isCpq) ||!matched)
            runCpqStatusTest();
    }

    private void runCpqStatusTest()
    {
        isCpq = false;
        // isCpq follows only whether oid1 answers; the later queries just fill in values and fall
        // back to -5 when they fail.
        if(runSnmpCmdForOid( oid1 )) {
            isCpq = true;
            double cpuval = getCpqValue(0);
            double disablePFVal=-5.0;
            // Each getCpqValue(0) reads the first row of the query directly before it, so every
            // runSnmpCmdForOid and getCpqValue pair must stay adjacent.
            if(runSnmpCmdForOid( oid5 ))
                disablePFVal=getCpqValue(0);
            // Row order: CPU, -5, oid5 value, -5, -5, voltage-regulator value, oid2 value, oid6
            // value, -5, which is nine entries in all.
            ArrayList attrs = new ArrayList();
            attrs.add(new Double(cpuval));
            attrs.add(new Double(-5.0));
            attrs.add(new Double(disablePFVal));

            attrs.add(new Double(-5.0));
            attrs.add(new Double(-5.0));

            double vrmVal =-5.0;
            if(runSnmpCmdForOid( oid3 ))
                vrmVal = getCpqValue(0);
            // Only 2.0 or 3.0 from oid3 is kept. Otherwise oid4 is queried, and if oid4 also
            // fails, the oid3 result (1.0 or -5) stays.
            if (vrmVal > 1)
                attrs.add(new Double(vrmVal));
            else
            {
                if(runSnmpCmdForOid( oid4 ))
                    vrmVal = getCpqValue(0);
                attrs.add(new Double(vrmVal));

            }
            double pcivoltVal =-5.0;

            if(runSnmpCmdForOid( oid2 ))
                pcivoltVal= getCpqValue(0);
            attrs.add(new Double(pcivoltVal));
            double EthernetValue =-5.0;
            if(runSnmpCmdForOid( oid6 ))
                EthernetValue = getCpqValue(0);
            attrs.add(new Double(EthernetValue));

            attrs.add(new Double(-5.0));
            // Added without an instance key, as a single row.
            addNewMeasure(attrs );
        } else {
            isCpq = false;
        }
    }
    private void runDellStatusTest()
    {
        double val2 = -5.0;
        double val4 = -5.0;
        double val9 = -5.0;
        double val12= -5.0;
        double val15= -5.0;
        double val21= -5.0;
        double val24= -5.0;
        double val27= -5.0;
        double val30= -5.0;
        
        Hashtable L2Hashtable=new Hashtable();
        Hashtable L4Hashtable=new Hashtable();
        Hashtable L9Hashtable=new Hashtable();
        Hashtable L12Hashtable=new Hashtable();
        Hashtable L15Hashtable=new Hashtable();
        Hashtable L21Hashtable=new Hashtable();
        Hashtable L24Hashtable=new Hashtable();
        Hashtable L27Hashtable=new Hashtable();
        Hashtable L30Hashtable=new Hashtable();
        
        isDell = false;
        // One walk of oid returns every column; each lhs entry is a column prefix followed by the
        // instance index.
        if(runSnmpCmdForOid( oid )) {
            if( lhs == null )
                return;
            isDell = true;
            
            // group the values by column prefix, keyed by the remaining instance index
            for( int i=0; i < lhs.length; i++ )
            {
                // The trailing dot in each prefix keeps "2." from matching "21." or "24." entries.
                // Two-digit prefixes cut three characters, so "12.1.1" is stored in L12Hashtable
                // under "1.1". The val fields keep only the last value seen for each column.
                if(lhs[i].startsWith("2.")) {
                        val2 = getValue(i);L2Hashtable.put(lhs[i].substring(2),new Double(val2));
                } else
                if(lhs[i].startsWith("4.")) {
                        val4 = getValue(i);L4Hashtable.put(lhs[i].substring(2),new Double(val4));
                } else
                if(lhs[i].startsWith("9.")) {
                        val9 = getValue(i); L9Hashtable.put(lhs[i].substring(2),new Double(val9));
                } else
                if(lhs[i].startsWith("12.")) {
                        val12 = getValue(i); L12Hashtable.put(lhs[i].substring(3),new Double(val12));
                } else
                if(lhs[i].startsWith("15.")){
                        val15 = getValue(i);L15Hashtable.put(lhs[i].substring(3),new Double(val15));
                } else
                if(lhs[i].startsWith("21.")) {
                        val21 = getValue(i);L21Hashtable.put(lhs[i].substring(3),new Double(val21));
                } else
                if(lhs[i].startsWith("24.")) {
                        val24 = getValue(i);L24Hashtable.put(lhs[i].substring(3),new Double(val24));
                } else
                if(lhs[i].startsWith("27.")) {
                        val27 = getValue(i);L27Hashtable.put(lhs[i].substring(3),new Double(val27));
                } else
                if(lhs[i].startsWith("30.")){
                        val30 = getValue(i); L30Hashtable.put(lhs[i].substring(3),new Double(val30));
                }
            }
            Enumeration enm = L2Hashtable.keys();
            // With exactly one instance in column 2, the last-seen value of every column forms a
            // single unkeyed row; with none, the loop below adds nothing.
            if(L2Hashtable.size() == 1) {
                ArrayList list = new ArrayList();
                list.add(new Double(val2));
                list.add(new Double(val4));
                list.add(new Double(val9));
                list.add(new Double(val12));
                list.add(new Double(val15));
                list.add(new Double(val21));
                list.add(new Double(val24));
                list.add(new Double(val27));
                list.add(new Double(val30));
                addNewMeasure(list);
                return;
            }
            // One keyed row per instance found in column 2; a column that lacks that key
            // contributes -5.0 through getDouble.
            while(enm.hasMoreElements()) {
                String key = (String)enm.nextElement();
                ArrayList list = new ArrayList();
                list.add(getDouble(L2Hashtable,key));
                list.add(getDouble(L4Hashtable,key));
                list.add(getDouble(L9Hashtable,key));
                list.add(getDouble(L12Hashtable,key));
                list.add(getDouble(L15Hashtable,key));
                list.add(getDouble(L21Hashtable,key));
                list.add(getDouble(L24Hashtable,key));
                list.add(getDouble(L27Hashtable,key));
                list.add(getDouble(L30Hashtable,key));

                addNewMeasure(key,list);
        }
        
        } else {
            isDell = false;
        }
    }
    private Double getDouble(Hashtable table, String key)
    {
        // A missing key gives a new -5.0 instead of null, so every row keeps all nine values.
        Double dbl = (Double)table.get(key);
        if(dbl == null) dbl = new Double(-5.0);
        return dbl;
    }
}
