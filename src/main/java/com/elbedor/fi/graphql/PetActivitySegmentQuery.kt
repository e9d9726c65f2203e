/*
 * Defines a GraphQL query that fetches one activity of one pet by two ID variables and turns the
 * JSON response into nested Kotlin data classes. Callers build it with petId and activityId, and
 * composeRequestBody hands the operation, its variables and, unless told otherwise, the query
 * document to OperationRequestBodyComposer. On the way back, parse passes the response to
 * SimpleOperationResponseParser, which starts at responseFieldMapper. That mapper reads from the
 * top down: Data reads the nullable pet, Pet reads its typename, id and activity, and Activity
 * passes its remaining fields to the ActivityDetails fragment through Fragments. Each class also
 * has a marshaller that writes the same fields back in the same order, using the same
 * RESPONSE_FIELDS entries its reader uses.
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
import com.elbedor.fi.graphql.fragment.ActivityDetails
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The two constructor values feed both the variables map and the input marshaller, and as a data
 * class two queries with equal IDs compare equal.
 */
data class PetActivitySegmentQuery(
   val petId: String,
   val activityId: String
) : Query<PetActivitySegmentQuery.Data, PetActivitySegmentQuery.Data, Operation.Variables> {
   override fun operationId(): String = OPERATION_ID

   override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Data is both the raw and the wrapped type in the Query signature, so the parsed value is
     * returned unchanged.
     */
    override fun wrapData(`data`: PetActivitySegmentQuery.Data?): PetActivitySegmentQuery.Data? = data

   override fun variables(): Operation.Variables = variables

   override fun name(): OperationName = OPERATION_NAME

   /**
    * Entry point for response parsing: the parser gives it the root reader and gets back a
    * complete Data tree.
    */
   override fun responseFieldMapper(): ResponseFieldMapper<PetActivitySegmentQuery.Data> =
       ResponseFieldMapper { PetActivitySegmentQuery.Data.invoke(it) }

   override fun parse(
     source: BufferedSource,
     scalarTypeAdapters: ScalarTypeAdapters
   ): Response<PetActivitySegmentQuery.Data> =
       SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

   /**
    * Copies the bytes into an okio Buffer so that the BufferedSource overload does the parsing.
    * The two overloads without adapters below fall back to ScalarTypeAdapters.DEFAULT.
    */
   override fun parse(byteString: ByteString,
       scalarTypeAdapters: ScalarTypeAdapters): Response<PetActivitySegmentQuery.Data> =
       parse(Buffer().write(byteString), scalarTypeAdapters)

   override fun parse(source: BufferedSource): Response<PetActivitySegmentQuery.Data> =
       parse(source, ScalarTypeAdapters.DEFAULT)

   override fun parse(byteString: ByteString): Response<PetActivitySegmentQuery.Data> =
       parse(byteString, ScalarTypeAdapters.DEFAULT)

   /**
    * Both fixed overloads send the full query document with automatic persisted queries off. Only
    * the three-argument form lets the caller choose both flags.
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
    * The JVM transient flag keeps this anonymous object out of Java serialization of the query. It
    * reads petId and activityId from the enclosing instance on each call, so it never holds a copy
    * of its own.
    */
   @Transient
   private val variables: Operation.Variables = object : Operation.Variables() {
     // Builds a new map on each call, keyed by the same names the document declares as $petId and
     // $activityId.
     override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().apply {
       put("petId", petId)
     put("activityId", activityId)
     }

     // Both IDs go through the CustomType.ID adapter rather than being written as plain strings,
     // which matches the ID! type of both variables in the document.
     override fun marshaller(): InputFieldMarshaller =
         InputFieldMarshaller { writer ->
       writer.writeCustom("petId", CustomType.ID, petId)
       writer.writeCustom("activityId", CustomType.ID, activityId)
     }
   }

   data class Data(
    val pet: Pet?
  ) : Operation.Data {
     /**
      * A null pet is written as a null object, which the nullable field below allows.
      */
     override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
       writer.writeObject(RESPONSE_FIELDS[0], pet?.marshaller())
     }

     companion object {
        /**
         * The argument map binds the pet field's id argument to the petId variable. The true flag
         * marks the field optional, which is why pet is nullable in Data.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("pet", "pet", mutableMapOf<String, Any>().apply {
           put("id", mutableMapOf<String, Any>().apply {
             put("kind", "Variable")
            put("variableName", "petId")
           })
         }, true, null)
       )

        /**
         * The lambda hands the nested object's reader to Pet.invoke, which builds the rest of the
         * tree.
         */
        operator fun invoke(reader: ResponseReader): Data {
         val pet = reader.readObject<Pet>(RESPONSE_FIELDS[0]) { reader2 ->
           Pet.invoke(reader2)
         }

         return Data(pet)
       }

       fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
         Data.invoke(
         responseReader)
       }
     }
   }

   /**
    * The default typename applies only when a Pet is built directly in Kotlin, because invoke
    * passes the value read from the response.
    */
   data class Pet(
    val __typename: String = "Pet",
    val id: String,
    val activity: Activity
  ) {
     fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
       writer.writeString(RESPONSE_FIELDS[0], __typename)
       // The id entry is stored as a plain ResponseField, so it is cast back to CustomTypeField
       // here and in invoke. The indexes must stay in step with RESPONSE_FIELDS.
       writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
       writer.writeObject(RESPONSE_FIELDS[2], activity.marshaller())
     }

     companion object {
        /**
         * Indexes 0, 1 and 2 are shared by marshaller and invoke, so reordering this array changes
         * both. Unlike pet, activity is non-optional (false), and its id argument is bound to the
         * activityId variable.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false,
         CustomType.ID, null),
          ResponseField.forObject("activity", "activity",
         mutableMapOf<String, Any>().apply {
           put("id", mutableMapOf<String, Any>().apply {
             put("kind", "Variable")
            put("variableName", "activityId")
           })
         }, false, null)
        )

         operator fun invoke(reader: ResponseReader): Pet {
         // Each !! turns a missing typename, id or activity into a NullPointerException rather
         // than a partly built Pet.
         val __typename = reader.readString(RESPONSE_FIELDS[0])!!
          val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
          val activity = reader.readObject<Activity>(RESPONSE_FIELDS[2]) { reader2 ->
           Activity.invoke(reader2)
         }!!

         return Pet(__typename, id, activity)
        }

        fun Mapper(): ResponseFieldMapper<Pet> = ResponseFieldMapper { responseReader ->
         Pet.invoke(
         responseReader)
       }
     }
   }

   data class Activity(
    val __typename: String = "Activity",
    val fragments: Fragments
  ) {
     /**
      * The fragment's own marshaller writes onto this same writer, so the ActivityDetails fields
      * sit flat beside __typename instead of forming a nested object.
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
          * Fragments.invoke gets this same reader, not a child reader, because ...ActivityDetails
          * spreads its fields into the activity object itself.
          */
         operator fun invoke(reader: ResponseReader): Activity {
         val __typename = reader.readString(RESPONSE_FIELDS[0])!!
          val fragments = Fragments.invoke(reader)
          return Activity(__typename, fragments)
        }

        fun Mapper(): ResponseFieldMapper<Activity> = ResponseFieldMapper { responseReader ->
         Activity.invoke(
         responseReader)
       }
     }

     data class Fragments(
      val activityDetails: ActivityDetails
    ) {
       fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
         val `$activityDetails` = activityDetails.marshaller()
         writer.writeFragment(`$activityDetails`)
         }

       companion object {
          private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
          )

           operator fun invoke(reader: ResponseReader): Fragments {
            // The !! makes an activity whose fragment read returns null fail with a
            // NullPointerException. The document applies ActivityDetails to every Activity with no
            // extra condition.
            val activityDetails = reader.readFragment<ActivityDetails>(RESPONSE_FIELDS[0]) {
             reader2 ->
             ActivityDetails.invoke(reader2)
           }!!

           return Fragments(
            activityDetails)
          }

          fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper { responseReader ->
           Fragments.invoke(
           responseReader)
         }
       }
     }
   }

   companion object {
      /**
       * Returned by operationId(), so every request composed from this class carries this fixed
       * value as its operation id.
       */
      const val OPERATION_ID: String =
       "ebc027eb101fb0a4aa4b2744cc0f3d061f1c271300890983aeecbae801d885a1"

      /**
       * Holds the query and every fragment it needs, directly or through other fragments:
       * ActivityDetails pulls in UserDetails, LocationPoint, PositionCoordinates and PlaceDetails.
       * trimMargin strips the leading | markers, and ${'$'} inserts a literal dollar sign that
       * Kotlin would otherwise read as a template. The text is then passed through
       * QueryDocumentMinifier.minify before queryDocument() returns it.
       */
      val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
       """
      |query PetActivitySegment(${'$'}petId: ID!, ${'$'}activityId: ID!) {
      |  pet(id: ${'$'}petId) {
      |    __typename
      |    id
      |    activity(id: ${'$'}activityId) {
      |      __typename
      |      ...ActivityDetails
      |    }
      |  }
      |}
      |fragment ActivityDetails on Activity {
      |  __typename
      |  id
      |  start
      |  end
      |  areaName
      |  presentUser {
      |    __typename
      |    ...UserDetails
      |  }
      |  totalSteps
      |  obfuscated
      |  ... on Walk {
      |    distance
      |    clapCount
      |    mapPath {
      |      __typename
      |      ... on UnmatchedPath {
      |        locations {
      |          __typename
      |          ...LocationPoint
      |        }
      |      }
      |      ... on MapMatchedPath {
      |        path {
      |          __typename
      |          ...PositionCoordinates
      |        }
      |      }
      |    }
      |  }
      |  ... on Rest {
      |    position {
      |      __typename
      |      ...PositionCoordinates
      |    }
      |    place {
      |      __typename
      |      ...PlaceDetails
      |    }
      |  }
      |  ... on Play {
      |    position {
      |      __typename
      |      ...PositionCoordinates
      |    }
      |    place {
      |      __typename
      |      ...PlaceDetails
      |    }
      |  }
      |}
      |fragment UserDetails on User {
      |  __typename
      |  id
      |  email
      |  firstName
      |  lastName
      |  phoneNumber
      |  fiNewsNotificationsEnabled
      |}
      |fragment LocationPoint on Location {
      |  __typename
      |  date
      |  errorRadius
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
      |fragment PlaceDetails on Place {
      |  __typename
      |  id
      |  name
      |  address
      |  position {
      |    __typename
      |    ...PositionCoordinates
      |  }
      |  radius
      |  type
      |  coordinates {
      |    __typename
      |    ...PositionCoordinates
      |  }
      |}
      """.trimMargin())

      /**
       * Returned by name(). It matches the operation name declared at the top of QUERY_DOCUMENT.
       */
      val OPERATION_NAME: OperationName = object : OperationName {
        override fun name(): String = "PetActivitySegment"
     }
   }
}
