/*
 * Reports five state values for each disk of a cluster by paging through storage-disk-get-iter
 * responses. The constructor reads the exclusion patterns and the page size from the test
 * parameters. computeMeasures then requests pages of maxRecords disks, passing back each
 * response's next-tag, until no tag comes back or a page reports zero records. For every disk it
 * builds a node-qualified name, drops the disk if an exclusion pattern matches, fills the state
 * list from the ownership and RAID elements and hands that list to addNewMeasure, then closes the
 * connection.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluDiskSateTest extends NAUSDCluBase {

	/**
	 * Patterns tested against the node/disk name; filled once in the constructor and read on every
	 * computeMeasures call.
	 */
	ArrayList excludeList = new ArrayList();	
	/**
	 * Sent as max-records on each page request; it stays "10" unless records_per_call is given and
	 * is not "none".
	 */
	private String maxRecords = "10";
	
	public NetCluDiskSateTest(String param_array[]){
		super(param_array);
		
		setMeasureCount(5);
		String exclude_disks = getValueForParam("exclude_disks");
		String rec_per_call = getValueForParam("records_per_call");
		excludeList = new ArrayList();
		// A missing value or "none" in any letter case leaves the list empty, so no disk is
		// excluded; otherwise each comma-separated pattern is trimmed, so "d1, d2" yields "d1" and
		// "d2".
		if(exclude_disks!=null && !exclude_disks.equalsIgnoreCase("none")){			
		  StringTokenizer st = new StringTokenizer(exclude_disks,",");
		  int count = st.countTokens();
		  for(int i=0;i< count;i++){
			String exclude = st.nextToken().trim();
			excludeList.add(exclude);
		  }
		}
		if(rec_per_call!=null && !rec_per_call.equalsIgnoreCase("none")){			
			maxRecords = rec_per_call;			
		}
		
	}
	public void computeMeasures(Hashtable params) {
		
		NaServer s = null;		
		ArrayList measures = new ArrayList();
		
	try
	{
		if((s = getConnection())==null){
			closeConnection(s);
			logToErrorFile("Error :","NetCluDiskSateTest ","Connection is null");
			printOut("Error","NetCluDiskSateTest Connection is null");
			return;
		}
		}catch(Exception e){
			logToErrorFile("Error :","NetCluDiskSateTest error while connecting ",e.toString());	
			printOut("Error","NetCluDiskSateTest error while connecting:" + e.toString());	
			e.printStackTrace();
		}
	
		try {
			NaElement input = new NaElement("storage-disk-get-iter");
			NaElement attributesList = null;
			NaElement attributesChildList = null;
			String nextTag="";

			// The empty tag marks the first page, which is sent without a tag; a null next-tag
			// ends paging once that page is processed.
			while(nextTag!=null)
			{
			input = new NaElement("storage-disk-get-iter");
			input.addNewChild("max-records", maxRecords);
			if(!nextTag.equals(""))
			{input.addNewChild("tag", nextTag);}
			
			NaElement out = execONTAPI(s,input);
			if(out==null)
			{
				closeConnection(s);
				printOut("DEBUG","NetCluDiskSateTest output is null");
				return;
			}
			int noOfRecords = out.getChildIntValue("num-records",0);
			nextTag= out.getChildContent("next-tag");

			// A page with no records stops paging even when a next-tag was returned.
			if(noOfRecords<=0)
			{
				printOut("DEBUG","NetCluDiskSateTest noOfRecords is zero ");
				break;
			}
			
			attributesList = out.getChildByName("attributes-list");
			List attrList = attributesList.getChildren();
			Iterator iterator = attrList.iterator();
						
			while(iterator.hasNext())
				{	
						
					NaElement attributes = (NaElement)iterator.next();				
					// A record lacking the raid or ownership element is read as having no such
					// children, so its states stay at -5.
					NaElement raidInfo = attributes.getChildByName("disk-raid-info");
					NaElement ownerInfo = attributes.getChildByName("disk-ownership-info");
					List raidList = raidInfo != null ? raidInfo.getChildren() : new ArrayList();
					List ownerList = ownerInfo != null ? ownerInfo.getChildren() : new ArrayList();
					
					String diskName = attributes
					.getChildContent("disk-name");
					// A record without a disk name cannot be keyed, so it is skipped.
					if (diskName == null) {
						continue;
					}
					String nodeName = "";
					String recStatus = "";
					ArrayList temp = new ArrayList();						
					// -5 until the disk reports the state
					temp.add(new Double(-5)); // is-failed 0
					temp.add(new Double(-5)); // is-offline 1
					temp.add(new Double(-5)); // is-prefailed 2
					temp.add(new Double(-5)); // is-reconstructing 3
					temp.add(new Double(-5)); // is-replacing 4
					
					Iterator own = ownerList.iterator();
					while(own.hasNext()){
						NaElement ownerStatus = (NaElement)own.next();
						String own_name = ownerStatus.getName();
						if(own_name!=null){
							// Only "true" marks the disk failed (1); any other content gives 0.
							if(own_name.equalsIgnoreCase("is-failed")){
								recStatus = ownerStatus.getContent();
								if(recStatus.equalsIgnoreCase("true"))
								temp.set(0, new Double(1));
								else
								temp.set(0, new Double(0));	
							}
							else 	if(own_name.equalsIgnoreCase("owner-node-name"))
								nodeName = ownerStatus.getContent();
						}
					}
					// Drops everything up to the first colon and puts the trimmed owner node in
					// front: a name "n1:0a.00.3" owned by "n1" becomes "n1/0a.00.3". Without an
					// owner node, the stripped name stands alone.
					int slashIndex = diskName.indexOf(":");
					if(slashIndex>-1){
						diskName = diskName.substring(slashIndex+1);
					}
					if(nodeName!=null && nodeName.trim().length()>0)
						{
							String node = nodeName.trim();
							diskName = node + "/" + diskName;
						}
					// Exclusion is tested on the composed node/disk name, which is why ownership
					// is read first; the first matching pattern ends the search.
					boolean flag = false;
					if(excludeList!=null && excludeList.size()>0){
						for(int i=0;i<excludeList.size();i++){
							String exclude_disk = (String)excludeList.get(i);
							flag = isMatch(diskName, exclude_disk);
							if(flag)
								break;
						}
					}
					if(flag)
						continue;
					String recStatus1 ="";
					Iterator r  = raidList.iterator();
					// flag1 is set when a container-type child holds "aggregate" or "volume". The
					// child after it is then read for the four RAID flags, and the flag is
					// cleared. If no element follows such a container type, indices 1 to 4 keep
					// -5.
					boolean flag1 = false;
					while(r.hasNext()){
						NaElement raidStatus = (NaElement)r.next();
						String raid_name = raidStatus.getName();
						recStatus1 = "";
						if(flag1){
							String is_offline = raidStatus.getChildContent("is-offline");
							String is_perfailed = raidStatus.getChildContent("is-prefailed");
							String is_reconstructing = raidStatus.getChildContent("is-reconstructing");
							String is_replacing = raidStatus.getChildContent("is-replacing");							
							// Any offline value other than "false" counts as 1, while the other
							// three flags count as 1 only for "true".
							if(is_offline!=null){
								if(is_offline.equalsIgnoreCase("false"))
								temp.set(1, new Double(0));								
								else
									temp.set(1, new Double(1));								
								 
							}
							if(is_perfailed!=null){
								if(is_perfailed.equalsIgnoreCase("true"))
								temp.set(2, new Double(1));								
								else
									temp.set(2, new Double(0));								
								}
							if(is_reconstructing!=null){
								if(is_reconstructing.equalsIgnoreCase("true"))
								temp.set(3, new Double(1));								
								else
									temp.set(3, new Double(0));								
								}
							if(is_replacing!=null){
								if(is_replacing.equalsIgnoreCase("true"))
								temp.set(4, new Double(1));								
								else
									temp.set(4, new Double(0));								
								}
							flag1 = false;							
							}
						if(raid_name!=null && raid_name.equalsIgnoreCase("container-type"))
							recStatus1 = raidStatus.getContent();
						if(recStatus1.equalsIgnoreCase("aggregate") || recStatus1.equalsIgnoreCase("volume") )
						{flag1 = true;}
					}
					addNewMeasure(diskName,temp);
			}
		}

			}catch(Exception e){
				logToErrorFile("Error :","NetCluDiskSateTest error occured in computeMeasure ",e.toString());
				printOut("Error","NetCluDiskSateTest error occured in computeMeasure :" + e.toString());
				e.printStackTrace();
			}
				
			closeConnection(s);

	}
	
	public static void main(String args[]){
		NetCluDiskSateTest test = new NetCluDiskSateTest(args);
		Hashtable H = new Hashtable();
		test.computeMeasures(H);
	}
	
}
