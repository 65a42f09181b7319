/*
 * Collects per-component performance metrics for an application server home by running its
 * bin/dmstool command, cutting the XML dump down to its pdml blocks and walking the result with
 * DOM tree walkers. getMetrics is the entry point: createXMLDocument decides from a per-home
 * timestamp whether to rerun the dump, createXMLSource writes the filtered dump to a temp file
 * named after the home, parseXMLSource reads that file back, and getRequiredMetrics runs the
 * servlet, JSP or EJB collector on each "oc4j" statistics node. Results are keyed by colon-joined
 * segments running from the pdml id down to the component name. Static hashtables shared by every
 * instance hold the last dump time per home and cached dcmctl statuses per instance, and
 * getMetrics is static synchronized so calls through it run one at a time. A separate status path
 * runs dcmctl getState and reports false when a component of type ohs is down, refreshing at most
 * every five minutes.
 */
import com.egurkha.util.EgStreamReaderThread;
import com.egurkha.util.EgUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.InputSource;

/**
 *
 * This java class extends the FGenericTest
 * class and is used to get OC4J related metrics.
 *
 */
public class FEgO9iAS extends FGenericTest{

    /**
     * Home path from the latest getMetrics call; getMetrics sets it before use and passes it down
     * as an argument, so between calls it only holds the last home seen.
     */
    private static String s_oraHome = null;
    /**
     * Maps each home path to the System.currentTimeMillis() of its last successful dump;
     * createXMLDocument seeds a missing home with 0 so that home's first call always dumps.
     */
    private static Hashtable ht_home_dmsmsr_time = new Hashtable();
    /**
     * Maps an instance path to a Hashtable whose keys are "component:OC4J" or "component:ohs" and
     * whose values are status text, filled by getCompsStatusUsingTool.
     */
    private static Hashtable ht_status_comp = new Hashtable();
    /**
     * Maps an instance path to the time of its last successful dcmctl run, letting getStatusInfo
     * reuse cached statuses for five minutes.
     */
    private static Hashtable ht_status_comp_time = new Hashtable();
	/**
	 * Directory for the per-home dump files; createXMLSource writes and parseXMLSource reads the
	 * same fmetrics_<home>.xml name built under it.
	 */
	private static String s_tmpDir = EgInstallInfo.getInstallDir ()+"/tmp";
	/**
	 * Shared command-running helper, created lazily in both the constructor and getMetrics so that
	 * static calls work even when no instance was ever built.
	 */
	private static EgUtilities egutil = null;
    /**
     * Method-name prefixes matched with startsWith in getEjbMetrics; metrics from methods with the
     * four lifecycle prefixes get "prefix." in front of their names, while ejbPostCreate metrics
     * keep their bare names.
     */
    private static final String ejbActivate = "ejbActivate";
    private static final String ejbPassivate = "ejbPassivate";
    private static final String ejbCreate = "ejbCreate";
    private static final String ejbRemove = "ejbRemove";
    private static final String ejbPostCreate = "ejbPostCreate";
    private static final String dot = ".";
    private static final String pipe = "|";

    public FEgO9iAS(String[] args)
    {
        super(args);
        fixedTestPeriod = true;
		// Only the first constructor or getMetrics call creates the helper; every later one reuses
		// the static instance.
		if(egutil == null)
			egutil = EgUtilities.createInstance();
    }// End of the Constructor FEgO9iAS.

    /**
     *
     * Return all of OC4J metrics data in a Hashtable.
     * @param oraHome Oracle stand alone home path.
     * @param instance Kind of objects to collect: ejbs, servlets or jsps.
     * @param arraymetrics Array of String for all of the metrics
     * required and e.g. arraymetrics ={"name1"}.
     * @param periodInMillisSecs Collection interval, the unit is millisecond.
     * @param address dmstool address
     * @return Hashtable containing of all of the metrics data.
     */
    protected synchronized static Hashtable getMetrics(String oraHome, String instance, String[] arraymetrics, long periodInMillisSecs, String address){
		// getMetrics can run before any constructor, so it creates the helper itself if needed.
		if(egutil == null)
			egutil = EgUtilities.createInstance();
        Document doc = null;

        // Recorded in the static field; the helpers below still receive it as an argument.
        s_oraHome = oraHome;
        // Either refreshes the dump file or, when the last dump is recent enough, leaves the
        // existing file in place; a failed refresh stops here with null.
        if(!createXMLDocument(s_oraHome, periodInMillisSecs, address))
            return null;
        // Parsing runs on every call, including when the file was kept from an earlier dump, so
        // calls within one refresh window read the same snapshot.
        doc = parseXMLSource(s_oraHome);
        if(doc == null)
            return null;

        // instance carries the object kind, compared ignoring case against "ejbs", "servlets" and
        // "jsps"; any other value matches no collector and the result is null.
        Hashtable metrics = getRequiredMetrics(doc,s_oraHome,instance,arraymetrics);
        if(doc != null)
            doc = null;
        return metrics;
    }

