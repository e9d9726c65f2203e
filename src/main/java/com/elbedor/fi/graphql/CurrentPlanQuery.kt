/*
 * Defines a GraphQL query that fetches, for one module id, the device's pet with the full-size
 * image of its first photo, and the device's billing subscription with its plan option. The outer
 * class supplies the query text, operation name and id, and a variables object carrying moduleId,
 * and it builds request bodies through OperationRequestBodyComposer. To parse a response,
 * SimpleOperationResponseParser takes Data.Mapper from responseFieldMapper. Each nested companion
 * invoke reads its fields in RESPONSE_FIELDS order and hands child objects down the chain Data,
 * Device, Pet, Photos, First, Image and Device, Subscription, SubscriptionOption. Each marshaller
 * writes the same fields back by the same indexes, so RESPONSE_FIELDS, invoke, marshaller and the
 * selection set in QUERY_DOCUMENT have to stay in step.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.type.BillingCadence
import com.elbedor.fi.graphql.type.CustomType
import java.util.Date
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * moduleId is the only primary-constructor property, so equals, hashCode and toString depend on it
 * alone, and two queries for the same module compare equal.
 */
data class CurrentPlanQuery(val moduleId: String) : Query<CurrentPlanQuery.Data, CurrentPlanQuery.Data, Operation.Variables> {
  /**
   * Returns the constant as is; nothing here derives it from QUERY_DOCUMENT, so editing one leaves
   * the other unchanged.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Parsed data is passed through unchanged because the query's data type and its wrapped type are
   * both Data.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * The other three parse overloads all end here; the parser walks the response with
   * responseFieldMapper and uses scalarTypeAdapters for the ID and DATETIME custom scalars.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so they can be read as a BufferedSource by the
   * overload above.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * The one-argument overloads fall back to ScalarTypeAdapters.DEFAULT for custom scalars.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * This overload and the no-argument one below always include the query text and turn automatic
   * persisted queries off; only the three-argument overload lets a caller change either flag.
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

  /**
   * Passes both flags through unchanged, so the caller decides whether the query text goes into
   * the body and whether persisted queries are used.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = autoPersistQueries,
          withQueryDocument = withQueryDocument,
          scalarTypeAdapters = scalarTypeAdapters
      )

  /**
   * Returns a fresh Data.Mapper on each call; reading starts at the root Data object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Must name the same single variable as the $moduleId declared in QUERY_DOCUMENT; for moduleId
    // "abc" the map is {"moduleId" to "abc"}.
    override fun valueMap(): Map<String, Any> = mutableMapOf(
      "moduleId" to moduleId
          )
    // Writes moduleId as a string value to match the String! type in the query's variable list.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeString("moduleId", moduleId)
    }
  }

  /**
   * Root of the response; device can be null because its field is flagged nullable (true) in
   * RESPONSE_FIELDS.
   */
  data class Data(
    val device: Device?
  ) : Operation.Data {
    /**
     * When device is null, null is written for the field instead of a nested object.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], device?.marshaller())
    }

    companion object {
      /**
       * The argument map marks moduleId with kind "Variable", so the field's argument refers to
       * the operation variable rather than holding a literal value.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("device", "device", mapOf(
          "moduleId" to mapOf(
          "kind" to "Variable",
          "variableName" to "moduleId"
          )
          ), true, null)
      )

      /**
       * readObject yields null for a null device and otherwise calls Device.invoke with a reader
       * for the nested object.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val device = reader.readObject<Device>(RESPONSE_FIELDS[0]) { reader ->
          Device.invoke(reader)
        }
        return Data(
          device = device
        )
      }

			fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { reader ->
        Data.invoke(reader)
      }
    }
  }

  /**
   * The __typename default is never relied on by invoke, which always passes the value it read.
   */
  data class Device(
    val __typename: String = "Device",
    val pet: Pet?,
    val subscription: Subscription?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], pet?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[2], subscription?.marshaller())
    }

    companion object {
      /**
       * marshaller and invoke refer to these fields by index 0 to 2, so adding or reordering a
       * field means updating both.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("pet", "pet", null, true, null),
        ResponseField.forObject("subscription", "subscription", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Device {
        // The !! throws NullPointerException when __typename is missing or null, matching its
        // non-nullable flag; pet and subscription are read without !! and simply become null.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val pet = reader.readObject<Pet>(RESPONSE_FIELDS[1]) { reader ->
          Pet.invoke(reader)
        }
        val subscription = reader.readObject<Subscription>(RESPONSE_FIELDS[2]) { reader ->
          Subscription.invoke(reader)
        }
        return Device(
          __typename = __typename,
          pet = pet,
          subscription = subscription
        )
      }

			fun Mapper(): ResponseFieldMapper<Device> = ResponseFieldMapper { reader ->
        Device.invoke(reader)
      }
    }
  }

  /**
   * Both pet fields after __typename are required: a null id or photos throws during parsing
   * instead of producing a Pet.
   */
  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val photos: Photos
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // arrayOf infers ResponseField as the element type for this mixed array, so the cast
      // recovers CustomTypeField for the ID field.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], photos.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("photos", "photos", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Pet {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // The !! after readObject turns a null photos object into a failure of the whole parse,
        // unlike Photos.first below, which may be null.
        val photos = reader.readObject<Photos>(RESPONSE_FIELDS[2]) { reader ->
          Photos.invoke(reader)
        }!!
        return Pet(
          __typename = __typename,
          id = id,
          photos = photos
        )
      }

			fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { reader ->
        Pet.invoke(reader)
      }
    }
  }

  /**
   * first is nullable, so a photo feed with no first entry parses to first == null rather than
   * failing.
   */
  data class Photos(
    val __typename: String = "PhotoFeed",
    val first: First?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], first?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("first", "first", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Photos {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val first = reader.readObject<First>(RESPONSE_FIELDS[1]) { reader ->
          First.invoke(reader)
        }
        return Photos(
          __typename = __typename,
          first = first
        )
      }

			fun Mapper(): ResponseFieldMapper<Photos> = ResponseFieldMapper { reader ->
        Photos.invoke(reader)
      }
    }
  }

  /**
   * id and image are both required; a null image throws in invoke even though Image.fullSize
   * itself may be null.
   */
  data class First(
    val __typename: String = "Photo",
    val id: String,
    val image: Image
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeObject(RESPONSE_FIELDS[2], image.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("image", "image", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): First {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val image = reader.readObject<Image>(RESPONSE_FIELDS[2]) { reader ->
          Image.invoke(reader)
        }!!
        return First(
          __typename = __typename,
          id = id,
          image = image
        )
      }

			fun Mapper(): ResponseFieldMapper<First> = ResponseFieldMapper { reader ->
        First.invoke(reader)
      }
    }
  }

  /**
   * fullSize is the only scalar in this query read without !!, so a null URL string passes through
   * as null.
   */
  data class Image(
    val __typename: String = "Image",
    val fullSize: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // writeString accepts the null fullSize and writes a null value for the field.
      writer.writeString(RESPONSE_FIELDS[1], fullSize)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("fullSize", "fullSize", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Image {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fullSize = reader.readString(RESPONSE_FIELDS[1])
        return Image(
          __typename = __typename,
          fullSize = fullSize
        )
      }

			fun Mapper(): ResponseFieldMapper<Image> = ResponseFieldMapper { reader ->
        Image.invoke(reader)
      }
    }
  }

  /**
   * currentTermEndsAt is a DATETIME custom scalar held as java.util.Date and is required, as is
   * subscriptionOption.
   */
  data class Subscription(
    val __typename: String = "BillingSubscription",
    val id: String,
    val currentTermEndsAt: Date,
    val subscriptionOption: SubscriptionOption
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, currentTermEndsAt)
      writer.writeObject(RESPONSE_FIELDS[3], subscriptionOption.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("currentTermEndsAt", "currentTermEndsAt", null, false, CustomType.DATETIME, null),
        ResponseField.forObject("subscriptionOption", "subscriptionOption", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Subscription {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        // readCustomType<Date> relies on the adapter for CustomType.DATETIME in the
        // ScalarTypeAdapters given to parse to turn the raw value into a Date.
        val currentTermEndsAt = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
        val subscriptionOption = reader.readObject<SubscriptionOption>(RESPONSE_FIELDS[3]) { reader ->
          SubscriptionOption.invoke(reader)
        }!!
        return Subscription(
          __typename = __typename,
          id = id,
          currentTermEndsAt = currentTermEndsAt,
          subscriptionOption = subscriptionOption
        )
      }

			fun Mapper(): ResponseFieldMapper<Subscription> = ResponseFieldMapper { reader ->
        Subscription.invoke(reader)
      }
    }
  }

  /**
   * All six fields are required; priceInCents is read with readInt as a plain Int.
   */
  data class SubscriptionOption(
    val __typename: String = "SubscriptionOption",
    val name: String,
    val priceInCents: Int,
    val billingCadence: BillingCadence,
    val displayedRate: String,
    val displayedRateUnit: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], name)
      writer.writeInt(RESPONSE_FIELDS[2], priceInCents)
      // The enum is written as its rawValue string, mirroring invoke, which reads it back as a
      // string.
      writer.writeString(RESPONSE_FIELDS[3], billingCadence.rawValue)
      writer.writeString(RESPONSE_FIELDS[4], displayedRate)
      writer.writeString(RESPONSE_FIELDS[5], displayedRateUnit)
    }

    companion object {
      /**
       * billingCadence is declared with forEnum but read with readString in invoke and converted
       * to BillingCadence there.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forInt("priceInCents", "priceInCents", null, false, null),
        ResponseField.forEnum("billingCadence", "billingCadence", null, false, null),
        ResponseField.forString("displayedRate", "displayedRate", null, false, null),
        ResponseField.forString("displayedRateUnit", "displayedRateUnit", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): SubscriptionOption {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val name = reader.readString(RESPONSE_FIELDS[1])!!
        val priceInCents = reader.readInt(RESPONSE_FIELDS[2])!!
        // Only the raw string is read here; BillingCadence.safeValueOf converts it in the
        // constructor call below.
        val billingCadence = reader.readString(RESPONSE_FIELDS[3])!!
        val displayedRate = reader.readString(RESPONSE_FIELDS[4])!!
        val displayedRateUnit = reader.readString(RESPONSE_FIELDS[5])!!
        return SubscriptionOption(
          __typename = __typename,
          name = name,
          priceInCents = priceInCents,
          billingCadence = BillingCadence.safeValueOf(billingCadence),
          displayedRate = displayedRate,
          displayedRateUnit = displayedRateUnit
        )
      }

			fun Mapper(): ResponseFieldMapper<SubscriptionOption> = ResponseFieldMapper { reader ->
        SubscriptionOption.invoke(reader)
      }
    }
  }

  companion object {
    /**
     * Returned verbatim by operationId(); nothing in this file computes or checks it.
     */
    const val OPERATION_ID: String = "42856e792ec2a7042cde91e1a808e7133e6537f48036792d2e1a060a5d9f862a"

    /**
     * Minified once when the companion object is initialized; ${'$'} writes a literal dollar sign
     * so Kotlin does not treat $moduleId as a string template.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query CurrentPlan(${'$'}moduleId: String!) {\n" +
          "  device(moduleId: ${'$'}moduleId) {\n" +
          "    __typename\n" +
          "    pet {\n" +
          "      __typename\n" +
          "      id\n" +
          "      photos {\n" +
          "        __typename\n" +
          "        first {\n" +
          "          __typename\n" +
          "          id\n" +
          "          image {\n" +
          "            __typename\n" +
          "            fullSize\n" +
          "          }\n" +
          "        }\n" +
          "      }\n" +
          "    }\n" +
          "    subscription {\n" +
          "      __typename\n" +
          "      id\n" +
          "      currentTermEndsAt\n" +
          "      subscriptionOption {\n" +
          "        __typename\n" +
          "        name\n" +
          "        priceInCents\n" +
          "        billingCadence\n" +
          "        displayedRate\n" +
          "        displayedRateUnit\n" +
          "      }\n" +
          "    }\n" +
          "  }\n" +
          "}"
        )

    /**
     * "CurrentPlan" matches the name given after the query keyword in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CurrentPlan"
    }
  }
}
