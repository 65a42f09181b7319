import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * One instance serves one storage unit, keyed by rptName. Collected data is shared between
 * instances through the static tables below, and every access to them is guarded by the syncString
 * lock.
 */
public class EgHitachiSanHelper extends GenericTest {

    EgUtilities egu;
    String strCommand = "";
    protected long lastTime = 0;
    /**
     * Maps rptName to a Long holding the wall-clock millisecond time of the last collection that
     * setData started for that unit.
     */
    public static Hashtable ht_lastTime = new Hashtable();
    /**
     * Maps rptName to the Hashtable built by getMeasures: section key to an ArrayList of trimmed
     * lines. An entry is removed whenever a collection fails, so readers then see null.
     */
    public static Hashtable final_measures = new Hashtable();
    /**
     * This is a string literal, so every instance locks the same interned object. Any other code
     * that synchronizes on the literal "SAN" shares this lock.
     */
    public static String syncString = "SAN";

    protected Hashtable all_values = null;

    String processName = "auperform";
    String unitName = "", mctype = "", rptName = "", cltlocation = "", cmd = "";
    boolean debug = false;
    long timeout = 5;
    String username = "", password = "", pwdFilePath = "";

    /**
     * creates EgHitachiSanHelper instance
     * @param args []
     *
     */
    public EgHitachiSanHelper(String args[]) {
        super(args);
        egu = EgUtilities.createInstance();
        isDynamicInfoTest = true;
        unitName = getValueForParam("unitname");
        mctype = getValueForParam("mctype");
        cltlocation = getValueForParam("SNClientLocation");
        username = getValueForParam("username");
        password = getValueForParam("password");
        String sTimeout = getValueForParam("timeout");

        // if debug is not provided then assume it is false. 
        String sDebug = getValueForParam("debug");
        // The timeout parameter is read in minutes. Blank or non-numeric input falls back to 5
        // minutes, while a negative number passes through as it is.
        if ( sTimeout == null || sTimeout.trim().length() == 0 ) {
            timeout = 5; // Assumed command timeout in minutes
        }
        else {
            try {
                timeout = Long.parseLong(sTimeout);
            }
            catch (Exception e) {
                timeout = 5; // 5 minute default timeout
            }
        }

        // For example, "3" becomes 180 seconds, and the default becomes 300 seconds. This seconds
        // value is what HitachiUSPThread receives.
        timeout = timeout * 60; // convert to seconds from minutes


        rptName = reportingName;

        if (sDebug == null) { // if debug is not provided then assume it is false. 

            debug = false;
        }
        // Only "true" or "yes", in any case, turns debug on. Any other value leaves it false.
        if (sDebug != null &&
            (sDebug.equalsIgnoreCase("true") || (sDebug.equalsIgnoreCase(
            "yes")))) {
            debug = true;
        }
        if (unitName == null) {
            unitName = "";
        }
        if (mctype == null) {
            mctype = "";
        }
        if (rptName == null) {
            rptName = "";
        }
        // "none" is a sentinel value. The generated script compares its fourth argument, the
        // username, with "none" to choose the first script branch. getMeasures also skips writing
        // the password file when either value is "none".
        if (username == null) {
            username = "none";
        }
        if (password == null) {
            password = "none";
        }
        if (cltlocation == null) {
            cltlocation = "";
        }
        else {
            // Each backslash is doubled, so C:\a\b becomes C:\\a\\b. The result is written into
            // the script's cd line and also prefixes every measure file path that is read later.
            cltlocation = cltlocation.trim();
            cltlocation = replace(cltlocation, "\\", "\\\\");
        }

        // formulaing the Auperform command line options
        processName = processName + " -unit " + unitName;

        if (debug) {
            System.out.println("processName is " + processName);
        }

        String OSname = System.getProperty("os.name");

        // Returning here leaves cmd empty, so later collections run an empty command and fail in
        // getMeasures.
        if (OSname == null) {

            logToErrorFile("Error", "EgHitachiSANHelper.constructor",
                           "Operating System Name not Found");
            return;
        }

        String fileloc = null;

        // pwdFilePath is set only when a unit name is given. Otherwise it stays empty, and the
        // command ends with an empty fifth argument.
        if (unitName.length() > 0) {

            pwdFilePath = EgInstallInfo.getInstallDir() + "/tmp/" + unitName +
                ".txt";
        }

        // The runhitachiams script is created once if it does not exist yet;
        // it changes into the client location and calls the eGAMS scripts
        // with the parameters passed on the command line.
        if (!OSname.toLowerCase().startsWith("windows")) {

            File f = new File(EgInstallInfo.getInstallDir() +
                              "/lib/runhitachiams.sh");

            // The script is written only when it is absent. An existing script is reused
            // unchanged, so the client location written into it at first creation stays in force
            // for every unit and every later client location.
            if (!f.exists()) {
                try {
                    f.createNewFile();
                    FileOutputStream fout = new FileOutputStream(EgInstallInfo.
                        getInstallDir() + "/lib/runhitachiams.sh");

                    // The script changes into the client location first, so the relative script
                    // names resolve. Its positional arguments follow the order of cmd: 1 unit, 2
                    // mctype, 3 rptName, 4 username, 5 password file path.
                    fileloc = "#!/bin/sh \ncd " + cltlocation +
                        "\n" + "val1=$1\n" + "val2=$2\n" + "val3=$3\n" +
                        "val4=$4\n" + "val5=$5\n" + "auser=$val4\n" +
                        "if [ \"$auser\" = \"none\" ]" + "\nthen" +
                        "\n./eGAMS1.sh $val1 $val2 $val3";

                    if (debug) {
                        System.out.println(
                            "[EgHitachiSanHelper] ===> GetAMS1stats1 Path ===> " +
                            cltlocation);
                    }

                    fout.write(fileloc.getBytes());

                    String str = "\nelse" + "\n./eGAMS2.sh $val1 $val2 $val3 $val4 $val5" +
                        "\nfi" + "\n";

                    fout.write(str.getBytes());
                    fout.close();


                    // chmod runs through getExecOutputLines. Element 1 of its result is the list
                    // of error lines. A non-empty list is only logged, and cmd is still built.
                    String str1 = "chmod 755 " + EgInstallInfo.getInstallDir() +
                        "/lib/runhitachiams.sh";
                    ArrayList ree = egu.getExecOutputLines(str1);


                    if (ree != null) {
                        ArrayList err = (ArrayList) ree.get(1);
                        if (err != null && err.size() > 0) {
                            logToErrorFile("Error", "EgHitachiSanHelper.execCommand",
                                           "Batch File permission error " +
                                           err);
                        }
                    }

                    // formulaing the actual command string
                    cmd = EgInstallInfo.getInstallDir() +
                        "/lib/runhitachiams.sh " + unitName + " " + mctype +
                        " " + rptName + " " + username + " " + pwdFilePath;

                }
                catch (Exception e) {
                    // On failure cmd stays empty, and the constructor returns without building the
                    // command.
                    logToErrorFile("Error", "EgHitachiSANHelper.getMeasures",
                                   "Batch File creation problem " +
                                   e.toString());

                    return;
                }
            }
            else {

                // formulaing the actual command string
                cmd = EgInstallInfo.getInstallDir() + "/lib/runhitachiams.sh " +
                    unitName + " " + mctype +
                    " " + rptName + " " + username + " " + pwdFilePath;

            }

        }
        else {

            File f = new File(EgInstallInfo.getInstallDir() +
                              "/lib/runhitachiams.bat");

            if (!f.exists()) {
                try {
                    f.createNewFile();
                    FileOutputStream fout = new FileOutputStream(EgInstallInfo.
                        getInstallDir() + "/lib/runhitachiams.bat");

                    // The drive letter is the character just before the first colon, so "D:\\eg"
                    // gives "D". With no colon, or a colon in the first position, the letter is
                    // empty and the script's first line is a bare ":", which cmd.exe treats as a
                    // label.
                    int i = cltlocation.indexOf(":");
                    String drvname = i > 0 ? cltlocation.substring(i - 1, i) : "";

                    if (debug) {
                        System.out.println("[EgHitachiSanHelper] ===> Drive name " +
                                           drvname);
                    }

                    // The batch form uses two independent if blocks, one for "none" and one for
                    // any other user, instead of else. Exactly one of the two scripts runs.
                    fileloc = drvname + ":\n" +

                        "cd " + cltlocation + "\n" +

                        "set val1=%1%\n" + "set val2=%2%\n" + "set val3=%3%\n" +
                        "set val4=%4%\n" + "set val5=%5%\n" + "set auser=%val4%\n" +

                        "if \"%auser%\" == \"none\" (\n" +
                        "eGAMS1.bat %val1% %val2% %val3%\n" + ")";

                    fout.write(fileloc.getBytes());

                    String str = "\nif not \"%auser%\" == \"none\" (\n" +
                        "eGAMS2.bat %val1% %val2% %val3% %val4% %val5%\n" +
                        ")";
                    fout.write(str.getBytes());
                    fout.close();


                    // formulaing the actual command string
                    cmd = EgInstallInfo.getInstallDir() +
                        "/lib/runhitachiams.bat " + unitName + " " + mctype +
                        " " + rptName + " " + username + " " + pwdFilePath;

                }
                catch (Exception e) {
                    logToErrorFile("Error", "EgHitachiSANHelper.getMeasures",
                                   "Batch File creation problem " +
                                   e.toString());
                    return;
                }
            }
            else {

                // formulaing the actual command string
                cmd = EgInstallInfo.getInstallDir() + "/lib/runhitachiams.bat " +
                    unitName + " " + mctype +
                    " " + rptName + " " + username + " " + pwdFilePath;

            }

        }

    }