    /**
     * Reports whether an instance is usable: false when dcmctl can't be run or parsed, when no
     * status table is cached under the instance, or when any "ohs" component reads "down"; true
     * otherwise.
     */
    private static boolean getStatusInfo(String instance)
    {
        // A new instance starts at time 0, so its first call always runs dcmctl.
        if(!ht_status_comp_time.containsKey(instance))
            ht_status_comp_time.put(instance,new Long(0));
        long curtime = System.currentTimeMillis();
        // Statuses are refreshed only after 300*1000 ms, five minutes; e.g. with a last run at
        // 1,000,000 ms the next dcmctl run happens at or after 1,300,000 ms.
        if((curtime - ((Long)ht_status_comp_time.get(instance) ).longValue()) >= 300*1000L)
        {
			// On failure the timestamp is not advanced, so the next call tries again instead of
			// waiting five minutes.
			if(!getCompsStatusUsingTool(instance))
                return false;
            ht_status_comp_time.put(instance,new Long(curtime));
        }

        // The lookup ignores case, unlike the exact key used for the timestamp table; if several
        // keys match, the last one enumerated wins.
        Enumeration e = ht_status_comp.keys();
        Hashtable statusvals = null;
        while(e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            if(key.equalsIgnoreCase(instance))
                statusvals = (Hashtable) ht_status_comp.get(key);
        }
        if(statusvals == null)
            return false;

        Enumeration e1 = statusvals.keys();
        String  key1 = null;
        while(e1.hasMoreElements())
        {
            key1 = (String) e1.nextElement();
            int ix = 0;
            // Keys have the form "name:TYPE" and only the text after the last colon is tested;
            // e.g. "web1:ohs" with status " Down " returns false, while "web1:OC4J" with "Down"
            // leaves the result unchanged.
            if ((ix = key1.lastIndexOf(":")) != -1)
            {
                if ((key1.substring(ix + 1).equalsIgnoreCase("ohs")) && ((String)statusvals.get(key1)).trim().equalsIgnoreCase("down"))
                    return false;
            }
        }
        key1 = null;
        return true;
    }


    /**
     * Runs <instance>/dcm/bin/dcmctl getState -v and parses its fixed-width table into a fresh
     * status table stored under the instance, replacing the previous table only when parsing
     * succeeds.
     */
    private static boolean getCompsStatusUsingTool(String instance)
    {
        int iheader_found = 0;
        int ssize;
        String keyvalue ;
        String colvalue;
        Hashtable statusvalues = new Hashtable();

		ArrayList outputlines = egutil.getExecOutputLines(instance + "/dcm" + "/bin/dcmctl getState -v");
        // A result with fewer than two elements is treated as a failed run and nothing is cached.
        if (outputlines == null || outputlines.size() < 2)
        {
            return false;
        }
        // Element 0 is read as the command's output lines, one string per line.
        ArrayList line = (ArrayList) outputlines.get(0);
        if (line == null) return false;
        if (line.size() == 0) return false;
        ssize = line.size();

        String keyvaluename = "";
        try
        {
            for (int i = 0; i < ssize; i++)
            {
                String getline = (String) line.get(i);
                // Rows are parsed only after the separator line has been seen; because the
                // separator check comes after parsing, the separator line itself and the column
                // headers above it are skipped.
                if (iheader_found != 0)
                {
                    // Columns are fixed: characters 4 to 27 hold the component name, 28 to 41 the
                    // type and 42 to 55 the status; a data line shorter than 56 characters throws,
                    // which the catch turns into a false return with nothing cached.
                    keyvalue = getline.substring(28, 42).trim();
                    if (keyvalue.equalsIgnoreCase("oc4j"))
                    {
                        keyvaluename = getline.substring(4, 28).trim();
                        colvalue = getline.substring(42, 56).trim();
                        // The type match ignores case, but the stored suffix is always upper-case
                        // "OC4J".
                        statusvalues.put(new StringBuffer(keyvaluename).append(":").append("OC4J").toString(), colvalue);
                    }
                    if (getline.substring(28, 42).trim().equalsIgnoreCase("ohs"))
                    {
                        keyvaluename  = getline.substring(4, 28).trim();
                        colvalue = getline.substring(42, 56).trim();
                        // Stored with the lower-case "ohs" suffix, the one getStatusInfo checks.
                        statusvalues.put(new StringBuffer(keyvaluename).append(":").append("ohs").toString(), colvalue);
                    }
                }
                if (getline.indexOf("===========") >= 0)
                    iheader_found = 1;
            }
        }
        catch(Exception execption)
        {
            System.out.println(new StringBuffer().append("Error in dcmctl process").append(execption).toString());
            return false;
        }

        // Reached only when every line parsed; the old table for this instance is replaced
        // wholesale, so components that vanished from the output are dropped.
        ht_status_comp.put(instance,statusvalues);
        statusvalues = null;
        return true;
    }

    /**
     * Throttles dumps per home: dmstool reruns only when at least 90% of the collection interval
     * has passed since the last successful dump; otherwise the existing temp file is left for
     * parseXMLSource.
     */
    private static boolean createXMLDocument(String oraHome, long collectionInterval, String address)
    {
        if(!ht_home_dmsmsr_time.containsKey(oraHome))
            ht_home_dmsmsr_time.put(oraHome,new Long(0));

        long curtime = System.currentTimeMillis();
        // Example: with a 60,000 ms interval the threshold is 54,000 ms, so a dump at t=0 is
        // reused by a call at t=50,000 and replaced by one at t=55,000; the 10% slack lets a call
        // arriving slightly early still get fresh data.
        if((curtime - ((Long)ht_home_dmsmsr_time.get(oraHome)).longValue()) >= collectionInterval*0.9)
        {
            if(!createXMLSource(oraHome, address))
                return false;
            // The time is recorded only after a successful dump, so a failure is retried on the
            // next call.
            ht_home_dmsmsr_time.put(oraHome,new Long(curtime));
        }

        return true;

    }

