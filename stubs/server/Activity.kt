// Stand-in for the app's server: walks, play, rest, sleep, step summaries, streaks, collar state and diagnostics,
// all computed from the stored reports.
package stubs.server

import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters

class Seg(
    val kind: String,
    val start: Instant,
    val end: Instant,
    val steps: Int,
    val records: List<Steps>,
    petId: String
) {
    val id = "${kind.lowercase()}-$petId-${start.epochSecond}"
}

fun rate(record: Steps) = record.steps * 60 / maxOf(record.seconds, 1.0)

fun <T> List<T>.within(from: Instant, until: Instant, date: (T) -> Instant): List<T> {
    fun lower(time: Instant): Int {
        var low = 0
        var high = size
        while (low < high) {
            val middle = (low + high) / 2
            if (date(this[middle]) < time) low = middle + 1 else high = middle
        }
        return low
    }
    return subList(lower(from), lower(until))
}

@JvmName("stepsWithin")
fun List<Steps>.within(from: Instant, until: Instant) = within(from, until) { it.date }

@JvmName("locsWithin")
fun List<Loc>.within(from: Instant, until: Instant) = within(from, until) { it.date }

fun distance(locs: List<Loc>) = locs.zipWithNext()
    .filter { (earlier, later) -> Duration.between(earlier.date, later.date) <= Duration.ofMinutes(10) }
    .sumOf { (earlier, later) -> meters(earlier.lat, earlier.lon, later.lat, later.lon) }

fun Api.segments(pet: Pet): List<Seg> {
    val key = pet.steps.size to pet.locs.size
    store.segCache[pet]?.takeIf { it.first == key }?.let { return it.second }
    val found = mutableListOf<Seg>()
    var run = mutableListOf<Steps>()
    var runClass = ""
    fun close() {
        if (run.isEmpty()) return
        val start = run.first().date
        val end = run.last().end
        val length = Duration.between(start, end)
        if (runClass == "A" && length >= Duration.ofMinutes(5)) {
            val locs = pet.locs.within(start, end)
            val moved = locs.any { meters(locs[0].lat, locs[0].lon, it.lat, it.lon) > 150 }
            found += Seg(if (moved) "Walk" else "Play", start, end, run.sumOf { it.steps }, run, pet.id)
        } else if (runClass == "R" && length >= Duration.ofMinutes(30)) {
            found += Seg("Rest", start, end, run.sumOf { it.steps }, run, pet.id)
        }
    }
    for (record in pet.steps) {
        val recordClass = rate(record).let { if (it >= 30) "A" else if (it < 2) "R" else "L" }
        val gap = run.isNotEmpty() && Duration.between(run.last().end, record.date) > Duration.ofMinutes(10)
        if (recordClass != runClass || run.isEmpty() || gap) {
            close()
            run = mutableListOf()
            runClass = recordClass
        }
        run += record
    }
    close()
    store.segCache[pet] = key to found
    return found
}

fun Api.stepsIn(pet: Pet, from: Instant, until: Instant) = pet.steps.within(from, until).sumOf { it.steps }
fun Api.stepsIn(pet: Pet, from: ZonedDateTime, until: ZonedDateTime) = stepsIn(pet, from.toInstant(), until.toInstant())

fun Api.ageRange(pet: Pet): String {
    val birth = LocalDate.of(pet.year, pet.month ?: 6, pet.day ?: 15).atStartOfDay(ctx.zone).toInstant()
    val age = Duration.between(birth, now).toDays() / 365.25
    return if (age < 1) "PUPPY" else if (age >= 8) "SENIOR" else "ADULT"
}

fun Api.goal(pet: Pet) = pet.stepGoal ?: store.seed.map("stepGoals").int(ageRange(pet))

fun Api.span(time: Instant, period: String): Pair<ZonedDateTime, ZonedDateTime> {
    val date = time.atZone(ctx.zone).toLocalDate()
    return when (period) {
        "DAILY" -> date.atStartOfDay(ctx.zone).let { it to it.plusDays(1) }
        "WEEKLY" -> date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            .atStartOfDay(ctx.zone)
            .let { it to it.plusWeeks(1) }
        else -> date.withDayOfMonth(1).atStartOfDay(ctx.zone).let { it to it.plusMonths(1) }
    }
}

