/*
 * Top-level ResponseFieldMapper for the ActivityDetails fragment, forwarding the response reader
 * unchanged to ActivityDetails.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ActivityDetailsMapper : ResponseFieldMapper<ActivityDetails> {
public override fun map(responseReader: ResponseReader): ActivityDetails =
        ActivityDetails.invoke(responseReader)
}
