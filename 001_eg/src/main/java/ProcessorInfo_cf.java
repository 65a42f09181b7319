/*
 * Collects processor configuration measures by running system commands and parsing their text
 * output. computeMeasures first runs a cstm pipeline and hands each line containing "FRU Name:
 * Processor" to the three-argument getProcessorInfo, which scans forward and adds one measure row
 * keyed by the processor id. If no such line appears, it falls back to machinfo lines filtered by
 * egrep, where each "Clock speed =" line starts a block parsed by the four-argument overload. Both
 * overloads return the position they reached so the caller's loop continues from there. Each calls
 * getVersion, which runs getconf and maps its numeric output through a fixed switch, when it
 * completes a row.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ProcessorInfo_cf extends GenericTest
{
    /**
     * Used by getVersion; computeMeasures creates its own local instance instead.
     */
    EgUtilities egu = null;
    public ProcessorInfo_cf( String args[] )
    { 
        super(args);
        // Declares the measure count; the rows built below hold eight values.
        setMeasureCount(9);
		setConfigInfoTestFlag(true);
        egu = EgUtilities.createInstance();
    }
    
    /**
     * Runs the command and parses only the first output line as an int. It returns "-" on empty
     * output, and "Unknown" for any code not listed. A non-numeric first line throws
     * NumberFormatException, which computeMeasures' catch turns into configError.
     */
    private String getVersion( String s )
    {
        ArrayList cmdOP = egu.getCommandOutputLines(s,true);
        if (cmdOP.size() <= 0) return "-";
        int ver = Integer.parseInt(((String)cmdOP.get(0)).trim());
        switch( ver )
        {
            case 523 :
                return "HP PA-RISC 1.0";
            case 524 :
                return "Motorola MC68020";
            case 525 :
                return "Motorola MC68030";
            case 526 :
                return "Motorola MC68040";
            case 528 :
                return "HP PA-RISC 1.1";
            case 529 :
                return "HP PA-RISC 1.2";
            case 532 :
                return "HP PA-RISC 2.0";
            case 768:
                return "Itanium® Revision";
            default :
                return "Unknown";
        }
    }

    
    /**
     * Reads lines from index, taking clock speed, vendor and family lines in any order until the
     * first line that is none of these. A row is built only if that stopping line is the processor
     * model line. Running past the end of o throws IndexOutOfBoundsException, which the caller's
     * catch handles.
     */
    private int getProcessorInfo(int index, ArrayList o, String mName, String mArch)
    {
        String line = null;
        StringTokenizer st = null;
        
        ArrayList d = new ArrayList();
        
        String fre = "";
        String mem = null;
        String mod = null;
        String speed=null;
        String family=null;
// Clock speed = 1328 MHz
// processor family: 768
// processor model: 32 (1.3)
// vendor information = "GenuineIntel"

        while(true)
        {
            line = ((String)o.get(index)).trim();
            index++;
            if(line.startsWith("Clock speed ="))
            {
                // "Clock speed = 1328 MHz" splits on '=' into "Clock speed " and " 1328 MHz", so
                // fre becomes "1328 MHz".
                st = new StringTokenizer(line,"=");
                if(st.hasMoreTokens())
                {
                    st.nextToken();
                    fre = st.nextToken().trim();
                }
                else
                {
                   fre = "-";
                }
            }
            else if(line.startsWith("vendor information ="))
            {
                st = new StringTokenizer(line,"=");
                if(st.hasMoreTokens())
                {
                    st.nextToken();
                    mem = st.nextToken().trim();
                    int s=mem.indexOf("\"");
                    int e=mem.lastIndexOf("\"");
                    // The vendor value keeps only the text between its first and last double
                    // quote; unquoted values are kept whole after trimming.
                    if(s != -1 && e != -1)
                    {
                        mem = mem.substring(s+1,e);
                    }
                }
                else
                    mem = "-";
            }
            else if(line.startsWith("processor family:"))
            {
                st = new StringTokenizer(line,":");
                if(st.hasMoreTokens())
                {
                    st.nextToken();
                    mod= st.nextToken().trim();
                }
                else
                    mod = "-";
            }
            else
                break;
        }
        // index already points past this stopping line, whether or not it was a model line.
        if(line.startsWith("processor model:"))
        {
            st = new StringTokenizer(line,":");
            if(st.hasMoreTokens())
            {
                st.nextToken();
                family =st.nextToken().trim();
            }
            else
                family = "-";
            speed = getVersion("/usr/bin/getconf _SC_CPU_VERSION");
            // Compute the config measures.
            d.add(mArch);               // 0: machine architecture
            // Slots 1 and 3 are always "-" in this path.
            d.add("-");
            d.add(mod);                 // 2: processor family
            d.add("-");
            d.add(mem);                 // 4: vendor
            d.add(fre);                 // 5: Frequency
            d.add(family);              // 6: processor model
            d.add(speed);               // 7: cpu version
            addNewMeasure(mName, d);
        }
        return index;
    }

    /**
     * Scans from index, remembering the id from the FRU line and the manufacturer and product name
     * lines. When it reaches the Cpu Speed line it builds the row and stops. id defaults to "_" if
     * no FRU line yields one, and the row is added under that id.
     */
    private int getProcessorInfo(int index, ArrayList o, String mName)
    {
        int offset = index;
        String id = "_";
        String prod = null;
        String speed=null;
        String manu=null;
        int res=0;
        ArrayList d = new ArrayList();
        //FRU Name: Processor 0 \\n   Manufacturer : Part not specified \\n\""
    //,"Product Name : Part name unknown\\n\", "Cpu Speed    : 900 MHz\\n\"]\n"      
        while(true)
        {
            String t = ((String)o.get(offset)).trim();
            offset++;
            // indexOf > 0 rather than >= 0, so the marker only matches when some text precedes it
            // on the trimmed line, the same test computeMeasures uses.
            if( (res = t.indexOf("FRU Name: Processor")) > 0)
            {
                int n = t.lastIndexOf(" ",res);
                String tval= null;
                if(n > res)
                {
                     tval = t.substring(res,n);
                }
                else
                {
                    tval = t.substring(res);
                }
                // The id is the second ':'-separated field of the text from the marker onward, cut
                // at its last space and trimmed; with no space the id stays unchanged.
                StringTokenizer st = new StringTokenizer(tval,":");
                if(st.hasMoreTokens())
                {
                    st.nextToken();
                    String m=st.nextToken();
                    int st1 = m.lastIndexOf(" ");
                    if(st1 >= 0)
                         id = m.substring(0,st1).trim();                 
                }
            }
            else if( (res = t.indexOf("Manufacturer :")) >= 0) 
            {
                StringTokenizer st = new StringTokenizer(t,":");
                if(st.countTokens() > 1)
                {
                    st.nextToken();
                    manu=st.nextToken().trim();
                }
                else
                    manu = "-";
            }
            else if( (res = t.indexOf("Product Name : ")) >= 0)
            {
                StringTokenizer st = new StringTokenizer(t,":");
                if(st.countTokens() > 1)
                {
                    st.nextToken();
                    prod =st.nextToken().trim();
                 }
                 else
                     prod = "-";
             }
             else if( (res = t.indexOf("Cpu Speed    : ")) >= 0)
             {
                 StringTokenizer st = new StringTokenizer(t,":");
                 if(st.countTokens() > 1)
                 {
                     st.nextToken();
                     speed = st.nextToken().trim();
                }
                else
                    speed = "-";

// update the info here and then add it to the results.
                String ver=getVersion("/usr/bin/getconf _SC_CPU_VERSION");         
                // Slot 0 receives mName, which computeMeasures passes the uname -m architecture;
                // manufacturer goes in slot 4 and clock speed in slot 5.
                d.add(mName);
                d.add(prod);
                d.add("-");
                d.add("-");
                d.add(manu);
                d.add(speed);       // Clock speed
                d.add("-");
                d.add(ver);         // cpu version
                break;
            }
        }
        // If no Cpu Speed line is reached, reading past the end throws before this line, so no row
        // is added.
        addNewMeasure(id, d);
        return offset;
    }
    
    public void computeMeasures(Hashtable h)
    {
        // Agentless runs produce no measures here.
        if( meAgentless ) return;
         
        String cmd = null;
        EgUtilities egu = null;
        ArrayList cpuInfo = new ArrayList();
        int size = 0;
        String mArch= null;
        
        egu = EgUtilities.createInstance();

        try
        {
            boolean found = false;       
            // The info request is piped into /usr/sbin/cstm, and each output line becomes one list
            // element.
            cmd = "echo 'selclass qualifier system;info;wait;infolog' | /usr/sbin/cstm";
            cpuInfo = egu.getCommandOutputLines(cmd);
            if(cpuInfo != null && cpuInfo.size() >0) size = cpuInfo.size();
            int index = 0;
            
            cmd = "uname -m";
            ArrayList cpuInfoMC = egu.getCommandOutputLines(cmd);
            // Only the first output line of uname -m is used; "-" when the command prints nothing.
            if(cpuInfoMC != null && cpuInfoMC.size() >0) mArch = (String)cpuInfoMC.get(0);
            else mArch = "-";

            while(index < size)
            {
                String t = ((String)cpuInfo.get(index)).trim();
                if((t.indexOf("FRU Name: Processor")) > 0)
                {
                    // The helper's return value replaces index, and the index++ below then
                    // advances one further line.
                    index = getProcessorInfo(index,cpuInfo,mArch);
                    found = true;
                }
                index++;
            }
            // Finding at least one processor block skips the machinfo fallback entirely. An
            // exception in this block sets configError and returns, which also skips the fallback.
            if(found) return;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            configError = true;
            return;
        }
        
        int index=0;
        int cpuCount = 0;
        String t = null;
        try
        {
            // egrep keeps only the four line kinds the four-argument overload recognises.
            cmd = "/usr/contrib/bin/machinfo | egrep 'Clock speed|processor family:|processor model:|vendor information ='";
            cpuInfo = egu.getCommandOutputLines(cmd);
            if(cpuInfo == null ||  cpuInfo.size() == 0) 
            {
                configError = true;
                return;
            }
            size = cpuInfo.size();
            while(index < size)
            {
                t = ((String)cpuInfo.get(index)).trim();
		System.out.println( "Itanium calling-****-- :" + t +":");
                if( t.startsWith("Clock speed =") )
                {
			System.out.println( "Itanium calling---" );
                    // Processors are labelled "Processor 0", "Processor 1" and so on, in the order
                    // their clock speed lines appear.
                    index = getProcessorInfo(index, cpuInfo,"Processor "+cpuCount, mArch);
                    cpuCount++;
                }
                index++;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            configError = true;
            return;
        }   
    }

    /**
     * Runs computeMeasures once with an empty table, passing the command-line arguments to the
     * constructor.
     */
    public static void main(String a[]) throws Exception
    {
        Hashtable h = new Hashtable();
        ProcessorInfo_cf m = new ProcessorInfo_cf(a);
        m.computeMeasures(h);
    }
}
