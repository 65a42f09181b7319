/*
 * Counts IBM i jobs that match each configured job-name pattern and records their CPU usage, for
 * upload by AS400ChkJobTest_DD. The constructor turns the job parameter into parallel name and
 * value lists. computeMeasures connects through AS400Helper and builds one JobList filtered by the
 * active, job-queue and output-queue flags. For each pattern it selects jobs by name, reports the
 * job count and total CPU seconds as that pattern's measures, and stores one row per job in
 * patternHash under the pattern name. CPU_used_dd later reads patternHash and jobPref to upload
 * the rows with the highest CPU.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;


/**
 * Monitors CPU count usage details of all the jobs in the system.
 */

public class AS400ChkJobTest
        extends GenericTest {
    private String userID = null;
    private String password = null;
    private String system = null;
    /**
     * Each pattern reports two measures, job count and total CPU seconds, matching the list built
     * at the end of each pattern loop.
     */
    private int num_Measures = 2;
    /**
     * ddHash holds the rows of the pattern currently being processed; patternHash maps each
     * pattern name to its ddHash.
     */
    public Hashtable ddHash = null;
    public Hashtable patternHash = null;
    public String selectActive = "true";
    public String selectJobQ = "false";
    public String selectOutQ = "false";
    private ArrayList ddList = null;
    public ArrayList patternNameList = new ArrayList();
    public ArrayList patternValueList = new ArrayList();
    /**
     * Maximum number of rows per pattern that CPU_used_dd uploads; set from the count parameter.
     */
    public int jobPref = 10;

    public AS400ChkJobTest(String[] args) {
        super(args);
        isNewDynamicInfoTest = true;
        needAgentlessDD = true;



        system = getValueForParam("ServerName");
        userID = getValueForParam("UserID");
        password = getValueForParam("Password");
        selectActive = getValueForParam("selectActive");
        selectJobQ = getValueForParam("selectJobQ");
        selectOutQ = getValueForParam("selectOutQ");

        String pref = getValueForParam("count");
        // A missing or non-numeric count makes parseInt throw, which falls back to 10.
        try {
            jobPref = Integer.parseInt(pref);
        } catch (Exception e) {
            jobPref = 10;
        }


        String jobs = getValueForParam("job");

        // each token is "patternName:jobName"
        StringTokenizer staJobs = new StringTokenizer(jobs, "#,|");
        int countTokensJobs = staJobs.countTokens();

        for (int b = 0; b < countTokensJobs; b++) {
            String token = staJobs.nextToken();

            StringTokenizer inStaJobs = new StringTokenizer(token, ":");
            if (inStaJobs.countTokens() == 2) {
                patternNameList.add(inStaJobs.nextToken());
                patternValueList.add(inStaJobs.nextToken());
            }
        }

        System.out.println("patternNameList from AS400ChkJobTest = " + patternNameList);
        System.out.println("patternValueList from AS400ChkJobTest = " + patternValueList);
        setMeasureCount(num_Measures);
    }

    public void freeTest() {
        ddHash = new Hashtable();
        ddList = new ArrayList();
    }

    public static void main(String[] args) {
        new AS400ChkJobTest(args).computeMeasures(new Hashtable());
    }


    /*
        Main test functionality
     */

    public void computeMeasures(Hashtable Hash) {
        com.ibm.as400.access.AS400 s = null;
        double jobCount = 0;

        try {
            s = AS400Helper.getAS400Instance(system, userID, password, this);
            if (s == null) {
                return;
            }
            // Fresh tables on each run, so patterns matched in an earlier run are not carried
            // over.
            ddHash = new Hashtable();
            patternHash = new Hashtable();
            JobList jobList = new JobList(s);

            // criteria 5, 6, 7: active, job queue and output queue job status
            if (selectActive.equalsIgnoreCase("true")) {
                jobList.addJobSelectionCriteria(5, new Boolean(true));
            } else {
                jobList.addJobSelectionCriteria(5, new Boolean(false));
            }

            if (selectJobQ.equalsIgnoreCase("true")) {
                jobList.addJobSelectionCriteria(6, new Boolean(true));
            } else {
                jobList.addJobSelectionCriteria(6, new Boolean(false));
            }

            if (selectOutQ.equalsIgnoreCase("true")) {
                jobList.addJobSelectionCriteria(7, new Boolean(true));
            } else {
                jobList.addJobSelectionCriteria(7, new Boolean(false));
            }

            long totalUsedCPU = 0;

            for (int k = 0; k < patternNameList.size(); k++) {

                String pattName = (String) patternNameList.get(k);
                String jobName = (String) patternValueList.get(k);
                ddHash = new Hashtable();
                // criteria 1: job name
                jobList.addJobSelectionCriteria(1, jobName);


                // jobCount is the length the list reports, so it can include jobs whose attributes
                // later fail to read and therefore get no row.
                jobCount = jobList.getLength();
                System.out.println(" No of jobs for pattern - " + jobName + " = " + jobCount);

                java.util.Enumeration enumeration = jobList.getJobs();
                totalUsedCPU = 0;
                while (enumeration.hasMoreElements()) {
                    String jobNam = "";
                    String jobSts = "";
                    double cpuUsed = 0.0;

                    String jobUsr = "";
                    String jobType = "";
                    double jobAuxIO = 0.0;
                    String jobDesc = "";
                    double jobResTime = 0.0;
                    double perCpu = 0.0;

                    try {
                        Job info = (Job) enumeration.nextElement();

                        try {
                            jobNam = info.getName();
                            jobSts = info.getStatus();
                            // Divides the CPU time by 1000 to give the seconds printed below. The
                            // long totalUsedCPU takes the sum through +=, which casts back to long
                            // and drops any fraction.
                            cpuUsed = info.getCPUUsed() / 1000;
                            totalUsedCPU += cpuUsed;

                            jobDesc = info.getJobDescription();
                            jobUsr = info.getUser();
                            jobAuxIO = info.getAuxiliaryIORequests();
                            jobType = info.getType();
                            jobResTime = info.getTotalResponseTime();

                            System.out.println(" Jobname=" + jobNam);

                            // attribute 314: CPU percent used
                            Double perCpuUsed = new Double("" + info.getValue(314));
                            perCpu = perCpuUsed.doubleValue();

                        } /* end try */
                        catch (Exception ex) {
                            ex.printStackTrace();
                            // A job whose attributes cannot be read gets no row, but CPU added to
                            // the total before the failure stays counted.
                            continue;
                        } /* end catch */

                        System.out.println(" Jobname=" + jobNam + " Status=" + jobSts + " CPU used in Secs =" + cpuUsed + " CPUPct=" + perCpu);
                        // Field order matters: CPU_used_dd reads indexes 0 to 5 and 7 from this
                        // list and takes the CPU seconds from the key.
                        ddList = new ArrayList();
                        ddList.add(jobNam);
                        ddList.add(jobSts);
                        ddList.add(jobUsr);
                        ddList.add(new Double(jobAuxIO));
                        ddList.add(jobType);
                        ddList.add(jobDesc);
                        ddList.add(new Double(jobResTime));
                        ddList.add(new Double(perCpu));
                        // Keyed by CPU seconds, each job under its own key.
                        ddHash.put(new AS400JobTest.CpuTimeKey(cpuUsed), ddList);
                    } /* end try */
                    catch (Exception ex) {
                        ex.printStackTrace();
                    } /* end catch */
                }
                // Each pattern gets its own ddHash instance holding only the rows it matched
                // in this run.
                patternHash.put(pattName, ddHash);
                ArrayList ml2 = new ArrayList();

                ml2.add(new Double(jobCount));
                ml2.add(new Double(totalUsedCPU));
                // Measures are keyed by pattern name, so each pattern is its own reported entry.
                this.addNewMeasure(pattName, ml2);
            }
            // The command service is closed on both the normal and the exception path.
            s.disconnectService(AS400.COMMAND);

        } catch (Exception e) {
            e.printStackTrace();
            if (s != null)
                s.disconnectService(AS400.COMMAND);
        }
    }
}