    /**
     *
     * Executing Oracle dmstool command and Push the metrics data
     * to the files.
     * @param oraHome oracle stand alone home path.
     */
    private static boolean createXMLSource(String oraHome, String address)
    {
        BufferedWriter writer = null;
        PrintWriter out = null;

        try
        {
            // Colons, backslashes and slashes become underscores so the home path fits in one file
            // name; e.g. "C:\app\home" gives fmetrics_C__app_home.xml. parseXMLSource repeats the
            // same mapping, and the two must stay in step.
            String oraHomeNm = oraHome.replace(':','_');
            oraHomeNm = oraHomeNm.replace('\\','_');
            oraHomeNm = oraHomeNm.replace('/','_');
            File instanceFile = new File(new StringBuffer().append(s_tmpDir).append("/fmetrics_").append(oraHomeNm).append(".xml").toString());
                   // Opening the writer truncates any earlier dump, so when both dmstool runs fail
                   // the file is left empty and the method returns false.
                   writer = new BufferedWriter(new FileWriter(instanceFile));

            out = new PrintWriter(writer);

            ArrayList result_al = null;
            boolean validData = false;

            // With a non-blank address, dmstool first dumps from that address; if that output is
            // not valid, the plain local dump is tried as a fallback.
            if(address!=null && address.trim().length() > 0)
            {
				result_al = egutil.getExecOutputLines(oraHome+ "/bin/dmstool -dump format=xml -address "+address);
                System.out.println("FEgO9iAS createXMLSource oraHome:"+oraHome+" result_al:"+result_al+" currentTime:"+new Date());
                validData = isValidData(result_al);
            }
            if(!validData)
            {
				result_al = egutil.getExecOutputLines(oraHome + "/bin/dmstool -dump format=xml");
                System.out.println("FEgO9iAS createXMLSource oraHome1:"+oraHome+" result_al:"+result_al+" currentTime:"+new Date());
                 validData = isValidData(result_al);
                if(!validData)
                {
                    out.close();
                    return false;
                }
            }
            // Element 0 holds the dump's output lines, one string per line.
            ArrayList arrlst = (ArrayList) result_al.get(0);
            String  str = "";
            boolean bln_tag_found = false;

            // A single wrapper element encloses all copied blocks, giving the file one root even
            // when the dump holds several pdml documents; getRequiredMetrics looks this element up
            // by name.
            out.println("<ora9iasOC4Jmetrics>");
            for(int i=0; i< arrlst.size(); i++)
            {
                str = (String) arrlst.get(i);
                // Only blocks whose opening line contains both "<pdml" and "name=" are copied,
                // from that line through the next line containing "</pdml>"; lines outside such
                // blocks are dropped.
                if((str.indexOf("<pdml") != -1) && (str.indexOf("name=") != -1))
                {
                    bln_tag_found = true;
                    out.println(str);
                }
                if(bln_tag_found)
                {
                    // The inner loop copies the block body up to and including the closing line.
                    for(int j=i+1;j<arrlst.size();j++)
                    {
                        str = (String) arrlst.get(j);
                        if(str.indexOf("</pdml>") != -1)
                        {
                            out.println(str);
                            bln_tag_found = false;
                            // Together with the loop's own i++, scanning resumes on the line
                            // right after "</pdml>".
                            i = j;
                            break;
                        }
                        else
                            out.println(str);
                    }
                }
            }
            out.println("</ora9iasOC4Jmetrics>");
            out.flush();
            out.close();
            out = null;
            writer.close();
            writer = null;
            return true;
        }
        catch(Exception ex)
        {
            // On any failure both writers are closed quietly and false is returned, so getMetrics
            // returns null for this call.
            if(out != null)
            {
                try
                {
                    out.close();
                    out = null;
                }
                catch(Exception e) {}
            }
            if(writer != null)
            {
                try
                {
                    writer.close();
                    writer = null;
                }
                catch(Exception e) {}
            }
            ex.printStackTrace();
            return false;
        }
    }

    /**
     *
     * Execute the Window command like DOS command.
     * @param command Exection command.
     * @return Arraylist
     */
    private static ArrayList executeWindowsCommand(String command)
    {
        // Runs a command through Runtime.exec, starts an EgStreamReaderThread on each of stdout
        // and stderr, waits for the process to end, then returns the stdout data only when the
        // stderr data is empty; any stderr data means null.
        Process proc = null;
        Runtime rt = Runtime.getRuntime();
        EgStreamReaderThread egis = null;
        EgStreamReaderThread egerr = null;
        ArrayList response = null;
        ArrayList hs = null;

        try
        {
            // Runtime.exec splits this single string on whitespace and starts the program
            // directly, with no shell involved.
            proc = rt.exec(command);
            egis= new EgStreamReaderThread(proc.getInputStream());
            egerr= new EgStreamReaderThread(proc.getErrorStream());
            egis.start();
            egerr.start();
            proc.waitFor();

            response =  egis.getData();
            hs = egerr.getData();

            if (hs.size() == 0){
                return response;
            }else{
                return null;
            }
        }catch(Exception ex){
            System.out.println("Error in Executing Windows Command:"+ex);
            ex.printStackTrace();
            return response;
        }finally{
            // destroy runs on every path, after the value to return has been taken.
            if (proc != null)
            {
                proc.destroy();
                proc = null;
            }
        }
    }

    /**
     *
     * Creating Document Object by giving the XML metrics source.
     * @param oraHome oracle stand alone home path.
     * @return Document XML document Object.
     */
    private static Document parseXMLSource(String oraHome)
    {
        Document doc = null;
        try
        {
           // Same file-name mapping as createXMLSource; if the two differ, the parse reads a
           // different or missing file.
           String oraHomeNm = oraHome.replace(':','_');
           oraHomeNm = oraHomeNm.replace('\\','_');
           oraHomeNm = oraHomeNm.replace('/','_');
           DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
           // Keep external entities out of the parsed metrics file
           try
           {
               // A DOCTYPE in the file makes parsing fail; parsers that don't support this feature
               // throw here, and the fallback then only leaves entity references unexpanded.
               f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
           }
           catch(ParserConfigurationException pce)
           {
               f.setExpandEntityReferences(false);
           }
           DocumentBuilder b = f.newDocumentBuilder();
           // The file is read as ISO-8859-1, which maps every byte to one character, so unusual
           // bytes in the dump can't cause a decoding error.
           doc = b.parse(new InputSource(new InputStreamReader(new FileInputStream(new StringBuffer().append(s_tmpDir).append("/fmetrics_").append(oraHomeNm).append(".xml").toString()),"ISO-8859-1")));
           if(doc != null)
               return doc;
           return null;
        }
        catch(Exception ex)
        {
		 // A missing or malformed file returns null, which getMetrics passes on unchanged.
		 System.out.println("Error in Parsing XML Source:"+ex);
		ex.printStackTrace();
            return null;
        }
    }

