/*
 * Reports 32 measures for the device named by reportingName, each the change in one counter since
 * the previous run. computeMeasures calls collectMetrics, takes the device's list of Long counters
 * from vpnHash and turns nulls into -5. It subtracts the values saved in prevValueList by the
 * previous call, then saves the current values there for the next call. prevValueList is the only
 * state kept between runs, so each call's measures depend on the call before it. A missing or
 * short sample, or a value below zero, gives -1 instead of a change.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * computes the connection and session data from the NG device
 */
public class  CtxNsVpnTest extends CtxNsTestBase {

	/**
	 * Holds the 32 values (as Double, nulls as -5) from the last complete sample. It is empty
	 * until one arrives and is emptied again whenever a sample is missing or short, so a change is
	 * only measured across two consecutive complete samples.
	 */
	private ArrayList prevValueList = new ArrayList();
	/**
	 * constructor
	 */
    public CtxNsVpnTest(String[] params) {
        super(params);
        // set the measure count
        setMeasureCount(measureCount);
        
        // this is a new test
        isNewDynamicInfoTest = true;
        
        
    }
    
    
	/**
	 * compute measures
	 */
    public void computeMeasures(Hashtable params) {
        try {
        	collectMetrics();
        	
        	ArrayList vpnSess	= null;
        	// A null hash or a device absent from it leaves vpnSess null and takes the early
        	// return below.
        	if(vpnHash != null && vpnHash.containsKey(reportingName))
        		vpnSess	= (ArrayList)vpnHash.get(reportingName);
        		
        	// With fewer than 32 entries, no measure is reported for this run and the baseline is
        	// dropped. After such a gap, the next complete sample has nothing to subtract from, so
        	// all 32 of its measures are -1.
        	if(vpnSess == null || vpnSess.size() < 32) {
        		prevValueList	= new ArrayList();
        		return;
        	}
        	
        	
        	// Each entry must be a Long or null; any other type throws here and the catch at the
        	// end logs it. prevValueList then keeps the earlier sample, because it is replaced
        	// only after all these casts succeed.
        	Long l0	= (Long)vpnSess.get(0);
        	Long l1	= (Long)vpnSess.get(1);
        	Long l2	= (Long)vpnSess.get(2);
        	Long l3	= (Long)vpnSess.get(3);
        	Long l4	= (Long)vpnSess.get(4);
        	Long l5	= (Long)vpnSess.get(5);
        	Long l6	= (Long)vpnSess.get(6);
        	Long l7	= (Long)vpnSess.get(7);
        	Long l8	= (Long)vpnSess.get(8);
        	Long l9	= (Long)vpnSess.get(9);
        	
        	Long l10 = (Long)vpnSess.get(10);
    		Long l11 = (Long)vpnSess.get(11);
		    Long l12 = (Long)vpnSess.get(12);
			Long l13 = (Long)vpnSess.get(13);
		    Long l14 = (Long)vpnSess.get(14);
			Long l15 = (Long)vpnSess.get(15);
    		Long l16 = (Long)vpnSess.get(16);
		    Long l17 = (Long)vpnSess.get(17);
			Long l18 = (Long)vpnSess.get(18);
		    Long l19 = (Long)vpnSess.get(19);
			Long l20 = (Long)vpnSess.get(20);
    		Long l21 = (Long)vpnSess.get(21);
		    Long l22 = (Long)vpnSess.get(22);
			Long l23 = (Long)vpnSess.get(23);
		    Long l24 = (Long)vpnSess.get(24);
			Long l25 = (Long)vpnSess.get(25);
    		Long l26 = (Long)vpnSess.get(26);
		    Long l27 = (Long)vpnSess.get(27);
			Long l28 = (Long)vpnSess.get(28);
		    Long l29 = (Long)vpnSess.get(29);
			Long l30 = (Long)vpnSess.get(30);
            // Entries after index 31 are read by nothing here, so a longer list is accepted and
            // its extra entries are ignored.
            Long l31 = (Long)vpnSess.get(31);
            
            // A null counter becomes -5, which is below zero. Its measure is therefore -1 in this
            // run and, because -5 is saved as the baseline, in the next run too.
            double v0	= (l0 != null ? l0.doubleValue() : -5);
        	double v1	= (l1 != null ? l1.doubleValue() : -5);
        	double v2	= (l2 != null ? l2.doubleValue() : -5);
        	double v3	= (l3 != null ? l3.doubleValue() : -5);
        	double v4	= (l4 != null ? l4.doubleValue() : -5);
        	double v5	= (l5 != null ? l5.doubleValue() : -5);
        	double v6	= (l6 != null ? l6.doubleValue() : -5);
        	double v7	= (l7 != null ? l7.doubleValue() : -5);
        	double v8	= (l8 != null ? l8.doubleValue() : -5);
        	double v9	= (l9 != null ? l9.doubleValue() : -5);
        	
        	// The same null rule applies to every index: for example, l15 = 300 gives v15 = 300.0,
        	// and l15 null gives -5.
        	double v10	= (l10 != null ? l10.doubleValue() : -5);
        	double v11	= (l11 != null ? l11.doubleValue() : -5);
        	double v12	= (l12 != null ? l12.doubleValue() : -5);
        	double v13	= (l13 != null ? l13.doubleValue() : -5);
        	double v14	= (l14 != null ? l14.doubleValue() : -5);
        	double v15	= (l15 != null ? l15.doubleValue() : -5);
        	double v16	= (l16 != null ? l16.doubleValue() : -5);
        	double v17	= (l17 != null ? l17.doubleValue() : -5);
        	double v18	= (l18 != null ? l18.doubleValue() : -5);
        	double v19	= (l19 != null ? l19.doubleValue() : -5);
        	
        	double v20	= (l20 != null ? l20.doubleValue() : -5);
        	double v21	= (l21 != null ? l21.doubleValue() : -5);
        	double v22	= (l22 != null ? l22.doubleValue() : -5);
        	double v23	= (l23 != null ? l23.doubleValue() : -5);
        	double v24	= (l24 != null ? l24.doubleValue() : -5);
        	double v25	= (l25 != null ? l25.doubleValue() : -5);
        	double v26	= (l26 != null ? l26.doubleValue() : -5);
        	double v27	= (l27 != null ? l27.doubleValue() : -5);
        	double v28	= (l28 != null ? l28.doubleValue() : -5);
        	double v29	= (l29 != null ? l29.doubleValue() : -5);
        	double v30	= (l30 != null ? l30.doubleValue() : -5);
            // Value i from vpnSess is compared with saved value i and reported as measure i, so
            // the index is what ties the three lists together.
            double v31	= (l31 != null ? l31.doubleValue() : -5);
            
            // now compute the measure value
            double old0	= -1;
            // -1 means no baseline. These defaults stay whenever prevValueList has fewer than 32
            // entries, which happens on the first run and after any early return.
            double old1	= -1;
            double old2	= -1;
            double old3	= -1;
            double old4	= -1;
            double old5	= -1;
            double old6	= -1;
            double old7	= -1;
            double old8	= -1;
            double old9	= -1;
            double old10	= -1;
            double old11	= -1;
            double old12	= -1;
            double old13	= -1;
            double old14	= -1;
            double old15	= -1;
            double old16	= -1;
            double old17	= -1;
            double old18	= -1;
            double old19	= -1;
            double old20	= -1;
            double old21	= -1;
            double old22	= -1;
            double old23	= -1;
            double old24	= -1;
            double old25	= -1;
            double old26	= -1;
            double old27	= -1;
            double old28	= -1;
            double old29	= -1;
            double old30	= -1;
            double old31	= -1;
            
            // prevValueList is only ever set to empty or filled with exactly 32 Doubles below.
            // This check therefore tells a previous complete sample from none, and the Double
            // casts hold.
            if(prevValueList != null && prevValueList.size() >= 32) {
            	old0	= ((Double)prevValueList.get(0)).doubleValue();
            	old1	= ((Double)prevValueList.get(1)).doubleValue();
            	old2	= ((Double)prevValueList.get(2)).doubleValue();
            	old3	= ((Double)prevValueList.get(3)).doubleValue();
            	old4	= ((Double)prevValueList.get(4)).doubleValue();
            	old5	= ((Double)prevValueList.get(5)).doubleValue();
            	old6	= ((Double)prevValueList.get(6)).doubleValue();
            	old7	= ((Double)prevValueList.get(7)).doubleValue();
            	old8	= ((Double)prevValueList.get(8)).doubleValue();
            	old9	= ((Double)prevValueList.get(9)).doubleValue();
            	
            	// The old values are the previous run's v values, so a -5 saved for an earlier
            	// null is read back here as -5.
            	old10	= ((Double)prevValueList.get(10)).doubleValue();
            	old11	= ((Double)prevValueList.get(11)).doubleValue();
            	old12	= ((Double)prevValueList.get(12)).doubleValue();
            	old13	= ((Double)prevValueList.get(13)).doubleValue();
            	old14	= ((Double)prevValueList.get(14)).doubleValue();
            	old15	= ((Double)prevValueList.get(15)).doubleValue();
            	old16	= ((Double)prevValueList.get(16)).doubleValue();
            	old17	= ((Double)prevValueList.get(17)).doubleValue();
            	old18	= ((Double)prevValueList.get(18)).doubleValue();
            	old19	= ((Double)prevValueList.get(19)).doubleValue();
            	
            	old20	= ((Double)prevValueList.get(20)).doubleValue();
            	old21	= ((Double)prevValueList.get(21)).doubleValue();
            	old22	= ((Double)prevValueList.get(22)).doubleValue();
            	old23	= ((Double)prevValueList.get(23)).doubleValue();
            	old24	= ((Double)prevValueList.get(24)).doubleValue();
            	old25	= ((Double)prevValueList.get(25)).doubleValue();
            	old26	= ((Double)prevValueList.get(26)).doubleValue();
            	old27	= ((Double)prevValueList.get(27)).doubleValue();
            	old28	= ((Double)prevValueList.get(28)).doubleValue();
            	old29	= ((Double)prevValueList.get(29)).doubleValue();
            	
            	old30	= ((Double)prevValueList.get(30)).doubleValue();
            	old31	= ((Double)prevValueList.get(31)).doubleValue();
            }

            double del0	= -5;
            double del1	= -5;
            double del2	= -5;
            double del3	= -5;
            double del4	= -5;
            double del5	= -5;
            double del6	= -5;
            double del7	= -5;
            double del8	= -5;
            double del9	= -5;
            double del10	= -5;
            double del11	= -5;
            double del12	= -5;
            double del13	= -5;
            double del14	= -5;
            double del15	= -5;
            double del16	= -5;
            double del17	= -5;
            double del18	= -5;
            double del19	= -5;
            double del20	= -5;
            double del21	= -5;
            double del22	= -5;
            double del23	= -5;
            double del24	= -5;
            double del25	= -5;
            double del26	= -5;
            double del27	= -5;
            double del28	= -5;
            double del29	= -5;
            double del30	= -5;
            double del31	= -5;
            
            // see if enough time has passed
            if((timeSinceLastTest < 0)) {
            	
            	// A negative timeSinceLastTest sets every measure to -1 without looking at old or
            	// current values. The current values are still saved below, so the next run can
            	// compute real changes.
            	del0	= -1;
                del1	= -1;
                del2	= -1;
                del3	= -1;
                del4	= -1;
                del5	= -1;
                del6	= -1;
                del7	= -1;
                del8	= -1;
                del9	= -1;
                
                del10	= -1;
                del11	= -1;
                del12	= -1;
                del13	= -1;
                del14	= -1;
                del15	= -1;
                del16	= -1;
                del17	= -1;
                del18	= -1;
                del19	= -1;
                
                del20	= -1;
                del21	= -1;
                del22	= -1;
                del23	= -1;
                del24	= -1;
                del25	= -1;
                del26	= -1;
                del27	= -1;
                del28	= -1;
                del29	= -1;
                
                // Every marker is set at this point, so this branch reports 32 values of -1.
                del30	= -1;
                del31	= -1;
                
            } else {
            	
            	// Each measure is the current value minus the last one. For example, 120 now and
            	// 100 last time gives 20. When the old or current value is below zero, the measure
            	// is -1. That covers the first run, an incomplete earlier sample, and a null
            	// (now or earlier) stored as -5.
            	if(old0 < 0 || v0 < 0)
                	del0	= -1;
                else
                	del0	= v0 - old0;
            	
                // Unchanged counter: old1 = 7 and v1 = 7 give 0, a real measure rather than the -1
                // marker; zero passes because only values below zero are rejected.
                if(old1 < 0 || v1 < 0)
                	del1	= -1;
                else
                	del1	= v1 - old1;
                
                // Null now: l2 null makes v2 = -5, so del2 = -1 even when old2 is 40.
                if(old2 < 0 || v2 < 0)
                	del2	= -1;
                else
                	del2	= v2 - old2;
                
                // A counter that went down gives a negative change: old3 = 80 and v3 = 50 give
                // del3 = -30, and nothing here stops a decrease.
                if(old3 < 0 || v3 < 0)
                	del3	= -1;
                else
                	del3	= v3 - old3;
                
                // Null earlier: old4 = -5 saved last run gives -1 now even if v4 = 12; real
                // changes resume on the following run, when old4 is 12.
                if(old4 < 0 || v4 < 0)
                	del4	= -1;
                else
                	del4	= v4 - old4;
                
                // Large counters: old5 = 1000000 and v5 = 1000250 give 250. The values are doubles
                // taken from Long, so the subtraction is exact up to 2^53.
                if(old5 < 0 || v5 < 0)
                	del5	= -1;
                else
                	del5	= v5 - old5;
                
                if(old6 < 0 || v6 < 0)
                	del6	= -1;
                else
                	del6	= v6 - old6;
                
                if(old7 < 0 || v7 < 0)
                	del7	= -1;
                else
                	del7	= v7 - old7;
                
                if(old8 < 0 || v8 < 0)
                	del8	= -1;
                else
                	del8	= v8 - old8;
                
                if(old9 < 0 || v9 < 0)
                	del9	= -1;
                else
                	del9	= v9 - old9;
                
                if(old10 < 0 || v10 < 0)
                	del10	= -1;
                else
                	del10	= v10 - old10;
                
                // Each of the 32 blocks is independent: del10 = -1 from a null l10 still leaves
                // del11 = v11 - old11.
                if(old11 < 0 || v11 < 0)
                	del11	= -1;
                else
                	del11	= v11 - old11;
                
                if(old12 < 0 || v12 < 0)
                	del12	= -1;
                else
                	del12	= v12 - old12;
                
                if(old13 < 0 || v13 < 0)
                	del13	= -1;
                else
                	del13	= v13 - old13;
                
                if(old14 < 0 || v14 < 0)
                	del14	= -1;
                else
                	del14	= v14 - old14;
                
                if(old15 < 0 || v15 < 0)
                	del15	= -1;
                else
                	del15	= v15 - old15;
                
                if(old16 < 0 || v16 < 0)
                	del16	= -1;
                else
                	del16	= v16 - old16;
                
                if(old17 < 0 || v17 < 0)
                	del17	= -1;
                else
                	del17	= v17 - old17;
                
                if(old18 < 0 || v18 < 0)
                	del18	= -1;
                else
                	del18	= v18 - old18;
                
                if(old19 < 0 || v19 < 0)
                	del19	= -1;
                else
                	del19	= v19 - old19;
                
                if(old20 < 0 || v20 < 0)
                	del20	= -1;
                else
                	del20	= v20 - old20;
                
                // First run after start: old21 is still its -1 default, so del21 = -1 while v21 is
                // kept as the baseline for the next run.
                if(old21 < 0 || v21 < 0)
                	del21	= -1;
                else
                	del21	= v21 - old21;
                
                if(old22 < 0 || v22 < 0)
                	del22	= -1;
                else
                	del22	= v22 - old22;
                
                if(old23 < 0 || v23 < 0)
                	del23	= -1;
                else
                	del23	= v23 - old23;
                
                if(old24 < 0 || v24 < 0)
                	del24	= -1;
                else
                	del24	= v24 - old24;
                
                if(old25 < 0 || v25 < 0)
                	del25	= -1;
                else
                	del25	= v25 - old25;
                
                if(old26 < 0 || v26 < 0)
                	del26	= -1;
                else
                	del26	= v26 - old26;
                
                if(old27 < 0 || v27 < 0)
                	del27	= -1;
                else
                	del27	= v27 - old27;
                
                if(old28 < 0 || v28 < 0)
                	del28	= -1;
                else
                	del28	= v28 - old28;
                
                if(old29 < 0 || v29 < 0)
                	del29	= -1;
                else
                	del29	= v29 - old29;
                
                if(old30 < 0 || v30 < 0)
                	del30	= -1;
                else
                	del30	= v30 - old30;
                
                // After this block, del0 to del31 all hold either a change or -1.
                if(old31 < 0 || v31 < 0)
                	del31	= -1;
                else
                	del31	= v31 - old31;
                
            }

            // --- Set pastValues to the values collected in this interval ---//
            prevValueList = new ArrayList();
            // Current values, with nulls as -5, become the baseline in the order they were read.
            // This replacement also happens after the negative timeSinceLastTest branch.
            prevValueList.add(new Double(v0));
            prevValueList.add(new Double(v1));
            prevValueList.add(new Double(v2));
            prevValueList.add(new Double(v3));
            prevValueList.add(new Double(v4));
            prevValueList.add(new Double(v5));
            prevValueList.add(new Double(v6));
            prevValueList.add(new Double(v7));
            prevValueList.add(new Double(v8));
            prevValueList.add(new Double(v9));
            
            prevValueList.add(new Double(v10));
            prevValueList.add(new Double(v11));
            prevValueList.add(new Double(v12));
            prevValueList.add(new Double(v13));
            prevValueList.add(new Double(v14));
            prevValueList.add(new Double(v15));
            prevValueList.add(new Double(v16));
            prevValueList.add(new Double(v17));
            prevValueList.add(new Double(v18));
            prevValueList.add(new Double(v19));
            
            prevValueList.add(new Double(v20));
            prevValueList.add(new Double(v21));
            prevValueList.add(new Double(v22));
            prevValueList.add(new Double(v23));
            prevValueList.add(new Double(v24));
            prevValueList.add(new Double(v25));
            prevValueList.add(new Double(v26));
            prevValueList.add(new Double(v27));
            prevValueList.add(new Double(v28));
            prevValueList.add(new Double(v29));
            
            prevValueList.add(new Double(v30));
            // Exactly 32 entries, which the size check at the top of the next run requires before
            // it reads old values.
            prevValueList.add(new Double(v31));
            
            // compute the measures
            ArrayList _measureList = new ArrayList();
            // Position i in the reported list is del i, in the same order as the counters in
            // vpnSess.
            _measureList.add(new Double(del0));
            _measureList.add(new Double(del1));
            _measureList.add(new Double(del2));
            _measureList.add(new Double(del3));
            _measureList.add(new Double(del4));
            _measureList.add(new Double(del5));
            _measureList.add(new Double(del6));
            _measureList.add(new Double(del7));
            _measureList.add(new Double(del8));
            _measureList.add(new Double(del9));
            
            _measureList.add(new Double(del10));
            _measureList.add(new Double(del11));
            _measureList.add(new Double(del12));
            _measureList.add(new Double(del13));
            _measureList.add(new Double(del14));			
            _measureList.add(new Double(del15));
            _measureList.add(new Double(del16));
            _measureList.add(new Double(del17));
            _measureList.add(new Double(del18));
            _measureList.add(new Double(del19));
            
            _measureList.add(new Double(del20));
            _measureList.add(new Double(del21));
            _measureList.add(new Double(del22));
            _measureList.add(new Double(del23));
            _measureList.add(new Double(del24));
            _measureList.add(new Double(del25));
            _measureList.add(new Double(del26));
            _measureList.add(new Double(del27));
            _measureList.add(new Double(del28));
            _measureList.add(new Double(del29));
            
            _measureList.add(new Double(del30));
            _measureList.add(new Double(del31));            
            
            // now report the measures
            addNewMeasure(_measureList);
            
        }
        catch (Exception e) {
            // On any exception, no measure is reported for this run. An exception before the
            // baseline is rebuilt leaves the earlier sample in place for the next run.
            System.out.println("[CtxNsVpnTest] Exception occured while calling the computeMeasures method "  + e);
            logToErrorFile("ERROR", "CtxNsVpnTest", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }
}