    /**
     * This method executes the parametrized command, gets the measure file
     * from the SANBox and collects the information of each of its sections.
     * This measure file information will be converted into hashtable of arraylist
     * and return hashtable for the setData Method.
     * @return Hashtable 
     */
    public Hashtable getMeasures() {
        // The table is rebuilt on every call, so no section data is carried over from a previous
        // run.
        all_values = new Hashtable();

        ArrayList aCommandOut = null;
        String pfmFile = "";

        //****************************
        // Step 1
        //****************************    

        // Create the password file for accessing the SANBOX if username and password is not none
        if (!username.equalsIgnoreCase("none") &&
            !password.equalsIgnoreCase("none") && unitName.length() > 0) {

            BufferedWriter fbw = null; // We will be writing password into this file
            File tf = new File(EgInstallInfo.getInstallDir() + "/tmp");


            // If the tmp directory is missing, the method returns null, and setData drops the
            // cached entry for this unit.
            if (!tf.exists()) {
                if (debug) {
                    System.out.println(
                        "[EgHitachiSANHelper].getMeasures() ===> Password file directory not found");
                }
                return null;
            }
            else {
                if (debug) {
                    System.out.println(
                        "[EgHitachiSanHelper].getMeasures() ===> creating password file");
                }

                try {

                    // Write password into the password file
                    fbw = new BufferedWriter(new FileWriter(pwdFilePath));
                    fbw.write(password);
                    fbw.close();

                    if (debug) {
                        System.out.println(
                            "[EgHitachiSanHelper].getMeasures() ===> Password written to password-file");
                    }
                }
                catch (Exception en) {
                    // A failed write is only logged. The command still runs, and the script
                    // receives a path to a file that may not exist.
                    logToErrorFile("Error", "EgHitachiSanHelper.getMeasures()", en.toString());
                }
                finally {
                    if ( fbw != null ) {
                        try {
                            fbw.close();
                        }
                        catch (Exception e) {
                        }
                    }
                }
            }

        }

        //****************************
        // Step 2
        //****************************      

        HitachiUSPThread hth = null;

        try {

            if (debug) {
                System.out.println(
                    "[EgHitachiSANHelper].getMeasures() ===> Executable Command===>" +
                    cmd);
            }

            // The thread is started and then joined without a limit here, so this call blocks
            // until the thread finishes. Any use of timeout happens inside HitachiUSPThread.
            hth = new HitachiUSPThread(cmd, timeout, processName, debug);

            if (debug) {
                System.out.println(
                    "[EgHitachiSANHelper].getMeasures() ===> Going to invoke the Execution Thread " +
                    new Date());
            }

            hth.t.start();
            hth.t.join();

        }
        catch (Exception e) {
            logToErrorFile("Error", "EgHitachiSanHelper.execCommand",
                           e.toString());

            return null;
        }
        finally {
            // The password file is deleted after the thread ends, whether the run succeeded or
            // threw, so it exists only for the span of the command.
            new File(pwdFilePath).delete();
        }

        // Output is taken only when the thread reports done. Otherwise aCommandOut stays null, and
        // the run is treated as a hang or a wrong command.
        if (hth.done) {
            aCommandOut = hth.output;
        }

        if (aCommandOut == null) {
            System.out.println(
                "[EgHitachiSanHelper].getMeasures command wrong or Command Execution Hangs & Output is null");
            logToErrorFile("Error", "EgHitachiSanHelper.getMeasures",
                           "command wrong or Command Execution Hangs & Output is null");
            return null;
        }
        else {
            if (aCommandOut != null) {
                // Element 1 of the output holds error lines. Any single error line counts as a
                // failed run and clears the cached entry for this unit, even when normal output
                // was also produced.
                if (aCommandOut.size() > 1) {
                    ArrayList aerr = (ArrayList) aCommandOut.get(1);
                    if (aerr != null && aerr.size() > 0) {
                        if (final_measures.containsKey(reportingName)) {
                            final_measures.remove(reportingName);
                        }
                        logToErrorFile("Error", "EgHitachiSanHelper.execCommand",
                                       "Command Execution error" +
                                       aerr);
                        return null;
                    }
                }
            }
        }

        //**************************************
        // Step 3
        //**************************************    

        String[] measurefiles;

        // Get into measures directory and read the pfm file data
        if (debug) {
            System.out.println(
                "[EgHitachiSANHelper]===>Measures Directory name(Nick Name)--->" +
                rptName);
        }


        // The script is expected to leave its output in a folder named after rptName under the
        // client location. An empty or missing folder ends the run with null.
        measurefiles = getFileNames(cltlocation + "/" + rptName);

        if (measurefiles == null || measurefiles.length < 1) {
            logToErrorFile("Error", "EgHitachiSANHelper.getMeasures",
                           "Measures File not available in Directory " +
                           rptName);
            return null;
        }


        // The first name starting with "pfm" is used. File.listFiles guarantees no order, so when
        // several such files exist, which one is picked is not defined.
        for (int z = 0; z < measurefiles.length; z++) {
            if (measurefiles[z].startsWith("pfm")) {
                pfmFile = measurefiles[z];
                break;
            }
        }


        if (pfmFile != null && pfmFile.startsWith("pfm")) {

            if (debug) {
                System.out.println(
                    "Measures file available in path ===>" + cltlocation +
                    "/" + rptName);
            }

            // read all lines of the measure file
            ArrayList measuresData = getFileMeasures( rptName + "/" + pfmFile );
            if ( measuresData == null ) {
                logToErrorFile("Error", "EgHitachiSANHelper.getMeasures",
                                   "Measures File not available in Directory " +
                                   rptName);
                    return null;
            }

            ArrayList pt_data = new ArrayList();
            ArrayList rg_data = new ArrayList();
            ArrayList lu_data = new ArrayList();
            ArrayList ca_data = new ArrayList();
            ArrayList pr_data = new ArrayList();
            ArrayList dv_data = new ArrayList();
            ArrayList do_data = new ArrayList();
            ArrayList be_data = new ArrayList();

			boolean bPort = false;
			boolean bProcess = false;
			boolean bRg = false;
			boolean bLu = false;
			boolean bCache = false;
			boolean bBack = false;
			boolean bDrive = false;
			boolean bDriveOperate = false;
            
            // This loop is a section state machine. A header line switches the active section and
            // clears all the others. Each following non-blank line, after trimming, goes to the
            // active section's list. Lines before the first header are dropped. Each data branch
            // excludes all foreign headers, so a header always ends the previous section. "----
            // Drive Operate Information ----" does not start with "---- Drive Information ----",
            // so the two sections stay apart.
            for ( int offset = 0; offset < measuresData.size(); offset++ ) {

				String set = (String) measuresData.get( offset );

				// Empty lines are skipped before trimming. A line of only spaces becomes an empty
				// string after trim and is still added to the active section.
				if(set == null || set.length() == 0){
				}else{
                    set = set.trim();

					if(set.startsWith("---- Port Information ----")){

						bPort = true;
						bRg = false;
						bLu = false;
						bCache = false;
						bProcess = false;
						bDrive = false;
						bDriveOperate = false;
						bBack = false;

					}else if ( bPort && 
								!set.startsWith("---- RG Information ----") &&
								!set.startsWith("---- LU Information ----") &&
								!set.startsWith("---- Cache Information ----") &&
								!set.startsWith("---- Processor Information ----") &&
								!set.startsWith("---- Drive Information ----") &&
								!set.startsWith("---- Drive Operate Information ----") &&
								!set.startsWith("---- Backend Information ----") ){

						pt_data.add( set );

					}else if( set.startsWith("---- RG Information ----") ){

						bRg = true;
						bPort = false;
						bLu = false;
						bCache = false;
						bProcess = false;
						bDrive = false;
						bDriveOperate = false;
						bBack = false;

					}else if ( bRg && 
								!set.startsWith("---- Port Information ----") &&
								!set.startsWith("---- LU Information ----") &&
								!set.startsWith("---- Cache Information ----") &&
								!set.startsWith("---- Processor Information ----") &&
								!set.startsWith("---- Drive Information ----") &&
								!set.startsWith("---- Drive Operate Information ----") &&
								!set.startsWith("---- Backend Information ----") ){

						rg_data.add( set );					

					}else if( set.startsWith("---- LU Information ----") ){

						bLu = true;
						bRg = false;
						bPort = false;
						bCache = false;
						bProcess = false;
						bDrive = false;
						bDriveOperate = false;
						bBack = false;

					}else if ( bLu && 
								!set.startsWith("---- Port Information ----") &&
								!set.startsWith("---- RG Information ----") &&
								!set.startsWith("---- Cache Information ----") &&
								!set.startsWith("---- Processor Information ----") &&
								!set.startsWith("---- Drive Information ----") &&
								!set.startsWith("---- Drive Operate Information ----") &&
								!set.startsWith("---- Backend Information ----") ){

						lu_data.add( set );					

					}else if( set.startsWith("---- Cache Information ----") ){

						bCache = true;
						bRg = false;
						bPort = false;
						bLu = false;
						bProcess = false;
						bDrive = false;
						bDriveOperate = false;
						bBack = false;

					}else if ( bCache && 
								!set.startsWith("---- Port Information ----") &&
								!set.startsWith("---- RG Information ----") &&
								!set.startsWith("---- LU Information ----") &&
								!set.startsWith("---- Processor Information ----") &&
								!set.startsWith("---- Drive Information ----") &&
								!set.startsWith("---- Drive Operate Information ----") &&
								!set.startsWith("---- Backend Information ----")){

						ca_data.add( set );

					}else if( set.startsWith("---- Processor Information ----") ){

						bProcess = true;
						bRg = false;
						bPort = false;
						bLu = false;
						bCache = false;
						bDrive = false;
						bDriveOperate = false;
						bBack = false;

					}else if ( bProcess && 
								!set.startsWith("---- Port Information ----") &&
								!set.startsWith("---- RG Information ----") &&
								!set.startsWith("---- LU Information ----") &&
								!set.startsWith("---- Cache Information ----") &&
								!set.startsWith("---- Drive Information ----") &&
								!set.startsWith("---- Drive Operate Information ----") &&
								!set.startsWith("---- Backend Information ----")){

						pr_data.add( set );

					}else if( set.startsWith("---- Drive Information ----") ){

						bDrive = true;
						bRg = false;
						bPort = false;
						bLu = false;
						bCache = false;
						bProcess = false;
						bDriveOperate = false;
						bBack = false;

					}else if ( bDrive && 
								!set.startsWith("---- Port Information ----") &&
								!set.startsWith("---- RG Information ----") &&
								!set.startsWith("---- LU Information ----") &&
								!set.startsWith("---- Cache Information ----") &&
								!set.startsWith("---- Processor Information ----") &&
								!set.startsWith("---- Drive Operate Information ----") &&
								!set.startsWith("---- Backend Information ----")){

						dv_data.add( set );

					}else if( set.startsWith("---- Drive Operate Information ----") ){

						bDriveOperate = true;
						bRg = false;
						bPort = false;
						bLu = false;
						bCache = false;
						bProcess = false;
						bDrive = false;
						bBack = false;
						
					}else if ( bDriveOperate && 
								!set.startsWith("---- Port Information ----") &&
								!set.startsWith("---- RG Information ----") &&
								!set.startsWith("---- LU Information ----") &&
								!set.startsWith("---- Cache Information ----") &&
								!set.startsWith("---- Processor Information ----") &&
								!set.startsWith("---- Backend Information ----") &&
								!set.startsWith("---- Drive Information ----")){

						do_data.add( set );

					}else if( set.startsWith("---- Backend Information ----") ){

						bBack = true;
						bRg = false;
						bPort = false;
						bLu = false;
						bCache = false;
						bProcess = false;
						bDrive = false;
						bDriveOperate = false;

					}else if ( bBack && 
								!set.startsWith("---- Port Information ----") &&
								!set.startsWith("---- RG Information ----") &&
								!set.startsWith("---- LU Information ----") &&
								!set.startsWith("---- Cache Information ----") &&
								!set.startsWith("---- Processor Information ----") &&
								!set.startsWith("---- Drive Information ----") &&
								!set.startsWith("---- Drive Operate Information ----")){

						be_data.add( set );
					}
				}
            }

			// These lists are never null, so all eight keys are always present. A section missing
			// from the file yields an empty list, not an absent key.
			if( pt_data != null )
			all_values.put("PORT", pt_data);

			if( rg_data != null )
			all_values.put("RG", rg_data);

			if( lu_data != null )
            all_values.put("LU", lu_data);

			if( ca_data != null )
            all_values.put("Cache", ca_data);

			if( pr_data != null )
            all_values.put("Process", pr_data);

			if( dv_data != null )
            all_values.put("Drive", dv_data);

			if( do_data != null )
            all_values.put("Drive_OP", do_data);

			if( be_data != null )
            all_values.put("Back", be_data);
            
            if(debug){
            
                try{
                    System.out.println(
                        "*****************Collected Measures Size**************");
        
                    System.out.println("Port info ==>" + pt_data.size());   
                    System.out.println("RG info ==>" + rg_data.size());
                    System.out.println("LUN info ==>" + lu_data.size());
                    System.out.println("CACHE info ==>" + ca_data.size());
                    System.out.println("Processor info ==>" + pr_data.size());
                    System.out.println("Drive info ==>" + dv_data.size());
                    System.out.println("Drive Operate info ==>" + do_data.size());
                    System.out.println("Backend info ==>" + be_data.size());
    
                    System.out.println(
                        "******************************************************");
    
                }catch(Exception e){
                    logToErrorFile("Error", "EgHitachiSanHelper.getMeasures", e.toString());
                }            
            }
            
            return all_values;
        }
        else {
            logToErrorFile("Error", "EgHitachiSANHelper.getMeasures",
                           "Measures File not available in Directory " +
                           rptName);
            return null;
        }

    }