    /**
     *
     * Return corresponding metrics data by given Document Object, Oracle
     * stand alone home path and objects name, however the description will
     * show you the details.
     * @param doc A XML document Object.
     * @param oraHome oracle stand alone home path.
     * @param objects_kind can be ejbs, servlets and jsps, etc.
     * @param arraymetrics The array of all of the metrics' name;
     * @return Hashtable contains all of the instance datas.
     */
    private static Hashtable getRequiredMetrics(Document doc,String oraHome,String objects_kind,String[] arraymetrics)
    {
        // Walks every pdml child of the wrapper root, finds its statistics element and, for each
        // child named "oc4j", runs the collector for objects_kind and reads the instance name;
        // each result entry is re-keyed as "pdml id:instance name:entry key" into one table, and
        // an empty table becomes null.
        if (doc == null)
            return null;

        TreeWalker treeWalkerstatistics;
        TreeWalker treeWalkerstatistics2;
        Hashtable hashretvals = new Hashtable();
        Hashtable hashTable_t = new Hashtable();
        Hashtable oneapps_instances = null;
        Node nde;
        Node node;
        String pdml_id;
        String oc4j_name="";

        try
        {
            //Accept/get the doc root node
            NodeList nl = doc.getElementsByTagName("ora9iasOC4Jmetrics");
            // The wrapper element written by createXMLSource; if it is absent, root is null, the
            // walker can't be built and the catch leaves an empty result.
            Node root = nl.item(0);

            // Create TreeWalker
            treeWalkerstatistics = ((DocumentTraversal) doc).createTreeWalker(root, NodeFilter.SHOW_ELEMENT,null,false);

            // get the firstChild node for root = pdml
            nde = treeWalkerstatistics.firstChild();

            // Lets loop - traverse through tree
            if(nde != null)
            {
                do
                {
                    // Find <pdml>
                    if(((Element)nde).getTagName().equalsIgnoreCase("pdml"))
                    {
                        // The pdml id becomes the first segment of every key built from this
                        // block.
                        pdml_id = ((Element)nde).getAttribute("id");

                        treeWalkerstatistics2 = ((DocumentTraversal)doc).createTreeWalker(nde,NodeFilter.SHOW_ELEMENT,null,false);
                        node = treeWalkerstatistics2.firstChild();

                        // Moves the walker across siblings until it sits on the statistics
                        // element, so the firstChild that follows steps into statistics' children.
                        while(!((Element)node).getTagName().equalsIgnoreCase("statistics"))
                        {
                            node = treeWalkerstatistics2.nextSibling();
                            if (node == null)
                            {
                               break;
                            }
                        }

                        // Reset per block so that a block without an instance name doesn't reuse
                        // the previous block's name; such keys get "null" as their middle segment.
                        oc4j_name =null;

                        node = treeWalkerstatistics2.firstChild();
                        do
                        {
                             // Only children whose name attribute is exactly "oc4j" are examined;
                             // if a block holds several, the later one's results and name replace
                             // the earlier one's.
                             if(objects_kind.equalsIgnoreCase("servlets"))
                            {
                                if(((Element)node).getAttribute("name").equals("oc4j"))
                                    oneapps_instances = getServletMetrics(doc,oraHome,node,arraymetrics);
                            }
                            if(objects_kind.equalsIgnoreCase("jsps"))
                            {
                                if(((Element)node).getAttribute("name").equals("oc4j"))
                                    oneapps_instances = getJspsMetrics(doc,oraHome,node,arraymetrics);
                            }
                            if(objects_kind.equalsIgnoreCase("ejbs"))
                            {
                                if(((Element)node).getAttribute("name").equals("oc4j"))
                                    oneapps_instances = getEjbMetrics(doc,oraHome,node,arraymetrics);
                            }
                            // getOC4JName supplies the middle key segment; e.g. pdml id "p1", name
                            // "home" and servlet key "app:/ctx:S" give "p1:home:app:/ctx:S".
                            if(((Element)node).getAttribute("name").equals("oc4j"))
                                oc4j_name = getOC4JName(doc, node);
                        }while((node = treeWalkerstatistics2.nextSibling()) != null);
                        // The servlet and JSP collectors return lists of values and the EJB
                        // collector returns per-bean tables, hence three merge blocks; each clears
                        // oneapps_instances after merging a non-empty result so nothing carries
                        // into the next pdml block.
                        if(objects_kind.equalsIgnoreCase("servlets"))
                        {
                            if(oneapps_instances != null && oneapps_instances.size() != 0)
                            {
                                Enumeration e = oneapps_instances.keys();
                                while(e.hasMoreElements())
                                {
                                    String key = (String) e.nextElement();
                                    ArrayList arrdata = (ArrayList) oneapps_instances.get(key);
                                    String pkey = pdml_id+":"+oc4j_name+":"+key;
                                    hashretvals.put(pkey,arrdata);
                                    arrdata = null;
                                }
                                oneapps_instances = null;

                            }
                        }
                        if(objects_kind.equalsIgnoreCase("ejbs"))
                        {
                            if(oneapps_instances != null && oneapps_instances.size() != 0)
                            {
                                Enumeration e = oneapps_instances.keys();
                                while(e.hasMoreElements())
                                {
                                    String key = (String) e.nextElement();
                                    Hashtable asa = (Hashtable) oneapps_instances.get(key);
                                    String pkey = pdml_id+":"+oc4j_name+":"+key;
                                    hashretvals.put(pkey,asa);
                                    asa = null;
                                }
                                oneapps_instances = null;
                            }
                        }
                        if(objects_kind.equalsIgnoreCase("jsps"))
                        {
                            if(oneapps_instances != null && oneapps_instances.size() != 0)
                            {
                                Enumeration e = oneapps_instances.keys();
                                while(e.hasMoreElements())
                                {
                                    String key = (String) e.nextElement();
                                    ArrayList arrdata = (ArrayList) oneapps_instances.get(key);
                                    String pkey = pdml_id+":"+oc4j_name+":"+key;
                                    hashretvals.put(pkey,arrdata);
                                    arrdata = null;
                                }
                                oneapps_instances = null;
                            }
                        }
                    }
                }
                while((nde = treeWalkerstatistics.nextSibling()) != null);
            }

        }
        catch(Exception ex)
        {
            // An exception stops the walk but keeps the entries merged so far, which are still
            // returned.
            ex.printStackTrace();
        }
        // An empty result becomes null, the same value getMetrics returns for failures.
        if(hashretvals.size() == 0)
            return null;
        return hashretvals;
    }

