/*
 * Pairs a performance filter and its collector view with the PerfCollection that the collector
 * points to. The statistics are fetched lazily: the handle comes from the key of the last
 * PerfCollection item in the collector's container, and the web service resolves it to contents.
 * The collector has to be set before the statistics are read.
 */
import com.vmware.vma.Container;
import com.vmware.vma.Item;
import com.vmware.vma.PerfCollection;
import com.vmware.vma.PerfFilter;
import com.vmware.vma.ViewContents;
import com.vmware.vma.VmaPortType;

/**
 * @description This is used to hold a filter definition object, its PerfCollection and
 * ViewContents, a collector ViewContents object, and a name
 */
public class PerfFilterStat {

	private PerfFilter filter;

	private PerfCollection stats;

	private ViewContents statsContents;

	private ViewContents collector;

	private String name;

	public PerfFilter getFilter() {
		return filter;
	}

	public void setFilter(PerfFilter filter) {
		this.filter = filter;
	}

	/**
	 * The first call fetches the statistics, and later calls return the cached result until
	 * refreshStats is called.
	 */
	public PerfCollection getStats(VmaPortType ws) throws Exception {
		if(stats == null)
			return refreshStats(ws);
		else
			return stats;
	}

	public String getStatsHandle() {
		String handle=null;
		// Assumes the collector's body is a Container; returns null when no item is a
		// PerfCollection.
		Item items[]=((Container)collector.getBody()).getItem();
		for (int i = 0; i < items.length; i++) {
			//keep the key of the last PerfCollection item
			if(items[i].getType().equals("PerfCollection"))
				handle=items[i].getKey();
		}
		return handle;
	}

	public ViewContents getStatsContent() {
		return statsContents;
	}

	/**
	 * Without a handle, nothing is fetched and the earlier cached value, which may be null, is
	 * returned.
	 */
	public PerfCollection refreshStats(VmaPortType ws) throws Exception {
		String handle=getStatsHandle();
		if(handle!=null){
			statsContents=ws.getContents(handle);
			stats=(PerfCollection)statsContents.getBody();
		}
		return stats;
	}

	public ViewContents getCollector() {
		return collector;
	}

	public void setCollector(ViewContents collector) {
		this.collector = collector;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
