/*
 * An open base class for analytics events that carries only the event's name.
 */
package com.elbedor.fi.tracking

open class AnalyticsEvent(val name: String)