    /**
     * gets the Measure file information into ArrayList. Each entry in the 
     * ArrayList is a line from the Measure file.
     * @param fname String
     * @return ArrayList
     */
    private ArrayList getFileMeasures(String fname) {
        // Returns every raw, untrimmed line of cltlocation/fname in file order. Any read error
        // discards what was read and returns null.
        ArrayList linfor = new ArrayList();
        BufferedReader b = null;


        try {

            b = new BufferedReader(new FileReader(cltlocation + "/" + fname));

            String line = null;

            while ((line = b.readLine()) != null) {
                linfor.add(line);
            }
        }

        //catch file not found if it is not created
        catch (Exception e) {
            logToErrorFile("Error", "EgHitachiSANHelper.getFileMeasures",
                           "File not found " + e.toString());

            return null;
        }
        finally {
            try {
                if ( b != null ) {
                    b.close();
                    
                }
            }

            // it might throw IOException
            catch (IOException e) {
                logToErrorFile("Error", "EgHitachiSANHelper.getFileMeasures",
                               "File not closed " + e.toString());
            }

        }

        return linfor;
    }

    /**
     * setData() is the entry point to get the measures from the SANBOX.
     * It determines if it is time for measuring at this moment (In other words,
     * it ensures that at least 90% of the measurement period has elapsed since
     * the last measurement). When the time elapses then it invokes the
     * getMeasures() method. getMeasures() will return the measures collected
     * from the SANBOX in the form of a Hashtable of ArrayList. setData() then
     * saves them in the static variable final_measures, from which the individual
     * measure methods like getCacheData() read their data. When getMeasures()
     * returns null, the entry for this SANBOX is removed from final_measures.
     */
    protected void setData() {
        long currentTime = 0;
        int excludeFlag = 0;

        // The whole check-and-collect step, including the external command, runs under the shared
        // lock. Collections for all units are therefore serialized, and the get...Data readers
        // wait while any unit is being collected.
        synchronized (syncString) {

            if (debug) {
                System.out.println(
                    "[EgHitachiSanHelper].setData() STARTS ===> SanBox ===> " +
                    rptName);
            }

            // this is required to get the last time measured/executed.
            Long lT = null;
            // This local shadows the lastTime field. Only ht_lastTime keeps state between calls.
            long lastTime = 0;
            long diffTime = 0;

            try {
                currentTime = System.currentTimeMillis();

                if (debug) {
                    System.out.println(
                        "[EgHitachiSanHelper] ===> Current Time in Millis--->" +
                        currentTime);
                }

                // get last time measured
                lT = (Long) ht_lastTime.get(rptName);
                if (lT != null) {
                    lastTime = lT.longValue();
                    diffTime = currentTime - lastTime;
                    if (debug) {
                        System.out.println(
                            "[EgHitachiSanHelper] ===> Differential Timing--->" +
                            diffTime);
                    }
                }
                else if (lT == null) {
                    // For the first call for a unit, the gap is the raw epoch millisecond value.
                    // It exceeds 90% of any realistic period, so the first call always collects.
                    diffTime = currentTime;
                }

            }
            catch (Exception e) {
                logToErrorFile("Error", "EgHitachiSanHelper.setData",
                               "Last measure time taken not available " +
                               e.toString());
                return;
            }

            if (debug) {
                System.out.println(
                    "[EgHitachiSanHelper] ===> Measure Period value ===> " +
                    this.measurePeriod);
            }

            // check if this time has to be measured; if so, save the current time
            if (diffTime >= 0.9 * this.measurePeriod) {
                excludeFlag = 0;
                long ct = currentTime;

                try {
                    // The time is recorded before collecting, so a failed collection still counts
                    // as a run, and the next attempt waits for another 90% of the period.
                    ht_lastTime.put(rptName, new Long(ct));
                }
                catch (Exception e) {
                    logToErrorFile("Error", "EgHitachiSanHelper.setData",
                                   "Last measure time taken not available " +
                                   e.toString());
                    return;
                }
            }
            else {
                excludeFlag = 1;
            }

            if (excludeFlag == 0) {
                try {

                    if (debug) {
                        System.out.println(
                            "------------------invoke getMeasures()------------------");
                    }

                    // first execute the relevant command and get the data
                    Hashtable measures = getMeasures();

                    if (debug) {
                        System.out.println(
                            "-----------invoke getMeasures() completed-----------------------");
                    }

                    // A successful result replaces the previous one for this unit. A null result
                    // removes it, so stale data from an earlier cycle is never served.
                    if (measures != null) {

                        // data gathered. assign it to the static hashtable. 
                        final_measures.put(rptName, measures);

                    }
                    else { // measures is null

                        // this is a problem. We need to empty our static table.
                        if (final_measures.containsKey(rptName)) {
                            final_measures.remove(rptName);
                        }
                        logToErrorFile("Error", "EgHitachiSanHelper.setData",
                                       "Measures not available");
                    }
                }
                catch (Exception e) {
                    logToErrorFile("Error", "EgHitachiSanHelper.setData",
                                   "Measures not found :" + e.toString());
                }
            }

            if (debug) {
                System.out.println(
                    "[EgHitachiSanHelper].setData() ENDS ===> SanBox ===> " +
                    rptName);
            }
        }

    }

