/*
 * Converts the PetProfile GraphQL fragment on a Pet between Apollo response readers and writers
 * and nested Kotlin data classes. Reading starts in the companion invoke. It reads the fields in
 * RESPONSE_FIELDS index order and builds Chip and Device through their own invoke. It then passes
 * the same reader to Fragments, which picks up the BasePetProfile spread. Each marshaller writes
 * the same indexes back, so a field's position in RESPONSE_FIELDS is what its read and write paths
 * share.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.elbedor.fi.graphql.type.AgeRange

data class PetProfile (
		val __typename: String = "Pet", 
		val chip: Chip?, 
		val device: Device?, 
		val ageRange: AgeRange, 
		val fragments: Fragments
	) : GraphqlFragment {
	/**
	 * Null chip or device is written as a null object. Fragments go last onto the same writer, so
	 * their fields land in the Pet's object rather than a nested one.
	 */
	override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
			writer.writeString(RESPONSE_FIELDS[0], __typename)
			writer.writeObject(RESPONSE_FIELDS[1], chip?.marshaller())
			writer.writeObject(RESPONSE_FIELDS[2], device?.marshaller())
			writer.writeString(RESPONSE_FIELDS[3], ageRange.rawValue)
			fragments.marshaller().marshal(writer)}

	companion object {
		/**
		 * invoke and marshaller read and write by position, so entries 0 to 3 must keep this
		 * order. The ageRange enum travels as its raw string.
		 */
		private val RESPONSE_FIELDS = arrayOf(
					ResponseField.forString("__typename", "__typename", null, false, null), 
					ResponseField.forObject("chip", "chip", null, true, null), 
					ResponseField.forObject("device", "device", null, true, null), 
					ResponseField.forEnum("ageRange", "ageRange", null, false, null), 
					ResponseField.forString("__typename", "__typename", null, false, null)
				)

		/**
		 * The BasePetProfile and DeviceDetails spreads named here are carried by the nested
		 * Fragments classes, not by fields of this class.
		 */
		val FRAGMENT_DEFINITION: String = "fragment PetProfile on Pet {\n" +
		"  __typename\n" +
		"  ...BasePetProfile\n" +
		"  chip {\n" +
		"    __typename\n" +
		"    shortId\n" +
		"  }\n" +
		"  device {\n" +
		"    __typename\n" +
		"    ...DeviceDetails\n" +
		"  }\n" +
		"  ageRange\n" +
		"}"

		/**
		 * The non-null assertions make a missing __typename or ageRange throw
		 * NullPointerException. chip and device become null when the response holds null for them.
		 */
		operator fun invoke(reader: ResponseReader): PetProfile = com.elbedor.fi.graphql.fragment.PetProfile(
			__typename = reader.readString(RESPONSE_FIELDS[0])!!, 
			chip = reader.readObject<Chip>(RESPONSE_FIELDS[1]) { reader ->
				Chip.invoke(reader)
			}, 
			device = reader.readObject<Device>(RESPONSE_FIELDS[2]) { reader ->
				Device.invoke(reader)
			}, 
			ageRange = AgeRange.safeValueOf(reader.readString(RESPONSE_FIELDS[3])!!), 
			fragments = Fragments.invoke(reader)
		)
		/**
		 * Wraps invoke for callers that expect a ResponseFieldMapper.
		 */
		fun Mapper(): ResponseFieldMapper<PetProfile> = ResponseFieldMapper<PetProfile> { reader ->
				com.elbedor.fi.graphql.fragment.PetProfile.invoke(reader)}}

	/**
	 * Both fields are marked non-null in RESPONSE_FIELDS and asserted in invoke, so a chip without
	 * shortId fails parsing.
	 */
	data class Chip (
			val __typename: String = "AssignedChip", 
			val shortId: String
		) {
		fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
				writer.writeString(RESPONSE_FIELDS[0], __typename)
				writer.writeString(RESPONSE_FIELDS[1], shortId)
				}

		companion object {
			private val RESPONSE_FIELDS = arrayOf(
						ResponseField.forString("__typename", "__typename", null, false, null), 
						ResponseField.forString("shortId", "shortId", null, false, null)
					)
			operator fun invoke(reader: ResponseReader): Chip = com.elbedor.fi.graphql.fragment.PetProfile.Chip(
				__typename = reader.readString(RESPONSE_FIELDS[0])!!, 
				shortId = reader.readString(RESPONSE_FIELDS[1])!!
			)
			fun Mapper(): ResponseFieldMapper<Chip> = ResponseFieldMapper<Chip> { reader ->
					com.elbedor.fi.graphql.fragment.PetProfile.Chip.invoke(reader)}}
	}

	data class Device (
			val __typename: String = "Device", 
			val fragments: Fragments
		) {
		/**
		 * Writes the device's __typename, then lets Fragments write the DeviceDetails fields into
		 * the same object.
		 */
		fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
				writer.writeString(RESPONSE_FIELDS[0], __typename)
				fragments.marshaller().marshal(writer)}

		companion object {
			private val RESPONSE_FIELDS = arrayOf(
						ResponseField.forString("__typename", "__typename", null, false, null), 
						ResponseField.forString("__typename", "__typename", null, false, null)
					)
			operator fun invoke(reader: ResponseReader): Device = com.elbedor.fi.graphql.fragment.PetProfile.Device(
				__typename = reader.readString(RESPONSE_FIELDS[0])!!, 
				fragments = Fragments.invoke(reader)
			)
			fun Mapper(): ResponseFieldMapper<Device> = ResponseFieldMapper<Device> { reader ->
					com.elbedor.fi.graphql.fragment.PetProfile.Device.invoke(reader)}}

		data class Fragments (
				val deviceDetails: DeviceDetails
			) {
			fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
					writer.writeFragment(deviceDetails.marshaller())
					}

			companion object {
				private val RESPONSE_FIELDS = arrayOf(
							ResponseField.forFragment("__typename", "__typename", null)
						)
				/**
				 * The result is asserted non-null, so a device whose DeviceDetails fragment reads
				 * as null fails with NullPointerException.
				 */
				operator fun invoke(reader: ResponseReader): Fragments = com.elbedor.fi.graphql.fragment.PetProfile.Device.Fragments(
					deviceDetails = reader.readFragment<DeviceDetails>(RESPONSE_FIELDS[0]) { reader ->
						DeviceDetails.invoke(reader) }!!
				)
				fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper<Fragments> { reader ->
						com.elbedor.fi.graphql.fragment.PetProfile.Device.Fragments.invoke(reader)}}
		}
	}

	data class Fragments (
			val basePetProfile: BasePetProfile?
		) {
		fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
				writer.writeFragment(basePetProfile?.marshaller())}

		companion object {
			/**
			 * The type condition limits the BasePetProfile spread to Pet and StrangerPet. For any
			 * other __typename, basePetProfile becomes null and marshaller writes a null fragment.
			 */
			private val RESPONSE_FIELDS = arrayOf(
						ResponseField.forFragment("__typename", "__typename", listOf(
							ResponseField.Condition.typeCondition(arrayOf("Pet", "StrangerPet"))
							))
					)
			/**
			 * This uses the same reader as the enclosing PetProfile, so the fragment's fields come
			 * from the Pet object itself.
			 */
			operator fun invoke(reader: ResponseReader): Fragments = com.elbedor.fi.graphql.fragment.PetProfile.Fragments(
				basePetProfile = reader.readFragment<BasePetProfile>(RESPONSE_FIELDS[0]) { reader ->
					
					BasePetProfile.invoke(reader) }
			)
			fun Mapper(): ResponseFieldMapper<Fragments> = ResponseFieldMapper<Fragments> { reader ->
					com.elbedor.fi.graphql.fragment.PetProfile.Fragments.invoke(reader)}}
	}
}
