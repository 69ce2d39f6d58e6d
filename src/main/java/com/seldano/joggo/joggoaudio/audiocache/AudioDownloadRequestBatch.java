/*
 * Groups audio download requests that share one set of locale and voice dependencies. A batch is
 * built either directly or from a React Native ReadableMap. filterUnique then strips the URLs the
 * cache already lists for each domain, editing the held requests rather than copying them.
 */
package com.seldano.joggo.joggoaudio.audiocache;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.seldano.joggo.joggoaudio.JoggoAudioModule;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class AudioDownloadRequestBatch {
    private MetadataDependencies metadataDependencies;
    private ArrayList<AudioDownloadRequest> requests;

    public AudioDownloadRequestBatch(MetadataDependencies metadataDependencies, ArrayList<AudioDownloadRequest> requests) {
        this.metadataDependencies = metadataDependencies;
        this.requests = requests;
    }

    /**
     * Gives each request a new URL list that leaves out every URL listed for its domain in
     * domainKeys, a map shaped like the result of CacheMetadata.getKeysByDomains(). A domain with
     * no entry loses nothing. Example: URLs [a, b, c] with domainKeys giving [b] become [a, c].
     * The same list object is returned.
     */
    public final ArrayList<AudioDownloadRequest> filterUnique(HashMap<String, List<String>> domainKeys) {
        int length = this.requests.size();
        for (int i = 0; i < length; i++) {
            this.requests.get(i).setUnlocalizedUrls(new ArrayList<>((Collection) CollectionsKt.minus(
                    this.requests.get(i).getUnlocalizedUrls(),
                    CollectionsKt.toSet(
                            (Iterable) (domainKeys.get(this.requests.get(i).getDomain()) != null ? domainKeys.get(this.requests.get(i).getDomain()) : new ArrayList<>())
                    )
            )));
        }
        return this.requests;
    }
    // Getters
    public final MetadataDependencies getMetadataDependencies() {
        return metadataDependencies;
    }

    public final ArrayList<AudioDownloadRequest> getRequests() {
        return requests;
    }

    // Setters
    public final void setMetadataDependencies(MetadataDependencies metadataDependencies) {
        this.metadataDependencies = metadataDependencies;
    }

    public final void setRequests(ArrayList<AudioDownloadRequest> requests) {
        this.requests = requests;
    }
 public AudioDownloadRequestBatch(ReadableMap from) {
        ReadableMap metadataDependencies = from.getMap("metadataDependencies");

        // Falls back to locale "en" and voice "hillary" when the map is absent or a value is null.
        this.metadataDependencies = new MetadataDependencies(
                metadataDependencies != null && metadataDependencies.getString("locale") != null ? metadataDependencies.getString("locale") : "en",
                metadataDependencies != null && metadataDependencies.getString("voice") != null ? metadataDependencies.getString("voice") : "hillary"
        );

        ReadableArray requests = from.getArray("requests");
        ArrayList<AudioDownloadRequest> parsedRequests = new ArrayList<>();

        // A missing requests array yields an empty request list.
        int count = (requests != null) ? requests.size() : 0;

            for (int index = 0; index < count; index++) {
                // Entries that are not maps are skipped without error.
                if (requests != null && requests.getType(index) == ReadableType.Map) {
                    ReadableMap map = requests.getMap(index);
                    String domain = map.getString("domain");
                    // A null domain becomes the empty string, so every parsed request has a
                    // non-null domain.
                    if (domain == null) {
                        domain = "";
                    }
                    // The dependencies and URLs are converted by the JoggoAudioModule.Companion
                    // helpers.
                    HashMap<String, String> dependencies = (HashMap) JoggoAudioModule.Companion.toHashMap(map.getMap("dependencies"));
                    ArrayList<String> unlocalizedUrls = JoggoAudioModule.Companion.toStringList(map.getArray("unlocalizedUrls"));

                    parsedRequests.add(new AudioDownloadRequest(domain,dependencies,unlocalizedUrls));
                }
            }
            this.requests = parsedRequests;

    }
}
