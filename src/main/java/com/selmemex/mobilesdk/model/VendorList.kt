/*
 * Holds the global vendor list as a Room row and as parsed JSON. Room stores only the id, the
 * version numbers and lastUpdated, because every JSON section is marked @Ignore. The raw
 * JsonObject sections arrive through deserialization, and parseVendorList then turns them into the
 * typed lists. Until it is called, those lists stay empty.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import logging.e
import util.append

/*
    VendorList Model
*/
@Serializable
@Entity(tableName = "vendor_list")
data class VendorList(
    var gvlSpecificationVersion: Int? = null,
    var vendorListVersion: Int? = null,
    var tcfPolicyVersion: Int? = null,
    var lastUpdated: String? = null,
    @Ignore
    val purposes: JsonObject? = null,
    @Ignore
    val specialPurposes: JsonObject? = null,
    @Ignore
    val features: JsonObject? = null,
    @Ignore
    val specialFeatures: JsonObject? = null,
    @Ignore
    val stacks: JsonObject? = null,
    @Ignore
    val vendors: JsonObject? = null
) {
    // Used by Room: versions start at 0 and the update date is empty
    constructor() : this(0, 0, 0, "", null, null, null, null, null, null)

    /**
     * Room generates this key on insert. It is not among the constructor parameters, so
     * deserialization leaves it at 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int? = 0

    /**
     * Filled only by parseVendorList from purposes, sorted by id. If that section is null, it
     * stays an empty list.
     */
    @Ignore
    var purposesList: List<Purpose>? = mutableListOf()

    @Ignore
    var specialPurposesList: List<SpecialPurpose>? = mutableListOf()

    @Ignore
    var featuresList: List<Feature>? = mutableListOf()

    @Ignore
    var specialFeaturesList: List<SpecialFeature>? = mutableListOf()

    @Ignore
    var stacksList: List<Stack>? = mutableListOf()

    /**
     * Values of the vendors map in HashMap iteration order, with no sorting applied.
     */
    @Ignore
    var vendorsList: List<Vendor>? = mutableListOf()

    /*
        Parse data classes in order to get the pure vendor list data
    */
    fun parseVendorList() {
        // Lenient parsing lets the re-serialized sections be decoded with relaxed JSON rules.
        val json = Json {
            isLenient = true
        }
        // One try covers all sections, so a failure in features leaves purposesList and
        // specialPurposesList already filled. featuresList and every list after it keep their
        // earlier values.
        try {
            // Each section is a map keyed by string, and only its values are kept. For example,
            // keys "2" and "1" become a list ordered by each item's id.
            purposes?.let { purposes ->
                purposesList = json.decodeFromString<HashMap<String, Purpose>>(purposes.toString()).values.toMutableList()
                    .sortedBy { it.id }
            }
            specialPurposes?.let { specialPurposes ->
                specialPurposesList = json.decodeFromString<HashMap<String, SpecialPurpose>>(specialPurposes.toString()).values.toMutableList()
                    .sortedBy { it.id }
            }
            features?.let { features ->
                featuresList = json.decodeFromString<HashMap<String, Feature>>(features.toString()).values.toMutableList()
                    .sortedBy { it.id }
            }
            specialFeatures?.let { specialFeatures ->
                specialFeaturesList = json.decodeFromString<HashMap<String, SpecialFeature>>(specialFeatures.toString()).values.toMutableList()
                    .sortedBy { it.id }
            }
            // Unlike the four sections above, stacks and vendors are not sorted.
            stacks?.let { stacks ->
                stacksList = json.decodeFromString<HashMap<String, Stack>>(stacks.toString()).values.toMutableList()
            }
            vendors?.let { vendors ->
                vendorsList = json.decodeFromString<HashMap<String, Vendor>>(vendors.toString()).values.toMutableList()
            }
        } catch (exception: Exception) {
            // The error is logged and not rethrown, so callers cannot tell a partial parse from a
            // full one.
            e(this, "Vendor list parsing error: ${exception.localizedMessage}")
        }
    }

    override fun toString(): String {
        // Prints the parsed lists rather than the raw JSON sections, so it shows useful content
        // only after parseVendorList has run.
        return StringBuilder().append("id", id)
            .append("vendorListVersion", vendorListVersion)
            .append("gvlSpecificationVersion", gvlSpecificationVersion)
            .append("lastUpdated", lastUpdated)
            .append("purposesList", purposesList?.joinToString())
            .append("specialPurposesList", specialPurposesList?.joinToString())
            .append("featuresList", featuresList?.joinToString())
            .append("specialFeaturesList", specialFeaturesList?.joinToString())
            .append("vendorsList", vendorsList?.joinToString())
            .append("stacks", stacksList?.joinToString())
            .toString()
    }
}