fun days(from: ZonedDateTime, until: ZonedDateTime) =
    generateSequence(from) { it.plusDays(1) }.takeWhile { it < until }.toList()

fun Api.summary(pet: Pet, from: ZonedDateTime, until: ZonedDateTime): JsonMap = typed(
    "ActivitySummary",
    "start" to from.toInstant(),
    "end" to until.toInstant().minusSeconds(1),
    "totalSteps" to stepsIn(pet, from, until),
    "stepGoal" to goal(pet) * days(from, until).size,
    "totalDistance" to resolver { distance(pet.locs.within(from.toInstant(), until.toInstant())) },
    "dailySteps" to resolver {
        days(from, until).map { day ->
            typed(
                "DailyStepSummary",
                "date" to day.toInstant(),
                "totalSteps" to stepsIn(pet, day, day.plusDays(1)),
                "stepGoal" to goal(pet)
            )
        }
    },
    "hourlySteps" to resolver {
        generateSequence(from) { it.plusHours(1) }.takeWhile { it < until }.map { hour ->
            val records = pet.steps.within(hour.toInstant(), hour.plusHours(1).toInstant())
            typed(
                "TimeBoundStepCount",
                "start" to hour.toInstant(),
                "steps" to records.sumOf { it.steps },
                "percentActive" to minOf(1.0, records.filter { rate(it) >= 30 }.sumOf { it.seconds } / 3600)
            )
        }.toList()
    }
)

/**
 * The periods a feed page holds: `limit` of them (4 unless given) before the request's cursor, or before [firstEnd] on
 * the first page, the newest first; and the start of the oldest, where the next page begins.
 */
fun Api.feedPeriods(env: Env, period: String, firstEnd: Instant): Pair<List<Pair<ZonedDateTime, ZonedDateTime>>, Instant> {
    var start = env.argument<String?>("cursor")?.let { Instant.parse(it) } ?: firstEnd
    val spans = (1..(env.argument<Int?>("limit") ?: 4)).map {
        span(start.minusSeconds(1), period).also { start = it.first.toInstant() }
    }
    return spans to start
}

fun Api.activityFeed(pet: Pet, env: Env): JsonMap {
    val period = env.argument<String>("period")
    val (spans, start) = feedPeriods(env, period, span(now, period).first.toInstant())
    return typed(
        "ActivitySummaryFeed",
        "activitySummaries" to spans.map { summary(pet, it.first, it.second) },
        "nextCursor" to start.toString(),
        "hasNext" to (pet.steps.firstOrNull()?.date?.let { it < start } ?: false)
    )
}

fun Api.rested(pet: Pet, from: Instant, until: Instant) = segments(pet)
    .filter { it.kind == "Rest" && it.end > from && it.start < until }
    .flatMap { it.records }
    .filter { it.date >= from && it.date < until }

fun Api.sleepType(time: Instant) = time.atZone(ctx.zone).hour.let { if (it >= 20 || it < 8) "SLEEP" else "NAP" }

fun Api.amounts(records: List<Steps>) = listOf("SLEEP", "NAP").map { type ->
    val seconds = records.filter { sleepType(it.date) == type }.sumOf { it.seconds }
    typed("SleepAmount", "type" to type, "duration" to seconds.toInt())
}

