// Stand-in for the app's server: walks, play, rest, sleep, step summaries, streaks, collar state and diagnostics, all computed from the stored reports.
package stubs.server

import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters

class Seg(val kind: String, val start: Instant, val end: Instant, val steps: Int, val records: List<Steps>, petId: String) {
    val id = "${kind.lowercase()}-$petId-${start.epochSecond}"
}

fun rate(s: Steps) = s.steps * 60 / maxOf(s.seconds, 1.0)

fun <T> List<T>.within(a: Instant, b: Instant, date: (T) -> Instant): List<T> {
    fun lower(t: Instant): Int {
        var lo = 0
        var hi = size
        while (lo < hi) { val mid = (lo + hi) / 2; if (date(this[mid]) < t) lo = mid + 1 else hi = mid }
        return lo
    }
    return subList(lower(a), lower(b))
}

@JvmName("stepsWithin") fun List<Steps>.within(a: Instant, b: Instant) = within(a, b) { it.date }
@JvmName("locsWithin") fun List<Loc>.within(a: Instant, b: Instant) = within(a, b) { it.date }

fun distance(locs: List<Loc>) = locs.zipWithNext().filter { (x, y) -> Duration.between(x.date, y.date) <= Duration.ofMinutes(10) }.sumOf { (x, y) -> meters(x.lat, x.lon, y.lat, y.lon) }

fun Api.segments(p: Pet): List<Seg> {
    val key = p.steps.size to p.locs.size
    store.segCache[p]?.takeIf { it.first == key }?.let { return it.second }
    val out = mutableListOf<Seg>()
    var run = mutableListOf<Steps>()
    var cls = ""
    fun close() {
        if (run.isEmpty()) return
        val a = run.first().date
        val b = run.last().end
        val d = Duration.between(a, b)
        if (cls == "A" && d >= Duration.ofMinutes(5)) {
            val locs = p.locs.within(a, b)
            val moved = locs.any { meters(locs[0].lat, locs[0].lon, it.lat, it.lon) > 150 }
            out += Seg(if (moved) "Walk" else "Play", a, b, run.sumOf { it.steps }, run, p.id)
        } else if (cls == "R" && d >= Duration.ofMinutes(30)) out += Seg("Rest", a, b, run.sumOf { it.steps }, run, p.id)
    }
    for (r in p.steps) {
        val c = rate(r).let { if (it >= 30) "A" else if (it < 2) "R" else "L" }
        if (c != cls || run.isEmpty() || Duration.between(run.last().end, r.date) > Duration.ofMinutes(10)) {
            close()
            run = mutableListOf()
            cls = c
        }
        run += r
    }
    close()
    store.segCache[p] = key to out
    return out
}

fun Api.stepsIn(p: Pet, a: Instant, b: Instant) = p.steps.within(a, b).sumOf { it.steps }
fun Api.stepsIn(p: Pet, a: ZonedDateTime, b: ZonedDateTime) = stepsIn(p, a.toInstant(), b.toInstant())

fun Api.ageRange(p: Pet): String {
    val age = Duration.between(LocalDate.of(p.year, p.month ?: 6, p.day ?: 15).atStartOfDay(ctx.zone).toInstant(), now).toDays() / 365.25
    return if (age < 1) "PUPPY" else if (age >= 8) "SENIOR" else "ADULT"
}

fun Api.goal(p: Pet) = p.stepGoal ?: store.seed.m("stepGoals").i(ageRange(p))

fun Api.span(t: Instant, period: String): Pair<ZonedDateTime, ZonedDateTime> {
    val d = t.atZone(ctx.zone).toLocalDate()
    return when (period) {
        "DAILY" -> d.atStartOfDay(ctx.zone).let { it to it.plusDays(1) }
        "WEEKLY" -> d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(ctx.zone).let { it to it.plusWeeks(1) }
        else -> d.withDayOfMonth(1).atStartOfDay(ctx.zone).let { it to it.plusMonths(1) }
    }
}

fun days(a: ZonedDateTime, b: ZonedDateTime) = generateSequence(a) { it.plusDays(1) }.takeWhile { it < b }.toList()

