/*
 * Adapts ActivityDetails.AsUnmatchedPath to Apollo's ResponseFieldMapper interface, passing the
 * response reader unchanged to AsUnmatchedPath.invoke to build the result.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ActivityDetailsAsUnmatchedPathMapper : ResponseFieldMapper<ActivityDetails.AsUnmatchedPath> {
public override fun map(responseReader: ResponseReader): ActivityDetails.AsUnmatchedPath =
        ActivityDetails.AsUnmatchedPath.invoke(responseReader)
}