fun Api.restFeed(pet: Pet, env: Env): JsonMap {
    val period = env.argument<String>("period")
    val (spans, start) = feedPeriods(env, period, span(now, period).second.toInstant())
    return typed(
        "RestSummaryFeed",
        "nextCursor" to start
            .takeIf { cursor -> pet.steps.firstOrNull()?.date?.let { it < cursor } == true }
            ?.toString(),
        "restSummaries" to spans.map { (from, until) ->
            val records = rested(pet, from.toInstant(), until.toInstant())
            val bars = if (period != "DAILY") emptyList() else (0 until 24).map { hour ->
                val hourStart = from.plusHours(hour.toLong()).toInstant()
                val seconds = records
                    .filter { it.date >= hourStart && it.date < hourStart.plusSeconds(3600) }
                    .sumOf { it.seconds }
                typed(
                    "HourlySleepBar",
                    "type" to sleepType(hourStart),
                    "start" to hourStart,
                    "minutesResting" to (seconds / 60).toInt(),
                    "percentResting" to seconds / 3600
                )
            }
            typed(
                "RestSummary",
                "start" to from.toInstant(),
                "end" to until.toInstant().minusSeconds(1),
                "data" to typed(
                    "ConcreteRestSummaryData",
                    "hourlySleepBars" to bars,
                    "sleepAmounts" to amounts(records)
                ),
                "dailyRests" to days(from, until).map { day ->
                    val dayRecords = rested(pet, day.toInstant(), day.plusDays(1).toInstant())
                    typed("ConcreteDailyRestSummary", "date" to day.toInstant(), "sleepAmounts" to amounts(dayRecords))
                }
            )
        }
    )
}

fun Api.overnight(pet: Pet, date: LocalDate): JsonMap {
    val day = date.atStartOfDay(ctx.zone)
    val from = day.minusHours(4).toInstant()
    val until = day.plusHours(8).toInstant()
    val records = rested(pet, from, until)
    if (records.isEmpty()) {
        return typed(
            "UnavailableOvernightRestSummary",
            "date" to day.toInstant(),
            "inProgress" to (now > from && now < until)
        )
    }
    val sleepStart = records.first().date
    val sleepEnd = records.last().end
    val resting = records.toHashSet()
    val gaps = mutableListOf<Pair<Instant, Instant>>()
    pet.steps.within(sleepStart, sleepEnd).filter { it !in resting }.forEach { record ->
        if (gaps.isNotEmpty() && gaps.last().second >= record.date) {
            gaps[gaps.size - 1] = gaps.last().first to record.end
        } else {
            gaps += record.date to record.end
        }
    }
    val total = Duration.between(sleepStart, sleepEnd).seconds.toDouble()
    fun coordinate(time: Instant) = Duration.between(sleepStart, time).seconds / total
    return typed(
        "ConcreteOvernightRestSummary",
        "date" to day.toInstant(),
        "sleepStart" to sleepStart,
        "sleepEnd" to sleepEnd,
        "sleepSeconds" to records.sumOf { it.seconds }.toInt(),
        "interruptions" to gaps.map { (start, end) ->
            typed(
                "SleepInterruptionSpan",
                "start" to start,
                "end" to end,
                "startCoordinate" to coordinate(start),
                "endCoordinate" to coordinate(end)
            )
        }
    )
}

fun Api.lastOvernight(pet: Pet): JsonMap {
    val today = now.atZone(ctx.zone).toLocalDate()
    return (0L..60L).map { today.minusDays(it) }
        .firstOrNull { date ->
            date.atStartOfDay(ctx.zone).let {
                rested(pet, it.minusHours(4).toInstant(), it.plusHours(8).toInstant()).isNotEmpty()
            }
        }
        ?.let { overnight(pet, it) }
        ?: typed(
            "UnavailableOvernightRestSummary",
            "date" to today.atStartOfDay(ctx.zone).toInstant(),
            "inProgress" to false
        )
}

fun Api.dailyTotals(pet: Pet): List<Pair<LocalDate, Int>> {
    val first = pet.steps.firstOrNull()?.date?.atZone(ctx.zone)?.toLocalDate() ?: return emptyList()
    val today = now.atZone(ctx.zone).toLocalDate()
    val sums = pet.steps
        .groupBy { it.date.atZone(ctx.zone).toLocalDate() }
        .mapValues { (_, records) -> records.sumOf { it.steps } }
    return generateSequence(first) { it.plusDays(1) }.takeWhile { it <= today }.map { it to (sums[it] ?: 0) }.toList()
}

fun Api.streaks(pet: Pet): Pair<Int, Int> {
    val met = dailyTotals(pet).map { it.second >= goal(pet) }
    var longest = 0
    var run = 0
    met.forEach {
        run = if (it) run + 1 else 0
        longest = maxOf(longest, run)
    }
    val current = (if (met.lastOrNull() == true) met else met.dropLast(1)).takeLastWhile { it }.size
    return current to longest
}