    /**
     * It is a method that will be invoked by the application to get the data
     * related to Port measures. 
     * It will extract the Port measures data saved as a part of setData()
     * operation from the shared static variable final_measures and return it.
     * @return ArrayList It is the arraylist containing the records of port measure table. It can be null.
     */
    protected ArrayList getPortData() {
        // Returns the list stored in final_measures itself, not a copy, or null when this unit has
        // no current data. The key strings in these getters must match the ones used in
        // getMeasures.
        ArrayList alData = null;
        Object obj = null;

        synchronized (syncString) {

            try {
                obj = (Hashtable) final_measures.get(rptName);
                if (obj != null) {
                    alData = (ArrayList)
                        ( (Hashtable) obj).get("PORT");
                }
                return alData;
            }
            catch (Exception e) {
                logToErrorFile("Error", "EgHitachiSanHelper.getPortData",
                               "PORT Information not found :" + e.toString());
                return null;
            }
        }

    }

    /**
     * It is a method that will be invoked by the application to get the data
     * related to RAID measures. 
     * It will extract the RAID measures data saved as a part of setData()
     * operation from the shared static variable final_measures and return it.
     * @return ArrayList It is the arraylist containing the records of raid measure table. It can be null.
     */
    protected ArrayList getRaidData() {
        ArrayList alData = null;
        Object obj = null;

        synchronized (syncString) {

            try {
                obj = (Hashtable) final_measures.get(rptName);
                if (obj != null) {
                    alData = (ArrayList)
                        ( (Hashtable) obj).get("RG");
                }
                return alData;
            }
            catch (Exception e) {
                logToErrorFile("Error", "EgHitachiSanHelper.getRaidData",
                               "RAID Information not found :" + e.toString());
                return null;
            }
        }

    }

