/*
 * Turns the topic listing from EgTibEMSHelper into one descriptor per topic with five values each.
 * computeMeasures calls setData on the helper, then reads the lines from getTopicData. It keeps
 * every line from the column-header line onward, drops that header, and parses each seven-token
 * row for addNewMeasure. Topic names matching the ignore_Topics patterns are skipped through
 * ignoreTopic. A leading asterisk on a row marks the topic inactive.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TibEMSTopicTest extends GenericTest {

    /**
     * Comma-separated pattern list from the ignore_Topics parameter; null, empty or "none" turns
     * filtering off.
     */
    public String ignoreTopic;
    private final static int i_measureCount = 5;
    //Debug Option
    private boolean debug = false;
    EgTibEMSHelper tibEMS = null;

    public TibEMSTopicTest(String args[]) {
        super(args);
        setMeasureCount(i_measureCount);
        isDynamicInfoTest = true;
	// computeMeasures calls this helper first, so it has to be built here from the same arguments.
	tibEMS = new EgTibEMSHelper(args);
        ignoreTopic = getValueForParam("ignore_Topics");
        if (getValueForParam("debug")!= null && getValueForParam("debug").equalsIgnoreCase("true"))
            debug=true;
    }

    public void computeMeasures(Hashtable params) {

        /*
            void computeMeasures()- This function is called by its Native Route to
                                     populate the Hashtable.
        */
	try {
        	String info = null;
                tibEMS.setData();
		ArrayList output = tibEMS.getTopicData();

		ArrayList filtOutput = new ArrayList();
		boolean startParsing = false;
		double sizeC = -5;

		// With no lines there is nothing to parse, so the failure is logged against reportingName
		// and no measures are added.
		if ((output == null) || (output.size() == 0)) {
			logToErrorFile("ERROR ","Empty output for TibEMSTopicTest.computeMeasure(): for Server", reportingName);
                if (debug) System.out.println("ERROR Empty output for TibEMSTopicTest.computeMeasure(): for Server " + reportingName);
                        return;
                }

		for (int i=0; i<output.size(); i++) {
			String nm = (String)output.get(i);
			if (debug) System.out.println("Output line for TibEmsTopictest for server " +reportingName + " is " + nm);
			// The header is the first line containing all six column words. It and every later
			// line are kept, so text before it is ignored, and if no header appears nothing is
			// parsed.
			if ((nm.indexOf("TOPIC") != -1) && (nm.indexOf("SNFGEIBCT") != -1) && (nm.indexOf("SUBS") != -1) && (nm.indexOf("DURS") != -1) && (nm.indexOf("MSGS") != -1) && (nm.indexOf("SIZE") != -1)) {
				startParsing = true;
			}
			if (startParsing) {
				filtOutput.add(output.get(i));
			}

		}

		// Drop the header line
		if (filtOutput.size() > 0) {
			// The first kept line is the header itself. The size guard covers the case where no
			// header was found.
			filtOutput.remove(0);
		}

		for (int j=0; j<filtOutput.size(); j++) {

			boolean isActive = true;
			String topicList = (String)filtOutput.get(j);
                        // The asterisk is stripped so the name token is clean, and the row then
                        // reports 0 instead of 1 as its last value.
                        if (topicList.startsWith("*")) {
                             topicList = topicList.substring(1, topicList.length());
                             isActive = false;
                        }

			ArrayList measures = new ArrayList();
			StringTokenizer st = new StringTokenizer(topicList);
                        if(debug) System.out.println(" TibEMSTopicTest.computeMeasures:TokenLength:"+st.countTokens());
			// Only rows of exactly seven whitespace-separated tokens are used: name, a skipped
			// column, four numbers and a size unit. Blank or differently shaped lines are passed
			// over.
			if (st.countTokens() == 7 ) {
				String topicInfo = st.nextToken();
                        	st.nextToken();
	                        // A non-numeric field makes new Double throw. The outer catch then
	                        // ends the run, so later rows are not reported.
	                        Double measure2 = new Double(st.nextToken());
        	                Double measure3 = new Double(st.nextToken());
                	        Double measure4 = new Double(st.nextToken());
                        	Double measure5 = new Double(st.nextToken());
	                        String typeSize = st.nextToken();
	
	                	if (!ignoreTopic(topicInfo)) {
	                	
		                // Sizes are scaled so that 1 Mb becomes 1024 and 1 Gb becomes 1048576,
		                // while bytes are divided by 1024. For example, "3 Mb" gives 3072 and "512
		                // bytes" gives 0.5; any other unit keeps the number unchanged.
		                if ((typeSize != null) && (typeSize.length() != 0)) {
                                    if (typeSize.equalsIgnoreCase("Gb")) {
                                        sizeC = measure5.doubleValue() * 1024 * 1024;
                                    } else if (typeSize.equalsIgnoreCase("Mb")) {
                                        sizeC = measure5.doubleValue() * 1024;
                                    } else if (typeSize.equalsIgnoreCase("bytes")) {
                                        double temp1 = measure5.doubleValue()/1024;
                                        sizeC = temp1;
                                    } else {
                                        sizeC = measure5.doubleValue();
                                    }
                                }
                  
                        	// Measure order: the three counters, the converted size, then the
                        	// active flag.
                        	measures.add(measure2);
	                        measures.add(measure3);
        	                measures.add(measure4);
                	        measures.add(new Double(sizeC));
				measures.add(new Double((isActive) ? 1 : 0 ));
                        	if(debug) System.out.println("info:" + topicInfo+" Measures:"+measures);
	                        addNewMeasure(topicInfo, measures);
			}
                }
            }

            }catch(Exception e) {
		System.out.println("Exception in TibEMSTopicTest.computeMeasure():" + e.toString());
		logToErrorFile("ERROR ","Exception in TibEMSTopicTest.computeMeasure(): for Server"+reportingName,
				" ERROR " + e.toString());
                e.printStackTrace();
            }
    }

        /**
         * Returns true when the upper-cased topic matches any pattern: *x* means contains, *x
         * means ends with, x* means starts with, and a bare token must equal the name. For
         * example, with "*.TMP,SYS*", orders.tmp and SYSTEM.X are both ignored.
         */
        public boolean ignoreTopic(String topicInfo) {
                boolean filter = false;
                if ((ignoreTopic == null) || (ignoreTopic.length() == 0) || ignoreTopic.equalsIgnoreCase("none")) {
                        return filter;
                } else {
			String topicName = topicInfo.toUpperCase();
                        StringTokenizer st = new StringTokenizer(ignoreTopic, ",");
                        while (st.hasMoreElements()) {
                                String toakenName = st.nextToken().toUpperCase();
                                if (toakenName.startsWith("*") && toakenName.endsWith("*")) {
                                        String patternValue = toakenName.substring(1, toakenName.length() - 1);
                                        // Pattern text is trimmed after the asterisks are
                                        // stripped, so spaces after commas are tolerated. A bare
                                        // token in the last branch is not trimmed.
                                        patternValue = patternValue.trim();
					if (topicName.indexOf(patternValue) != -1) {
                                                filter = true;
                                                break;
                                        }
                                } else if (toakenName.startsWith("*")) {
                                        String patternValue = toakenName.substring(1, toakenName.length() );
                                        patternValue = patternValue.trim();
                                        if (topicName.endsWith(patternValue)) {
                                                filter = true;
                                              	break;
	                                }
                                } else if (toakenName.endsWith("*")) {
                                        String patternValue = toakenName.substring(0, toakenName.length() - 1);
                                        patternValue = patternValue.trim();
                                        if (topicName.startsWith(patternValue)) {
                                                filter = true;
                                             	break;
					}
                                } else if (topicName.equalsIgnoreCase(toakenName)) {
                                         filter = true;
                                         break;
                                }
                         }
		}
                return filter;
	}

    public static void main(String args[]) {

        /*
            this test is called by passing the following commandline
            java TibEMSTopicTest parametername=value ....
        */
        new TibEMSTopicTest( args ).computeMeasures( new Hashtable() );
    }
}
