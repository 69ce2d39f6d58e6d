/*
 * Turns CacheMetadata's domain map into one JSON string for a Room column, and turns it back. Each
 * domain becomes an object with a dependencies object of strings and a bits object keyed like the
 * map. Each bit holds unlocalizedUrl, the status name, url, path and domain. domainsFromJson reads
 * exactly this shape, so both methods must change together.
 */
package com.seldano.joggo.joggoaudio.audiocache

import androidx.room.TypeConverter
import org.json.JSONObject

/** Stores CacheMetadata's domains, with each domain's dependencies and bits, as one JSON column. */
class CacheMetadataConverters {
    @TypeConverter
    fun domainsToJson(domains: HashMap<String, MetadataDomain>): String {
        val json = JSONObject()
        for ((name, domain) in domains) {
            val bits = JSONObject()
            for ((key, bit) in domain.bits) {
                bits.put(key, JSONObject()
                    .put("unlocalizedUrl", bit.unlocalizedUrl)
                    .put("status", bit.status.name)
                    .put("url", bit.url)
                    .put("path", bit.path ?: JSONObject.NULL)
                    .put("domain", bit.domain))
            }
            json.put(name, JSONObject().put("dependencies", JSONObject(domain.dependencies)).put("bits", bits))
        }
        return json.toString()
    }

    @TypeConverter
    fun domainsFromJson(text: String): HashMap<String, MetadataDomain> {
        val json = JSONObject(text)
        val domains = HashMap<String, MetadataDomain>()
        for (name in json.keys()) {
            val domain = json.getJSONObject(name)
            val dependencies = domain.getJSONObject("dependencies")
            val bits = domain.getJSONObject("bits")
            domains[name] = MetadataDomain(
                dependencies.keys().asSequence().associateWithTo(HashMap<String, String>()) { dependencies.getString(it) },
                bits.keys().asSequence().associateWithTo(HashMap<String, CachedBit>()) { key ->
                    val bit = bits.getJSONObject(key)
                    CachedBit(
                        bit.getString("unlocalizedUrl"),
                        CacheStatus.valueOf(bit.getString("status")),
                        bit.getString("url"),
                        if (bit.isNull("path")) null else bit.getString("path"),
                        bit.getString("domain")
                    )
                }
            )
        }
        return domains
    }
}
