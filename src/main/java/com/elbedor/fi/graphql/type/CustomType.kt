/*
 * Lists the custom GraphQL scalars the generated types use, pairing each schema name from typeName
 * with the fully qualified JVM class from className; CreatePlaceInput sends householdId as ID and
 * boundary as JSON.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.ScalarType

enum class CustomType : ScalarType {
  BINARY {
    override fun typeName(): String = "Binary"

    override fun className(): String = "java.nio.ByteBuffer"
  },
  DATETIME {
    override fun typeName(): String = "DateTime"

    override fun className(): String = "java.util.Date"
  },
  ID {
    override fun typeName(): String = "ID"

    override fun className(): String = "kotlin.String"
  },
  JSON {
    override fun typeName(): String = "JSON"

    override fun className(): String = "com.google.gson.JsonObject"
  }
}
