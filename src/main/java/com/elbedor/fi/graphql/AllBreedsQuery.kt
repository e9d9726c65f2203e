/*
 * Defines the argument-free AllBreeds GraphQL query for the Apollo client. It supplies the query
 * text, the operation id and the name, composes the request body, and parses a response into Data.
 * Data is a list of AllBreed items, each holding BreedDetails fields. Parsing runs Data.invoke,
 * then AllBreed.invoke, then Fragments.invoke on the same reader. The marshallers walk the same
 * tree back into a writer.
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
import com.elbedor.fi.graphql.fragment.BreedDetails
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

class AllBreedsQuery : Query<AllBreedsQuery.Data, AllBreedsQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The query declares no variables, so the shared empty instance is returned.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.invoke(reader)
  }

  /**
   * The parsed type and the returned type are the same, so wrapping just returns its input.
   */
  override fun wrapData(data: Data?): Data? = data

  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer and reuses the BufferedSource parser.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * These defaults turn automatic persisted queries off and put the full query document in the
   * body.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  data class Data(
    val allBreeds: List<AllBreed>
  ) : Operation.Data {
    // Writes each breed through its own marshaller; a null list writes no items.
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], allBreeds) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList("allBreeds", "allBreeds", null, false, null)
      )

      /**
       * The list field is declared non-optional. A null list, or a null element such as the second
       * item in [{...}, null], makes !! throw NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        allBreeds = reader.readList<AllBreed>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<AllBreed> { reader ->
            AllBreed.invoke(reader)
          }
        }!!.map { it!! }
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data.invoke(reader)
      }
    }
  }

  /**
   * __typename defaults to "Breed" only for instances built in code; parsed instances take the
   * value from the response.
   */
  data class AllBreed(
    val __typename: String = "Breed",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Fragment fields are written into the same object as __typename rather than nested, which
      // mirrors how they are read.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val breedDetails: BreedDetails
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(breedDetails.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * Reads BreedDetails from the current object; !! throws NullPointerException if the reader
         * yields no fragment.
         */
        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
          breedDetails = reader.readFragment<BreedDetails>(RESPONSE_FIELDS[0]) { reader ->
            BreedDetails.invoke(reader)
          }!!
        )

        fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { reader ->
          Fragments.invoke(reader)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is read first, and then the fragment is read from the same reader, so both come
       * from one JSON object.
       */
      operator fun invoke(reader: ResponseReader): AllBreed = AllBreed(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )

      fun Mapper(): ResponseFieldMapper<AllBreed> = ResponseFieldMapper.invoke { reader ->
        AllBreed.invoke(reader)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "8d68614df32689056e3618d53f47f77565e2ae2ed8fbcc54ae248e1e413717c8"

    /**
     * The minified text is sent as the query. The BreedDetails fragment definition must be
     * included because the operation spreads it.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query AllBreeds {\n" +
          "  allBreeds {\n" +
          "    __typename\n" +
          "    ...BreedDetails\n" +
          "  }\n" +
          "}\n" +
          "fragment BreedDetails on Breed {\n" +
          "  __typename\n" +
          "  id\n" +
          "  name\n" +
          "}"
        )

    /**
     * Returned by name(); it matches the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "AllBreeds"
    }
  }
}
