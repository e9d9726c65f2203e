/*
 * Maps a GraphQL breed fragment to a serializable breed, appending " Mix" for non-purebreds and
 * deriving a plural name.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.BreedDetails

import java.io.Serializable

data class BreedModel(
    val breedId: String,
    val name: String
) : Serializable {
    /**
     * Names ending in "Mix" get "es", so "Beagle Mix" becomes "Beagle Mixes", while "Poodle"
     * becomes "Poodles".
     */
    val pluralName: String = name + if (name.endsWith("Mix")) "es" else "s"

    companion object {
        fun fromBreedDetails(breedDetails: BreedDetails, isPurebred: Boolean) = BreedModel(
            breedDetails.id,
            breedDetails.name + if (isPurebred) "" else " Mix"
        )
    }
}
