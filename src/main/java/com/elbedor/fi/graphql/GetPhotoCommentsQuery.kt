/*
 * Defines an Apollo GraphQL query that fetches one photo by its ID, with its comments, and maps
 * the JSON response to Kotlin objects. The query object supplies the operation ID, the minified
 * document, the name and the variables. The composeRequestBody overloads turn these into a request
 * body. The parse overloads pass the response to SimpleOperationResponseParser, which maps it
 * through responseFieldMapper. Mapping runs from Data to Photo to Fragments to PhotoWithComments,
 * each level reading from the same ResponseReader, and the marshaller methods write the tree back
 * in the same order.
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
import com.elbedor.fi.graphql.fragment.PhotoWithComments
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class GetPhotoCommentsQuery(
	val photoId: String
) : Query<GetPhotoCommentsQuery.Data, GetPhotoCommentsQuery.Data, Operation.Variables> {
	/**
	 * The backing field is marked transient, so Java serialization skips this object; it only
	 * reads photoId from the enclosing query whenever it is asked.
	 */
	@Transient
	private val variables: Operation.Variables = object : Operation.Variables() {
		// Keys the map by the variable name the document declares, so "photoId" here fills
		// $photoId in the query text; photoId is the only entry.
		override fun valueMap(): Map<String, Any> {
			val result = mutableMapOf<String, Any>()
			result["photoId"] = this@GetPhotoCommentsQuery.photoId
			return result
		}

		override fun marshaller(): InputFieldMarshaller {
			// Writes photoId as the ID custom scalar, so the ScalarTypeAdapters given when
			// composing the body decide how it is encoded.
			return InputFieldMarshaller.invoke { writer ->
				writer.writeCustom("photoId", CustomType.ID, this@GetPhotoCommentsQuery.photoId)
			}
		}
	}

	override fun operationId(): String = OPERATION_ID

	override fun queryDocument(): String = QUERY_DOCUMENT

	override fun name(): OperationName = OPERATION_NAME

	override fun variables(): Operation.Variables = variables

	override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader -> Data.invoke(reader) }

	/**
	 * The other three parse overloads all end up here; the parser uses this query's
	 * responseFieldMapper to build Data.
	 */
	override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
			SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

	/**
	 * Wraps the bytes in an okio Buffer so they can be read through the BufferedSource overload.
	 */
	override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
			Response<Data> = parse(source = Buffer().write(byteString), scalarTypeAdapters = scalarTypeAdapters)

	override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

	override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)

	/**
	 * Always embeds the full query document and never uses automatic persisted queries; the
	 * overload taking flags lets the caller choose both.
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
		scalarTypeAdapters: ScalarTypeAdapters
	): ByteString =
			OperationRequestBodyComposer.compose(
	operation = this,
	autoPersistQueries = autoPersistQueries,
	withQueryDocument = withQueryDocument,
	scalarTypeAdapters = scalarTypeAdapters
	)

	/**
	 * Data is returned unchanged because the query's data type and its wrapped type are the same
	 * class.
	 */
	override fun wrapData(data: Data?): Data? = data

	data class Data(
		val photo: Photo?
	) : Operation.Data {
		override fun marshaller(): ResponseFieldMarshaller =
				ResponseFieldMarshaller.invoke { writer -> writer.writeObject(RESPONSE_FIELDS[0], photo?.marshaller()) }

		companion object {
			/**
			 * The photo field passes the photoId variable as its id argument; optional = true
			 * allows a null photo, which gives Data(photo = null).
			 */
			private val RESPONSE_FIELDS = arrayOf(
					ResponseField.forObject(
				responseName = "photo",
				fieldName = "photo",
				arguments = mapOf("id" to mapOf("kind" to "Variable",
						"variableName" to "photoId")), optional = true, conditions = null)
			)

			/**
			 * The nested photo object is built by Photo.invoke; the photo property stays nullable
			 * to match the optional field.
			 */
			fun invoke(reader: ResponseReader): Data = Data(
	photo = reader.readObject<Photo>(RESPONSE_FIELDS[0]) { Photo.invoke(it) }
	)

			fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { responseReader -> Data.invoke(responseReader) }
		}
	}

	data class Photo(
		val __typename: String = "Photo",
		val fragments: Fragments
	) {
		fun marshaller(): ResponseFieldMarshaller {
		 return ResponseFieldMarshaller.invoke { writer ->
		 writer.writeString(RESPONSE_FIELDS[0], this@Photo.__typename)
		 // Writes __typename first and then the fragment fields into the same writer, mirroring
		 // the order in which invoke reads them.
		 this@Photo.fragments.marshaller().marshal(writer) }
		}

		companion object {
			/**
			 * Both entries describe __typename, and only index 0 is read or written by this class.
			 */
			private val RESPONSE_FIELDS = arrayOf(
					ResponseField.forString("__typename", "__typename", null, false, null),
					ResponseField.forString("__typename", "__typename", null, false, null)
			)

			fun invoke(reader: ResponseReader): Photo {
			// Throws if __typename comes back null, since the field is declared non-optional.
			val typename = reader.readString(RESPONSE_FIELDS[0])!!
			// Reads the fragment from the same reader, so its fields come from this same photo
			// object.
			val fragments = Fragments.invoke(reader)
			return GetPhotoCommentsQuery.Photo(
	`__typename` = typename,
	fragments = fragments)
			}

			fun Mapper(): ResponseFieldMapper<Photo> = ResponseFieldMapper.invoke { responseReader -> Photo.invoke(responseReader) }
		}

		data class Fragments(
			val photoWithComments: PhotoWithComments
		) {
			fun marshaller(): ResponseFieldMarshaller =
			ResponseFieldMarshaller.invoke { writer -> writer.writeFragment(photoWithComments.marshaller()) }

			companion object {
				private val RESPONSE_FIELDS = arrayOf(
						ResponseField.forFragment("__typename", "__typename", null)
				)

				fun invoke(reader: ResponseReader): Fragments {
				 // Throws a NullPointerException if the reader produces no PhotoWithComments
				 // fragment.
				 val photoWithComments = reader.readFragment<PhotoWithComments>(RESPONSE_FIELDS[0]) { PhotoWithComments.invoke(it) }!!
				 return GetPhotoCommentsQuery.Photo.Fragments(
				photoWithComments = photoWithComments) }

				fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper.invoke { responseReader -> Fragments.invoke(responseReader) }
			}
		}
	}

	companion object {
		const val OPERATION_ID: String = """cd7a525276d656d511ae83e74c762541519580215bbfe83ff0162687092b13ac"""

		/**
		 * Minified once, when the companion is initialized. trimMargin strips each leading "|"
		 * margin. ${'$'} inserts a literal $ that a Kotlin template would otherwise treat as
		 * interpolation.
		 */
		val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
		"""query GetPhotoComments(${'$'}photoId: ID!) {
  |  photo(id: ${'$'}photoId) {
  |    __typename
  |    ...PhotoWithComments
  |  }
  |}
  |fragment PhotoWithComments on Photo {
  |  __typename
  |  id
  |  caption
  |  date
  |  likeCount
  |  liked
  |  pet {
  |    __typename
  |    id
  |    name
  |    photos {
  |      __typename
  |      first {
  |        __typename
  |        image {
  |          __typename
  |          nearestResized(height: 128, width: 128)
  |        }
  |      }
  |    }
  |  }
  |  poster {
  |    __typename
  |    ... on StrangerUser {
  |      id
  |      name: firstName
  |      profilePicture {
  |        __typename
  |        nearestResized(width: 128, height: 128)
  |      }
  |    }
  |    ... on ExternalUser {
  |      id
  |      name
  |      profilePicture {
  |        __typename
  |        nearestResized(width: 128, height: 128)
  |      }
  |    }
  |  }
  |  comments {
  |    __typename
  |    totalCount
  |    items {
  |      __typename
  |      ...PhotoComment
  |    }
  |  }
  |}
  |fragment PhotoComment on Comment {
  |  __typename
  |  id
  |  createdAt
  |  comment
  |  strangerPet {
  |    __typename
  |    id
  |    name
  |    photos {
  |      __typename
  |      first {
  |        __typename
  |        image {
  |          __typename
  |          nearestResized(height: 128, width: 128)
  |        }
  |      }
  |    }
  |  }
  |  hidden
  |  deleted
  |}""".trimMargin()
)

		/**
		 * The returned name matches the operation name declared in QUERY_DOCUMENT.
		 */
		val OPERATION_NAME: OperationName = object : OperationName {
			override fun name(): String = "GetPhotoComments"
		}
	}
}
