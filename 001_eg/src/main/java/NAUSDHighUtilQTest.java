import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

// DO NOT REMOVE TEST HEADER
// HEADER ARRAY <Destination>[Volume Analytics^ NetApp Unified Storage device]</Destination>
// HEADER ARRAY <Specialty>true</Specialty>
// HEADER ARRAY <Type>Direct test</Type>
// HEADER ARRAY <Goal>false</Goal>
// HEADER ARRAY <Triage>false</Triage>
// HEADER ARRAY <RequiredTest>NAUSDVersionTest</RequiredTest>
// HEADER ARRAY <RequiredTest>NAUSDSystemStatusTest</RequiredTest>
// HEADER ARRAY <RequiredProtocol>NAUnifiedStorageUtilProtocol</RequiredProtocol>
// HEADER ARRAY <NoBoxResultsTable>true</NoBoxResultsTable>
// HEADER ARRAY <NumberOfMeasures>4</NumberOfMeasures>
// END TEST HEADER
// DO NOT REMOVE DOCUMENTATION MARKER
// BEGIN DOCUMENTATION
/* Description:
This test checks number of quotas that have crossed the hard limits, threshold and soft limits.
The quotas found are listed in the detailed diagnosis under the matching key.

Operation:
Finds the quota report for all the quotas in the filer.
If the disk or file used is above the hard limits, or threshold or soft limits, the count of
quotas is incremented.

Measure Specification with Key:
Quotas crossing disk limit (hard) - Quotas whose disk usage exceeds the hard disk limit.
Quotas crossing disk space threshold - Quotas whose disk usage exceeds the threshold.
Quotas crossing disk limit (soft) - Quotas whose disk usage exceeds the soft disk limit.
Quotas crossing file limit (hard) - Quotas whose file count exceeds the hard file limit.
Quotas crossing file limit (soft) - Quotas whose file count exceeds the soft file limit.
Each measure holds the quota count followed by the SID, UID and GID counts.

Additional Information
    This test is based on quota-report-iter-start.

*/
// END DOCUMENTATION
// DO NOT REMOVE DDDEFINITION MARKER
// BEGIN_DDDEFINITION
// NAME Log quotas crossing hard limit, threshold and soft limit
// DD E_PRINCIPAL Allow
// DD E_PROP2 Quotas crossing disk limit (hard)
// DD E_PROP3 Quotas crossing disk space threshold
// DD E_PROP4 Quotas crossing disk limit (soft)
// DD E_PROP5 Quotas crossing file limit (hard)
// DD E_PROP6 Quotas crossing file limit (soft)
// DD E_PROP7 Volume
// DD E_PROP8 Qtree
// DD E_PROP9 Disk Used %
// DD E_UNITS1 %
// DD E_PROP10 Files Used %
// DD E_UNITS2 %
// DD E_PROP11 SIDs
// DD E_PROP13 UIDs
// DD E_PROP15 GIDs
// DD E_NOTEMPTYMESSAGE Quotas crossing hard limit,threshold or soft limit found.
// END_DDDEFINITION

public class NAUSDHighUtilQTest extends NAUSDBase {

    /**
     * Passed to setMeasureCount; each measure row carries four values: the quota count, then the
     * SID, UID and GID counts.
     */
    private static final int measureCount = 4;

    /**
     * Cleared once the "quotas off" error (13001) has been logged, so it is logged only once
     */
    private boolean utilflag = true;
    /**
     * Filled once per JVM from the agent's DD separator; while it is empty the constructor still
     * has to look it up.
     */
    private static String fieldSep = new String("");
    private static String syncLock = new String("x");

    /**
     * Maps each measure name to the detail lines built for it. The DD class reads it by key after
     * computeMeasures has run.
     */
    public Hashtable ddHash = new Hashtable();

    /**
     * Constructor for the NAUSDHighUtilQTest class
     * @param args The test's args string, passed in from the agent, contains
     *        parameter-value pairs
     */
    public NAUSDHighUtilQTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isDynamicInfoTest = true;

