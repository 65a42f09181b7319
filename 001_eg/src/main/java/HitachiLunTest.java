/*
 * Turns the text LUN performance report returned by the helper into nine numeric measures per
 * controller/LU pair. computeMeasures walks the report line by line. A row that starts with CTL is
 * a section header, and it selects which flag is on. Each data row under a header is split on
 * spaces and filed under a "CTL<ctl>_LU<lu>" key in luhash. The 10-column I/O rate section creates
 * each key's list, and every other section only appends to an existing list, so its rows must come
 * after the I/O rate rows for the same key. displayLUInfo then picks fixed positions from each
 * list, converts them to doubles and reports them under that key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HitachiLunTest extends GenericTest{

	/**
	 * Maps each "CTL<ctl>_LU<lu>" key to an ArrayList of raw string tokens that grows as later
	 * sections append to it. It is replaced with a new table on each run that finds LUN data.
	 */
	public Hashtable luhash = null;
	/**
	 * Scratch list that is reassigned for every data row. In the I/O rate branch it becomes the
	 * very list stored in luhash, so later appends for that key also show up here until the next
	 * data row.
	 */
	public ArrayList values = null;
	EgHitachiSanHelper hitAms = null;

	/**
	 * Each header field holds a header row as getRowHead returns it: the upper-cased tokens split
	 * on spaces and joined with "_". For example, the row "CTL LU TAG COUNT" becomes the value of
	 * tagcnt. A header line is recognised only if its tokens match one of these strings exactly.
	 */
	String ioRate 			= "CTL_LU_IO_RATE(IOPS)_READ_RATE(IOPS)_WRITE_RATE(IOPS)_READ_HIT(%)_WRITE_HIT(%)_TRANS._RATE(MB/S)_READ_TRANS._RATE(MB/S)_WRITE_TRANS._RATE(MB/S)";
	String readCmd 			= "CTL_LU_READ_CMD_COUNT_WRITE_CMD_COUNT_READ_CMD_HIT_COUNT_WRITE_CMD_HIT_COUNT_READ_TRANS._SIZE(MB)_WRITE_TRANS._SIZE(MB)";
	String rdCmdHitCnt2 	= "CTL_LU_READ_CMD_HIT_COUNT2_READ_CMD_HIT_TIME(MICROSEC.)_READ_CMD_HIT_MAX_TIME(MICROSEC.)";
	String wrCmdHitCnt2 	= "CTL_LU_WRITE_CMD_HIT_COUNT2_WRITE_CMD_HIT_TIME(MICROSEC.)_WRITE_CMD_HIT_MAX_TIME(MICROSEC.)";
	String rdCmdMissCnt 	= "CTL_LU_READ_CMD_MISS_COUNT_READ_CMD_MISS_TIME(MICROSEC.)_READ_CMD_MISS_MAX_TIME(MICROSEC.)";
	String wrCmdMissCnt 	= "CTL_LU_WRITE_CMD_MISS_COUNT_WRITE_CMD_MISS_TIME(MICROSEC.)_WRITE_CMD_MISS_MAX_TIME(MICROSEC.)";
	String rdCmdJobCnt 	 	= "CTL_LU_READ_CMD_JOB_COUNT_READ_CMD_JOB_TIME(MICROSEC.)_READ_CMD_JOB_MAX_TIME(MICROSEC.)";
	String wrCmdJobCnt 	 	= "CTL_LU_WRITE_CMD_JOB_COUNT_WRITE_CMD_JOB_TIME(MICROSEC.)_WRITE_CMD_JOB_MAX_TIME(MICROSEC.)";
	String rdHitDlyCmdCnt  	= "CTL_LU_READ_HIT_DELAY_CMD_COUNT(<300MS)_READ_HIT_DELAY_CMD_COUNT(300-499MS)_READ_HIT_DELAY_CMD_COUNT(500-999MS)_READ_HIT_DELAY_CMD_COUNT(1000MS-)";
	String wrHitDlyCmdCnt  	= "CTL_LU_WRITE_HIT_DELAY_CMD_COUNT(<300MS)_WRITE_HIT_DELAY_CMD_COUNT(300-499MS)_WRITE_HIT_DELAY_CMD_COUNT(500-999MS)_WRITE_HIT_DELAY_CMD_COUNT(1000MS-)";
	String rdMissDlyCmdCnt	= "CTL_LU_READ_MISS_DELAY_CMD_COUNT(<300MS)_READ_MISS_DELAY_CMD_COUNT(300-499MS)_READ_MISS_DELAY_CMD_COUNT(500-999MS)_READ_MISS_DELAY_CMD_COUNT(1000MS-)";
	String wrMissDlyCmdCnt	= "CTL_LU_WRITE_MISS_DELAY_CMD_COUNT(<300MS)_WRITE_MISS_DELAY_CMD_COUNT(300-499MS)_WRITE_MISS_DELAY_CMD_COUNT(500-999MS)_WRITE_MISS_DELAY_CMD_COUNT(1000MS-)";
	String rdJobDlyCmdCnt  	= "CTL_LU_READ_JOB_DELAY_CMD_COUNT(<300MS)_READ_JOB_DELAY_CMD_COUNT(300-499MS)_READ_JOB_DELAY_CMD_COUNT(500-999MS)_READ_JOB_DELAY_CMD_COUNT(1000MS-)";
	String wrJobDlyCmdCnt  	= "CTL_LU_WRITE_JOB_DELAY_CMD_COUNT(<300MS)_WRITE_JOB_DELAY_CMD_COUNT(300-499MS)_WRITE_JOB_DELAY_CMD_COUNT(500-999MS)_WRITE_JOB_DELAY_CMD_COUNT(1000MS-)";
	String tagcnt 			= "CTL_LU_TAG_COUNT";
	/**
	 * A second form of the tag header that carries an extra average column. Both forms select the
	 * same tag section.
	 */
	String tagcnt2500 		= "CTL_LU_TAG_COUNT_AVERAGE_TAG_COUNT";
	String dataCmdIorate 	= "CTL_LU_DATA_CMD_IO_RATE(IOPS)_DATA_CMD_TRANS._RATE(MB/S)_DATA_CMD_COUNT_DATA_CMD_TRANS._SIZE(MB)_DATA_CMD_TIME(MICROSEC.)_DATA_CMD_MAX_TIME(MICROSEC.)";
	
	public HitachiLunTest(String[] args)
	{
		// The arguments are passed unchanged to both the parent test and the helper.
		super(args);
		this.hitAms     = new EgHitachiSanHelper(args);
		// Nine matches the number of values displayLUInfo adds per key: eight taken from the I/O
		// rate row plus the one at index 58.
		setMeasureCount(9);
	}

	/**
	 * Reads raw LUN text from the helper and groups rows by CTL/LU key into luhash. It then
	 * reports the measures. The argument params is not used.
	 */
	public void computeMeasures(Hashtable params) {
		//lun get data
		hitAms.setData();
		ArrayList lunData = hitAms.getLunData();
		// On a null or empty report the method returns before luhash is rebuilt, so luhash keeps
		// whatever the previous run left in it, and no measures are reported.
		if (lunData==null || lunData.size() < 1){
			logToErrorFile("Error","HitachiLunTest.computeMeasures", "Lun Information not available");
			return ;
		}
		
		String line  = "";
		String tmpgb = "";
		String val	 = "";	
		String tmp   = "";
		String tmp1  = "";
		String tmp2  = "";
		String tmp3  = "";
		String tmp4  = "";
		String tmp5  = "";
		String tmp6  = "";
		String tmp7  = "";
		String tmp8  = "";
		String tmp9  = "";
		String tmp10 = "";
		String tmp11 = "";
		String tmp12 = "";
		String tmp13 = "";
		String tmp14 = "";
		String tmp15 = "";
		String tmp16 = "";
		String tmp17 = "";
		// These int flags shadow the header String fields of the same names. That is why the
		// header comparisons and the error messages below use "this." to reach the strings. Before
		// the first recognised header all flags are 0, so data rows are ignored.
		int ioRate       = 0;
		int readCmd      = 0;
		int rdCmdHitCnt2 = 0;
		int wrCmdHitCnt2 = 0;
		int rdCmdMiss    = 0;
		int wrCmdMiss    = 0;
		int rdCmdJob     = 0; 
		int wrCmdJob     = 0; 
		int rdHitDly     = 0;
		int wrHitDly     = 0;
		int rdMissDly    = 0;
		int wrMissDly    = 0;
		int rdJobDly     = 0;
		int wrJobDly     = 0;
		int tag          = 0;
		int dataCmdIo    = 0;

		// A fresh table per run, so keys from an earlier report do not carry over into this one.
		luhash = new Hashtable();
		ArrayList data = null;
		for (int az = 0; az < lunData.size(); az++) {
			line = "";
			line = (String) lunData.get(az);
			if (line == null || line.length() == 0) continue ;
			// Trimming and upper-casing make header matching ignore leading spaces and letter
			// case. The same upper-cased text is used for data rows.
			tmp = line.trim().toUpperCase();
			if(tmp.startsWith("CTL")){
				// Any row beginning with CTL is treated as a header and never as data.
				tmpgb      = getRowHead(tmp);
				// A matching header sets its own flag to 1 and every other flag to 0, so at most
				// one section is active. A CTL row that matches no header changes nothing, so the
				// rows after it are parsed under the section that was active before.
				if(tmpgb.equals(this.ioRate)){
					ioRate       = 1;
					readCmd      = 0;
					rdCmdHitCnt2 = 0; 
					wrCmdHitCnt2 = 0; 
					rdCmdMiss    = 0; 
					wrCmdMiss    = 0;
					rdCmdJob     = 0;
					wrCmdJob     = 0;
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.readCmd)){
					ioRate       = 0;
					readCmd      = 1;
					rdCmdHitCnt2 = 0; 
					wrCmdHitCnt2 = 0; 
					rdCmdMiss    = 0; 
					wrCmdMiss    = 0;
					rdCmdJob     = 0;
					wrCmdJob     = 0;
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.rdCmdHitCnt2)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 1;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0;
					rdCmdJob     = 0;
					wrCmdJob     = 0;
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.wrCmdHitCnt2)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0; 
					wrCmdHitCnt2 = 1;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0;
					rdCmdJob     = 0;
					wrCmdJob     = 0;
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.rdCmdMissCnt)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 1;
					wrCmdMiss    = 0;
					rdCmdJob     = 0;
					wrCmdJob     = 0;
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.wrCmdMissCnt)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 1;
					rdCmdJob     = 0;
					wrCmdJob     = 0;
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.rdCmdJobCnt)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0; 
					rdCmdJob     = 1; 
					wrCmdJob     = 0; 
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.wrCmdJobCnt)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0; 
					rdCmdJob     = 0; 
					wrCmdJob     = 1; 
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.rdHitDlyCmdCnt)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0; 
					rdCmdJob     = 0; 
					wrCmdJob     = 0; 
					rdHitDly     = 1;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.wrHitDlyCmdCnt)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0; 
					rdCmdJob     = 0; 
					wrCmdJob     = 0; 
					rdHitDly     = 0;
					wrHitDly     = 1;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.rdMissDlyCmdCnt)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0; 
					rdCmdJob     = 0; 
					wrCmdJob     = 0; 
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 1;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.wrMissDlyCmdCnt)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0; 
					rdCmdJob     = 0; 
					wrCmdJob     = 0; 
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 1;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.rdJobDlyCmdCnt)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0; 
					rdCmdJob     = 0; 
					wrCmdJob     = 0; 
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 1;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.wrJobDlyCmdCnt)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0; 
					rdCmdJob     = 0; 
					wrCmdJob     = 0; 
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 1;
					tag          = 0;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.tagcnt) || tmpgb.equals(this.tagcnt2500)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0; 
					rdCmdJob     = 0; 
					wrCmdJob     = 0; 
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 1;
					dataCmdIo    = 0;
				}else if(tmpgb.equals(this.dataCmdIorate)){
					ioRate       = 0;
					readCmd      = 0;
					rdCmdHitCnt2 = 0;
					wrCmdHitCnt2 = 0;
					rdCmdMiss    = 0;
					wrCmdMiss    = 0; 
					rdCmdJob     = 0; 
					wrCmdJob     = 0; 
					rdHitDly     = 0;
					wrHitDly     = 0;
					rdMissDly    = 0;
					wrMissDly    = 0;
					rdJobDly     = 0;
					wrJobDly     = 0;
					tag          = 0;
					dataCmdIo    = 1;
				}
			}else if(!tmp.startsWith("CTL")){
				// Data rows are split on single-space delimiters; StringTokenizer skips empty
				// tokens, so runs of spaces count as one separator.
				if(ioRate == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					// Only rows with exactly 10 tokens are accepted: the CTL number, the LU number
					// and eight values. Rows with any other count are logged and skipped.
					if(st!= null && st.countTokens() == 10){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}

							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);
							val   = "";
							// For example, a row starting "0 12 …" gives the key "CTL0_LU12". All
							// the other sections build the same key from their first two tokens to
							// find this list.
							val   = "CTL"+tmp1+"_LU"+tmp2;						
							// The list stored here keeps all 10 tokens, including the CTL and LU
							// numbers at indexes 0 and 1. A second 10-column row with the same key
							// replaces the list and discards whatever was appended to the old one.
							luhash.put(val,values);
						}catch (Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","ioRate No Of Coloumn is less than 10 for "+this.ioRate);
					}
					
				}else if(readCmd == 1){

					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					// This section needs exactly 8 tokens: the two identifiers plus six values.
					if(st!= null && st.countTokens() == 8){
						while (st.hasMoreTokens()) {
							String s = st.nextToken();
							values.add(s);
						}
						try{
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
							tmp6  = (String) values.get(5);
							tmp7  = (String) values.get(6);
							tmp8  = (String) values.get(7);
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							// If no I/O rate row created this key, get returns null and the add
							// below throws NullPointerException. The catch logs it and the row is
							// dropped.
							ArrayList tmpal = (ArrayList) luhash.get(val);
							// Only the tokens after the two identifiers are appended. If the
							// sections arrive in the order the header fields are declared, these
							// six land at indexes 10 to 15.
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);
							tmpal.add(tmp6);
							tmpal.add(tmp7);
							tmpal.add(tmp8);
							// The list was changed in place, so this put stores the same object
							// again.
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","readCmd No Of Coloumn is less than 8 for "+this.readCmd);
					}
					

				}else if(rdCmdHitCnt2 == 1){

					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					// The hit, miss and job count sections each take exactly 5 tokens and append
					// three values. In declared order these fill indexes 16–18, 19–21, 22–24,
					// 25–27, 28–30 and 31–33.
					if(st != null && st.countTokens() == 5){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							// A missing key fails here as in the read command branch, and the
							// catch below logs it.
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());						
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","rdCmdHitCnt2 No Of Coloumn is less than 5 for "+this.rdCmdHitCnt2);
					}
					
				}else if(wrCmdHitCnt2 == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					if(st != null && st.countTokens() == 5){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","wrCmdHitCnt2 No Of Coloumn is less than 5 for "+this.wrCmdHitCnt2);
					}
					
				}else if(rdCmdMiss == 1){

					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					if(st != null && st.countTokens() == 5){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","rdCmdMissCnt No Of Coloumn is less than 5 for "+this.rdCmdMissCnt);
					}
					
				}else if(wrCmdMiss == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					if(st != null && st.countTokens() == 5){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());						
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","wrCmdMissCnt No Of Coloumn is less than 5 for "+this.wrCmdMissCnt);
					}
					
				}else if(rdCmdJob == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					if(st != null && st.countTokens() == 5){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","rdCmdJobCnt No Of Coloumn is less than 5 for "+this.rdCmdJobCnt);
					}
					
				}else if(wrCmdJob == 1){

					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					if(st != null && st.countTokens() == 5){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","wrCmdJobCnt No Of Coloumn is less than 5 for "+this.wrCmdJobCnt);
					}
					
				}else if(rdHitDly == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					// The delay sections each take exactly 6 tokens and append four values. In
					// declared order these fill indexes 34–37, 38–41, 42–45, 46–49, 50–53 and
					// 54–57.
					if(st != null && st.countTokens() == 6){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
							tmp6  = (String) values.get(5);	
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							tmpal.add(tmp6);		
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","rdHitDlyCmdCnt No Of Coloumn is less than 6 for "+this.rdHitDlyCmdCnt);
					}
					
				}else if(wrHitDly == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					if(st != null && st.countTokens() == 6){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
							tmp6  = (String) values.get(5);	
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							tmpal.add(tmp6);		
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","wrHitDlyCmdCnt No Of Coloumn is less than 6 for "+this.wrHitDlyCmdCnt);
					}
					
				}else if(rdMissDly == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					if(st != null && st.countTokens() == 6){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
							tmp6  = (String) values.get(5);	
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							tmpal.add(tmp6);		
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures", "rdMissDlyCmdCnt No Of Coloumn is less than 6 for "+this.rdMissDlyCmdCnt);
					}
					
				}else if(wrMissDly == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					if(st != null && st.countTokens() == 6){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
							tmp6  = (String) values.get(5);	
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							tmpal.add(tmp6);		
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","wrMissDlyCmdCnt No Of Coloumn is less than 6 for "+this.wrMissDlyCmdCnt);
					}
					
				}else if(rdJobDly == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					// Same rule as the other delay sections: exactly 6 tokens, else the row is
					// logged and skipped.
					if(st.countTokens() == 6){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
							tmp6  = (String) values.get(5);	
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							tmpal.add(tmp6);		
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","rdJobDlyCmdCnt No Of Coloumn is less than 6 for "+this.rdJobDlyCmdCnt);
					}
					
				}else if(wrJobDly == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					if(st != null && st.countTokens() == 6){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
							tmp6  = (String) values.get(5);	
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							// There is no put in this branch. The list is changed in place, and it
							// is the same object luhash already holds, so the appended values
							// still reach displayLUInfo.
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							tmpal.add(tmp6);	
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","wrJobDlyCmdCnt No Of Coloumn is less than 6 for "+this.wrJobDlyCmdCnt);
					}
					
				}else if(tag == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					// At least 3 tokens are required, and only the third is appended. Extra
					// columns, such as the average in the longer tag header form, are dropped. In
					// declared order this value lands at index 58: 10 + 6 + 6×3 + 6×4 = 58.
					if(st != null && st.countTokens() >= 3){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);	
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							luhash.put(val, tmpal);
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","tagcnt No Of Coloumn is less than 3 for "+this.tagcnt);
					}
					
				}else if(dataCmdIo == 1){
					values = new ArrayList();
					StringTokenizer st = new StringTokenizer(tmp," ");
					// Needs exactly 8 tokens, and its six values land at indexes 59 to 64 in
					// declared order. Like the job delay branch, it relies on the in-place change
					// instead of a put.
					if(st != null && st.countTokens() == 8){
						try{
							while (st.hasMoreTokens()) {
								String s = st.nextToken();
								values.add(s);
							}
							tmp1  = (String) values.get(0);	
							tmp2  = (String) values.get(1);	
							tmp3  = (String) values.get(2);
							tmp4  = (String) values.get(3);
							tmp5  = (String) values.get(4);
							tmp6  = (String) values.get(5);	
							tmp7  = (String) values.get(6);	
							tmp8  = (String) values.get(7);	
						
							val = "";
							val = "CTL" + tmp1 + "_LU" + tmp2;
							ArrayList tmpal = (ArrayList) luhash.get(val);
							tmpal.add(tmp3);
							tmpal.add(tmp4);
							tmpal.add(tmp5);		
							tmpal.add(tmp6);	
							tmpal.add(tmp7);	
							tmpal.add(tmp8);	
						}catch(Exception e){
							logToErrorFile("Error","HitachiLunTest.computeMeasures",e.toString());
						}
					}else{
						logToErrorFile("Error","HitachiLunTest.computeMeasures","dataCmdIoRate No Of Coloumn is less than 8 for "+this.dataCmdIorate);
					}
				}
			}
		}
		
		// This runs even if no row was accepted. An empty table yields no measures and no error
		// entry.
		displayLUInfo(luhash);
		
	}
	
	/**
	 * Builds the header key by joining the space-separated tokens with "_". For example, "CTL  LU
	 * TAG COUNT" gives "CTL_LU_TAG_COUNT", because repeated spaces produce no empty tokens.
	 */
	private String getRowHead(String str1){
		String ret  = "";
		String tmp  = "";
		try{
			StringTokenizer st = new StringTokenizer(str1," ");
			while (st.hasMoreTokens()) {
				tmp = st.nextToken();
				ret = ret + tmp + "_";
			}
			// This drops the trailing "_" added after the last token. With no tokens, ret is empty
			// and substring(0,-1) throws, so the catch returns "", which matches no header field.
			return ret.substring(0,ret.length()-1).trim();
		}catch(Exception e){
			return "";
		}
		
	}

	/**
	 * Reports one measure list of nine doubles for each key in the table. Hashtable enumeration
	 * order is unspecified, so the order in which keys are reported can vary from run to run.
	 */
	public void displayLUInfo(Hashtable info){
		if(info != null){
			Enumeration es = info.keys();
			// "-5" is the value reported for any position that is missing or not numeric. These
			// initial strings are otherwise just overwritten.
			String s = "-5";
			String ctrl_lu_id_no		= "-5";
			String iorate				= "-5";
			String mread_iorate			= "-5";
			String miss_iorate			= "-5";
			String read_hit_per			= "-5";
			String write_hit_per		= "-5";
			String trans_rate			= "-5";
			String read_trans_rate		= "-5";
			String write_trans_rate		= "-5";
			String handler_wait			= "-5";

			while(es.hasMoreElements()){
				ArrayList vals = new ArrayList();
				s = (String) es.nextElement();
				ArrayList neww = (ArrayList)info.get(s);
				// A key is published only if its list holds at least 50 entries, which needs rows
				// from most sections after the 10-column I/O rate row. A short list is logged and
				// skipped, and the keys not yet visited in the enumeration are still reported.
				if(neww != null && neww.size()>=50){
					// Indexes 2 to 9 are the eight values after the CTL and LU numbers on the
					// 10-column I/O rate row; the local variable names do not follow that column
					// order. Each position has its own try/catch, so a failed parse adds -5 in
					// place, and the list always holds nine entries in fixed order.
					try{
						ctrl_lu_id_no = (String) neww.get(2);
						// new Double parses the token as a decimal number. A token such as "12.5"
						// gives 12.5, while a non-numeric token throws NumberFormatException and
						// falls to the catch.
						vals.add(new Double(ctrl_lu_id_no));
					}catch(Exception e){
						vals.add(new Double("-5"));
					}
					try{
						iorate = (String)neww.get(3);
						vals.add(new Double(iorate));
					}catch(Exception e){
						vals.add(new Double("-5"));
					}
					try{
						mread_iorate = (String)neww.get(4);
						vals.add(new Double(mread_iorate));
					}catch(Exception e){
						vals.add(new Double("-5"));
					}
					try{
						miss_iorate  = (String)neww.get(5);
						vals.add(new Double(miss_iorate));
					}catch(Exception e){
						vals.add(new Double("-5"));
					}
					try{
						read_hit_per = (String)neww.get(6);
						vals.add(new Double(read_hit_per));
					}catch(Exception e){
						vals.add(new Double("-5"));
					}
					try{
						write_hit_per = (String)neww.get(7);
						vals.add(new Double(write_hit_per));
					}catch(Exception e){
						vals.add(new Double("-5"));
					}
					try{
						trans_rate = (String)neww.get(8);
						vals.add(new Double(trans_rate));
					}catch(Exception e){
						vals.add(new Double("-5"));
					}
					try{
						read_trans_rate = (String)neww.get(9);
						vals.add(new Double(read_trans_rate));
					}catch(Exception e){
						vals.add(new Double("-5"));
					}
					try{
						// Index 58 is the tag value only when every earlier section added its rows
						// in declared order. A list with 50 to 58 entries passes the size check
						// but throws here, so -5 is reported for this position.
						handler_wait = (String)neww.get(58);
						vals.add(new Double(handler_wait));
					}catch(Exception e){
						vals.add(new Double("-5"));
					}
					// debug comes from the parent class. When it is set, the key and its nine
					// values are printed to standard output.
					if(debug)	{
						System.out.println("["+getClass().getName()+"]=LUN FINAL=> "+s+"==>"+vals);
					}
					// Reported under the same "CTL<ctl>_LU<lu>" key that was built while parsing.
					addNewMeasure(s, vals);
				}else{
					// The log entry does not name the key. The loop continues with the remaining
					// keys.
					logToErrorFile("Error","HitachiLunTest.displayLUInfo","Lun Info measures is less than 50");
					continue ;
				}
			}
		}else{
			// Reached only if displayLUInfo is called with a null table. computeMeasures always
			// passes the table it has just created.
			logToErrorFile("Error","HitachiLunTest.displayLUInfo","Lun Info measures not available");
		}
	}

	public static void main(String [] args){
		// Runs one collection pass with an empty parameter table, since computeMeasures ignores
		// its argument.
		Hashtable hat = new Hashtable();
		HitachiLunTest rdrtst = new HitachiLunTest(args);
		rdrtst.computeMeasures(hat);
		
	}
}
