/*
 * Adapts the PhotoWithComments.ProfilePicture1.invoke factory to Apollo's ResponseFieldMapper
 * interface by forwarding each reader to it unchanged.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PhotoWithCommentsProfilePicture1Mapper : ResponseFieldMapper<PhotoWithComments.ProfilePicture1> {
  override fun map(responseReader: ResponseReader): PhotoWithComments.ProfilePicture1 {
    return PhotoWithComments.ProfilePicture1.invoke(responseReader)
  }
}
