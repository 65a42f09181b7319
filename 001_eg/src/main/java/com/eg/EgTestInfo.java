/*
 * Reads and edits an INI-style file of per-test settings, whose path comes from getTestInfoFile
 * for an entity. Most sections hold variables shaped name:user:host#dd, while the sections listed
 * in egSubjects hold disable and exclusion lists. Every read goes through testInfoFilePtr, and
 * most lookups hold the lock on the defaultInfo string; checkForUpdate holds the same lock while
 * it swaps in a freshly parsed IniFile and refreshes the cached disabledTests. Query methods split
 * each variable on its first two colons and its '#', match the host by its full form or its part
 * before the first colon, optionally filter by user, and return the dd parts as lists or as
 * test=dd1,dd2 lines. Writer methods need the boolean constructor, because only it opens the
 * agents file; they remove old entries through deleteInfos, add new ones with value disabled, and
 * save at once or later through saveTestInfo.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgTestInfo extends EgConfigInfo
{

    /**
     * Parsed test-info file that every lookup reads. checkForUpdate replaces it with a new IniFile
     * on reload, so code should read it fresh under the defaultInfo lock rather than keep its own
     * copy.
     */
    private IniFile testInfoFilePtr;

    private String entity;

    private String testInfoFileName;

    /**
     * Modification time and size seen at the last reload. checkForUpdate() compares the current
     * values against these. Both start at 0, so the first check reloads unless the file reports 0
     * for both.
     */
    private long lastModifiedTime, lastSize;

    /**
     * Used only for the exists() checks that stop checkForUpdate from reloading when the file is
     * missing; the old parsed data is kept in that case.
     */
    private File testInfoFile;

    private String agentFile;

    /**
     * Parsed agents file, set only by the boolean constructor. getSubjectsForTest and the
     * setTestInfo methods read it, so they need an instance built that way.
     */
    private IniFile agentFilePtr;

    /**
     * Cached variable names of the Disable_DD section. It is refilled by both constructors and by
     * every reload in checkForUpdate, and isDDDisabled(String) and getAllDisableDD read it.
     */
    private String[] disabledTests = null;

    /**
     * Reserved section names that the per-test scans skip through isEgSubject. Index 0 is the list
     * of disabled tests, index 1 is the per-host disable section used by isDDDisabled and
     * getEgVarsForAllTargets, and index 2 is the exclusion list read by
     * getExcludedTestDescriptors.
     */
    public static String[] egSubjects = new String[]{"Disable_DD", "Disable_Specific_DD", "EXCLUDE_TEST_DESCRIPTORS"};

    private static String specificDisabledSubject = egSubjects[1];

    /**
     * Its value serves two roles: it is the monitor that every synchronized block in this class
     * locks on, and it is the section name read by getAllInfos. Because it is a string literal, it
     * is interned, so all instances share one lock.
     */
    public static String defaultInfo = "eG_Disable_All";

    public static void main(String args[])
    {

        // Builds a reader for the manager entity and prints one isDDDisabled check. The user
        // argument starts with '+', so the lookup pattern stays name:ip with no user part.
        EgTestInfo testInfo = new EgTestInfo("manager");

        System.out.println(testInfo.isDDDisabled("windows119", "NULL", "+js", "WinProcessTest"));

    }

    /**
     * Opens the test-info file for the given entity and caches the Disable_DD names. It does not
     * open the agents file, so the writer methods cannot be used on such an instance.
     */
    public EgTestInfo(String entity)
    {
        this.entity = entity;
        testInfoFileName = getTestInfoFile(entity);
        testInfoFile = new File(testInfoFileName);
        testInfoFilePtr = new IniFile(testInfoFileName);
        disabledTests = testInfoFilePtr.getVariables(egSubjects[0]);
    }

    /**
     * Always uses the manager entity. It opens the test-info file with the extra flag and also
     * opens the agents file, which getSubjectsForTest needs.
     */
    public EgTestInfo(boolean admin)
    {
        entity = "manager";

        testInfoFileName = getTestInfoFile(entity);
        testInfoFile = new File(testInfoFileName);
        testInfoFilePtr = new IniFile(testInfoFileName, true);

        agentFile = getAgentsFile(entity);
        agentFilePtr = new IniFile(agentFile);

        disabledTests = testInfoFilePtr.getVariables(egSubjects[0]);

    }

    /**
     * Creates the parsed file only if it is still null. The second check under the shared lock
     * keeps a thread that waited on the lock from replacing an IniFile that another thread has
     * just made.
     */
    public void load()
    {
        if(testInfoFilePtr == null)
        {
            synchronized(defaultInfo)
            {
                if(testInfoFilePtr == null)
                {
                    testInfoFilePtr = new IniFile(testInfoFileName);
                }
            }
        }
    }

    public void release()
    {
    }

    public long lastModified()
    {

        return IniFile.getLastModified(testInfoFileName);
    }

    public long lastSize()
    {
        return IniFile.getLastSize(testInfoFileName);
    }

    /**
     * The admin flag is not read. If the file exists, this version sleeps a random 0 to 999 ms and
     * then always reloads under the lock, refreshing the size/time baseline and disabledTests, and
     * returns true. It returns false only when the file is missing.
     */
    public boolean checkForUpdate(boolean admin)
    {

        if(!testInfoFile.exists())
            return false;

        long time = (long)(Math.random() * 1000);
        try
        {
            Thread.sleep(time);
        }
        catch(Exception ex)
        {
        }

        synchronized(defaultInfo)
        {
            lastModifiedTime = lastModified();
            lastSize = lastSize();
            testInfoFilePtr = new IniFile(testInfoFileName);

            disabledTests = testInfoFilePtr.getVariables(egSubjects[0]);

            return true;
        }
    }

    /**
     * Reloads only when the file's time or size differs from the stored baseline. The first
     * comparison runs without the lock as a cheap early exit. The second comparison runs under the
     * lock, so threads that queued behind a reload see the new baseline and return false instead
     * of parsing the file again. It returns true only for the thread that actually reloaded.
     */
    public boolean checkForUpdate()
    {
        if(!testInfoFile.exists())
            return false;

        long currentTime = 0, currentSize = 0;

        currentTime = lastModified();
        currentSize = lastSize();

        if(currentTime == lastModifiedTime && currentSize == lastSize)
            return false;

        synchronized(defaultInfo)
        {
            currentTime = lastModified();
            currentSize = lastSize();

            if(currentTime != lastModifiedTime || currentSize != lastSize)
            {
                lastModifiedTime = lastModified();
                lastSize = lastSize();
                testInfoFilePtr = new IniFile(testInfoFileName);

                disabledTests = testInfoFilePtr.getVariables(egSubjects[0]);
                return true;
            }
        }

        return false;

    }

    /**
     * Returns true when the section name exactly matches one of the reserved names, so callers can
     * skip the disable and exclusion sections while scanning per-test entries.
     */
    private boolean isEgSubject(String subject)
    {
        if(egSubjects == null || egSubjects.length == 0)
            return false;

        for(int i = 0; i < egSubjects.length; i++)
        {
            if(egSubjects[i].equals(subject))
            {
                return true;
            }
        }

        return false;
    }

    public boolean isValidFor(String target)
    {
        String[] subjects = null;
        // first get the subjects
        synchronized(defaultInfo)
        {
            subjects = testInfoFilePtr.getSubjects();
        }

        // no subjects then cannot have any tests
        if(subjects == null || subjects.length == 0)
            return false;

        String[] vars = null;
        for(int i = 0; i < subjects.length; i++)
        {
            if(isEgSubject(subjects[i]))
                continue;

            synchronized(defaultInfo)
            {
                vars = testInfoFilePtr.getVariables(subjects[i]);
            }

            if(vars == null || vars.length == 0)
                continue;

            for(int j = 0; j < vars.length; j++)
            {
                if(vars[j].startsWith(target))
                    return true;
            }

        }
        return false;

    }

    /**
     * Variables have the format <br>
     * name:user:host#dd_file<br>
     * An empty user matches any user.
     */
    public ArrayList getInfoForTest(String host, String subject,
            String user, String test)
    {
        ArrayList result = new ArrayList();

        int index = host.indexOf(':');
        if(index < 0)
            return result;

        String fullHost = host;
        String ip = host.substring(0, index);
        String[] vars = null;
        synchronized(defaultInfo)
        {
            // Unlike the other overloads, this one scans only the section named by test, not every
            // section.
            vars = testInfoFilePtr.getVariables(test);
        }

        // An empty section gives null, while a host without a colon gives an empty list, so
        // callers must handle both.
        if(vars == null || vars.length == 0)
            return null;

        for(int i = 0; i < vars.length; i++)
        {
            index = vars[i].indexOf(':');
            if(index < 0)
                continue;
            String subj = vars[i].substring(0, index);
            String tmp = vars[i].substring(index + 1);

            index = tmp.indexOf(':');
            if(index < 0)
                continue;
            String entryUser = tmp.substring(0, index);

            // An entry with an empty user field matches every user. An entry with a non-empty user
            // field must equal the user argument exactly.
            if(entryUser != null)
            {
                if(entryUser.length() != 0)
                {
                    if(!entryUser.equals(user))
                        continue;
                }
            }

            String newTmp = tmp.substring(index + 1);
            index = newTmp.indexOf('#');
            if(index < 0)
                continue;

            String entryHost = newTmp.substring(0, index);

            if(!subj.equals(subject))
                continue;

            if(entryHost.equals(fullHost) || entryHost.equals(ip))
            {
                String dd = newTmp.substring(index + 1);
                if(dd == null || dd.length() == 0)
                    continue;

                // Only this overload prefixes each dd with '+'. The list keeps the first
                // occurrence of each value and drops later duplicates.
                String er = "+" + dd;
                // prevent duplicate dds
                if(result.indexOf(er) < 0)
                    result.add(er);
            }
        }

        return result;
    }

    /**
     * Works like the four-argument form, except that it scans every non-reserved section instead
     * of one, and it returns the dd parts without a '+' prefix, each dd once.
     */
    public ArrayList getInfoForTest(String host, String subject,
            String user)
    {
        ArrayList result = new ArrayList();

        int index = host.indexOf(':');
        if(index < 0)
            return result;

        String fullHost = host;
        String ip = host.substring(0, index);

        String subjects[] = null;
        synchronized(defaultInfo)
        {
            subjects = testInfoFilePtr.getSubjects();
        }
        if(subjects == null || subjects.length == 0)
            return result;

        for(int j = 0; j < subjects.length; j++)
        {
            String subj = new String();
            if(isEgSubject(subjects[j]))
                continue;

            String[] vars = null;
            synchronized(defaultInfo)
            {
                vars = testInfoFilePtr.getVariables(subjects[j]);
            }

            if(vars == null || vars.length == 0)
                continue;

            for(int i = 0; i < vars.length; i++)
            {
                index = vars[i].indexOf(':');
                if(index < 0)
                    continue;
                subj = vars[i].substring(0, index);
                String tmp = vars[i].substring(index + 1);

                index = tmp.indexOf(':');
                if(index < 0)
                    continue;
                String entryUser = tmp.substring(0, index);
                if(entryUser != null)
                {
                    if(entryUser.length() != 0)
                    {
                        if(!entryUser.equals(user))
                            continue;
                    }
                }

                String newTmp = tmp.substring(index + 1);
                index = newTmp.indexOf('#');
                if(index < 0)
                    continue;

                String entryHost = newTmp.substring(0, index);

                if(!subj.equals(subject))
                    continue;

                if(entryHost.equals(fullHost) || entryHost.equals(ip))
                {
                    String er = newTmp.substring(index + 1);
                    if(er == null || er.length() == 0)
                        continue;
                    // prevent any duplicates
                    if(result.indexOf(er) < 0)
                        result.add(er);
                }
            }
        }

        return result;
    }

    /**
     * Same scan as the three-argument form, but it skips the user check: the user field is only
     * stepped over, so entries for every user match.
     */
    public ArrayList getInfoForTest(String host, String subject)
    {
        ArrayList result = new ArrayList();

        int index = host.indexOf(':');
        if(index < 0)
            return result;

        String fullHost = host;
        String ip = host.substring(0, index);
        String subjects[] = null;
        synchronized(defaultInfo)
        {
            subjects = testInfoFilePtr.getSubjects();
        }
        if(subjects == null || subjects.length == 0)
            return result;

        for(int j = 0; j < subjects.length; j++)
        {
            String subj = new String();
            if(isEgSubject(subjects[j]))
                continue;

            String[] vars = null;
            synchronized(defaultInfo)
            {
                vars = testInfoFilePtr.getVariables(subjects[j]);
            }

            if(vars == null || vars.length == 0)
                continue;

            for(int i = 0; i < vars.length; i++)
            {
                index = vars[i].indexOf(':');
                if(index < 0)
                    continue;
                subj = vars[i].substring(0, index);
                String tmp = vars[i].substring(index + 1);

                index = tmp.indexOf(':');
                if(index < 0)
                    continue;

                String newTmp = tmp.substring(index + 1);
                index = newTmp.indexOf('#');
                if(index < 0)
                    continue;

                String entryHost = newTmp.substring(0, index);

                if(!subj.equals(subject))
                    continue;

                if(entryHost.equals(fullHost) || entryHost.equals(ip))
                {
                    String er = newTmp.substring(index + 1);
                    if(er == null || er.length() == 0)
                        continue;
                    // prevent any duplicates
                    if(result.indexOf(er) < 0)
                        result.add(er);
                }
            }
        }

        return result;
    }

    /**
     * Returns the names of the non-reserved sections in the agents file that contain a variable
     * exactly equal to test. Each section is added once because the inner loop breaks on the first
     * hit. It gives null when the agents file has no sections.
     */
    public ArrayList getSubjectsForTest(String test)
    {
        String subjects[] = agentFilePtr.getSubjects();
        if(subjects == null || subjects.length == 0)
            return null;

        ArrayList result = new ArrayList();

        for(int i = 0; i < subjects.length; i++)
        {
            if(isEgSubject(subjects[i]))
                continue;

            String vars[] = agentFilePtr.getVariables(subjects[i]);

            if(vars == null || vars.length == 0)
                continue;

            for(int j = 0; j < vars.length; j++)
            {
                if(vars[j].equals(test))
                {
                    result.add(subjects[i]);
                    break;
                }

            }
        }
        return result;
    }

    /**
     * Rewrites the entries for test in each section found in the agents file. For every such
     * section it first removes the old test# entries, then writes test#info with value disabled
     * for each element of infos, and saves the file once at the end. If no section names the test,
     * nothing is written or saved.
     */
    public void setTestInfo(String test, ArrayList infos)
    {
        ArrayList subjects = getSubjectsForTest(test);
        if(subjects == null || subjects.size() == 0)
            return;

        String subject;
        for(int i = 0; i < subjects.size(); i++)
        {
            subject = (String)subjects.get(i);
            if(isEgSubject(subject))
                continue;

            deleteInfos(subject, test);

            for(int j = 0, len = infos.size(); j < len; j++)
            {
                String value = (String)infos.get(j);
                StringBuffer sb = new StringBuffer(128);
                synchronized(sb)
                {
                    sb.append(test);
                    sb.append("#");
                    sb.append(value);
                }
                String v = sb.toString();
                testInfoFilePtr.setValue(subject, v, "disabled");
            }
        }

        testInfoFilePtr.saveFile();

    }

    /**
     * Splits host on its first two colons. For host "h0:h1:h2" and user "u", the two keys are
     * "uh1:h2" and "uh1". Each agents-file variable "a:b:c" is reduced to the first part plus the
     * part after its second colon, here "ac". So "u:x:h1" gives "uh1", which matches and adds
     * "subject=u:x:h1". Only the first match per section is kept. The method returns null when
     * host has fewer than two colons or the agents file is empty.
     */
    public ArrayList getSubjectsForTest(String host, String user)
    {
        int index = host.indexOf(':');
        if(index < 0)
            return null;

        String hostTwo = host.substring(index + 1);

        index = hostTwo.indexOf(':');
        if(index < 0)
            return null;
        String hostOne = hostTwo.substring(0, index);

        String userHostTwo = user + hostTwo;
        String userHostOne = user + hostOne;

        String subjects[] = agentFilePtr.getSubjects();
        if(subjects == null || subjects.length == 0)
            return null;

        ArrayList result = new ArrayList();

        for(int i = 0; i < subjects.length; i++)
        {
            if(isEgSubject(subjects[i]))
                continue;

            String vars[] = agentFilePtr.getVariables(subjects[i]);

            if(vars == null || vars.length == 0)
                continue;

            for(int j = 0; j < vars.length; j++)
            {

                index = vars[j].indexOf(':');
                if(index < 0)
                    continue;
                String user_host = vars[j].substring(0, index);

                String hostName = vars[j].substring(index + 1);

                index = hostName.indexOf(':');
                if(index < 0)
                    continue;

                hostName = hostName.substring(index + 1);
                user_host += hostName;

                if(user_host.equals(userHostTwo)
                        || user_host.equals(userHostOne))
                {
                    result.add(subjects[i] + "=" + vars[j]);
                    break;
                }

            }
        }
        return result;
    }

    /**
     * For each subject=key pair from getSubjectsForTest, it deletes the stored entries for that
     * key and then writes key#value with value disabled for each distinct, trimmed comma-separated
     * value in detail. An empty detail only deletes. The file is saved once, even when no pair was
     * written.
     */
    public void setTestInfo(String host, String user, String detail)
    {

        ArrayList agents = getSubjectsForTest(host, user);
        if(agents == null || agents.size() == 0)
        {
            return;
        }

        String pair, key, subject;
        ArrayList subLines;
        for(int i = 0, length = agents.size(); i < length; i++)
        {
            pair = (String)agents.get(i);
            int j = pair.indexOf('=');
            if(j < 0)
                continue;

            subject = pair.substring(0, j);
            key = pair.substring(j + 1);
            detail = detail.trim();

            deleteInfos(subject, key);
            subLines = tokenizeInfo(detail);
            if(subLines == null || subLines.size() == 0)
                continue;
            for(int k = 0, len = subLines.size(); k < len; k++)
            {
                String value = (String)subLines.get(k);
                testInfoFilePtr.setValue(subject, key + "#" + value,
                        "disabled");
            }
        }
        testInfoFilePtr.saveFile();

    }

    /**
     * Performs the same delete-and-write as the three-argument form but never saves. The caller
     * must finish with saveTestInfo, or the changes stay only in the parsed IniFile.
     */
    public void setTestInfo(String host, String user, String detail,
            boolean noSave)
    {

        ArrayList agents = getSubjectsForTest(host, user);
        if(agents == null || agents.size() == 0)
        {
            return;
        }

        String pair, key, subject;
        ArrayList subLines;

        for(int i = 0, length = agents.size(); i < length; i++)
        {
            pair = (String)agents.get(i);
            int j = pair.indexOf('=');
            if(j < 0)
                continue;

            subject = pair.substring(0, j);
            key = pair.substring(j + 1);

            detail = detail.trim();

            deleteInfos(subject, key);

            subLines = tokenizeInfo(detail);
            if(subLines == null || subLines.size() == 0)
                continue;
            for(int k = 0, len = subLines.size(); k < len; k++)
            {
                String value = (String)subLines.get(k);
                testInfoFilePtr.setValue(subject, key + "#" + value,
                        "disabled");
            }
        }

    }

    public void saveTestInfo()
    {
        testInfoFilePtr.saveFile();
    }

    /**
     * Removes every variable in subject that starts with key#. When key has a non-empty user
     * field, it also removes the same entry stored with an empty user. For example, key "T:u:h"
     * removes both "T:u:h#..." and "T::h#...". It does not save.
     */
    private void deleteInfos(String subject, String key)
    {
        String[] vars = testInfoFilePtr.getVariables(subject);

        if(vars == null || vars.length == 0)
            return;

        String startsWithOne = key + "#";

        for(int i = 0; i < vars.length; i++)
        {
            if(vars[i].startsWith(startsWithOne))
            {
                testInfoFilePtr.deleteValue(subject, vars[i]);
            }
            else
            {
                int index = key.indexOf(':');
                // a key with a user also removes the entries stored without one
                if(index != -1 && key.charAt(index + 1) != ':')
                {
                    String rest = key.substring(index + 1);
                    String startsWithTwo = key.substring(0, index) + "::"
                            + rest.substring(rest.indexOf(":") + 1);
                    if(vars[i].startsWith(startsWithTwo + "#"))
                    {
                        testInfoFilePtr.deleteValue(subject, vars[i]);
                    }
                }
            }
        }

    }

    /**
     * Splits on commas, trims each token and keeps only the first copy of each value.
     * StringTokenizer skips empty pieces between delimiters, so "a, b,,a" gives [a, b]. Null or
     * empty input gives an empty list.
     */
    private ArrayList tokenizeInfo(String source)
    {
        ArrayList result = new ArrayList();
        if(source == null || source.length() == 0)
            return result;

        StringTokenizer st = new StringTokenizer(source, ",");
        if(st.countTokens() < 1)
            return result;

        String token;
        while(st.hasMoreTokens())
        {
            token = st.nextToken().trim();
            //prevent duplicates
            if(result.indexOf(token) < 0)
                result.add(token);
        }

        return result;
    }

    /**
     * Gathers the dd parts that apply to host and user, grouped by test name, and returns lines
     * such as "T=dd1,dd2". The user filter works as in getInfoForTest, so an empty entry user
     * matches everyone.
     */
    public ArrayList getTestInfoFor(String host, String user)
    {
        ArrayList result = new ArrayList();

        int index = host.indexOf(':');
        if(index < 0)
            return result;

        String fullHost = host;
        String ip = host.substring(0, index);
        String subjects[] = null;
        synchronized(defaultInfo)
        {
            subjects = testInfoFilePtr.getSubjects();
        }
        if(subjects == null || subjects.length == 0)
            return result;

        Hashtable dds = new Hashtable();

        int i;
        for(int j = 0; j < subjects.length; j++)
        {
            String subj = new String();
            if(isEgSubject(subjects[j]))
                continue;

            String[] vars = null;
            synchronized(defaultInfo)
            {
                vars = testInfoFilePtr.getVariables(subjects[j]);
            }

            if(vars == null || vars.length == 0)
                continue;

            for(i = 0; i < vars.length; i++)
            {
                index = vars[i].indexOf(':');
                if(index < 0)
                    continue;

                subj = vars[i].substring(0, index);
                String tmp = vars[i].substring(index + 1);

                index = tmp.indexOf(':');
                if(index < 0)
                    continue;
                String entryUser = tmp.substring(0, index);

                if(entryUser != null)
                {
                    if(entryUser.length() != 0)
                    {
                        if(!entryUser.equals(user))
                            continue;
                    }
                }

                String newTmp = tmp.substring(index + 1);
                index = newTmp.indexOf('#');
                if(index < 0)
                    continue;

                String entryHost = newTmp.substring(0, index);

                int ipIndex = entryHost.indexOf(':');
                if(ipIndex > -1)
                {
                    entryHost = entryHost.substring(0, ipIndex);
                }

                if(entryHost.equals(fullHost) || entryHost.equals(ip))
                {
                    String entry = newTmp.substring(index + 1);
                    if(entry == null || entry.length() == 0)
                        continue;

                    // The dds table maps each test name to a comma-joined string of its dd parts.
                    // A dd already in the string, checked as an exact token through egTokenizer,
                    // is not appended again.
                    String val = (String)dds.get(subj);

                    ArrayList tmpValLines = egTokenizer(val, ",");

                    if(val != null)
                    {
                        if(!tmpValLines.contains(entry))
                        {
                            StringBuffer sb = new StringBuffer(256);
                            synchronized(sb)
                            {
                                sb.append(val);
                                sb.append(",");
                                sb.append(entry);
                            }
                            dds.put(subj, sb.toString());
                        }
                    }
                    else
                    {
                        dds.put(subj, entry);
                    }
                }
            }
        }

        result = getTestInfo(dds);

        return result;
    }

    /**
     * With newAgent true, this behaves like getTestInfoFor(host, user). With false, the short host
     * form is everything before the last colon instead of the first, so "a:b:c" gives "a:b", and
     * stored hosts are compared without trimming their suffix.
     */
    public ArrayList getTestInfoFor(String host, String user,
            boolean newAgent)
    {
        ArrayList result = new ArrayList();

        int index = host.indexOf(':');
        if(index < 0)
            return result;

        String fullHost = host;
        String ip = host.substring(0, index);
        if(!newAgent)
        {
            ip = host.substring(0, host.lastIndexOf(":"));
        }
        String subjects[] = null;
        synchronized(defaultInfo)
        {
            subjects = testInfoFilePtr.getSubjects();
        }
        if(subjects == null || subjects.length == 0)
            return result;

        Hashtable dds = new Hashtable();

        int i;
        for(int j = 0; j < subjects.length; j++)
        {
            String subj = new String();
            if(isEgSubject(subjects[j]))
                continue;

            String[] vars = null;
            synchronized(defaultInfo)
            {
                vars = testInfoFilePtr.getVariables(subjects[j]);
            }

            if(vars == null || vars.length == 0)
                continue;

            for(i = 0; i < vars.length; i++)
            {
                index = vars[i].indexOf(':');
                if(index < 0)
                    continue;

                subj = vars[i].substring(0, index);
                String tmp = vars[i].substring(index + 1);

                index = tmp.indexOf(':');
                if(index < 0)
                    continue;
                String entryUser = tmp.substring(0, index);

                if(entryUser != null)
                {
                    if(entryUser.length() != 0)
                    {
                        if(!entryUser.equals(user))
                            continue;
                    }
                }

                String newTmp = tmp.substring(index + 1);
                index = newTmp.indexOf('#');
                if(index < 0)
                    continue;

                String entryHost = newTmp.substring(0, index);

                if(newAgent)
                {
                    int ipIndex = entryHost.indexOf(':');
                    if(ipIndex > -1)
                    {
                        entryHost = entryHost.substring(0, ipIndex);
                    }
                }

                if(entryHost.equals(fullHost) || entryHost.equals(ip))
                {
                    String entry = newTmp.substring(index + 1);
                    if(entry == null || entry.length() == 0)
                        continue;

                    String val = (String)dds.get(subj);

                    ArrayList tmpValLines = egTokenizer(val, ",");

                    if(val != null)
                    {
                        if(!tmpValLines.contains(entry))
                        {
                            StringBuffer sb = new StringBuffer(256);
                            synchronized(sb)
                            {
                                sb.append(val);
                                sb.append(",");
                                sb.append(entry);
                            }
                            dds.put(subj, sb.toString());
                        }
                    }
                    else
                    {
                        dds.put(subj, entry);
                    }
                }
            }
        }

        result = getTestInfo(dds);

        return result;
    }

    /**
     * Like getTestInfoFor, but without any user filter. It returns "test=dd1,dd2" lines for
     * entries whose stored host equals host or the part of host before its first colon.
     */
    public ArrayList getTestInfo(String host)
    {
        ArrayList result = new ArrayList();
        String subjects[] = null;

        int index = host.indexOf(':');
        if(index < 0)
            return result;

        String fullHost = host;
        String ip = host.substring(0, index);

        synchronized(defaultInfo)
        {
            subjects = testInfoFilePtr.getSubjects();
        }

        if(subjects == null || subjects.length == 0)
            return result;

        Hashtable dds = new Hashtable();

        int i;
        for(int j = 0; j < subjects.length; j++)
        {
            String subj = new String();
            if(isEgSubject(subjects[j]))
                continue;

            String[] vars = null;
            synchronized(defaultInfo)
            {
                vars = testInfoFilePtr.getVariables(subjects[j]);
            }

            if(vars == null || vars.length == 0)
                continue;

            for(i = 0; i < vars.length; i++)
            {
                index = vars[i].indexOf(':');
                if(index < 0)
                    continue;

                subj = vars[i].substring(0, index);
                String tmp = vars[i].substring(index + 1);

                index = tmp.indexOf(':');
                if(index < 0)
                    continue;

                String newTmp = tmp.substring(index + 1);
                index = newTmp.indexOf('#');
                if(index < 0)
                    continue;

                String entryHost = newTmp.substring(0, index);

                if(entryHost.equals(fullHost) || entryHost.equals(ip))
                {
                    String entry = newTmp.substring(index + 1);
                    if(entry == null || entry.length() == 0)
                        continue;

                    String val = (String)dds.get(subj);

                    ArrayList tmpValLines = egTokenizer(val, ",");

                    if(val != null)
                    {
                        if(!tmpValLines.contains(entry))
                        {
                            StringBuffer sb = new StringBuffer(256);
                            synchronized(sb)
                            {
                                sb.append(val);
                                sb.append(",");
                                sb.append(entry);
                            }
                            dds.put(subj, sb.toString());
                        }
                    }
                    else
                    {
                        dds.put(subj, entry);
                    }
                }
            }
        }

        result = getTestInfo(dds);

        return result;
    }

    /**
     * Turns the test-to-dds table into "key=value" lines. The order follows Hashtable enumeration,
     * which is not defined. A null or empty table gives an empty list.
     */
    private ArrayList getTestInfo(Hashtable dds)
    {
        ArrayList result = new ArrayList();

        if(dds == null || dds.size() == 0)
            return result;

        Enumeration en = dds.keys();

        String key;
        String value;

        while(en.hasMoreElements())
        {
            key = (String)en.nextElement();
            value = (String)dds.get(key);
            StringBuffer sb = new StringBuffer(128);
            synchronized(sb)
            {
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
            result.add(sb.toString());
        }

        return result;
    }

    public ArrayList getTestInfo(String host, String user)
    {
        return getTestInfo(host, user, true);
    }

    /**
     * Matches entries by gluing the test name to the part after the second colon. For example,
     * entry "H:x:U#dd" becomes "HU#dd". That matches host "H" with user "U", and also "HU:NULL"
     * for an entry such as "H:x:U:NULL#dd". Unlike the other lookups, matches are not
     * deduplicated, and the method returns null when the file has no sections.
     */
    public ArrayList getTestInfo(String host, String user, boolean newAgent)
    {
        String subjects[] = null;
        synchronized(defaultInfo)
        {
            subjects = testInfoFilePtr.getSubjects();
        }

        if(subjects == null || subjects.length == 0)
            return null;

        ArrayList result = new ArrayList();

        StringBuffer sb = new StringBuffer(128);
        synchronized(sb)
        {
            sb.append(host);
            sb.append(user);
        }

        String userHost = sb.toString();

        StringBuffer sb1 = new StringBuffer(128);
        synchronized(sb1)
        {
            sb1.append(userHost);
            sb1.append(":NULL");
        }

        String userIpHost = sb1.toString();

        int i, index;
        for(int j = 0; j < subjects.length; j++)
        {
            String subj = new String();
            if(isEgSubject(subjects[j]))
                continue;

            String[] vars = null;
            synchronized(defaultInfo)
            {
                vars = testInfoFilePtr.getVariables(subjects[j]);
            }

            if(vars == null || vars.length == 0)
                continue;

            for(i = 0; i < vars.length; i++)
            {
                index = vars[i].indexOf(':');
                if(index < 0)
                    continue;
                subj = vars[i].substring(0, index);

                String tmp = vars[i].substring(index + 1);

                index = tmp.indexOf(':');

                if(index < 0)
                    continue;

                String newTmp = subj + tmp.substring(index + 1);
                index = newTmp.indexOf('#');

                if(index < 0)
                    continue;

                String entryHost = newTmp.substring(0, index);
                if(entryHost.equals(userHost)
                        || entryHost.equals(userIpHost))
                {
                    String dd = newTmp.substring(index + 1);
                    if(dd == null || dd.length() == 0)
                        continue;

                    result.add(dd);
                }
            }
        }

        return result;
    }

    /**
     * Reloads the file if it changed, then lists each variable of the target section as
     * "name=value". Names starting with WebLogicEjbTest or WsEjbTest are skipped. A missing value
     * is written as the text "null", because StringBuffer.append does that for a null String. An
     * empty section gives null.
     */
    public String[] getTestsForTarget(String target)
    {
        checkForUpdate();
        String[] vars = null;
        synchronized(defaultInfo)
        {
            vars = testInfoFilePtr.getVariables(target);
        }
        if(vars == null || vars.length == 0)
            return null;

        ArrayList list = new ArrayList();

        for(int i = 0; i < vars.length; i++)
        {

            if(vars[i].startsWith("WebLogicEjbTest")
                    || vars[i].startsWith("WsEjbTest"))
                continue;

            String value = null;
            synchronized(defaultInfo)
            {
                value = testInfoFilePtr.getValue(target, vars[i]);
            }

            StringBuffer sb = new StringBuffer(128);
            synchronized(sb)
            {
                sb.append(vars[i]);
                sb.append("=");
                sb.append(value);
            }
            list.add(sb.toString());

        }

        int arraySize = list.size();
        String[] output = new String[arraySize];

        for(int i = 0; i < arraySize; i++)
        {
            output[i] = (String)list.get(i);
        }

        return output;
    }

    public ArrayList getAllEntries()
    {
        String subjects[] = null;
        synchronized(defaultInfo)
        {
            subjects = testInfoFilePtr.getSubjects();
        }

        if(subjects == null || subjects.length == 0)
            return null;

        ArrayList result = new ArrayList();
        int index;

        String ddFile, detailsDir, test, value;
        String details;
        for(int i = 0; i < subjects.length; i++)
        {
            if(isEgSubject(subjects[i]))
                continue;

            String vars[] = null;
            synchronized(defaultInfo)
            {
                vars = testInfoFilePtr.getVariables(subjects[i]);
            }

            if(vars == null || vars.length == 0)
                continue;

            for(int j = 0; j < vars.length; j++)
            {
                value = testInfoFilePtr.getValue(subjects[i], vars[j]);

                if(value == null || value.trim().length() == 0)
                    continue;
                index = vars[j].indexOf(':');
                if(index < 0)
                    continue;

                test = vars[j].substring(0, index);
                details = vars[j].substring(index + 1);

                index = details.indexOf(':');
                if(index < 0)
                    continue;

                details = details.substring(index + 1);
                index = details.indexOf('#');
                if(index < 0)
                    continue;
                detailsDir = details.substring(0, index);
                ddFile = details.substring(index + 1);
                StringBuffer sb = new StringBuffer(256);
                synchronized(sb)
                {
                    sb.append(test);
                    sb.append("=");
                    sb.append(detailsDir);
                    sb.append("=");
                    sb.append(ddFile);
                }
                result.add(sb.toString());
            }
        }
        return result;

    }

    /**
     * Built from the cached disabledTests array, not a fresh read, so it reflects the file as of
     * the last reload. Each name gets "=true". The method returns null when nothing is disabled.
     */
    public ArrayList getAllDisableDD()
    {
        if(disabledTests == null || disabledTests.length == 0)
            return null;
        ArrayList list = new ArrayList();
        for(int i = 0; i < disabledTests.length; i++)
        {
            list.add(disabledTests[i] + "=true");
        }

        return (list);
    }

    /**
     * Returns true as soon as any target equals a name from the external-agents list. When
     * autoIpNameCheck is on, a target shaped like an IPv4 address is also looked up in ipNickMap,
     * and each of its colon-separated nicks is checked the same way. A null agent list gives
     * false.
     */
    private boolean isExtAgent(ArrayList targets, boolean autoIpNameCheck,
            Hashtable ipNickMap)
    {
        EgExternalInfo extInfo = new EgExternalInfo("manager");
        String[] agents = extInfo.getAllExternalAgents();
        if(agents == null)
            return false;

        boolean result = false;
        String target;
        String subTarget;

        String nicks = null;
        ArrayList list = null;
        int subListLen = 0, listLen = targets.size();
        for(int i = 0; i < listLen; i++)
        {
            target = (String)targets.get(i);

            result = false;
            for(int j = 0; j < agents.length; j++)
            {
                if(target.equals(agents[j]))
                {
                    result = true;
                    break;
                }
            }
            if(result)
            {
                return result;
            }

            if(!autoIpNameCheck)
                continue;
            else if(isIpAddress(target))
            {
                nicks = (String)ipNickMap.get(target);
                if(nicks == null)
                    continue;

                list = myTokenizer(nicks, ':');

                if(list == null)
                    continue;

                subListLen = list.size();
                for(int j = 0; j < subListLen; j++)
                {
                    subTarget = (String)list.get(j);

                    for(int k = 0; k < agents.length; k++)
                    {
                        if(subTarget.equals(agents[k]))
                        {
                            result = true;
                            break;
                        }
                    }
                    if(result)
                    {
                        return result;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Splits on every occurrence of delim and keeps empty pieces, so "a::b" gives [a, "", b]. Null
     * or empty input gives null rather than an empty list.
     */
    private ArrayList myTokenizer(String source, char delim)
    {
        if((source == null) || (source.length() == 0))
            return null;

        ArrayList list = new ArrayList();
        int index;

        index = source.indexOf(delim);

        int fromIndex = 0;

        while(index >= 0)
        {
            list.add(source.substring(fromIndex, index));

            fromIndex = index + 1;
            index = source.indexOf(delim, fromIndex);
        }

        list.add(source.substring(fromIndex));

        return list;
    }

    /**
     * Moves one character past each match, so pieces come out as expected when delim is a single
     * character, as in the "." split done by isIpAddress.
     */
    private ArrayList myTokenizer(String source, String delim)
    {
        if((source == null) || (source.length() == 0))
            return null;

        ArrayList list = new ArrayList();
        int index;

        index = source.indexOf(delim);

        int fromIndex = 0;

        while(index >= 0)
        {
            list.add(source.substring(fromIndex, index));

            fromIndex = index + 1;
            index = source.indexOf(delim, fromIndex);
        }

        list.add(source.substring(fromIndex));

        return list;
    }

    /**
     * Splits on a delimiter of any length by skipping delim.length() characters after each match.
     * For example, "a,,b" gives [a, "", b], and a trailing delimiter adds a final empty string.
     * Null or empty input gives an empty list, so callers can call contains() on the result
     * without a null check.
     */
    public ArrayList egTokenizer(String source, String delim)
    {
        if((source == null) || (source.length() == 0))
        {
            return new ArrayList();
        }

        ArrayList list = new ArrayList();
        int index, tokenLength, fromIndex;

        tokenLength = delim.length();

        index = source.indexOf(delim);
        fromIndex = 0;

        while(index >= 0)
        {
            list.add(source.substring(fromIndex, index));
            fromIndex = index + tokenLength;
            index = source.indexOf(delim, fromIndex);
        }

        list.add(source.substring(fromIndex));

        return list;
    }

    /**
     * Collects the Disable_Specific_DD entries for a colon-separated target list and returns them
     * under that section name. Targets are split on ipV6Sep instead when that separator appears,
     * after the IPv6 identifier prefix is removed. If none of the targets is an external agent,
     * the result holds the deduplicated entries matched per target and per IP nick. Otherwise it
     * holds the whole section. An empty match leaves the returned table empty.
     */
    public Hashtable getEgVarsForAllTargets(String targets)
    {
        if(egSubjects == null || egSubjects.length == 0)
            return null;

        boolean autoIpNameCheck = new EgServicesInfo("manager")
                .autoIpNameCheck();

        Hashtable ipNickMap = null;
        if(autoIpNameCheck)
        {
            EgDiscInfo discInfo = new EgDiscInfo("manager");
            ipNickMap = discInfo.getIpNickMap();
        }

        Hashtable result = new Hashtable();
        String delim = ":";
        String list = null;
        ArrayList temp = null;

        if(targets.indexOf(EgInstallInfo.ipV6Sep) != -1)
        {
            delim = EgInstallInfo.ipV6Sep;
            if(targets.startsWith(EgInstallInfo.ipV6Identifier))
                targets = targets.substring(EgInstallInfo.ipV6Identifier
                        .length());
        }
        temp = myTokenizer(targets, delim);

        if(temp == null)
            return new Hashtable();

        int index = 1; // only disabled_specific_dd
        String target = null, nicks = null, subTarget = null;
        ArrayList vars = null, list2 = null;

        if(isExtAgent(temp, autoIpNameCheck, ipNickMap) == false)
        {
            list = null;
            vars = new ArrayList();
            ArrayList subVars = null;
            for(int i = 0, len = temp.size(); i < len; i++)
            {
                target = (String)temp.get(i);

                subVars = getEgVarsForTarget(target, egSubjects[index]);
                if(subVars != null)
                {
                    for(int j = 0, subLen = subVars.size(); j < subLen; j++)
                    {
                        list = (String)subVars.get(j);
                        if(vars.indexOf(list) < 0)
                            vars.add(list);
                    }
                }

                if(!autoIpNameCheck)
                    continue;
                else if(isIpAddress(target) && ipNickMap != null)
                {
                    nicks = (String)ipNickMap.get(target);
                    if(nicks == null)
                        continue;
                    list2 = myTokenizer(nicks, ':');
                    if(list2 == null)
                        continue;

                    for(int k = 0, dLen = list2.size(); k < dLen; k++)
                    {
                        subTarget = (String)list2.get(k);
                        subVars = getEgVarsForTarget(subTarget,
                                egSubjects[index]);
                        if(subVars != null)
                        {
                            for(int j = 0, subLen = subVars.size(); j < subLen; j++)
                            {
                                list = (String)subVars.get(j);
                                if(vars.indexOf(list) < 0)
                                    vars.add(list);
                            }
                        }
                    }
                }
            }
            if(vars.size() > 0)
                result.put(egSubjects[index], vars);
        }
        else
        {
            vars = getAllEgVars(egSubjects[index]);
            if(vars != null && vars.size() > 0)
                result.put(egSubjects[index], vars);
        }
        return result;
    }

    /**
     * Pairs each variable with the value at the same position as "name=value". It relies on
     * getVariables and getAllValues listing the section in the same order and length. An empty
     * section gives null.
     */
    private ArrayList getAllEgVars(String subject)
    {
        Vector allValues = new Vector();
        String[] evars = null;
        synchronized(defaultInfo)
        {
            evars = testInfoFilePtr.getVariables(subject);
            allValues = testInfoFilePtr.getAllValues(subject);
        }

        if(evars == null || evars.length == 0)
            return null;

        ArrayList temp = new ArrayList();

        for(int i = 0; i < evars.length; i++)
        {
            temp
                    .add(evars[i] + "=" + (String)allValues.get(i));
        }
        return temp;
    }

    public ArrayList getEgVarsForTarget(String target, String subject)
    {
        Vector allValues = new Vector();
        String[] evars = null;
        String subTemp = target + ":";

        synchronized(defaultInfo)
        {
            evars = testInfoFilePtr.getVariables(subject);
            allValues = testInfoFilePtr.getAllValues(subject);
        }

        if(evars == null || evars.length == 0)
            return null;

        ArrayList list = new ArrayList();
        String perl, targeted;

        for(int i = 0; i < evars.length; i++)
        {
            perl = evars[i];
            if(perl == null)
                continue;

            targeted = perl.toLowerCase();
            if(evars[i].equalsIgnoreCase(target)
                    || targeted.startsWith(subTemp.toLowerCase()))
            {
                list.add(evars[i] + "=" + (String)allValues.get(i));
            }
        }
        return list;
    }

    /**
     * Reloads the file if it changed, then returns "name=value" lines from the section named by
     * defaultInfo's value. Entries with a null value are skipped, and repeated lines are dropped.
     */
    public ArrayList getAllInfos()
    {

        ArrayList less = new ArrayList();
        checkForUpdate();
        Vector allValues = new Vector();
        String[] evars = null;
        String eVars;
        synchronized(defaultInfo)
        {
            evars = testInfoFilePtr.getVariables(defaultInfo);
            allValues = testInfoFilePtr.getAllValues(defaultInfo);

        }

        if(evars == null || evars.length == 0)
            return less;

        for(int i = 0; i < evars.length; i++)
        {
            String value = (String)allValues.get(i);
            if(value == null)
                continue;
            eVars = evars[i] + "=" + value;
            if(!less.contains(eVars))
            {
                less.add(eVars);
            }
        }
        return less;
    }

    /**
     * Reloads the file if it changed, then checks for an exact, case-sensitive match in the cached
     * Disable_DD names.
     */
    public boolean isDDDisabled(String test)
    {
        checkForUpdate();
        if((disabledTests) == null || (disabledTests.length == 0))
            return false;
        for(int i = 0; i < disabledTests.length; i++)
        {
            if(disabledTests[i].equals(test))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the key "name:ipaddress", adding ":user" when userName has no '+', or
     * ":part-before-plus" when the '+' is past the first character. For example, "js+x" gives
     * "windows119:NULL:js". A userName that starts with '+' or is null adds nothing. Only a
     * variable exactly equal to this key is used; its comma-separated value list is then trimmed
     * and compared to testName.
     */
    public boolean isDDDisabled(String name, String ipaddress,
            String userName, String testName)
    {
        checkForUpdate();
        String pattern, newPattern;
        String[] evars = null;
        synchronized(defaultInfo)
        {
            evars = testInfoFilePtr.getVariables(specificDisabledSubject);
        }

        if(evars == null || (evars.length == 0))
            return false;

        StringBuffer sb = new StringBuffer(256);
        synchronized(sb)
        {
            sb.append(name);
            sb.append(":");
            sb.append(ipaddress);
        }
        pattern = sb.toString();
        String plus;
        if(userName != null)
        {
            plus = "+";
            int match = userName.indexOf(plus);
            if(match > 0)
            {
                newPattern = pattern + ":" + userName.substring(0, match);
                pattern = newPattern;
            }
            else if(match < 0)
            {
                newPattern = pattern + ":" + userName;
                pattern = newPattern;
            }
        }

        String values = null;
        for(int i = 0; i < evars.length; i++)
        {
            if(evars[i].equals(pattern))
            {
                synchronized(defaultInfo)
                {
                    values = testInfoFilePtr.getValue(specificDisabledSubject,
                            pattern);
                }
                if(values == null || values.length() == 0)
                    return false;
                StringTokenizer tokens = new StringTokenizer(values, ",");
                String value;
                while(tokens.hasMoreTokens())
                {
                    value = (tokens.nextToken()).trim();
                    if(value.equals(testName))
                    {
                        return true;
                    }

                }
                return false;
            }
        }

        return false;
    }

    private boolean isIpAddress(String ipAddress)
    {
        if(ipAddress == null || (ipAddress.trim().length() == 0))
            return false;
        boolean result = false;

        ArrayList list = myTokenizer(ipAddress, ".");
        if(list.size() != 4)
            return result;

        try
        {
            int ipInt;
            for(int i = 0; i < list.size(); i++)
            {
                ipInt = Integer.parseInt((String)list.get(i));
                if(ipInt > 255 || ipInt < 0)
                {
                    return result;
                }
            }
        }
        catch(Exception ex)
        {
            return result;
        }
        result = true;

        return result;
    }

    public ArrayList getExcludedTestDescriptors()
    {
        return getAllEgVars(egSubjects[2]);
    }

    /**
     * Keeps the exclusion entries that start with "host:" and returns the text between the first
     * colon and the first '='. For example, "h1:DiskTest=true" gives "DiskTest". An empty section
     * gives an empty list.
     */
    public ArrayList getExcludedTestDescriptors(String host)
    {
        ArrayList allVars = getAllEgVars(egSubjects[2]);

        ArrayList result = new ArrayList();
        if(allVars == null)
            return result;

        String var;
        for(int i = 0; i < allVars.size(); i++)
        {
            var = (String)allVars.get(i);
            if(var.startsWith(host + ":"))
            {
                result.add((var.substring(var.indexOf(":") + 1, var
                        .indexOf("="))));
            }
        }

        return result;
    }

}