fun Api.latestSteps(pet: Pet): JsonMap? {
    val last = pet.steps.lastOrNull() ?: return null
    val (dayStart, dayEnd) = span(now, "DAILY")
    return typed("StepActivity", "date" to last.end, "stepCount" to stepsIn(pet, dayStart, dayEnd))
}

fun Api.location(pet: Pet, loc: Loc) = typed(
    "Location",
    "date" to loc.date,
    "errorRadius" to loc.acc,
    "position" to position(loc.lat, loc.lon),
    "address" to resolver { nearest(loc.lat, loc.lon, 1000.0)?.string("address") },
    "place" to resolver { placeAt(pet.household, loc.lat, loc.lon)?.let(::place) }
)

fun Api.where(pet: Pet, time: Instant) =
    pet.locs.within(Instant.EPOCH, time.plusSeconds(1)).lastOrNull()?.let { it.lat to it.lon }
        ?: home(pet)
        ?: (0.0 to 0.0)

fun Api.activity(pet: Pet, segment: Seg): JsonMap {
    val locs = pet.locs.within(segment.start, segment.end)
    val (lat, lon) = where(pet, segment.end)
    val device = store.deviceOf(pet)
    val common = arrayOf(
        "id" to segment.id,
        "start" to segment.start,
        "end" to segment.end,
        "areaName" to resolver { area(pet.household, lat, lon) },
        "presentUser" to locs.lastOrNull { it.via == "USER" }?.user?.let(::user),
        "totalSteps" to segment.steps,
        "obfuscated" to (device?.let(::active) != true && locs.any { it.via != "USER" })
    )
    // A walk's path is its own positions, in order.
    val mapPath = if (locs.isNotEmpty()) {
        typed("MapMatchedPath", "path" to locs.map { position(it.lat, it.lon) })
    } else {
        typed("UnmatchedPath", "locations" to emptyList<JsonMap>())
    }
    return if (segment.kind == "Walk") {
        typed(
            "Walk",
            *common,
            "distance" to distance(locs),
            "clapCount" to store.claps[segment.id].orEmpty().size,
            "mapPath" to mapPath
        )
    } else {
        typed(
            segment.kind,
            *common,
            "position" to position(lat, lon),
            "place" to placeAt(pet.household, lat, lon)?.let(::place)
        )
    }
}

fun Api.access(pet: Pet, device: Device) = when {
    pet.household.roles[ctx.user] == "PROVISIONAL_CARETAKER" -> "NO_ACCESS"
    active(device) || pet.locs.lastOrNull()?.via == "USER" -> "HAS_ACCESS"
    else -> "NO_SUBSCRIPTION"
}

fun Api.collarState(pet: Pet): JsonMap {
    val device = store.deviceOf(pet)
    val last = pet.locs.lastOrNull()
    val lastReport = listOfNotNull(last?.date, pet.steps.lastOrNull()?.end).maxOrNull()
    if (device == null || lastReport == null) {
        return typed(
            "NeedsReportsState",
            "timestamp" to (lastReport ?: now),
            "needsCollar" to (device == null),
            "needsReports" to (lastReport == null)
        )
    }
    val online = Duration.between(lastReport, now) < Duration.ofMinutes(30)
    val status = if (online) {
        typed("OnlineCollarStatus", "state" to connection(last, lastReport))
    } else {
        val battery = pet.locs.lastOrNull { it.battery != null }?.battery ?: 100
        typed("OfflineCollarStatus", "outOfBattery" to (battery <= 5))
    }
    val petSegments = segments(pet)
    val walk = petSegments.lastOrNull()
        ?.takeIf { it.kind == "Walk" && Duration.between(it.end, now) < Duration.ofMinutes(15) }
    val reason = access(pet, device)
    val (lat, lon) = where(pet, now)
    val common = arrayOf(
        "presentUser" to last?.takeIf { it.via == "USER" }?.user?.let(::user),
        "areaName" to resolver { area(pet.household, lat, lon) },
        "lastReportTimestamp" to lastReport,
        "obfuscatedReason" to reason,
        "shouldShowDuration" to true,
        "uncertaintyInfo" to last
            ?.takeIf { Duration.between(it.date, now) > Duration.ofMinutes(30) }
            ?.let { typed("UncertaintyInfo", "updatedAt" to it.date) }
    )
    val ongoing = if (walk != null) {
        val locs = if (reason == "HAS_ACCESS") pet.locs.within(walk.start, now.plusSeconds(1)) else emptyList()
        typed(
            "OngoingWalk",
            *common,
            "start" to walk.start,
            "totalSteps" to walk.steps,
            "distance" to distance(pet.locs.within(walk.start, now.plusSeconds(1))),
            "positions" to (if (reason == "HAS_ACCESS") locs else listOfNotNull(last)).map { location(pet, it) },
            "path" to locs.map { position(it.lat, it.lon) }
        )
    } else {
        val start = petSegments.lastOrNull { it.kind == "Walk" }?.end ?: pet.steps.first().date
        typed(
            "OngoingRest",
            *common,
            "start" to start,
            "totalSteps" to stepsIn(pet, start, now.plusSeconds(1)),
            "position" to position(lat, lon),
            "place" to placeAt(pet.household, lat, lon)?.let(::place)
        )
    }
    return typed("HasReportsState", "timestamp" to lastReport, "collarStatus" to status, "ongoingActivity" to ongoing)
}

