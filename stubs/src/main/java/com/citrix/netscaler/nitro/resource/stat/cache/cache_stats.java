// Stand-in for com.citrix.netscaler.nitro.resource.stat.cache.cache_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "cache" statistics, read with GET /nitro/v1/stat/cache and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.cache;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class cache_stats extends base_resource {

	private Long cachetothits;
	private Long cachetotmisses;
	private Long cachetotrequests;
	private Long cachepercenthit;
	private Long cachetotnon304hits;
	private Long cachetot304hits;
	private Long cachepercent304hits;
	private Long cachetotrespbytes;
	private Long cachebytesservd;
	private Long cachepercentbytehit;
	private Long cachecompressedbytesserved;
	private Long cachetotstoreablemisses;
	private Long cachetotnonstoreablemisses;
	private Long cachetotrevalidationmiss;
	private Long cachetotsuccessfulrevalidation;
	private Long cachetotfulltoconditionalrequest;
	private Long cachepercentstoreablemiss;
	private Long cachepercentsuccessfulrevalidation;
	private Long cachetotexpireatlastbyte;
	private Long cachetotflashcachemisses;
	private Long cachetotflashcachehits;
	private Long cachetotparameterizedinvalidationrequests;
	private Long cachetotnonparameterizedinvalidationrequests;
	private Long cachetotinvalidationrequests;
	private Long cachetotparameterizedrequests;
	private Long cachetotparameterizednon304hits;
	private Long cachetotparameterized304hits;
	private Long cachetotparameterizedhits;
	private Long cachepercentparameterized304hits;
	private Long cachetotpetrequests;
	private Long cachetotpethits;
	private Long cachepercentpethits;
	private Long cacheutilizedmemorykb;
	private Long cacheerrmemalloc;
	private Long cachenumcached;
	private Long cachenummarker;
	private Long cachecurhits;
	private Long cachecurmisses;

	public Long get_cachetothits() {
		return cachetothits;
	}

	public Long get_cachetotmisses() {
		return cachetotmisses;
	}

	public Long get_cachetotrequests() {
		return cachetotrequests;
	}

	public Long get_cachepercenthit() {
		return cachepercenthit;
	}

	public Long get_cachetotnon304hits() {
		return cachetotnon304hits;
	}

	public Long get_cachetot304hits() {
		return cachetot304hits;
	}

	public Long get_cachepercent304hits() {
		return cachepercent304hits;
	}

	public Long get_cachetotrespbytes() {
		return cachetotrespbytes;
	}

	public Long get_cachebytesservd() {
		return cachebytesservd;
	}

	public Long get_cachepercentbytehit() {
		return cachepercentbytehit;
	}

	public Long get_cachecompressedbytesserved() {
		return cachecompressedbytesserved;
	}

	public Long get_cachetotstoreablemisses() {
		return cachetotstoreablemisses;
	}

	public Long get_cachetotnonstoreablemisses() {
		return cachetotnonstoreablemisses;
	}

	public Long get_cachetotrevalidationmiss() {
		return cachetotrevalidationmiss;
	}

	public Long get_cachetotsuccessfulrevalidation() {
		return cachetotsuccessfulrevalidation;
	}

	public Long get_cachetotfulltoconditionalrequest() {
		return cachetotfulltoconditionalrequest;
	}

	public Long get_cachepercentstoreablemiss() {
		return cachepercentstoreablemiss;
	}

	public Long get_cachepercentsuccessfulrevalidation() {
		return cachepercentsuccessfulrevalidation;
	}

	public Long get_cachetotexpireatlastbyte() {
		return cachetotexpireatlastbyte;
	}

	public Long get_cachetotflashcachemisses() {
		return cachetotflashcachemisses;
	}

	public Long get_cachetotflashcachehits() {
		return cachetotflashcachehits;
	}

	public Long get_cachetotparameterizedinvalidationrequests() {
		return cachetotparameterizedinvalidationrequests;
	}

	public Long get_cachetotnonparameterizedinvalidationrequests() {
		return cachetotnonparameterizedinvalidationrequests;
	}

	public Long get_cachetotinvalidationrequests() {
		return cachetotinvalidationrequests;
	}

	public Long get_cachetotparameterizedrequests() {
		return cachetotparameterizedrequests;
	}

	public Long get_cachetotparameterizednon304hits() {
		return cachetotparameterizednon304hits;
	}

	public Long get_cachetotparameterized304hits() {
		return cachetotparameterized304hits;
	}

	public Long get_cachetotparameterizedhits() {
		return cachetotparameterizedhits;
	}

	public Long get_cachepercentparameterized304hits() {
		return cachepercentparameterized304hits;
	}

	public Long get_cachetotpetrequests() {
		return cachetotpetrequests;
	}

	public Long get_cachetotpethits() {
		return cachetotpethits;
	}

	public Long get_cachepercentpethits() {
		return cachepercentpethits;
	}

	public Long get_cacheutilizedmemorykb() {
		return cacheutilizedmemorykb;
	}

	public Long get_cacheerrmemalloc() {
		return cacheerrmemalloc;
	}

	public Long get_cachenumcached() {
		return cachenumcached;
	}

	public Long get_cachenummarker() {
		return cachenummarker;
	}

	public Long get_cachecurhits() {
		return cachecurhits;
	}

	public Long get_cachecurmisses() {
		return cachecurmisses;
	}

	public static cache_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "cache", cache_stats.class);
	}
}