	// Double-checked init: the outer test skips the lock once the separator is known, and the
	// inner test stops a second thread from looking it up again. The lock is a distinct String
	// instance, so it is not shared with interned literals.
	if (fieldSep.length() == 0) {
	    synchronized (syncLock) {
		if (fieldSep.length() == 0) {
                    EgTesterInfo agent = new EgTesterInfo("agent");
                    fieldSep = agent.getDDSeparator1();
		}
	    }
	}
    }


    /**
     * Collects the quota measures and reports them.
     * @param params
     */
    public void computeMeasures(Hashtable params) {
      // The live path always adds measures; only main passes testMode true.
      debugComputeMeasures(params, false);
    }


    /**
     * Walks the quota report and counts the quotas crossing each limit.
     * @param params
     * @param testMode when true the measures are only printed, not added
     */
    public void debugComputeMeasures(Hashtable params,
				     boolean testMode) {
        NaServer conn;
        Hashtable tempHash = null;
        NaElement   elem=null, resultElement=null,   single=null;
        String tag = null;
        int numFailed = 0;
        double spareDouble1=0, spareDouble2=0;
        String spareString1="" , spareString2="" , spareString3="" ,  spareString4="" ,  spareString5="";
        String spareString6="" , spareString7="" ,  spareString8="" ,  spareString9="" ,  spareString10="";
        String spareString11="" , spareString12="" , spareString13="" , spareString14="" , spareString15="" , spareString16="" ;
        int spareInt1=0, spareInt2=0, spareInt3=0, spareInt4=0, spareInt5=0;
        int spareInt20=0, spareInt21=0, spareInt22 = 0, spareInt23=0, spareInt24=0, spareInt25=0, spareInt26=0, spareInt27=0;

        NaElement out = null;
        String output = null;
        String output_tag = null;
        NaElement records_out = null;
        int records =0;
	String volname;

        ArrayList sourceList = new ArrayList();
	String quotaType;
	String quotaTarget;
	int diskUsed;
	int diskLimit;
	int softDiskLimit;
	int threshold;
        int filesUsed;
	int fileLimit;
	int softFileLimit;
	int diskHardLimit = 0;
	int diskThresholdLimit = 0;
	int diskSoftLimit = 0;
	int fileHardLimit = 0;
	int fileSoftLimit = 0;
        int hardDiskCount = 0;
        int softDiskCount = 0;
	int hardFileCount = 0;
	int softFileCount = 0;
        int thresholdCount = 0;
        int hardDiskUidCount = 0;
        int hardFileUidCount = 0;
	int softFileUidCount = 0;
	int softDiskUidCount = 0;
        int thresholdUidCount = 0;
        int hardDiskSidCount = 0;
        int hardFileSidCount = 0;
        int softFileSidCount = 0;
	int softDiskSidCount = 0;
        int thresholdSidCount = 0;
        int hardDiskGidCount = 0;
        int hardFileGidCount = 0;
        int softFileGidCount = 0;
	int softDiskGidCount = 0;
        int thresholdGidCount = 0;

	ArrayList quotaList = null;

	String line = null;
        int fatalError = 0;
        String userID;
        String userName;
	String userType;
	String volume;
	String qtree;
	String userCount;
	String sidCount;
	String uidCount;
	String gidCount;
	String fileUsedPerc;
	String diskUsedPerc;
	String filesUsed1;
	String diskUsed1;

        // Fresh lists on every run, so detail lines from the last poll never carry over. All five
        // keys exist even when no quota matches.
        ddHash.put("Quotas crossing disk limit (hard)", new ArrayList());
        ddHash.put("Quotas crossing disk space threshold", new ArrayList());
        ddHash.put("Quotas crossing disk limit (soft)", new ArrayList());
        ddHash.put("Quotas crossing file limit (hard)", new ArrayList());
        ddHash.put("Quotas crossing file limit (soft)", new ArrayList());

        // open a connection with the filer
        conn = getConnection();
        // No connection means no measures at all are reported for this run.
        if (conn == null) {
            return;
        }

        // Start with the quota report -start iterator API
        out = new NaElement("quota-report-iter-start");

        // A null reply ends the run early and still closes the connection.
        out = execONTAPI(conn, out);
        if (out == null) {
            closeConnection(conn);
            return;
        }

        printOut("DEBUG", "Started the iterator api call");

	// The iterator tag must be kept for every iter-next call and for the closing iter-end.
	output_tag = out.getChildContent("tag");

        // Check for the error
        NaElement err_elem = out.getChildByName("error");
        if (err_elem != null) {
            String errno = err_elem.getChildContent("errno");
	    int errnoint  = 0;

	    // errno may be absent or empty; errnoint then stays 0 and the else branch logs it. Text
	    // that is not numeric would throw NumberFormatException.
	    if (errno != null && errno.length() > 0) {
		errnoint = Integer.parseInt(errno);
	    }
            String err_mesg = err_elem.getChildContent("reason");
            String status = err_elem.getChildContent("status");
            printOut("ERROR", "Error while starting quota report iterator call : " );
            printOut("ERROR", "Error number : " + errno + ". Reason : " + err_mesg
                     + ". Status : " + status);

            // For 13001 the error file gets the message only on the first poll of this instance;
            // every other errno is logged each time.
            if (13001 == errnoint) {
                // this error is logged only once
                if (utilflag) {
                    String errMessage = "Error while starting quota report iterator call : "+err_mesg ;
                    logToErrorFile("ERROR", entity, errMessage);
                    utilflag = false;
                }
            } else {
                String errMessage = "Error while starting quota report iterator call : "+err_mesg;
                logToErrorFile("ERROR", entity, errMessage);
            }

	    // The reply carried an error, so the iter-next loop is skipped. All counts are then
	    // reported as zero.
	    fatalError = 1;
        }

        records = out.getChildIntValue("records", 0);
        printOut("DEBUG", "Found "+ records + " quotas");

        resultElement = null;
        output = null;
        tempHash = null;
        out = new NaElement("quota-report-iter-next");
	// Pages of at most 20 quota records are fetched per call.
	out.addNewChild("maximum", "20");
        out.addNewChild("tag", output_tag);

        resultElement = execONTAPI(conn, out);
        if (resultElement == null) {
            fatalError = 1;
        }

	/*
          Get the stream list
          compute the quota % used
          check for the errors - if no error found then do the algorithm for the
          quota counts
        */
	NaElement stream = null;
	int records_now = 0 ;

	if (fatalError == 0) {
           stream = resultElement.getChildByName("quotas");
           records_now = resultElement.getChildIntValue("records", 0);
	}

	// The loop stops when a call fails, when the reply has no quotas element, or when it holds
	// zero records.
	while ((fatalError == 0) && (stream != null && records_now > 0)) {
	  fatalError = 0;

	  tag = null;
	  output = null;

	  Iterator chldIter = stream.getChildren().iterator();

	  NaElement vc1 = null;

	  filesUsed1  = "";
	  diskUsed1   = "";
	  fileUsedPerc = "";
	  diskUsedPerc = "";
	  volname     = "";
	  qtree       = "";

          while(chldIter.hasNext()) {
	    line = null;

            vc1 =(NaElement)chldIter.next();

            // Missing numeric fields read as 0, so a limit of 0 means "no limit" and turns that
            // check off.
            diskUsed  = vc1.childGetInt("disk-used", 0);
            diskUsed1  = vc1.getChildContent("disk-used");
            filesUsed1  = vc1.getChildContent("files-used");
            diskLimit = vc1.childGetInt("disk-limit", 0);
            softDiskLimit = vc1.childGetInt("soft-disk-limit", 0);
            threshold = vc1.childGetInt("threshold", 0);
	    filesUsed  = vc1.childGetInt("files-used", 0);
	    fileLimit = vc1.childGetInt("file-limit", 0);
	    softFileLimit = vc1.childGetInt("soft-file-limit", 0);
	    quotaType = vc1.getChildContent("quota-type");
	    quotaTarget = vc1.getChildContent("quota-target");
	    volume = vc1.getChildContent("volume");
	    qtree = vc1.getChildContent("qtree");

	    userCount = null;
	    userID = null;
	    userName = null;
	    userType = null;
	    int userCountint = 0;
	    int sidCountint = 0;
	    int gidCountint = 0;
	    int uidCountint = 0;

	    // Worked example: 1500 used against a 2000 limit gives 0.75 * 100 = "75.0". With no limit
	    // the value is "N/A", so nothing is divided by zero.
	    if (diskLimit > 0) {
		diskUsedPerc = Double.toString(((double) diskUsed/ (double) diskLimit)* 100);
	    } else {
		diskUsedPerc = "N/A";
            }

	    if (fileLimit > 0) {
                fileUsedPerc = Double.toString(((double) filesUsed/ (double) fileLimit)* 100);
	    } else {
		fileUsedPerc = "N/A";
            }

	    // The disk checks form one else-if chain, so each quota lands in at most one disk bucket:
	    // hard, then threshold, then soft. For example, usage 900 with hard 1000, threshold 800
	    // and soft 700 counts only under threshold.
	    if ((diskLimit > 0) && (diskUsed > diskLimit)) {
                hardDiskCount++;
                // record the data
		elem = vc1.getChildByName("quota-users");
		if (elem != null) {

		    Iterator chIter = elem.getChildren().iterator();
		    NaElement u1 = null;

		    while(chIter.hasNext()) {
			u1 = (NaElement)chIter.next();

			userID = u1.getChildContent("quota-user-id");
			userName = u1.getChildContent("quota-user-name");
			userType = u1.getChildContent("quota-user-type");

			if (userType != null && userType.length() > 0) {
			    if (userType.equalsIgnoreCase("sid")) {
				sidCountint++;
			    } else if (userType.equalsIgnoreCase("uid")) {
				uidCountint++;
			    } else if (userType.equalsIgnoreCase("gid")) {
				gidCountint++;
			    }
			}
		    }
		}

		uidCount = Integer.toString(uidCountint);
		sidCount = Integer.toString(sidCountint);
		gidCount = Integer.toString(gidCountint);

		// Reference comparison works here only because "N/A" is assigned from the same interned
		// literal above. Otherwise the value is parsed and reprinted unchanged.
		if (diskUsedPerc == "N/A") {
				    diskUsedPerc = diskUsedPerc;
		} else {
				    diskUsedPerc = Double.toString(Double.parseDouble(diskUsedPerc));
		}

				if (fileUsedPerc =="N/A") {
				    fileUsedPerc = fileUsedPerc;
				} else {
				    fileUsedPerc = Double.toString(Double.parseDouble(fileUsedPerc));
				}

				// The field order must match the DD columns: type, target, volume, qtree, disk %,
				// file %, SIDs, UIDs, GIDs.
				line= quotaType+fieldSep+quotaTarget+fieldSep+volume+fieldSep+qtree+fieldSep+diskUsedPerc+fieldSep+fileUsedPerc+fieldSep+sidCount+fieldSep+uidCount+fieldSep+gidCount;



	        // The per-user-type totals add up users across quotas, not quotas, so the SID+UID+GID
	        // total can differ from hardDiskCount.
	        hardDiskUidCount+=uidCountint;
		hardDiskSidCount+=sidCountint;
		hardDiskGidCount+=gidCountint;

	        ((ArrayList)ddHash.get("Quotas crossing disk limit (hard)")).add(line);

            } else if ((threshold > 0) && (diskUsed > threshold)) {
                thresholdCount++;
		// record the data
		elem = vc1.getChildByName("quota-users");
		if (elem != null) {
		    Iterator chIter = elem.getChildren().iterator();
		    NaElement u1 = null;
		    while(chIter.hasNext()) {
			u1 = (NaElement)chIter.next();
			userID = u1.getChildContent("quota-user-id");
			userName = u1.getChildContent("quota-user-name");
			userType = u1.getChildContent("quota-user-type");
			if (userType != null && userType.length() > 0) {
			    if (userType.equalsIgnoreCase("sid")) {
				sidCountint++;
			    } else if (userType.equalsIgnoreCase("uid")) {
				uidCountint++;
			    } else if (userType.equalsIgnoreCase("gid")) {
				gidCountint++;
			    }
			}
		    }
		}

		uidCount = Integer.toString(uidCountint);
		sidCount = Integer.toString(sidCountint);
		gidCount = Integer.toString(gidCountint);

		if (diskUsedPerc == "N/A") {
				    diskUsedPerc = diskUsedPerc;
		} else {
				    diskUsedPerc = Double.toString(Double.parseDouble(diskUsedPerc));
		}

				if (fileUsedPerc =="N/A") {
				    fileUsedPerc = fileUsedPerc;
				} else {
				    fileUsedPerc = Double.toString(Double.parseDouble(fileUsedPerc));
				}

				line= quotaType+fieldSep+quotaTarget+fieldSep+volume+fieldSep+qtree+fieldSep+diskUsedPerc+fieldSep+fileUsedPerc+fieldSep+sidCount+fieldSep+uidCount+fieldSep+gidCount;



		thresholdUidCount+=uidCountint;
		thresholdSidCount+=sidCountint;
		thresholdGidCount+=gidCountint;
		((ArrayList)ddHash.get("Quotas crossing disk space threshold")).add(line);
            } else if ((softDiskLimit > 0) && (diskUsed > softDiskLimit)) {
                softDiskCount++;
		// record the data
		elem = vc1.getChildByName("quota-users");
		if (elem != null) {
		    Iterator chIter = elem.getChildren().iterator();
		    NaElement u1 = null;
		    while(chIter.hasNext()) {
			u1 = (NaElement)chIter.next();
			userID = u1.getChildContent("quota-user-id");
			userName = u1.getChildContent("quota-user-name");
			userType = u1.getChildContent("quota-user-type");
			if (userType != null && userType.length() > 0) {
			    if (userType.equalsIgnoreCase("sid")) {
				sidCountint++;
			    } else if (userType.equalsIgnoreCase("uid")) {
				uidCountint++;
			    } else if (userType.equalsIgnoreCase("gid")) {
				gidCountint++;
			    }
			}
		    }
		}

		uidCount = Integer.toString(uidCountint);
		sidCount = Integer.toString(sidCountint);
		gidCount = Integer.toString(gidCountint);

		if (diskUsedPerc == "N/A") {
		    diskUsedPerc = diskUsedPerc;
		} else {
		    diskUsedPerc = Double.toString(Double.parseDouble(diskUsedPerc));
		}

		if (fileUsedPerc =="N/A") {
		    fileUsedPerc = fileUsedPerc;
		} else {
		    fileUsedPerc = Double.toString(Double.parseDouble(fileUsedPerc));
		}

		line= quotaType+fieldSep+quotaTarget+fieldSep+volume+fieldSep+qtree+fieldSep+diskUsedPerc+fieldSep+fileUsedPerc+fieldSep+sidCount+fieldSep+uidCount+fieldSep+gidCount;



		softDiskUidCount+=uidCountint;
		softDiskSidCount+=sidCountint;
		softDiskGidCount+=gidCountint;

		((ArrayList)ddHash.get("Quotas crossing disk limit (soft)")).add(line);
	    }

	    // The file checks are independent of the disk chain. A quota can count once for disk and
	    // once for file, giving up to two detail lines.
	    if ((fileLimit > 0) && (filesUsed > fileLimit)) {
                hardFileCount++;
		// The line and user counts are reused when a disk bucket already built them. The user
		// counts are then added to both the disk and the file totals.
		if (line == null) {
		// record the data
		elem = vc1.getChildByName("quota-users");
		if (elem != null) {
		    Iterator chIter = elem.getChildren().iterator();
		    NaElement u1 = null;
		    while(chIter.hasNext()) {
			u1 = (NaElement)chIter.next();
			userID = u1.getChildContent("quota-user-id");
			userName = u1.getChildContent("quota-user-name");
			userType = u1.getChildContent("quota-user-type");
			if (userType != null && userType.length() > 0) {
			    if (userType.equalsIgnoreCase("sid")) {
				sidCountint++;
			    } else if (userType.equalsIgnoreCase("uid")) {
				uidCountint++;
			    } else if (userType.equalsIgnoreCase("gid")) {
				gidCountint++;
			    }
			}
		    }
		}

		uidCount = Integer.toString(uidCountint);
		sidCount = Integer.toString(sidCountint);
		gidCount = Integer.toString(gidCountint);

		if (diskUsedPerc == "N/A") {
		    diskUsedPerc = diskUsedPerc;
		} else {
		    diskUsedPerc = Double.toString(Double.parseDouble(diskUsedPerc));
		}

		if (fileUsedPerc =="N/A") {
		    fileUsedPerc = fileUsedPerc;
		} else {
		    fileUsedPerc = Double.toString(Double.parseDouble(fileUsedPerc));
		}

		line= quotaType+fieldSep+quotaTarget+fieldSep+volume+fieldSep+qtree+fieldSep+diskUsedPerc+fieldSep+fileUsedPerc+fieldSep+sidCount+fieldSep+uidCount+fieldSep+gidCount;

		}

		// These run even when the line was reused, so they use the same uidCountint, sidCountint
		// and gidCountint as the disk bucket.
		hardFileUidCount+=uidCountint;
		hardFileSidCount+=sidCountint;
		hardFileGidCount+=gidCountint;

		((ArrayList)ddHash.get("Quotas crossing file limit (hard)")).add(line);
            } else if ((softFileLimit > 0) && (filesUsed > softFileLimit)) {
                softFileCount++;
		if (line == null) {
		// record the data
		elem = vc1.getChildByName("quota-users");
		if (elem != null) {
		    Iterator chIter = elem.getChildren().iterator();
		    NaElement u1 = null;
		    while(chIter.hasNext()) {
			u1 = (NaElement)chIter.next();
			userID = u1.getChildContent("quota-user-id");
			userName = u1.getChildContent("quota-user-name");
			userType = u1.getChildContent("quota-user-type");
			if (userType != null && userType.length() > 0) {
			    if (userType.equalsIgnoreCase("sid")) {
				sidCountint++;
			    } else if (userType.equalsIgnoreCase("uid")) {
				uidCountint++;
			    } else if (userType.equalsIgnoreCase("gid")) {
				gidCountint++;
			    }
			}
		    }
		}

		uidCount = Integer.toString(uidCountint);
		sidCount = Integer.toString(sidCountint);
		gidCount = Integer.toString(gidCountint);

		if (diskUsedPerc == "N/A") {
		    diskUsedPerc = diskUsedPerc;
		} else {
		    diskUsedPerc = Double.toString(Double.parseDouble(diskUsedPerc));
		}

		if (fileUsedPerc =="N/A") {
		    fileUsedPerc = fileUsedPerc;
		} else {
		    fileUsedPerc = Double.toString(Double.parseDouble(fileUsedPerc));
		}

		line= quotaType+fieldSep+quotaTarget+fieldSep+volume+fieldSep+qtree+fieldSep+diskUsedPerc+fieldSep+fileUsedPerc+fieldSep+sidCount+fieldSep+uidCount+fieldSep+gidCount;

		}

		softFileUidCount+=uidCountint;
		softFileSidCount+=sidCountint;
		softFileGidCount+=gidCountint;

		((ArrayList)ddHash.get("Quotas crossing file limit (soft)")).add(line);
            }

          } // chldIter.hasNext for the volume

	  // repeat action
	  out = new NaElement("quota-report-iter-next");
	  out.addNewChild("maximum", "20");
	  out.addNewChild("tag", output_tag);
	  resultElement = execONTAPI(conn, out);
          if (resultElement == null) {
              fatalError = 1;
          }

	  // Reset before the next check, so a failed call also ends the loop instead of reusing the
	  // old page.
	  stream = null;
	  records_now = 0;
	  if (fatalError == 0) {
              stream = resultElement.getChildByName("quotas");
	      records_now = resultElement.getChildIntValue("records", 0);
	  }
	} // while quota records remain

	  ArrayList tmp = null;

	  // Quotas crossing disk limit (hard)
	  tmp = new ArrayList();
	  // Order within each measure: quota count, SID, UID, GID, matching the documented measure
	  // layout.
	  tmp.add(new Double(hardDiskCount));
	  tmp.add(new Double(hardDiskSidCount));
	  tmp.add(new Double(hardDiskUidCount));
	  tmp.add(new Double(hardDiskGidCount));
	  printOut("DEBUG", "Quotas crossing disk limit (hard) "+tmp.toString());
	  if (!testMode) {
	      addNewMeasure("Quotas crossing disk limit (hard)", tmp);
	  }

	  // Quotas crossing disk space threshold
	  tmp = new ArrayList();
      tmp.add(new Double(thresholdCount));
	  tmp.add(new Double(thresholdSidCount));
	  tmp.add(new Double(thresholdUidCount));
	  tmp.add(new Double(thresholdGidCount));
      printOut("DEBUG", "Quotas crossing disk space threshold "+tmp.toString());
	  if (!testMode) {
	     addNewMeasure("Quotas crossing disk space threshold", tmp);
	  }

	  // Quotas crossing disk limit (soft)
	  tmp = new ArrayList();
	  tmp.add(new Double(softDiskCount));
	  tmp.add(new Double(softDiskSidCount));
	  tmp.add(new Double(softDiskUidCount));
	  tmp.add(new Double(softDiskGidCount));
	  printOut("DEBUG", "Quotas crossing disk limit (soft) "+tmp.toString());
	  if (!testMode) {
	     addNewMeasure("Quotas crossing disk limit (soft)", tmp);
	  }

	  // Quotas crossing file limit (hard)
	  tmp = new ArrayList();
	  tmp.add(new Double(hardFileCount));
	  tmp.add(new Double(hardFileSidCount));
	  tmp.add(new Double(hardFileUidCount));
	  tmp.add(new Double(hardFileGidCount));
	  printOut("DEBUG", "Quotas crossing file limit (hard) "+tmp.toString());
	  if (!testMode) {
	     addNewMeasure("Quotas crossing file limit (hard)", tmp);
	  }

	  // Quotas crossing file limit (soft)
	  tmp = new ArrayList();
	  tmp.add(new Double(softFileCount));
	  tmp.add(new Double(softFileSidCount));
	  tmp.add(new Double(softFileUidCount));
	  tmp.add(new Double(softFileGidCount));
	  printOut("DEBUG", "Quotas crossing file limit (soft) "+tmp.toString());
	  if (!testMode) {
	      addNewMeasure("Quotas crossing file limit (soft)", tmp);
	  }

	  // The iterator is ended only when a tag came back; the reply to iter-end is not checked.
	  if (output_tag != null && output_tag.trim().length() > 0) {
                // end the session also
                out = new NaElement("quota-report-iter-end");
                out.addNewChild("tag", output_tag);
                out = execONTAPI(conn, out);
          }

        // Reached on every path after a connection was opened, except the early return after a
        // failed iter-start.
        closeConnection(conn);
    }

  /**
   * Debug entry point: runs one collection with testMode set, so results are printed and not added
   * as measures.
   */
  public static void main(String[] args) {

    NAUSDHighUtilQTest test = null;
    test = new NAUSDHighUtilQTest(args);
    Hashtable newHashTable = new Hashtable();

    test.debugComputeMeasures(newHashTable, true);
  }
}
