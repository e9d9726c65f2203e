/*
 * Provides Segment track overloads that always attach a "component" property, optionally with a
 * "variant" or caller-supplied properties. The AnalyticsEvent and AnalyticsComponent overloads
 * send their name fields. The trackWith functions repeat these calls as plain static functions for
 * Java. Their JvmName is needed because an extension compiles to a static track(Analytics, …) that
 * would otherwise clash with a same-named top-level function.
 */
@file:JvmName("SegmentKt")

package com.elbedor.fi.tracking

import com.segment.analytics.Analytics
import com.segment.analytics.Properties

fun Analytics.track(event: String, component: String) {
    track(event, Properties().putValue("component", component))
}

fun Analytics.track(event: AnalyticsEvent, component: AnalyticsComponent) {
    track(event.name, Properties().putValue("component", component.name))
}

fun Analytics.track(event: String, component: String, variant: String) {
    track(
        event, Properties().putValue(
            "component",
            component
        ).putValue("variant", variant)
    )
}

/**
 * "component" is put into the given properties, so any value already under that key is replaced.
 * The default is a fresh Properties for each call.
 */
fun Analytics.track(event: AnalyticsEvent, component: AnalyticsComponent, properties: Properties = Properties()) {
    track(event.name, properties.putValue("component", component.name))
}

/**
 * Java gets no default arguments, so the Properties overload below has to be passed its properties
 * explicitly.
 */
@JvmName("trackWith") fun track(analytics: Analytics, event: String, component: String) = analytics.track(event, component)
@JvmName("trackWith") fun track(analytics: Analytics, event: AnalyticsEvent, component: AnalyticsComponent) = analytics.track(event, component)
@JvmName("trackWith") fun track(analytics: Analytics, event: String, component: String, variant: String) = analytics.track(event, component, variant)
@JvmName("trackWith") fun track(analytics: Analytics, event: AnalyticsEvent, component: AnalyticsComponent, properties: Properties) = analytics.track(event, component, properties)
