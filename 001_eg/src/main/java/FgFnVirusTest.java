/*
 * Reads sixteen SNMP counters, paired by their local names as a detected and a blocked reading for
 * seven protocols plus the totals, and reports each as its change since the previous run.
 * computeMeasures first probes versionoid; a successful probe selects one OID tree and a failed
 * one the other, and getMeasure turns each OID into a number or -5. The sixteen diff fields are
 * the state shared between runs: at the start of a run they hold the previous raw readings, while
 * the list is built they hold the differences, and at the end they are reset to this run's raw
 * readings.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class FgFnVirusTest extends EgSnmpGenericTest{					  
/**
 * False until computeMeasures has run once on this object; that first run reports sixteen -5
 * values. The differences would be -5 then anyway, because every diff field starts at -5.
 */
boolean flag = false;
/**
 * Each diff field has two roles: between runs it holds the last raw reading of its counter, which
 * is the baseline for the next difference, and inside computeMeasures it is overwritten with the
 * difference that is reported. The starting -5 means there is no valid baseline yet.
 */
double diffHttpVirusDetected	=	-5;
double diffHttpVirusBlocked	=	-5;
double diffSmtpVirusDetected	=	-5;
double diffSmtpVirusBlocked	=	-5;
double diffPop3VirusDetected	=	-5;
double diffPop3VirusBlocked	=	-5;
double diffImapVirusDetected	=	-5;
double diffImapVirusBlocked	=	-5;
double diffFtpVirusDetected	=	-5;
double diffFtpVirusBlocked	=	-5;
double diffImVirusDetected		=	-5;
double diffImVirusBlocked		=	-5;
double diffNntpVirusDetected	=	-5;
double diffNntpVirusBlocked	=	-5;
double diffTotVirusDetected	=	-5;
double diffTotVirusBlocked	=	-5;
/**
 * Probed at the start of every run; whether this one query succeeds decides which of the two OID
 * trees the sixteen getMeasure calls read.
 */
private static String versionoid	=	".1.3.6.1.4.1.12356.1.1.0";
/**
 * Result of the latest versionoid probe, rewritten on every run.
 */
