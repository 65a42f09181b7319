/*
 * Reports per-port IOPS, transfer rate and response time from a HitachiUSPHelper, using the same
 * flow as the parity-group test. Ports are taken from the keys of the PORT_IOPS table, and each
 * port gets a list of three doubles. Unlike the parity-group test, there is no sign check:
 * negative values pass through unchanged, and only missing or unparsable values become -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

// =====================
// USP Port Usage
// =====================

public class UspPortUsageTest extends GenericTest

{
    HitachiUSPHelper usphelp = null;

	public UspPortUsageTest(String [] targs)

	{
		super(targs);
        usphelp = new HitachiUSPHelper(targs);
        // Matches the three values added per port.
        setMeasureCount(3);
	}	
	

	public void computeMeasures(Hashtable ht)

	{
        usphelp.setData();
        
		Hashtable uspPortData = null;

		String portId = "";

		try

		{
            uspPortData = usphelp.getUspPortData();

			if (uspPortData == null) 

			{	
				logToErrorFile("Error", "UspPortUsageTest.computeMeasures", "USP Port Information not available");

				return;
			}
		}
		catch (NullPointerException ne) 

		{
			logToErrorFile("Error", "UspPortUsageTest.computeMeasures", ne.toString());

			return;
		}

        // Prints every CSV table name the helper returned, before the required tables are checked.
        Enumeration e = uspPortData.keys();
        while(e.hasMoreElements())
            System.out.println("USP PORT Usage sub class--->" + (String)e.nextElement());
		
		try 
		
		{	
            Hashtable iopsht = (Hashtable) uspPortData.get("PORT_IOPS.CSV");
            Hashtable kbpsSht = (Hashtable) uspPortData.get("PORT_KBPS.CSV");
            Hashtable rspnSht = (Hashtable) uspPortData.get("PORT_RESPONSE.CSV");

			if (iopsht == null || kbpsSht == null || rspnSht == null) 

			{
				logToErrorFile("Error", "UspPortUsageTest.computeMeasures", "USP Port measures missing");

				return;
			}
			
			String iops = "", transferRate = "", response = "";

			// Only ports present in the IOPS table are reported. A port missing from the KBPS or
			// response table gets -5 there.
			Enumeration uspPortKeys = iopsht.keys();
			
			while (uspPortKeys.hasMoreElements()) 

			{   ArrayList alist = new ArrayList();

				portId = (String) uspPortKeys.nextElement();

				try 

				{	iops = (String) iopsht.get(portId);
					
					// new Double(null) throws a NullPointerException and new Double("x") throws a
					// NumberFormatException; both are caught and store -5.
					alist.add(new Double(iops));
				} 
				catch (Exception ne) 

				{
					alist.add(new Double("-5"));
				}

                
				try 

				{	
					transferRate = (String) kbpsSht.get(portId);
					
					alist.add(new Double(transferRate));
				}
				catch (Exception ne) 

				{
					alist.add(new Double("-5"));

				}

                try

				{       response = (String) rspnSht.get(portId);

					alist.add(new Double(response));
                }
                catch (Exception ne)

                {       alist.add(new Double("-5"));
                }

                System.out.println("[" + getClass().getName() + "]=" + "USP Port FINAL=> " + portId + "==>" + alist);

				// The port id is the measure key, and the list holds the three values in the order
				// IOPS, KBPS, response.
				addNewMeasure(portId, alist);
			}
		}
		catch (Exception ne) 

		{
			logToErrorFile("Error", "UspPortUsageTest.computeMeasures", ne.toString());
		}
	} 

	public static void main(String[] argv) {
		UspPortUsageTest testObj = new UspPortUsageTest(argv);

		Hashtable ht = new Hashtable();

		testObj.computeMeasures(ht);
	}

}
