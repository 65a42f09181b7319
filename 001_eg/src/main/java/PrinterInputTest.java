/*
 * Reports availability, busy and paper-out flags for each printer input row from two SNMP walks.
 * discover maps row OIDs to input names; computeMeasures maps the same OIDs to status values,
 * converts each with Number2Binary, and derives the flags from the bit string's length and last
 * characters. A first pass stores the flags in three per-key tables and a second pass reads them
 * back, adding one three-value measure per named input. The three flag tables are only added to,
 * so entries are overwritten by key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PrinterInputTest extends EgSnmpGenericTest {

    private static String inputnameOID = ".1.3.6.1.2.1.43.8.2.1.18";  //input name
    private static String inputStatus = ".1.3.6.1.2.1.43.8.2.1.11";  //input status
    Hashtable ht_inputStatus;
    Hashtable ht_inputName = new Hashtable();
    Hashtable ht_available = new Hashtable();
    Hashtable ht_busy = new Hashtable();
    Hashtable ht_nopaper = new Hashtable();
    Enumeration ee;
    private double available = 0;
    private double busy = 0;
    private String comString = null;

    public static void main(String args[]){
       PrinterInputTest p = new PrinterInputTest(args);
       p.discover();
       p.executeTest();
    }


    public void discover() {
        // If the walk fails, the previous names table is kept and computeMeasures reuses it.
        boolean isExists = runSnmpCmdForOid(inputnameOID);

        if (isExists) {
            ht_inputName = new Hashtable();
            for (int i = 0; lhs != null && i < lhs.length; i++) {
                // On a duplicate row key the first name read is kept.
                if (!ht_inputName.containsKey(lhs[i])) {
                    ht_inputName.put(lhs[i], rhs[i]);
                }
            }
        }
    }

    public PrinterInputTest(String args[]) {
        super(args);
        setMeasureCount(3);
		isNewDynamicInfoTest=true;
    }

    public void computeMeasures(Hashtable params){
        try {
            discover();
            if (ht_inputName.size() == 0) {
                return;
            }
            ht_inputStatus = new Hashtable();
            boolean isSuccess = runSnmpCmdForOid(inputStatus);
            if (!isSuccess) {
                return;
            }
            if (lhs == null || lhs.length == 0) {
                return;
            }
            for (int i = 0; i < lhs.length; i++) {
                ht_inputStatus.put(lhs[i], rhs[i]);
            }
            Number2Binary n2b = new Number2Binary();
            ee = ht_inputName.keys();
            String temp_key;
            String temp_value;
            String name = "";
            String value = "";
            String str_bin = "";
            String last_bit = "";
            String first_bit = "";
            char c_bin[];
            int len = 0;
            double no_paper = 1;
            while (ee.hasMoreElements()) {
                no_paper = 1;
                temp_key = ee.nextElement().toString();
                name = (String) ht_inputName.get(temp_key);
                value = (String) ht_inputStatus.get(temp_key);
                len = 0;
                temp_value = n2b.convert(value);
                available = 0;
                busy = 0;
                c_bin = temp_value.toCharArray();
                last_bit = c_bin[c_bin.length - 1] + "";
                first_bit = c_bin[0] + "";
                // A last character of 0 means available, reported as 1.
                if (last_bit.equals("0")) { //0 - available
                    available = 1;
                }
                // A converted string of exactly four characters marks paper out as 0; any other
                // length leaves it at 1.
                if(c_bin.length == 4){
                    no_paper = 0;
                }
                // Busy starts at 1 and is cleared when the second-to-last character is 1, or
                // failing that the third-to-last. For example 100 has 0 second-to-last but 1
                // third-to-last, so busy becomes 0; a one-character string stays busy.
                busy = 1;
                if(c_bin.length >= 2){
                    if((c_bin[c_bin.length - 2]+"").equals("1")){ //1 - idle
                        busy = 0;
                    }else{
                        if(c_bin.length >= 3){
                            if((c_bin[c_bin.length - 3]+"").equals("1")){ //1 - idle
                                busy = 0;
                            }
                        }
                    }
                }
                ht_available.put(temp_key, new Double(available));
                ht_busy.put(temp_key, new Double(busy));
                ht_nopaper.put(temp_key, new Double(no_paper));
                name = "";
            }
            no_paper = 0;
            busy = 0;
            available = 0;
            temp_key = "";
            temp_value = "";
            name = "";
            // The second pass walks the same name keys, each of which received flag entries in the
            // first pass.
            ee = ht_inputName.keys();
            while (ee.hasMoreElements()) {
                ArrayList al = new ArrayList();
                temp_key = ee.nextElement().toString();
                available = Double.parseDouble(ht_available.get(temp_key).toString());
                busy = Double.parseDouble(ht_busy.get(temp_key).toString());
                no_paper = Double.parseDouble(ht_nopaper.get(temp_key).toString());
                al.add(new Double(available));
                al.add(new Double(busy));
                al.add(new Double(no_paper));
                name = (String) ht_inputName.get(temp_key);
                // Inputs with blank names get flags stored but no measure.
                if(name != null && name.trim().length() != 0){
                     addNewMeasure(name,al);
                }
            }


        }catch(Exception e){
            setErrorMessage(e.toString());
        }

    }
}
