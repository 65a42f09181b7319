/*
 * Reads three columns of one SNMP table, joins them on the row key each returned entry carries,
 * and records one named measure for each row whose name column is non-empty. getMeasure runs one
 * SNMP command for a column OID and copies the inherited lhs and rhs arrays into a key-to-value
 * map, so computeMeasures calls it once per column before the join. The isFirst flag keeps the
 * empty-table error to a single log entry per instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class BSGDiskStatusTest extends EgSnmpGenericTest {
    /**
     * Cleared after the first empty poll, so later empty polls log nothing.
     */
    boolean isFirst =true;
    public BSGDiskStatusTest(String[] argv) {
        super(argv);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        setMeasureCount(measureCount);
    }

    public void computeMeasures(Hashtable ht) {


        Hashtable result = getMeasure(".1.3.6.1.4.1.3417.2.2.1.1.1.1.5");
        Hashtable c5_result = getMeasure(".1.3.6.1.4.1.3417.2.2.1.1.1.1.8");
        Hashtable c1_result = getMeasure(".1.3.6.1.4.1.3417.2.2.1.1.1.1.3");
        if(result ==null || result.size() ==0)
        {
            if(isFirst)
              logToErrorFile( "Error :", "BSGDiskStatusTest error occured in Compute Measures for ", targetHost);
            isFirst=false;
        }

        // getMeasure never returns null, so an empty table only skips the loop after logging.
        Enumeration keys = result.keys();
        while (keys.hasMoreElements()) {
            String oid = (String) keys.nextElement();
            String objectID = (String) result.get(oid);
            String ObjectState="";
            String C5Value="";
            if (objectID != null && objectID.length() != 0) {
              // A key missing from the other two columns gives null here, so the name ends in
              // -null and the value falls back to -5 below.
              ObjectState = (String) c5_result.get(oid);
              C5Value = (String) c1_result.get(oid);

              if(C5Value ==null || C5Value.trim().length()==0)
              {
                C5Value="-5";
              }
              if(C5Value ==null || C5Value.trim().length() ==0)
              {C5Value ="-5";}

                String objectName = objectID+"-"+ObjectState;
                ArrayList measure = new ArrayList();
                // A non-numeric value makes the Double constructor throw NumberFormatException,
                // which computeMeasures does not catch.
                measure.add(new Double(C5Value));
                System.out.println("[BSGDiskStatusTest]info====      >"+objectName +"  measure::      "+measure);
                addNewMeasure(objectName, measure);
            }


        }
    }

    public Hashtable getMeasure(String par_snmpOID) {
        boolean status = runSnmpCmdForOid(par_snmpOID);
        Hashtable result = new Hashtable();
        String measure = "";
        String oID = "";
        try {
            if(status)
            {
              // lhs and rhs are read as parallel arrays, and keys beginning with a dot are
              // skipped. A failed command leaves the map empty, and an exception here returns the
              // entries copied so far.
              for(int i=0;i<lhs.length;i++)
              {
                if(!(lhs[i].startsWith(".")))
                {
                    result.put(lhs[i], rhs[i]);
                }


              }
            }
        } catch (Exception e) {
            logToErrorFile("Error :", "BSGDiskStatusTest error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return result;

    }


    public static void main (String argv[]) {
        String argt[] = new String[10];
        argt[0]      = "-host";
        argt[1]      = "192.168.8.247";
        argt[2]      = "-port";
        argt[3]      = "NULL";
        argt[4]      = "-snmpPort";
        argt[5]      = "161";
        argt[6]      = "-snmpversion";
        argt[7]      = "v1";
        argt[8]      = "-snmpCommunity";
        argt[9]      = "public";
        BSGDiskStatusTest obj= new BSGDiskStatusTest(argt);
        obj.computeMeasures(new Hashtable());
    }

  }
