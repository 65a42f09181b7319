/*
 * Reads six scalar SNMP values, each through its own command. They are reported as one unnamed
 * measure row in fixed order: totalFDs, freeFDs, maxFDs, usedFDs, clientReqHandles and
 * currentOpenPorts. Any value that cannot be read arrives as -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class BSGHttpConnTest extends EgSnmpGenericTest {
    private double bytesToGB =  1024d * 1024d * 1024d;
    public BSGHttpConnTest(String[] argv) {
        super(argv);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        setMeasureCount(measureCount);
        isNewDynamicInfoTest=true;
    }

    public void computeMeasures(Hashtable ht) {

        double totalFDs =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.3.1.0");
        double freeFDs  =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.3.2.0");
        double maxFDs   =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.3.3.0");
        double usedFDs  =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.3.4.0");
        double clientReqHandles =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.3.5.0");
        double currentOpenPorts =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.3.6.0");

        ArrayList measure = new ArrayList();
        measure.add(new Double(totalFDs));
        measure.add(new Double(freeFDs));
        measure.add(new Double(maxFDs));
        measure.add(new Double(usedFDs));
        measure.add(new Double(clientReqHandles));
        measure.add(new Double(currentOpenPorts));

        System.out.println("[BSGHttpConnTest]:Non Info====================>"+measure);
        addNewMeasure(measure);
    }

    public double getMeasure(String par_snmpOID) {
        boolean status = runSnmpCmdForOid(par_snmpOID);
        String measure = "";
        // The result stays -5 when the command fails or returns no rows.
        double d_measure =-5d;
        if(status)
        {
          // Every returned row is parsed and the last one wins; e.g. an rhs of 12 gives 12.0,
          // while abc gives -5 unless a later row parses.
          for(int i=0;i<lhs.length;i++)
          {
            String tmp = rhs[i];
            try
            {d_measure =Double.parseDouble(tmp);
            }
            catch(Exception nfe)
            {
              d_measure =-5d;
              nfe.printStackTrace();
            }

          }
        }
        return d_measure;

    }

  }
