/*
 * Orders contacts case-insensitively by full name, with null or blank names compared as empty
 * strings so they sort first.
 */
package com.elbedor.fi.fragment

import com.elbedor.fi.model.ContactModel
import java.util.Comparator

class ContactNameComparator : Comparator<ContactModel> {
    override fun compare(o1: ContactModel, o2: ContactModel): Int {
        return compareValues<String>(
            if (o1.fullName.isNullOrBlank()) "" else o1.fullName!!.lowercase(),
            if (o2.fullName.isNullOrBlank()) "" else o2.fullName!!.lowercase()
        )
    }
}
