/*
 * Gives "his" only for MALE; any other value gets "her".
 */
package com.elbedor.fi.extensions

import com.elbedor.fi.graphql.type.Gender

val Gender.possessivePronoun
    get() = if (this == Gender.MALE) "his" else "her"
