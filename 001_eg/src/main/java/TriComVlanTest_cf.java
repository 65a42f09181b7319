/*
 * Reads three SNMP tables keyed by the same row index (a name, a row state code and a byte-string
 * address). For each name it adds one named measure row holding the state text and the address in
 * colon-separated hex. The constructor marks the test as a configuration test. computeMeasures
 * walks the name table and looks the other two up by index, using getState and convertMACAddress
 * to turn raw values into text.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TriComVlanTest_cf extends EgSnmpGenericTest
{
        boolean isFirst = true;



        // Constructor : Take the SNMP parameters for the test

        public TriComVlanTest_cf(String argv[])
        {
                super(argv);

                setMeasureCount(3);
                setConfigInfoTestFlag(true);

                snmpPortNo = getValueForParam("snmpPort");
                snmpVersion = getValueForParam("snmpVersion");
                community = getValueForParam("snmpCommunity");

                isNewDynamicInfoTest=true;

        }



        public void computeMeasures(Hashtable hashTable)
        {



                try
                {

                        Hashtable table1 = null;
                        Hashtable table2 = null;
						  Hashtable table3 = null;



                        table1 = getMeasures(".1.3.6.1.4.1.43.45.1.10.2.9.1.1.3");

                        table2 = getMeasures(".1.3.6.1.4.1.43.45.1.10.2.9.1.1.4");
			table3 = getMeasures(".1.3.6.1.4.1.43.45.1.10.2.9.1.1.2");

                        // Only the name table is checked, because it drives the loop; an empty one
                        // means there is nothing to report.
                        if(table1==null || table1.size()==0)
                        {

                        	if (isFirst==true)
                            	{
                            	                logToErrorFile( "Error :", "TriComVlanTest_cf error occured in getMeasure for targetHost:", targetHost);
                            	                isFirst=false;
                            	}
                                return;
                        }



                        for(Enumeration e1 = table1.keys(); e1.hasMoreElements();)
                        {
				String indx = (String)e1.nextElement();

				String name = (String)table1.get(indx);
				// A row missing from the state table gives null here, and getState then throws,
				// which ends the loop in the catch below and drops any rows not yet reached.
				String state = (String)table2.get(indx);
				String macId = (String)table3.get(indx);

				String vlanState = getState(state);
				// The "-" placeholder for an empty value is passed through unconverted.
				if( macId!=null && !macId.equals("-") ) macId = convertMACAddress(macId);

                                ArrayList MeasureList=new ArrayList();

                                MeasureList.add(vlanState);
                                MeasureList.add(macId);

                                System.out.println("[TriComVlanTest_cf]Measurelist===>"+MeasureList);
                                // The row is named by the first table's value, not by the index.
                                addNewMeasure(name,MeasureList);


			}
                }
                catch(Exception e)
                {
                        logToErrorFile("Error :","HPRFlashPartion_cf error occured in getMeasure for targetHost:", e.toString());
                        e.printStackTrace();
                }



        }



        // getMeasures method is called for the snmp get table method

        // This has the following parameters
        //
        //      oid     oids for which snmp get is be performed
        //
        //  return
        //      Hashtable       of the value fetched from the snmpget


        public Hashtable getMeasures( String oid)
        {
                String errorMessge = "";
                String errorCode = "";
                String measureValue;

                boolean isSnmpResultOK;
                Hashtable hashTable = new Hashtable();

                isSnmpResultOK=runSnmpCmdForOid(oid);

                try
                {

                        if(isSnmpResultOK)
                        {
                                // Keys and values are stored untrimmed, and a null or empty value
                                // becomes "-".
                                for(int i = 0;i < lhs.length; i++)
                                {
                                        String key=lhs[i];
                                        measureValue=rhs[i];

                                        if( measureValue!=null && measureValue.length()>0 )
						hashTable.put(key,measureValue);
					else
						hashTable.put(key,"-");
                                }
                        }
                }
                catch(Exception e)
                {
                  logToErrorFile("Error :","HPRFlashPartion_cf error occured in getMeasure for targetHost:",e.toString());
                  e.printStackTrace();
                }

                return hashTable;
        }


	private String getState( String state )
	{

		String vlanState = "";

		// Codes 1 to 6 map to text, and any other number leaves the empty string; a non-numeric
		// value such as the "-" placeholder throws NumberFormatException.
		switch ( Integer.parseInt(state) )
		{
			case 1 : vlanState = "Active"; break;
			case 2 : vlanState = "Not in Service"; break;
			case 3 : vlanState = "Not Ready"; break;
			case 4 : vlanState = "Create And Go"; break;
			case 5 : vlanState = "Create And Wait"; break;
			case 6 : vlanState = "Destroy"; break;
		}
		return vlanState;
	}

	// Converts space separated byte values into a colon separated hex MAC address
	private String convertMACAddress(String macId)
	{
		 String temp = null;

                 // Splits on whitespace; Integer.decode reads each token as decimal, as hex with a
                 // 0x prefix, or as octal with a leading zero, and each byte is written in
                 // lower-case hex without padding. Example: "0x00 0x1A 255" gives "0:1a:ff". Input
                 // with no tokens returns null.
                 StringTokenizer st=new StringTokenizer(macId);
                 int index = 0;

		 while(st.hasMoreTokens())
		 {
			 int tok =  Integer.decode(st.nextToken());

                        if( index == 0 )
                                        temp = ""+Integer.toHexString(tok);
                        else
                                        temp += ":"+Integer.toHexString(tok);
                        index++;

		 }
		 return temp;

	}


 	public static void main(String[] args)
	{

		// One poll with the command-line arguments; computeMeasures does not read the table it is
		// given.
		TriComVlanTest_cf testObj=new TriComVlanTest_cf(args);
		Hashtable ht = new Hashtable();
		testObj.computeMeasures(ht);

	}


}