boolean b_result		=	false;

    /**
     * Declares sixteen measures, matching the sixteen values in each list passed to addNewMeasure,
     * and copies the SNMP port, version and community from the test parameters into inherited
     * fields.
     */
    public  FgFnVirusTest (String[] tokens) {		       
        super(tokens);
        this.setMeasureCount(16);
        this.snmpPortNo	=	this.getValueForParam("snmpPort");
        this.snmpVersion = this.getValueForParam("snmpVersion");
        this.community =  this.getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;

    }

    /**
     * Each local starts at -5, the value used throughout for a missing or unreadable reading;
     * getMeasure replaces it and returns -5 itself on failure.
     */
    public void computeMeasures (Hashtable params) {
        double httpVirusDetected	=	-5;
	double httpVirusBlocked	=	-5;
	double smtpVirusDetected	=	-5;
	double smtpVirusBlocked	=	-5;
	double pop3VirusDetected	=	-5;
	double pop3VirusBlocked	=	-5;
	double imapVirusDetected	=	-5;
	double imapVirusBlocked	=	-5;
	double ftpVirusDetected	=	-5;
	double ftpVirusBlocked	=	-5;
	double imVirusDetected	=	-5;
	double imVirusBlocked	=	-5;
	double nntpVirusDetected	=	-5;
	double nntpVirusBlocked	=	-5;	
	double totVirusDetected	=	-5;
	double totVirusBlocked	=	-5;
	
	// The probe only picks the OID tree and never ends the run early, so if the chosen tree also
	// fails, every reading stays -5.
	b_result	=	runSnmpCmdForOid(versionoid);
	System.err.println("[FgFnVirusTest:] b_result::"+b_result);
	if(b_result)
 	{
	// In this tree the two totals sit at arcs .2 and .3, and the detected/blocked pairs follow at
	// consecutive arcs .4 to .17. Only which local each OID feeds matters, not the order of these
	// calls.
	httpVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.4");
    httpVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.5");
    smtpVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.6");
    smtpVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.7");
    pop3VirusDetected	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.8");
    pop3VirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.9");
    imapVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.10");
    imapVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.11");
    ftpVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.12");
    ftpVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.13");
    imVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.14");
    imVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.15");
    nntpVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.16");
    nntpVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.17");
    totVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.2");
    totVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.11.2.1.3");
 	}
	else
	{
	    // The other tree uses the same layout shifted down by one: totals at .1 and .2, pairs at
	    // .3 to .16, so each local reads the arc one lower than in the branch above.
	    httpVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.3");
	    httpVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.4");
	    smtpVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.5");
	    smtpVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.6");
	    pop3VirusDetected	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.7");
	    pop3VirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.8");
	    imapVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.9");
	    imapVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.10");
	    ftpVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.11");
	    ftpVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.12");
	    imVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.13");
	    imVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.14");
	    nntpVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.15");
	    nntpVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.16");
	    totVirusDetected	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.1");
	    totVirusBlocked	=getMeasure(".1.3.6.1.4.1.12356.101.8.2.1.1.2");
	}        
	// A difference is taken only when time has passed since the last test and both this run's
	// reading and the previous one are valid (not -5); if either is -5 the field becomes -5. When
	// no time has passed, the field keeps the previous raw reading, and that value is what gets
	// reported below.
	if (this.timeSinceLastTest > 0)
 	{
		// Example: a previous raw reading of 120 and a current one of 135 give 15. A counter that
		// drops, say from 135 to 10, gives -125, and that value is reported as is, because only
		// the two inputs are checked and not the result.
		this.diffHttpVirusDetected = (httpVirusDetected >= 0 && this.diffHttpVirusDetected >= 0) ? httpVirusDetected - this.diffHttpVirusDetected : -5; 
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffHttpVirusBlocked = (httpVirusBlocked >= 0 && this.diffHttpVirusBlocked >= 0) ? httpVirusBlocked - this.diffHttpVirusBlocked : -5;
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffSmtpVirusDetected = (smtpVirusDetected >= 0 && this.diffSmtpVirusDetected >= 0) ? smtpVirusDetected - this.diffSmtpVirusDetected : -5; 
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffSmtpVirusBlocked = (smtpVirusBlocked >= 0 && this.diffSmtpVirusBlocked >= 0) ? smtpVirusBlocked - this.diffSmtpVirusBlocked : -5;
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffPop3VirusDetected = (pop3VirusDetected >= 0 && this.diffPop3VirusDetected >= 0) ? pop3VirusDetected - this.diffPop3VirusDetected : -5; 
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffPop3VirusBlocked = (pop3VirusBlocked >= 0 && this.diffPop3VirusBlocked >= 0) ? pop3VirusBlocked - this.diffPop3VirusBlocked : -5;
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffImapVirusDetected = (imapVirusDetected >= 0 && this.diffImapVirusDetected >= 0) ? imapVirusDetected - this.diffImapVirusDetected : -5; 
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffImapVirusBlocked = (imapVirusBlocked >= 0 && this.diffImapVirusBlocked >= 0) ? imapVirusBlocked - this.diffImapVirusBlocked : -5;
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffFtpVirusDetected = (ftpVirusDetected >= 0 && this.diffFtpVirusDetected >= 0) ? ftpVirusDetected - this.diffFtpVirusDetected : -5; 
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffFtpVirusBlocked = (ftpVirusBlocked >= 0 && this.diffFtpVirusBlocked >= 0) ? ftpVirusBlocked - this.diffFtpVirusBlocked : -5;
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffImVirusDetected = (imVirusDetected >= 0 && this.diffImVirusDetected >= 0) ? imVirusDetected - this.diffImVirusDetected : -5; 
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffImVirusBlocked = (imVirusBlocked >= 0 && this.diffImVirusBlocked >= 0) ? imVirusBlocked - this.diffImVirusBlocked : -5;
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffNntpVirusDetected = (nntpVirusDetected >= 0 && this.diffNntpVirusDetected >= 0) ? nntpVirusDetected - this.diffNntpVirusDetected : -5; 
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffNntpVirusBlocked = (nntpVirusBlocked >= 0 && this.diffNntpVirusBlocked >= 0) ? nntpVirusBlocked - this.diffNntpVirusBlocked : -5;
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffTotVirusDetected = (totVirusDetected >= 0 && this.diffTotVirusDetected >= 0) ? totVirusDetected - this.diffTotVirusDetected : -5; 
	}

	if (this.timeSinceLastTest > 0)
 	{
		this.diffTotVirusBlocked = (totVirusBlocked >= 0 && this.diffTotVirusBlocked >= 0) ? totVirusBlocked - this.diffTotVirusBlocked : -5;
	}

	// Values go in a fixed order, detected before blocked within each pair: the pairs from HTTP
	// through NNTP, then the two totals. The first-run list keeps the same count of sixteen.
	ArrayList measureList = new ArrayList();

	// First run on this object: sixteen -5 values are passed to addNewMeasure in place of
	// differences, and flag is set so every later run takes the else branch.
	if(flag == false)
	{
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
        measureList.add( new Double(-5) );
		this.addNewMeasure(measureList);
		flag = true;
	}
    	else 
        {
            double temp;
            
            if (this.diffHttpVirusDetected >= 0)
            {
            	temp = this.diffHttpVirusDetected / timeSinceLastTest;
            }
            // The difference field itself is what gets added. A -5 is added like any other value,
            // so the list always holds sixteen entries in the order above.
            measureList.add(new Double(this.diffHttpVirusDetected));
            if (this.diffHttpVirusBlocked >= 0)
            {
            temp = this.diffHttpVirusBlocked / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffHttpVirusBlocked));
            if (this.diffSmtpVirusDetected >= 0)
            {
            temp = this.diffSmtpVirusDetected / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffSmtpVirusDetected));
            if (this.diffSmtpVirusBlocked >= 0)
            {
            temp = this.diffSmtpVirusBlocked / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffSmtpVirusBlocked));
            if (this.diffPop3VirusDetected >= 0)
            {
            temp = this.diffPop3VirusDetected / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffPop3VirusDetected));
            if (this.diffPop3VirusBlocked >= 0)
            {
            temp = this.diffPop3VirusBlocked / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffPop3VirusBlocked));
            if (this.diffImapVirusDetected >= 0)
            {
            temp = this.diffImapVirusDetected / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffImapVirusDetected));
            if (this.diffImapVirusBlocked >= 0)
            {
            temp = this.diffImapVirusBlocked / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffImapVirusBlocked));
            if (this.diffFtpVirusDetected >= 0)
            {
            temp = this.diffFtpVirusDetected / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffFtpVirusDetected));
            if (this.diffFtpVirusBlocked >= 0)
            {
            temp = this.diffFtpVirusBlocked / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffFtpVirusBlocked));
            if (this.diffImVirusDetected >= 0)
            {
            temp = this.diffImVirusDetected / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffImVirusDetected));
            if (this.diffImVirusBlocked >= 0)
            {
            temp = this.diffImVirusBlocked / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffImVirusBlocked));
            if (this.diffNntpVirusDetected >= 0)
            {
            temp = this.diffNntpVirusDetected / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffNntpVirusDetected));
            if (this.diffNntpVirusBlocked >= 0)
            {
            temp = this.diffNntpVirusBlocked / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffNntpVirusBlocked));
            if (this.diffTotVirusDetected >= 0)
            {
            temp = this.diffTotVirusDetected / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffTotVirusDetected));
            if (this.diffTotVirusBlocked >= 0)
            {
            temp = this.diffTotVirusBlocked / timeSinceLastTest;
            }
            measureList.add(new Double(this.diffTotVirusBlocked));
        }

       	System.out.println("[AntivirusTest]NonInfoBased::measureList============>"+measureList);				
        this.addNewMeasure(measureList);
	
	    // This runs after the list is built, so the differences are read before they are
	    // overwritten. Storing the raw readings, including -5 from a failed read, makes them the
	    // next run's baselines, and a -5 baseline forces that counter's next difference to -5.
	    this.diffHttpVirusDetected	=	httpVirusDetected;
		this.diffHttpVirusBlocked	=	httpVirusBlocked;
		this.diffSmtpVirusDetected	=	smtpVirusDetected;
		this.diffSmtpVirusBlocked	=	smtpVirusBlocked;
		this.diffPop3VirusDetected	=	pop3VirusDetected;
		this.diffPop3VirusBlocked	=	pop3VirusBlocked;
		this.diffImapVirusDetected	=	imapVirusDetected;
		this.diffImapVirusBlocked	=	imapVirusBlocked;
		this.diffFtpVirusDetected	=	ftpVirusDetected;
		this.diffFtpVirusBlocked	=	ftpVirusBlocked;
		this.diffImVirusDetected	=	imVirusDetected;
		this.diffImVirusBlocked		=	imVirusBlocked;
		this.diffNntpVirusDetected	=	nntpVirusDetected;
		this.diffNntpVirusBlocked	=	nntpVirusBlocked;
		this.diffTotVirusDetected	=	totVirusDetected;
		this.diffTotVirusBlocked	=	totVirusBlocked;     
	
    }

    /**
     * Queries one OID, then walks the inherited rhs values for as many rows as lhs holds. Each row
     * overwrites measureValue, so the result is the last row's number. The result is -5 when the
     * query fails, when lhs is empty, or when the last value does not parse as a double: rows
     * "7","abc" give -5, while "abc","7" give 7.
     */
    public double getMeasure( String snmpCmd ) 
    {
	boolean res		=	runSnmpCmdForOid(snmpCmd);
	String rhs_result	= "";
	double measureValue = -5;
	if(res) 
	{
	    for ( int i = 0; i < lhs.length; i++ ) 
	    {
			rhs_result	=	rhs[i];
			try
			{
	    		measureValue = Double.parseDouble(rhs_result);
			}
			catch(Exception ex)
			{
			measureValue = -5;
			}
		}
	}
	return measureValue;
    }
}