fun Api.summary(p: Pet, a: ZonedDateTime, b: ZonedDateTime): M = obj("ActivitySummary", "start" to a.toInstant(), "end" to b.toInstant().minusSeconds(1),
    "totalSteps" to stepsIn(p, a, b), "stepGoal" to goal(p) * days(a, b).size,
    "totalDistance" to f { distance(p.locs.within(a.toInstant(), b.toInstant())) },
    "dailySteps" to f { days(a, b).map { d -> obj("DailyStepSummary", "date" to d.toInstant(), "totalSteps" to stepsIn(p, d, d.plusDays(1)), "stepGoal" to goal(p)) } },
    "hourlySteps" to f {
        generateSequence(a) { it.plusHours(1) }.takeWhile { it < b }.map { h ->
            val rs = p.steps.within(h.toInstant(), h.plusHours(1).toInstant())
            obj("TimeBoundStepCount", "start" to h.toInstant(), "steps" to rs.sumOf { it.steps }, "percentActive" to minOf(1.0, rs.filter { rate(it) >= 30 }.sumOf { it.seconds } / 3600))
        }.toList()
    })

fun Api.activityFeed(p: Pet, e: Env): M {
    val period = e.a<String>("period")
    var start = e.a<String?>("cursor")?.let { Instant.parse(it) } ?: span(now, period).first.toInstant()
    val list = (1..(e.a<Int?>("limit") ?: 4)).map { span(start.minusSeconds(1), period).also { start = it.first.toInstant() } }
    return obj("ActivitySummaryFeed", "activitySummaries" to list.map { summary(p, it.first, it.second) }, "nextCursor" to start.toString(),
        "hasNext" to (p.steps.firstOrNull()?.date?.let { it < start } ?: false))
}

fun Api.rested(p: Pet, a: Instant, b: Instant) = segments(p).filter { it.kind == "Rest" && it.end > a && it.start < b }.flatMap { it.records }.filter { it.date >= a && it.date < b }
fun Api.sleepType(t: Instant) = t.atZone(ctx.zone).hour.let { if (it >= 20 || it < 8) "SLEEP" else "NAP" }
fun Api.amounts(rs: List<Steps>) = listOf("SLEEP", "NAP").map { t -> obj("SleepAmount", "type" to t, "duration" to rs.filter { sleepType(it.date) == t }.sumOf { it.seconds }.toInt()) }

fun Api.restFeed(p: Pet, e: Env): M {
    val period = e.a<String>("period")
    var start = e.a<String?>("cursor")?.let { Instant.parse(it) } ?: span(now, period).second.toInstant()
    val list = (1..(e.a<Int?>("limit") ?: 4)).map { span(start.minusSeconds(1), period).also { start = it.first.toInstant() } }
    return obj("RestSummaryFeed", "nextCursor" to start.takeIf { t -> p.steps.firstOrNull()?.date?.let { it < t } == true }?.toString(),
        "restSummaries" to list.map { (a, b) ->
            val rs = rested(p, a.toInstant(), b.toInstant())
            val bars = if (period != "DAILY") emptyList() else (0 until 24).map { h ->
                val s = a.plusHours(h.toLong()).toInstant()
                val secs = rs.filter { it.date >= s && it.date < s.plusSeconds(3600) }.sumOf { it.seconds }
                obj("HourlySleepBar", "type" to sleepType(s), "start" to s, "minutesResting" to (secs / 60).toInt(), "percentResting" to secs / 3600)
            }
            obj("RestSummary", "start" to a.toInstant(), "end" to b.toInstant().minusSeconds(1), "data" to obj("ConcreteRestSummaryData", "hourlySleepBars" to bars, "sleepAmounts" to amounts(rs)),
                "dailyRests" to days(a, b).map { d -> obj("ConcreteDailyRestSummary", "date" to d.toInstant(), "sleepAmounts" to amounts(rested(p, d.toInstant(), d.plusDays(1).toInstant()))) })
        })
}

fun Api.overnight(p: Pet, date: LocalDate): M {
    val day = date.atStartOfDay(ctx.zone)
    val a = day.minusHours(4).toInstant()
    val b = day.plusHours(8).toInstant()
    val rs = rested(p, a, b)
    if (rs.isEmpty()) return obj("UnavailableOvernightRestSummary", "date" to day.toInstant(), "inProgress" to (now > a && now < b))
    val s = rs.first().date
    val end = rs.last().end
    val resting = rs.toHashSet()
    val gaps = mutableListOf<Pair<Instant, Instant>>()
    p.steps.within(s, end).filter { it !in resting }.forEach { r -> if (gaps.isNotEmpty() && gaps.last().second >= r.date) gaps[gaps.size - 1] = gaps.last().first to r.end else gaps += r.date to r.end }
    val total = Duration.between(s, end).seconds.toDouble()
    fun at(t: Instant) = Duration.between(s, t).seconds / total
    return obj("ConcreteOvernightRestSummary", "date" to day.toInstant(), "sleepStart" to s, "sleepEnd" to end, "sleepSeconds" to rs.sumOf { it.seconds }.toInt(),
        "interruptions" to gaps.map { (x, y) -> obj("SleepInterruptionSpan", "start" to x, "end" to y, "startCoordinate" to at(x), "endCoordinate" to at(y)) })
}

