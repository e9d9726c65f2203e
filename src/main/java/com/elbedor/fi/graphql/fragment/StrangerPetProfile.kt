/*
 * Maps the StrangerPet GraphQL fragment between Apollo response readers and writers and a Kotlin
 * value. The companion's invoke reads __typename and followStatus by index from RESPONSE_FIELDS,
 * then passes the same reader to Fragments, which reads the spread BasePetProfile under a Pet or
 * StrangerPet type condition. marshaller walks the same path back: it writes the two scalars
 * first, then the nested fragment's marshaller writes onto the same writer. Mapper lets Apollo
 * call invoke through its ResponseFieldMapper interface.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.type.FollowStatus

data class StrangerPetProfile(
  val __typename: String = "StrangerPet",
  val followStatus: FollowStatus,
  val fragments: Fragments
) : GraphqlFragment {
  public override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(StrangerPetProfile.RESPONSE_FIELDS[0], __typename)
    // The enum is written as its raw string, which is the form invoke reads back and passes to
    // safeValueOf.
    writer.writeString(StrangerPetProfile.RESPONSE_FIELDS[1], followStatus.rawValue)
    fragments.marshaller().marshal(writer)
  }

  public companion object {
    /**
     * invoke and marshaller address these entries by position, so reordering the array changes
     * which field each call reads or writes.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forEnum("followStatus", "followStatus", null, false, null),
      ResponseField.forString("__typename", "__typename", null, false, null)
    )

    public val FRAGMENT_DEFINITION: String =
        "fragment StrangerPetProfile on StrangerPet {\n  __typename\n  ...BasePetProfile\n  followStatus\n}"

    public operator fun invoke(reader: ResponseReader): StrangerPetProfile {
      val __typename = reader.readString(RESPONSE_FIELDS[0])!!
      // The !! throws NullPointerException when the response lacks followStatus, because the field
      // is declared non-null.
      val rawFollowStatus = reader.readString(RESPONSE_FIELDS[1])!!
      val followStatus = FollowStatus.safeValueOf(rawFollowStatus)
      val fragments = Fragments(
        reader)
      return StrangerPetProfile(
        __typename = __typename,
        followStatus = followStatus,
        fragments = fragments
      )
    }

    public fun Mapper(): ResponseFieldMapper<StrangerPetProfile> = ResponseFieldMapper {
        invoke(it) }
  }

  public data class Fragments(
    val basePetProfile: BasePetProfile?
  ) {
    public fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      // When basePetProfile is null, the first let yields null and writeFragment receives null
      // instead of a marshaller.
      basePetProfile?.let { it.marshaller() }.let(it::writeFragment)
    }

    public companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> =
          arrayOf(ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("Pet",
          "StrangerPet")))))

      public operator fun invoke(reader: ResponseReader): Fragments {
        // The type condition on this field names Pet and StrangerPet, and the result stays
        // nullable, which is why basePetProfile is declared optional.
        val basePetProfile = reader.readFragment<BasePetProfile>(RESPONSE_FIELDS[0]) {
            BasePetProfile.invoke(it) }
        return Fragments(
          basePetProfile = basePetProfile
        )
      }

      public fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper {
          invoke(it) }
    }
  }
}
