/*
 * Exposes ActivityDetails.AsWalk as a ResponseFieldMapper and forwards the given reader unchanged
 * to ActivityDetails.AsWalk.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ActivityDetailsAsWalkMapper : ResponseFieldMapper<ActivityDetails.AsWalk> {
public override fun map(responseReader: ResponseReader): ActivityDetails.AsWalk =
        ActivityDetails.AsWalk.invoke(responseReader)
}
