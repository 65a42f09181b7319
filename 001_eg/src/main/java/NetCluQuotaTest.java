/*
 * Pages through the quota report returned by the quota-report-iter call and sorts each quota
 * record by how far its disk and file usage exceed its limits. It publishes five measures of four
 * values each: the number of quotas in that class, then the sid, uid and gid user counts summed
 * over them. For each counted quota, computeMeasures builds one detail line and files it under the
 * measure's name in ddHash. ddHash is public instance state that NetCluQuotaTest_DD reads
 * afterwards to upload those lines, and freeTest empties it. The field separator inside each line
 * is fetched once and shared by all instances.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

/*
* Program Name	: NetCluQuotaTest.java
* Description 	: to gather number of quota activities like above disk
				space threshold, above disk limit, above file limit of each
				volume,type and qtree for user,group
* Returns 	 	: List of number of quotas crossing Disk(Soft/Hard) limit, file(Soft/Hard) limit, space threshold, etc.,

Measures			:
					lhs=> Quotas crossing disk limit (hard), Quotas crossing disk space threshold,
						  Quotas crossing disk limit (soft), Quotas crossing file limit (hard),
						  Quotas crossing file limit (soft)
					rhs=> number of quotas, sid count, uid count, gid count
*/

class NetCluQuotaTest extends NAUSDCluBase{

	//To store dynamic dd record for each dd
	public Hashtable ddHash       = new Hashtable();
	/**
	 * Static and empty until the first instance is built, when the constructor replaces it with
	 * the agent's separator; every detail line joins its nine fields with it.
	 */
	private static String fieldSep		= new String("");
	/**
	 * Lock guarding the one-time load of fieldSep; new String makes it a distinct instance, not
	 * the interned literal that other code could also lock on.
	 */
	private static String sync0			= new String("x");


	/**
	* Test constructor which initializes basic data for test.
	* @param _params String array of test arguments
	*/
	public NetCluQuotaTest(String []_params){
		// Each of the five measures added in computeMeasures carries four values (count, sid, uid,
		// gid), which is what the measure count set below must match.
		super(_params);

		//Set the number of values each measure of this test returns
		setMeasureCount(4);

		//Set this flag true if dynamic displaydictionary records are to be uploaded
		isNewDynamicInfoTest = true;

		// Double-checked load: the outer test skips the lock once the separator is known, and the
		// inner test stops a thread that waited on sync0 from fetching it again.
		if(fieldSep.length()==0){
			synchronized(sync0){
				if(fieldSep.length()==0){
					EgTesterInfo tester = new EgTesterInfo("agent");
					fieldSep = tester.getDDSeparator1();
				}
			}
		}

	}


