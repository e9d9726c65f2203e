/*
 * Exposes ActivityDetails.AsRest as a ResponseFieldMapper and forwards the given reader unchanged
 * to ActivityDetails.AsRest.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ActivityDetailsAsRestMapper : ResponseFieldMapper<ActivityDetails.AsRest> {
public override fun map(responseReader: ResponseReader): ActivityDetails.AsRest =
        ActivityDetails.AsRest.invoke(responseReader)
}