fun Api.lastOvernight(p: Pet): M {
    val today = now.atZone(ctx.zone).toLocalDate()
    return (0L..60L).map { today.minusDays(it) }.firstOrNull { d -> d.atStartOfDay(ctx.zone).let { rested(p, it.minusHours(4).toInstant(), it.plusHours(8).toInstant()).isNotEmpty() } }
        ?.let { overnight(p, it) } ?: obj("UnavailableOvernightRestSummary", "date" to today.atStartOfDay(ctx.zone).toInstant(), "inProgress" to false)
}

fun Api.dailyTotals(p: Pet): List<Pair<LocalDate, Int>> {
    val first = p.steps.firstOrNull()?.date?.atZone(ctx.zone)?.toLocalDate() ?: return emptyList()
    val today = now.atZone(ctx.zone).toLocalDate()
    val sums = p.steps.groupBy { it.date.atZone(ctx.zone).toLocalDate() }.mapValues { (_, v) -> v.sumOf { it.steps } }
    return generateSequence(first) { it.plusDays(1) }.takeWhile { it <= today }.map { it to (sums[it] ?: 0) }.toList()
}

fun Api.streaks(p: Pet): Pair<Int, Int> {
    val met = dailyTotals(p).map { it.second >= goal(p) }
    var longest = 0
    var run = 0
    met.forEach { run = if (it) run + 1 else 0; longest = maxOf(longest, run) }
    val current = (if (met.lastOrNull() == true) met else met.dropLast(1)).takeLastWhile { it }.size
    return current to longest
}

fun Api.latestSteps(p: Pet): M? {
    val last = p.steps.lastOrNull() ?: return null
    val (a, b) = span(now, "DAILY")
    return obj("StepActivity", "date" to last.end, "stepCount" to stepsIn(p, a, b))
}

fun Api.location(p: Pet, l: Loc) = obj("Location", "date" to l.date, "errorRadius" to l.acc, "position" to pos(l.lat, l.lon),
    "address" to f { nearest(l.lat, l.lon, 1000.0)?.s("address") }, "place" to f { placeAt(p.household, l.lat, l.lon)?.let(::place) })

fun Api.where(p: Pet, t: Instant) = p.locs.within(Instant.EPOCH, t.plusSeconds(1)).lastOrNull()?.let { it.lat to it.lon } ?: home(p) ?: (0.0 to 0.0)

fun Api.activity(p: Pet, s: Seg): M {
    val locs = p.locs.within(s.start, s.end)
    val (lat, lon) = where(p, s.end)
    val d = store.deviceOf(p)
    val common = arrayOf("id" to s.id, "start" to s.start, "end" to s.end, "areaName" to f { area(p.household, lat, lon) },
        "presentUser" to locs.lastOrNull { it.via == "USER" }?.user?.let(::user), "totalSteps" to s.steps,
        "obfuscated" to (d?.let(::active) != true && locs.any { it.via != "USER" }))
    // A walk's path is its own positions, in order.
    val mapPath = if (locs.isNotEmpty()) obj("MapMatchedPath", "path" to locs.map { pos(it.lat, it.lon) })
        else obj("UnmatchedPath", "locations" to emptyList<M>())
    return if (s.kind == "Walk") obj("Walk", *common, "distance" to distance(locs), "clapCount" to store.claps[s.id].orEmpty().size,
        "mapPath" to mapPath)
    else obj(s.kind, *common, "position" to pos(lat, lon), "place" to placeAt(p.household, lat, lon)?.let(::place))
}

fun Api.access(p: Pet, d: Device) = when {
    p.household.roles[ctx.user] == "PROVISIONAL_CARETAKER" -> "NO_ACCESS"
    active(d) || p.locs.lastOrNull()?.via == "USER" -> "HAS_ACCESS"
    else -> "NO_SUBSCRIPTION"
}

