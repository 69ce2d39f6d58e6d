/*
 * Holds the audio cache's bookkeeping as one Room row: global locale and voice dependencies, and
 * for each domain its dependency map and its bits keyed by unlocalized URL. validateDomains brings
 * the domains in line with incoming maps, and it must add a domain before updateBitInDomain can
 * record bits for it. checkFilesIntegrity marks bits whose files are gone, while invalidate turns
 * every domain back into download requests and empties the map.
 */
package com.seldano.joggo.joggoaudio.audiocache;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import kotlin.Unit;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.ranges.RangesKt;

@Entity(tableName = "cache_metadata")
public final class CacheMetadata {
    /**
     * It is never set in the constructor, so it stays 0 unless setId is called. Because the DAO
     * inserts with REPLACE, each flush then overwrites that one row.
     */
    @PrimaryKey
    private int id;
    private String modifiedAt;
    /**
     * Stored as columns of the same row, not as a separate table.
     */
    @Embedded
    private MetadataDependencies dependencies;
    private HashMap<String, MetadataDomain> domains;
    /**
     * Starts as UNKNOWN; only setStatus changes it.
     */
    private CacheStatus status;


    public CacheMetadata(MetadataDependencies dependencies) {
        this.status = CacheStatus.UNKNOWN;
        this.dependencies = new MetadataDependencies ("en","hillary");
        this.domains = new  HashMap<>();
        // This overwrites the en/hillary default assigned two lines above, so the stored
        // dependencies are exactly the argument.
        this.dependencies = dependencies;
        this.modifiedAt = new Date().toString();
    }

