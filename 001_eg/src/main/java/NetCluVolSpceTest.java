/*
 * Reports space figures for each cluster volume using volume-get-iter, asking for maxRecords
 * volumes per page and following next-tag until a reply has none. Each volume is keyed as
 * "vserver/volume", or the bare name when no vserver is given, and skipped when an exclude pattern
 * matches that key. It then reports four values: total size and available size converted from
 * bytes by dividing by 2^30, used size as their difference, and the percentage used as returned.
 * Any element the reply lacks leaves its value at -5. Each call is one independent pass.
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
 * This collector allows an administrator to monitor information obtained from usage of the volume-get-iter APIs.<BR>
 * Metrics
 * <UL>
 * <LI>size_total_gb The total size of volume in GBs
 * <LI>size_available_gb Space available in the volume in GBs
 * <LI>size_used_gb Space used in the volume in GBs
 * <LI>percent_size_used Percentage of space used in the volume
 * </UL>
 * e.g<BR>
 * exclude_volumes=vol0<BR>
 * exclude_volumes=vol0,vol2<BR>
 * exclude_volumes=vol0,vol2,vol3,vol4<BR>
 * exclude_volumes=none<BR>
 * <BR>
 */
class NetCluVolSpceTest extends 
NAUSDCluBase {
    
    /**
     * Exclude patterns from exclude_volumes, matched against the "vserver/volume" key.
     */
    ArrayList		excludeList		= new ArrayList();
    /**
     * Sent as text, unparsed, in the max-records element of every page request.
     */
    private String	maxRecords = "10";
    /**
     * Divisor 2^30 applied to byte counts; for example, 10737418240 bytes becomes 10.0.
     */
    private double	byteToGb   = 1073741824.0;
    
    // Constructor
    public NetCluVolSpceTest ( String args[] ) {
        super(args);
        // Number of measure attributes for this class
        this.setMeasureCount(4);
        String excludeVol = getValueForParam("exclude_volumes");
        String recordsPerCall = getValueForParam("records_per_call");
        excludeList = new ArrayList();
        String delim = ",";
        // StringTokenizer skips empty fields, and each pattern is trimmed before it is stored.
        if (excludeVol != null &&
        ! excludeVol.equalsIgnoreCase("none")) {
            StringTokenizer inxTokens = new StringTokenizer(excludeVol,
            delim);
            int numToks = inxTokens.countTokens();
            for (int t=0; t<numToks; t++) {
                String inxname = inxTokens.nextToken();
                inxname = inxname.trim();
                excludeList.add(inxname);
            }
        }
        if ( recordsPerCall != null &&
        ! recordsPerCall.equalsIgnoreCase("none")) {
            maxRecords = recordsPerCall;
        }
        
    }
    /**
     *  computeMeasures
     */
    public void computeMeasures ( Hashtable params ) {
        
        NaServer	server		= null;
        String		measKey		= null;

        try {
            // A null connection ends the call; an exception is only logged, and the loop below
            // then runs with server still null.
            if ((server=getConnection())==null) {
                closeConnection(server);
                logToErrorFile("Error :",
                "NetCluVolSpceTest ",
                "Connection is null");
                printOut("Error","NetCluVolSpceTest "+"Connection is null");
                return;
            }
        } catch (Exception e) {
            logToErrorFile("Error :",
            "NetCluVolSpceTest error occured while connecting ",
            e.toString());
            printOut("Error","NetCluVolSpceTest "+ "error occured while connecting:" + e.toString());
            e.printStackTrace();
	    
        }
        
        try {
	    // An empty tag marks the first request, sent without a tag; the loop ends when a reply has
	    // no next-tag or reports zero records.
	    String	    tag="";
            NaElement   apiIn=new NaElement("volume-get-iter");
	    	
	    while(tag != null){
                apiIn = new NaElement("volume-get-iter");
                apiIn.addNewChild("max-records", maxRecords);
                if(!tag.equals("")){
                    apiIn.addNewChild("tag", tag);
                }
                NaElement output = execONTAPI(server,apiIn);

                if(output == null)  {
                    closeConnection(server);
                    printOut("DEBUG","NetCluVolSpceTest output is null");
                    return;
                }
                int noOfRecords = output.getChildIntValue("num-records", 0);
                tag = output.getChildContent("next-tag");
                
                if(noOfRecords <= 0){
                    printOut("DEBUG","NetCluVolSpceTest noOfRecords is zero ");
                    break;
                }
                
                NaElement attrlist = output.getChildByName("attributes-list");
                List attrListItems = attrlist.getChildren();
                Iterator attrListIter = attrListItems.iterator();
              
                boolean		    volExcluded =false;
                String		    nwMeasKey=null;		
                while(attrListIter.hasNext()) {

                    List	spaceAttrItems=null;
		    List	volIdAttrItems=null;
		    String	volName="";
		    String	oservName="";
                    // -5 is the value for any space element the reply does not contain.
                    double	sizevol=-5,sizeAvailVol=-5,sizeUsedVol=-5;
                    double	percentSizeUsed=-5;
                    NaElement	attrInfo = (NaElement) attrListIter.next();
                    // A volume record missing either attribute group throws here, and the outer
                    // catch ends the whole call.
                    spaceAttrItems= attrInfo.getChildByName("volume-space-attributes").getChildren();
		    volIdAttrItems	= attrInfo.getChildByName("volume-id-attributes").getChildren();
		    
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
                    
		   if(volName == null) {
			continue;
		    } else {
			// The key is "vserver/volume" when a non-blank owning vserver is present, otherwise
			// the bare volume name; only the vserver part is trimmed.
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

                    // Filled in the fixed order total, available, used, percent, matching
                    // setMeasureCount(4).
                    ArrayList measures = new ArrayList();
                    String	tmpStr="";
                    Iterator spaceAttrsIter1 = spaceAttrItems.iterator();
                    while(spaceAttrsIter1.hasNext()){
                        
                        NaElement spaceAttrInfo = (NaElement) spaceAttrsIter1.next();
                        String spceInfoName = spaceAttrInfo.getName();
                        
                        if (spceInfoName.equalsIgnoreCase("percentage-size-used")) {
                            tmpStr=spaceAttrInfo.getContent();		    
                            // The percentage is kept as returned, not scaled; null content keeps
                            // the -5 default.
                            if(tmpStr !=null){
                                percentSizeUsed=stringtoDouble(tmpStr);
                            }
                            
                        } else if (spceInfoName.equalsIgnoreCase("size")){
                            tmpStr=spaceAttrInfo.getContent();
                            if(tmpStr !=null) {
                                sizevol=stringtoDouble(tmpStr);
                                // Converted to the same 2^30 unit as size-available so the
                                // difference below is consistent.
                                sizevol=sizevol/byteToGb;
                            }

                        } else if (spceInfoName.equalsIgnoreCase("size-available")){

                            tmpStr=spaceAttrInfo.getContent();
                            if(tmpStr !=null){
                                sizeAvailVol=stringtoDouble(tmpStr);
                                sizeAvailVol=sizeAvailVol/byteToGb;

                            }
                        } 
                    
                    }

                    // Used size is derived, not read. Example: size 10.0 and available 4.0 give
                    // 6.0. With size missing (-5) and available 4.0 it gives -9.0, and with both
                    // missing it gives 0.
                    sizeUsedVol =sizevol - sizeAvailVol;
		    
                    // adding the measures to array list
                    measures.add(new Double(sizevol));
                    measures.add(new Double(sizeAvailVol));
                    measures.add(new Double(sizeUsedVol));
                    measures.add(new Double(percentSizeUsed));
		    
                    // Adding a new measure
                    measKey = nwMeasKey;
                    addNewMeasure ( measKey, measures );
                }
	    }
	}
	catch (Exception e) {
	    logToErrorFile("Error :",
	    "NetCluVolSpceTest error occured in computeMeasure ",
	    e.toString());
	    printOut("Error","NetCluVolSpceTest "+ "error occured in computeMeasure: "
	    + e.toString());
	    e.printStackTrace();
	}
	closeConnection(server);
    }
    
    /**
     * One pass is enough because no baseline from an earlier call is needed.
     */
    public static void main( String[] args ) {
        NetCluVolSpceTest uq = new NetCluVolSpceTest(args);
        
        Hashtable ht1 = new Hashtable();
        uq.computeMeasures( ht1 );
    }
}
