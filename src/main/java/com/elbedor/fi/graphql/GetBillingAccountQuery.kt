/*
 * Defines a GraphQL query that takes no variables and fetches the current user together with that
 * user's billing account. It can also turn a server response into typed objects and write those
 * objects back out. Every parse overload ends in SimpleOperationResponseParser, which builds Data
 * through responseFieldMapper. The invoke factories then read nested objects in the order Data,
 * CurrentUser, BillingAccount and Fragments. Each factory takes fields by index from its own
 * RESPONSE_FIELDS array. The marshaller chain walks the same tree in reverse, and
 * composeRequestBody sends QUERY_DOCUMENT.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.elbedor.fi.graphql.fragment.BillingAccountDetails
import com.elbedor.fi.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The result type and the wrapped type are both Data, which lets wrapData hand back its argument
 * unchanged. No variable holder is needed because the document declares no arguments.
 */
public class GetBillingAccountQuery : Query<GetBillingAccountQuery.Data, GetBillingAccountQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The query has no arguments, so the shared empty variables object is enough.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * This mapper is how the response parser reaches Data.invoke. The Data.Mapper() factory below
   * does the same job.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
  }

  override fun wrapData(`data`: Data?): Data? = data

  /**
   * The three parse overloads below all end in this one.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so that the BufferedSource overload can read them.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * With no adapters given, the defaults are used for the custom scalar id in CurrentUser.
   */
  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * Puts the full document text in the body and turns off automatic persisted queries.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * Same body as the overload above, but built with the default scalar adapters.
   */
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
  )

  /**
   * Leaves both body options to the caller, for example omitting the document text when a
   * persisted-query flow allows it.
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

  /**
   * The root of the response. The currentUser field is declared non-optional, so the property is
   * non-null.
   */
  public data class Data(
    public val currentUser: CurrentUser
  ) : Operation.Data {
    public override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      public override fun marshal(writer: ResponseWriter) {
        // The index must match the single entry in RESPONSE_FIELDS. The nested marshaller writes
        // the user's own fields inside this object.
        writer.writeObject(RESPONSE_FIELDS[0], currentUser.marshaller())
      }
    }

    public companion object {
      /**
       * The position of each ResponseField is its meaning here: invoke and marshal both refer to
       * entries only by index.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forObject("currentUser",
            "currentUser", null, false, null)
        )

      /**
       * If the reader gives back null for currentUser, the !! throws a NullPointerException
       * instead of building a partial Data.
       */
      public operator fun invoke(reader: ResponseReader): Data = Data(
            currentUser = reader.readObject<CurrentUser>(RESPONSE_FIELDS[0]) { reader1 ->
              CurrentUser.invoke(reader1)
            }!!
            )

      public fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
                public override fun map(responseReader: ResponseReader): Data = Data.invoke(responseReader)
              }
    }
  }

  /**
   * The default __typename only applies when an instance is built by hand. invoke always passes
   * the value it reads.
   */
  public data class CurrentUser(
    public val __typename: String = "User",
    public val id: String,
    public val billingAccount: BillingAccount?
  ) {
    public fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      public override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The cast is valid because entry 1 was made with forCustomType. The value is written
        // through the scalar adapters for CustomType.ID.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        // A null billingAccount writes a null marshaller, which keeps the field's optional status.
        writer.writeObject(RESPONSE_FIELDS[2], billingAccount?.marshaller())
      }
    }

    public companion object {
      /**
       * Entry 2 is declared optional (true), so it is the only field in this array read without
       * !!.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename",
            "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null,
            false, CustomType.ID, null),
        ResponseField.forObject("billingAccount",
            "billingAccount", null, true, null)
        )

      /**
       * The fields are read in array order. Both __typename and id use !!, so a missing value
       * throws, while a missing billingAccount stays null.
       */
      public operator fun invoke(reader: ResponseReader): CurrentUser = CurrentUser(__typename =
          reader.readString(RESPONSE_FIELDS[0])!!, id =
          reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          billingAccount =
          reader.readObject<BillingAccount>(RESPONSE_FIELDS[2]) { reader1 ->
              BillingAccount.invoke(reader1)
            }
          )

      public fun Mapper(): ResponseFieldMapper<CurrentUser> = object : ResponseFieldMapper<CurrentUser> {
                public override fun map(responseReader: ResponseReader): CurrentUser = CurrentUser.invoke(responseReader)
              }
    }
  }

  /**
   * Holds the typename plus the BillingAccountDetails data. Both are read from the same JSON
   * object.
   */
  public data class BillingAccount(
    public val __typename: String = "BillingAccount",
    public val fragments: Fragments
  ) {
    public fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      public override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The fragment writes its fields into this same writer rather than into a nested object,
        // which mirrors how the spread flattens fields in the query.
        fragments.marshaller().marshal(writer)
      }
    }

    public data class Fragments(
      public val billingAccountDetails: BillingAccountDetails
    ) {
      public fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        public override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(billingAccountDetails.marshaller())
        }
      }

      public companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
          )

        /**
         * Reads BillingAccountDetails from the reader of the enclosing object. The !! at the end
         * throws if the fragment read returns null.
         */
        public operator fun invoke(reader: ResponseReader): Fragments {
          val billingAccountDetails = reader.readFragment<BillingAccountDetails>(RESPONSE_FIELDS[0]) {
                      reader1 -> BillingAccountDetails.invoke(reader1) }

          return Fragments(billingAccountDetails = billingAccountDetails!!)
        }

        public fun Mapper(): ResponseFieldMapper<Fragments> = object : ResponseFieldMapper<Fragments> {
                      public override fun map(responseReader: ResponseReader): Fragments = Fragments.invoke(responseReader)
                    }
      }
    }

    public companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename",
            "__typename", null, false, null),
        ResponseField.forString("__typename",
            "__typename", null, false, null)
        )

      /**
       * __typename is read first, and then Fragments reads the same object through the same
       * reader. No separate nested JSON object is involved.
       */
      public operator fun invoke(reader: ResponseReader): BillingAccount {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = BillingAccount.Fragments.invoke(reader)
        return BillingAccount(__typename = __typename, fragments = fragments)
      }

      public fun Mapper(): ResponseFieldMapper<BillingAccount> = object : ResponseFieldMapper<BillingAccount> {
                public override fun map(responseReader: ResponseReader): BillingAccount = BillingAccount.invoke(responseReader)
              }
    }
  }

  public companion object {
    /**
     * Returned by operationId(). It is not sent by the request-body overloads that use
     * withQueryDocument = true and autoPersistQueries = false.
     */
    public const val OPERATION_ID: String =
        "30f39e1f033f06c176cf214340f819136b1377eca8eaa0ae48318a26051ae0b7"

    /**
     * Minified once, when the companion is first used. trimMargin removes the leading | from each
     * line. The text includes every fragment that is spread, even indirectly, so the server
     * receives the full set of definitions.
     */
    public val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query GetBillingAccount {
          |  currentUser {
          |    __typename
          |    id
          |    billingAccount {
          |      __typename
          |      ...BillingAccountDetails
          |    }
          |  }
          |}
          |fragment BillingAccountDetails on BillingAccount {
          |  __typename
          |  code
          |  firstName
          |  lastName
          |  email
          |  billingInfo {
          |    __typename
          |    ...BillingInfoDetails
          |  }
          |  address {
          |    __typename
          |    ...AddressDetails
          |  }
          |  subscriptions {
          |    __typename
          |    ...SubscriptionDetails
          |  }
          |}
          |fragment BillingInfoDetails on BillingInfo {
          |  __typename
          |  firstName
          |  lastName
          |  address {
          |    __typename
          |    ...AddressDetails
          |  }
          |  paymentInfo {
          |    __typename
          |    ... on ObfuscatedCardInfo {
          |      ...ObfuscatedCardDetails
          |    }
          |    ... on PayPalInfo {
          |      billingAgreementId
          |    }
          |  }
          |}
          |fragment AddressDetails on Address {
          |  __typename
          |  line1
          |  line2
          |  city
          |  state
          |  country
          |  zip
          |}
          |fragment ObfuscatedCardDetails on ObfuscatedCardInfo {
          |  __typename
          |  lastFour
          |  type
          |  month
          |  year
          |}
          |fragment SubscriptionDetails on BillingSubscription {
          |  __typename
          |  id
          |  state
          |  name
          |  code
          |  quantity
          |  unitAmountInCents
          |}
          """.trimMargin()
        )

    /**
     * Returns the same name that the query declares in QUERY_DOCUMENT.
     */
    public val OPERATION_NAME: OperationName = object : OperationName {
          public override fun name(): String = "GetBillingAccount"
        }
  }
}
