/*
 * Runs the system `ipcs -q -a` command and turns each message-queue line into measures, either one
 * per owner:queue key or summed per owner, plus a "Total" row. computeMeasures chooses between two
 * parsers based on the report_by_id setting read in the constructor. Both parsers rebuild the
 * public tables that IpcsMsgQTest_DD reads afterwards to emit detail lines: per-key detail rows,
 * the subset with used bytes above zero, and one "~!~"-joined row per queue under "Total". Sizes
 * are reported in KB, and -5.0 fills measure slots that have no value for that row.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

public class IpcsMsgQTest extends GenericTest {

    /**
     * Run on each measurement; only output lines that start with "q" and split into at least 16
     * whitespace-separated tokens are parsed.
     */
    private static String execCmd = "ipcs -q -a";
    /**
     * Detail rows keyed by owner:queue-id or by owner, depending on mode; each value is a list of
     * 12-string lists ordered owner, group, creator, max KB, used KB, messages, creator group,
     * then the last five tokens of the line.
     */
    public Hashtable dataMsgQHash = new Hashtable();
    /**
     * Same keys and row layout as dataMsgQHash, but holds only rows whose used KB is above zero.
     */
    public Hashtable nonZeroHash = new Hashtable();
    /**
     * Holds the single key "Total", mapped to one "~!~"-joined string per parsed queue line.
     */
    public Hashtable totDataMsqQHash = new Hashtable();
    /**
     * Set from report_by_id; true sends computeMeasures to the per-queue parser, false to the
     * per-owner parser.
     */
    private boolean reportByMsgId = false;
    /**
     * Set only when report_by_id is present but not true/yes; it then adds per-owner measures
     * regardless of report_by.
     */
    private boolean reportByOwnerId = false;
    /**
     * From report_total; when set, the Total measure is added in either parser, on top of any
     * report_by choice.
     */
    private boolean reportByTotalId = false;
    /**
     * At most one of these three is set: report_by "Owner" sets the first, "Total" the second, any
     * other value the third; with report_by absent all three stay false.
     */
    private boolean reportOwnerOnly = false;
    private boolean reportTotalOnly = false;
    private boolean reportBoth = false;


    /**
     * Drops all three result tables so detail rows from the last run are not kept.
     */
    public void freeTest() {
	this.dataMsgQHash= new Hashtable();
	this.nonZeroHash= new Hashtable();
	this.totDataMsqQHash = new Hashtable();
    }

    /**
     * Reads three optional parameters, compared case-insensitively; an absent parameter leaves its
     * flags false.
     */
    public IpcsMsgQTest(String [] cmdArgs) {
	super(cmdArgs);
	setMeasureCount(this.measureCount);
	this.isNewDynamicInfoTest = true;
	String rpt_id = getValueForParam("report_by_id");
	if(rpt_id != null) {
		if(rpt_id.equalsIgnoreCase("True") || rpt_id.equalsIgnoreCase("Yes")) {
			this.reportByMsgId = true;
		} else {
			this.reportByMsgId = false;
			this.reportByOwnerId = true;
		}

	}
	rpt_id = getValueForParam("report_total");
	if(rpt_id != null) {
		if(rpt_id.equalsIgnoreCase("True") || rpt_id.equalsIgnoreCase("Yes")) {
			this.reportByTotalId = true;
		} else {
			this.reportByTotalId = false;
		}

	}
	String rptBy = getValueForParam("report_by");
	if(rptBy != null) {
		if(rptBy.equalsIgnoreCase("Owner")){
			this.reportOwnerOnly = true;
		} else if(rptBy.equalsIgnoreCase("Total")) {
			this.reportTotalOnly = true;
		} else {
			this.reportBoth = true;
		}
	}

    }

    /**
     * Clears the per-key and non-zero tables first, so an agentless run or missing output leaves
     * them empty; the Total table is rebuilt only by the parsers.
     */
    public void computeMeasures(Hashtable params) {
	this.dataMsgQHash= new Hashtable();
	this.nonZeroHash= new Hashtable();
	if(this.meAgentless) {
	    return;
	}
	// The first element of the returned list is itself the list of output lines handed to a
	// parser; fewer than two elements counts as no usable output.
	ArrayList ipcsMsgQLines = EgUtilities.createInstance().getExecOutputLines(execCmd);


	if(ipcsMsgQLines == null || ipcsMsgQLines.size() < 2) {
	    return;
	}
	if(this.reportByMsgId) {
		addToReportByOwnerAndMsgId((ArrayList) ipcsMsgQLines.get(0));
	} else {
	    addToReportByOwnerOnly((ArrayList) ipcsMsgQLines.get(0));
	}

    }
    /**
     * Builds one row per queue keyed owner:second-token, e.g. owner root with second token 65536
     * gives "root:65536". A later line with the same key replaces the earlier entry in both detail
     * tables.
     */
    private void addToReportByOwnerAndMsgId(ArrayList iqL) {

	this.dataMsgQHash= new Hashtable();
	this.nonZeroHash= new Hashtable();
	this.totDataMsqQHash = new Hashtable();
	double nonZeroCount = 0.00;
	double tmpTotMsgSize = 0.0;
	double totMaxBytes = -5.0;
	double totMessages = -5.0;
	double nonEmptyMsgQ = -5.0;
	double avgMaxMsgQueSize = -5.0;
	int msgCount = 0;
	StringBuffer keyBuff = null;
	StringBuffer valueBuffer = null;

        int sz = iqL.size();
	for(int i = 0; i < sz; i++) {
	    String inLine = (String) iqL.get(i);
	    if(inLine == null || inLine.length() == 0) {
		continue;
	    }
	    inLine = inLine.trim();
	    // Header and other lines are skipped; only lines starting with "q" are queue entries.
	    if(!inLine.startsWith("q")) {
		continue;
	    }
	    StringTokenizer st = new StringTokenizer(inLine);
	    // With fewer than 16 tokens, the nextToken calls below would run out, so such lines are
	    // skipped.
	    if(st.countTokens() < 16) {
		continue;
	    }
	    String msgQId = st.nextToken().trim();
	    String qId = st.nextToken().trim();
	    String mode  =  st.nextToken().trim();
	    String fileName = st.nextToken().trim();
	    String owner = st.nextToken().trim();
	    String gr= st.nextToken().trim();
	    String creator = st.nextToken().trim();
	    String creatorGr = st.nextToken().trim();
	    String cbytes = st.nextToken().trim();
	    String qnumMsg = st.nextToken().trim();
	    String qbytes = st.nextToken().trim();
	    String lspid= st.nextToken().trim();
	    String lrpid =  st.nextToken().trim();
	    String stime =  st.nextToken().trim();
	    String rtime=   st.nextToken().trim();
	    String ctime=   st.nextToken().trim();
	    // Sizes become KB: cbytes 2048 and qbytes 4096 give 2.0 and 4.0. A non-numeric field
	    // becomes -5.0/1024, i.e. -0.0048828125.
	    double d_cbyte = parseStringToDoubleValue(cbytes)/1024.0;
	    double d_qnum = parseStringToDoubleValue(qnumMsg);
	    double d_qbytes = parseStringToDoubleValue(qbytes)/1024.0;
	    double d_maxqState = d_cbyte == d_qbytes ? 1.0 : 0.0;
	    keyBuff = new StringBuffer(owner);
	    keyBuff.append(":");
	    keyBuff.append(qId);
	    String qKey = keyBuff.toString();
	    tmpTotMsgSize += d_cbyte;
	    // 1.0 when used KB equals max KB, else 0.0; 2.0 against 4.0 gives 0.0.
	    double tmpFull = d_cbyte == d_qbytes ? 1.0 : 0.0;
	    msgCount++;
	    ArrayList iopData = new ArrayList();
	    ArrayList iopDataLine = new ArrayList();
        iopDataLine.add(owner);
        iopDataLine.add(gr);
        iopDataLine.add(creator);
	    iopDataLine.add(""+d_qbytes);
	    iopDataLine.add(""+d_cbyte);
	    iopDataLine.add(""+d_qnum);
	    iopDataLine.add(creatorGr);
	    iopDataLine.add(lspid);
	    iopDataLine.add(lrpid);
	    iopDataLine.add(stime);
	    iopDataLine.add(rtime);
	    iopDataLine.add(ctime);
	    iopData.add(iopDataLine);
	    this.dataMsgQHash.put(qKey,iopData);
	    // Only queues with used bytes above zero count toward the non-zero total and appear in
	    // nonZeroHash.
	    if(d_cbyte > 0.0) {
		nonZeroCount++;
		this.nonZeroHash.put(qKey,iopData);
	    }
	    // Per-queue measure order is: unused slot, messages, used KB, max KB, full flag, then two
	    // unused slots; the last two positions carry values only in the Total row.
	    ArrayList instance = new ArrayList();
	    instance.add(new Double(-5.0));
        instance.add(new Double(d_qnum));
        instance.add(new Double(d_cbyte));
        instance.add(new Double(d_qbytes));
        instance.add(new Double(tmpFull));
        instance.add(new Double(-5.0));
        instance.add(new Double(-5.0));
	    if(this.reportByMsgId) {
		    addNewMeasure(qKey,instance);
	    }
	    // The Total detail row joins owner, group, creator, creator group, used KB (e.g. "2.0"),
	    // the two pid tokens and the three time tokens with "~!~".
	    valueBuffer = new StringBuffer(owner);
	    valueBuffer.append("~!~");
	    valueBuffer.append(gr);
	    valueBuffer.append("~!~");
	    valueBuffer.append(creator);
	    valueBuffer.append("~!~");
	    valueBuffer.append(creatorGr);
	    valueBuffer.append("~!~");
	    valueBuffer.append(d_cbyte);
	    valueBuffer.append("~!~");
	    valueBuffer.append(lspid);
	    valueBuffer.append("~!~");
	    valueBuffer.append(lrpid);
	    valueBuffer.append("~!~");
	    valueBuffer.append(stime);
	    valueBuffer.append("~!~");
	    valueBuffer.append(rtime);
	    valueBuffer.append("~!~");
	    valueBuffer.append(ctime);
	    String uData = valueBuffer.toString();
	    ArrayList dArr = null;
	    // Appends to the existing Total list, or starts one for the first queue line.
	    if(this.totDataMsqQHash.containsKey("Total")) {
		dArr = (ArrayList) this.totDataMsqQHash.get("Total");
		if(dArr== null || dArr.size() == 0) {
		    dArr = new ArrayList();
		}
		dArr.add(uData);
		this.totDataMsqQHash.put("Total",dArr);
	    } else {
		dArr = new ArrayList();
		    dArr.add(uData);
		    this.totDataMsqQHash.put("Total",dArr);
	    }
	}
	// Total row: queue count, four unused slots, count of non-empty queues, summed used KB; queues
	// of 2.0 and 0.0 KB give [2, -5, -5, -5, -5, 1, 2.0].
	ArrayList tot = new ArrayList();
	tot.add(new Double(msgCount));
    tot.add(new Double(-5.0));
    tot.add(new Double(-5.0));
    tot.add(new Double(-5.0));
    tot.add(new Double(-5.0));
	tot.add(new Double(nonZeroCount));
	tot.add(new Double(tmpTotMsgSize));
	// Added only when report_total was true/yes; report_by has no effect in this mode.
	if(this.reportByTotalId) {
		    addNewMeasure("Total",tot);
	}

    }

    /**
     * Sums queues per owner. uqFlData maps owner to [queue count, messages, used KB, max KB,
     * full-queue count, -5.0, owner] and is updated line by line, while detail rows are appended
     * under the owner key so one key holds all that owner's queues.
     */
    private void addToReportByOwnerOnly(ArrayList iqL) {

	this.dataMsgQHash= new Hashtable();
	this.nonZeroHash= new Hashtable();
	this.totDataMsqQHash = new Hashtable();
	double nonZeroCount = 0.00;
	double tmpTotMsgSize = 0.0;
	double totMaxBytes = -5.0;
	double totMessages = -5.0;
	double nonEmptyMsgQ = -5.0;
	double avgMaxMsgQueSize = -5.0;
	int msgCount = 0;
	StringBuffer keyBuff = null;
	StringBuffer valueBuffer = null;
	Hashtable uqFlData = new Hashtable();
        int sz = iqL.size();
	for(int i = 0; i < sz; i++) {
	    String inLine = (String) iqL.get(i);
	    if(inLine == null || inLine.length() == 0) {
		continue;
	    }
	    inLine = inLine.trim();
	    if(!inLine.startsWith("q")) {
		continue;
	    }
	    StringTokenizer st = new StringTokenizer(inLine);
	    if(st.countTokens() < 16) {
		continue;
	    }
	    String msgQId = st.nextToken().trim();
	    String qId = st.nextToken().trim();
	    String mode  =  st.nextToken().trim();
	    String fileName = st.nextToken().trim();
	    String owner = st.nextToken().trim();
	    String gr= st.nextToken().trim();
	    String creator = st.nextToken().trim();
	    String creatorGr = st.nextToken().trim();
	    String cbytes = st.nextToken().trim();
	    String qnumMsg = st.nextToken().trim();
	    String qbytes = st.nextToken().trim();
	    String lspid= st.nextToken().trim();
	    String lrpid =  st.nextToken().trim();
	    String stime =  st.nextToken().trim();
	    String rtime=   st.nextToken().trim();
	    String ctime=   st.nextToken().trim();
	    double d_cbyte = parseStringToDoubleValue(cbytes)/1024.0;
	    double d_qnum = parseStringToDoubleValue(qnumMsg);
	    double d_qbytes = parseStringToDoubleValue(qbytes)/1024.0;
	    double d_maxqState = d_cbyte == d_qbytes ? 1.0 : 0.0;
	    keyBuff = new StringBuffer(owner);
	    String qKey = keyBuff.toString();
	    // Example: an owner's first queue at 1.0 of 4.0 KB with 3 messages gives [1, 3, 1.0, 4.0,
	    // 0]; a second at 4.0 of 4.0 KB with 2 messages updates it to [2, 5, 5.0, 8.0, 1].
	    if(uqFlData.containsKey(qKey)) {
		    ArrayList uData = (ArrayList) uqFlData.get(qKey);
		    // queue count for this owner
		    msgCount = ((Double) uData.get(0)).intValue() + 1;
		    double tmpMaxBytes = ((Double) uData.get(3)).doubleValue() ;
		    double tmpUbytes = ((Double) uData.get(2)).doubleValue() ;
		    double tmpMsgNum= ((Double) uData.get(1)).doubleValue() ;
		    double tmpFull = ((Double) uData.get(4)).doubleValue() ;
		    tmpFull = ((d_cbyte == d_qbytes)) ? new Double(tmpFull + 1) : new Double(tmpFull);
		    tmpMaxBytes += d_qbytes;
		    tmpUbytes += d_cbyte;
		    tmpMsgNum += d_qnum;
		    // Cleared and refilled in the same order, so the index reads above stay valid for this
		    // owner's next line.
		    uData.clear();
		    uData.add(new Double(msgCount));
		    uData.add(new Double(tmpMsgNum));
		    uData.add(new Double(tmpUbytes));
		    uData.add(new Double(tmpMaxBytes));
		    uData.add(new Double(tmpFull));
		    uData.add(new Double(-5.0));
		    uData.add(owner);
		    uqFlData.put(qKey,uData);

		    ArrayList dfi = new ArrayList();
		    dfi.add(owner);
		    dfi.add(gr);
		    dfi.add(creator);
		    dfi.add(""+d_qbytes);
		    dfi.add(""+d_cbyte);
		    dfi.add(""+d_qnum);
		    dfi.add(creatorGr);
		    dfi.add(lspid);
		    dfi.add(lrpid);
		    dfi.add(stime);
		    dfi.add(rtime);
		    dfi.add(ctime);

		    if(this.dataMsgQHash.containsKey(owner)) {
			ArrayList dFl = (ArrayList) this.dataMsgQHash.get(owner);
			dFl.add(dfi);
			this.dataMsgQHash.put(owner,dFl);
		    } else {
			ArrayList dFl = new ArrayList();
			dFl.add(dfi);
			this.dataMsgQHash.put(owner,dFl);
		    }
		    // The non-zero count is per queue, not per owner; the owner's first non-empty queue
		    // creates its list here even if earlier queues were empty.
		    if(d_cbyte > 0.0) {
			nonZeroCount++;
			if(this.nonZeroHash.containsKey(owner)) {
			    ArrayList nZL = (ArrayList) this.nonZeroHash.get(owner);
			    nZL.add(dfi);
			    this.nonZeroHash.put(owner,nZL);
			} else {
			    ArrayList nZL = new ArrayList();
			    nZL.add(dfi);
			    this.nonZeroHash.put(owner,nZL);
			}
		    }

		} else {
		    msgCount = 1;
		    ArrayList instance = new ArrayList();
		    instance.add(new Double(msgCount));
			instance.add(new Double(d_qnum));
			instance.add(new Double(d_cbyte));
			instance.add(new Double(d_qbytes));
			instance.add(new Double(d_cbyte == d_qbytes ? 1.0 : 0.0));
			instance.add(new Double(-5.0));
			instance.add(owner);
		    uqFlData.put(qKey,instance);
		    instance = new ArrayList();
		    instance.add(owner);
		    instance.add(gr);
		    instance.add(creator);
		    instance.add(""+d_qbytes);
		    instance.add(""+d_cbyte);
		    instance.add(""+d_qnum);
		    instance.add(creatorGr);
		    instance.add(lspid);
		    instance.add(lrpid);
		    instance.add(stime);
		    instance.add(rtime);
		    instance.add(ctime);
		    ArrayList dFl = new ArrayList();

		    dFl.add(instance);
		    this.dataMsgQHash.put(owner,dFl);
		    if(d_cbyte > 0.0) {
			nonZeroCount++;
			// A copy is stored, so later rows appended to this owner's dataMsgQHash list do not
			// also land in the non-zero list.
			this.nonZeroHash.put(owner,(ArrayList) dFl.clone());
		    }
		}
		valueBuffer = new StringBuffer(owner);
		valueBuffer.append("~!~");
		valueBuffer.append(gr);
		valueBuffer.append("~!~");
		valueBuffer.append(creator);
		valueBuffer.append("~!~");
		valueBuffer.append(creatorGr);
		valueBuffer.append("~!~");
		valueBuffer.append(d_cbyte);
		valueBuffer.append("~!~");
		valueBuffer.append(lspid);
		valueBuffer.append("~!~");
		valueBuffer.append(lrpid);
		valueBuffer.append("~!~");
		valueBuffer.append(stime);
		valueBuffer.append("~!~");
		valueBuffer.append(rtime);
		valueBuffer.append("~!~");
		valueBuffer.append(ctime);
		String uData = valueBuffer.toString();
		ArrayList dArr = null;
		if(this.totDataMsqQHash.containsKey("Total")) {
		    dArr = (ArrayList) this.totDataMsqQHash.get("Total");
		    if(dArr== null || dArr.size() == 0) {
			dArr = new ArrayList();
		    }
		    dArr.add(uData);
		    this.totDataMsqQHash.put("Total",dArr);
		} else {
		    dArr = new ArrayList();
			dArr.add(uData);
			this.totDataMsqQHash.put("Total",dArr);
		}
	}
	 int total = 0;
        // Second pass over owners: adds up queue counts and used KB for the Total row, and builds
        // each owner measure from the first five sums, with -5.0 in place of the owner name at
        // index 6.
        if(uqFlData != null && uqFlData.size() > 0){

            for(String key : (Set<String>) uqFlData.keySet()) {
        	ArrayList data = (ArrayList) uqFlData.get(key);
                 total = total + ((Double) data.get(0)).intValue();
                 double sizeAtThat = ((Double) data.get(2)).doubleValue();
                 tmpTotMsgSize = tmpTotMsgSize + sizeAtThat;

                 ArrayList instance = new ArrayList();
		 instance.add(data.get(0));
		 instance.add(data.get(1));
		 instance.add(data.get(2));
		 instance.add(data.get(3));
		 instance.add(data.get(4));
		 instance.add(new Double(-5.0));
		 instance.add(new Double(-5.0));

         // Owner measures are added when report_by was "Owner" or any value other than "Total",
         // and again when report_by_id held a non-true value; with neither set, no owner measure
         // is added.
         if(this.reportOwnerOnly) {
        	 addNewMeasure(key,instance);
         } else if(this.reportBoth) {
        	 addNewMeasure(key,instance);
         }
		 if(this.reportByOwnerId) {
			    addNewMeasure(key,instance);
		 }
            }

    }


    // Same Total layout as the per-queue mode: total queues, four unused slots, non-empty queue
    // count, summed used KB.
    ArrayList tot = new ArrayList();
    tot.add(new Double(total));
    tot.add(new Double(-5.0));
    tot.add(new Double(-5.0));
    tot.add(new Double(-5.0));
    tot.add(new Double(-5.0));
    tot.add(new Double(nonZeroCount));
    tot.add(new Double(tmpTotMsgSize));
    // Added when report_by is "Total" or any value other than "Owner", and also when report_total
    // is true/yes.
    if(this.reportTotalOnly) {
        addNewMeasure("Total",tot);
    } else if(this.reportBoth) {
	    addNewMeasure("Total",tot);
    }
    if(this.reportByTotalId) {
    	    addNewMeasure("Total",tot);
    }

    }

    /**
     * Returns -5.0 for null, empty or non-numeric input; callers divide the result by 1024 as is.
     */
    private double parseStringToDoubleValue(String in) {
	if(in == null || in.length() == 0) {
	    return -5.0;
	}
	double d = -5.0;
	try {
	    d = Double.parseDouble(in);
	} catch(Exception e) {
	    d = -5.0;
	}
	return d;
    }

}