	/**
	 * Collects the quotas crossing disk/file limits and the disk space threshold
	 * @param ht a hash table for test context
	 */
	public void computeMeasures(Hashtable ht){
		// Five groups of four running totals, one group per measure; the uid, sid and gid totals
		// add up the per-quota user counts of every quota counted in that group.
		long diskHardCnt		= 0;	//quotas crossing disk limit (hard)
		long diskHardUidCnt		= 0;
		long diskHardSidCnt		= 0;
		long diskHardGidCnt		= 0;
		long thresholdCnt		= 0;	//quotas crossing disk space threshold
		long thresholdUidCnt	= 0;
		long thresholdSidCnt	= 0;
		long thresholdGidCnt	= 0;
		long diskSoftCnt		= 0;	//quotas crossing disk limit (soft)
		long diskSoftUidCnt		= 0;
		long diskSoftSidCnt		= 0;
		long diskSoftGidCnt		= 0;
		long fileHardCnt		= 0;	//quotas crossing file limit (hard)
		long fileHardUidCnt		= 0;
		long fileHardSidCnt		= 0;
		long fileHardGidCnt		= 0;
		long fileSoftCnt		= 0;	//quotas crossing file limit (soft)
		long fileSoftUidCnt		= 0;
		long fileSoftSidCnt		= 0;
		long fileSoftGidCnt		= 0;
		NaServer connection = null;

		// Fresh lists replace any left from a previous run, so the detail lines match the counts
		// of this call; the keys are the same names later passed to addNewMeasure.
		ddHash.put("Quotas crossing disk limit (hard)", new ArrayList());
		ddHash.put("Quotas crossing disk space threshold", new ArrayList());
		ddHash.put("Quotas crossing disk limit (soft)", new ArrayList());
		ddHash.put("Quotas crossing file limit (hard)", new ArrayList());
		ddHash.put("Quotas crossing file limit (soft)", new ArrayList());

		try{
			//Obtain connection to agent
			connection = getConnection();
			// With no connection the method returns before any measure is added, so nothing is
			// reported for this run.
			if(connection== null){
				closeConnection(connection); //Always close connection
				logToErrorFile("Error :", "NetCluQuotaTest ", "Connection is null");
				printOut("Error","NetCluQuotaTest Connection is null");
				return;
			}
		}
		catch(Exception exception){
			// The exception is logged and printed, and the method goes on to the report loop
			// below.
			logToErrorFile("Error :", "NetCluQuotaTest error occured while connecting ", exception.toString());
			printOut("Error","NetCluQuotaTest error occured while connecting"+exception.toString());
			exception.printStackTrace();
		}

		try{
			NaElement output = new NaElement( "quota-report-iter" ); //Response from server will be stored in output object
			// An empty tag means the first page, so no tag child is sent; the loop stops once the
			// response's next-tag content comes back null.
			String next_tagForOnePage = "";

			//Page through the quota report until no next tag is returned
			while(next_tagForOnePage != null){
				NaElement input = new NaElement( "quota-report-iter" );
				// Ten quota records per request; a larger report takes several round trips, each
				// continuing from the previous next-tag.
				input.addNewChild("max-records","10");
				if(!next_tagForOnePage.equals(""))
					input.addNewChild("tag", next_tagForOnePage );
				//Execute the API
				output = execONTAPI(connection, input);
				// A null response ends the run without adding measures, even when earlier pages
				// were already counted into the totals and ddHash.
				if(output == null){
					//Closing Connection
					closeConnection(connection);
					//OutPut was null, so returning.
					printOut("DEBUG","NetCluQuotaTest output is null");
					return;
				}
				//Obtain next tag for next page
				next_tagForOnePage = output.getChildContent("next-tag");

				// A page with no records ends paging, but unlike a null response it falls through
				// to add the measures from the totals so far.
				int noOfRecords = output.getChildIntValue("num-records",0);
				//No records to process
				if(noOfRecords<=0){
					printOut("DEBUG","NetCluQuotaTest noOfRecords:"+noOfRecords);
					break;
				}
				NaElement mvraparent = output.getChildByName("attributes-list");
				List quotaList			= mvraparent.getChildren();

				//Iterate over the list of quotas contained in a response
				Iterator it = quotaList.iterator();

				while ( it.hasNext() ){
					NaElement parent = (NaElement)it.next();

					String line		= null;
					long uidCnt		= 0;
					long sidCnt		= 0;
					long gidCnt		= 0;
					// Missing numeric children default to 0, which every limit test below treats
					// as no limit set.
					long diskUsed		= parent.getChildLongValue("disk-used", 0);
					long diskLimit		= parent.getChildLongValue("disk-limit", 0);
					long sdiskLimit		= parent.getChildLongValue("soft-disk-limit", 0);
					long threshold		= parent.getChildLongValue("threshold", 0);
					long filesUsed		= parent.getChildLongValue("files-used", 0);
					long fileLimit		= parent.getChildLongValue("file-limit", 0);
					long sfileLimit		= parent.getChildLongValue("soft-file-limit", 0);
					String qtype		= parent.getChildContent("quota-type");
					String quotaTarget	= parent.getChildContent("quota-target");
					String volume		= parent.getChildContent("volume");
					String qTree		= parent.getChildContent("qtree");

					// -5 marks a quota without a disk limit and is printed as N/A; otherwise usage
					// is a percentage, e.g. 150 used of a 200 limit gives 75.0, and usage over the
					// limit gives more than 100.
					double diskpercentUsed;
					if(diskLimit > 0 )
						diskpercentUsed = ((double)diskUsed/diskLimit) * 100;
					else
						diskpercentUsed = -5;

					double filepercentUsed;
					if(fileLimit > 0 )
						filepercentUsed = ((double)filesUsed/fileLimit) * 100;
					else
						filepercentUsed = -5;

					// The three disk checks form one chain, so a quota lands in at most one disk
					// measure: hard limit first, then threshold, then soft limit. E.g. 150 used
					// with limit 100 and threshold 80 counts only as hard. Usage equal to a limit
					// is not counted.
					if(diskLimit > 0 && diskUsed > diskLimit){
						diskHardCnt +=1;
						// Each child of quota-users is tallied by its quota-user-type, compared
						// case-insensitively; children with a missing, empty or other type are
						// ignored.
						NaElement usersParent = parent.getChildByName("quota-users");
						if(usersParent!=null){
							Iterator userItr = usersParent.getChildren().iterator();
							while ( userItr.hasNext() ){
								NaElement qUserElm = (NaElement)userItr.next();
								String qUserType = qUserElm.getChildContent("quota-user-type");
								if(qUserType!=null && qUserType.length() > 0){
									if(qUserType.equalsIgnoreCase("sid"))
										sidCnt += 1;
									else if(qUserType.equalsIgnoreCase("uid"))
										uidCnt += 1;
									else if(qUserType.equalsIgnoreCase("gid"))
										gidCnt += 1;
								}
							}
						}
						String tmpuid = Long.toString(uidCnt);
						String tmpsid = Long.toString(sidCnt);
						String tmpgid = Long.toString(gidCnt);

						String tmpdiskpercentUsed = diskpercentUsed == -5 ? "N/A" : Double.toString(diskpercentUsed);
						String tmpfilepercentUsed = filepercentUsed == -5 ? "N/A" : Double.toString(filepercentUsed);

						// Fields in order: quota type, target, volume, qtree, disk percent, file
						// percent, then the sid, uid and gid counts.
						line = qtype+fieldSep+quotaTarget+fieldSep+volume+fieldSep+qTree+fieldSep+tmpdiskpercentUsed+fieldSep+
								tmpfilepercentUsed+fieldSep+tmpsid+fieldSep+tmpuid+fieldSep+tmpgid;

						diskHardUidCnt	+=uidCnt;
						diskHardSidCnt	+=sidCnt;
						diskHardGidCnt	+=gidCnt;
						((ArrayList)ddHash.get("Quotas crossing disk limit (hard)")).add(line);
					}
					else if(threshold > 0  && diskUsed > threshold){
						// Reached only when the hard disk limit is not exceeded; the user tally
						// and line layout are the same as in the hard branch.
						thresholdCnt += 1;
						NaElement usersParent = parent.getChildByName("quota-users");
						if(usersParent!=null){
							Iterator userItr = usersParent.getChildren().iterator();
							while ( userItr.hasNext() ){
								NaElement qUserElm = (NaElement)userItr.next();
								String qUserType = qUserElm.getChildContent("quota-user-type");
								if(qUserType!=null && qUserType.length() > 0){
									if(qUserType.equalsIgnoreCase("sid"))
										sidCnt += 1;
									else if(qUserType.equalsIgnoreCase("uid"))
										uidCnt += 1;
									else if(qUserType.equalsIgnoreCase("gid"))
										gidCnt += 1;
								}
							}
						}
						String tmpuid = Long.toString(uidCnt);
						String tmpsid = Long.toString(sidCnt);
						String tmpgid = Long.toString(gidCnt);

						String tmpdiskpercentUsed = diskpercentUsed == -5 ? "N/A" : Double.toString(diskpercentUsed);
						String tmpfilepercentUsed = filepercentUsed == -5 ? "N/A" : Double.toString(filepercentUsed);

						line = qtype+fieldSep+quotaTarget+fieldSep+volume+fieldSep+qTree+fieldSep+tmpdiskpercentUsed+fieldSep
								+tmpfilepercentUsed+fieldSep+tmpsid+fieldSep+tmpuid+fieldSep+tmpgid;

						thresholdUidCnt	+=uidCnt;
						thresholdSidCnt	+=sidCnt;
						thresholdGidCnt	+=gidCnt;
						((ArrayList)ddHash.get("Quotas crossing disk space threshold")).add(line);
					}
					else if(sdiskLimit > 0  && diskUsed > sdiskLimit){
						// Checked last, so it counts only quotas that exceed neither the hard disk
						// limit nor the threshold.
						diskSoftCnt += 1;
						NaElement usersParent = parent.getChildByName("quota-users");
						if(usersParent!=null){
							Iterator userItr = usersParent.getChildren().iterator();
							while ( userItr.hasNext() ){
								NaElement qUserElm = (NaElement)userItr.next();
								String qUserType = qUserElm.getChildContent("quota-user-type");
								if(qUserType!=null && qUserType.length() > 0){
									if(qUserType.equalsIgnoreCase("sid"))
										sidCnt += 1;
									else if(qUserType.equalsIgnoreCase("uid"))
										uidCnt += 1;
									else if(qUserType.equalsIgnoreCase("gid"))
										gidCnt += 1;
								}
							}
						}

						String tmpuid = Long.toString(uidCnt);
						String tmpsid = Long.toString(sidCnt);
						String tmpgid = Long.toString(gidCnt);

						String tmpdiskpercentUsed = diskpercentUsed == -5 ? "N/A" : Double.toString(diskpercentUsed);
						String tmpfilepercentUsed = filepercentUsed == -5 ? "N/A" : Double.toString(filepercentUsed);

						line = qtype+fieldSep+quotaTarget+fieldSep+volume+fieldSep+qTree+fieldSep+tmpdiskpercentUsed+fieldSep
								+tmpfilepercentUsed+fieldSep+tmpsid+fieldSep+tmpuid+fieldSep+tmpgid;

						diskSoftUidCnt	+=uidCnt;
						diskSoftSidCnt	+=sidCnt;
						diskSoftGidCnt	+=gidCnt;
						((ArrayList)ddHash.get("Quotas crossing disk limit (soft)")).add(line);
					}

					// The file checks run apart from the disk chain, so one quota can appear in
					// one disk measure and one file measure; the hard file limit wins over the
					// soft one.
					if(fileLimit > 0 && filesUsed > fileLimit){
						fileHardCnt += 1;
						//Reuse the line and user counts of a disk limit record if one was built
						if(line==null){
							NaElement usersParent = parent.getChildByName("quota-users");
							if(usersParent!=null){
								Iterator userItr = usersParent.getChildren().iterator();
								while ( userItr.hasNext() ){
									NaElement qUserElm = (NaElement)userItr.next();
									String qUserType = qUserElm.getChildContent("quota-user-type");
									if(qUserType!=null && qUserType.length() > 0){
										if(qUserType.equalsIgnoreCase("sid"))
											sidCnt += 1;
										else if(qUserType.equalsIgnoreCase("uid"))
											uidCnt += 1;
										else if(qUserType.equalsIgnoreCase("gid"))
											gidCnt += 1;
									}
								}
							}
							String tmpuid = Long.toString(uidCnt);
							String tmpsid = Long.toString(sidCnt);
							String tmpgid = Long.toString(gidCnt);

							String tmpdiskpercentUsed = diskpercentUsed == -5 ? "N/A" : Double.toString(diskpercentUsed);
							String tmpfilepercentUsed = filepercentUsed == -5 ? "N/A" : Double.toString(filepercentUsed);

							line = qtype+fieldSep+quotaTarget+fieldSep+volume+fieldSep+qTree+fieldSep+tmpdiskpercentUsed+fieldSep
									+tmpfilepercentUsed+fieldSep+tmpsid+fieldSep+tmpuid+fieldSep+tmpgid;
						}

						// When the line came from a disk branch, uidCnt, sidCnt and gidCnt still
						// hold that branch's tally, so the same users are added to the file totals
						// too; otherwise they were computed just above.
						fileHardUidCnt	+=uidCnt;
						fileHardSidCnt	+=sidCnt;
						fileHardGidCnt	+=gidCnt;
						((ArrayList)ddHash.get("Quotas crossing file limit (hard)")).add(line);
					}
					else if(sfileLimit > 0 && filesUsed > sfileLimit){
						fileSoftCnt += 1;
						// Same reuse as the hard file branch: a line already built for a disk
						// measure is filed here unchanged.
						if(line==null){
							NaElement usersParent = parent.getChildByName("quota-users");
							if(usersParent!=null){
								Iterator userItr = usersParent.getChildren().iterator();
								while ( userItr.hasNext() ){
									NaElement qUserElm = (NaElement)userItr.next();
									String qUserType = qUserElm.getChildContent("quota-user-type");
									if(qUserType!=null && qUserType.length() > 0){
										if(qUserType.equalsIgnoreCase("sid"))
											sidCnt += 1;
										else if(qUserType.equalsIgnoreCase("uid"))
											uidCnt += 1;
										else if(qUserType.equalsIgnoreCase("gid"))
											gidCnt += 1;
									}
								}
							}

							String tmpuid = Long.toString(uidCnt);
							String tmpsid = Long.toString(sidCnt);
							String tmpgid = Long.toString(gidCnt);

							String tmpdiskpercentUsed = diskpercentUsed == -5 ? "N/A" : Double.toString(diskpercentUsed);
							String tmpfilepercentUsed = filepercentUsed == -5 ? "N/A" : Double.toString(filepercentUsed);

							line = qtype+fieldSep+quotaTarget+fieldSep+volume+fieldSep+qTree+fieldSep+tmpdiskpercentUsed+fieldSep
									+tmpfilepercentUsed+fieldSep+tmpsid+fieldSep+tmpuid+fieldSep+tmpgid;
						}

						fileSoftUidCnt	+=uidCnt;
						fileSoftSidCnt	+=sidCnt;
						fileSoftGidCnt	+=gidCnt;
						((ArrayList)ddHash.get("Quotas crossing file limit (soft)")).add(line);
					}
				}
			}

			//creating Measure: count, sid count, uid count, gid count

			ArrayList measureList = new ArrayList();
			// Values go in the order count, sid, uid, gid, matching the sid, uid, gid order of the
			// last three fields of each detail line.
			measureList.add(new Double(diskHardCnt));
			measureList.add(new Double(diskHardSidCnt));
			measureList.add(new Double(diskHardUidCnt));
			measureList.add(new Double(diskHardGidCnt));

			addNewMeasure("Quotas crossing disk limit (hard)", measureList);

			ArrayList measureList1 = new ArrayList();
			measureList1.add(new Double(thresholdCnt));
			measureList1.add(new Double(thresholdSidCnt));
			measureList1.add(new Double(thresholdUidCnt));
			measureList1.add(new Double(thresholdGidCnt));

			addNewMeasure("Quotas crossing disk space threshold", measureList1);

			ArrayList measureList2 = new ArrayList();
			measureList2.add(new Double(diskSoftCnt));
			measureList2.add(new Double(diskSoftSidCnt));
			measureList2.add(new Double(diskSoftUidCnt));
			measureList2.add(new Double(diskSoftGidCnt));

			addNewMeasure("Quotas crossing disk limit (soft)", measureList2);

			ArrayList measureList3 = new ArrayList();
			measureList3.add(new Double(fileHardCnt));
			measureList3.add(new Double(fileHardSidCnt));
			measureList3.add(new Double(fileHardUidCnt));
			measureList3.add(new Double(fileHardGidCnt));

			addNewMeasure("Quotas crossing file limit (hard)", measureList3);

			ArrayList measureList4 = new ArrayList();
			measureList4.add(new Double(fileSoftCnt));
			measureList4.add(new Double(fileSoftSidCnt));
			measureList4.add(new Double(fileSoftUidCnt));
			measureList4.add(new Double(fileSoftGidCnt));

			addNewMeasure("Quotas crossing file limit (soft)", measureList4);

		}
		catch(Exception ee){
			// An exception anywhere in paging or parsing skips the remaining addNewMeasure calls,
			// while lines already put into ddHash stay there.
			logToErrorFile("Error :", "NetCluQuotaTest error occured in computeMeasure ", ee.toString());
			printOut("Error","NetCluQuotaTest error occured in computeMeasure:"+ee.toString());
			ee.printStackTrace();
		}

		// Reached after success or a caught exception, but not after the early returns above,
		// which close the connection themselves.
		closeConnection(connection); //Always close connection
	}

	public void freeTest(){
		// Drops all detail lines, so a later display-dictionary call on this object finds no lists
		// and adds no lines.
		ddHash	  = new Hashtable();
	}

	public static void main(String []_params){
		// Runs a single collection pass with an empty context table.
		NetCluQuotaTest ntTest = new NetCluQuotaTest(_params);
		ntTest.computeMeasures(new Hashtable());
	}

}
