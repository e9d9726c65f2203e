/*
 * Converts one Household object from a GraphQL response into an immutable Kotlin value, and writes
 * such a value back out, using Apollo's ResponseReader and ResponseWriter. Each type here keeps a
 * private RESPONSE_FIELDS array. Its invoke(reader) reads those fields by index, and its
 * marshaller() writes them by the same indices, so both sides must keep to one order. The server
 * fields users and invites are each requested several times under different aliases with argument
 * filters, and each request becomes its own typed list. User and invite entries get their contents
 * from the HouseholdUserDetails and UserInviteDetails fragments through a nested Fragments holder.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.CustomType

/**
 * Every property is non-null. __typename defaults to "Household" only for values built by hand;
 * invoke always passes the string the server sent.
 */
data class HouseholdDetails(
  val __typename: String = "Household",
  val id: String,
  val pets: List<Pet>,
  val owners: List<Owner>,
  val caretakers: List<Caretaker>,
  val provisionalCaretakers: List<ProvisionalCaretaker>,
  val outstandingInvites: List<OutstandingInvite>,
  val expiredInvites: List<ExpiredInvite>
) : GraphqlFragment {
  /**
   * Writes the fields in RESPONSE_FIELDS order, and each list element through its own
   * marshaller(). The output keys are the aliases (owners, caretakers, and so on), not the server
   * field names.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
    writer.writeString(RESPONSE_FIELDS[0], __typename)
    // The cast is required because writeCustom accepts only a CustomTypeField, and index 1 was
    // built with forCustomType for the ID scalar.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    // The safe call only satisfies the lambda's nullable parameter type; pets itself is a non-null
    // List.
    writer.writeList(RESPONSE_FIELDS[2], pets) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())
      }
    }
    writer.writeList(RESPONSE_FIELDS[3], owners) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())
      }
    }
    writer.writeList(RESPONSE_FIELDS[4], caretakers) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())
      }
    }
    writer.writeList(RESPONSE_FIELDS[5], provisionalCaretakers) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())
      }
    }
    writer.writeList(RESPONSE_FIELDS[6], outstandingInvites) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())
      }
    }
    writer.writeList(RESPONSE_FIELDS[7], expiredInvites) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeObject(value.marshaller())
      }
    }
  }

  companion object {
    /**
     * Each entry gives the response key first, then the server field name, the arguments and
     * optional = false. For example, index 3 reads the key "owners", which the server fills from
     * users(role: OWNER).
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
      ResponseField.forList("pets", "pets", null, false, null),
      ResponseField.forList("owners", "users", mapOf("role" to "OWNER"), false, null),
      ResponseField.forList("caretakers", "users", mapOf("role" to "CARETAKER"), false, null),
      ResponseField.forList("provisionalCaretakers", "users", mapOf("role" to "PROVISIONAL_CARETAKER"), false, null),
      ResponseField.forList("outstandingInvites", "invites", mapOf("state" to "OUTSTANDING"), false, null),
      ResponseField.forList("expiredInvites", "invites", mapOf("state" to "EXPIRED"), false, null)
    )

    /**
     * trimMargin removes everything up to and including each leading '|'. The aliases and
     * arguments here must match RESPONSE_FIELDS, or the reader will look up keys the response
     * lacks. The spreads refer to the HouseholdUserDetails and UserInviteDetails fragments, which
     * must be defined in any GraphQL document that uses this one.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment HouseholdDetails on Household {
        |  __typename
        |  id
        |  pets {
        |    __typename
        |    name
        |  }
        |  owners: users(role: OWNER) {
        |    __typename
        |    ...HouseholdUserDetails
        |  }
        |  caretakers: users(role: CARETAKER) {
        |    __typename
        |    ...HouseholdUserDetails
        |  }
        |  provisionalCaretakers: users(role: PROVISIONAL_CARETAKER) {
        |    __typename
        |    ...HouseholdUserDetails
        |  }
        |  outstandingInvites: invites(state: OUTSTANDING) {
        |    __typename
        |    ...UserInviteDetails
        |  }
        |  expiredInvites: invites(state: EXPIRED) {
        |    __typename
        |    ...UserInviteDetails
        |  }
        |}
        """.trimMargin()

    /**
     * Reads the fields by the same indices the marshaller writes. Each !! throws a
     * NullPointerException if a field is absent or null. The map { it!! } turns List<T?> into
     * List<T>, so a single null element fails the whole parse. An empty list passes through as an
     * empty list.
     */
    operator fun invoke(reader: ResponseReader): HouseholdDetails = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      // The ID scalar is read as a String, which matches the id property's type.
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val pets = readList<Pet>(RESPONSE_FIELDS[2]) { reader ->
        reader.readObject<Pet> { reader ->
          Pet(reader)
        }
      }!!.map { it!! }
      // owners, caretakers and provisionalCaretakers all come from the server field users but
      // under separate keys. Each item reader builds its own element type, so the three lists stay
      // separate types.
      val owners = readList<Owner>(RESPONSE_FIELDS[3]) { reader ->
        reader.readObject<Owner> { reader ->
          Owner(reader)
        }
      }!!.map { it!! }
      val caretakers = readList<Caretaker>(RESPONSE_FIELDS[4]) { reader ->
        reader.readObject<Caretaker> { reader ->
          Caretaker(reader)
        }
      }!!.map { it!! }
      val provisionalCaretakers = readList<ProvisionalCaretaker>(RESPONSE_FIELDS[5]) { reader ->
        reader.readObject<ProvisionalCaretaker> { reader ->
          ProvisionalCaretaker(reader)
        }
      }!!.map { it!! }
      // Both invite lists come from the server field invites, split by state into the OUTSTANDING
      // and EXPIRED aliases.
      val outstandingInvites = readList<OutstandingInvite>(RESPONSE_FIELDS[6]) { reader ->
        reader.readObject<OutstandingInvite> { reader ->
          OutstandingInvite(reader)
        }
      }!!.map { it!! }
      val expiredInvites = readList<ExpiredInvite>(RESPONSE_FIELDS[7]) { reader ->
        reader.readObject<ExpiredInvite> { reader ->
          ExpiredInvite(reader)
        }
      }!!.map { it!! }
      // __typename is taken from the response rather than the constructor default.
      HouseholdDetails(
        __typename = __typename, 
        id = id, 
        pets = pets, 
        owners = owners, 
        caretakers = caretakers, 
        provisionalCaretakers = provisionalCaretakers, 
        outstandingInvites = outstandingInvites, 
        expiredInvites = expiredInvites
      )
    }

    /**
     * Wraps invoke for Apollo calls that expect a ResponseFieldMapper instead of a ResponseReader
     * function.
     */
    fun Mapper(): ResponseFieldMapper<HouseholdDetails> = ResponseFieldMapper { reader ->
      invoke(reader)
    }
  }

  /**
   * A pet carries only its name, the one field requested in the pets selection.
   */
  data class Pet(
    val __typename: String = "Pet",
    val name: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], name)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("name", "name", null, false, null)
      )

      /**
       * Both fields are required; a null name throws at the !!.
       */
      operator fun invoke(reader: ResponseReader): Pet = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val name = readString(RESPONSE_FIELDS[1])!!
        Pet(
          __typename = __typename, 
          name = name
        )
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { reader ->
        invoke(reader)
      }
    }
  }

  /**
   * A HouseholdUser whose data, apart from __typename, is held in the HouseholdUserDetails
   * fragment inside fragments.
   */
  data class Owner(
    val __typename: String = "HouseholdUser",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment writes into the same writer, so its fields land in this object next to
      // __typename, not in a nested object.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Only index 0 is read directly. The fragment is then read from the same reader on the same
       * object, after __typename.
       */
      operator fun invoke(reader: ResponseReader): Owner = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Owner(
          __typename = __typename, 
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Owner> = ResponseFieldMapper { reader ->
        invoke(reader)
      }
    }

    /**
     * Holds the fragment that fills in an owner's fields. The Caretaker and ProvisionalCaretaker
     * versions have the same shape.
     */
    data class Fragments(
      val householdUserDetails: HouseholdUserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
        writer.writeFragment(householdUserDetails.marshaller())
      }

      companion object {
        /**
         * A fragment entry keyed on __typename with null type conditions.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // If readFragment returns null, the !! throws a NullPointerException, so every owner
          // must contain the fragment's data.
          val householdUserDetails = readFragment<HouseholdUserDetails>(RESPONSE_FIELDS[0]) { reader ->
            HouseholdUserDetails(reader)
          }!!
          Fragments(
            householdUserDetails = householdUserDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
          invoke(reader)
        }
      }
    }
  }

  /**
   * Same layout as Owner. It is a separate type so the caretakers list cannot be mixed with
   * owners.
   */
  data class Caretaker(
    val __typename: String = "HouseholdUser",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Same as in Owner: the fragment's fields are written flat into this object.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is read first, then the HouseholdUserDetails fragment from the same reader.
       */
      operator fun invoke(reader: ResponseReader): Caretaker = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Caretaker(
          __typename = __typename, 
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Caretaker> = ResponseFieldMapper { reader ->
        invoke(reader)
      }
    }

    /**
     * Holds the fragment that fills in a caretaker's fields.
     */
    data class Fragments(
      val householdUserDetails: HouseholdUserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
        writer.writeFragment(householdUserDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // A null fragment result throws at the !!.
          val householdUserDetails = readFragment<HouseholdUserDetails>(RESPONSE_FIELDS[0]) { reader ->
            HouseholdUserDetails(reader)
          }!!
          Fragments(
            householdUserDetails = householdUserDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
          invoke(reader)
        }
      }
    }
  }

  /**
   * Same layout as Owner. It covers users returned for role PROVISIONAL_CARETAKER.
   */
  data class ProvisionalCaretaker(
    val __typename: String = "HouseholdUser",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment's fields are written flat next to __typename.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is read first, then the fragment from the same reader.
       */
      operator fun invoke(reader: ResponseReader): ProvisionalCaretaker = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        ProvisionalCaretaker(
          __typename = __typename, 
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<ProvisionalCaretaker> = ResponseFieldMapper { reader ->
        invoke(reader)
      }
    }

    /**
     * Holds the fragment that fills in a provisional caretaker's fields.
     */
    data class Fragments(
      val householdUserDetails: HouseholdUserDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
        writer.writeFragment(householdUserDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // A null fragment result throws at the !!.
          val householdUserDetails = readFragment<HouseholdUserDetails>(RESPONSE_FIELDS[0]) { reader ->
            HouseholdUserDetails(reader)
          }!!
          Fragments(
            householdUserDetails = householdUserDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
          invoke(reader)
        }
      }
    }
  }

  /**
   * An invite entry defaults to __typename "UserInvite", and its data is held in the
   * UserInviteDetails fragment.
   */
  data class OutstandingInvite(
    val __typename: String = "UserInvite",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The invite fragment's fields are written into this object, not a nested one.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is read first, then the UserInviteDetails fragment from the same reader.
       */
      operator fun invoke(reader: ResponseReader): OutstandingInvite = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        OutstandingInvite(
          __typename = __typename, 
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<OutstandingInvite> = ResponseFieldMapper { reader ->
        invoke(reader)
      }
    }

    /**
     * Holds the UserInviteDetails fragment for an outstanding invite.
     */
    data class Fragments(
      val userInviteDetails: UserInviteDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
        writer.writeFragment(userInviteDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // A null fragment result throws at the !!.
          val userInviteDetails = readFragment<UserInviteDetails>(RESPONSE_FIELDS[0]) { reader ->
            UserInviteDetails(reader)
          }!!
          Fragments(
            userInviteDetails = userInviteDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
          invoke(reader)
        }
      }
    }
  }

  /**
   * Same layout as OutstandingInvite, kept as a separate type for invites with state EXPIRED.
   */
  data class ExpiredInvite(
    val __typename: String = "UserInvite",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment's fields are written flat next to __typename.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is read first, then the fragment from the same reader.
       */
      operator fun invoke(reader: ResponseReader): ExpiredInvite = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        ExpiredInvite(
          __typename = __typename, 
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<ExpiredInvite> = ResponseFieldMapper { reader ->
        invoke(reader)
      }
    }

    /**
     * Holds the UserInviteDetails fragment for an expired invite.
     */
    data class Fragments(
      val userInviteDetails: UserInviteDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
        writer.writeFragment(userInviteDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // A null fragment result throws at the !!.
          val userInviteDetails = readFragment<UserInviteDetails>(RESPONSE_FIELDS[0]) { reader ->
            UserInviteDetails(reader)
          }!!
          Fragments(
            userInviteDetails = userInviteDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { reader ->
          invoke(reader)
        }
      }
    }
  }
}