    /**
     * It is a method that will be invoked by the application to get the data
     * related to LUN measures. 
     * It will extract the LUN measures data saved as a part of setData()
     * operation from the shared static variable final_measures and return it.
     * @return ArrayList It is the arraylist containing the records of lun measure table. It can be null.
     */
    protected ArrayList getLunData() {
        ArrayList alData = null;
        Object obj = null;

        synchronized (syncString) {

            try {
                obj = (Hashtable) final_measures.get(rptName);
                if (obj != null) {
                    alData = (ArrayList)
                        ( (Hashtable) obj).get("LU");
                }
                return alData;
            }

            catch (Exception e) {
                logToErrorFile("Error", "EgHitachiSanHelper.getLunData",
                               "LUN Information not found :" + e.toString());
                return null;
            }
        }

    }

    /**
     * It is a method that will be invoked by the application to get the data
     * related to CACHE measures. 
     * It will extract the CACHE measures data saved as a part of setData()
     * operation from the shared static variable final_measures and return it.
     * @return ArrayList It is the arraylist containing the records of cache measure table. It can be null.
     */
    protected ArrayList getCacheData() {
        ArrayList alData = null;
        Object obj = null;

        synchronized (syncString) {

            try {
                obj = (Hashtable) final_measures.get(rptName);
                if (obj != null) {
                    alData = (ArrayList)
                        ( (Hashtable) obj).get("Cache");
                }
                return alData;
            }
            catch (Exception e) {
                logToErrorFile("Error", "EgHitachiSanHelper.getCacheData",
                               "Cache Information not found :" + e.toString());
                return null;
            }
        }

    }
    
