/*
 * Reads parity-group statistics from a HitachiUSPHelper and reports one row of nine values for
 * each parity group. computeMeasures first calls setData and then fetches a table of nine
 * sub-tables keyed by CSV name. Each sub-table maps a parity group id to a numeric string. The
 * rows come from the groups listed in the IOPS table, and each row's values are taken in a fixed
 * column order and passed to addNewMeasure under the group id. A value that is missing, unparsable
 * or negative becomes -5, so one bad column never drops a row. If any of the nine sub-tables is
 * absent, no group is reported.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

// =====================
// USP Parity Group
// =====================

public class UspParityGrpTest extends GenericTest

{
    /**
     * Built in the constructor from the same arguments as the test, and shared by every
     * computeMeasures call.
     */
    HitachiUSPHelper usphelp = null;

	public UspParityGrpTest(String [] targs)

	{
		super(targs);
        usphelp = new HitachiUSPHelper(targs);

        // Must equal the number of values added per parity group in computeMeasures, which is nine
        // columns. Adding or removing a CSV table means changing this count too.
        setMeasureCount(9);
	}	
	

	public void computeMeasures(Hashtable ht)

	{
        // Runs before getUspParityGrpData on every call, so the getter is read only after this
        // step.
        usphelp.setData();
        
		Hashtable uspParityGrpData = null;

		String paritygroup = "";

		try 

		{
            // A null result and a NullPointerException from the helper end the run the same way:
            // an error is logged and no measures are added.
            uspParityGrpData = usphelp.getUspParityGrpData();

			if (uspParityGrpData == null) 
				
			{
				logToErrorFile("Error", "UspParityGrp.computeMeasures", "USP Parity Group Information not available");

				return;
			}
		}
		catch (NullPointerException ne) 

		{
			logToErrorFile("Error", "UspParityGrp.computeMeasures", ne.toString());

			return;
		}
		
		try 

		{
            // Each cast assumes the entry is itself a Hashtable. A wrong type throws
            // ClassCastException, which the outer catch logs before ending the run.
            Hashtable iopsht = (Hashtable) uspParityGrpData.get("PG_IOPS.CSV");
            Hashtable trSht = (Hashtable) uspParityGrpData.get("PG_TRANSRATE.CSV");
            Hashtable riSht = (Hashtable) uspParityGrpData.get("PG_READ_IOPS.CSV");
            Hashtable wiSht = (Hashtable) uspParityGrpData.get("PG_WRITE_IOPS.CSV");
            Hashtable rhSht = (Hashtable) uspParityGrpData.get("PG_READ_HIT.CSV");
            Hashtable whSht = (Hashtable) uspParityGrpData.get("PG_WRITE_HIT.CSV");
            Hashtable c2diopsSht = (Hashtable) uspParityGrpData.get("PG_C2D_TRANS.CSV");
            Hashtable responseSht = (Hashtable) uspParityGrpData.get("PG_RESPONSE.CSV");
            Hashtable backtransSht = (Hashtable) uspParityGrpData.get("PG_BACKTRANS.CSV");

			// All nine tables are required, so one missing table aborts the whole run rather than
			// only its column.
			if (responseSht == null || backtransSht == null || iopsht == null || trSht == null || riSht == null || 
                wiSht == null || rhSht == null || 
                whSht == null || c2diopsSht == null) 

			{
				logToErrorFile("Error", "UspParityGrp.computeMeasures", "USP Parity Group measures missing");

				return;
			}

			String iops = "", tRate = "", readIops = "", 
                    writeIops = "", readHit = "", writeHit = "", 
                    cacheDiskIops = "", response = "", backTrans = "";

			// Only the IOPS table's keys define which groups are reported. A group missing from
			// another table gets -5 in that column, because get returns null and parseDouble(null)
			// throws.
			Enumeration uspParityGrpKeys = iopsht.keys();

			// Used only for the sign check; the value stored in the list is parsed again from the
			// string.
			double val_double = 0.0;

			while (uspParityGrpKeys.hasMoreElements()) 

			{   ArrayList alist = new ArrayList();

				// A fresh list is made for each group. The order of the nine adds below fixes the
				// measure order: IOPS, transfer rate, read IOPS, write IOPS, read hit, write hit,
				// C2D, response, back transfers.
				paritygroup = (String) uspParityGrpKeys.nextElement();

				try {

                        iops = (String) iopsht.get(paritygroup);

                        // Example: "12.5" stores 12.5, "-1" stores -5, "abc" throws
                        // NumberFormatException and stores -5, and a missing key stores -5 through
                        // the catch.
                        val_double = Double.parseDouble(iops);
                        if(val_double < 0.0)
                            alist.add(new Double("-5"));
                        else
                            alist.add(new Double(iops));
					} 
				catch (Exception ne) 

					{   alist.add(new Double("-5"));
					}

                try {
                        tRate = (String) trSht.get(paritygroup);

                        val_double = Double.parseDouble(tRate);
                        if(val_double < 0)
                            alist.add(new Double("-5"));
                        else
                            alist.add(new Double(tRate));
					} 
				catch (Exception ne) 

					{   alist.add(new Double("-5"));
					}

                try {
                        readIops = (String) riSht.get(paritygroup);

                        val_double = Double.parseDouble(readIops);
                        if(val_double < 0)
                            alist.add(new Double("-5"));
                        else
                            alist.add(new Double(readIops));
					} 
				catch (Exception ne) 

					{   alist.add(new Double("-5"));

					}

                try {
                        writeIops = (String) wiSht.get(paritygroup);

                        val_double = Double.parseDouble(writeIops);
                        if(val_double < 0.0)
                            alist.add(new Double("-5"));
                        else
                            alist.add(new Double(writeIops));
					} 
				catch (Exception ne) 

					{   alist.add(new Double("-5"));

					}

                try {
                        readHit = (String) rhSht.get(paritygroup);

                        val_double = Double.parseDouble(readHit);
                        if(val_double < 0.0)
                            alist.add(new Double("-5"));
                        else
                            alist.add(new Double(readHit));
					} 
				catch (Exception ne) 

					{	alist.add(new Double("-5"));

					}

                try {
                        writeHit = (String) whSht.get(paritygroup);

                        val_double = Double.parseDouble(writeHit);
                        if(val_double < 0)
                            alist.add(new Double("-5"));
                        else
                            alist.add(new Double(writeHit));
					} 
				catch (Exception ne) 

					{   alist.add(new Double("-5"));

					}

                try {
                        cacheDiskIops = (String) c2diopsSht.get(paritygroup);

                        val_double = Double.parseDouble(cacheDiskIops);
                        if(val_double < 0)
                            alist.add(new Double("-5"));
                        else
                            alist.add(new Double(cacheDiskIops));
					} 
				catch (Exception ne) 

					{   alist.add(new Double("-5"));
					}

                try {
                        response = (String) responseSht.get(paritygroup);

                        val_double = Double.parseDouble(response);
                        if(val_double < 0)
                            alist.add(new Double("-5"));
                        else
                            alist.add(new Double(response));
					} 
				catch (Exception ne) 

					{   alist.add(new Double("-5"));
					}

                try {
                        backTrans = (String) backtransSht.get(paritygroup);

                        val_double = Double.parseDouble(backTrans);
                        if(val_double < 0)
                            alist.add(new Double("-5"));
                        else
                            alist.add(new Double(backTrans));
					} 
				catch (Exception ne) 

					{   alist.add(new Double("-5"));
					}

                // Writes each finished row to standard output.
                System.out.println("[" + getClass().getName() + "]=" + "USP Parity FINAL=> " + paritygroup + "==>" + alist);

				// The parity group id is the measure key, and alist must hold exactly nine entries
				// to match setMeasureCount.
				addNewMeasure(paritygroup, alist);
			}
		}
		catch (Exception ne) 

		{
			// An exception here stops the remaining groups. Groups already passed to addNewMeasure
			// stay added.
			logToErrorFile("Error", "UspParityGrp.computeMeasures", ne.toString());
		}
    } 


	public static void main(String[] args)
	{
		// computeMeasures never reads its argument, so one pass with an empty table is enough.
		UspParityGrpTest testObj = new UspParityGrpTest(args);

		Hashtable ht = new Hashtable();

		testObj.computeMeasures(ht);
	}

}
