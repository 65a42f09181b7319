/*
 * Reports the state of each cluster volume using volume-get-iter, asking for maxRecords volumes
 * per page and following next-tag until a reply has none. For every volume it builds a key from
 * the owning vserver and the volume name and skips the volume when an exclude pattern matches that
 * key. Otherwise it reports five values: a numeric state code and four flags coded as 1 or 0. Each
 * value starts at -5.0 and keeps it when the reply lacks the element or the state text is not
 * recognized. Each call is a single independent pass and no readings carry over between calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

/**
 * Class Description
 * This collector allows an administrator to monitor information obtained from usage of the volume-get-iter APIs. 
 * <BR>
 * Metrics<BR>
 * <UL>
 * <LI>state status = (0) Online (1) Mixed (2) Restricted (3) Offline
 * <LI>is_inconsistent status = (0) False (1) True
 * <LI>is_invalid status = (0) False (1) True
 * <LI>is_unrecoverable status = (0) False (1) True
 * <LI>in_nvfailed_state status = (0) False (1) True
 * </UL>
 * Wildcard is used with volume name<BR>
 * e.g<BR>
 * exclude_volumes=vol0<BR>
 * exclude_volumes=vol0,vol1<BR>
 * exclude_volumes=vol0,vol1,vol2*,vol3,vol4<BR>
 * exclude_volumes=none<BR>
 * <BR>
 */
