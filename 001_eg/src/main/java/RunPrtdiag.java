/*
 * Runs the platform diagnostic command `prtdiag -v` and turns one named section of its output into
 * a list of "label#value" strings. The constructor picks the command path from the platform name
 * that `uname -i` reports. `runPrtdiag` re-executes the command only when the time since the last
 * run reaches `maxUpdatePeriod`; otherwise the stored output is reused across section queries.
 * `getValues` makes two passes over that stored output. The first collects the trimmed lines of
 * the requested section up to the next header, and the second parses each line by a rule chosen
 * for that section. Healthy status words map to 100 and others to 0, while the "system faults"
 * section yields a count instead.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
* Run the appropriate command to retrieve the Solaris platform specific
* info present in prtdiag. Internally this will construct the prtdiag
* command and store its output to minimize the number of times we actually
* have to run the prtdiag command.
*/
public class RunPrtdiag extends GenericTest {

    /** Last time that we executed prtdiag */
    private long lastUpdateTime = 0L;
    
    /** Minimum time period between updates */
    private long maxUpdatePeriod = 30 * 1000;

    /** Actual command to run */
    private String commandLine = "prtdiag -v";

    /** Utility used to run the commands */
    protected EgUtilities egutil = null;
    
    /** Output List - initial state empty */
    private ArrayList output = new ArrayList();

    /**
     * The constructor has to run before any call to `runPrtdiag`, because it creates the `egutil`
     * instance through which every later command is executed.
     */
    public RunPrtdiag(String[] args) {
        super(args);
        egutil = EgUtilities.createInstance();
        String cmd = "uname -i";
        // The result is read as a list whose element 0 is itself the list of output lines; the
        // check asks for at least two elements but only the first is used.
        ArrayList lines = egutil.getExecOutputLines(cmd);
        if( lines != null && lines.size() >= 2 ) {
            ArrayList l = (ArrayList) lines.get(0);
            if( l != null && l.size() > 0 ) {
                String plat = (String) l.get(0);
                // With the first output line of `uname -i` as `plat`, the command becomes
                // "/usr/platform/" + `plat` + "/sbin/prtdiag -v". If `uname` gives no usable
                // output, the field default "prtdiag -v" stays in place.
                commandLine = "/usr/platform/" + plat +"/sbin/prtdiag -v";
            }
        }
        maxUpdatePeriod = (maxUpdatePeriod / 1000);
    }

    /**
     * Command-line entry point: it builds the object from the arguments, asks for the LED section
     * and prints the resulting list, which is null when the command failed.
     */
    public static void main(String[] args) {

        RunPrtdiag test= new RunPrtdiag(args);

        ArrayList result = test.runPrtdiag("led");    

		System.out.println("LED "+result);
    }

    /** 
    * Return the values for the specified key from prtdiag.
    *
    * The return values are specific to the section being looked for. Each
    * value is usually a label and its data separated by a "#" character.
    **/
    public synchronized ArrayList runPrtdiag(String key) {
        
        // Find out when we last ran the prtdiag program, if it was more
        // than maxUpdatePeriod ago, then we will execute it again.
        long currTime = System.currentTimeMillis();
        // `lastUpdateTime` starts at 0, so the first call always runs the command; later calls
        // reuse the stored output while the elapsed milliseconds stay below `maxUpdatePeriod`.
        if( (currTime - lastUpdateTime) >= maxUpdatePeriod ) {
            // The time is recorded before the command runs, so a failed run still counts as a run
            // and is not retried until the period has passed again.
            lastUpdateTime= currTime;
            try {
                // Only element 0 of the command result, the list of output lines, is kept,
                // matching the way the constructor reads `uname` output.
                ArrayList lines = egutil.getExecOutputLines(commandLine);
                if( lines == null ) {
                    errorMsg= "Failed to get the output lines for the command " +
                                commandLine + " for " + targetHost;
                    setErrorMessage(errorMsg);
                    // These failure paths return null without changing `output`, so a call made
                    // within the period afterwards parses the output of an earlier successful run,
                    // if there was one.
                    return null;
                }
                if( lines.size() < 2 ) {
                    errorMsg= "Failed to get the output lines for the command " +
                                commandLine + " for " + targetHost;
                    setErrorMessage(errorMsg);
                    return null;
                }
                // Get the first row of the results and store it.
                this.output= (ArrayList) lines.get(0);
            } catch( Exception e ) {
                e.printStackTrace();
                // After an exception `output` becomes null, so every `getValues` call returns null
                // until a later run succeeds.
                this.output= null;
            }
        }
        // Parsing happens while this synchronized method holds the lock, so it reads the same
        // `output` that was just stored.
        return getValues(key);
    }

