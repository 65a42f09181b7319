/*
 * Reads four storage values over SNMP and reports them as one unnamed row of four measures. Each
 * value comes from getMeasure, which returns a single number or -5. Each positive number is
 * divided by 1024 before it is added, in the order total, used, snapshot, replication.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class EqlDiskSpaceTest extends EgSnmpGenericTest
{
    public EqlDiskSpaceTest(String args[])
    {
        super(args);

        isDynamicInfoTest = true;
        String valueFromParam = getValueForParam("snmpPort");
        snmpPortNo=valueFromParam;
        valueFromParam = getValueForParam("snmpVersion");
        snmpVersion=valueFromParam;
        valueFromParam = getValueForParam("snmpCommunity");
        community=valueFromParam;
        valueFromParam = getValueForParam("debug");
        if(valueFromParam==null)
            debug = false;

        if(valueFromParam != null && (valueFromParam.equalsIgnoreCase("true") || valueFromParam.equalsIgnoreCase("yes")))
            debug = true;

        setMeasureCount(4);
    }

    public void computeMeasures(Hashtable hash)
    {
        String totalStorageOid = ".1.3.6.1.4.1.12740.2.1.10.1.1";
        double totalStorage = getMeasure(totalStorageOid);
        
        // Only positive values are scaled, so -5 and 0 pass through unchanged; 2048000 becomes
        // 2000.
        if(totalStorage > 0)
            totalStorage /= 1024;

        String usedStorageOid = ".1.3.6.1.4.1.12740.2.1.10.1.2";
        double usedStorage = getMeasure(usedStorageOid);
        
        if(usedStorage > 0)
            usedStorage /= 1024;
        
        String snapStorageOid = ".1.3.6.1.4.1.12740.2.1.10.1.3";
        double snapStorage = getMeasure(snapStorageOid);
        
        if(snapStorage > 0)
            snapStorage /= 1024;

        String ReplicationOid = ".1.3.6.1.4.1.12740.2.1.10.1.4";
        double ReplicationStorage = getMeasure(ReplicationOid);
        
        if(ReplicationStorage > 0)
            ReplicationStorage /= 1024;

        ArrayList measureList = new ArrayList();
        measureList.add(new Double(totalStorage));
        measureList.add(new Double(usedStorage));
        measureList.add(new Double(snapStorage));
        measureList.add(new Double(ReplicationStorage));
      
        if(debug)
        {
            System.out.println("[EqlDiskSpaceTest]totalStorage=======>"+totalStorage);
            System.out.println("[EqlDiskSpaceTest]usedStorage=======>"+usedStorage);
            System.out.println("[EqlDiskSpaceTest]snapStorage=======>"+snapStorage);
            System.out.println("[EqlDiskSpaceTest]ReplicationStorage=======>"+ReplicationStorage);
            System.out.println("[EqlDiskSpaceTest]measureList=======>"+measureList);
        }
        addNewMeasure(measureList);
    }

    /**
     * Returns -5 when the SNMP call fails or yields no entries. Each entry's value is parsed in
     * turn and overwrites the previous one, so the result is the last entry's number, or -5 if
     * that one does not parse.
     */
    public double getMeasure(String oid)
    {
        boolean isDone = runSnmpCmdForOid(oid);
        String s = "";
        double i=-5;
        if(isDone)
        {

            for(int j=0;j<lhs.length;j++)
            {
                    s = rhs[j];
                
                try
                {
                    i=Double.parseDouble(s);
                }
                catch (Exception ex)
                {
                    i=-5;
                }
            }
        }
        return i;
    }
    /**
     * Runs one poll with the command-line arguments and an empty Hashtable.
     */
    public static void main(String args[]){
        new EqlDiskSpaceTest(args).computeMeasures(new Hashtable());
    }

}