    /**
     * Resets a bit's status to UNKNOWN when it has no path or when DownloadManager reports its
     * file missing; a bit whose file exists keeps its status. Each lookup goes back through the
     * domains map, so a missing domain or bits map just skips the work. No key is added or removed
     * while iterating.
     */
    private final void checkDomainIntegrity(String domainName) {
        MetadataDomain domaininfo = this.domains.get(domainName);
        if (domaininfo != null) {
            HashMap<String, CachedBit> bits = domaininfo.getBits();
            if (bits != null){
                Iterable<String> keys = bits.keySet();
                if (keys != null) {
                    for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                        String bitName = it.next();
                        MetadataDomain domains = this.domains.get(domainName);
                        HashMap<String, CachedBit> bits2 = domains != null ? domains.getBits() : null;
                        CachedBit bit;
                        if (bits2 != null){
                            bit = bits2.get(bitName);
                        }else{
                            bit = null;
                        }

                        // stays null when the bit has no file path to check
                        Unit checked = null;
                        if (bit != null) {
                            String path = bit.getPath();
                            if (path != null){
                                // getFirst() is the first element of the pair that fileExists
                                // returns, read here as whether the file exists.
                                if (!DownloadManager.Companion.fileExists(path).getFirst()) {
                                    MetadataDomain domains2 = this.domains.get(domainName);
                                    HashMap<String, CachedBit> bits3 = domains2 != null ? domains2.getBits() : null;
                                    CachedBit bit2;
                                    if (bits3 != null) {
                                        bit2 = bits3.get(bitName);
                                    }else{
                                        bit2 = null;
                                    }
                                    if (bit2 != null) {
                                        bit2.setStatus(CacheStatus.UNKNOWN);
                                    }
                                }
                                checked = Unit.INSTANCE;
                            }
                        }
                        // Reached when the bit has no path. It is reset as well, so it counts as
                        // failed later.
                        if (checked == null) {
                            MetadataDomain domains3 = this.domains.get(domainName);
                            HashMap<String, CachedBit> bits4 = domains3 != null ? domains3.getBits() : null;
                            CachedBit bit3 = null;
                            if (bits4 != null){
                                bit3 = bits4.get(bitName);
                            };
                            if (bit3 == null)
                                continue;
                            bit3.setStatus(CacheStatus.UNKNOWN);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns every bit of the domain whose status is anything other than SUCCESSFUL, UNKNOWN
     * included. The list is empty when all bits succeeded, and the result is null when the domain
     * or its bits map is absent.
     */
    private List<CachedBit> getFailedBitsForDomain(String domainName) {
        MetadataDomain domaininfo = this.domains.get(domainName);
        if (domaininfo != null) {
            HashMap<String, CachedBit> bits = domaininfo.getBits();
            if (bits != null){
                Collection<CachedBit> values = bits.values();
                if (values != null) {
                    List<CachedBit> failedBits = new ArrayList<>();
                    for (CachedBit element : values) {
                        if (element.getStatus() != CacheStatus.SUCCESSFUL) {
                            failedBits.add(element);
                        }
                    }
                    return failedBits;
                }
            }
        }
        return null;
    }


    /**
     * The integrity pass must come first so that bits with missing files are already UNKNOWN when
     * failures are counted. Example: a domain of three bits with one file removed gives one failed
     * bit, so the result is PARTIAL. With no domains, or with every bit SUCCESSFUL and its file
     * present, the result is SETTLED.
     */
    public final CacheEvent checkFilesIntegrity() {
        for (String domainKey : this.domains.keySet()) {
            checkDomainIntegrity(domainKey);
        }


        Collection<List<CachedBit>> failedLists = new ArrayList<>();
        Iterator<String> keyIterator = this.domains.keySet().iterator();

        List<CachedBit> failedBits;
        while(keyIterator.hasNext()) {
            String key = keyIterator.next();
            if (key != null) {
                 failedBits = this.getFailedBitsForDomain(key);
                if (failedBits != null) {
                    failedLists.add(failedBits);
                }
            }
        }

        return CollectionsKt.flatten(failedLists).isEmpty() ?  CacheEvent.SETTLED : CacheEvent.PARTIAL;
    }


    /**
     * Merges every domain's bits into one new map. When two domains hold the same key, the domain
     * iterated later wins, and HashMap sets no order. Assumes each domain and its bits map are
     * non-null.
     */
    public final HashMap<String, CachedBit> getAllBits() {
        HashMap<String, CachedBit> bits = new HashMap<>();
        for (Map.Entry<String, MetadataDomain> entry : this.domains.entrySet()) {
            HashMap<String, CachedBit> domainBits =  entry.getValue().getBits();
            bits.putAll(domainBits);
        }
      return  bits;
    }


    /**
     * Same collection as the second pass of checkFilesIntegrity, but without checking files, so it
     * reflects the statuses as they stand.
     */
    public final List<CachedBit> getAllFailedBits() {
      Collection<List<CachedBit>> failedLists = new ArrayList<>();
        List<CachedBit> bits;
        for (String domainKey : this.domains.keySet()) {
             bits = this.getFailedBitsForDomain(domainKey);
             if (bits != null) {
                 failedLists.add(bits);
             }
        }
        return CollectionsKt.flatten(failedLists);
    }

    /**
     * Maps each domain name to the unlocalized URLs of its bits and skips null URLs. A domain
     * whose entry or bits map is absent maps to an empty list. Example: bits for x and y give [x,
     * y].
     */
    public final HashMap<String, List<String>> getKeysByDomains() {
        Iterable<String> domainKeys = this.domains.keySet();
        // initial capacity derived from the number of domains
        LinkedHashMap<String, List<String>> keysByDomain = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(domainKeys, 10)), 16));
        Iterator<String> keyIterator = domainKeys.iterator();
        String element;
        List<String> urls;
        // The put in the loop header runs after each body, so every domain gets an entry, even
        // when that entry is an empty list.
        for(; keyIterator.hasNext(); keysByDomain.put(element, urls)) {
            element = keyIterator.next();

                      MetadataDomain domain = this.domains.get(element);
                      Map<String, CachedBit> bitsObjects;
                      if (domain != null && (bitsObjects = domain.getBits()) != null) {
                          List<String> urlList = new ArrayList<>();
                          Iterator<Map.Entry<String, CachedBit>> bitIterator = bitsObjects.entrySet().iterator();
                          while(bitIterator.hasNext()) {
                              Map.Entry<String, CachedBit> bit = bitIterator.next();
                              String uUrl = bit.getValue().getUnlocalizedUrl();
                              if (uUrl != null) {
                                  urlList.add(uUrl);
                              }
                          }
                              urls = urlList;
                          } else {
                             urls = CollectionsKt.emptyList();
                             }
                             }

                             // Copied into a plain HashMap separate from the working map.
                             return new HashMap<>(keysByDomain);
    }

    /**
     * Builds one AudioDownloadRequest per domain from the domain's own dependency map object and
     * its bits' unlocalized URLs. It then empties the domains and takes the new global
     * dependencies when they are non-null; a null argument keeps the old ones. Assumes every
     * domain and its bits map are non-null.
     */
    public final ArrayList<AudioDownloadRequest> invalidate(MetadataDependencies dependencies) {
        ArrayList<AudioDownloadRequest> requestList = new ArrayList<>(this.domains.size());
        Iterator<Map.Entry<String, MetadataDomain>> entryIterator = this.domains.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry<String, MetadataDomain> entry = entryIterator.next();

            String unLocUrl;
            String domain = entry.getKey();
            HashMap<String, String> domainDependencies = entry.getValue().getDependencies();

            Map<String, CachedBit> bitMap = entry.getValue().getBits();

            ArrayList<String> urlList = new ArrayList<>();
            Iterator<Map.Entry<String, CachedBit>> bitIterator = bitMap.entrySet().iterator();

            while(bitIterator.hasNext()) {
                Map.Entry<String, CachedBit> bitEntry = bitIterator.next();
                 unLocUrl = bitEntry.getValue().getUnlocalizedUrl();
                if(unLocUrl != null) {
                    urlList.add(unLocUrl);
                }
            }

            requestList.add(new AudioDownloadRequest(domain,
                    domainDependencies,
                    urlList
            ));
        }

        // Cleared only after the loop, because the loop reads every domain to build the requests.
        this.domains.clear();
        if (dependencies != null) {
            this.dependencies = dependencies;
        }

        return requestList;
    }

    /**
     * Removes the domain and returns its name. Returns null, leaving the map unchanged, when the
     * domain is absent or mapped to null.
     */
    public final String invalidateDomain(String domain) {
        if (this.domains.get(domain) != null) {
            this.domains.remove(domain);
            return domain;
        }
        return null;
    }

    // Getters
    public final MetadataDependencies getDependencies() {
        return dependencies;
    }

    public final HashMap<String, MetadataDomain> getDomains() {
        return domains;
    }

    public final int getId() {
        return id;
    }

    public final String getModifiedAt() {
        return modifiedAt;
    }

    public final CacheStatus getStatus() {
        return status;
    }

    // Setters
    public final void setDependencies(MetadataDependencies dependencies) {
        this.dependencies = dependencies;
    }

    public final void setDomains(HashMap<String, MetadataDomain> domains) {
        this.domains = domains;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public final void setStatus(CacheStatus status) {
        this.status = status;
    }

    /**
     * Stores the bit under its unlocalized URL in its own domain and replaces any bit already
     * there. A bit whose domain is not registered is dropped.
     */
    public final void updateBitInDomain(CachedBit bit) {
        MetadataDomain domaininfo = this.domains.get(bit.getDomain());
        if (domaininfo != null) {
            HashMap<String, CachedBit> bits = domaininfo.getBits();
            if (bits != null) {
                bits.put(bit.getUnlocalizedUrl(), bit);
            }
        }
    }

    /**
     * A known domain with an equal map is left alone. A known domain whose map differs takes the
     * new map, or an empty one for null, and is reported as changed. An unknown domain is added
     * with empty bits and is not reported. Domains missing from newDependencies stay as they are.
     * Example: stored a={v:1}, incoming a={v:2} and b={} gives a={v:2} with its bits cleared, b
     * added, and the result [a].
     */
    public final List<String> validateDomains(HashMap<String, HashMap<String, String>> newDependencies) {
        List<String> changedKeys = new ArrayList<>();
        Iterator<String> keyIterator = newDependencies.keySet().iterator();

        while(keyIterator.hasNext()) {
            String element = keyIterator.next();
            if (this.domains.containsKey(element)) {
                MetadataDomain domain = this.domains.get(element);
                if (!(domain != null && domain.getDependencies() != null && domain.getDependencies().equals(newDependencies.get(element)))) {

                    MetadataDomain d = this.domains.get(element);
                    if (d != null) {
                        HashMap<String, String> domainDependencies = newDependencies.get(element);
                        if (domainDependencies == null) {
                            domainDependencies = new HashMap<>();
                        }

                        d.setDependencies(domainDependencies);
                    }
                } else {
                    // Equal maps: null marks the domain as unchanged, so it is not listed.
                    element = null;
                }
            } else {

                HashMap<String, String> d = newDependencies.get(element);
                HashMap<String, String> depts;
                if (d == null) {
                    depts = new HashMap<>();
                } else {
                    depts = d;
                }

                this.domains.put(element, new MetadataDomain(depts, new HashMap<>()));
                // A new domain has no bits to clear, so it is not listed.
                element = null;
            }
            if (element != null) {
                changedKeys.add(element);
            }
        }

        // Copies the changed names into an ordered key set; the null values are never read.
        Map<String, Object> keysToUpdate = new LinkedHashMap<>();
        Iterator<String> updateIterator = changedKeys.iterator();

        while(updateIterator.hasNext()) {
            String changedKey = updateIterator.next();
            keysToUpdate.put(changedKey, null);
        }

        // domains whose dependencies changed lose their cached bits
        updateIterator = keysToUpdate.keySet().iterator();

        while(updateIterator.hasNext()) {
            String changedKey = updateIterator.next();
            MetadataDomain domainElem = this.domains.get(changedKey);
            if (domainElem != null) {
                HashMap<String, CachedBit> bits = domainElem.getBits();
                if (bits != null) {
                    bits.clear();
                }
            }
        }

        return changedKeys;
    }
}
