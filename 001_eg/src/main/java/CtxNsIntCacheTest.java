/*
 * Turns cumulative cache counters for one reporting name into per-poll measures. Each call to
 * computeMeasures first runs collectMetrics. It then looks up a list of at least 42 Long counters
 * in cacheHash under reportingName, converts each to a double, and subtracts the value kept from
 * the previous poll in the matching prev field. Ratios are derived from those differences and
 * capped at 100, byte counts are scaled to MB or KB, and a few counters pass through as absolute
 * values. The prev fields are then overwritten with the current readings, so each delta covers the
 * span since the last poll that found an entry. The 42 results go to addNewMeasure in a fixed
 * index order.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Keeps one previous reading for each differenced counter across polls. The same instance must
 * serve the whole series of polls, because a fresh instance starts every delta at -1 again.
 */
public class CtxNsIntCacheTest extends CtxNsTestBase {
	
	/**
	 * Each prev field starts at -1, which the negative checks in computeMeasures treat as no
	 * earlier reading, so the first poll reports -1 for every differenced counter.
	 */
	double prevCacheTotHits = -1;
	double prevCacheTotMisses = -1;
	double prevCacheTotRequests = -1;
	double prevCacheTotNon304Hits = -1;
	double prevCacheTot304Hits = -1;
	double prevCacheTotResponsebytes = -1;
	/**
	 * Byte fields store raw byte counts; scaling to MB is applied only to the computed interval,
	 * never to the stored previous value.
	 */
	double prevCacheBytesserved = -1;
	double prevCacheCompressedBytesserved = -1;
	double prevCacheTotStoreableMisses = -1;
	double prevCacheTotNonStoreableMisses = -1;
	double prevCacheTotRevalidationMiss = -1;
	double prevCacheTotSuccessfulRevalidation = -1;
	double prevCacheTotfulltoconditionalRequest = -1;
	double prevCacheTotExpireatlastbyte = -1;
	double prevCacheTotflashcachemisses = -1;
	double prevCacheTotflashcachehits = -1;
	double prevCacheTotParameterizedInvalidationRequests = -1;
	double prevCacheTotNonparameterizedInvalidationRequests = -1;
	double prevCacheTotInvalidationRequests = -1;
	double prevCacheTotParameterizedRequests = -1;
	double prevCacheTotParameterizedNon304Hits = -1;
	double prevCacheTotParameterized304Hits = -1;
	double prevCacheTotParameterizedHits = -1;
	double prevCacheTotPetrequests = -1;
	double prevCacheTotPetHits = -1;
	/**
	 * These last five prev fields track counters whose differences are output at indexes 36, 38,
	 * 39, 40 and 41.
	 */
	double prevCacheErrMemAlloc = -1;
	double prevCacheNumCached = -1;
	double prevCacheNumMarker = -1;
	double prevCacheCurHits = -1;
	double prevCacheCurMisses = -1;


	public CtxNsIntCacheTest(String[] args) {
		super(args);
		// set the measure count to get
		setMeasureCount(measureCount);

		// This flag is set after super(args), so the base constructor cannot overwrite it.
		isNewDynamicInfoTest = true;

	} //end of constructor