    /**
     * It is a method that will be invoked by the application to get the data
     * related to processor measures. 
     * It will extract the processor measures data saved as a part of setData()
     * operation from the shared static variable final_measures and return it.
     * @return ArrayList It is the arraylist containing the records of processor measure table. It can be null.
     */
    protected ArrayList getProcessData() {
        ArrayList alData = null;
        Object obj = null;

        synchronized (syncString) {

            try {
                obj = (Hashtable) final_measures.get(rptName);
                if (obj != null) {
                    alData = (ArrayList)
                        ( (Hashtable) obj).get("Process");
                }
                return alData;
            }
            catch (Exception e) {
                logToErrorFile("Error", "EgHitachiSanHelper.getProcessData",
                               "Processor Information not found :" + e.toString());
                return null;
            }
        }

    }
    
    /**
     * It is a method that will be invoked by the application to get the data
     * related to drive measures. 
     * It will extract the drive measures data saved as a part of setData()
     * operation from the shared static variable final_measures and return it.
     * @return ArrayList It is the arraylist containing the records of drive measure table. It can be null.
     */
    protected ArrayList getDriveData() {
        ArrayList alData = null;
        Object obj = null;

        synchronized (syncString) {

            try {
                obj = (Hashtable) final_measures.get(rptName);
                if (obj != null) {
                    alData = (ArrayList)
                        ( (Hashtable) obj).get("Drive");
                }
                return alData;
            }
            catch (Exception e) {
                logToErrorFile("Error", "EgHitachiSanHelper.getDriveData",
                               "Drive Information not found :" + e.toString());
                return null;
            }
        }

    }
    