fun Api.diagnostics(device: Device, period: String): JsonMap? {
    val pet = device.pet ?: return null
    val periodDays = when (period) {
        "ONE_DAY" -> 1L
        "THREE_DAYS" -> 3L
        else -> 7L
    }
    val since = now.minus(Duration.ofDays(periodDays))
    val locs = pet.locs.within(since.minus(Duration.ofHours(1)), now.plusSeconds(1))
    val secondsByMode = linkedMapOf("MOBILE" to 0L, "GPS" to 0L, "BASE" to 0L, "WIFI" to 0L, "OFFLINE" to 0L)
    var next = 0
    var current: Loc? = null
    var time = since
    while (time < now) {
        while (next < locs.size && locs[next].date <= time) current = locs[next++]
        val mode = if (current == null || Duration.between(current.date, time) > Duration.ofHours(1)) {
            "OFFLINE"
        } else {
            when (current.via) {
                "USER" -> "MOBILE"
                "BASE" -> "BASE"
                "WIFI" -> "WIFI"
                else -> "GPS"
            }
        }
        secondsByMode[mode] = secondsByMode[mode]!! + 300
        time = time.plusSeconds(300)
    }
    val total = secondsByMode.values.sum().coerceAtLeast(1)
    val offline = secondsByMode["OFFLINE"]!! * 100 / total
    val cellular = locs.lastOrNull { it.via == "GPS" || it.via == "MOBILE" }
    return typed(
        "DeviceDiagnostics",
        "overallSystemHealth" to if (offline < 20) "HEALTHY" else if (offline < 50) "WARNING" else "UNHEALTHY",
        "connectionRatios" to secondsByMode.map { (mode, seconds) ->
            typed(
                "DeviceConnectionRatio",
                "mode" to mode,
                "percent" to (seconds * 100 / total).toInt(),
                "seconds" to seconds.toInt()
            )
        },
        "lastCellularReport" to cellular?.let {
            typed(
                "DeviceDiagnosticLocationReport",
                "date" to it.date,
                "location" to location(pet, it),
                "fromGPS" to (it.via == "GPS")
            )
        }
    )
}

fun Api.gpsTest(device: Device, since: Instant): JsonMap? {
    val pet = device.pet ?: return null
    val locs = pet.locs.within(since, now.plusSeconds(1))
    locs.lastOrNull { it.via == "GPS" }?.let { report ->
        val cell = report.cell ?: 0
        return typed(
            "GPSTestCompleteResult",
            "report" to typed(
                "GPSTestReport",
                "fromGPS" to true,
                "date" to report.date,
                "location" to location(pet, report),
                "cellStrength" to if (cell >= 60) "HEALTHY" else if (cell >= 30) "WARNING" else "UNHEALTHY"
            )
        )
    }
    return locs.lastOrNull { it.via == "BASE" || it.via == "WIFI" }?.let {
        typed("GPSTestConnectionStolenResult", "state" to connection(it, it.date))
    }
}