class NetCluVolSateTest extends 
NAUSDCluBase {

    /**
     * Exclude patterns from exclude_volumes, matched against the "vserver/volume" key rather than
     * the bare volume name.
     */
    ArrayList	    excludeList	    = new ArrayList();
    /**
     * Kept as text and sent unparsed as max-records, so whatever records_per_call holds goes to
     * the request as is.
     */
    private String  maxRecords="10";
    
    // Constructor 
    public NetCluVolSateTest ( String args[] ){
        super(args);
        // Number of measure attributes for this class
        this.setMeasureCount(5);
        String excludeVol = getValueForParam("exclude_volumes");
        String recordsPerCall = getValueForParam("records_per_call");
        
        excludeList = new ArrayList();
        String delim = ",";
        
        // StringTokenizer skips empty fields, and each pattern is trimmed before it is stored.
        if (excludeVol != null && ! excludeVol.equalsIgnoreCase("none")) {
            
            StringTokenizer inxTokens = new StringTokenizer(excludeVol, delim);
            int numToks = inxTokens.countTokens();
            for (int t=0; t<numToks; t++) {
                String inxname = inxTokens.nextToken();
                inxname = inxname.trim();
                excludeList.add(inxname);
            }
        }
        if ( recordsPerCall != null && ! recordsPerCall.equalsIgnoreCase("none")) {
            maxRecords = recordsPerCall;
        }
    }
    /**
     *  computeMeasures
     */
    public void computeMeasures ( Hashtable params ){
        NaServer    server  = null;
        String	    measKey = null;
        
        try {
            // A null connection ends the call; an exception is only logged, and the loop below
            // then runs with server still null.
            if ((server=getConnection())==null) {
                closeConnection(server);
                logToErrorFile("Error :", "NetCluVolSateTest ","Connection is null");
                printOut("Error","NetCluVolSateTest "+"Connection is null"); 
                return;
            }
        } catch (Exception e) {
            logToErrorFile("Error :","NetCluVolSateTest error occured while connecting ", e.toString());
            printOut("Error","NetCluVolSateTest "+ "error occured while connecting:"+ e.toString()); 
            e.printStackTrace();
	    
        }
        try {
	    // An empty tag marks the first request, which goes out without a tag; the loop ends when a
	    // reply has no next-tag.
	    String	tag=""; 
	    NaElement apiIn = new NaElement("volume-get-iter");
	    
	    while(tag != null){
                apiIn = new NaElement("volume-get-iter");
                apiIn.addNewChild("max-records", maxRecords);
                if(!tag.equals("")){
                    apiIn.addNewChild("tag", tag);
                }
                NaElement output = execONTAPI(server,apiIn);

                if(output == null)  {
                    closeConnection(server);
                    printOut("DEBUG","NetCluVolSateTest output is null");
                    return; 
                }
                int noOfRecords = output.getChildIntValue("num-records", 0);
                // next-tag is read before the record-count check, but a reply reporting zero
                // records ends the loop regardless.
                tag = output.getChildContent("next-tag");

                if(noOfRecords <= 0){
                    printOut("DEBUG","NetCluVolSateTest noOfRecords is zero");
                    break; 
                }
                
                NaElement attrlist = output.getChildByName("attributes-list");
                List attrListItems = attrlist.getChildren();
                Iterator attrListIter = attrListItems.iterator();
                NaElement attrInfo = null;
                
                boolean volExcluded =false;
                String	nwMeasKey  = null;		
                while(attrListIter.hasNext()) {
                    List stateAttrItems=null;
		    List volIdAttrItems=null;
		    String volName = "";
		    String oservName="";
                    attrInfo = (NaElement) attrListIter.next();
                    // A volume record missing either attribute group throws here, and the outer
                    // catch ends the whole call, skipping the remaining volumes and pages.
                    stateAttrItems = attrInfo.getChildByName("volume-state-attributes" ).getChildren();
		    volIdAttrItems = attrInfo.getChildByName("volume-id-attributes" ).getChildren();
		    
		    Iterator volAttrsIter = volIdAttrItems.iterator();
		    while(volAttrsIter.hasNext()){
			NaElement volIdInfo = (NaElement) volAttrsIter.next();
			String volAttName=volIdInfo.getName();
			if(volAttName.equalsIgnoreCase("owning-vserver-name")){
			    oservName=volIdInfo.getContent();
			} else if(volAttName.equalsIgnoreCase("name")) {
			    volName = volIdInfo.getContent();
			}
		    }
		    
		    // volName starts as "" and is null only when getContent returned null for the name
		    // element; such a volume is skipped.
		    if(volName == null) {
			continue;
		    } else {
			// The key is "vserver/volume" when a non-blank owning vserver is present, for example
			// "vs1/vol0", and otherwise the bare volume name; only the vserver part is trimmed.
			if (oservName!=null && oservName.trim().length()>0){
			    String tmpServName=oservName.trim();
			    nwMeasKey=tmpServName+"/"+volName;
			} else {
			    nwMeasKey=volName;
			}
		    }
		    
		    
                    volExcluded = false;
                    // Patterns are tried in order and the first match excludes the volume.
                    if (excludeList != null && excludeList.size() > 0){
                        for (int i=0; i< excludeList.size(); i++ )
                        {
                            volExcluded = isMatch(nwMeasKey,(String) excludeList.get(i));
                            if (volExcluded)
                                break;
                        }
                    }
            
                    if (volExcluded)
                        continue;
		    
		    // add measure name - and get the measures
		    ArrayList measures = new ArrayList();
		    
		    // Slots 0 to 4 hold state, is-inconsistent, is-invalid, is-unrecoverable and
		    // in-nvfailed-state; -5.0 stays in any slot the reply does not fill.
		    measures.add( new Double(-5.0));
		    measures.add( new Double(-5.0));
		    measures.add( new Double(-5.0));
		    measures.add( new Double(-5.0));
		    measures.add( new Double(-5.0));
		    
		    Iterator stateAttrsIter1 =stateAttrItems.iterator();
		    while(stateAttrsIter1.hasNext()){
                        
                        NaElement stateAttrInfo = (NaElement) stateAttrsIter1.next();
                        String stInfoName = stateAttrInfo.getName();
			String measVal="";
			if (stInfoName.equalsIgnoreCase("state")){
			    measVal = stateAttrInfo.getContent();
			} else if(stInfoName.equalsIgnoreCase("is-inconsistent")){
			    // Any content other than "true", ignoring case, is recorded as 0.
			    if(stateAttrInfo.getContent().equalsIgnoreCase("true")){
				measures.set(1,new Double(1));
			    } else{
				measures.set(1,new Double(0));
			    }
			}else if(stInfoName.equalsIgnoreCase("is-invalid")){
			    if(stateAttrInfo.getContent().equalsIgnoreCase("true")){
				measures.set(2,new Double(1));
			    } else{
				measures.set(2,new Double(0));
			    }
			}else if(stInfoName.equalsIgnoreCase("is-unrecoverable")){
			    if(stateAttrInfo.getContent().equalsIgnoreCase("true")){
				measures.set(3,new Double(1));
			    } else{
				measures.set(3,new Double(0));
			    }
			}else if(stInfoName.equalsIgnoreCase("in-nvfailed-state")){
			    if(stateAttrInfo.getContent().equalsIgnoreCase("true")){
				measures.set(4,new Double(1));
			    } else{
				measures.set(4,new Double(0));
			    }
			}					                        
			// measVal is set only by the state element, so flag elements stop here.
			if ( measVal.equals("") )
                            continue;
			
			// Matching ignores case, so "Online" gives 0 and "OFFLINE" gives 3; any other text
			// leaves slot 0 at -5.0.
			if(measVal.equalsIgnoreCase("offline")){
			    measures.set(0,new Double(3));
			} else if(measVal.equalsIgnoreCase("mixed")){
			    measures.set(0,new Double(1));
			} else if(measVal.equalsIgnoreCase("restricted")){
			    measures.set(0,new Double(2));
			} else if(measVal.equalsIgnoreCase("online")){
			    measures.set(0,new Double(0));
			}
			   
		    }
		    measKey=nwMeasKey;
		    addNewMeasure(measKey,measures);
		}
	    }
	} catch (Exception e) {
	    logToErrorFile("Error :","NetCluVolSateTest error occured in computeMeasure ", e.toString());
	    printOut("Error","NetCluVolSateTest "+ "error occured in computeMeasure:"+ e.toString());
	    e.printStackTrace();
	}
	closeConnection(server);        
    }
    /**
     * One pass is enough because no baseline from an earlier call is needed.
     */
    public static void main( String[] args ) {
        NetCluVolSateTest ut = new NetCluVolSateTest(args);
        
        Hashtable ht1 = new Hashtable();
        ut.computeMeasures( ht1);
    }
}