    private static String getOC4JName(Document doc, Node oc4j_node)
    {
        // Looks among the oc4j node's children for the element named "opmnInfo" of type
        // "oc4j_opmn", then among its children for "oc4j_instance.value", and returns that
        // element's value text; any failure in the walk is caught and null is returned.
        String name = null;

        try
        {
            TreeWalker treeWalkerstatistics = ((DocumentTraversal)doc).createTreeWalker(oc4j_node,NodeFilter.SHOW_ELEMENT,null,false);
            Node child1 = null;
            Node nde = null;
            int iswebs_found = 0;

            nde = treeWalkerstatistics.firstChild();
            // The loop keeps going while either the name or the type differs, so both must match
            // for it to stop.
            while(!((Element)nde).getAttribute("name").equals("opmnInfo") || !((Element)nde).getAttribute("type").equalsIgnoreCase("oc4j_opmn"))
            {
                nde = treeWalkerstatistics.nextSibling();
                if(nde == null)
                    break;
            }
            // Step the walker into the found node; the checks below start with its first child
            nde = treeWalkerstatistics.firstChild();

            // Lets loop - traverse through states
            do
            {
                 if(((Element)nde).getAttribute("name").equals("oc4j_instance.value"))
                {
                    // The value sits in the child at index 1 of the raw node list, then in that
                    // child's first node; unlike the filtered walker, this list also counts text
                    // nodes.
                    child1 = (Element) nde.getChildNodes().item(1);
                    name = child1.getChildNodes().item(0).getNodeValue();
                    return name;
                }
            }
            while((nde = treeWalkerstatistics.nextSibling()) != null);

        }
        catch(Exception e){
            e.printStackTrace();
        }
        return name;

    }

