import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Parses the raid-group section into one entry per controller and raid group and reports eight
 * measures each.
 */
public class HitachiRaidTest extends GenericTest {
	/**
	 * Raid group values, keyed by controller and raid group, collected in
	 * computeMeasures() and reported at its end.
	 */
	public Hashtable rghash = null;
	/**
	 * holds a generic list of values
	 */
	public ArrayList values = null;

	EgHitachiSanHelper hitAms = null;

	/**
	 * Header of the IO-rate table; its rows must have exactly 10 tokens to be kept.
	 */
	String ioRate = "CTL_RG_IO_RATE(IOPS)_READ_RATE(IOPS)_WRITE_RATE(IOPS)_READ_HIT(%)_WRITE_HIT(%)_TRANS._RATE(MB/S)_READ_TRANS._RATE(MB/S)_WRITE_TRANS._RATE(MB/S)";
	/**
	 * Header of the command-count table; its rows must have exactly 8 tokens and are appended to
	 * the matching IO-rate entry.
	 */
	String readCmd = "CTL_RG_READ_CMD_COUNT_WRITE_CMD_COUNT_READ_CMD_HIT_COUNT_WRITE_CMD_HIT_COUNT_READ_TRANS._SIZE(MB)_WRITE_TRANS._SIZE(MB)";

	public HitachiRaidTest(String[] args) {
		super(args);
		hitAms = new EgHitachiSanHelper(args);

		// Eight values per raid group: six IO-rate columns and the first two command-count
		// columns.
		setMeasureCount(8);
	}

	public void computeMeasures(Hashtable conf) {
		/**
		 * Prerequisite for all command section tests - set the command
		 * section data
		 */
		hitAms.setData();
		// This is the command section
		ArrayList aList = hitAms.getRaidData();
		if (aList == null || aList.size() < 1) {
			logToErrorFile("Error", "HitachiRaid.computeMeasures",
					"Raid Information not available");
			return;
		}

		String validHeader = "";
		String startvalidHeader = "";
		String intermediatevalidHeader = "";
		String str = "";
		String readiorate = "";
		String writeiorate = "";
		String readhit = "";
		String writehit = "";
		String readtransrate = "";
		String writetraransrate = "";
		String readcmd = "";
		String writecmd = "";
		String readtransversize = "";
		String writetransize = "";

		int cntCol = 0;
		int startintermediatevalidHeader = 0;
		int out = 0;
		int colCount = 0;
		boolean ioRateFlag = false;
		boolean ioCmd = false;

		// Hashtable for Raid information command section data
		rghash = new Hashtable();

		String columnsVal = null;
		ArrayList columnValues = null;
		String headValue = "";
		int count = 0;
		String lineString = "";
		for (count = 0; count < aList.size(); count++) {
			headValue = "";
			lineString = (String) aList.get(count);
			// Blank lines are skipped; a line starting with CTL that matches neither header leaves
			// the current section unchanged.
			if (lineString == null || lineString.length() == 0)
				continue;

			// For validating the section headers
			if (lineString.trim().toUpperCase().startsWith("CTL")) {
				headValue = getRowHead(lineString.trim().toUpperCase());
				if (headValue.equals(ioRate)) {
					ioRateFlag = true;
					ioCmd = false;
					continue;
				} else if (headValue.equals(readCmd)) {
					ioCmd = true;
					ioRateFlag = false;
					continue;
				}
			} else if (!lineString.trim().toUpperCase().startsWith("CTL")) {
				if (ioRateFlag) {
					values = new ArrayList();
					StringTokenizer tokenizer = new StringTokenizer(lineString
							.trim().toUpperCase(), " ");
					// Rows with any other token count are logged and dropped, so a raid group may
					// lack an entry.
					if (tokenizer != null && tokenizer.countTokens() == 10) {
						try {
							/*
							 * add all the values in to an ArrayList
							 */
							while (tokenizer.hasMoreTokens())
								values.add(tokenizer.nextToken());
							
							String ctlName = (String) values.get(0);
							String rgName  = (String) values.get(1);
							
							/*
							 * Key to store the perticular values of the Raid group
							 */
							String myKey = new StringBuffer().append("CTL").append(ctlName)
							                                .append("_RG").append(rgName).toString();
							
							// The full row, controller and group included, is stored, so IO-rate
							// values start at index 2.
							rghash.put(myKey, values);
							continue;
						} catch (Exception ex) {
							logToErrorFile("Error", 
									    "HitachiRaid.computeMeasures", ex.toString());
						}
					} else {
						logToErrorFile(
								"Error",
								"HitachiRaid.computeMeasures",
								new StringBuffer().append("ioRate No Of Coloumn is less than 10 for ").append(ioRate).toString());
					}
				} else if (ioCmd) {
					values = new ArrayList();
					StringTokenizer tokenizer = new StringTokenizer(lineString
							.trim().toUpperCase(), " ");
					// Command-count rows must arrive after the IO-rate rows; a group with no
					// earlier IO-rate entry makes get return null, and the add throws and is
					// logged.
					if (tokenizer != null && tokenizer.countTokens() == 8) {
						try {
							/*
							 * add all the values in to an ArrayList
							 */
							while (tokenizer.hasMoreTokens())
								values.add(tokenizer.nextToken());

							String ctlName = (String) values.get(0);
							String rgName  = (String) values.get(1);
							String rCount  = (String) values.get(2);
							String wCount  = (String) values.get(3);
							String rHitCount = (String) values.get(4);
							String wHitCount = (String) values.get(5);
							String rTransSize = (String) values.get(6);
							String wTransSize = (String) values.get(7);
							
							/* Key to store the perticular values of the Raid group
							*/
							String myKey = new StringBuffer().append("CTL").append(ctlName)
							                                 .append("_RG").append(rgName).toString();
							rghash  = rghash;
							// Append the command counts to the IO rate values of the same raid group
							ArrayList rgValues  = (ArrayList)rghash.get( myKey );
							rgValues.add( rCount );
							rgValues.add( wCount );
							rgValues.add( rHitCount );
							rgValues.add( wHitCount );
							rgValues.add( rTransSize );
							rgValues.add( wTransSize );
							
							rghash.put( myKey, rgValues );
						} catch (Exception ex) {
							logToErrorFile(
									"Error",
									"HitachiRaid.computeMeasures",
									ex
									.toString());
						}
					} else {
						logToErrorFile(
								"Error",
								"HitachiRaid.computeMeasures",
								new StringBuffer().append("read Cmd No Of Coloumn is less than 8 for ").append(readCmd).toString());
					}
				}
			}
		}
		displayRGInfo(rghash);
	}

