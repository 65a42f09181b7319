/*
 * Reads each user's crontab, finds the log file for every scheduled program and turns the
 * wrapper-script lines in that log ("Started", "Completed", "Exit Code for") into counts and
 * timings of succeeded, failed, running and pending jobs, then reports nine measures through
 * addNewMeasure. computeMeasures drives the whole flow. getUserAllJobs and getAllCronExpression
 * give a table of program path to cron expression for each user, and getLogBaseName builds the log
 * path. getNewContents and getInputData group the log lines by job, and getAllNextFireTimes
 * expands the schedule from the first logged start up to now. State kept between calls in
 * logFileSizeTable, firstTime and the formatter's time zone means the first call reports -5 for
 * everything, and a log is analysed only from the second poll that sees it.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class CronLogTest extends GenericTest {
    /**
     * Maps each log path to the last-modified time seen at the previous poll. Unlike the other
     * tables, computeMeasures never recreates it, so the first poll that meets a log only records
     * a time here and analysis of that log starts at the next poll.
     */
    Hashtable logFileSizeTable = new Hashtable();
    /**
     * Maps a log path to the Date of the first "Started" line that getInputData parses from it.
     * computeMeasures clears it every poll, and a log with no entry here gets no run
     * classification.
     */
    Hashtable firstLineDateTable = new Hashtable();
    /**
     * Each detail table below holds a five-element list per key: user, script name, minutes, exit
     * code and time string, with empty strings where a field does not apply. The key is the job
     * key, or the program path for missing or empty logs.
     */
    Hashtable failedJobsDD = new Hashtable();  //contains failed jobs.
    Hashtable pendingJobsDD = new Hashtable();  //contains pending jobs.
    Hashtable runningJobsDD = new Hashtable();  //contains running jobs.
    Hashtable successJobsDD = new Hashtable();  //contains success jobs.
    /**
     * Overwritten for every program during a poll and also by getAllCronExpression, so after a
     * poll it holds the last log path built rather than the configured value.
     */
    String thisScriptLogFilePath = "";
    //Configured directory of the job log files
    String logDirectory = "";

    /**
     * Parses the timestamps in log lines and the Date.toString strings of fire times. Locale.US
     * keeps day and month names parseable whatever the default locale is, and getInputData
     * replaces the time zone once.
     */
    DateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    /**
     * Makes the first computeMeasures call skip all file work and report -5 for every measure.
     */
    boolean firstTime = true;
    /**
     * Set once the formatter's zone has been taken from a log line and never reset, so a later log
     * stamped in another zone does not change it.
     */
    private boolean setTimeZone = false;

    /**
     * Reads the log directory from parameter "log_File_Path" and falls back to "LogFilePath" when
     * that returns null. The value is joined directly to the log base name, so it must end with a
     * separator, for example "/var/log/jobs/" + "backup" + ".log".
     */
    public CronLogTest(String[] args) {
        super(args);
        this.setMeasureCount(measureCount);
        //Initialize Log File Path
        thisScriptLogFilePath = getValueForParam("log_File_Path");
        if (thisScriptLogFilePath == null)
            thisScriptLogFilePath = getValueForParam("LogFilePath");
        // logDirectory keeps the configured value, because thisScriptLogFilePath is reassigned for
        // every job.
        logDirectory = thisScriptLogFilePath;

    }

    /**
     * Runs a single poll with an empty parameter table. Since firstTime starts true, that poll
     * only reports the -5 placeholders.
     */
    public static void main(String[] args) {
        CronLogTest aObj = new CronLogTest(args);
        aObj.computeMeasures(new Hashtable());
    }

    /**
     * One poll: every crontab program adds to the total. A program whose log is missing or empty
     * counts as pending. For a known, non-empty log, each logged run is matched against its
     * scheduled fire times, so unmatched fire times mean pending, zero or positive exit codes mean
     * success or failure, and an unfinished start on the latest schedule means running. The
     * parameters argument is not read.
     */
    public void computeMeasures(Hashtable parameters) {
        ArrayList measureList = new ArrayList();
        int successCount = 0;
        int failedCount = 0;
        int runningCount = 0;
        int pendingCount = 0;
        int totalJobs = 0;
        int totalRunningMinutes = 0;
        int maxRunningMinutes = 0;
        int maxSuccessMinutes = 0;
        int totalSuccessMinutesForAllSuccessJobs = 0;
        // The per-poll tables are recreated so that their details reflect only this poll.
        // logFileSizeTable is not recreated, which is what lets a log be compared with the
        // previous poll.
        failedJobsDD = new Hashtable();
        pendingJobsDD = new Hashtable();
        runningJobsDD = new Hashtable();
        successJobsDD = new Hashtable();
        firstLineDateTable = new Hashtable();
        Hashtable runningJobs = null;
        Hashtable pendingJobs = null;
        int runningJobCount = 0;
        int pendingJobCount = 0;
        int totalSchedCount = 0;
        String logPath = null;
        String scriptName = null;

        try {
            int averageRunningJobsMinutes = 0;
            int averageSuccessMinutes = 0;
            // First poll: no crontab or log is read, and every measure gets the -5 placeholder.
            if (this.firstTime) {
                totalJobs = -5;
                successCount = -5;
                failedCount = -5;
                runningCount = -5;
                pendingCount = -5;
                averageRunningJobsMinutes = -5;
                maxRunningMinutes = -5;
                maxSuccessMinutes = -5;
                averageSuccessMinutes = -5;
                firstTime = false;
            } else {
                // User name to a table of program path to its five-field cron expression.
                Hashtable userWiseCronExpression = getUserAllJobs();
                if (userWiseCronExpression != null && userWiseCronExpression.size() > 0) {
                    Calendar currentTime = Calendar.getInstance();
                    // Seconds are zeroed because fire times and logged starts are also truncated
                    // to the minute, so they can be compared with equals.
                    currentTime.set(Calendar.SECOND, 0);
                    Iterator userIT = userWiseCronExpression.keySet().iterator();
                    while (userIT.hasNext()) {
                        String userName = (String) userIT.next();
                        Hashtable cronHash = (Hashtable) userWiseCronExpression.get(userName);
                        Iterator cronIT = cronHash.keySet().iterator();
                        while (cronIT.hasNext()) {
                            // Counted before the log is examined, so jobs whose logs are missing
                            // or empty still add to the total.
                            totalJobs += 1;
                            //Get the log path for the corresponding schedule
                            String cronPgmPath = (String) cronIT.next();
                            String cronStr = (String) cronHash.get(cronPgmPath);
                            if (cronPgmPath.lastIndexOf("/") >= 0) {
                                // The log name is the program's base name without its extension,
                                // e.g. "/opt/jobs/backup.sh" gives logDirectory + "backup.log".
                                // A path with no "." after its last "/" uses the whole base name.
                                String logFileName = getLogBaseName(cronPgmPath);
                                thisScriptLogFilePath = logDirectory + logFileName + ".log";
                                File objLogFile = new File(thisScriptLogFilePath);
                                int requiredRunMinutes = 0;
                                // An existing but empty log makes the job pending with 0 minutes,
                                // keyed by program path and stamped with the poll time.
                                if (objLogFile.exists()) {
                                    if (objLogFile.length() <= 0) {
                                        ArrayList pendingList = new ArrayList();
                                        requiredRunMinutes = 0;
                                        pendingList.add(userName);
                                        pendingList.add("");
                                        pendingList.add(requiredRunMinutes + "");
                                        pendingList.add("");
                                        String currentDateTime = currentTime.getTime().toString();
                                        pendingList.add(currentDateTime);
                                        pendingJobsDD.put(cronPgmPath, pendingList);
                                        pendingCount++;
                                        logToErrorFile("ERROR", entity, "Log file is empty");
                                    } else {
                                        //Check whether the log is modified after the last poll
                                        if (logFileSizeTable.containsKey(thisScriptLogFilePath)) {
                                            // The stored time is replaced right away, so the next
                                            // poll compares against this one. Parsing goes ahead
                                            // even when the time is unchanged. Only recording of
                                            // successes and failures is gated on a change, while
                                            // pending and running states are worked out again from
                                            // the whole log.
                                            long beforeModifiedTime = ((Long) logFileSizeTable.get(thisScriptLogFilePath)).longValue();
                                            long afterModifiedTime = objLogFile.lastModified();
                                            logFileSizeTable.put(thisScriptLogFilePath, new Long(afterModifiedTime));
                                            //Read the log contents
                                            ArrayList jobList = getNewContents(thisScriptLogFilePath);
                                            // Groups the lines by "script#job" key. As a side
                                            // effect it fills firstLineDateTable for this log and
                                            // may set the formatter's time zone.
                                            Hashtable dataHash = getInputData(jobList, thisScriptLogFilePath);
                                            //Check whether new lines added part of any Jobs...
                                            if (dataHash != null && dataHash.size() != 0 && firstLineDateTable.containsKey(thisScriptLogFilePath)) {
                                                // Both returned tables are keyed by cronPgmPath and
                                                // hold separate copies of the same fire-time list.
                                                // The first copy is consumed below as starts are
                                                // matched, and the second stays whole for the
                                                // running check.
                                                ArrayList dateList = getAllNextFireTimes(cronPgmPath, cronStr, (Date) firstLineDateTable.get(thisScriptLogFilePath), currentTime);
                                                Hashtable nextFireTimes = (Hashtable) dateList.get(0);
                                                Hashtable allFireTimes = (Hashtable) dateList.get(1);
                                                Iterator allJobsIT = dataHash.keySet().iterator();
                                                Hashtable runHash = new Hashtable();
                                                // Job key to the latest start of a job whose line
                                                // count suggests a run still in progress.
                                                Hashtable startedHash = new Hashtable();
                                                while (allJobsIT.hasNext()) {
                                                    int countOfStarted = 0;
                                                    int countOfCompleted = 0;
                                                    boolean canConsider = true;
                                                    int successJobs = 0;
                                                    int failedJobs = 0;
                                                    Date baseStartDate = null;
                                                    Date baseEndDate = null;
                                                    Date baseScheduleTime = null;
                                                    Date startDate = null;
                                                    Date endDate = null;
                                                    int runMin = 0;
                                                    String jobId = (String) allJobsIT.next();
                                                    // jobId is "script#job": scriptName is the text
                                                    // before the first "#" and jobKey the text after the
                                                    // last. nextFireTimes has the single key
                                                    // cronPgmPath, so schedList is found only when the
                                                    // job name in the log equals the crontab program
                                                    // path.
                                                    scriptName = jobId.substring(0, jobId.indexOf("#"));
                                                    String jobKey = jobId.substring(jobId.lastIndexOf("#") + 1);
                                                    ArrayList jobDates = (ArrayList) dataHash.get(jobId);
                                                    // A finished run writes three lines (started,
                                                    // completed, exit code). A count that is a multiple
                                                    // of 3, for example 6 for two finished runs, means
                                                    // no run is open and the job stays out of
                                                    // startedHash. A count of 7 means the last start has
                                                    // no completion yet.
                                                    if (jobDates.size() % 3 == 0) {
                                                        canConsider = false;
                                                    }
                                                    ArrayList schedList = (ArrayList) nextFireTimes.get(jobKey);
                                                    Calendar startedDate = Calendar.getInstance();
                                                    Calendar completedDate = Calendar.getInstance();
                                                    // Each entry is "prefix-value" as built by
                                                    // getInputData, so the text after the first "-" is
                                                    // the timestamp, or the exit code for exit lines.
                                                    for (int k = 0; k < jobDates.size(); k++) {
                                                        String rawString = (String) jobDates.get(k);
                                                        //Fetch the string with Started Wrapper script
                                                        if (rawString.indexOf("Started Wrapper script") > -1) {
                                                            countOfStarted += 1;
                                                            String startDateStr = rawString.substring(rawString.indexOf("-") + 1);
                                                            startDate = formatter.parse(startDateStr);
                                                            startedDate.setTime(startDate);
                                                            startedDate.set(Calendar.SECOND, 0);
                                                            int minMinutes = startedDate.get(Calendar.MINUTE);
                                                            // Removes the first fire time equal to this start,
                                                            // taken to the minute. What remains in schedList are
                                                            // scheduled minutes with no logged start.
                                                            for (int sizeMat = 0; sizeMat < schedList.size(); sizeMat++) {
                                                                Calendar calC = (Calendar) schedList.get(sizeMat);
                                                                if (calC.equals(startedDate)) {
                                                                    schedList.remove(calC);
                                                                    break;
                                                                }
                                                            }
                                                            // Later starts overwrite earlier ones, so only the
                                                            // latest start per job is kept.
                                                            if (canConsider)
                                                                startedHash.put(jobKey, startedDate);
                                                        } else if (rawString.indexOf("Completed Wrapper script") > -1) {
                                                            countOfCompleted += 1;
                                                            String startDateStr = rawString.substring(rawString.indexOf("-") + 1);
                                                            endDate = formatter.parse(startDateStr);
                                                            // Kept at minute precision for the duration worked
                                                            // out when the next exit-code line is read.
                                                            completedDate.setTime(endDate);
                                                            completedDate.set(Calendar.SECOND, 0);
                                                        } else if (rawString.indexOf("Exit Code for") > -1) {
                                                            int exitCode = Integer.parseInt(rawString.substring(rawString.indexOf("-") + 1));
                                                            // A zero exit code is a success. Its duration is the
                                                            // latest completion minus the latest start read
                                                            // before this line, for example 10:00 to 10:07 gives
                                                            // 7, and it is clamped to 0 if the completion comes
                                                            // first. It is recorded only when the log changed
                                                            // since the previous poll. Every zero exit line in
                                                            // the file counts, while successJobsDD keeps only
                                                            // the last one per job key.
                                                            if (exitCode == 0) {
                                                                if (beforeModifiedTime != afterModifiedTime) {
                                                                    int diffMinutes = (int) ((completedDate.getTime().getTime() - startedDate.getTime().getTime()) / (1000 * 60));
                                                                    if (diffMinutes < 0)
                                                                        diffMinutes = 0;
                                                                    ArrayList successList = new ArrayList();
                                                                    successList.add(userName);
                                                                    successList.add(scriptName);
                                                                    successList.add(diffMinutes + "");
                                                                    successList.add(exitCode + "");
                                                                    successList.add(startedDate.getTime().toString());
                                                                    successJobsDD.put(jobKey, successList);
                                                                    totalSuccessMinutesForAllSuccessJobs += diffMinutes;
                                                                    if (maxSuccessMinutes < diffMinutes)
                                                                        maxSuccessMinutes = diffMinutes;
                                                                    successJobs++;
                                                                }
                                                            } else if (exitCode > 0) {
                                                                if (beforeModifiedTime != afterModifiedTime) {
                                                                    int diffMinutes = (int) ((completedDate.getTime().getTime() - startedDate.getTime().getTime()) / (1000 * 60));
                                                                    if (diffMinutes < 0)
                                                                        diffMinutes = 0;
                                                                    ArrayList failedList = new ArrayList();
                                                                    failedList.add(userName);
                                                                    failedList.add(scriptName);
                                                                    failedList.add(diffMinutes + "");
                                                                    failedList.add(exitCode + "");
                                                                    failedList.add(startedDate.getTime().toString());
                                                                    failedJobsDD.put(jobKey, failedList);
                                                                    failedJobs++;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    int pendingJobMinutes = 0;
                                                    // The fire times left over had no logged start. The
                                                    // loop leaves selected at the last one, which is the
                                                    // latest because the list is in time order. Waiting
                                                    // minutes are now minus that time, for example now
                                                    // 10:30 and a missed 10:00 gives 30. Each job adds
                                                    // only one to pendingCount, however many fire times
                                                    // were missed.
                                                    if (schedList != null && schedList.size() > 0) {
                                                        int innerCount = schedList.size();
                                                        Calendar selected = null;
                                                        Date selectedDate = null;
                                                        Date selectedDate1 = null;
                                                        String dateInString = null;
                                                        Calendar lastFiredDate = Calendar.getInstance();
                                                        for (int sizeMat = 0; sizeMat < schedList.size(); sizeMat++) {
                                                            selected = (Calendar) schedList.get(sizeMat);
                                                            dateInString = selected.getTime().toString();
                                                        }
                                                        pendingCount++;
                                                        selectedDate1 = formatter.parse(dateInString);
                                                        baseScheduleTime = selected.getTime();
                                                        pendingJobMinutes = (int) ((currentTime.getTime().getTime() - selected.getTime().getTime()) / (1000 * 60));
                                                        if (pendingJobMinutes < 0)
                                                            pendingJobMinutes = 0;
                                                        ArrayList pendingList = new ArrayList();
                                                        pendingList.add(userName);
                                                        pendingList.add("");
                                                        pendingList.add(pendingJobMinutes + "");
                                                        pendingList.add("");
                                                        pendingList.add(selected.getTime().toString());
                                                        pendingJobsDD.put(jobKey, pendingList);
                                                    }
                                                    // The job's tallies are added to the poll totals.
                                                    if (successJobs > 0)
                                                        successCount += successJobs;
                                                    if (failedJobs > 0)
                                                        failedCount += failedJobs;
                                                }
                                                //Check for any leftouts in Started Hash for RUNNING Jobs...
                                                if (startedHash != null && startedHash.size() > 0) {
                                                    Iterator startIT = startedHash.keySet().iterator();
                                                    while (startIT.hasNext()) {
                                                        String jobId = (String) startIT.next();
                                                        ArrayList fireList = (ArrayList) allFireTimes.get(jobId);
                                                        Calendar startTimeObj = (Calendar) startedHash.get(jobId);
                                                        Calendar currentTimeInLoop = Calendar.getInstance();
                                                        // Added to the total and maximum only where a start
                                                        // is reported as running below.
                                                        int diffMinutes = (int) (currentTimeInLoop.getTime().getTime() - startTimeObj.getTime().getTime()) / (1000 * 60);
                                                        long diffMillis = 0;
                                                        if (startTimeObj != null) {
                                                            // With no fire times between the first logged start
                                                            // and now, or none found for this job key, the open
                                                            // start counts as running outright.
                                                            if (fireList.size() == 0) {
                                                                runningCount++;
                                                                totalRunningMinutes += diffMinutes;
                                                                if (maxRunningMinutes < diffMinutes)
                                                                    maxRunningMinutes = diffMinutes;
                                                                Date fireDate = null;
                                                                int runMin = diffMinutes;
                                                                if (runMin < 0)
                                                                    runMin = 0;
                                                                ArrayList runningList = new ArrayList();
                                                                runningList.add(userName);
                                                                runningList.add(scriptName);
                                                                runningList.add(runMin + "");
                                                                runningList.add("");
                                                                runningList.add(startTimeObj.getTime().toString());
                                                                runningJobsDD.put(jobId, runningList);
                                                            } else {
                                                                // Otherwise the start counts only if it equals the
                                                                // last fire time in the list, the most recent
                                                                // scheduled minute. With fire times 10:00 and 11:00,
                                                                // a start at 11:00 is running, while a start at
                                                                // 10:00 is passed over because a later schedule has
                                                                // already come.
                                                                for (int sizeMat = 0; sizeMat < fireList.size(); sizeMat++) {
                                                                    Calendar selected1 = (Calendar) fireList.get(sizeMat);
                                                                    if (selected1.equals(startTimeObj)) {
                                                                        if (sizeMat < fireList.size() - 1)
                                                                            continue;
                                                                        runningCount++;
                                                                        totalRunningMinutes += diffMinutes;
                                                                        if (maxRunningMinutes < diffMinutes)
                                                                            maxRunningMinutes = diffMinutes;
                                                                        Date fireDate = null;
                                                                        fireDate = formatter.parse(startTimeObj.getTime().toString());
                                                                        int runMin = (int) ((currentTimeInLoop.getTime().getTime() - startTimeObj.getTime().getTime()) / (1000 * 60));
                                                                        if (runMin < 0)
                                                                            runMin = 0;
                                                                        ArrayList runningList = new ArrayList();
                                                                        runningList.add(userName);
                                                                        runningList.add(scriptName);
                                                                        runningList.add(runMin + "");
                                                                        runningList.add("");
                                                                        runningList.add(startTimeObj.getTime().toString());
                                                                        runningJobsDD.put(jobId, runningList);
                                                                        runningJobsDD.put(jobId, startTimeObj.getTime().toString());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            //First time - store the last modified time of the log
                                            long afterModifiedTime = objLogFile.lastModified();
                                            //keep for next iteration
                                            logFileSizeTable.put(thisScriptLogFilePath, new Long(afterModifiedTime));
                                        }
                                    }
                                } else {
                                    // A missing log makes the job pending with 0 minutes, keyed by
                                    // program path, and an error is logged for it.
                                    ArrayList pendingList = new ArrayList();
                                    requiredRunMinutes = 0;
                                    pendingList.add(userName);
                                    pendingList.add("");
                                    pendingList.add(requiredRunMinutes + "");
                                    pendingList.add("");
                                    String currentDateTime = currentTime.getTime().toString();
                                    pendingList.add(currentDateTime);
                                    pendingJobsDD.put(cronPgmPath, pendingList);
                                    pendingCount++;
                                    logToErrorFile("ERROR", entity, "Log file not found");
                                }
                            }
                        }
                    }
                }

                // Integer division: 25 running minutes over 2 running jobs gives an average of 12.
                if (runningCount > 0)
                    averageRunningJobsMinutes = totalRunningMinutes / runningCount;
                if (successCount > 0)
                    averageSuccessMinutes = totalSuccessMinutesForAllSuccessJobs / successCount;

            }
            //Check for negative values.
            totalJobs = (totalJobs < 0) ? -5 : totalJobs;
            successCount = (successCount < 0) ? -5 : successCount;
            failedCount = (failedCount < 0) ? -5 : failedCount;
            runningCount = (runningCount < 0) ? -5 : runningCount;
            pendingCount = (pendingCount < 0) ? -5 : pendingCount;
            averageRunningJobsMinutes = (averageRunningJobsMinutes < 0) ? -5 : averageRunningJobsMinutes;
            averageSuccessMinutes = (averageSuccessMinutes < 0) ? -5 : averageSuccessMinutes;
            maxRunningMinutes = (maxRunningMinutes < 0) ? -5 : maxRunningMinutes;
            maxSuccessMinutes = (maxSuccessMinutes < 0) ? -5 : maxSuccessMinutes;

            //Add Measures

            measureList.add(new Double(totalJobs));
            measureList.add(new Double(runningCount));
            measureList.add(new Double(successCount));
            measureList.add(new Double(failedCount));
            measureList.add(new Double(maxRunningMinutes));
            measureList.add(new Double(maxSuccessMinutes));
            measureList.add(new Double(averageRunningJobsMinutes));
            measureList.add(new Double(averageSuccessMinutes));
            measureList.add(new Double(pendingCount));
            addNewMeasure(measureList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the fire times of cronExpression from scriptStartDate up to, but not including,
     * currentDate, each truncated to the minute. Every new time is asked for from the previous
     * one. Both returned tables hold one entry under path, in two separately filled lists, so a
     * caller can consume one and keep the other. If the parser throws, both tables come back
     * without that entry.
     */
    private ArrayList getAllNextFireTimes(String path, String cronExpression, Date scriptStartDate, Calendar currentDate) {
        ArrayList retCollection = new ArrayList();
        Hashtable nextTimes = new Hashtable();
        Hashtable allTimes = new Hashtable();
        Hashtable nextFireTimesForAllJobs = new Hashtable();

        try {
            Calendar calScript = Calendar.getInstance();
            calScript.setTime(scriptStartDate);
            ArrayList afterScheduleList = new ArrayList();
            ArrayList collectionList = new ArrayList();
            CronExpressionParser expObj = new CronExpressionParser(cronExpression);
            Calendar sCalendar = (Calendar) calScript.clone();
            while (true) {
                Calendar tmpCalendar = Calendar.getInstance();
                long timeInMillis1 = System.currentTimeMillis();
                long epocCurrentTime = expObj.getNextCronTime(sCalendar);
                long timeInMillis2 = System.currentTimeMillis();
                long timeDiff = timeInMillis2 - timeInMillis1;
                tmpCalendar.setTime(new Date(epocCurrentTime));
                tmpCalendar.set(Calendar.SECOND, 0);
                // The loop stops at the first time that is not before now. sCalendar moves to each
                // found time, so the next call continues from there.
                if (tmpCalendar.before(currentDate)) {
                    collectionList.add(tmpCalendar.clone());
                    afterScheduleList.add(tmpCalendar.clone());
                    sCalendar.setTime(tmpCalendar.getTime());
                } else {
                    break;
                }
            }
            nextTimes.put(path, collectionList);
            allTimes.put(path, afterScheduleList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        retCollection.add(nextTimes);
        retCollection.add(allTimes);

        return retCollection;
    }

    /**
     * Turns raw log lines into a table of "scriptName#jobName" to "prefix-value" strings in file
     * order. A line is skipped if it is null, empty, starts with "#", has none of the three
     * markers, or does not split into exactly four "-"-separated tokens: marker, job name, time or
     * exit code, and script name.
     */
    private Hashtable getInputData(ArrayList dataCollection, String logPath) {
        Hashtable retHash = new Hashtable();
        String startedStr = "Started Wrapper script -";
        String completedStr = "Completed Wrapper script -";
        String exitCodeStr = "Exit Code for -";


        for (int i = 0; i < dataCollection.size(); i++) {
            String linText = (String) dataCollection.get(i);
            if (linText == null || linText.length() == 0 || linText.startsWith("#"))
                continue;
            int startPos = linText.indexOf(startedStr);//return the starting position of the string
            int completedPos = linText.indexOf(completedStr);
            int exitCodePos = linText.indexOf(exitCodeStr);
            //To avoid the other lines which contains "-"
            if (startPos > -1 || completedPos > -1 || exitCodePos > -1) {
                StringTokenizer stot = new StringTokenizer(linText, "-");
                if (stot.countTokens() == 4) {
                    String scriptStartTime = stot.nextToken().trim();
                    String jobName = stot.nextToken().trim();
                    String jobTime = stot.nextToken().trim();
                    String scriptName = stot.nextToken().trim();
                    //Take the formatter's time zone from the job time once
                    if (jobTime.startsWith("at ")) {
                        jobTime = jobTime.substring(jobTime.indexOf("at ") + 3).trim();
                        if (!setTimeZone) {
                            StringTokenizer token = new StringTokenizer(jobTime);
                            int count = token.countTokens();
                            for (int intCnt = 0; intCnt < count; intCnt++) {
                                String str = token.nextToken();
                                if (intCnt == count - 2) {
                                    formatter.setTimeZone(TimeZone.getTimeZone(str));
                                    setTimeZone = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Exit-code lines name the job as "<job> is", so everything from the last "is"
                    // onward is dropped. This lets them group with the Started and Completed
                    // lines.
                    if (exitCodePos > -1) {
                        jobName = jobName.substring(0, jobName.lastIndexOf("is")).trim();
                    }
                    //Fetch The first line starting date from the log and store it into a Hash
                    if (startPos > -1) {
                        if (!firstLineDateTable.containsKey(logPath)) {
                            try {
                                Date firstLineDate = null;
                                firstLineDate = formatter.parse(jobTime);
                                firstLineDateTable.put(logPath, firstLineDate);
                            } catch (ParseException ex) {
                            }
                        }
                    }
                    // Lines with the same script and job name share one list, appended in the
                    // order they appear in the file.
                    String uniqueJobStr = scriptName + "#" + jobName;
                    if (retHash.containsKey(uniqueJobStr)) {
                        ArrayList previousJobDates = (ArrayList) retHash.get(uniqueJobStr);
                        previousJobDates.add(scriptStartTime + "-" + jobTime);
                        retHash.put(uniqueJobStr, previousJobDates);
                    } else {
                        ArrayList newJobDates = new ArrayList();
                        newJobDates.add(scriptStartTime + "-" + jobTime);
                        retHash.put(uniqueJobStr, newJobDates);
                    }
                }
            }
        }
        return retHash;
    }

    /**
     * Lists the crontab directory with "ls -m" and expects the result as two elements whose first
     * is the list of output lines. "ls -m" prints comma-separated names that may wrap over several
     * lines, so each line is split on ",". A user with an empty crontab is left out, and a crontab
     * that cannot be read is printed and skipped.
     */
    private Hashtable getUserAllJobs() {
        Hashtable userWiseCronExpression = new Hashtable();
        EgUtilities egObj = EgUtilities.createInstance();
        String cronLocation = "/var/spool/cron/crontabs";
        String cmdStr = "ls -m " + cronLocation;
        ArrayList lsCollection = egObj.getExecOutputLines(cmdStr);
        ArrayList cronCollection = new ArrayList();
        if (lsCollection != null && lsCollection.size() == 2) {
            ArrayList data = (ArrayList) lsCollection.get(0);
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    String userNameLine = (String) data.get(i);
                    StringTokenizer stot = new StringTokenizer(userNameLine, ",");
                    while (stot.hasMoreTokens()) {
                        String userName = stot.nextToken().trim();
                        try {
                            ArrayList cronExpressions = readLines(new File(cronLocation, userName));
                            if (cronExpressions != null && cronExpressions.size() > 0) {
                                userWiseCronExpression.put(userName, getAllCronExpression(cronExpressions));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return userWiseCronExpression;
    }

    /**
     * Builds program path to expression from crontab lines. The first five space-separated tokens
     * form the expression and the sixth is the program path, and arguments after it are ignored.
     * Fields must be separated by spaces, not tabs. A line with fewer than six tokens is skipped,
     * and so is a path with no "/". For example, the header "# m h dom mon dow command" gives the
     * path "dow" and is dropped. If the same path appears twice, the later expression wins.
     */
    private Hashtable getAllCronExpression(ArrayList cronLines) {
        Hashtable retCronExpressionVector = new Hashtable();
        for (int i = 0; i < cronLines.size(); i++) {
            String cronLine = (String) cronLines.get(i);
            if (cronLine == null || cronLine.length() <= 0)
                continue;
            StringTokenizer stot = new StringTokenizer(cronLine, " ");
            if (stot.countTokens() < 6)
                continue;
            String oneCronExpression = "";
            String minStr = stot.nextToken();
            String hrStr = stot.nextToken();
            String monthDayStr = stot.nextToken();
            String monthStr = stot.nextToken();
            String weekDayStr = stot.nextToken();
            String cronPgmPath = stot.nextToken();
            if (cronPgmPath.lastIndexOf("/") >= 0) {
                String logFileName = getLogBaseName(cronPgmPath);
                //Create log file name for this cron job.
                thisScriptLogFilePath = logDirectory + logFileName + ".log";
                oneCronExpression = minStr + " " + hrStr + " " + monthDayStr + " " + monthStr + " " + weekDayStr;
                retCronExpressionVector.put(cronPgmPath, oneCronExpression.trim());
            }
        }
        return retCronExpressionVector;
    }

    /**
     * Returns every line of the file, or null when the file is missing or reading it fails.
     */
    private ArrayList getNewContents(String logFilePath) {
        try {
            ArrayList eachJobDetails = null; //Store single job details.
            File logFile = new File(logFilePath);
            if (logFile.exists()) {//Check if file exist or not
                eachJobDetails = readLines(logFile);
            } else {
                return null;
            }
            return eachJobDetails;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the text between the last "/" and the last ".". "/opt/jobs/backup.sh" gives start 10
     * and end 16, so "backup". For "/opt/v1.2/run" the last "." (7) lies before start (10), so the
     * name runs to the end: "run".
     */
    private String getLogBaseName(String cronPgmPath) {
        int start = cronPgmPath.lastIndexOf("/") + 1;
        int end = cronPgmPath.lastIndexOf(".");
        if (end < start)
            end = cronPgmPath.length();
        return cronPgmPath.substring(start, end);
    }

    /**
     * Reads with the platform default charset and strips line terminators. The finally block
     * closes the reader even when a read fails, and the IOException still reaches the caller.
     */
    private ArrayList readLines(File file) throws IOException {
        ArrayList lines = new ArrayList();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null)
                lines.add(line);
        } finally {
            reader.close();
        }
        return lines;
    }
}