    /**
     * It is a method that will be invoked by the application to get the data
     * related to drive operate measures. 
     * It will extract the drive operate measures data saved as a part of setData()
     * operation from the shared static variable final_measures and return it.
     * @return ArrayList It is the arraylist containing the records of drive operate measure table. It can be null.
     */
    protected ArrayList getDriveOperateData() {
        ArrayList alData = null;
        Object obj = null;

        synchronized (syncString) {

            try {
                obj = (Hashtable) final_measures.get(rptName);
                if (obj != null) {
                    alData = (ArrayList)
                        ( (Hashtable) obj).get("Drive_OP");
                }
                return alData;
            }
            catch (Exception e) {
                logToErrorFile("Error", "EgHitachiSanHelper.getDriveOperateData",
                               "Drive Operation Information not found :" + e.toString());
                return null;
            }
        }

    }
    
    /**
     * It is a method that will be invoked by the application to get the data
     * related to backend measures. 
     * It will extract the backend measures data saved as a part of setData()
     * operation from the shared static variable final_measures and return it.
     * @return ArrayList It is the arraylist containing the records of backend measure table. It can be null.
     */
    protected ArrayList getBackendData() {
        ArrayList alData = null;
        Object obj = null;

        synchronized (syncString) {

            try {
                obj = (Hashtable) final_measures.get(rptName);
                if (obj != null) {
                    alData = (ArrayList)
                        ( (Hashtable) obj).get("Back");
                }
                return alData;
            }
            catch (Exception e) {
                logToErrorFile("Error", "EgHitachiSanHelper.getBackendData",
                               "Backend Information not found :" + e.toString());
                return null;
            }
        }

    }    

