/*
 * Reads five per-volume SNMP columns, converts sizes to MB, and reports seven measures for each
 * volume plus a "Summary" row built from running totals. getMeasure turns each column into an
 * index-keyed table. computeMeasures joins those tables on the index, derives free space and
 * percentages, and adds to the totals in the same loop before the summary row is reported. Apart
 * from the one-time logging flag, nothing is kept between calls.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/** For Nimble storage servers, capacity and usage details for each volume,
 * plus a summary over all volumes.
 */

class NimbleVolumeTest extends EgSnmpGenericTest {
    /**
     * Limits the missing-volume-names error to one log entry per instance.
     */
    boolean isFirst = true;

    public NimbleVolumeTest(String[] args) {
        super(args);
        // Seven values per row: replica size, allocated MB, used MB, free MB, used percent, free
        // percent and reserved size.
        setMeasureCount(7);

        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");

        this.isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable measureParams) {
        try {
            Hashtable volumenames = getMeasure(".1.3.6.1.4.1.37447.1.2.1.3");
            Hashtable commondedallocsize = getMeasure(".1.3.6.1.4.1.37447.1.2.1.4");
            Hashtable commonusage = getMeasure(".1.3.6.1.4.1.37447.1.2.1.6");
            Hashtable replicasize = getMeasure(".1.3.6.1.4.1.37447.1.2.1.10");
            Hashtable reservedsize = getMeasure(".1.3.6.1.4.1.37447.1.2.1.11");

            // Without volume names no rows can be keyed, so neither per-volume rows nor the
            // Summary row are reported.
            if ((volumenames == null) || (volumenames.size() == 0)) {
                if (isFirst) {
                    logToErrorFile("Error :", "NimbleVolumeTest error occured in getMeasure for targetHost:", this.targetHost);
                    isFirst = false;
                }
                return;
            }

            // Running totals over all volumes; each add skips values below zero, so -5 markers
            // never enter a sum.
            double sum_volumes =0;
            double sum_commondedallocatedsize =0;
            double sum_commonusage =0;
            double sum_percentageusage =0;
            double sum_freepercentage =0;
            double sum_reservedsize =0;



            Enumeration volumeEnum = volumenames.keys();

            while (volumeEnum.hasMoreElements()) {
                String serviceIndex = (String) volumeEnum.nextElement();
                String volnames = (String) volumenames.get(serviceIndex);
                String nommondedallocsize = (String) commondedallocsize.get(serviceIndex);
                String ncommonusage = (String) commonusage.get(serviceIndex);
                String nreplicasize = (String) replicasize.get(serviceIndex);
                String nreservedsize = (String) reservedsize.get(serviceIndex);

                // Blank or absent values become the text "-5", so getDoubleValue and the new
                // Double(String) calls below get a parseable number; other non-numeric text still
                // makes new Double throw, which ends the loop and skips the Summary row.
                if(nommondedallocsize== null || nommondedallocsize.trim().length() == 0)

                    nommondedallocsize ="-5";

                if(ncommonusage== null || ncommonusage.trim().length() == 0)

                    ncommonusage ="-5";

                if(nreplicasize== null || nreplicasize.trim().length() == 0)

                    nreplicasize ="-5";

                if(nreservedsize== null || nreservedsize.trim().length() == 0)

                    nreservedsize ="-5";

                double remcommondedallocsize =-5;
                double remcommondedallocsize1 =-5;
                double percentageusage =-5;
                double freepercentage =-5;
                double freespace =-5;

                double reservedsize1 = getDoubleValue(nreservedsize);


                double commondedallocsize1 = getDoubleValue(nommondedallocsize);
                double commondedallocsize2 = getDoubleValue(nommondedallocsize);
                double commondusage1 = getDoubleValue(ncommonusage);

                // sizes are converted from bytes to MB
                if (commondedallocsize1 > 0) {
                    remcommondedallocsize = (commondedallocsize2/1048576);
                } else {
                    remcommondedallocsize = commondedallocsize2;
                }
                // Usage is converted only when positive, so 0 stays 0 and the -5 marker stays -5.
                if(commondusage1 > 0)
                    commondusage1 = (commondusage1/1048576);

                // Free MB needs a positive allocation and a known usage; otherwise it stays -5.
                if(remcommondedallocsize  > 0 && commondusage1 >= 0 )
                    remcommondedallocsize1 = remcommondedallocsize  - commondusage1;

                if(remcommondedallocsize > 0 )
                {
                    // Example: 512 MB used out of 2048 gives 25%, with 75% free. When usage is 0,
                    // usage is 0% and free is 100% for the volume.
                    percentageusage = (commondusage1 / remcommondedallocsize) * 100;
                }

                // A -5 usage over a positive allocation gives a negative percentage, so this check
                // leaves free percent at -5 in that case.
                if(percentageusage >= 0)
                {
                    freepercentage = 100 -percentageusage;
                }

                // A zero allocation is added as 0, and a -5 marker is skipped.
                if(remcommondedallocsize >= 0)
                    sum_volumes = sum_volumes + remcommondedallocsize;

                if(commondusage1 >= 0)
                    sum_commondedallocatedsize = sum_commondedallocatedsize +commondusage1;

                if(remcommondedallocsize1>= 0)
                    sum_commonusage = sum_commonusage +remcommondedallocsize1;
                // Reserved size is summed as reported, without the MB conversion applied to
                // allocation and usage.
                if(reservedsize1>= 0)
                    sum_reservedsize = sum_reservedsize +reservedsize1 ;


                ArrayList measureList = new ArrayList();

                // Replica and reserved sizes are parsed straight from the SNMP text and are not
                // converted to MB.
                measureList.add(new Double(nreplicasize));
                measureList.add(new Double(remcommondedallocsize));
                measureList.add(new Double(commondusage1));
                measureList.add(new Double(remcommondedallocsize1));

                measureList.add(new Double(percentageusage));
                measureList.add(new Double(freepercentage));
                measureList.add(new Double(nreservedsize));


                // Rows are keyed by volume name, so two indexes with the same name both report
                // under that name.
                addNewMeasure(volnames, measureList);
            }



            ArrayList newList1 = new ArrayList();
            // Example: volumes of 1000 and 3000 MB using 500 and 1500 MB give 2000 / 4000 × 100 =
            // 50% used and 50% free; with no positive allocation, both percentages stay 0.
            if(sum_volumes > 0 )
            {
                sum_percentageusage =  (sum_commondedallocatedsize / sum_volumes) * 100;
            }

            if(sum_volumes > 0 )
            {
                sum_freepercentage = 100 - sum_percentageusage;
            }


            // The summary has no total for replica size, so its first position is -5.
            newList1.add(new Double(-5));
            newList1.add(new Double(sum_volumes));
            newList1.add(new Double(sum_commondedallocatedsize));
            newList1.add(new Double(sum_commonusage));

            newList1.add(new Double(sum_percentageusage));
            newList1.add(new Double(sum_freepercentage));
            newList1.add(new Double(sum_reservedsize));

            addNewMeasure("Summary",newList1);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Double.parseDouble throws on null or non-numeric text; the exception is printed and -5 is
     * returned.
     */
    private double getDoubleValue(String val) {
        double retValue = -5;

        try {

            retValue = Double.parseDouble(val);
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return retValue;
    }

    /**
     * Walks one OID and, on success, copies the lhs/rhs pairs whose key does not begin with a dot;
     * a failed walk returns an empty table, never null.
     */
    public Hashtable getMeasure (String oid) {
        boolean result;
        result = this.runSnmpCmdForOid(oid);
        Hashtable result_services = new Hashtable();
        String measureKey = "";
        String measureValue = "";

        try {
            if (result) {
                for (int i = 0; i < this.lhs.length; i++) {

                    if (!this.lhs[i].startsWith(".")) {
                        result_services.put(this.lhs[i], this.rhs[i]);
                    }
                }

            }
        }
        catch (Exception ex) {
            logToErrorFile("Error :", "NimbleVolumeTest error occured in getMeasure", ex.toString());
            ex.printStackTrace();

        }
        return result_services;
    }


    /**
     * Returns the Double stored under number, or -5 when the table is null, the key is absent, or
     * the stored value is not a Double, since the failed cast happens before retVal is replaced.
     */
    private Double getValue(Hashtable result, String number) {
        Double retVal = new Double( -5);
        if ( result == null)
            return retVal;
        try {
            Double val = (Double) result.get(number);
            if (val == null)
                return retVal;
            retVal = val;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return retVal;

    }




}
