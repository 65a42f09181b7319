/*
 * Computes CPU usage percentages from SNMP counters read twice, four seconds apart.
 * computeMeasures calls runSnmpCmdForOid, which fills the inherited lhs and rhs arrays, and then
 * collectMeasures picks the user, io, system and idle counters out of those arrays by index
 * prefix. Doing this again after the sleep gives two snapshots, whose differences become shares of
 * their sum and go to addNewMeasure. collectMeasures must run right after a successful SNMP call,
 * because it reads whatever lhs and rhs hold at that moment.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class NetSnmpCpuTest extends EgSnmpGenericTest
{
    private static String oid = ".1.3.6.1.4.1.2021.11";
    private static int numMeasures = 5;

    public NetSnmpCpuTest(String[] Args)
    {
        super(Args);
        setMeasureCount(numMeasures);
    }

    /**
     * Parses rhs at the given index; a value that does not parse is logged and returned as -1.
     */
    private double getValue(int index)
    {
        double val = -1;
        try{
            val = Double.parseDouble(rhs[index]);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return val;
    }

    public ArrayList collectMeasures(){
        double user = 0, system=0, io=0, idle=0;

        // A prefix that never appears leaves its counter at 0; if several rows share a prefix, the
        // last one wins.
        for (int i =0 ; i<lhs.length; i++){
            if (lhs[i].startsWith("50.")) {
                user = getValue(i);
            }
            else if (lhs[i].startsWith("54.")) {
                io = getValue(i);
            }
            else if (lhs[i].startsWith("52.")) {
                system = getValue(i);
            }
            else if (lhs[i].startsWith("53.")) {
                idle = getValue(i);
            }
        }

        // The order is user, io, system, idle, and the index reads in computeMeasures depend on
        // it.
        ArrayList values = new ArrayList();
        values.add(new Double(user));
        values.add(new Double(io));
        values.add(new Double(system));
        values.add(new Double(idle));
        return values;
    }


    public void computeMeasures(Hashtable ignored){
        if (runSnmpCmdForOid(oid) == false){
             return;
        }

        if (lhs == null || lhs.length == 0){
           return;
        }

        ArrayList prevValues = collectMeasures();

        try{
            // The gap between the two snapshots, so the deltas cover only activity within these
            // four seconds.
            Thread.sleep(4000); //sleep for 4 seconds
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (runSnmpCmdForOid(oid) == false){
             return;
        }

        if (lhs == null || lhs.length == 0){
           return;
        }

        ArrayList newValues = collectMeasures();

        double pUser   = ((Double) prevValues.get(0)).doubleValue();
        double pIo     = ((Double) prevValues.get(1)).doubleValue();
        double pSystem = ((Double) prevValues.get(2)).doubleValue();
        double pIdle   = ((Double) prevValues.get(3)).doubleValue();

        double cUser   = ((Double) newValues.get(0)).doubleValue();
        double cIo     = ((Double) newValues.get(1)).doubleValue();
        double cSystem = ((Double) newValues.get(2)).doubleValue();
        double cIdle   = ((Double) newValues.get(3)).doubleValue();

        double diffUser   = cUser - pUser;
        double diffSystem = cSystem - pSystem;
        double diffIdle   = cIdle - pIdle;
        double diffIo     = cIo - pIo;

        // The sum of the four deltas is the denominator. For example, deltas of user 30, system
        // 10, io 10 and idle 50 give a total of 100, so user is 30% and busy is 50%.
        double total = diffIdle + diffUser + diffSystem + diffIo;

        ArrayList values = new ArrayList();
        // When the deltas sum to zero, the division would fail, so all five measures are reported
        // as -5.
        if (total == 0){
            values.add(new Double(-5));//busy
            values.add(new Double(-5));//user
            values.add(new Double(-5));//system
            values.add(new Double(-5));//io
            values.add(new Double(-5));//idle
        }
        else{
            double user   = diffUser * 100.0 / total;
            double idle   = diffIdle * 100.0 / total;
            double system = diffSystem * 100.0 / total;
            double io     = diffIo * 100.0 / total;
            // Busy counts everything except idle, so busy plus idle comes to 100.
            double busy   = (user + system + io);

            // Output order is busy, user, system, io, idle, five values to match numMeasures.
            values.add(new Double(busy));
            values.add(new Double(user));
            values.add(new Double(system));
            values.add(new Double(io));
            values.add(new Double(idle));
        }
        addNewMeasure(values);
    }


    /**
     * Runs one measurement with the command-line arguments; computeMeasures does not use the
     * hashtable argument.
     */
    public static void main(String args[])
    {
        NetSnmpCpuTest snmptest = new NetSnmpCpuTest(args);
        Hashtable ht = new Hashtable();
        snmptest.computeMeasures(ht);
    }
}
