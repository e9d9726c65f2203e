/*
 * Exposes ActivityDetails.AsPlay as a ResponseFieldMapper and forwards the given reader unchanged
 * to ActivityDetails.AsPlay.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ActivityDetailsAsPlayMapper : ResponseFieldMapper<ActivityDetails.AsPlay> {
public override fun map(responseReader: ResponseReader): ActivityDetails.AsPlay =
        ActivityDetails.AsPlay.invoke(responseReader)
}
