/*
 * Reads four columns of one SNMP table, keeps only rows whose type column trims to 6, and records
 * for each a measure named from the name column with two numeric values. getMeasure runs one SNMP
 * command per column OID and maps each returned key not starting with a dot to its value, so the
 * columns join on shared keys. The isFirst flag keeps the empty-table error to one log entry per
 * instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class BSGFanSensorTest extends EgSnmpGenericTest {
    /**
     * Set false after the first empty poll, so later empty polls log nothing.
     */
    boolean isFirst =true;
    public BSGFanSensorTest(String[] argv) {
        super(argv);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        setMeasureCount(measureCount);
    }

    public void computeMeasures(Hashtable ht) {

        Hashtable result = getMeasure(".1.3.6.1.4.1.3417.2.1.1.1.1.1.9");
        Hashtable c1_result = getMeasure(".1.3.6.1.4.1.3417.2.1.1.1.1.1.3");
        Hashtable c2_result = getMeasure(".1.3.6.1.4.1.3417.2.1.1.1.1.1.5");
        Hashtable c3_result = getMeasure(".1.3.6.1.4.1.3417.2.1.1.1.1.1.7");
        if(result ==null || result.size() ==0)
        {if(isFirst)
         logToErrorFile( "Error :", "BSGFanSensorTest error occured in Compute Measures for ", targetHost);
        isFirst =false;}

        Enumeration keys = result.keys();
        while (keys.hasMoreElements()) {
            String oid = (String) keys.nextElement();
            String objectID= (String) c1_result.get(oid);
            if(objectID!=null)objectID=objectID.trim();
            // The check is case-insensitive on trimmed text, so a value of 6 with spaces around it
            // matches; a key absent from the type column gives null and the row is skipped.
            if(objectID !=null && objectID.equalsIgnoreCase("6"))
            {
              String objectname = (String) result.get(oid);




              String C1_step=  (String) c2_result.get(oid);
              String C3_var=(String) c3_result.get(oid);
             // A missing or blank cell becomes -5 so the Double constructors below get a number;
             // other non-numeric text throws NumberFormatException, which is not caught here.
             if(C1_step ==null || C1_step.trim().length()==0)
             {C1_step ="-5";}
             if(C3_var ==null || C3_var.trim().length() ==0)
             {C3_var ="-5";}


                ArrayList measure = new ArrayList();
                // Measure order is C3_var first, then C1_step.
                measure.add(new Double(C3_var));
                measure.add(new Double(C1_step));
                System.out.println("[BSGFanSensorTest]info====      >"+objectname +"  measure::      "+measure);
                addNewMeasure(objectname, measure);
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
              // A failed command returns an empty map; an exception inside the loop is logged and
              // the entries copied so far are returned.
              for(int i=0;i<lhs.length;i++)
              {
                if(!(lhs[i].startsWith(".")))
                {
                    result.put(lhs[i], rhs[i]);
                }


              }
            }
        } catch (Exception e) {
            logToErrorFile("Error :", "BSGFanSensorTest error occured in getMeasure", e.toString());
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
        BSGFanSensorTest obj= new BSGFanSensorTest(argt);
        obj.computeMeasures(new Hashtable());
    }

  }