    private static Hashtable getEjbMetrics(Document doc,String instance,Node oc4j_node,String[] metrics)
    {
        // Walks oc4j, then each application (type "oc4j_ear" or "n/a"), its "EJBs" module,
        // packages and beans, gathering each bean's requested metrics into a name-to-Double table
        // keyed "application:package:bean"; values keep their dumped units, unlike the servlet and
        // JSP collectors.
        TreeWalker treeWalkerstatistics = ((DocumentTraversal)doc).createTreeWalker(oc4j_node,NodeFilter.SHOW_ELEMENT,null,false);
        Hashtable hashtable = new Hashtable() ;
        Node child = null;
        Node child1 = null;

        child = treeWalkerstatistics.firstChild();
        do
        {
            if (((Element)child).getAttribute("type").equals("oc4j_ear") || ((Element)child).getAttribute("type").equals("n/a"))
            {
                String ear_name = ((Element)child).getAttribute("name");
                TreeWalker treeWalkerstatistics2 = ((DocumentTraversal)doc).createTreeWalker(child,NodeFilter.SHOW_ELEMENT,null,false);
                child1 = treeWalkerstatistics2.firstChild();
                int flag =0;
                do
                 {
                     // Breaking here leaves the walker on the EJBs node, which the firstChild
                     // below relies on to descend into it; without the break the walker would rest
                     // on the application's last child.
                     if(((Element)child1).getAttribute("name").equals("EJBs") && ((Element)child1).getAttribute("type").equals("oc4j_ejb"))
                    {
                        flag = 1;
                        break;
                    }
                }while((child1 = treeWalkerstatistics2.nextSibling()) != null);

                 if(flag ==1)
                {
                    Node pkgnode = treeWalkerstatistics2.firstChild();
                    String pkgName;
                    do
                    {
                        if(((Element)pkgnode).getTagName().equals("noun") && ((Element)pkgnode).getAttribute("type").equalsIgnoreCase("oc4j_ejb_pkg"))
                        {
                            pkgName = ((Element)pkgnode).getAttribute("name");
                            TreeWalker pkgTW = ((DocumentTraversal)doc).createTreeWalker(pkgnode,NodeFilter.SHOW_ELEMENT,null,false);
                            Node bean_node = pkgTW.firstChild();
                            do
                            {
                                String  ejb_type = ((Element)bean_node).getAttribute("type");
                                // Bean types are matched by pattern, so any type starting
                                // "oc4j_ejb_" and ending "_bean" qualifies whatever its middle
                                // part.
                                if(((Element)bean_node).getTagName().equals("noun") &&  ejb_type.startsWith("oc4j_ejb_") && ejb_type.endsWith("_bean"))
                                {
                                    Hashtable vals = new Hashtable();
                                    boolean metrics_found = false;
                                    String ejb_name = ((Element)bean_node).getAttribute("name");
                                    TreeWalker ejbTW = ((DocumentTraversal)doc).createTreeWalker(bean_node,NodeFilter.SHOW_ELEMENT,null,false);
                                    Node ejbchild = ejbTW.firstChild();
                                    // Each child of a bean is checked three ways: as a metric
                                    // element, as a postcreate method noun, or as an ordinary
                                    // method noun.
                                    do
                                    {
                                        String metName;
                                        double dval;
                                        String val;
                                        if(((Element)ejbchild).getTagName().equals("metric"))
                                        {
                                            metrics_found = true;
                                            val = null;
                                            metName = ((Element)ejbchild).getAttribute("name");
                                            // continue inside a do-while jumps to the loop
                                            // condition, so the walker still advances to the next
                                            // sibling.
                                            if (!storeMetric(metrics,metName))
                                                continue;

                                            // The value is the text of the first node under the
                                            // child at index 1, parsed as a double; text that
                                            // isn't a number throws NumberFormatException, which
                                            // reaches getRequiredMetrics' catch and stops its
                                            // walk.
                                            val = ((Element)ejbchild.getChildNodes().item(1)).getChildNodes().item(0).getNodeValue();
                                            if (val != null)
                                            {
                                                dval = Double.parseDouble(val);
                                                vals.put(metName,new Double(dval));
                                            }
                                            else
                                                continue;
                                        }
                                        if(((Element)ejbchild).getTagName().equals("noun") && ((Element)ejbchild).getAttribute("type").equals("oc4j_ejb_method_postcreate"))
                                        {
                                            String postcmethName = ((Element)ejbchild).getAttribute("name");
                                            // Postcreate metrics come only from methods whose name
                                            // starts with ejbPostCreate and are stored under their
                                            // own metric names without a prefix, so one with the
                                            // same name as a bean-level metric replaces it in
                                            // vals.
                                            if(!postcmethName.startsWith(ejbPostCreate))
                                                continue;
                                            TreeWalker postcTW = ((DocumentTraversal)doc).createTreeWalker(ejbchild,NodeFilter.SHOW_ELEMENT,null,false);

                                            Node noun_child = postcTW.firstChild();
                                            do
                                            {
                                                if(((Element)noun_child).getTagName().equals("metric"))
                                                {
                                                    metrics_found = true;
                                                    val = null;
                                                    metName = ((Element)noun_child).getAttribute("name");
                                                    if (!storeMetric(metrics,metName))
                                                        continue;

                                                    val = ((Element)noun_child.getChildNodes().item(1)).getChildNodes().item(0).getNodeValue();
                                                    if (val != null)
                                                    {
                                                        dval = Double.parseDouble(val);
                                                        vals.put(metName,new Double(dval));
                                                        System.out.println("metname postcreate:"+metName+"->"+val);
                                                    }
                                                    else
                                                        continue;
                                                }
                                            }
                                            while((noun_child = postcTW.nextSibling()) != null);
                                        }
                                        if(((Element)ejbchild).getTagName().equals("noun") && ((Element)ejbchild).getAttribute("type").equals("oc4j_ejb_method"))
                                        {
                                            String methodName = ((Element)ejbchild).getAttribute("name");
                                            // ejbCreate and ejbPostCreate don't collide here,
                                            // because a name starting with ejbPostCreate doesn't
                                            // start with ejbCreate.
                                            if(methodName.startsWith(ejbActivate) || methodName.startsWith(ejbPassivate) || methodName.startsWith(ejbCreate) || methodName.startsWith(ejbRemove))
                                            {
                                                TreeWalker TW = ((DocumentTraversal)doc).createTreeWalker(ejbchild,NodeFilter.SHOW_ELEMENT,null,false);
                                                Node noun_child = TW.firstChild();
                                                do
                                                {
                                                    if(((Element)noun_child).getTagName().equals("metric"))
                                                    {
                                                        metrics_found = true;
                                                        val = null;
                                                        metName = ((Element)noun_child).getAttribute("name");
                                                        // Example: a metric "m" under method
                                                        // "ejbRemove(...)" is stored as "ejbRemove.m", so
                                                        // the requested names must contain the prefixed form
                                                        // for it to pass storeMetric.
                                                        if(methodName.startsWith(ejbActivate))
                                                            metName = ejbActivate+dot+metName;
                                                        else if(methodName.startsWith(ejbPassivate))
                                                               metName = ejbPassivate+dot+metName;
                                                        else if(methodName.startsWith(ejbCreate))
                                                               metName = ejbCreate+dot+metName;
                                                        else if(methodName.startsWith(ejbRemove))
                                                               metName = ejbRemove+dot+metName;

                                                        if (!storeMetric(metrics,metName))
                                                            continue;
                                                        val = ((Element)noun_child.getChildNodes().item(1)).getChildNodes().item(0).getNodeValue();
                                                        if (val != null)
                                                        {
                                                            dval = Double.parseDouble(val);
                                                            vals.put(metName,new Double(dval));
                                                            System.out.println(metName+"->"+val);
                                                        }
                                                        else
                                                            continue;
                                                    }
                                                }
                                                while((noun_child = TW.nextSibling()) != null);
                                            }
                                        }
                                    }
                                    while((ejbchild = ejbTW.nextSibling()) != null);
                                    // metrics_found is set by any metric element, requested or
                                    // not, so a bean whose metrics were all filtered out is still
                                    // stored, with an empty table.
                                    if(metrics_found && vals != null)
                                    {
                                        String okey = ear_name+":"+pkgName+":"+ejb_name;
                                        hashtable.put(okey,vals);
                                        vals =null;
                                    }

                                }
                            }
                            while((bean_node = pkgTW.nextSibling()) != null);

                        }
                    }
                    while((pkgnode = treeWalkerstatistics2.nextSibling()) != null);

                }

            }
        }
        while((child = treeWalkerstatistics.nextSibling()) != null);

        child = null;
        child1 = null;
        return hashtable;
    }

