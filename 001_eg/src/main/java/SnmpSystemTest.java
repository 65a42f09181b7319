/*
 * Polls several SNMP OIDs once per test cycle and reports six values for each row named by the
 * error OID. Four of the values are counters, turned into rates by dividing each change since the
 * last cycle by timeSinceLastTest. The other two are CPU readings, reported as read.
 * computeMeasures runs every query first, then walks the names. Each counter query diffs against a
 * per-key last sample held in an instance Hashtable, so rates need the same object across cycles,
 * and the first cycle reports -5 for all four rates. -5 is the no-data value throughout.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SnmpSystemTest extends EgSnmpGenericTest {
    private static String ssIoSentOid=".1.3.6.1.4.1.2021.11.57";
    private static String ssIoRcvOid=".1.3.6.1.4.1.2021.11.58";
    private static String ssSysInterruptsOid=".1.3.6.1.4.1.2021.11.59";
    private static String ssContextOid=".1.3.6.1.4.1.2021.11.60";
    private static String ssUserCpuOid=".1.3.6.1.4.1.2021.11.9";
    private static String ssSystemCpuOid=".1.3.6.1.4.1.2021.11.10";
    private static String ssErrorOid=".1.3.6.1.4.1.2021.11.2";
    /**
     * Six values are added per row in computeMeasures; this count and that list's order have to
     * stay in step.
     */
    private  static int numMeasures=6;
    /**
     * Last raw counter value per SNMP key, kept between cycles by getResults; there is one such
     * table for each counter OID.
     */
    Hashtable prevIoSent=new Hashtable();
    Hashtable prevIoRcv=new Hashtable();
    Hashtable prevSysInterrupts=new Hashtable();
    Hashtable prevContextSwitches=new Hashtable();
    public SnmpSystemTest(String[] passedParams) {
        super(passedParams);
        this.setMeasureCount(numMeasures);

    }
    private double getValue(int i) {
        // Parses rhs[i] as the value for row i. The result is -5 when there are no rows or the
        // text is not a number. Any exception from the read, such as an index past the end of rhs,
        // also falls back to -5.
        double dval=-5;
        if(lhs==null || lhs.length==0) return dval;
        try {
            dval=Double.parseDouble(rhs[i]);
        } catch (Exception ignored) {

        }

        return dval;
    }

    public void computeMeasures(Hashtable params) {
        // All six queries run before the loop, because each query's rows come out of lhs/rhs and
        // the loop only reads the saved tables.
        Hashtable ioSent=getResults(ssIoSentOid,prevIoSent);
        Hashtable ioRcv=getResults(ssIoRcvOid,prevIoRcv);
        Hashtable sysInterrupts=getResults(ssSysInterruptsOid,prevSysInterrupts);
        Hashtable contextSwitches=getResults(ssContextOid,prevContextSwitches);
        Hashtable userCpu=getResults(ssUserCpuOid);
        Hashtable sysCpu=getResults(ssSystemCpuOid);
        // Rows come from the error OID. Each name is 'key:value', and the part before the first
        // colon is the key used to look up the other tables.
        ArrayList names=getNames(ssErrorOid);
        if(names==null || names.size()<=0) return;
        for(int i=0;i<names.size();i++) {
            String nam=(String)names.get(i);
            int ind=nam.indexOf(":");
            if(ind<0) continue;
            String key=nam.substring(0,ind);
            ArrayList mvals=new ArrayList();
            Double def=new Double(-5.0);
            Double val;
            double dval;
            val=(Double)ioSent.get(key);
            if(val==null) {
                mvals.add(def);
            }  else {
                dval=val.doubleValue();
                // A -5 difference from getResults is reported as -5 and is not divided by time.
                if(timeSinceLastTest>0 && dval>=0) {
                    // Example: a difference of 60 with timeSinceLastTest 30 reports 2.0. A zero or
                    // negative interval reports -5 instead.
                    mvals.add(new Double(dval/timeSinceLastTest));
                } else {
                    mvals.add(new Double(-5));
                }
            }
            val=(Double)ioRcv.get(key);
            if(val==null) {
                mvals.add(def);
            }  else {
                dval=val.doubleValue();
                if(timeSinceLastTest>0 && dval>=0) {
                    mvals.add(new Double(dval/timeSinceLastTest));
                } else {
                    mvals.add(new Double(-5));
                }
            }
            val=(Double)sysInterrupts.get(key);
            if(val==null) {
                mvals.add(def);
            }  else {
                dval=val.doubleValue();
                if(timeSinceLastTest>0 && dval>=0) {
                    mvals.add(new Double(dval/timeSinceLastTest));
                } else {
                    mvals.add(new Double(-5));
                }
            }
            val=(Double)contextSwitches.get(key);
            if(val==null) {
                mvals.add(def);
            }  else {
                dval=val.doubleValue();
                if(timeSinceLastTest>0 && dval>=0) {
                    mvals.add(new Double(dval/timeSinceLastTest));
                } else {
                    mvals.add(new Double(-5));
                }
            }
            // CPU values are passed through with no differencing; a key missing from the table
            // gives -5.
            val=(Double)userCpu.get(key);
            if(val==null) {
                mvals.add(def);
            }  else {
                dval=val.doubleValue();
                mvals.add(new Double(dval));
            }
            val=(Double)sysCpu.get(key);
            if(val==null) {
                mvals.add(def);
            }  else {
                dval=val.doubleValue();
                mvals.add(new Double(dval));
            }


            // The full 'key:value' text is the measure name. Its six values come in the order
            // sent, received, interrupts, context switches, user CPU, system CPU.
            this.addNewMeasure(nam,mvals);
        }


    }

    private ArrayList getNames(String oid) {
        ArrayList keys=new ArrayList();
        // If the command fails or yields no rows, the list is empty and computeMeasures adds no
        // measures.
        if(!runSnmpCmdForOid(oid)) return keys;
        if(lhs==null || lhs.length==0) return keys;
        for(int i=0;i<lhs.length;i++) {
            keys.add(new StringBuffer().append(lhs[i]).append(":").append(rhs[i]).toString());
        }
        return keys;
    }

    private Hashtable getResults(String oid,Hashtable prevSamples) {
        Hashtable diffs=new Hashtable();
        if(!runSnmpCmdForOid(oid)) return diffs;
        if(lhs==null || lhs.length==0) return diffs;
        for(int i=0;i<lhs.length;i++) {
            double curval=getValue(i);
            double lastval=-1;
            double outval=-5;
            // Example: previous 100 and current 160 give 60. Current 90 gives a negative
            // difference, which is reported as -5. A key seen for the first time also gives -5.
            Double lastValue=((Double)prevSamples.get(lhs[i]));
            if(lastValue!=null) {
                lastval=lastValue.doubleValue();
                outval=curval-lastval;
                if(outval<0) outval=-5;
            }
            // The current sample is stored even when the reported difference is -5, so the next
            // cycle diffs against it.
            prevSamples.put(lhs[i],new Double(curval));
            diffs.put(lhs[i],new Double(outval));
        }
        return diffs;

    }

    private Hashtable getResults(String oid) {
        Hashtable values=new Hashtable();
        if(!runSnmpCmdForOid(oid)) return values;
        if(lhs==null || lhs.length==0) return values;
        // Keys are lhs entries; if a key repeats, the last row's value is the one kept.
        for(int i=0;i<lhs.length;i++) {
            double curval=getValue(i);
            values.put(lhs[i],new Double(curval));
        }
        return values;

    }






}