    /** Get the values for the specified section from the stored output. */
    public ArrayList getValues(String section) {
        
        // A null `output` (after an exception) gives null. An empty output list instead leads to
        // an empty result, or to [0.0] for the system faults section.
        if( this.output == null ) {
            System.out.println("OUTPUT IS NULL!");
            return null;
        }

        int max; 
        String sectionHeader= null;
        // Any collected line containing "==" ends the section; this is how the CPU and Memory
        // sections, whose headers start with "==", stop at the next banner.
        String nextSectionHeader = "==";
        String sectionStartHeader = null;
        String sectionSkipHeader = null;
        boolean scanAlways = false;
        boolean inSection = false;
        ArrayList stopHeaders = new ArrayList();
        
        // Add the headers that should cause this module to stop processing.
        stopHeaders.add("System Temperatures");
        // While collecting, each line is tested with `startsWith` against every entry here, and
        // the first match ends collection. The entries play no part in finding the start of a
        // section, so a section may begin with one of these same words.
        stopHeaders.add("Device Temperature Status");
        stopHeaders.add("Power Supplies");
        stopHeaders.add("Fan Status");
        stopHeaders.add("Fans");
        stopHeaders.add("Led State");
        stopHeaders.add("Disk Status");
        stopHeaders.add("Front Status");
        stopHeaders.add("Voltage sensors:");
        stopHeaders.add("Temperature sensors:");
        stopHeaders.add("Keyswitch");
        stopHeaders.add("Fru Operational Status");
        stopHeaders.add("Virtual CPUs");
        stopHeaders.add("Physical Memory");
        stopHeaders.add("IO Devices");
        stopHeaders.add("Fan sensors");
        stopHeaders.add("Temperature sensors");
        stopHeaders.add("Current sensors");
        stopHeaders.add("Voltage sensors");
        stopHeaders.add("Voltage indicators");
        stopHeaders.add("LEDs");
        stopHeaders.add("Led State");
        stopHeaders.add("System LED Status");
        stopHeaders.add("FRU Status");
        stopHeaders.add("FW Version");
        

        // Set once a disk LED header with a fault LED column has been seen
        boolean hasFaultLED = false;
        
        // Index of the CPUs status enterprise column
        int enterpriseCPUStatusIndex = -1;
        
        // Index of the status column in the fan section for enterprise arch
        int enterpriseFanStatusIndex = -1;

        // Different sections of prtdiag have different formats as to the
        // way they return interesting data. So we need to deal with those
        // variations.
        boolean isCPU = false;
        boolean isMemory = false;
        boolean isTemperature = false;		
		int enterpriseTempIndex = -1;

        boolean isVoltage = false;
        boolean isCurrent = false;
        boolean isLed = false;

        boolean isFan = false;
        boolean isPowerSupply = false;
        boolean isDiskHdd = false;
        
        // Index of the status column in the power supply header
        int powerSupplyStatusColIndex = -1;

        // The exact section name selects the header text that starts collection, an optional
        // second start header, and the flag that picks the parse rule in the second pass.
        boolean isSystemFaults = false;
        if( section.equals("cpu")) {
            sectionHeader="== CPU";
            isCPU= true;
        } else if( section.equals("memory")) {
            sectionHeader="== Memory";
            isMemory= true;
        } else if( section.equals("temperature")) {
            // Temperature data may start under either "System Temperatures" or "Temperature
            // sensors:"; whichever appears first in the output is used.
            sectionHeader= "System Temperatures";
            sectionStartHeader= "Temperature sensors:";
            isTemperature=  true;
            // With `scanAlways` set, a header only counts when the trimmed line starts with it,
            // not merely contains it.
            scanAlways= true;
        } else if( section.equals("fan")) {
            sectionHeader= "Fan";
            // "Fan" with `scanAlways` matches a line starting "Fan Status" or "Fans", but not a
            // line that mentions a fan in the middle.
            isFan= true;
            scanAlways= true;
        } else if( section.equals("powersupply")) {
            sectionHeader= "Power Supplies:";
            // Entering through "Fru Operational Status:" instead of "Power Supplies:" sets
            // `inLegacyPsStatus`, which switches the second pass to its multi-format power supply
            // rules.
            sectionStartHeader = "Fru Operational Status:";
            isPowerSupply= true;
        } else if( section.equals("disk")) {
            sectionHeader= "Disk ";
            // The trailing space in "Disk " is part of the match text; entering through the start
            // header sets `inDiskStatusSection` and selects the two-token hdd rule.
            sectionStartHeader = "Fru Operational Status:";
            isDiskHdd = true;
        } else if( section.equals("system faults")) {
            sectionHeader= "Detected System Faults";
            isSystemFaults= true;
            scanAlways= true;
        } else if( section.equals("voltage")) {
            sectionHeader= "Voltage sensors";
            isVoltage = true;
            scanAlways= true;
        } else if( section.equals("current")) {
            sectionHeader= "Current sensors";
            scanAlways= true;
            isCurrent= true;
        } else if( section.equals("led")) {
            sectionHeader= "LEDs";
            // The LED section can start at "LEDs" or "Led State"; both also appear in
            // `stopHeaders`, but those only end a section already entered.
            sectionStartHeader = "Led State";
            scanAlways = true;
            isLed= true;
		}


        // Set when a separator line is seen; the lines collected so far are
        // discarded when the next non-blank line arrives.
        boolean skipLineHeaderFound = false;

        // Looks like this is the legacy style ps status
        boolean inLegacyPsStatus = false;
        boolean inDiskStatusSection = false;
        
        // First pass: walk the stored output, find the start of the requested section and collect
        // its non-blank lines into `lines`.
        max= this.output.size();
        ArrayList lines = new ArrayList();
        for( int i= 0; i < max; i++ ) {
            // Get an individual entry and convert it to a string and
            // check if it matches the pattern specified.
            String value= (String) this.output.get(i);
            if( value == null ) {
                continue;
            }
            // Lines are trimmed here, so header tests with `startsWith` and the later tokenizing
            // ignore indentation.
            value= value.trim();
            if( inSection == true ) {
                // If we have hit a new section then we should break
                if( value.indexOf(nextSectionHeader) >= 0 ) {
                    // Breaking out of the loop ends the whole scan, so only the first occurrence
                    // of the section is ever collected.
                    break;
                }
                boolean stopLoop = false;
                for( int j= 0; j < stopHeaders.size(); j++ ) {
                    String h = (String) stopHeaders.get(j);
                    if( value.startsWith(h) ) {
                        stopLoop = true;
                        break;
                    }
                }
                if( stopLoop == true ) {
                    break;
                }
                // Dashed separator lines are never collected. They mark everything collected so
                // far, such as column title lines, to be thrown away.
                if( value.indexOf("--") >= 0 ) {
                    skipLineHeaderFound= true;
                    continue;
                }
                // we prevent the insertion of blank lines. This will
                // not affect any of the subsequent parsing code as it
                // trims the line first.
                if( value.length() > 0 ) {
                    if( skipLineHeaderFound ) {
                        // The reset happens on the first non-blank line after a separator. With
                        // "Location Sensor Status", "-----", "FT0 F0 okay", only "FT0 F0 okay"
                        // remains. Column indexes are detected below before this reset discards
                        // the title line.
                        lines= new ArrayList();
                        skipLineHeaderFound= false;
                    }
                    
                    // Grab the location of the keywords in the headers
                    if (isPowerSupply && !inLegacyPsStatus && powerSupplyStatusColIndex < 0) {
                        if( value.startsWith("Supply")) {
                            StringTokenizer tokens = new StringTokenizer(value);
                            int columnIndex = -1;
                            while( tokens.hasMoreTokens() ) {
                                // The power supply index is zero-based because the counter starts
                                // at -1. For example, "Supply Rating Temp Status" gives 3.
                                columnIndex++; 
                                String token = tokens.nextToken();
                                if( token.equalsIgnoreCase("status") ) {
                                    powerSupplyStatusColIndex = columnIndex;
                                    break;
                                }
                            }
                        }
                    } else if (isTemperature && enterpriseTempIndex < 0) {
                        if( value.startsWith("Location") || value.startsWith("Device") ) {
                            StringTokenizer tokens = new StringTokenizer(value);
                            // The temperature index is one-based. For example, "Location Sensor
                            // Temperature" gives 3, and the second pass reads token `l[2]`.
                            int columnIndex = 1;
                            while( tokens.hasMoreTokens() ) {
                                String token = tokens.nextToken();
                                if( token.equalsIgnoreCase("temperature") ) {
                                    enterpriseTempIndex = columnIndex;
                                    break;
                                }
                                columnIndex++; 
                            }
                        }
                    } else if (isFan && enterpriseFanStatusIndex < 0) {
                        // The fan title row must start with "Location" and end with "Speed" or
                        // "Status". For example, "Location Sensor Status" gives a one-based index
                        // of 3.
                        if( value.startsWith("Location") && 
                                (value.endsWith("Speed") || value.endsWith("Status")) ) {
                            StringTokenizer tokens = new StringTokenizer(value);
                            int columnIndex = 1;
                            while( tokens.hasMoreTokens() ) {
                                String token = tokens.nextToken();
                                if( token.equalsIgnoreCase("status") ) {
                                    enterpriseFanStatusIndex = columnIndex;
                                    break;
                                }
                                columnIndex++; 
                            }
                        }
                    } else if (isCPU && enterpriseCPUStatusIndex < 0) {
                        // The CPU title row starts with "CPU" and contains "status" in any case.
                        // The one-based position of the "status" token is kept.
                        if( value.startsWith("CPU") && value.toLowerCase().indexOf("status") >= 0) {
                            StringTokenizer tokens = new StringTokenizer(value);
                            int columnIndex = 1;
                            while( tokens.hasMoreTokens() ) {
                                String token = tokens.nextToken();
                                if( token.equalsIgnoreCase("status") ) {
                                    enterpriseCPUStatusIndex = columnIndex;
                                    break;
                                }
                                columnIndex++; 
                            }
                        }
                    }

                    // Title rows are collected too; when a separator follows, they are dropped by
                    // the reset above, and otherwise they go through the same parse rule as data
                    // rows.
                    lines.add(value);
                }
            } else {
                // The line that opens the section is not itself collected; collection starts with
                // the next line.
                if( value.indexOf(sectionHeader) >= 0 ) {
                    if( scanAlways != true ||
                         value.startsWith(sectionHeader) ) {
                        inSection = true;
                    }
                } else if( sectionStartHeader != null ) {
                    // The second start header is only examined on lines that do not contain the
                    // main section header.
                    if( value.indexOf(sectionStartHeader) >= 0 ) {
                        if( scanAlways != true ||
                             value.startsWith(sectionStartHeader) ) {
                            if( isPowerSupply ) {
                                // These flags are set only at entry, before any section line is
                                // read, so the second pass knows which sub-format it is parsing.
                                inLegacyPsStatus = true;
                            } else if( isDiskHdd ) {
                                inDiskStatusSection = true;
                            }
                            inSection = true;
                        }
                    }
                } else if ( sectionSkipHeader != null ) {
                    if( value.indexOf(sectionSkipHeader) >= 0 ) {
                        if( scanAlways != true || 
                                value.startsWith(sectionSkipHeader) ) {
                            inSection = true;
                        }
                    }
                }
            }
        }

        // Second pass: each collected line becomes zero or more entries in `values`, using the
        // rule picked by the section flag.
        ArrayList values= new ArrayList();
        // `sum` is used only by the system faults section.
        int sum = 0;
        
        // Each line of the section is parsed into a "label#value" entry,
        // the details depend on the section being parsed.
        nextLine:
        for( int i= 0; i < lines.size(); i++ ) {
            // Get an individual entry and convert it to a string and
            // check if it matches the pattern specified.
            String value= (String) lines.get(i);
            // Voltage, current and LED lines share the generic three-token rule in the final else
            // branch; every other section is handled by exactly one branch of the chain below.
            if(!isVoltage && !isCurrent && !isLed) {
            if( isSystemFaults ) {
                // Each collected line containing "Detected" counts once; the "Detected System
                // Faults" header that opened the section is not among them.
                int location = value.indexOf("Detected");
                if( location >= 0 )  {
                    sum++;
                }
            } else if( isCPU ) {
                StringTokenizer tokens = new StringTokenizer(value);
                int count = tokens.countTokens(); 
                // Lines with fewer than four tokens are ignored.
                if( tokens.countTokens() >= 4 ) {
                    ArrayList l = new ArrayList();
                    for( int j= 0; j < count; j++ ) {
                        l.add(tokens.nextToken());
                    }

                    String part1 = (String) l.get(0);
                    String part2 = (String) l.get(1);
                    String part3 = (String) l.get(2);
                    String part4 = (String) l.get(3);

                    String freq = "100";
                    // The status token is read at the one-based column found in the title row.
                    // With index 5, the tokens "0 1200 MHz 8MB on-line" give "0_1200_MHz_8MB#100".
                    // A status not starting with "on" gives 0, and without a detected index every
                    // row gets 100.
                    if (enterpriseCPUStatusIndex >= 0 && count >= enterpriseCPUStatusIndex) {
                        String status = (String) l.get(enterpriseCPUStatusIndex - 1);	
                        if (status.toLowerCase().startsWith("on")) {
                            freq = "100";
                        } else {
                            freq = "0";
                        }						
                    }

                    String key = part1 +"_"+part2+"_"+part3+"_"+part4+"#"+freq;
                    // Identical keys are added only once, so repeated rows produce a single entry.
                    if( !values.contains(key) ) {
                        values.add(key);
                    }
                }
            } else if( isMemory ) {
                // Status values are only classified as ok or not ok.
                StringTokenizer tokens = new StringTokenizer(value);
                // Tokens "A B C 4 Ok" give "A_B_C_4#100". If the second token is "none" it is left
                // out, giving "A_C_4#100". A non-numeric fourth token is also left out of the
                // label.
                if( tokens.countTokens() >= 5 ) {
                    String part1 = tokens.nextToken();
                    String part2 = tokens.nextToken();
                    String part3 = tokens.nextToken();
                    // next can be any string, a number only or a
                    // string with a number
                    String part4 = tokens.nextToken();
                    String part5 = tokens.nextToken();
                    String part6 = "";
                    if (!part2.equalsIgnoreCase("none")) {
                        part6 = part1 +"_"+part2;
                    } else {
                        part6 = part1;
                    }

                    boolean isPart4Number = false;
                    try {
                        Integer.parseInt(part4);
                        isPart4Number = true;
                    } catch (Exception e) {}

                    String part7 = "";
                    if (isPart4Number) {

                        part7 = part6+"_"+part3+"_"+part4+"#";
                    } else {
                        part7 = part6+"_"+part3+"#";
                    }
                    boolean isPart5Number = false;
                    // see what part5 is 
                    try {
                        Integer.parseInt(part5);
                        isPart5Number = true;
                    } catch (Exception e) {}
                    // When the fifth token is a number, the line produces no entry. Otherwise only
                    // "Ok" or "no_status" (any case) count as healthy.
                    if( !isPart5Number ) {
                        // if we have a OK status, just return it
                        if( part5.equalsIgnoreCase("Ok") ||
                            part5.equalsIgnoreCase("no_status" )) {
                            values.add(part7+"100");
                        } else {
                            values.add(part7+"0");
                        }
                    }
                }
            } else if( isTemperature ) {
                // This branch uses the temperature column found in the title row; without one, the
                // fallback below takes the second or third token.
                if( enterpriseTempIndex > 0 ) {

                    StringTokenizer tokens = new StringTokenizer(value);
                    if( tokens.countTokens() >= enterpriseTempIndex ) {
                        String[] l = new String[tokens.countTokens()];
                        int j = 0;
                        while( tokens.hasMoreTokens() ) {
                            l[j]= tokens.nextToken();
                            j++;
                        }
                        
						// A "-" reading means no value, so the line is skipped entirely.
						if (l[enterpriseTempIndex-1].equals("-")) {
							continue;
						}

						String currKey = "";
						String key = ""; 

						// The label is the first token joined with the column just before the
						// temperature. With index 3, "MB CPU0 45C" gives "MB:CPU0#45C". With index
						// 2, only the first token is used.
						if (enterpriseTempIndex != 2) {
							key= l[0]+":"+l[enterpriseTempIndex-2];
						} else {
							key = l[0];
						}

                        key = currKey +key+"#"+l[enterpriseTempIndex-1];

                        // strip the unit from the temperature
                        if (key.endsWith("C") || key.endsWith("c") ||
                        	key.endsWith("F") || key.endsWith("f") 
                        	) {

                            key = key.substring(0, key.length()-1);
                        }
                        values.add(key);
                    }
                } else {
                    // Location first, temperature in the second or
                    // third column
                    StringTokenizer tokens = new StringTokenizer(value);
                    // With two tokens the second is the value; with more tokens the third is. For
                    // example, "T1 amb 30" gives "T1#30".
                    int count = tokens.countTokens(); 
                    if( count >= 2 ) {
                        String part1= tokens.nextToken();
                        if( count == 2 ) {
                            String part2= tokens.nextToken();
                            values.add(part1+"#"+part2);
                        } else {
                            tokens.nextToken();
                            String part2= tokens.nextToken();
                            values.add(part1+"#"+part2);
                        }
                    }
                }
            } else if( isFan ) {
                StringTokenizer tokens = new StringTokenizer(value);
                int count = tokens.countTokens(); 
                // The status is read at the one-based index found in the title row. With index 3,
                // "FT0 F0 okay" gives "FT0:F0#100". Only okay, Ok, [NO_FAULT] and self-regulating
                // map to 100.
                if( enterpriseFanStatusIndex > 0 ) {
                    if( tokens.countTokens() >= enterpriseFanStatusIndex ) {
                        String[] l = new String[tokens.countTokens()];
                        int j = 0;
                        while( tokens.hasMoreTokens() ) {
                            l[j]= tokens.nextToken();
                            j++;
                        }
                        String status = l[enterpriseFanStatusIndex-1];
                        String valueStr = "0";

						if (status.equalsIgnoreCase("okay") || status.equalsIgnoreCase("Ok")
							|| status.equalsIgnoreCase("[NO_FAULT]")  || status.equalsIgnoreCase("self-regulating"))  {

                            valueStr = "100";
						}

                        values.add(l[0]+":"+l[1]+"#"+valueStr);
                    }
                } else {
                    // location first, status last
                    if( count >= 2 ) {
                        String part1= tokens.nextToken();
                        for( int i1 = 1; i1 < count -1; i1++ ) {
                            tokens.nextToken();
                        }
                        String part2= tokens.nextToken();
                        String val = part1+"#";
                        if( part2.equalsIgnoreCase("Ok") ||
                            part2.equalsIgnoreCase("[NO_FAULT]") ){
                            val = val + "100";
                        } else {
                            val = val + "0";
                        }
                        values.add(val);
                    }
                }
            } else if( isPowerSupply ) {
                // Outside the legacy format, only two-token lines whose first token starts with
                // "ps" in any case are used. For example, "ps0 okay" gives "ps0#100".
                if( inLegacyPsStatus != true ) {
                    StringTokenizer tokens = new StringTokenizer(value);
                    int count = tokens.countTokens(); 
                    // if we have 2 tokens only, then token 0 is the
                    // supply and token 1 is the status
                    if( count == 2 ) {
                        String part1 = tokens.nextToken();
                        // Locations are e.g. ps0 ps1 ..
                        if( part1.toLowerCase().startsWith("ps")) {
                            String part2= tokens.nextToken();
                            String key = part1+"#";
                            if( part2.equalsIgnoreCase("OK") ||
                                part2.equalsIgnoreCase("okay") ||
                                part2.equalsIgnoreCase("[NO_FAULT]") ) {
                                key = key + "100";
                            } else {
                                key = key + "0";
                            }
                            values.add(key);
                        }
                    }
                } else {
                    StringTokenizer tokens = new StringTokenizer(value);
                    int count = tokens.countTokens(); 
                    if( count >= 2 ) {
                        // We have a couple of different formats
                        if( value.indexOf("[") >= 0 && count >= 6 ) {
                            String loc = "";
                            for( int j = 0; j < count -5; j++ ) {
                                String val = tokens.nextToken();
                                loc = loc +val + " ";
                            }
                            String part1 = loc.trim();
                            String part2 = tokens.nextToken();
                            if( part2.equalsIgnoreCase("[NO_FAULT") ) {
                                part1 = part1+"#"+"100";
                            } else {
                                part1 = part1+"#"+"0";
                            }
                            values.add(part1);
                        } else if( value.indexOf("[") >= 0 && count <= 4 ) {
                            // A lone "]" is joined to the previous token,
                            // the status is the second last token.
                            String loc = "";

                            // A token that is exactly "]" is glued onto the token before it. For
                            // example, "PS0 [OK ] 12" becomes [PS0, [OK], 12]. The second last
                            // item is the status, and everything before it is the location, giving
                            // "PS0#100".
                            ArrayList nl = new ArrayList();
                            for( int j = 0; j < count; j++ ) {
                                String val = tokens.nextToken();
                                if( val.equals("]") ) { 
                                    String tmp = (String) nl.get(nl.size()-1);
                                    tmp = tmp + val;
                                    nl.set(nl.size()-1, tmp);
                                } else {
                                    nl.add(val);
                                }
                            }
                            String part2 = (String) nl.get(nl.size()-2);
                            for( int j = 0; j < nl.size()-2; j++ ) {
                                String val = (String) nl.get(j);
                                loc = loc +val+" ";
                            }
                            String part1 = loc.trim();
                            part1 = part1+"#";
                            if( part2.equalsIgnoreCase("Ok") ||
                                part2.equalsIgnoreCase("[OK]")) {
                                part1 = part1 + "100";
                            } else {
                                part1 = part1 + "0";
                            }
                            values.add(part1);
                        } else {

                            // If the PS status Column is defined, we try and use this definition
                            // before trying to derive the PS status from parsing.
                            String loc = "";
                            if( powerSupplyStatusColIndex > 0 ) {
                                String part1 = tokens.nextToken();
                                String part2 = "";
                                part1 = part1+"#";
                                int pos = 1;
                                while( true ) {
                                    // lines without the status column are skipped
                                    if( !tokens.hasMoreTokens() ) {
                                        continue nextLine;
                                    }
                                    part2 = tokens.nextToken();
                                    if (pos == powerSupplyStatusColIndex ) {
                                        break;
                                    }
                                    pos++;
                                }
                                if( part2.equalsIgnoreCase("Good") ||
                                    part2.equalsIgnoreCase("ok") ||
                                    part2.equalsIgnoreCase("Okay")  ) {

                                    part1 = part1+"100";
                                } else {
                                    part1 = part1+"0";
                                }
                                values.add(part1);
                            } else {
                                // Status is the last token, everything before it
                                // is the location.
                                for( int j = 0; j < count - 1; j++ ) {
                                    String val = tokens.nextToken();
                                    if( j == count - 2 && j != 0) {
                                        // a purely numeric second last token
                                        // is left out of the location
                                        boolean isNumber = false;
                                        try {
                                            Integer.parseInt(val);
                                            isNumber = true;
                                        } catch (Exception e) {}
                                        if( !isNumber ) {
                                            loc = loc +val +" ";
                                        }
                                    } else {
                                        loc = loc +val +" ";
                                    }
                                }

                                String part1 = loc.trim();
                                String part2 = tokens.nextToken();
                                part1 = part1+"#";
                                if( part2.equalsIgnoreCase("Ok") ) {
                                    part1 = part1+"100";
                                } else {
                                    part1 = part1+"0";
                                }
                                values.add(part1);
                            }
                        }
                    }
                }
            } else if( isDiskHdd ) {
                // In the status sub-format, only two-token lines whose name starts with "hdd", or
                // contains "/hdd" or "hdd/" (any case), are used. For example, "HDD0 present"
                // gives "HDD0#100".
                if( inDiskStatusSection ) {
                    StringTokenizer tokens = new StringTokenizer(value);
                    int count = tokens.countTokens(); 
                    if( count == 2 ) {
                        String part1 = tokens.nextToken();
                        String part15 = part1.toLowerCase();
                        if( part15.startsWith("hdd") ||
                            (part15.indexOf("/hdd") >= 0) ||
                            (part15.indexOf("hdd/") >= 0)) {

                            String part2= tokens.nextToken();
                            String key = part1+"#";
                            if( part2.equalsIgnoreCase("OK") ||
                                part2.equalsIgnoreCase("okay") ||
                                part2.equalsIgnoreCase("present") ) {
                                key = key + "100";
                            } else {
                                key = key + "0";
                            }
                            values.add(key);
                        }
                    }
                } else {
                    // Column title rows mention both "LED" and "Presence". A "Fault LED" column
                    // adds one field between each label and its status, so the flag changes how
                    // the fields are paired below.
                    if (value.indexOf("LED") >= 0 && value.indexOf("Presence") >= 0) {
                        if (value.indexOf("Fault LED") >= 0) { 
                            hasFaultLED = true;
                        }
                        continue;
                    }									
                    // Need to handle the second part of the Disk section,
                    // values are separated by ":" or "]" and may start with "["
                    StringTokenizer tokens = new StringTokenizer(value, ":]");
                    ArrayList nl = new ArrayList();
                    while( tokens.hasMoreTokens() ) {
                        String val = tokens.nextToken();
                        val = val.trim();
                        if( val.startsWith("[") ) {
                            val = val.substring(1);
                        }
                        nl.add(val);
                    }

                    int len = nl.size();
                    for (int i2 = 0; i2 < len; i2++) {
                        String part1 = "";
                        String part2 = "";	

                        // A line with exactly three fields produces one entry, with the label in
                        // the first field and the status in the third.
                        if (len == 3) {
                            part1 = ((String) nl.get(0));
                            part2 = ((String) nl.get(2));
                        } else {
                            // a trailing label without its status field gives no entry
                            if (i2 + (hasFaultLED ? 2 : 1) >= len) {
                                break;
                            }
                            part1 = ((String) nl.get(i2));
                            if (!hasFaultLED) {
                                part2 = ((String) nl.get(i2+1));
                            } else {
                                part2 = ((String) nl.get(i2+2));
                            }
                            // This increment plus the loop increment step over one label/status
                            // pair. From the four-field example, this gives "DISK 0#100" and "DISK
                            // 1#-5".
                            i2++;
                        }

                        // An empty slot gets -5, kept apart from 0 for a failed status and 100 for
                        // OK, NO_FAULT or OFF.
                        if( part2.equalsIgnoreCase("empty") ) {
                            // indicates an empty slot
                            values.add(part1+"#"+"-5");
                        } else if( part2.equalsIgnoreCase("Ok") ||
                            part2.equalsIgnoreCase("NO_FAULT") ||
                            part2.equalsIgnoreCase("OFF")  ) {

                            values.add(part1+"#"+"100");
                        } else {
                            values.add(part1+"#"+"0");
                        }

                        // only one entry is taken from these lines
                        if ((len == 3) || hasFaultLED) {
                            break;
                        }	
                    }
                }
            } 
        } else {
            // Voltage, current and LED lines: the first two tokens form
            // the label, the third is the value.
            StringTokenizer tokens = new StringTokenizer(value);
            int count = tokens.countTokens(); 
            if( count >= 3 ) {
                String part1 = tokens.nextToken();
                String part2 = tokens.nextToken();
                String part3 = tokens.nextToken();
                // Generate the canonical form
                String key = part1+":"+part2;
                key = key + "#";
                key = key + part3;
                // `countTokens` here counts only the tokens left after the first three. Only the
                // fourth token is appended after "^", and anything beyond it is dropped.
                if( tokens.countTokens() > 0 ) {
                    // extra status value
                    key = key + "^";
                    key = key + tokens.nextToken();
                }
                values.add(key);
            }
		}
        }

        if( isSystemFaults ) {
            // For system faults the list holds only this count, as a `Double` rather than a
            // string. For example, three "Detected" lines give [3.0].
            values.add(new Double(sum));
        }
        // An empty list means the section was not found or none of its lines matched the parse
        // rule.
        return values;
    }
}