	/**
	 * For creating the key at the time of rowhead header reading
	 * 
	 * @param sb the header line
	 * @return the header tokens joined by underscores, or an empty string
	 */
	private String getRowHead(String sb) {
		// Same joining as in the processor test: tokens joined by single underscores, and an empty
		// line returns "".
		String tmp = "";
		StringBuffer headrow = new StringBuffer("");
		try {
			StringTokenizer tocken = new StringTokenizer(sb, " ");
			while (tocken.hasMoreTokens()) {
				headrow.append(tmp).append(tocken.nextToken()).append("_");
			}
			tmp = headrow.toString();
			return tmp.substring(0, tmp.length() - 1).trim();
		} catch (Exception e) {
			// no tokens: not a header
		}
		return "";
	}

	/**
	 * Reports the eight IO rate values of each raid group as measures.
	 * 
	 * @param rhash values keyed by controller and raid group
	 */

	public void displayRGInfo(Hashtable rhash) {
		/* Values per raid group: CTL, RG, then the IO rate columns, then the command counts */
		String ctl     = "-5";
		String rgno    = "-5";
		String io_rate = "-5";
		String read_rate = "-5";
		String write_rate = "-5";
		String read_hit  = "-5";
		String write_hit = "-5";
		String read_trans_rate = "-5";

		String rcmd = "-5";
		String wcmd = "-5";
		

		if (rhash != null) {
			Enumeration keys = rhash.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				ArrayList newvalue = new ArrayList();
				ArrayList values = (ArrayList) rhash.get(key);

				// An entry shorter than ten tokens is skipped; later raid groups are still
				// reported.
				if (values == null || values.size() < 10) {
					logToErrorFile("Error", 
							    "HitachiRaid.displayRGInfo", "Raid Info measures is less than 8");
					continue;
				}

				// Each column is parsed separately so one unparseable value becomes -5 without
				// losing the others.
				try {
					io_rate = (String) values.get(2);
					newvalue.add(new Double(io_rate));
				} catch (Exception e) {
					newvalue.add(new Double("-5"));
				}

				try {
					read_rate = (String) values.get(3);
					newvalue.add(new Double(read_rate));
				} catch (Exception e) {
					newvalue.add(new Double("-5"));
				}

				try {
					write_rate = (String) values.get(4);
					newvalue.add(new Double(write_rate));
				} catch (Exception e) {
					newvalue.add(new Double("-5"));
				}

				try {
					read_hit = (String) values.get(5);
					newvalue.add(new Double(read_hit));
				} catch (Exception e) {
					newvalue.add(new Double("-5"));
				}

				try {
					write_hit = (String) values.get(6);
					newvalue.add(new Double(write_hit));
				} catch (Exception e) {
					newvalue.add(new Double("-5"));
				}

				try {
					read_trans_rate = (String) values.get(7);
					newvalue.add(new Double(read_trans_rate));
				} catch (Exception e) {
					newvalue.add(new Double("-5"));
				}

				try {
					// Indexes 8 and 9 are still IO-rate columns; the appended command counts start
					// at index 10.
					rcmd  = (String) values.get(10);
					newvalue.add(new Double(rcmd));
				} catch (Exception e) {
					newvalue.add(new Double("-5"));
				}

				try {
					wcmd = (String) values.get(11);
					newvalue.add(new Double(wcmd));
				} catch (Exception e) {
					newvalue.add(new Double("-5"));
				}

				if (debug)
					System.out.println("[" + this.getClass().getName() + "]"
							+ "=" + "Raid" + "=> " + key + "==>" + newvalue);
				addNewMeasure(key, newvalue);
			}// end of while
		}// end of if

		else {
			logToErrorFile("Error", 
					    "HitachiRaid.displayRGInfo", "Raid Info measures not available");
			return;
		}
	}// end of function

	public static void main(String args[]) {
		HitachiRaidTest hitrTest = new HitachiRaidTest(args);
		Hashtable ht = new Hashtable();
		hitrTest.computeMeasures(ht);
	}
}
