/*
 * Defines a single GraphQL mutation that sends an invite code and reads back the household it
 * yields, together with that household's pets and each pet's device. The outer class supplies the
 * Apollo runtime with the query document, variables, operation id and name, and it builds request
 * bodies and parses responses. Parsing descends Data → AcceptUserInvite → Household → Pet →
 * Device, each built by its companion `invoke` from a ResponseReader. Each marshaller writes the
 * same tree back out. In every nested class, the indexes into RESPONSE_FIELDS used by `invoke` and
 * by `marshaller` must line up with that array's order.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Operation.Variables
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarType
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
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

data class AcceptUserInviteMutation(val inviteCode: String) : Mutation<AcceptUserInviteMutation.Data, AcceptUserInviteMutation.Data, Operation.Variables> {
  /**
   * Declared in the class body rather than the constructor, so the data class's equals, hashCode
   * and copy use only inviteCode.
   */
  @Transient
  private val variables: Variables = object : Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // The key must match `$inviteCode` in QUERY_DOCUMENT, or the server sees the variable as
      // unset.
      this["inviteCode"] = this@AcceptUserInviteMutation.inviteCode
    }

    // Writes the same single value as valueMap, under the same name, for the serialized variables
    // of the request.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller({ writer ->
      writer.writeString("inviteCode", inviteCode)
    })
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * Every response is read through Data.invoke, which recursively builds the nested classes.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  /**
   * Data and the wrapped result type are the same here, so the parsed value passes through
   * unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The other three parse overloads end up here, with this operation's field mapper driving the
   * read.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer so they can be read as a BufferedSource.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * Passes autoPersistQueries = false and withQueryDocument = true, so the full query text is
   * always included in the body.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Lets the caller choose persisted-query behaviour and whether the document text is sent.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * Root of the response; its one field is non-null, matching the non-optional field declared
   * below.
   */
  data class Data(val acceptUserInvite: AcceptUserInvite) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller({ writer ->
      writer.writeObject(RESPONSE_FIELDS[0], acceptUserInvite.marshaller())
    })

    companion object {
      // The argument map binds `input.inviteCode` to the variable named inviteCode rather than to
      // a literal, mirroring `input: {inviteCode: $inviteCode}` in the document.
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("acceptUserInvite", "acceptUserInvite", mapOf<String, Any?>(
          "input" to mapOf<String, Any?>(
            "inviteCode" to mapOf<String, Any?>(
              "kind" to "Variable",
              "variableName" to "inviteCode"
            )
          )
        ), false, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        // Because the field is declared non-optional, a null or missing `acceptUserInvite` makes
        // the `!!` throw NullPointerException instead of returning a partial Data.
        val acceptUserInvite = reader.readObject<AcceptUserInvite>(RESPONSE_FIELDS[0]) { reader ->
          AcceptUserInvite(reader)
        }!!
        return Data(acceptUserInvite)
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }
    }
  }

  data class AcceptUserInvite(
    val __typename: String = "AcceptUserInviteResult",
    val household: Household?
  ) {
    /**
     * Field 0 is the type name and field 1 the household, the same order RESPONSE_FIELDS lists
     * them in.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller({ writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // A null household is written as a null object, since the field is declared optional.
      writer.writeObject(RESPONSE_FIELDS[1], household?.marshaller())
    })

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("household", "household", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): AcceptUserInvite {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // No `!!` here: a null household is a valid result and stays null.
        val household = reader.readObject<Household>(RESPONSE_FIELDS[1]) { reader ->
          Household(reader)
        }
        return AcceptUserInvite(__typename, household)
      }

      fun Mapper(): ResponseFieldMapper<AcceptUserInvite> = ResponseFieldMapper { AcceptUserInvite(it) }
    }
  }

  data class Household(
    val __typename: String = "Household",
    val id: String,
    val pets: List<Pet>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller({ writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because forCustomType builds a CustomTypeField, which writeCustom
      // requires for the ID scalar.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      // Each pet is written through its own marshaller; the `?.` only guards the lambda parameter
      // type, since `pets` itself is non-null.
      writer.writeList(RESPONSE_FIELDS[2], pets) { value, listItemWriter ->
        value?.forEach { value -> listItemWriter.writeObject(value.marshaller()) } }
    })

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID as ScalarType, null),
        ResponseField.forList("pets", "pets", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Household {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // Both the list and each element must be non-null: a response with `pets: null` fails at
        // the `!!`, and one with `pets: [{…}, null]` fails in `map { it!! }`, each with
        // NullPointerException.
        val pets = reader.readList<Pet>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Pet> { reader ->
            Pet(reader)
          }
        }!!.map { it!! }
        return Household(__typename, id, pets)
      }

      fun Mapper(): ResponseFieldMapper<Household> = ResponseFieldMapper { Household(it) }
    }
  }

  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val name: String,
    val device: Device?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller({ writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(RESPONSE_FIELDS[2], name)
      // Device is optional, so a pet without one is written with a null device object.
      writer.writeObject(RESPONSE_FIELDS[3], device?.marshaller())
    })

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID as ScalarType, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forObject("device", "device", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Pet {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = reader.readString(RESPONSE_FIELDS[2])!!
        // Left nullable, matching the optional `device` field declared at index 3.
        val device = reader.readObject<Device>(RESPONSE_FIELDS[3]) { reader ->
          Device(reader)
        }
        return Pet(__typename, id, name, device)
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { Pet(it) }
    }
  }

  data class Device(
    val __typename: String = "Device",
    val id: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller({ writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    })

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID as ScalarType, null)
      )

      // Both fields are required; a missing type name or id throws at the `!!`.
      operator fun invoke(reader: ResponseReader): Device {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        return Device(__typename, id)
      }

      fun Mapper(): ResponseFieldMapper<Device> = ResponseFieldMapper { Device(it) }
    }
  }

  companion object {
    /**
     * Returned by operationId() and available to composeRequestBody when persisted queries are
     * enabled.
     */
    const val OPERATION_ID: String =
        "876a40205ce29b71adb9778cb7c20458b8d8fd9cf2fa99a383e8ca19096a8b4f"

    /**
     * Minified once when the companion is initialized. Its selection set must match the nested
     * RESPONSE_FIELDS arrays field for field, or reads will find missing keys.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation AcceptUserInvite(\$inviteCode: String!) {\n" +
          "  acceptUserInvite(input: {inviteCode: \$inviteCode}) {\n" +
          "    __typename\n" +
          "    household {\n" +
          "      __typename\n" +
          "      id\n" +
          "      pets {\n" +
          "        __typename\n" +
          "        id\n" +
          "        name\n" +
          "        device {\n" +
          "          __typename\n" +
          "          id\n" +
          "        }\n" +
          "      }\n" +
          "    }\n" +
          "  }\n" +
          "}"
        )

    /**
     * Supplies name(); the string matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "AcceptUserInvite"
    }
  }
}
