/*
 * Adapts ActivityDetails.AsMapMatchedPath to Apollo's ResponseFieldMapper interface, passing the
 * response reader unchanged to AsMapMatchedPath.invoke to build the result.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ActivityDetailsAsMapMatchedPathMapper : ResponseFieldMapper<ActivityDetails.AsMapMatchedPath> {
public override fun map(responseReader: ResponseReader): ActivityDetails.AsMapMatchedPath =
        ActivityDetails.AsMapMatchedPath.invoke(responseReader)
}