    // This function gets the Files Present in the current directory
    private String[] getFileNames(String dirName) {
        // Returns the names of the entries in dirName, or null when the directory is empty or
        // unreadable. For a missing directory, listFiles returns null, and the resulting exception
        // is caught here and turned into null.
        try {

            File fname = new File(dirName);
            File fl[] = fname.listFiles();
            int len = fl.length;

            if (len < 1) {
                logToErrorFile("Error", "EgHitachiSanHelper.getFileNames",
                               "Files not available in directory :" +
                               rptName);
                return null;

            }
            else {
                String as[] = new String[len];

                for (int i = 0; i < len; i++) {
                    as[i] = fl[i].getName();
                }

                return as;

            }
        }
        catch (Exception e) {
            logToErrorFile("Error", "EgHitachiSanHelper.getFileNames",
                           e.toString());

            return null;
        }

    }

    /**
     * Replaces every occurrence of find, scanning from the end so that earlier indices in the
     * buffer stay valid after each change. Matches are searched in the unmodified ss, so inserted
     * text is never rescanned. For example, with "\\" and "\\\\", a\b\c becomes a\\b\\c.
     */
    public static final String replace(String ss, String find, String replace) {
        StringBuffer sb = new StringBuffer(ss);
        int replaceLength = find.length();
        int doneIndex = ss.length();

        while ( (doneIndex = ss.lastIndexOf(find, doneIndex - 1)) > -1) {
            sb.replace(doneIndex, doneIndex + replaceLength, replace);
        }
        return sb.toString();
    }


    /**
     * Builds one instance from the command-line arguments and runs a single collection cycle.
     */
    public static void main(String args[]) {
        EgHitachiSanHelper emath = new EgHitachiSanHelper(args);
        emath.setData();
    }

}
