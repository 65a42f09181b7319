/*
 * Turns one SNMP walk of a table into seven measures per table row. computeMeasures walks oid,
 * then routes each name in lhs by its leading column number and reads the number at the same index
 * of rhs through getValue. Counter columns become rates by comparing each reading with the one
 * stored for the same row in the five instance fields on the previous call, so those fields must
 * live across calls and a row's first call yields -5.0 rates. Each row that has the column kept in
 * currentValues is then passed to addNewMeasure, with its last dot turned into a colon.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class F5VirtualAddrTest extends EgSnmpGenericTest {
    // Increment this for every measure we are going to return for the current objectType
    private static String oid = ".1.3.6.1.4.1.3375.1.1.2.2.1";
    /**
     * Must equal the seven values added to each list in computeMeasures, in the order state, in
     * traffic, out traffic, in packets, out packets, current value, connections.
     */
    private static int numMeasures = 7;
    /**
     * Each map holds the raw counter reading from the previous call, keyed by row suffix; entries
     * are only put, never removed.
     */
    private Hashtable inTraffic = new Hashtable();
    private Hashtable outTraffic = new Hashtable();
    private Hashtable inPackets = new Hashtable();
    private Hashtable outPackets = new Hashtable();
    private Hashtable conns = new Hashtable();
    /**
     * Divisor of 1,048,576 applied only to the two traffic counters; packet and connection
     * counters are divided by time alone.
     */
    private static double bToMb = 1024.0 * 1024.0;

    public F5VirtualAddrTest( String[] args ) {
        super(args);
        // Passes numMeasures, the length of each list later given to addNewMeasure.
        setMeasureCount(numMeasures);
    }

    /**
     * -5.0 is the marker for no usable value throughout. The guard tests lhs, not rhs; any
     * exception, such as a non-numeric string or an index past the end of rhs, is swallowed and
     * -5.0 is returned.
     */
    private double getValue(int i){
        if( lhs == null || lhs.length == 0)
            return -5.0;
                
        double r = -5.0;
        try {
            r = Double.parseDouble(rhs[i]);
        } catch (Exception e) {
        }
        return r;
    }
    
    public void computeMeasures( Hashtable params ){
        // These maps live for one call only and are keyed by the name after its column prefix, so
        // values from different columns for one row meet under one key.
        Hashtable states = new Hashtable();
        Hashtable outPacketRates = new Hashtable();
        Hashtable inPacketRates = new Hashtable();
        Hashtable inTrafficRates = new Hashtable();
        Hashtable outTrafficRates = new Hashtable();
        Hashtable connRates = new Hashtable();
        Hashtable currentValues = new Hashtable();

        // If the walk fails, every map stays empty and the output loop adds nothing.
        if( runSnmpCmdForOid(oid) ){
            if( lhs == null )
                return;
            
            double currVal = -5.0;
            for( int i=0; i<lhs.length; i++){
                // The tests cannot overlap because every two-digit prefix starts with '1'.
                // substring(2) strips one-digit prefixes such as "2." and substring(3) strips
                // two-digit ones. The state is stored raw and mapped in the output loop.
                if(lhs[i].startsWith("2.")){
                    states.put(lhs[i].substring(2), new Double(getValue(i)));
                } else if(lhs[i].startsWith("8.")){
                    currVal = getValue(i);
                    String instance = lhs[i].substring(2);
                    Double prev = (Double) inTraffic.get(instance);
                    double prevVal = -5.0;
                    if(prev != null)
                        prevVal = prev.doubleValue();

                    double val = -5.0;
                    // A negative previous value means the row is new or its last read failed; a
                    // negative current value means the parse failed. Either way the rate is -5.0.
                    // The -5.0 reading is still stored, so the next call also gives -5.0 for this
                    // row.
                    if( prevVal < 0.0 || currVal < 0.0 )
                        val = -5.0;
                    else {
                        // Example: previous 10,485,760, current 31,457,280 and timeSinceLastTest
                        // 10 give diff 20.0 and rate 2.0. A counter that drops, as after a reset,
                        // makes diff negative and the rate -5.0.
                        double diff = (currVal - prevVal)/bToMb;
                        if(timeSinceLastTest > 0.0 && diff >= 0.0) {
                            val = diff/timeSinceLastTest;
                        } else {
                            val = -5.0; // This scenario is unlikely
                        }
                    }
                    inTrafficRates.put(instance, new Double(val));
                    inTraffic.put(instance, new Double(currVal));
                } else if (lhs[i].startsWith("9.")){
                    currVal = getValue(i);
                    String instance = lhs[i].substring(2);
                    Double prev = (Double) outTraffic.get(instance);
                    double prevVal = -5.0;
                    if(prev != null)
                        prevVal = prev.doubleValue();

                    double val = -5.0;
                    if( prevVal < 0.0 || currVal < 0.0 )
                        val = -5.0;
                    else {
                        double diff = (currVal - prevVal)/bToMb;
                        if(timeSinceLastTest > 0.0 && diff >= 0.0) {
                            val = diff/timeSinceLastTest;
                        } else {
                            val = -5.0; // This scenario is unlikely
                        }
                    }
                    outTrafficRates.put(instance, new Double(val));
                    outTraffic.put(instance, new Double(currVal));
                } else if (lhs[i].startsWith("10.")){
                    currVal = getValue(i);
                    String instance = lhs[i].substring(3);
                    Double prev = (Double) inPackets.get(instance);
                    double prevVal = -5.0;
                    if(prev != null)
                        prevVal = prev.doubleValue();

                    double val = -5.0;
                    if( prevVal < 0.0 || currVal < 0.0 )
                        val = -5.0;
                    else {
                        // Packet counts are not scaled: previous 1,000, current 1,600 and
                        // timeSinceLastTest 60 give 10.0.
                        double diff = (currVal - prevVal);
                        if(timeSinceLastTest > 0.0 && diff >= 0.0) {
                            val = diff/timeSinceLastTest;
                        } else {
                            val = -5.0; // This scenario is unlikely
                        }
                    }
                    inPacketRates.put(instance, new Double(val));
                    inPackets.put(instance, new Double(currVal));
                } else if (lhs[i].startsWith("11.")){
                    currVal = getValue(i);
                    String instance = lhs[i].substring(3);
                    Double prev = (Double) outPackets.get(instance);
                    double prevVal = -5.0;
                    if(prev != null)
                        prevVal = prev.doubleValue();

                    double val = -5.0;
                    if( prevVal < 0.0 || currVal < 0.0 )
                        val = -5.0;
                    else {
                        double diff = (currVal - prevVal);
                        if(timeSinceLastTest > 0.0 && diff >= 0.0) {
                            val = diff/timeSinceLastTest;
                        } else {
                            val = -5.0; // This scenario is unlikely
                        }
                    }
                    outPacketRates.put(instance, new Double(val));
                    outPackets.put(instance, new Double(currVal));
                } else if (lhs[i].startsWith("12.")){
                    currVal = getValue(i);
                    // Reported as read, with no difference taken; the keys of this map alone
                    // decide which rows are output.
                    currentValues.put(lhs[i].substring(3), new Double(currVal));
                } else if (lhs[i].startsWith("14.")){
                    currVal = getValue(i);
                    String instance = lhs[i].substring(3);
                    Double prev = (Double) conns.get(instance);
                    double prevVal = -5.0;
                    if(prev != null)
                        prevVal = prev.doubleValue();

                    double val = -5.0;
                    if( prevVal < 0.0 || currVal < 0.0 )
                        val = -5.0;
                    else {
                        double diff = (currVal - prevVal);
                        if(timeSinceLastTest > 0.0 && diff >= 0.0) {
                            val = diff/timeSinceLastTest;
                        } else {
                            val = -5.0; // This scenario is unlikely
                        }
                    }
                    connRates.put(instance, new Double(val));
                    conns.put(instance, new Double(currVal));
                }
            }
            
        }
        
        // Hashtable key order is unspecified, so rows are added in no fixed order. A row missing
        // this column is skipped even if it had other columns.
        Enumeration enumerator = currentValues.keys();
        double d = -5.0;
        while( enumerator.hasMoreElements() ){
            String instance = (String) enumerator.nextElement();
            ArrayList l = new ArrayList();

            Double currVal = (Double) states.get(instance);
            if( currVal != null){
                d = currVal.doubleValue();
                // State 2 becomes 1 and state 1 becomes 0; any other reading, including -5.0,
                // passes through unchanged.
                if( d == 2.0)
                    d = 1.0;
                else if( d == 1.0)
                    d = 0.0;
            } else 
                    d = -5.0;
            l.add(new Double(d));
                    
            // Each remaining slot takes the map entry or -5.0 when the row lacked that column; the
            // order of adds fixes each measure's position.
            currVal = (Double) inTrafficRates.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }

            currVal = (Double) outTrafficRates.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }
            
            currVal = (Double) inPacketRates.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }

            currVal = (Double) outPacketRates.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }

            currVal = (Double) currentValues.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }

            currVal = (Double) connRates.get(instance);
            if( currVal != null){
                l.add( currVal );
            } else {
                currVal = new Double(-5);
                l.add( currVal);
            }

            int lastDot = instance.lastIndexOf('.');
            String newInstance = "";
            if(lastDot < 0)
                newInstance = instance;
            else
                newInstance = instance.substring(0,lastDot)
                    +":"+instance.substring(lastDot+1);
                            
            addNewMeasure( newInstance, l);
        }
    }
}
