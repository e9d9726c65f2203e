/*
 * An open base class for analytics components that carries only a name.
 */
package com.elbedor.fi.tracking

open class AnalyticsComponent(val name: String)
