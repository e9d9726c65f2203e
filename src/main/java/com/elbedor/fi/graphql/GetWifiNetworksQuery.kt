/*
 * Maps a fixed GraphQL query, which fetches the current user's households with their pets and
 * Wi-Fi networks, onto Apollo's Query contract, turning JSON responses into immutable Kotlin
 * objects and back. Parsing starts at responseFieldMapper, which calls Data.invoke; each nested
 * type's companion invoke reads its fields in RESPONSE_FIELDS order and hands child readers to the
 * next type down: CurrentUser, UserHousehold, Household, then WifiNetworks, Pet and Network. Each
 * marshaller walks the same tree in the same field order to write the data back out. The companion
 * holds the query text, operation id and operation name that request composition uses.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.WifiNetworkDetails
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Uses Data both as the parsed result and as the wrapped result, so the second type parameter adds
 * no conversion step.
 */
class GetWifiNetworksQuery : Query<GetWifiNetworksQuery.Data, GetWifiNetworksQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The query document declares no arguments, so the shared empty variables object is returned.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * Returns the parsed data unchanged; a null input stays null.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Parsing of a response's data object begins here, and every nested type is reached from
   * Data.invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      ResponseFieldMapper { responseReader -> Data.invoke(responseReader) }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so that the BufferedSource overload does the actual
   * parsing.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Both single-argument parse overloads fill in ScalarTypeAdapters.DEFAULT and then share the
   * two-argument path.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Passes false for automatic persisted queries and true for including the document, so the
   * default request body carries the full QUERY_DOCUMENT text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =  OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Callers choose here whether the body is built for automatic persisted queries and whether it
   * includes the query text.
   */
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * Contains all top-level fields that can be fetched by this Query.
   */
  data class Data(
    val currentUser: CurrentUser
  ) : Operation.Data {
    // Writes currentUser under the descriptor at index 0 and delegates the nested content to
    // CurrentUser's marshaller.
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
    }

    companion object {
      /**
       * The index of each descriptor in this array is how both invoke and the marshaller find the
       * field, so reordering it changes which field each call touches.
       */
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forObject("currentUser", "currentUser", null, false, null)
      )

      /**
       * The `!!` makes a null or missing currentUser throw NullPointerException instead of
       * yielding a Data with no user.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val currentUser = reader.readObject<CurrentUser>(RESPONSE_FIELDS[0]) {
            reader -> CurrentUser.invoke(reader)
        }!!

        return Data(
            currentUser = currentUser
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
          Data.invoke(responseReader)
      }
    }
  }

  /**
   * The __typename default only applies when the class is built by hand; invoke always passes the
   * value read from the response.
   */
  data class CurrentUser(
    val __typename: String = "User",
    val id: String,
    val userHouseholds: List<UserHousehold>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The id is declared as the ID custom scalar, so it is written through the custom-type path
      // with the cast descriptor rather than as a plain string.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      // Writes each household as a nested object through its own marshaller; the `?.` means a null
      // list writes no items.
      writer.writeList(RESPONSE_FIELDS[2], userHouseholds) { list, listItemWriter ->
          list?.forEach { item ->
            listItemWriter.writeObject(item.marshaller())
          }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forList("userHouseholds", "userHouseholds", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): CurrentUser {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // Both the list and every element must be non-null: for households [h1, null], the `map {
        // it!! }` throws on the second element, so no partial list is ever returned.
        val userHouseholds = reader.readList<UserHousehold>(RESPONSE_FIELDS[2]) { listItemReader ->
            listItemReader.readObject<UserHousehold> { reader -> UserHousehold.invoke(reader) }
        }!!.map { it!! }

        return CurrentUser(
            __typename = __typename,
            id = id,
            userHouseholds = userHouseholds
        )
      }

      fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper { responseReader ->
          CurrentUser.invoke(responseReader)
      }
    }
  }

  /**
   * Wraps the household in its own object so its fields sit one level below the user entry, as the
   * query's nesting requires.
   */
  data class UserHousehold(
    val __typename: String = "UserHousehold",
    val household: Household
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], household.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("household", "household", null, false, null)
      )

      /**
       * Reads __typename first and then the nested household, and both reads fail with `!!` when
       * the value is null.
       */
      operator fun invoke(reader: ResponseReader): UserHousehold {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val household = reader.readObject<Household>(RESPONSE_FIELDS[1]) { reader ->
            Household.invoke(reader)
        }!!

        return UserHousehold(
            __typename = __typename,
            household = household
        )
      }

      fun Mapper(): ResponseFieldMapper<UserHousehold> = ResponseFieldMapper { responseReader ->
          UserHousehold.invoke(responseReader)
      }
    }
  }

  data class Household(
    val __typename: String = "Household",
    val id: String,
    val pets: List<Pet>,
    val wifiNetworks: WifiNetworks
  ) {
    /**
     * Writes fields in the order typename, id, pets, wifiNetworks, which matches indices 0 to 3 of
     * RESPONSE_FIELDS.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeList(RESPONSE_FIELDS[2], pets) { list, listItemWriter ->
          list?.forEach { item ->
            listItemWriter.writeObject(item.marshaller())
          }
      }
      // Network settings are written as one nested object, not as a list, because wifiNetworks is
      // a single value per household.
      writer.writeObject(RESPONSE_FIELDS[3], wifiNetworks.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forList("pets", "pets", null, false, null),
          ResponseField.forObject("wifiNetworks", "wifiNetworks", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Household {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // As with households, a null pets list or any null pet throws; an empty JSON array gives
        // an empty list.
        val pets = reader.readList<Pet>(RESPONSE_FIELDS[2]) { listItemReader ->
            listItemReader.readObject<Pet> { reader -> Pet.invoke(reader) }
        }!!.map { it!! }
        // Builds WifiNetworks from a child reader positioned on the nested object, so its indices
        // refer to WifiNetworks' own RESPONSE_FIELDS.
        val wifiNetworks = reader.readObject<WifiNetworks>(RESPONSE_FIELDS[3]) { reader ->
            WifiNetworks.invoke(reader)
        }!!

        return Household(
            __typename = __typename,
            id = id,
            pets = pets,
            wifiNetworks = wifiNetworks
        )
      }

      fun Mapper(): ResponseFieldMapper<Household> = ResponseFieldMapper { responseReader ->
          Household.invoke(responseReader)
      }
    }
  }

  /**
   * credentialPackHash is the only nullable value in this type, which matches its descriptor being
   * marked optional.
   */
  data class WifiNetworks(
    val __typename: String = "WifiNetworks",
    val credentialPackHash: String?,
    /**
     * The maximum number of Networks that can be tracked by this Household.
     */
    val maximumNetworkCount: Int,
    val networks: List<Network>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // A null hash is handed to the writer as is, so the output keeps the field with a null
      // value.
      writer.writeString(RESPONSE_FIELDS[1], credentialPackHash)
      writer.writeInt(RESPONSE_FIELDS[2], maximumNetworkCount)
      writer.writeList(RESPONSE_FIELDS[3], networks) { list, listItemWriter ->
          list?.forEach { item ->
            listItemWriter.writeObject(item.marshaller())
          }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("credentialPackHash", "credentialPackHash", null, true, null),
          ResponseField.forInt("maximumNetworkCount", "maximumNetworkCount", null, false, null),
          ResponseField.forList("networks", "networks", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): WifiNetworks {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // No `!!` here: a null or missing hash is accepted and stored as null, unlike every other
        // field in this file.
        val credentialPackHash = reader.readString(RESPONSE_FIELDS[1])
        // maximumNetworkCount must be present; a null value throws through `!!`.
        val maximumNetworkCount = reader.readInt(RESPONSE_FIELDS[2])!!
        val networks = reader.readList<Network>(RESPONSE_FIELDS[3]) { listItemReader ->
            listItemReader.readObject<Network> { reader -> Network.invoke(reader) }
        }!!.map { it!! }

        return WifiNetworks(
            __typename = __typename,
            credentialPackHash = credentialPackHash,
            maximumNetworkCount = maximumNetworkCount,
            networks = networks
        )
      }

      fun Mapper(): ResponseFieldMapper<WifiNetworks> = ResponseFieldMapper { responseReader ->
          WifiNetworks.invoke(responseReader)
      }
    }
  }

  /**
   * Holds the network's type name next to the fragment data instead of copying the fragment's
   * fields into this class.
   */
  data class Network(
    val __typename: String = "WifiNetwork",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Marshals the fragment into this same writer, not under a nested key, so its fields end up
      // in the network object beside __typename.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads the type name and then passes the same reader, not a child reader, to Fragments,
       * because the fragment's fields belong to this network object.
       */
      operator fun invoke(reader: ResponseReader): Network {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)

        return Network(
            __typename = __typename,
            fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Network> = ResponseFieldMapper { responseReader ->
          Network.invoke(responseReader)
      }
    }

    /**
     * Groups the named fragments spread into the network selection; here the only one is
     * WifiNetworkDetails.
     */
    data class Fragments(
      val wifiNetworkDetails: WifiNetworkDetails
    ) {
      /**
       * writeFragment adds the fragment's fields to the enclosing object's writer, matching how
       * Network.invoke reads them from the same reader.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(wifiNetworkDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // Builds WifiNetworkDetails from the current network object; if the reader returns null,
          // the `!!` throws.
          val wifiNetworkDetails = reader.readFragment<WifiNetworkDetails>(RESPONSE_FIELDS[0]) {
              response -> WifiNetworkDetails.invoke(response)
          }!!

          return Fragments(
              wifiNetworkDetails = wifiNetworkDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { responseReader ->
            Fragments.invoke(responseReader)
        }
      }
    }
  }

  /**
   * Carries only the name the query selects for each pet, and both of its fields are required.
   */
  data class Pet(
    val __typename: String = "Pet",
    val name: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], name)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("name", "name", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Pet {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // A null pet name throws through `!!`.
        val name = reader.readString(RESPONSE_FIELDS[1])!!

        return Pet(
            __typename = __typename,
            name = name
        )
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { responseReader ->
          Pet.invoke(responseReader)
      }
    }
  }

  companion object {
    /**
     * Used as this operation's identifier; it is passed to request composition together with, or
     * in place of, the query text.
     */
    const val OPERATION_ID: String = "0731cb0d9614efa81d81eaad54d3b8cf8b82b859f3fd3780da7b00061d675701"

    /**
     * trimMargin removes the leading margin and pipe characters, then minify compacts the
     * whitespace. The text has to include both fragment definitions, because WifiNetworkDetails in
     * turn spreads PositionCoordinates.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        """
        |query GetWifiNetworks {
        |  currentUser {
        |    __typename
        |    id
        |    userHouseholds {
        |      __typename
        |      household {
        |        __typename
        |        id
        |        pets {
        |          __typename
        |          name
        |        }
        |        wifiNetworks {
        |          __typename
        |          credentialPackHash
        |          maximumNetworkCount
        |          networks {
        |            __typename
        |            ...WifiNetworkDetails
        |          }
        |        }
        |      }
        |    }
        |  }
        |}
        |fragment WifiNetworkDetails on WifiNetwork {
        |  __typename
        |  ssid
        |  position {
        |    __typename
        |    ...PositionCoordinates
        |  }
        |}
        |fragment PositionCoordinates on Position {
        |  __typename
        |  latitude
        |  longitude
        |}
        """.trimMargin()
    )

    /**
     * The returned name matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetWifiNetworks"
    }
  }
}