    private static Hashtable getServletMetrics(Document doc,String instance,Node oc4j_node,String[] arraymetrics)
    {
        // Walks oc4j, then each application, its "WEBs" module, each context, the context's
        // "SERVLETs" noun and each servlet; every servlet with metric elements gets a list of
        // values in arraymetrics order, keyed "application:context:servlet".
        TreeWalker twc = ((DocumentTraversal)doc).createTreeWalker(oc4j_node,NodeFilter.SHOW_ELEMENT,null,false);
        Hashtable hashtableinside = new Hashtable();
        Node nde = null;
        Node child = null;
        Node child1=null;

        child = twc.firstChild();
        do
        {
            if(((Element)child).getAttribute("type").equals("oc4j_ear") || ((Element)child).getAttribute("type").equals("n/a") )
            {
                String ear_name = ((Element)child).getAttribute("name");
                TreeWalker twcine = ((DocumentTraversal)doc).createTreeWalker(child,NodeFilter.SHOW_ELEMENT,null,false);
                child1 = twcine.firstChild();
                int flag =0;
                do
                 {
                     // Same break-and-park step as in getEjbMetrics: the walker stays on WEBs so
                     // the firstChild below enters it.
                     if(((Element)child1).getAttribute("name").equals("WEBs") && ((Element)child1).getAttribute("type").equals("oc4j_web_module"))
                    {
                        flag = 1;
                        break;
                    }
                }while((child1 = twcine.nextSibling()) != null);

                 if(flag ==1)
                {
                    nde = twcine.firstChild();
                    do
                    {
                        if(((Element)nde).getTagName().equals("noun") && ((Element)nde).getAttribute("type").equalsIgnoreCase("oc4j_context"))
                        {
                                // The context name becomes the middle key segment.
                                String context_root = ((Element)nde).getAttribute("name");
                                 TreeWalker nodeTreeWalker_servlets = ((DocumentTraversal)doc).createTreeWalker(nde,NodeFilter.SHOW_ELEMENT,null,false);
                                 Node node_servlets = nodeTreeWalker_servlets.firstChild();

                                 do
                                {

                                    if(((Element)node_servlets).getTagName().equals("noun") && ((Element)node_servlets).getAttribute("name").equalsIgnoreCase("SERVLETs"))
                                    {
                                        TreeWalker servlet_names = ((DocumentTraversal)doc).createTreeWalker(node_servlets,NodeFilter.SHOW_ELEMENT,null,false);

                                        Node servlet_name = servlet_names.firstChild();
                                        do
                                        {
                                            if(((Element)servlet_name).getTagName().equals("noun") && ((Element)servlet_name).getAttribute("type").equalsIgnoreCase("oc4j_servlet"))
                                            {
                                                String servletName = ((Element)servlet_name).getAttribute("name");
                                                Hashtable h = new Hashtable();
                                                TreeWalker servlet_internal_names = ((DocumentTraversal)doc).createTreeWalker(servlet_name,NodeFilter.SHOW_ELEMENT,null,false);

                                                Node servlet_internal_name = servlet_internal_names.firstChild();

                                                String value = null;
                                                String mca = null;
                                                boolean metrics_found = false;
                                                do
                                                {
                                                    if(((Element)servlet_internal_name).getTagName().equals("metric"))
                                                    {
                                                        metrics_found = true;
                                                        value = null;
                                                        String metric_name = ((Element)servlet_internal_name).getAttribute("name");
                                                        boolean flag1 = false;
                                                        flag1 = storeMetric(arraymetrics,metric_name);
                                                        if (!flag1)
                                                        {
                                                            continue;
                                                        }
                                                        value = ((Element)servlet_internal_name.getChildNodes().item(1)).getChildNodes().item(0).getNodeValue();
                                                        if (value != null)
                                                        {
                                                            double dval = Double.parseDouble(value);
                                                            // Values in msecs are turned into seconds, e.g. 2500
                                                            // msecs becomes 2.5; other units are kept as dumped.
                                                            if(((Element)servlet_internal_name).getAttribute("units").equalsIgnoreCase("msecs"))
                                                                dval = dval/1000.0;
                                                            h.put(metric_name,new Double(dval));
                                                        }
                                                        else
                                                            continue;
                                                    }
                                                }
                                                while((servlet_internal_name = servlet_internal_names.nextSibling()) != null);

                                                // As with beans, any metric element sets
                                                // metrics_found, so a servlet whose metrics were all
                                                // filtered out still gets a list of zeros.
                                                if(metrics_found)
                                                {
                                                    ArrayList arraylist = new ArrayList();

                                                    // Each requested metric gets a slot by position and
                                                    // metrics the servlet lacks get 0.0; e.g.
                                                    // arraymetrics {"a","b"} with only b at 1500 msecs
                                                    // gives [0.0, 1.5].
                                                    for(int i = 0; i < arraymetrics.length; i++)
                                                    {
                                                        Double dbl = (Double)h.get(arraymetrics[i]);
                                                        if(dbl == null)
                                                        {
                                                            Double dcur = new Double(0.0D);
                                                            arraylist.add(dcur);
                                                            dcur = null;
                                                        } else
                                                        {
                                                            arraylist.add(dbl);
                                                        }
                                                        dbl = null;
                                                    }

                                                    String oc4j_webapp_servlet_instance = ear_name+":"+context_root+":"+servletName;
                                                    hashtableinside.put(oc4j_webapp_servlet_instance, arraylist);
                                                    arraylist = null;
                                                }
                                            }
                                        }
                                        while((servlet_name = servlet_names.nextSibling()) != null);
                                        servlet_names = null;
                                        servlet_name = null;
                                    }
                                }
                                while((node_servlets = nodeTreeWalker_servlets.nextSibling()) != null);
                                nodeTreeWalker_servlets = null;
                                node_servlets = null;
                        }
                    }while((nde = twcine.nextSibling()) != null);
                    nde = null;
                }
            }
        }
        while((child = twc.nextSibling()) != null);

        child = null;
        child1 = null;
        return hashtableinside;
    }

