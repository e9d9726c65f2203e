/*
 * Builds the GraphQL input object for updating a pet, which Apollo serializes through the
 * marshaller when the mutation is sent. Only id is required, and every other field defaults to an
 * absent Input. The marshaller always writes id, then writes each other field in declaration order
 * only when its Input is defined, so callers send just the fields they set.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class UpdatePetInput(
  val id: String,
  val name: Input<String> = Input.absent(),
  val gender: Input<Gender> = Input.absent(),
  val breedId: Input<String> = Input.absent(),
  val isIncludedInRanking: Input<Boolean> = Input.absent(),
  val isPurebred: Input<Boolean> = Input.absent(),
  val yearOfBirth: Input<Int> = Input.absent(),
  val monthOfBirth: Input<Int> = Input.absent(),
  val dayOfBirth: Input<Int> = Input.absent(),
  val weight: Input<Double> = Input.absent(),
  val avatarIds: Input<List<String>?> = Input.absent(),
  val firstAvatarId: Input<String> = Input.absent(),
  val photoIds: Input<List<String>?> = Input.absent(),
  val firstPhotoId: Input<String> = Input.absent(),
  val fiHandle: Input<String> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeCustom("id", CustomType.ID, id)
    // A defined Input that holds null is still passed to the writer with a null value, which lets
    // a field be sent as null, while an absent Input leaves the key out.
    if (name.defined) {
      writer.writeString("name", name.value)
    }
    if (gender.defined) {
      // The enum is sent as its rawValue string, and a null gender passes null through the safe
      // call.
      writer.writeString("gender", gender.value?.rawValue)
    }
    if (breedId.defined) {
      writer.writeCustom("breedId", CustomType.ID, breedId.value)
    }
    if (isIncludedInRanking.defined) {
      writer.writeBoolean("isIncludedInRanking", isIncludedInRanking.value)
    }
    if (isPurebred.defined) {
      writer.writeBoolean("isPurebred", isPurebred.value)
    }
    if (yearOfBirth.defined) {
      writer.writeInt("yearOfBirth", yearOfBirth.value)
    }
    if (monthOfBirth.defined) {
      writer.writeInt("monthOfBirth", monthOfBirth.value)
    }
    if (dayOfBirth.defined) {
      writer.writeInt("dayOfBirth", dayOfBirth.value)
    }
    if (weight.defined) {
      writer.writeDouble("weight", weight.value)
    }
    if (avatarIds.defined) {
      // A null list passes a null ListWriter. Otherwise each element is written in list order as
      // an ID custom-type item, and an empty list writes an empty list.
      writer.writeList("avatarIds", avatarIds.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeCustom(CustomType.ID, it) }
        }
      })
    }
    if (firstAvatarId.defined) {
      writer.writeCustom("firstAvatarId", CustomType.ID, firstAvatarId.value)
    }
    if (photoIds.defined) {
      writer.writeList("photoIds", photoIds.value?.let { list ->
        InputFieldWriter.ListWriter { listItemWriter ->
          list.forEach { listItemWriter.writeCustom(CustomType.ID, it) }
        }
      })
    }
    if (firstPhotoId.defined) {
      writer.writeCustom("firstPhotoId", CustomType.ID, firstPhotoId.value)
    }
    if (fiHandle.defined) {
      writer.writeString("fiHandle", fiHandle.value)
    }
  }
}
