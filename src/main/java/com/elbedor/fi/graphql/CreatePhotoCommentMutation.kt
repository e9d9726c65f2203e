/*
 * Builds and decodes a GraphQL mutation that adds a comment to a photo and returns the updated
 * photo through the PhotoWithComments fragment, for use with the Apollo client runtime. The two
 * constructor values feed an anonymous Variables object, which serializes them when
 * OperationRequestBodyComposer builds the request body together with the minified query document.
 * On the way back, the parse overloads pass the bytes to SimpleOperationResponseParser, which uses
 * responseFieldMapper to build Data, then AddPhotoComment, Photo and Fragments in turn from a
 * ResponseReader. Each nested class also has a marshaller that writes itself back out with the
 * same RESPONSE_FIELDS it reads with.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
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
import com.elbedor.fi.graphql.fragment.PhotoWithComments
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * As a data class, two mutations with equal photoId and comment compare equal and share a hash
 * code.
 */
data class CreatePhotoCommentMutation(
  val photoId: String,
  val comment: String
) : Mutation<CreatePhotoCommentMutation.Data, CreatePhotoCommentMutation.Data,
    Operation.Variables> {


  /**
   * The field is marked transient on the JVM, so Java serialization of the mutation skips it.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // A new map is built on every call; its keys must match the $photoId and $comment names in
    // QUERY_DOCUMENT and the variableName entries in Data.RESPONSE_FIELDS.
    override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().apply {
      put("photoId", photoId)
      put("comment", comment)
    }

    // photoId is written as the custom ID scalar, so the ScalarTypeAdapters given to
    // composeRequestBody decide its encoding, while comment goes out as a plain string.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeCustom("photoId", CustomType.ID, this@CreatePhotoCommentMutation.photoId)
      writer.writeString("comment", this@CreatePhotoCommentMutation.comment)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      ResponseFieldMapper<Data> { Data.invoke(it) }

  /**
   * All parse overloads end here; the parser reads the body and builds Data through
   * responseFieldMapper.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  }

  /**
   * The bytes are copied into an okio Buffer so the BufferedSource overload can read them.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> {
    val buffer = Buffer()
    buffer.write(byteString)
    return parse(buffer, scalarTypeAdapters)
  }

  /**
   * Uses ScalarTypeAdapters.DEFAULT, so no caller-supplied custom scalar mapping is applied.
   */
  override fun parse(source: BufferedSource): Response<Data> {
    return parse(source, ScalarTypeAdapters.DEFAULT)
  }

  override fun parse(byteString: ByteString): Response<Data> {
    return parse(byteString, ScalarTypeAdapters.DEFAULT)
  }

  /**
   * Always sends the full query text with automatic persisted queries off; only the three-argument
   * overload lets a caller change either setting.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
    return OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = scalarTypeAdapters
    )
  }

  override fun composeRequestBody(): ByteString {
    return OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
    )
  }

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString {
    return OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
    )
  }

  /**
   * Data is returned as is, because the mutation's data and wrapped types are the same class.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * addPhotoComment is nullable because its ResponseField is declared optional, so a null field in
   * the response yields Data with a null value instead of an error.
   */
  data class Data(
    val addPhotoComment: AddPhotoComment?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeObject(RESPONSE_FIELDS[0], addPhotoComment?.marshaller())
      }
    }

    companion object {
      /**
       * The argument map records that photoId and comment are taken from the operation variables
       * of the same names rather than from literal values.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("addPhotoComment", "addPhotoComment", mapOf<String,
            Any?>("photoId" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "photoId"
            ),
            "comment" to mapOf<String, Any?>(
                "kind" to "Variable",
                "variableName" to "comment"
            )
        ), true, null)
      )

      /**
       * readObject calls AddPhotoComment.invoke only when the object is present, so a null field
       * stays null here.
       */
      operator fun invoke(reader: ResponseReader): Data {
        return Data(
            addPhotoComment = reader.readObject<AddPhotoComment>(RESPONSE_FIELDS[0]) { reader ->
              AddPhotoComment.invoke(reader)
            }
        )
      }

      fun Mapper() = ResponseFieldMapper<Data> { invoke(it) }
    }
  }

  /**
   * The __typename default applies only when this is built in code; invoke always takes the value
   * from the response.
   */
  data class AddPhotoComment(
    val __typename: String = "AddPhotoCommentResult",
    val photo: Photo
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], photo.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("photo", "photo", null, false, null)
      )

      /**
       * Both fields are declared non-optional, so the !! throws a NullPointerException if the
       * response holds null for either.
       */
      operator fun invoke(reader: ResponseReader): AddPhotoComment {
        return AddPhotoComment(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
            photo = reader.readObject<Photo>(RESPONSE_FIELDS[1]) { reader ->
              Photo.invoke(reader)
            }!!
        )
      }

      fun Mapper() = ResponseFieldMapper<AddPhotoComment> { invoke(it) }
    }
  }

  data class Photo(
    val __typename: String = "Photo",
    val fragments: Fragments
  ) {
    /**
     * The fragment's fields are written into the same writer as __typename, since they sit inline
     * in the photo object rather than under a nested key.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Fragments reads from this same reader, because the PhotoWithComments fields arrive in the
       * same JSON object as the photo's __typename.
       */
      operator fun invoke(reader: ResponseReader): Photo {
        return Photo(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
            fragments = Fragments.invoke(reader)
        )
      }

      fun Mapper() = ResponseFieldMapper<Photo> { invoke(it) }
    }

    /**
     * Wraps the fragment spread so callers get the photo's whole field set as one
     * PhotoWithComments value.
     */
    data class Fragments(
      val photoWithComments: PhotoWithComments
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(photoWithComments.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The fragment is read through the __typename field entry, and the !! turns a null result
         * into a NullPointerException, so a Photo always carries its fragment.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
              photoWithComments = reader.readFragment<PhotoWithComments>(RESPONSE_FIELDS[0]) { reader ->
                PhotoWithComments.invoke(reader)
              }!!
          )
        }

        fun Mapper() = ResponseFieldMapper<Fragments> { invoke(it) }
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() as this operation's identifier; whether a request relies on it
     * rather than the query text depends on the autoPersistQueries flag passed to
     * composeRequestBody.
     */
    const val OPERATION_ID: String =
        "bb778096d93723f4131be1c60fb73b29ef3dd841c60cc8cfca661bce4cdffa58"

    /**
     * Minified once when the companion loads. Both fragment definitions must be in the document
     * because the mutation spreads PhotoWithComments, which in turn spreads PhotoComment, and
     * GraphQL requires every spread fragment to be defined in the same document.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        """
          mutation CreatePhotoComment(${'$'}photoId: ID!, ${'$'}comment: String!) {
            addPhotoComment(photoId: ${'$'}photoId, comment: ${'$'}comment) {
              __typename
              photo {
                __typename
                ...PhotoWithComments
              }
            }
          }
          fragment PhotoWithComments on Photo {
            __typename
            id
            caption
            date
            likeCount
            liked
            pet {
              __typename
              id
              name
              photos {
                __typename
                first {
                  __typename
                  image {
                    __typename
                    nearestResized(height: 128, width: 128)
                  }
                }
              }
            }
            poster {
              __typename
              ... on StrangerUser {
                id
                name: firstName
                profilePicture {
                  __typename
                  nearestResized(width: 128, height: 128)
                }
              }
              ... on ExternalUser {
                id
                name
                profilePicture {
                  __typename
                  nearestResized(width: 128, height: 128)
                }
              }
            }
            comments {
              __typename
              totalCount
              items {
                __typename
                ...PhotoComment
              }
            }
          }
          fragment PhotoComment on Comment {
            __typename
            id
            createdAt
            comment
            strangerPet {
              __typename
              id
              name
              photos {
                __typename
                first {
                  __typename
                  image {
                    __typename
                    nearestResized(height: 128, width: 128)
                  }
                }
              }
            }
            hidden
            deleted
          }
        """
    )

    /**
     * The returned name must match the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CreatePhotoComment"
    }
  }
}