fun Api.collarState(p: Pet): M {
    val d = store.deviceOf(p)
    val last = p.locs.lastOrNull()
    val ts = listOfNotNull(last?.date, p.steps.lastOrNull()?.end).maxOrNull()
    if (d == null || ts == null) return obj("NeedsReportsState", "timestamp" to (ts ?: now), "needsCollar" to (d == null), "needsReports" to (ts == null))
    val online = Duration.between(ts, now) < Duration.ofMinutes(30)
    val status = if (online) obj("OnlineCollarStatus", "state" to connection(last, ts))
    else obj("OfflineCollarStatus", "outOfBattery" to ((p.locs.lastOrNull { it.battery != null }?.battery ?: 100) <= 5))
    val segs = segments(p)
    val s = segs.lastOrNull()?.takeIf { it.kind == "Walk" && Duration.between(it.end, now) < Duration.ofMinutes(15) }
    val reason = access(p, d)
    val (lat, lon) = where(p, now)
    val common = arrayOf("presentUser" to last?.takeIf { it.via == "USER" }?.user?.let(::user), "areaName" to f { area(p.household, lat, lon) }, "lastReportTimestamp" to ts,
        "obfuscatedReason" to reason, "shouldShowDuration" to true, "uncertaintyInfo" to last?.takeIf { Duration.between(it.date, now) > Duration.ofMinutes(30) }?.let { obj("UncertaintyInfo", "updatedAt" to it.date) })
    val ongoing = if (s != null) {
        val locs = if (reason == "HAS_ACCESS") p.locs.within(s.start, now.plusSeconds(1)) else emptyList()
        obj("OngoingWalk", *common, "start" to s.start, "totalSteps" to s.steps, "distance" to distance(p.locs.within(s.start, now.plusSeconds(1))),
            "positions" to (if (reason == "HAS_ACCESS") locs else listOfNotNull(last)).map { location(p, it) }, "path" to locs.map { pos(it.lat, it.lon) })
    } else {
        val start = segs.lastOrNull { it.kind == "Walk" }?.end ?: p.steps.first().date
        obj("OngoingRest", *common, "start" to start, "totalSteps" to stepsIn(p, start, now.plusSeconds(1)), "position" to pos(lat, lon), "place" to placeAt(p.household, lat, lon)?.let(::place))
    }
    return obj("HasReportsState", "timestamp" to ts, "collarStatus" to status, "ongoingActivity" to ongoing)
}

fun Api.diagnostics(d: Device, period: String): M? {
    val p = d.pet ?: return null
    val a = now.minus(Duration.ofDays(when (period) { "ONE_DAY" -> 1L; "THREE_DAYS" -> 3L; else -> 7L }))
    val ls = p.locs.within(a.minus(Duration.ofHours(1)), now.plusSeconds(1))
    val secs = linkedMapOf("MOBILE" to 0L, "GPS" to 0L, "BASE" to 0L, "WIFI" to 0L, "OFFLINE" to 0L)
    var j = 0
    var cur: Loc? = null
    var t = a
    while (t < now) {
        while (j < ls.size && ls[j].date <= t) cur = ls[j++]
        val mode = if (cur == null || Duration.between(cur.date, t) > Duration.ofHours(1)) "OFFLINE" else when (cur.via) { "USER" -> "MOBILE"; "BASE" -> "BASE"; "WIFI" -> "WIFI"; else -> "GPS" }
        secs[mode] = secs[mode]!! + 300
        t = t.plusSeconds(300)
    }
    val total = secs.values.sum().coerceAtLeast(1)
    val offline = secs["OFFLINE"]!! * 100 / total
    val cell = ls.lastOrNull { it.via == "GPS" || it.via == "MOBILE" }
    return obj("DeviceDiagnostics", "overallSystemHealth" to if (offline < 20) "HEALTHY" else if (offline < 50) "WARNING" else "UNHEALTHY",
        "connectionRatios" to secs.map { (m, s) -> obj("DeviceConnectionRatio", "mode" to m, "percent" to (s * 100 / total).toInt(), "seconds" to s.toInt()) },
        "lastCellularReport" to cell?.let { obj("DeviceDiagnosticLocationReport", "date" to it.date, "location" to location(p, it), "fromGPS" to (it.via == "GPS")) })
}

fun Api.gpsTest(d: Device, since: Instant): M? {
    val p = d.pet ?: return null
    val ls = p.locs.within(since, now.plusSeconds(1))
    ls.lastOrNull { it.via == "GPS" }?.let { l ->
        val cell = l.cell ?: 0
        return obj("GPSTestCompleteResult", "report" to obj("GPSTestReport", "fromGPS" to true, "date" to l.date, "location" to location(p, l),
            "cellStrength" to if (cell >= 60) "HEALTHY" else if (cell >= 30) "WARNING" else "UNHEALTHY"))
    }
    return ls.lastOrNull { it.via == "BASE" || it.via == "WIFI" }?.let { obj("GPSTestConnectionStolenResult", "state" to connection(it, it.date)) }
}