	/**
	 * @param params				The test's parameter table.
	 */
	@Override
	public void computeMeasures( Hashtable params ) { 
		// Any exception raised inside is caught at the end, so a bad poll adds no measure; a
		// failure before the prev fields are reassigned leaves them untouched.
		try {
			//need to collect the metrics before using
			collectMetrics();

			// Stays null when cacheHash is null or has no entry for reportingName. That skips all
			// work below and keeps the prev fields, so the next successful poll's deltas span
			// every skipped poll.
			ArrayList tmpMeas = null;

			// The null check lets a poll with no cacheHash skip reporting instead of throwing.
			if (cacheHash != null && cacheHash.containsKey(reportingName)) {
				// The stored value is cast to ArrayList; any other type throws ClassCastException
				// into the catch below.
				tmpMeas = (ArrayList)cacheHash.get(reportingName);
			}

			//Nothing to report unless the cache holds a complete entry for this name
			if ((tmpMeas != null) && (tmpMeas.size() >= 42)) {
				// Each of the 42 entries is cast to Long here, so a non-Long value at any index
				// aborts the poll through the catch; null entries are allowed and handled next.
				Long longtmpColl0 = (Long)tmpMeas.get(0);
				Long longtmpColl1 = (Long)tmpMeas.get(1);
				Long longtmpColl2 = (Long)tmpMeas.get(2);
				Long longtmpColl3 = (Long)tmpMeas.get(3);
				Long longtmpColl4 = (Long)tmpMeas.get(4);
				Long longtmpColl5 = (Long)tmpMeas.get(5);
				Long longtmpColl6 = (Long)tmpMeas.get(6);
				Long longtmpColl7 = (Long)tmpMeas.get(7);
				Long longtmpColl8 = (Long)tmpMeas.get(8);
				Long longtmpColl9 = (Long)tmpMeas.get(9);
				Long longtmpColl10 = (Long)tmpMeas.get(10);
				Long longtmpColl11 = (Long)tmpMeas.get(11);
				Long longtmpColl12 = (Long)tmpMeas.get(12);
				Long longtmpColl13 = (Long)tmpMeas.get(13);
				Long longtmpColl14 = (Long)tmpMeas.get(14);
				Long longtmpColl15 = (Long)tmpMeas.get(15);
				Long longtmpColl16 = (Long)tmpMeas.get(16);
				Long longtmpColl17 = (Long)tmpMeas.get(17);
				Long longtmpColl18 = (Long)tmpMeas.get(18);
				Long longtmpColl19 = (Long)tmpMeas.get(19);
				Long longtmpColl20 = (Long)tmpMeas.get(20);
				Long longtmpColl21 = (Long)tmpMeas.get(21);
				Long longtmpColl22 = (Long)tmpMeas.get(22);
				Long longtmpColl23 = (Long)tmpMeas.get(23);
				Long longtmpColl24 = (Long)tmpMeas.get(24);
				Long longtmpColl25 = (Long)tmpMeas.get(25);
				Long longtmpColl26 = (Long)tmpMeas.get(26);
				Long longtmpColl27 = (Long)tmpMeas.get(27);
				Long longtmpColl28 = (Long)tmpMeas.get(28);
				Long longtmpColl29 = (Long)tmpMeas.get(29);
				Long longtmpColl30 = (Long)tmpMeas.get(30);
				Long longtmpColl31 = (Long)tmpMeas.get(31);
				Long longtmpColl32 = (Long)tmpMeas.get(32);
				Long longtmpColl33 = (Long)tmpMeas.get(33);
				Long longtmpColl34 = (Long)tmpMeas.get(34);
				Long longtmpColl35 = (Long)tmpMeas.get(35);
				Long longtmpColl36 = (Long)tmpMeas.get(36);
				Long longtmpColl37 = (Long)tmpMeas.get(37);
				Long longtmpColl38 = (Long)tmpMeas.get(38);
				Long longtmpColl39 = (Long)tmpMeas.get(39);
				Long longtmpColl40 = (Long)tmpMeas.get(40);
				Long longtmpColl41 = (Long)tmpMeas.get(41);

				// A null counter becomes -5, a negative marker distinct from the -1 that interval
				// values use, and every check below treats it as missing.
				double totalHits = (longtmpColl0 != null) ? longtmpColl0.doubleValue() : -5;
				double totalMisses = (longtmpColl1 != null) ? longtmpColl1.doubleValue() : -5;
				double totalRequests = (longtmpColl2 != null) ? longtmpColl2.doubleValue() : -5;
				// Index 3 is kept as read and reported at output index 4 without differencing,
				// next to the interval-based percentage at index 3.
				double hitPercentage = (longtmpColl3 != null) ? longtmpColl3.doubleValue() : -5;
				double totalNon304Hits = (longtmpColl4 != null) ? longtmpColl4.doubleValue() : -5;
				double total304Hits = (longtmpColl5 != null) ? longtmpColl5.doubleValue() : -5;
				// Input indexes are not contiguous from here on (7 and 8 follow 5, compressed
				// bytes come from 10), so this index-to-variable mapping must stay in step with
				// whatever fills cacheHash.
				double totalResponsebytes = (longtmpColl7 != null) ? longtmpColl7.doubleValue() : -5;
				double bytesServed = (longtmpColl8 != null) ? longtmpColl8.doubleValue() : -5;
				double compressedBytesServed = (longtmpColl10 != null) ? longtmpColl10.doubleValue() : -5;
				double totalStoreableMisses = (longtmpColl11 != null) ? longtmpColl11.doubleValue() : -5;
				double totalNonStoreableMisses = (longtmpColl12 != null) ? longtmpColl12.doubleValue() : -5;
				double totalRevalidationMiss = (longtmpColl13 != null) ? longtmpColl13.doubleValue() : -5;
				double totalSuccessfulRevalidation = (longtmpColl14 != null) ? longtmpColl14.doubleValue() : -5;
				double totalfulltoconditionalRequest = (longtmpColl15 != null) ? longtmpColl15.doubleValue() : -5;
				double totalExpireatlastbyte = (longtmpColl18 != null) ? longtmpColl18.doubleValue() : -5;
				double totalflashcachemisses = (longtmpColl19 != null) ? longtmpColl19.doubleValue() : -5;
				double totalflashcachehits = (longtmpColl20 != null) ? longtmpColl20.doubleValue() : -5;
				double totalParameterizedInvalidationRequests = (longtmpColl21 != null) ? longtmpColl21.doubleValue() : -5;
				double totalNonparameterizedInvalidationRequests = (longtmpColl22 != null) ? longtmpColl22.doubleValue() : -5;
				double totalInvalidationRequests = (longtmpColl23 != null) ? longtmpColl23.doubleValue() : -5;
				double totalParameterizedRequests = (longtmpColl24 != null) ? longtmpColl24.doubleValue() : -5;
				double totalParameterizedNon304Hits = (longtmpColl25 != null) ? longtmpColl25.doubleValue() : -5;
				double totalParameterized304Hits = (longtmpColl26 != null) ? longtmpColl26.doubleValue() : -5;
				double totalParameterizedHits = (longtmpColl27 != null) ? longtmpColl27.doubleValue() : -5;
				double totalPetrequests = (longtmpColl29 != null) ? longtmpColl29.doubleValue() : -5;
				double totalPetHits = (longtmpColl30 != null) ? longtmpColl30.doubleValue() : -5;
				double totalMem = (longtmpColl32 != null) ? longtmpColl32.doubleValue() : -5;
				double totalFlashCache = (longtmpColl33 != null) ? longtmpColl33.doubleValue() : -5;
				double totalFastCgi = (longtmpColl34 != null) ? longtmpColl34.doubleValue() : -5;
				double totalCacheDisabled = (longtmpColl35 != null) ? longtmpColl35.doubleValue() : -5;
				double errMemAlloc = (longtmpColl36 != null) ? longtmpColl36.doubleValue() : -5;
				double avgNumBuffered = (longtmpColl37 != null) ? longtmpColl37.doubleValue() : -5;
				double numCached = (longtmpColl38 != null) ? longtmpColl38.doubleValue() : -5;
				double numMarker = (longtmpColl39 != null) ? longtmpColl39.doubleValue() : -5;
				double curHits = (longtmpColl40 != null) ? longtmpColl40.doubleValue() : -5;
				double curMisses = (longtmpColl41 != null) ? longtmpColl41.doubleValue() : -5;

				// An interval is -1 whenever timeSinceLastTest is negative or the stored previous
				// or current value is negative. Because a missing counter is read as -5 and stored as the
				// previous value, the poll after a missing reading also reports -1 for that
				// counter. For example, prev 120 and current 150 give 30, while prev -5 gives -1.
				double intervalTotHits = (timeSinceLastTest < 0 || prevCacheTotHits < 0 || totalHits < 0) ? -1 : totalHits - prevCacheTotHits;
				// The misses delta is reported at index 1 and also serves as the denominator for
				// the storeable-miss percentage below.
				double intervalTotMisses = (timeSinceLastTest < 0 || prevCacheTotMisses < 0 || totalMisses < 0) ? -1 : totalMisses - prevCacheTotMisses;
				double intervalTotRequests = (timeSinceLastTest < 0 || prevCacheTotRequests < 0 || totalRequests < 0) ? -1 : totalRequests - prevCacheTotRequests;
				double intervalTotNon304Hits = (timeSinceLastTest < 0 || prevCacheTotNon304Hits < 0 || totalNon304Hits < 0) ? -1 : totalNon304Hits - prevCacheTotNon304Hits;
				double intervaltot304Hits = (timeSinceLastTest < 0 || prevCacheTot304Hits < 0 || total304Hits < 0) ? -1 : total304Hits - prevCacheTot304Hits;
				// Ratios default to 0 when either interval is zero or negative, -1 included, so
				// the first poll and any poll after a missing counter show 0 and never divide by a
				// marker.
				double hitsPercent = 0;
				double non304HitsPercent = 0;
				if (intervalTotHits > 0 && intervalTotRequests > 0) {
					// Example: 30 interval hits over 40 interval requests give 75 before
					// getParseDoubleValue is applied with 2; the cap at 100 covers an interval
					// whose hits exceed its requests.
					hitsPercent = getParseDoubleValue((intervalTotHits / intervalTotRequests) * 100, 2);
					if (hitsPercent >= 100) {
						hitsPercent = 100;
					}}
				if (intervaltot304Hits > 0 && intervalTotHits > 0) {
					// Gives the share of 304 hits among all interval hits; for example, 5 of 20
					// gives 25.
					non304HitsPercent = getParseDoubleValue((intervaltot304Hits / intervalTotHits) * 100, 2);
					if (non304HitsPercent >= 100) {
						non304HitsPercent = 100;
					}}

				// Byte intervals are computed on raw counts before scaling. The -1 marker survives
				// the MB conversion below because only positive values are divided; for example,
				// 3145728 bytes become 3.
				double intervalTotResponsebytes = (timeSinceLastTest < 0 || prevCacheTotResponsebytes < 0 || totalResponsebytes < 0) ? -1 : totalResponsebytes - prevCacheTotResponsebytes;
				double intervalBytesserved = (timeSinceLastTest < 0 || prevCacheBytesserved < 0 || bytesServed < 0) ? -1 : bytesServed - prevCacheBytesserved;
				double intervalCompressedBytesserved = (timeSinceLastTest < 0 || prevCacheCompressedBytesserved < 0 || compressedBytesServed < 0) ? -1 : compressedBytesServed - prevCacheCompressedBytesserved;
				if (intervalTotResponsebytes > 0) {
					intervalTotResponsebytes = intervalTotResponsebytes/(1024*1024);} // convert to MB
				if (intervalBytesserved > 0) {
					intervalBytesserved = intervalBytesserved/(1024*1024);} // convert to MB
				if (intervalCompressedBytesserved > 0) {
					intervalCompressedBytesserved = intervalCompressedBytesserved/(1024*1024);} // convert to MB
				double compRatio = 0;
				if (intervalBytesserved > 0 && intervalTotResponsebytes > 0) {
					// Both operands are already in MB, so the scaling cancels: 2 MB served over 8
					// MB of responses gives 25.
					compRatio = getParseDoubleValue((intervalBytesserved / intervalTotResponsebytes) * 100, 2);
					if (compRatio >= 100) {
						compRatio = 100;
					}}

				// The storeable and revalidation deltas feed the two ratios below; the
				// non-storeable and full-to-conditional deltas are only reported.
				double intervalTotStoreableMisses = (timeSinceLastTest < 0 || prevCacheTotStoreableMisses < 0 || totalStoreableMisses < 0) ? -1 : totalStoreableMisses - prevCacheTotStoreableMisses;
				double intervalTotNonStoreableMisses = (timeSinceLastTest < 0 || prevCacheTotNonStoreableMisses < 0 || totalNonStoreableMisses < 0) ? -1 : totalNonStoreableMisses - prevCacheTotNonStoreableMisses;
				double intervalTotRevalidationMiss = (timeSinceLastTest < 0 || prevCacheTotRevalidationMiss < 0 || totalRevalidationMiss < 0) ? -1 : totalRevalidationMiss - prevCacheTotRevalidationMiss;
				double intervalTotSuccessfulRevalidation = (timeSinceLastTest < 0 || prevCacheTotSuccessfulRevalidation < 0 || totalSuccessfulRevalidation < 0) ? -1 : totalSuccessfulRevalidation - prevCacheTotSuccessfulRevalidation;
				double intervalTotfulltoconditionalRequest = (timeSinceLastTest < 0 || prevCacheTotfulltoconditionalRequest < 0 || totalfulltoconditionalRequest < 0) ? -1 : totalfulltoconditionalRequest - prevCacheTotfulltoconditionalRequest;
				double percentStoreableMisses = 0;
				// Starts at 100, unlike the other ratios, so an interval with no revalidation
				// misses or no successful revalidations reports 100 rather than 0.
				double percentSuccesfulRevalidation = 100;
				// Storeable misses over total misses for the interval, as a percentage.
				if (intervalTotStoreableMisses > 0 && intervalTotMisses > 0) {
					// Example: 6 storeable misses out of 24 interval misses give 25.
					percentStoreableMisses = getParseDoubleValue((intervalTotStoreableMisses / intervalTotMisses) * 100, 2);
					if (percentStoreableMisses >= 100) {
						percentStoreableMisses = 100;
					}
				}
				if (intervalTotSuccessfulRevalidation > 0 && intervalTotRevalidationMiss > 0) {
					// Example: 3 successful revalidations against 4 revalidation misses give 75;
					// more successes than misses would exceed 100 and is capped.
					percentSuccesfulRevalidation =   getParseDoubleValue((intervalTotSuccessfulRevalidation  / intervalTotRevalidationMiss) * 100, 2);
					if (percentSuccesfulRevalidation >= 100) {
						percentSuccesfulRevalidation = 100;
					}
				}

				// These three deltas go straight to output indexes 19 to 21 with no derived ratio.
				double intervalTotExpireatlastbyte = (timeSinceLastTest < 0 || prevCacheTotExpireatlastbyte < 0 || totalExpireatlastbyte < 0) ? -1 : totalExpireatlastbyte - prevCacheTotExpireatlastbyte;
				double intervalTotflashcachemisses = (timeSinceLastTest < 0 || prevCacheTotflashcachemisses < 0 || totalflashcachemisses < 0) ? -1 : totalflashcachemisses - prevCacheTotflashcachemisses;
				double intervalTotflashcachehits = (timeSinceLastTest < 0 || prevCacheTotflashcachehits < 0 || totalflashcachehits < 0) ? -1 : totalflashcachehits - prevCacheTotflashcachehits;

				// The three invalidation deltas are reported separately at indexes 22 to 24;
				// nothing here checks them against each other.
				double intervalTotParameterizedInvalidationRequests = (timeSinceLastTest < 0 || prevCacheTotParameterizedInvalidationRequests < 0 || totalParameterizedInvalidationRequests < 0) ? -1 : totalParameterizedInvalidationRequests - prevCacheTotParameterizedInvalidationRequests;
				double intervalTotNonparameterizedInvalidationRequests = (timeSinceLastTest < 0 || prevCacheTotNonparameterizedInvalidationRequests < 0 || totalNonparameterizedInvalidationRequests < 0) ? -1 : totalNonparameterizedInvalidationRequests - prevCacheTotNonparameterizedInvalidationRequests;
				double intervalTotInvalidationRequests = (timeSinceLastTest < 0 || prevCacheTotInvalidationRequests < 0 || totalInvalidationRequests < 0) ? -1 : totalInvalidationRequests - prevCacheTotInvalidationRequests;

				double intervalParameterizedTotRequests = (timeSinceLastTest < 0 || prevCacheTotParameterizedRequests < 0 || totalParameterizedRequests < 0) ? -1 : totalParameterizedRequests - prevCacheTotParameterizedRequests;
				double intervalTotParameterizedNon304Hits = (timeSinceLastTest < 0 || prevCacheTotParameterizedNon304Hits < 0 || totalParameterizedNon304Hits < 0) ? -1 : totalParameterizedNon304Hits - prevCacheTotParameterizedNon304Hits;
				double intervalTotParameterized304Hits = (timeSinceLastTest < 0 || prevCacheTotParameterized304Hits < 0 || totalParameterized304Hits < 0) ? -1 : totalParameterized304Hits - prevCacheTotParameterized304Hits;
				// Parameterized hits are reported at index 28 and also divide the parameterized
				// 304 hits below.
				double intervalParameterizedTotHits = (timeSinceLastTest < 0 || prevCacheTotParameterizedHits < 0 || totalParameterizedHits < 0) ? -1 : totalParameterizedHits - prevCacheTotParameterizedHits;

				double non304ParamHitsPercent = 0;
				if (intervalTotParameterized304Hits > 0 && intervalParameterizedTotHits > 0) {
					// Gives the share of parameterized 304 hits among parameterized hits in the
					// interval; for example, 4 of 16 gives 25.
					non304ParamHitsPercent = getParseDoubleValue((intervalTotParameterized304Hits / intervalParameterizedTotHits) * 100, 2);
					if (non304ParamHitsPercent >= 100) {
						non304ParamHitsPercent = 100;
					}
				}

				// The pet request and hit deltas are reported at indexes 30 and 31, but the ratio
				// below does not use them.
				double intervalPetTotRequests = (timeSinceLastTest < 0 || prevCacheTotPetrequests < 0 || totalPetrequests < 0) ? -1 : totalPetrequests - prevCacheTotPetrequests;
				double intervalPetTotHits = (timeSinceLastTest < 0 || prevCacheTotPetHits < 0 || totalPetHits < 0) ? -1 : totalPetHits - prevCacheTotPetHits;

				double petHitsPercent = 0;
				// Unlike the other ratios, this one divides the whole running totals rather than
				// the interval deltas, so it does not describe this poll alone; a -5 total fails
				// the positive test and leaves 0.
				if (totalPetHits > 0 && totalPetrequests > 0) {
					petHitsPercent = getParseDoubleValue((totalPetHits / totalPetrequests) * 100, 2);
					if (petHitsPercent >= 100) {
						petHitsPercent = 100;
					}
				}

				// These four values are reported as read, scaled but not differenced, so they have
				// no prev field. A -5 marker stays -5 because only positive values are scaled; for
				// example, 2048 becomes 2 KB.
				if (totalMem > 0) {
					totalMem = totalMem/1024;} // convert to KB
				if (totalFastCgi > 0) {
					totalFastCgi = totalFastCgi/1024;} // convert to KB
				if (totalCacheDisabled > 0) {
					totalCacheDisabled = totalCacheDisabled/1024;} // convert to KB
				if (avgNumBuffered > 0) {
					avgNumBuffered = avgNumBuffered/(1024*1024);} // convert to MB

				// Differenced in the same way as the interval counters. Only negative readings are
				// screened, so a count that falls between polls gives a negative result instead of
				// -1.
				double errMemAllocTran = (timeSinceLastTest < 0 || prevCacheErrMemAlloc < 0 || errMemAlloc < 0) ? -1 : errMemAlloc - prevCacheErrMemAlloc;
				double numCachedTran = (timeSinceLastTest < 0 || prevCacheNumCached < 0 || numCached < 0) ? -1 : numCached - prevCacheNumCached;
				double numMarkerTran = (timeSinceLastTest < 0 || prevCacheNumMarker < 0 || numMarker < 0) ? -1 : numMarker - prevCacheNumMarker;

				double intervalCurHits = (timeSinceLastTest < 0 || prevCacheCurHits < 0 || curHits < 0) ? -1 : curHits - prevCacheCurHits;
				double intervalCurMisses = (timeSinceLastTest < 0 || prevCacheCurMisses < 0 || curMisses < 0) ? -1 : curMisses - prevCacheCurMisses;
				// The prev fields are overwritten only after every delta above is computed; moving
				// any of these assignments earlier would make that counter's delta 0. Raw values
				// are stored, including -5 markers and unscaled byte counts.
				prevCacheTotHits = totalHits;
				prevCacheTotMisses = totalMisses;
				prevCacheTotRequests = totalRequests;
				prevCacheTotNon304Hits = totalNon304Hits;
				prevCacheTot304Hits = total304Hits;
				prevCacheTotResponsebytes = totalResponsebytes;
				prevCacheBytesserved = bytesServed;
				prevCacheCompressedBytesserved = compressedBytesServed;
				prevCacheTotStoreableMisses = totalStoreableMisses;
				prevCacheTotNonStoreableMisses = totalNonStoreableMisses;
				prevCacheTotRevalidationMiss = totalRevalidationMiss;
				prevCacheTotSuccessfulRevalidation = totalSuccessfulRevalidation;
				prevCacheTotfulltoconditionalRequest = totalfulltoconditionalRequest;

				prevCacheTotExpireatlastbyte = totalExpireatlastbyte;
				prevCacheTotflashcachemisses = totalflashcachemisses;
				prevCacheTotflashcachehits = totalflashcachehits;
				prevCacheTotParameterizedInvalidationRequests = totalParameterizedInvalidationRequests;
				prevCacheTotNonparameterizedInvalidationRequests = totalNonparameterizedInvalidationRequests;
				prevCacheTotInvalidationRequests = totalInvalidationRequests;
				prevCacheTotParameterizedRequests = totalParameterizedRequests;
				prevCacheTotParameterizedNon304Hits = totalParameterizedNon304Hits;
				prevCacheTotParameterized304Hits = totalParameterized304Hits;
				prevCacheTotParameterizedHits = totalParameterizedHits;
				prevCacheTotPetrequests = totalPetrequests;
				prevCacheTotPetHits = totalPetHits;

				prevCacheErrMemAlloc = errMemAlloc;
				prevCacheNumCached = numCached;
				prevCacheNumMarker = numMarker;
				prevCacheCurHits = curHits;
				prevCacheCurMisses = curMisses;

				// Output order is fixed by the trailing index comments and differs from the input
				// order; inserting or removing an entry shifts every later index.
				ArrayList newMeas = new ArrayList();
				// Each value is boxed as a Double, so the list holds 42 Doubles, one per output
				// index, matching the 42 Longs read.
				newMeas.add(new Double(intervalTotHits));	//0
				newMeas.add(new Double(intervalTotMisses));	//1
				newMeas.add(new Double(intervalTotRequests));	//2
				newMeas.add(new Double(hitsPercent));	//3
				newMeas.add(new Double(hitPercentage));	//4
				newMeas.add(new Double(intervalTotNon304Hits));	//5
				newMeas.add(new Double(intervaltot304Hits));	//6
				newMeas.add(new Double(non304HitsPercent));	//7
				newMeas.add(new Double(intervalTotResponsebytes));	//8
				newMeas.add(new Double(intervalBytesserved));	//9
				newMeas.add(new Double(compRatio));	//10
				newMeas.add(new Double(intervalCompressedBytesserved));	//11
				newMeas.add(new Double(intervalTotStoreableMisses));	//12
				newMeas.add(new Double(intervalTotNonStoreableMisses));	//13
				newMeas.add(new Double(intervalTotRevalidationMiss));	//14
				newMeas.add(new Double(intervalTotSuccessfulRevalidation));	//15
				newMeas.add(new Double(intervalTotfulltoconditionalRequest));	//16
				newMeas.add(new Double(percentStoreableMisses));	//17
				newMeas.add(new Double(percentSuccesfulRevalidation));	//18
				newMeas.add(new Double(intervalTotExpireatlastbyte));	//19
				newMeas.add(new Double(intervalTotflashcachemisses));	//20
				newMeas.add(new Double(intervalTotflashcachehits));	//21
				newMeas.add(new Double(intervalTotParameterizedInvalidationRequests));	//22
				newMeas.add(new Double(intervalTotNonparameterizedInvalidationRequests));	//23
				newMeas.add(new Double(intervalTotInvalidationRequests));	//24
				newMeas.add(new Double(intervalParameterizedTotRequests));	//25
				newMeas.add(new Double(intervalTotParameterizedNon304Hits));	//26
				newMeas.add(new Double(intervalTotParameterized304Hits));	//27
				newMeas.add(new Double(intervalParameterizedTotHits));	//28
				newMeas.add(new Double(non304ParamHitsPercent));	//29
				newMeas.add(new Double(intervalPetTotRequests));	//30
				newMeas.add(new Double(intervalPetTotHits));	//31
				newMeas.add(new Double(petHitsPercent));	//32
				newMeas.add(new Double(totalMem));	//33
				newMeas.add(new Double(totalFastCgi));	//34
				newMeas.add(new Double(totalCacheDisabled));	//35
				newMeas.add(new Double(errMemAllocTran));	//36
				newMeas.add(new Double(avgNumBuffered));	//37
				newMeas.add(new Double(numCachedTran));	//38
				newMeas.add(new Double(numMarkerTran));	//39
				newMeas.add(new Double(intervalCurHits));	//40
				newMeas.add(new Double(intervalCurMisses));	//41

				// Reached only when a complete entry was found and every step above succeeded; a
				// skipped or failed poll adds nothing.
				addNewMeasure(newMeas);
			}
			
		} catch (Exception e) {
			// The failure goes to standard output, to the error file through logToErrorFile and as
			// a stack trace; the method does not rethrow, so the caller sees a normal return.
			System.out.println("[CtxNsIntCacheTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR", "CtxNsIntCacheTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	} //end computeMeasures method


} //end CtxNsIntCacheTest
