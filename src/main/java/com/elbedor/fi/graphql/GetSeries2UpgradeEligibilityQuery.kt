/*
 * Describes one GraphQL query with no variables that fetches the current user's id and settings,
 * including an upsell flag and a formatted string built from the FormatStringDetails fragment. The
 * query class gives the library its document, name and id, builds request bodies and parses
 * response bytes. Parsing goes through responseFieldMapper into Data, whose reader builds
 * CurrentUser, then Settings, then Series2UpsellString and its Fragments. Each nested class keeps
 * a RESPONSE_FIELDS array that its reader and its marshaller both index by position, so both must
 * keep the same field order.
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
import com.elbedor.fi.graphql.fragment.FormatStringDetails
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

class GetSeries2UpgradeEligibilityQuery() : Query<GetSeries2UpgradeEligibilityQuery.Data, GetSeries2UpgradeEligibilityQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data is both the raw and the wrapped type parameter, so the parsed value is passed through
   * unchanged and may be null.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The query declares no variables, so the library's shared empty instance is returned.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * The response parser calls this mapper for the top-level object, which delegates to Data.invoke
   * and from there down the nested readers.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The bytes are copied into a fresh okio Buffer, so byte input takes the same streaming path as
   * the BufferedSource overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * The overloads without an adapter argument fall back to ScalarTypeAdapters.DEFAULT.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Both short overloads send the full query document and turn off automatic persisted queries;
   * only the three-argument form lets a caller change either setting.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters,
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  data class Data(
    val currentUser: CurrentUser
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      // Index 0 is the only field; the nested marshaller writes currentUser's own fields inside
      // that object.
      it.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
    }

    companion object {
      /**
       * Array position is the contract: index 0 here is what invoke and the marshaller both refer
       * to.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("currentUser", "currentUser", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The !! turns a missing or null currentUser into a NullPointerException, matching the
        // non-optional flag in its ResponseField.
        val currentUser = readObject<CurrentUser>(RESPONSE_FIELDS[0]) { reader ->
          CurrentUser(reader)
        }!!
        Data(
          currentUser = currentUser
        )
      }

      /**
       * Wraps invoke for callers that expect a ResponseFieldMapper rather than a function on
       * ResponseReader.
       */
      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The __typename defaults apply only to instances built by hand; invoke always passes the value
   * read from the response.
   */
  data class CurrentUser(
    val __typename: String = "User",
    val id: String,
    val settings: Settings
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // id uses the ID custom scalar, so the field is cast to CustomTypeField to go through the
      // scalar adapters; the cast holds only while index 1 is built with forCustomType.
      it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      it.writeObject(RESPONSE_FIELDS[2], settings.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("settings", "settings", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): CurrentUser = reader.run {
        // Each required field is read in RESPONSE_FIELDS order, and !! throws if the response
        // omits it or sends null.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val settings = readObject<Settings>(RESPONSE_FIELDS[2]) { reader ->
          Settings(reader)
        }!!
        CurrentUser(
          __typename = __typename,
          id = id,
          settings = settings
        )
      }

      fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Settings(
    val __typename: String = "UserSettings",
    val showSeries2Upsell: Boolean,
    val series2UpsellString: Series2UpsellString
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeBoolean(RESPONSE_FIELDS[1], showSeries2Upsell)
      // Settings writes series2UpsellString as a nested object, while that object writes its
      // fragment fields flat into its own level.
      it.writeObject(RESPONSE_FIELDS[2], series2UpsellString.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("showSeries2Upsell", "showSeries2Upsell", null, false, null),
        ResponseField.forObject("series2UpsellString", "series2UpsellString", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Settings = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readBoolean returns a nullable Boolean, so !! enforces the non-null declaration of
        // showSeries2Upsell.
        val showSeries2Upsell = readBoolean(RESPONSE_FIELDS[1])!!
        val series2UpsellString = readObject<Series2UpsellString>(RESPONSE_FIELDS[2]) { reader ->
          Series2UpsellString(reader)
        }!!
        Settings(
          __typename = __typename,
          showSeries2Upsell = showSeries2Upsell,
          series2UpsellString = series2UpsellString
        )
      }

      fun Mapper(): ResponseFieldMapper<Settings> = ResponseFieldMapper { invoke(it) }
    }
  }

  data class Series2UpsellString(
    val __typename: String = "FormatString",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment's fields are written into the same writer, not a nested object, because a
      // fragment spread adds its fields to the enclosing selection.
      fragments.marshaller().marshal(it)
    }

    data class Fragments(
      val formatStringDetails: FormatStringDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        it.writeFragment(formatStringDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * This reads from the parent's reader rather than a child reader, since the fragment's
         * fields sit on the same response object as __typename.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          // If readFragment yields null, the !! raises a NullPointerException and parsing of the
          // whole response fails.
          val formatStringDetails = reader.readFragment<FormatStringDetails>(RESPONSE_FIELDS[0]) {
            FormatStringDetails.invoke(it)
          }!!

          return Fragments(
            formatStringDetails = formatStringDetails
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Series2UpsellString = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments is built from the same reader after __typename, so both come from one object
        // in the response.
        val fragments = Fragments.invoke(reader)
        Series2UpsellString(
          __typename = __typename,
          fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<Series2UpsellString> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "e7bdde6247240bf0b2c9bf2cac835b12ccd30408270afee3f931cff058ed6d48"

    /**
     * trimMargin strips the leading bars and minify then compacts the text; the fragment
     * definition is included because the query spreads FormatStringDetails and both must go in one
     * document.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query GetSeries2UpgradeEligibility {
      |  currentUser {
      |    __typename
      |    id
      |    settings {
      |      __typename
      |      showSeries2Upsell
      |      series2UpsellString {
      |        __typename
      |        ...FormatStringDetails
      |      }
      |    }
      |  }
      |}
      |fragment FormatStringDetails on FormatString {
      |  __typename
      |  text
      |  spans {
      |    __typename
      |    start
      |    length
      |    style
      |  }
      |}
      """.trimMargin()
    )

    val OPERATION_NAME: OperationName = object : OperationName {
      // Matches the operation name declared in QUERY_DOCUMENT, so renaming one means renaming the
      // other.
      override fun name(): String = "GetSeries2UpgradeEligibility"
    }
  }
}
