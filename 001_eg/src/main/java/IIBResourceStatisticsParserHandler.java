/*
 * Collects resource statistics from a SAX event stream into nested tables of numbers. A
 * ResourceStatistics element sets the execution group name that prefixes every key. A ResourceType
 * element switches on one category flag by its name attribute. Each resourceIdentifier inside it
 * turns a fixed, category-specific list of attributes into an ArrayList of Doubles, stored under
 * "group/name" in that category's table. Closing the ResourceType clears the flag, and closing
 * ResourceStatistics publishes every category table into one outer table that getAllDataHashtable
 * returns, while nameless JDBC pool entries wait for the next non-blank character text to supply
 * their name.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class IIBResourceStatisticsParserHandler extends DefaultHandler {

    /**
     * Private and never reassigned, so the tracing in every callback is switched on only by
     * editing this initialiser.
     */
    private boolean insideDebug = false; // will print all the
                                         // content on the screen . This is useful for debugging.
    String content = "";
    /**
     * Prefix of every inner-table key, kept until the next ResourceStatistics start tag; if that
     * element lacks the attribute it becomes null and keys read like "null/x".
     */
    String executionGroupName = "";

    /**
     * Outer result mapping a category label to its inner table; it stays empty until the first
     * ResourceStatistics end tag, and each later end tag puts the same inner table objects again
     * under the same labels.
     */
    Hashtable allHastable = new Hashtable();

    /**
     * Inner tables map "group/identifier" to an ArrayList of Doubles whose positions follow the
     * attribute order read in startElement; a repeated key replaces the earlier list, and nothing
     * clears them, so entries from several ResourceStatistics elements accumulate.
     */
    Hashtable jvmHT = new Hashtable();
    /**
     * Garbage-collection entries split out of the JVM category, keyed by the collector name once
     * its prefix is stripped.
     */
    Hashtable jvmGCHT = new Hashtable();

    Hashtable odbcHT = new Hashtable();
    Hashtable parserHT = new Hashtable();
    Hashtable dotNetHT = new Hashtable();
    Hashtable securityHT = new Hashtable();
    Hashtable globalCacheHT = new Hashtable();
    Hashtable jmsHT = new Hashtable();
    Hashtable cicsHT = new Hashtable();
    Hashtable ftpHT = new Hashtable();
    Hashtable jdbcHT = new Hashtable();
    Hashtable decisionHT = new Hashtable();
    Hashtable tcpClientHT = new Hashtable();
    Hashtable tcpServerHT = new Hashtable();
    Hashtable soapHT = new Hashtable();

    /**
     * Each flag means the current ResourceType carries that category's name; the names compared in
     * startElement are distinct, so one ResourceType sets at most one flag, and endElement clears
     * it.
     */
    boolean jvmFlag = false;
    boolean odbcFlag = false;
    boolean parserFlag = false;
    boolean dotNetFlag = false;
    boolean securityFlag = false;
    boolean globalCacheFlag = false;
    boolean jmsFlag = false;
    boolean cicsFlag = false;
    boolean ftpFlag = false;
    boolean jdbcFlag = false;
    boolean decisionFlag = false;
    boolean tcpClientFlag = false;
    boolean tcpServerFlag = false;
    boolean soapFlag = false;

    /**
     * Set when a JDBC resourceIdentifier has no name attribute; jdbcArrayList then holds that
     * entry's values until characters supplies the pool name.
     */
    boolean jdbcNullFlag = false;
    ArrayList jdbcArrayList = new ArrayList();

    /**
     * Only traces; no state is reset here, so a handler reused for a second document keeps the
     * earlier tables, flags and group name.
     */
    public void startDocument() throws SAXException {
        if ( insideDebug == true ) System.out.println ("start of the document   : ");
    }//end of startDocument()

    /**
     * Only traces; results are published in endElement when ResourceStatistics closes, not here.
     */
    public void endDocument() throws SAXException {
        if ( insideDebug == true ) System.out.println ("end of the document document     : " );
    }//end of endDocument ( );


    /**
     * Every element passes through all the category checks below in order; only a block whose flag
     * is set acts, and only on resourceIdentifier, so other element names fall through with no
     * effect.
     */
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {

        if ( qName.equalsIgnoreCase("ResourceStatistics") ) {
            // Every resourceIdentifier key written later in this group is prefixed with this
            // value, so the group element must open before its ResourceType elements for keys to
            // carry the right group.
            executionGroupName = attrs.getValue("executionGroupName");
            if ( insideDebug == true ) System.out.println ("Resource statistics Execution GroupName  " + executionGroupName);
        }

        // Scratch locals shared by every category block; value is read again from the attributes
        // before each use, and each block builds its own new list.
        String value = "";
        ArrayList ar1 = null;

        // The ResourceType name attribute must be present, since the comparisons below call
        // methods on it; for example name="JDBCConnectionPools" sets only jdbcFlag, and
        // resourceIdentifier elements up to its end tag go to jdbcHT.
        if ( qName.equalsIgnoreCase("ResourceType") ) {
            value = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("value  :" + value);

            if ( value.equalsIgnoreCase("JVM") ) {
                jvmFlag = true;
            }
            if ( value.equalsIgnoreCase("ODBC") ) {
                odbcFlag = true;
            }
            if ( value.equalsIgnoreCase("Parsers") ) {
                parserFlag = true;
            }
            if ( value.equalsIgnoreCase("DotNet GC") ) {
                dotNetFlag = true;
            }
            if ( value.equalsIgnoreCase("Security") ) {
                securityFlag = true;
            }
            if ( value.equalsIgnoreCase("GlobalCache") ) {
                globalCacheFlag = true;
            }
            if ( value.equalsIgnoreCase("JMS") ) {
                jmsFlag = true;
            }
            if ( value.equalsIgnoreCase("CICS") ) {
                cicsFlag = true;
            }
            if ( value.equalsIgnoreCase("FTP") ) {
                ftpFlag = true;
            }
            if ( value.equalsIgnoreCase("JDBCConnectionPools") ) {
                jdbcFlag = true;
            }
            if ( value.equalsIgnoreCase("DecisionServices") ) {
                decisionFlag = true;
            }
            if ( value.equalsIgnoreCase("TCPIPClientNodes") ) {
                tcpClientFlag = true;
            }
            if ( value.equalsIgnoreCase("TCPIPServerNodes") ) {
                tcpServerFlag = true;
            }
            if ( value.equalsIgnoreCase("SOAPInput") ) {
                soapFlag = true;
            }

        }


        // JVM identifiers are split three ways: collector entries, the skipped summary, and memory
        // pools; here the name attribute is required because startsWith is called on it.
        if ( jvmFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);
            if ( name.startsWith("Garbage Collection") ) {
                // Collector list holds cumulative GC seconds at index 0 and the collection count
                // at index 1; a missing or unparsable attribute becomes 0.0.
                ar1 = new ArrayList();
                value = attrs.getValue("CumulativeGCTimeInSeconds");
                ar1.add( checkValue( value));

                value = attrs.getValue("CumulativeNumberOfGCCollections");
                ar1.add( checkValue( value));

                // Drops the "Garbage Collection -" prefix and the surrounding spaces, so "Garbage
                // Collection - scavenge" in group EG1 is stored as "EG1/scavenge".
                String str = name.substring("Garbage Collection -".length()).trim();
                jvmGCHT.put ( executionGroupName +"/"+ str, ar1 );
                if ( insideDebug == true ) System.out.println ("JVM GC ArrayList   :" + ar1);
            } else if ( name.equalsIgnoreCase("summary") ) {
                // the summary entry is not collected
            } else {
                // Memory list holds committed, used, max and initial megabytes at indexes 0 to 3,
                // keyed by the full identifier name.
                ar1 = new ArrayList();
                value = attrs.getValue("CommittedMemoryInMB");
                ar1.add( checkValue( value));

                value = attrs.getValue("UsedMemoryInMB");
                ar1.add( checkValue( value));

                value = attrs.getValue("MaxMemoryInMB");
                ar1.add( checkValue( value));

                value = attrs.getValue("InitialMemoryInMB");
                ar1.add( checkValue( value));
                jvmHT.put ( executionGroupName +"/"+ name, ar1 );
                if ( insideDebug == true ) System.out.println ("JVM Memory ArrayList   :" + ar1);
            }

        }

        // From here on a missing name attribute is not checked: string concatenation turns it into
        // the text "null", giving a key such as "EG1/null", and a second nameless entry in the
        // same group replaces the first.
        if ( odbcFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("ExecuteSuccess");
            ar1.add( checkValue( value));

            value = attrs.getValue("ExecuteFailure");
            ar1.add( checkValue( value));

            value = attrs.getValue("ActiveConnections");
            ar1.add( checkValue( value));

            value = attrs.getValue("ClosedConnections");
            ar1.add( checkValue( value));

            value = attrs.getValue("ConnectionErrors");
            ar1.add( checkValue( value));
            if ( insideDebug == true ) System.out.println ("ODBC ArrayList   :" + ar1);

            odbcHT.put (executionGroupName +"/"+ name, ar1);

        }

        // Parser lists hold eight values at indexes 0 to 7 in the order read; consumers rely on
        // those positions, so inserting an attribute in the middle shifts every later index.
        if ( parserFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("Threads");
            ar1.add( checkValue( value));

            value = attrs.getValue("ApproxMemKB");
            ar1.add( checkValue( value));

            value = attrs.getValue("MaxReadKB");
            ar1.add( checkValue( value));

            value = attrs.getValue("MaxWrittenKB");
            ar1.add( checkValue( value));

            value = attrs.getValue("Reads");
            ar1.add( checkValue( value));

            value = attrs.getValue("FailedReads");
            ar1.add( checkValue( value));

            value = attrs.getValue("Writes");
            ar1.add( checkValue( value));

            value = attrs.getValue("FailedWrites");
            ar1.add( checkValue( value));
            if ( insideDebug == true ) System.out.println ("Parsers ArrayList   :" + ar1);

            parserHT.put (executionGroupName +"/"+ name, ar1);

        }

        // .NET lists hold eleven values: four collection counts at indexes 0 to 3, then sizes in
        // MB from ReservedInMB at index 4 to PromotedFromGen1InMB at index 10.
        if ( dotNetFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("ExplicitGCCount");
            ar1.add( checkValue( value));

            value = attrs.getValue("Gen0CollectionsTaken");
            ar1.add( checkValue( value));

            value = attrs.getValue("Gen1CollectionsTaken");
            ar1.add( checkValue( value));

            value = attrs.getValue("Gen2CollectionsTaken");
            ar1.add( checkValue( value));

            value = attrs.getValue("ReservedInMB");
            ar1.add( checkValue( value));

            value = attrs.getValue("Gen0HeapSizeInMB");
            ar1.add( checkValue( value));

            value = attrs.getValue("Gen1HeapSizeInMB");
            ar1.add( checkValue( value));

            value = attrs.getValue("Gen2HeapSizeInMB");
            ar1.add( checkValue( value));

            value = attrs.getValue("LargeObjectHeapSizeInMB");
            ar1.add( checkValue( value));

            value = attrs.getValue("PromotedFromGen0InMB");
            ar1.add( checkValue( value));

            value = attrs.getValue("PromotedFromGen1InMB");
            ar1.add( checkValue( value));

            if ( insideDebug == true ) System.out.println ("DotNet GC ArrayList  :" + ar1);
            dotNetHT.put (executionGroupName +"/"+ name, ar1);

        }

        // Security lists hold four counters, with cache entries at index 0 and operations serviced
        // by the cache at index 3.
        if ( securityFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("TotalCacheEntries");
            ar1.add( checkValue( value));

            value = attrs.getValue("TotalOperations");
            ar1.add( checkValue( value));

            value = attrs.getValue("TotalSuccessfulOperations");
            ar1.add( checkValue( value));

            value = attrs.getValue("TotalOperationsServicedByCache");
            ar1.add( checkValue( value));

            if ( insideDebug == true ) System.out.println ("Security ArrayList  :" + ar1);
            securityHT.put (executionGroupName +"/"+ name, ar1);

        }

        // Global cache lists hold eight values, ending with TotalMapActions at index 7.
        if ( globalCacheFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("Connects");
            ar1.add( checkValue( value));

            value = attrs.getValue("MapReads");
            ar1.add( checkValue( value));

            value = attrs.getValue("MapWrites");
            ar1.add( checkValue( value));

            value = attrs.getValue("MapRemoves");
            ar1.add( checkValue( value));

            value = attrs.getValue("FailedActions");
            ar1.add( checkValue( value));

            value = attrs.getValue("MapsUsed");
            ar1.add( checkValue( value));

            value = attrs.getValue("ConnectionFailures");
            ar1.add( checkValue( value));

            value = attrs.getValue("TotalMapActions");
            ar1.add( checkValue( value));

            if ( insideDebug == true ) System.out.println (" GlobalCache ArrayList  :" + ar1);
            globalCacheHT.put (executionGroupName +"/"+ name, ar1);

        }

        // JMS lists hold eight values: connection and session open/closed counts at indexes 0 to
        // 3, message counts at 4 to 6, and connection failures at 7.
        if ( jmsFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("NumberOfOpenJMSConnections");
            ar1.add( checkValue( value));

            value = attrs.getValue("NumberOfClosedJMSConnections");
            ar1.add( checkValue( value));

            value = attrs.getValue("NumberOfOpenJMSSessions");
            ar1.add( checkValue( value));

            value = attrs.getValue("NumberOfClosedJMSSessions");
            ar1.add( checkValue( value));

            value = attrs.getValue("NumberOfMessagesReceived");
            ar1.add( checkValue( value));

            value = attrs.getValue("NumberOfMessagesSent");
            ar1.add( checkValue( value));

            value = attrs.getValue("NumberOfMessagesBrowsed");
            ar1.add( checkValue( value));

            value = attrs.getValue("NumberOfJMSConnectionFailures");
            ar1.add( checkValue( value));

            if ( insideDebug == true ) System.out.println ("JMS ArrayList  :" + ar1);
            jmsHT.put (executionGroupName +"/"+ name, ar1);

        }

        // CICS lists hold four counters, with request successes at index 0 and connection attempt
        // failures at index 3.
        if ( cicsFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("RequestSuccess");
            ar1.add( checkValue( value));

            value = attrs.getValue("RequestFailures");
            ar1.add( checkValue( value));

            value = attrs.getValue("RequestSecurityFailures");
            ar1.add( checkValue( value));

            value = attrs.getValue("ConnectionAttemptFailures");
            ar1.add( checkValue( value));

            if ( insideDebug == true ) System.out.println ("CICS ArrayList  :" + ar1);
            cicsHT.put (executionGroupName +"/"+ name, ar1);

        }

        // FTP lists interleave operations with byte counts: gets at index 0, bytes received at 1,
        // puts at 2, bytes sent at 3.
        if ( ftpFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("FTPGets");
            ar1.add( checkValue( value));

            value = attrs.getValue("BytesReceived");
            ar1.add( checkValue( value));

            value = attrs.getValue("FTPPuts");
            ar1.add( checkValue( value));

            value = attrs.getValue("BytesSent");
            ar1.add( checkValue( value));

            if ( insideDebug == true ) System.out.println ("FTP ArrayList  :" + ar1);
            ftpHT.put (executionGroupName +"/"+ name, ar1);

        }

        // JDBC lists hold six values, from the actual pool size at index 0 to the maximum delay in
        // milliseconds at index 5.
        if ( jdbcFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("ActualSizeOfPool");
            ar1.add( checkValue( value));

            value = attrs.getValue("MaxSizeOfPool");
            ar1.add( checkValue( value));

            value = attrs.getValue("CumulativeRequests");
            ar1.add( checkValue( value));

            value = attrs.getValue("CumulativeDelayedRequests");
            ar1.add( checkValue( value));

            value = attrs.getValue("CumulativeTimedOutRequests");
            ar1.add( checkValue( value));

            value = attrs.getValue("MaxDelayInMilliseconds");
            ar1.add( checkValue( value));

            if ( insideDebug == true ) System.out.println ("JDBCConnectionPools ArrayList  :" + ar1);

            // without a name attribute the pool name arrives later as element text
            if ( name == null ) {
                // The list is parked instead of stored; a second nameless pool arriving before any
                // non-blank text replaces the parked list.
                jdbcNullFlag = true;
                jdbcArrayList = ar1;
            } else {
                // Named pools are stored at once, e.g. name="pool1" in group EG1 gives key
                // "EG1/pool1".
                jdbcHT.put (executionGroupName +"/"+ name, ar1);
            }
        }


        // Decision lists hold three counters: successful decisions, failed decisions and rules
        // matched.
        if ( decisionFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("SuccessfulDecisions");
            ar1.add( checkValue( value));

            value = attrs.getValue("FailedDecisions");
            ar1.add( checkValue( value));

            value = attrs.getValue("RulesMatched");
            ar1.add( checkValue( value));

            if ( insideDebug == true ) System.out.println ("DecisionServices ArrayList  :" + ar1);
            decisionHT.put (executionGroupName +"/"+ name, ar1);

        }


        // Client lists hold seven values with FailedConnections at index 2; the server block below
        // uses the same positions but puts FailedSSLConnections there.
        if ( tcpClientFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("OpenConnections");
            ar1.add( checkValue( value));

            value = attrs.getValue("ClosedConnections");
            ar1.add( checkValue( value));

            value = attrs.getValue("FailedConnections");
            ar1.add( checkValue( value));

            value = attrs.getValue("MessagesReceived");
            ar1.add( checkValue( value));

            value = attrs.getValue("MessagesSent");
            ar1.add( checkValue( value));

            value = attrs.getValue("BytesReceived");
            ar1.add( checkValue( value));

            value = attrs.getValue("BytesSent");
            ar1.add( checkValue( value));

            if ( insideDebug == true ) System.out.println ("TCPIPClientNodes ArrayList  :" + ar1);
            tcpClientHT.put (executionGroupName +"/"+ name, ar1);

        }


        // Same seven-slot layout as the client block, except that index 2 holds
        // FailedSSLConnections.
        if ( tcpServerFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("OpenConnections");
            ar1.add( checkValue( value));

            value = attrs.getValue("ClosedConnections");
            ar1.add( checkValue( value));

            value = attrs.getValue("FailedSSLConnections");
            ar1.add( checkValue( value));

            value = attrs.getValue("MessagesReceived");
            ar1.add( checkValue( value));

            value = attrs.getValue("MessagesSent");
            ar1.add( checkValue( value));

            value = attrs.getValue("BytesReceived");
            ar1.add( checkValue( value));

            value = attrs.getValue("BytesSent");
            ar1.add( checkValue( value));

            if ( insideDebug == true ) System.out.println ("TCPIPServerNodes ArrayList  :" + ar1);
            tcpServerHT.put (executionGroupName +"/"+ name, ar1);

        }

        // SOAP lists hold six counters, from inbound messages at index 0 to fault replies at index
        // 5.
        if ( soapFlag == true && qName.equalsIgnoreCase("resourceIdentifier") ) {
            ar1 = new ArrayList();
            value = "";
            String name = attrs.getValue("name");
            if ( insideDebug == true ) System.out.println ("resourceIdentifier  name :" + name);

            value = attrs.getValue("InboundMessagesTotal");
            ar1.add( checkValue( value));

            value = attrs.getValue("RepliesSentTotal");
            ar1.add( checkValue( value));

            value = attrs.getValue("InboundMessagesMadeFlow");
            ar1.add( checkValue( value));

            value = attrs.getValue("InboundMessagesFaultedBeforeFlow");
            ar1.add( checkValue( value));

            value = attrs.getValue("SuccessfulRepliesSent");
            ar1.add( checkValue( value));

            value = attrs.getValue("FaultRepliesSent");
            ar1.add( checkValue( value));

            if ( insideDebug == true ) System.out.println ("SOAPInput ArrayList  :" + ar1);
            soapHT.put (executionGroupName +"/"+ name, ar1);

        }

    }//end of startElement


    /**
     * Acts only while a nameless JDBC pool is waiting: the chunk's text, untrimmed, becomes the
     * pool name, so text "pool1" in group EG1 stores the parked list under "EG1/pool1".
     */
    public void characters(char[] chars, int start, int len) throws SAXException {

        content =new String(chars, start, len);
        // Whitespace-only chunks such as indentation between tags are skipped, so they cannot
        // become a pool name.
        if ( content == null || content.trim().length() == 0 ) return;
        // SAX may split one text node across several calls; only the first non-blank chunk after
        // the flag is set supplies the name, because the flag is cleared right after.
        if ( jdbcNullFlag == true ) {
            jdbcHT.put (executionGroupName +"/"+ content, jdbcArrayList);
            // A fresh list replaces the field so it no longer refers to the list just stored under
            // the pool name.
            jdbcArrayList = new ArrayList();
            jdbcNullFlag = false;
        }
    }

    /**
     * Closing any ResourceType clears whichever category flag is set, so a resourceIdentifier
     * outside a category is ignored by startElement.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException
    {

        if ( jvmFlag == true && qName.equalsIgnoreCase("ResourceType") ) jvmFlag = false;
        if ( odbcFlag == true && qName.equalsIgnoreCase("ResourceType") ) odbcFlag = false;
        if ( parserFlag == true && qName.equalsIgnoreCase("ResourceType") ) parserFlag = false;
        if ( dotNetFlag == true && qName.equalsIgnoreCase("ResourceType") ) dotNetFlag = false;
        if ( securityFlag == true && qName.equalsIgnoreCase("ResourceType") ) securityFlag = false;
        if ( globalCacheFlag == true && qName.equalsIgnoreCase("ResourceType") ) globalCacheFlag = false;
        if ( jmsFlag == true && qName.equalsIgnoreCase("ResourceType") ) jmsFlag = false;
        if ( cicsFlag == true && qName.equalsIgnoreCase("ResourceType") ) cicsFlag = false;
        if ( ftpFlag == true && qName.equalsIgnoreCase("ResourceType") ) ftpFlag = false;
        if ( jdbcFlag == true && qName.equalsIgnoreCase("ResourceType") ) jdbcFlag = false;
        if ( decisionFlag == true && qName.equalsIgnoreCase("ResourceType") ) decisionFlag = false;
        if ( tcpClientFlag == true && qName.equalsIgnoreCase("ResourceType") ) tcpClientFlag = false;
        if ( tcpServerFlag == true && qName.equalsIgnoreCase("ResourceType") ) tcpServerFlag = false;
        if ( soapFlag == true && qName.equalsIgnoreCase("ResourceType") ) soapFlag = false;


        // Publishing happens on each ResourceStatistics end tag; if the stream never closes one,
        // the outer table stays empty.
        if ( qName.equalsIgnoreCase("ResourceStatistics") ) {

            if ( insideDebug == true ) {
                System.out.println ("jvmHT  :" + jvmHT);
                System.out.println ("jvmGCHT  :" + jvmGCHT);
                System.out.println ("odbcHT  :" + odbcHT);
                System.out.println ("parserHT  :" + parserHT);
                System.out.println ("dotNetHT  :" + dotNetHT);
                System.out.println ("securityHT  :" + securityHT);
                System.out.println ("globalCacheHT  :" + globalCacheHT);
                System.out.println ("jmsHT  :" + jmsHT);
                System.out.println ("cicsHT  :" + cicsHT);
                System.out.println ("ftpHT  :" + ftpHT);
                System.out.println ("jdbcHT  :" + jdbcHT);
                System.out.println ("decisionHT  :" + decisionHT);
                System.out.println ("tcpClientHT  :" + tcpClientHT);
                System.out.println ("tcpServerHT  :" + tcpServerHT);
                System.out.println ("soapHT  :" + soapHT);
            }

            // Outer keys are fixed labels, not the ResourceType names: JVM data is split into
            // "JVM_Memory" and "JVM_GC", and the .NET table goes under "DotNet_GC" with an
            // underscore.
            allHastable.put ("JVM_Memory", jvmHT);
            allHastable.put ("JVM_GC", jvmGCHT);
            allHastable.put ("ODBC", odbcHT);
            allHastable.put ("Parsers", parserHT);
            allHastable.put ("DotNet_GC", dotNetHT);
            allHastable.put ("Security", securityHT);
            allHastable.put ("GlobalCache", globalCacheHT);
            allHastable.put ("JMS", jmsHT);
            allHastable.put ("CICS", cicsHT);
            allHastable.put ("FTP", ftpHT);
            allHastable.put ("JDBCConnectionPools", jdbcHT);
            allHastable.put ("DecisionServices", decisionHT);
            allHastable.put ("TCPIPClientNodes", tcpClientHT);
            allHastable.put ("TCPIPServerNodes", tcpServerHT);
            allHastable.put ("SOAPInput", soapHT);


        }

    }//end of endElement

    /**
     * Returns the outer table field itself, so later parsing with this handler changes what the
     * caller holds; it has content only after a ResourceStatistics end tag has been seen.
     */
    public Hashtable getAllDataHashtable() { return allHastable; }

    /**
     * Turns an attribute string into a boxed Double with 0.0 as default: null or blank gives 0.0,
     * " 42 " is trimmed to 42.0, "1e3" gives 1000.0, and text Double.parseDouble rejects, such as
     * "n/a", gives 0.0, so a stored 0.0 may be missing, unparsable or a real zero.
     */
    private Double checkValue (String strValue) {
        double value = 0.0;
        if ( strValue == null || strValue.trim().length() == 0 ) {
            value = 0.0;
        } else {
            try {
                strValue = strValue.trim();
                value = Double.parseDouble(strValue);
            } catch ( Exception e) {
                value = 0.0;
                e.printStackTrace();
            }
        }
        // Boxed here so every list element is a Double object, which is the type consumers of the
        // tables read back.
        return new Double(value);
    }

}
