/*
 * A closed set of step-summary types, each of which is Diffable.
 */
package com.elbedor.fi.model

import com.elbedor.fi.adapter.Diffable

sealed interface StepSummary : Diffable
