/*
 * Defines a GraphQL query that fetches one pet by ID, including its breed, the full-size image of
 * its first photo and its daily step goal, and turns the server's JSON back into nested immutable
 * data classes. The outer class supplies the petId variable, the minified query text, the
 * operation ID and the name, and hands request-body composition and response parsing to Apollo
 * helpers. Parsing runs top-down: Data reads "pet", and Pet reads its scalars before passing
 * nested readers to Breed, Photos, First, Image and CurrentActivitySummary. Each nested class also
 * has a marshaller that writes the same fields back. Its reader and its marshaller both index one
 * private RESPONSE_FIELDS array, so the two must stay in the same order.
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
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.type.AgeRange
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Because this is a data class whose only constructor property is petId, two queries for the same
 * pet compare equal and share a hashCode.
 */
data class PetBreedAndStepGoalQuery(val petId: String) : Query<PetBreedAndStepGoalQuery.Data, PetBreedAndStepGoalQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // A new map is built on every call, so a caller that mutates the result does not change later
    // calls.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().also {
      it["petId"] = this@PetBreedAndStepGoalQuery.petId
    }

    // petId is written as the ID custom scalar, so the ScalarTypeAdapters given at compose time
    // decide its encoding. The key must match $petId in QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      it.writeCustom("petId", CustomType.ID, this@PetBreedAndStepGoalQuery.petId)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Parsing starts here. It builds Data from the root reader, and Data then descends into Pet and
   * its children.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
    Data(it)
  }

  /**
   * The raw and wrapped data types are both Data, so the value passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The other three parse overloads all end up here. ByteString input is first written into an
   * okio Buffer, and the overloads without adapters use ScalarTypeAdapters.DEFAULT to read the ID
   * fields.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = this.parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> =
      this.parse(source, ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> =
      this.parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * The default request sends the full query text with automatic persisted queries turned off.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = false,
          withQueryDocument = true,
          scalarTypeAdapters = scalarTypeAdapters
      )

  override fun composeRequestBody(): ByteString = this.composeRequestBody(ScalarTypeAdapters.DEFAULT)

  /**
   * Callers choose the form here. For example, autoPersistQueries = true with withQueryDocument =
   * false sends the request without the query text.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = autoPersistQueries,
          withQueryDocument = withQueryDocument,
          scalarTypeAdapters = scalarTypeAdapters
      )

  data class Breed(
    val __typename: String = "Breed",
    val id: String,
    val name: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], this@Breed.__typename)
      // The cast is needed because writeCustom takes a CustomTypeField. It only holds because
      // entry 1 was created with forCustomType.
      it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Breed.id)
      it.writeString(RESPONSE_FIELDS[2], this@Breed.name)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null)
      )

      /**
       * Each field is read with !!, so a null __typename, id or name throws NullPointerException
       * instead of producing a partial Breed. A null breed object is still allowed, because Pet
       * reads it as nullable.
       */
      operator fun invoke(reader: ResponseReader): Breed = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])!!
        Breed(__typename, id, name)
      }

      fun Mapper(): ResponseFieldMapper<Breed> = ResponseFieldMapper {
        Breed(it)
      }
    }
  }

  data class Image(
    val __typename: String = "Image",
    val fullSize: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], this@Image.__typename)
      it.writeString(RESPONSE_FIELDS[1], this@Image.fullSize)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("fullSize", "fullSize", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Image = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // fullSize is declared nullable in RESPONSE_FIELDS, so it is read without !!, and an image
        // with no full-size URL yields Image(fullSize = null).
        val fullSize = readString(RESPONSE_FIELDS[1])
        Image(__typename, fullSize)
      }

      fun Mapper(): ResponseFieldMapper<Image> = ResponseFieldMapper {
        Image(it)
      }
    }
  }

  data class First(
    val __typename: String = "Photo",
    val image: Image
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], this@First.__typename)
      it.writeObject(RESPONSE_FIELDS[1], this@First.image.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("image", "image", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): First = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // image is required, so a null image throws and the whole First fails to parse.
        val image = readObject<Image>(RESPONSE_FIELDS[1]) { reader1 ->
          Image(reader1)
        }!!
        First(__typename, image)
      }

      fun Mapper(): ResponseFieldMapper<First> = ResponseFieldMapper {
        First(it)
      }
    }
  }

  data class Photos(
    val __typename: String = "PhotoFeed",
    val first: First?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], this@Photos.__typename)
      // The safe call writes a null object when first is absent, which mirrors the nullable read
      // below.
      it.writeObject(RESPONSE_FIELDS[1], this@Photos.first?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("first", "first", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Photos = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // No !! is used here, so a feed with no photos yields Photos(first = null).
        val first = readObject<First>(RESPONSE_FIELDS[1]) { reader1 ->
          First(reader1)
        }
        Photos(__typename, first)
      }

      fun Mapper(): ResponseFieldMapper<Photos> = ResponseFieldMapper {
        Photos(it)
      }
    }
  }

  data class CurrentActivitySummary(
    val __typename: String = "ActivitySummary",
    val stepGoal: Int
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], this@CurrentActivitySummary.__typename)
      it.writeInt(RESPONSE_FIELDS[1], this@CurrentActivitySummary.stepGoal)
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forInt("stepGoal", "stepGoal", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): CurrentActivitySummary = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // readInt returns Int?, and !! turns a null step goal into an exception.
        val stepGoal = readInt(RESPONSE_FIELDS[1])!!
        CurrentActivitySummary(__typename, stepGoal)
      }

      fun Mapper(): ResponseFieldMapper<CurrentActivitySummary> = ResponseFieldMapper {
        CurrentActivitySummary(it)
      }
    }
  }

  data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val name: String,
    val ageRange: AgeRange,
    val breed: Breed?,
    val photos: Photos,
    val currentActivitySummary: CurrentActivitySummary
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], this@Pet.__typename)
      it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Pet.id)
      it.writeString(RESPONSE_FIELDS[2], this@Pet.name)
      // The enum is written as its rawValue string, which is the same form invoke reads back and
      // passes to safeValueOf.
      it.writeString(RESPONSE_FIELDS[3], this@Pet.ageRange.rawValue)
      it.writeObject(RESPONSE_FIELDS[4], this@Pet.breed?.marshaller())
      it.writeObject(RESPONSE_FIELDS[5], this@Pet.photos.marshaller())
      it.writeObject(RESPONSE_FIELDS[6], this@Pet.currentActivitySummary.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forEnum("ageRange", "ageRange", null, false, null),
        ResponseField.forObject("breed", "breed", null, true, null),
        ResponseField.forObject("photos", "photos", null, false, null),
        ResponseField.forObject("currentActivitySummary", "currentActivitySummary", mapOf<String, Any>("period"
            to "DAILY"), false, null)
      )

      operator fun invoke(reader: ResponseReader): Pet = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])!!
        // ageRange is read as a plain string and converted with AgeRange.safeValueOf. A null value
        // throws at !! before the conversion is attempted.
        val ageRange = AgeRange.safeValueOf(readString(RESPONSE_FIELDS[3])!!)
        val breed = readObject<Breed>(RESPONSE_FIELDS[4]) { reader1 ->
          Breed(reader1)
        }
        // Unlike breed, both photos and currentActivitySummary are required, so a null for either
        // throws and fails the whole Pet.
        val photos = readObject<Photos>(RESPONSE_FIELDS[5]) { reader1 ->
          Photos(reader1)
        }!!
        val currentActivitySummary =
            readObject<CurrentActivitySummary>(RESPONSE_FIELDS[6]) { reader1 ->
          CurrentActivitySummary(reader1)
        }!!
        Pet(__typename, id, name, ageRange, breed, photos, currentActivitySummary)
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper {
        Pet(it)
      }
    }
  }

  /**
   * pet is nullable, so a response whose pet field is null parses to Data(pet = null) instead of
   * an error.
   */
  data class Data(
    val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(RESPONSE_FIELDS[0], this@Data.pet?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("pet", "pet", mapOf<String, Any>("id" to mapOf<String, Any>("kind" to "Variable",
            "variableName" to "petId")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val pet = readObject<Pet>(RESPONSE_FIELDS[0]) { reader1 ->
          Pet(reader1)
        }
        Data(pet)
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper {
        Data(it)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "62578aed4edf7bf516792cb4510c877239504f62d56fc6db03a338eb265415f8"

    /**
     * trimMargin strips the "|" margins first, and minify then compacts the text once, when the
     * companion is initialized. ${'$'} emits a literal dollar sign so Kotlin does not treat $petId
     * as a string template. Each selection, including __typename, must match the RESPONSE_FIELDS
     * arrays above.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query PetBreedAndStepGoal(${'$'}petId: ID!) {
          |  pet(id: ${'$'}petId) {
          |    __typename
          |    id
          |    name
          |    ageRange
          |    breed {
          |      __typename
          |      id
          |      name
          |    }
          |    photos {
          |      __typename
          |      first {
          |        __typename
          |        image {
          |          __typename
          |          fullSize
          |        }
          |      }
          |    }
          |    currentActivitySummary(period: DAILY) {
          |      __typename
          |      stepGoal
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * The returned name must equal the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PetBreedAndStepGoal"
    }
  }
}
