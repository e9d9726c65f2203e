/*
 * Defines a GraphQL query that fetches one pet's overnight rest summary for a given date, along
 * with the Apollo plumbing that sends the query and reads the reply. The query class holds petId
 * and date. It exposes them as variables written with the ID and DATETIME custom scalars, and it
 * supplies the query text, name and id used to build the request body. Parsing runs from
 * SimpleOperationResponseParser through the response mapper into Data, then Pet, then
 * OvernightRestSummary and its Fragments, each reading fields by index from its own
 * RESPONSE_FIELDS array. Each level's marshaller writes those same fields back in the same order.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.OvernightRestSummaryDetails
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import java.util.Date

/**
 * The two constructor values are the only inputs: petId feeds pet(id:) and date feeds
 * overnightRestSummary(date:).
 */
data class OvernightRestSummaryQuery(
    val petId: String,
    val date: Date
) : Query<OvernightRestSummaryQuery.Data, OvernightRestSummaryQuery.Data, Operation.Variables> {
    /**
     * Transient keeps this anonymous object out of Java serialization of the query, since it
     * captures petId and date from the enclosing instance.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
      // A fresh map is built on each call, keyed by the same names that the query document
      // declares as $petId and $date.
      override fun valueMap(): Map<String, Any?> =  mutableMapOf<String, Any?>().also {
        it.put("petId", petId)
        it.put("date", date)
      }

      // Writing through custom scalar types lets the scalarTypeAdapters given to
      // composeRequestBody decide how the Date and the ID are encoded.
      override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
        override fun marshal(writer: InputFieldWriter) {
          writer.writeCustom("petId", CustomType.ID, petId)
          writer.writeCustom("date", CustomType.DATETIME, date)
        }
      }
    }

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Delegates to Data.invoke, the entry point of the chain of readers that builds the result
     * tree.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = object :
        ResponseFieldMapper<Data> {
      override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
    }

    /**
     * The other three parse overloads end up here, after wrapping a ByteString in a Buffer or
     * filling in the default adapters.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

    /**
     * This overload and the next send the full query text without automatic persisted queries; the
     * third lets the caller choose both flags.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = scalarTypeAdapters
    )

    override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = false,
        withQueryDocument = true,
        scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
    )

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

    override fun operationId(): String = OPERATION_ID

    /**
     * Data is passed through unchanged, so the query's result type and its data type are the same.
     */
    override fun wrapData(data: Data?): Data? = data
  /**
   * pet is nullable because its field is declared optional (the true passed to forObject), so an
   * unknown id gives pet = null rather than a read failure.
   */
  data class Data(
      val pet: Pet?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        val `$fields` = RESPONSE_FIELDS
        // When pet is null, writeObject receives a null marshaller and the field is written as
        // null.
        it.writeObject(`$fields`[0], pet?.marshaller())
      }

    companion object {
      /**
       * The arguments map tells Apollo that pet's id argument takes its value from the petId
       * variable.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("pet", "pet", mapOf(
            "id" to mapOf(
              "kind" to "Variable",
              "variableName" to "petId"
            )
          ), true, null)
      )

      /**
       * readObject yields null for a null field, which becomes Data(pet = null).
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        Data(
            pet = readObject<Pet>(RESPONSE_FIELDS[0]) { reader ->
              Pet.invoke(reader)
            }
        )
      }

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * All three fields are declared non-null, so invoke uses !! and a missing value throws
   * NullPointerException instead of producing a partial Pet.
   */
  data class Pet(
      val __typename: String = "Pet",
      val id: String,
      val overnightRestSummary: OvernightRestSummary
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        val `$fields` = RESPONSE_FIELDS
        it.writeString(`$fields`[0], __typename)
        // The cast is needed because writeCustom and readCustomType take a CustomTypeField while
        // the array is typed as plain ResponseField; index 1 is built with forCustomType, so the
        // cast holds.
        it.writeCustom(`$fields`[1] as ResponseField.CustomTypeField, id)
        it.writeObject(`$fields`[2], overnightRestSummary.marshaller())
      }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forObject("overnightRestSummary", "overnightRestSummary", mapOf(
            "date" to mapOf(
              "kind" to "Variable",
              "variableName" to "date"
            )
          ), false, null)
      )

      /**
       * Reads follow the array order: index 0 for the typename, 1 for the id and 2 for the
       * summary.
       */
      operator fun invoke(reader: ResponseReader): Pet = reader.run {
        Pet(
            __typename = readString(RESPONSE_FIELDS[0])!!,
            id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
            overnightRestSummary = readObject<OvernightRestSummary>(RESPONSE_FIELDS[2]) { reader ->
              OvernightRestSummary.invoke(reader)
            }!!
        )
      }

      fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The selection here is only __typename plus the OvernightRestSummaryDetails fragment, so the
   * actual content lives in fragments.
   */
  data class OvernightRestSummary(
      val __typename: String = "OvernightRestSummary",
      val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
        val `$fields` = RESPONSE_FIELDS
        it.writeString(`$fields`[0], __typename)
        // The fragment's marshaller writes into the same writer, so its fields land in this object
        // rather than in a nested one.
        fragments.marshaller().marshal(it)
      }

    data class Fragments(
        val overnightRestSummaryDetails: OvernightRestSummaryDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
          it.writeFragment(overnightRestSummaryDetails.marshaller())
        }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * readFragment passes the reader of this same summary object to
         * OvernightRestSummaryDetails; the !! makes a null fragment throw.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          val `$fields` = RESPONSE_FIELDS
          return Fragments(
              overnightRestSummaryDetails = reader.readFragment<OvernightRestSummaryDetails>(`$fields`[0]) { reader ->
                OvernightRestSummaryDetails(reader)
              }!!
          )
        }

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { invoke(it) }
      }
    }

    companion object {
      /**
       * invoke and marshaller read and write only index 0.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * The typename is read first, and then Fragments reads from the same reader, so both values
       * come from one summary object.
       */
      operator fun invoke(reader: ResponseReader): OvernightRestSummary = reader.run {
        val `$__typename` = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        OvernightRestSummary(
            __typename = `$__typename`,
            fragments = fragments
        )
      }

      fun Mapper(): ResponseFieldMapper<OvernightRestSummary> = ResponseFieldMapper { invoke(it) }
    }
  }

  companion object {
    /**
     * Returned by operationId() and handed to OperationRequestBodyComposer along with the query
     * text.
     */
    const val OPERATION_ID: String = "13a3e72918e1c81bc574047ecd69fe452a5a6be21a324d06bd199404d33a6cb7"

    /**
     * The fragment definition travels with the query so that ...OvernightRestSummaryDetails can be
     * resolved. Its inline fragments pick fields by concrete type: sleep times and interruptions
     * for ConcreteOvernightRestSummary, and inProgress for UnavailableOvernightRestSummary. The \$
     * escapes stop Kotlin from treating $petId and $date as string templates.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query OvernightRestSummary(\$petId: ID!, \$date: DateTime!) {\n" +
          "  pet(id: \$petId) {\n" +
          "    __typename\n" +
          "    id\n" +
          "    overnightRestSummary(date: \$date) {\n" +
          "      __typename\n" +
          "      ...OvernightRestSummaryDetails\n" +
          "    }\n" +
          "  }\n" +
          "}\n" +
          "fragment OvernightRestSummaryDetails on OvernightRestSummary {\n" +
          "  __typename\n" +
          "  date\n" +
          "  ... on ConcreteOvernightRestSummary {\n" +
          "    sleepStart\n" +
          "    sleepEnd\n" +
          "    sleepSeconds\n" +
          "    interruptions {\n" +
          "      __typename\n" +
          "      startCoordinate\n" +
          "      endCoordinate\n" +
          "      start\n" +
          "      end\n" +
          "    }\n" +
          "  }\n" +
          "  ... on UnavailableOvernightRestSummary {\n" +
          "    inProgress\n" +
          "  }\n" +
          "}"
        )

    /**
     * The name returned here matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "OvernightRestSummary"
    }
  }
}
