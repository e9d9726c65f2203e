/*
 * Builds and parses a GraphQL query, without variables, for the current user's id and their
 * referral message and code. Having no inputs, it hands Operation.EMPTY_VARIABLES to the runtime
 * along with the minified document, name and id. composeRequestBody builds the request, and the
 * parse overloads read a response through Data, CurrentUser and Referrals, where currentUser is
 * required but referrals may be absent. Each level reads and writes its fields by index from its
 * own RESPONSE_FIELDS table.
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
import com.elbedor.fi.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * A plain class rather than a data class, so two instances compare by identity even though they
 * send identical requests.
 */
class ReferralsQuery : Query<ReferralsQuery.Data, ReferralsQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The document declares no variables, so the shared empty set is returned.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * Returns a fresh mapper on each call that starts at Data, doing the same as Data.Mapper().
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new Buffer and delegates to the BufferedSource overload.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  /**
   * Same as passing ScalarTypeAdapters.DEFAULT to the one-argument overload: no automatic
   * persisted query, document included.
   */
  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  data class Data(
    val currentUser: CurrentUser
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("currentUser", "currentUser", null, false, null)
      )

      /**
       * currentUser is forced with !!, so a response with a null currentUser throws a
       * NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        currentUser = reader.readObject<CurrentUser>(RESPONSE_FIELDS[0]) { reader ->
          CurrentUser.invoke(reader)
        }!!
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  data class CurrentUser(
    val __typename: String = "User",
    val id: String,
    val referrals: Referrals?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      // With no referrals, the safe call yields null and that null is what gets passed to
      // writeObject.
      writer.writeObject(RESPONSE_FIELDS[2], referrals?.marshaller())
    }

    companion object {
      /**
       * Index 2 is marked optional with true, unlike the two fields before it; the casts on index
       * 1 in marshaller and invoke depend on forCustomType staying at that position.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("referrals", "referrals", null, true, null)
      )

      /**
       * referrals is read without !!, so a user with no referrals yields null while __typename and
       * id stay required.
       */
      operator fun invoke(reader: ResponseReader): CurrentUser = CurrentUser(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
        referrals = reader.readObject<Referrals>(RESPONSE_FIELDS[2]) { reader ->
          Referrals.invoke(reader)
        }
      )

      fun Mapper(): ResponseFieldMapper<CurrentUser> = ResponseFieldMapper.invoke { reader ->
        CurrentUser.invoke(reader)
      }
    }
  }

  data class Referrals(
    val __typename: String = "Referrals",
    val referralMessage: String,
    val referralCode: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], referralMessage)
      writer.writeString(RESPONSE_FIELDS[2], referralCode)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("referralMessage", "referralMessage", null, false, null),
        ResponseField.forString("referralCode", "referralCode", null, false, null)
      )

      /**
       * Both strings are required; a null referralMessage or referralCode throws a
       * NullPointerException through !!.
       */
      operator fun invoke(reader: ResponseReader): Referrals = Referrals(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        referralMessage = reader.readString(RESPONSE_FIELDS[1])!!,
        referralCode = reader.readString(RESPONSE_FIELDS[2])!!
      )

      fun Mapper(): ResponseFieldMapper<Referrals> = ResponseFieldMapper.invoke { reader ->
        Referrals.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "54d593549e3e631ce92314ed9e2069c0143bca6c90155c51cf2c6f69410cdfa9"

    /**
     * The field names here must match the RESPONSE_FIELDS tables; minify runs once when the
     * companion object is initialised.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query Referrals {\n" +
          "  currentUser {\n" +
          "    __typename\n" +
          "    id\n" +
          "    referrals {\n" +
          "      __typename\n" +
          "      referralMessage\n" +
          "      referralCode\n" +
          "    }\n" +
          "  }\n" +
          "}"
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "Referrals"
    }
  }
}