    private static Hashtable getJspsMetrics(Document doc,String instance,Node oc4j_node,String[] arraymetrics)
    {
        // Mirrors getServletMetrics, but takes each context's "JSPs" noun and JSP nouns of type
        // "oc4j_jsp(threadsafe=true)" or "oc4j_jsp(threadsafe=false)", ignoring case; output has
        // the same list layout, keyed "application:context:jsp".
        TreeWalker twc = ((DocumentTraversal)doc).createTreeWalker(oc4j_node,NodeFilter.SHOW_ELEMENT,null,false);
        Hashtable hashtableinside = new Hashtable();
        Node nde = null;
        Node child = null;
        Node child1=null;

        child = twc.firstChild();
        do
        {
            if(((Element)child).getAttribute("type").equals("oc4j_ear") || ((Element)child).getAttribute("type").equals("n/a") )
            {
                 String ear_name = ((Element)child).getAttribute("name");
                    TreeWalker twcine = ((DocumentTraversal)doc).createTreeWalker(child,NodeFilter.SHOW_ELEMENT,null,false);
                    child1 = twcine.firstChild();
                    int flag =0;
                    do
                     {
                         if(((Element)child1).getAttribute("name").equals("WEBs") && ((Element)child1).getAttribute("type").equals("oc4j_web_module"))
                        {
                            flag = 1;
                            break;
                        }
                    }
                    while((child1 = twcine.nextSibling()) != null);

                     if(flag ==1)
                    {
                        nde = twcine.firstChild();
                        do
                        {
                            if(((Element)nde).getTagName().equals("noun") && ((Element)nde).getAttribute("type").equalsIgnoreCase("oc4j_context"))
                            {
                                String context_root = ((Element)nde).getAttribute("name");
                                  TreeWalker nodeTreeWalker_servlets = ((DocumentTraversal)doc).createTreeWalker(nde,NodeFilter.SHOW_ELEMENT,null,false);
                                 Node node_servlets = nodeTreeWalker_servlets.firstChild();

                                 do
                                {

                                    if(((Element)node_servlets).getTagName().equals("noun") && ((Element)node_servlets).getAttribute("name").equalsIgnoreCase("JSPs"))
                                    {
                                        TreeWalker jsp_names = ((DocumentTraversal)doc).createTreeWalker(node_servlets,NodeFilter.SHOW_ELEMENT,null,false);

                                        Node jsp_name = jsp_names.firstChild();
                                        do
                                        {
                                            // Both threadsafe variants are collected into the same
                                            // table; JSP nouns of any other type are ignored.
                                            if((((Element)jsp_name).getTagName().equals("noun") && ((Element)jsp_name).getAttribute("type").equalsIgnoreCase("oc4j_jsp(threadsafe=true)")) || (((Element)jsp_name).getTagName().equals("noun") && ((Element)jsp_name).getAttribute("type").equalsIgnoreCase("oc4j_jsp(threadsafe=false)")))
                                            {
                                                String jspName = ((Element)jsp_name).getAttribute("name");
                                                Hashtable h = new Hashtable();
                                                TreeWalker jsp_internal_names = ((DocumentTraversal)doc).createTreeWalker(jsp_name,NodeFilter.SHOW_ELEMENT,null,false);

                                                Node jsp_internal_name = jsp_internal_names.firstChild();
                                                String value = null;
                                                String mca = null;
                                                boolean metrics_found = false;

                                                do
                                                {
                                                    if(((Element)jsp_internal_name).getTagName().equals("metric"))
                                                    {
                                                        metrics_found = true;
                                                        value = null;
                                                        String metric_name = ((Element)jsp_internal_name).getAttribute("name");
                                                        boolean flag1 = false;
                                                        flag1 = storeMetric(arraymetrics,metric_name);
                                                        if (!flag1)
                                                        {
                                                            continue;
                                                        }
                                                        value = ((Element)jsp_internal_name.getChildNodes().item(1)).getChildNodes().item(0).getNodeValue();
                                                        if (value != null)
                                                        {
                                                            double dval = Double.parseDouble(value);
                                                            // Same msecs-to-seconds step as for servlets, e.g.
                                                            // 750 msecs becomes 0.75.
                                                            if(((Element)jsp_internal_name).getAttribute("units").equalsIgnoreCase("msecs"))
                                                                    dval = dval/1000.0;
                                                            h.put(metric_name,new Double(dval));
                                                        }
                                                        else
                                                            continue;
                                                    }
                                                }
                                                while((jsp_internal_name = jsp_internal_names.nextSibling()) != null);

                                                if(metrics_found)
                                                {
                                                    ArrayList arraylist = new ArrayList();

                                                    // Missing requested metrics become 0.0, so every
                                                    // list has exactly arraymetrics.length entries in
                                                    // the same order.
                                                    for(int i = 0; i < arraymetrics.length; i++)
                                                    {
                                                        Double dbl1 = (Double)h.get(arraymetrics[i]);
                                                        if(dbl1 == null)
                                                        {
                                                            Double dcur = new Double(0.0D);
                                                            arraylist.add(dcur);
                                                        }
                                                        else
                                                            arraylist.add(dbl1);
                                                    }

                                                    String oc4j_webapp_jsp_instance = ear_name+":"+context_root+":"+jspName;
                                                    hashtableinside.put(oc4j_webapp_jsp_instance, arraylist);
                                                    arraylist = null;

                                                }

                                            }
                                        }
                                        while((jsp_name = jsp_names.nextSibling()) != null);
                                        jsp_names = null;
                                        jsp_name = null;

                                    }
                                }
                                while((node_servlets = nodeTreeWalker_servlets.nextSibling()) != null);
                                nodeTreeWalker_servlets = null;
                                node_servlets = null;
                            }
                        }while((nde = twcine.nextSibling()) != null);
                        nde = null;
                    }
            }
        }
        while((child = twc.nextSibling()) != null);
        child = null;
        child1 = null;
        return hashtableinside;
    }

    private static boolean storeMetric(String[] metricNm,String toStore)
    {
        // Exact, case-sensitive linear match against the requested names; an empty array rejects
        // every name, so no values are kept.
        for(int i=0; i< metricNm.length; i++)
            if(metricNm[i].equals(toStore))
                return true;
        return false;
    }

    private static boolean isValidData(ArrayList resultData)
    {
        // Valid means at least two elements, element 1 null or empty, and element 0 a non-empty
        // list; e.g. [[lines...], []] passes, while any entry in element 1 fails even when element
        // 0 has output.
        if(resultData != null && resultData.size() >= 2)
        {
            ArrayList arrdata1 = (ArrayList)resultData.get(0);
            ArrayList arrdata2 = (ArrayList)resultData.get(1);
            if(arrdata2 != null && arrdata2.size() > 0)
                return false;
            else if(arrdata1 == null)
                return false;
            else if(arrdata1.size() == 0)
                return false;
            else
                return true;
         }
         else
                return false;
    }
}// End of the class FEgO9iAS.
