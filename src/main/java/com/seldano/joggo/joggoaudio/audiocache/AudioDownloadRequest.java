/*
 * Describes the audio to fetch for one domain: the domain name, its dependency map and its URLs
 * without locale. buildBits turns those URLs into CachedBit entries.
 */
package com.seldano.joggo.joggoaudio.audiocache;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AudioDownloadRequest {
    private String domain;
    private HashMap<String, String> dependencies;
    private ArrayList<String> unlocalizedUrls;

    /**
     * Keeps the given map and list themselves, so later changes made through either reference are
     * shared with this request.
     */
    public AudioDownloadRequest(String domain, HashMap<String, String> dependencies, ArrayList<String> unlocalizedUrls) {
        this.domain = domain;
        this.dependencies = dependencies;
        this.unlocalizedUrls = unlocalizedUrls;
    }

    public final List<CachedBit> buildBits(MetadataDependencies metadataDependencies) {
        // Sized from the URL count. An empty URL list gives an empty result, and the URL order is
        // kept.
        ArrayList<CachedBit> bits = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.unlocalizedUrls, 10));
        for (String url : this.unlocalizedUrls) {
            // Each bit gets this request's domain and the batch-wide dependencies.
            bits.add(CachedBit.Companion.invoke(url, domain, metadataDependencies));
        }
        return bits;
    }

    // Getters
    public final HashMap<String, String> getDependencies() {
        return dependencies;
    }

    public final String getDomain() {
        return domain;
    }

    public final ArrayList<String> getUnlocalizedUrls() {
        return unlocalizedUrls;
    }

    // Setters
    public final void setDependencies(HashMap<String, String> dependencies) {
        this.dependencies = dependencies;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final void setUnlocalizedUrls(ArrayList<String> unlocalizedUrls) {
        this.unlocalizedUrls = unlocalizedUrls;
    }


}
