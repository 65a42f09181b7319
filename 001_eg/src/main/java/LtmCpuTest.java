/*
 * Reports per-CPU user and system values read over SNMP, one measure row per CPU. computeMeasures
 * first queries the CPU ID column of one table. Only when that returns rows does it read the name,
 * user and system columns of that same table; otherwise it reads all four columns from the older
 * table. getMeasure returns each column as a Hashtable keyed by row index, so the ID table's keys
 * drive the loop and look up the other three. The constructor sets the SNMP port, version and
 * community from the test's parameters before any query runs.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class LtmCpuTest extends EgSnmpGenericTest
{

    public LtmCpuTest(String[] args)
    {
        super(args);
        this.snmpPortNo = this.getValueForParam("snmpPort");
        this.snmpVersion = this.getValueForParam("snmpVersion");
        this.community = this.getValueForParam("snmpCommunity");
        // Two values per CPU, matching the two entries added to measureList: user, then system.
        this.setMeasureCount(2);
    }

    public void computeMeasures(Hashtable ignore)
    {

        Hashtable cpuOidTbl = null;
        Hashtable cpuName = null;
        cpuOidTbl = getMeasure(".1.3.6.1.4.1.3375.2.1.3.1.2.1.1");//cpu ID
        Hashtable userHT1 = new Hashtable(), idle=new Hashtable(), systemHT1=new Hashtable();
        if ((cpuOidTbl != null) && (cpuOidTbl.size() > 0)) {
            cpuName = getMeasure(".1.3.6.1.4.1.3375.2.1.3.1.2.1.4");//cpu name
            userHT1 = getMeasure(".1.3.6.1.4.1.3375.2.1.3.1.2.1.2");//user
            systemHT1 = getMeasure(".1.3.6.1.4.1.3375.2.1.3.1.2.1.3");//system
        } else { //fall back to the older CPU table
            cpuOidTbl = getMeasure(".1.3.6.1.4.1.3375.2.1.3.6.2.1.1");//cpu ID
            cpuName = getMeasure(".1.3.6.1.4.1.3375.2.1.3.6.2.1.4");//cpu name
            userHT1 = getMeasure(".1.3.6.1.4.1.3375.2.1.3.6.2.1.2");//user
            systemHT1 = getMeasure(".1.3.6.1.4.1.3375.2.1.3.6.2.1.3");//system
        }
        Enumeration e1=cpuOidTbl.keys();
        
        while (e1.hasMoreElements()) {
            ArrayList measureList=new ArrayList();
            String dd = ((String)e1.nextElement());
            // ind is this row's value from the ID column; it is used only to build a default name.
            String ind = (String)cpuOidTbl.get(dd);
        
            
            String cpuname=(String)cpuName.get(dd);
            String user=(String)userHT1.get(dd);
            String system=(String)systemHT1.get(dd);
            // With a blank or missing name and an ID value of 2, the CPU is reported as Cpu_2.
            if(cpuname ==null || cpuname.trim().length() ==0)
               cpuname ="Cpu_"+ind;
            // A row missing from the user or system table is skipped, since new Double throws on a
            // null value.
            if (user == null || system == null)
               continue;
            measureList.add(new Double(user));
            measureList.add(new Double(system));

           
          
            System.out.println("[LtmCpuTest]"+ "info====      >" + cpuname+"  measure::      "+measureList);
            addNewMeasure(cpuname, measureList);
       
        }

    }

    public Hashtable getMeasure(String oID)
    {

        // When the query fails the returned table is empty but never null, so callers can call
        // size() and get() on it directly.
        boolean flag = runSnmpCmdForOid(oID);
        Hashtable ht = new Hashtable();
        String mValue = "";
        String mKey = "";
        if(flag)
        {
            // lhs and rhs are read as parallel arrays after runSnmpCmdForOid returns true: the key
            // at index x pairs with the value at the same index.
            for(int x = 0; x < this.lhs.length; x++)
            {
                mValue = this.rhs[x];
                // Entries whose key starts with a dot are left out of the table.
                if(this.lhs[x].startsWith(".")) {
                    continue;
                }
                ht.put(this.lhs[x], mValue);
            }

        }
        return ht;
    }

    public static void main(String args[])
    {
        String arg[] =
        {
             "-host", "192.168.8.49", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public"
        };
        LtmCpuTest mltmcputest = new LtmCpuTest(arg);
        Hashtable ht = new Hashtable();
        mltmcputest.computeMeasures(ht);
    }
}
