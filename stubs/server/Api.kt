// Stand-in for the app's server: the GraphQL API (graphql-java over schema.graphqls) answering from the Store.
package stubs.server

import graphql.ExecutionInput
import graphql.GraphQL
import graphql.GraphQLContext
import graphql.execution.CoercedVariables
import graphql.language.ArrayValue
import graphql.language.BooleanValue
import graphql.language.FloatValue
import graphql.language.IntValue
import graphql.language.ObjectValue
import graphql.language.StringValue
import graphql.language.Value
import graphql.schema.Coercing
import graphql.schema.DataFetcher
import graphql.schema.DataFetchingEnvironment
import graphql.schema.GraphQLScalarType
import graphql.schema.TypeResolver
import graphql.schema.idl.FieldWiringEnvironment
import graphql.schema.idl.InterfaceWiringEnvironment
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import graphql.schema.idl.UnionWiringEnvironment
import graphql.schema.idl.WiringFactory
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import kotlin.random.Random

typealias Env = DataFetchingEnvironment

fun f(block: (Env) -> Any?) = block
fun obj(type: String, vararg p: Pair<String, Any?>): M = hashMapOf<String, Any?>("__typename" to type).apply { putAll(p) }
fun fail(message: String): Nothing = throw IllegalArgumentException(message)
@Suppress("UNCHECKED_CAST") fun <T> Env.a(name: String) = arguments[name] as T
fun Env.input() = a<M>("input")

class Ctx(val user: User, val actingPetId: String?, val zone: ZoneId, val url: String)

class Api(val store: Store, sdl: String) {
    lateinit var ctx: Ctx
    val now: Instant get() = store.now()
    private val graphQL: GraphQL

    init {
        val resolver = TypeResolver { e -> e.schema.getObjectType((e.getObject<Any>() as Map<*, *>)["__typename"] as String) }
        @Suppress("UNCHECKED_CAST")
        val fetcher = DataFetcher { e -> (e.getSource<Any>() as Map<*, *>)[e.field.name].let { if (it is Function1<*, *>) (it as (Env) -> Any?)(e) else it } }
        val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(UTC)
        val wiring = RuntimeWiring.newRuntimeWiring()
            .scalar(scalar("DateTime", { fmt.format(it as Instant) }, { OffsetDateTime.parse(it as String).toInstant() }))
            .scalar(scalar("JSON", { it }, { it }))
            .scalar(scalar("Binary", { Base64.getEncoder().encodeToString(it as ByteArray) }, { Base64.getMimeDecoder().decode(it as String) }))
            .wiringFactory(object : WiringFactory {
                override fun providesTypeResolver(env: InterfaceWiringEnvironment) = true
                override fun getTypeResolver(env: InterfaceWiringEnvironment) = resolver
                override fun providesTypeResolver(env: UnionWiringEnvironment) = true
                override fun getTypeResolver(env: UnionWiringEnvironment) = resolver
                override fun getDefaultDataFetcher(env: FieldWiringEnvironment) = fetcher
            }).build()
        graphQL = GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(SchemaParser().parse(sdl), wiring)).build()
    }

    private fun scalar(name: String, out: (Any) -> Any, inp: (Any) -> Any) = GraphQLScalarType.newScalar().name(name).coercing(object : Coercing<Any, Any> {
        override fun serialize(v: Any, c: GraphQLContext, l: Locale) = out(v)
        override fun parseValue(v: Any, c: GraphQLContext, l: Locale) = inp(v)
        override fun parseLiteral(v: Value<*>, vars: CoercedVariables, c: GraphQLContext, l: Locale) = inp(literal(v)!!)
    }).build()

    private fun literal(v: Value<*>): Any? = when (v) {
        is StringValue -> v.value
        is IntValue -> v.value.toInt()
        is FloatValue -> v.value.toDouble()
        is BooleanValue -> v.isValue
        is ArrayValue -> v.values.map { literal(it) }
        is ObjectValue -> v.objectFields.associate { it.name to literal(it.value) }
        else -> null
    }

    fun execute(body: M, ctx: Ctx): M {
        this.ctx = ctx
        @Suppress("UNCHECKED_CAST")
        val input = ExecutionInput.newExecutionInput().query(body.s("query")!!).operationName(body.s("operationName"))
            .variables((body["variables"] ?: emptyMap<String, Any?>()) as Map<String, Any?>).root(root).build()
        return graphQL.execute(input).toSpecification()
    }

    fun acting(): Pet? = ctx.actingPetId?.let { id -> store.pets.find { it.id == id && ctx.user in it.household.roles } } ?: store.petsOf(ctx.user).firstOrNull()
    fun actor() = acting() ?: fail("A dog is needed for this")
    fun mine() = store.householdsOf(ctx.user)
    fun myHousehold(id: Any?) = mine().find { it.id == id } ?: fail("Unknown household $id")
    fun myPet(id: Any?) = store.pets.find { it.id == id && ctx.user in it.household.roles } ?: fail("Unknown pet $id")
    fun myDevice(id: Any?) = store.devices[id]?.takeIf { d -> d.pet.let { it == null || ctx.user in it.household.roles } } ?: fail("Unknown collar $id")
    fun myBase(id: Any?) = store.bases[id]?.takeIf { it.household in mine() } ?: fail("Unknown base $id")
    fun petById(id: Any?) = store.pets.find { it.id == id } ?: fail("Unknown pet $id")
    fun visible(p: Pet) = ctx.user in p.household.roles || !p.household.optedOut
    fun owner(h: Household) = h.roles[ctx.user] == "OWNER" || fail("Only an owner can do this")

    fun pos(lat: Double, lon: Double) = obj("Position", "latitude" to lat, "longitude" to lon)
    fun mediaUrl(ph: Photo) = "${ctx.url}/media/${ph.id}"
    fun image(ph: Photo) = obj("Image", "id" to "image-${ph.id}", "fullSize" to mediaUrl(ph), "nearestResized" to f { "${mediaUrl(ph)}?w=${it.a<Int?>("width")}&h=${it.a<Int?>("height")}" })
    fun formatString(text: String, emphasized: String?) = obj("FormatString", "text" to text,
        "spans" to listOfNotNull(emphasized?.let { text.indexOf(it) }?.takeIf { it >= 0 }?.let { obj("Span", "start" to it, "length" to emphasized.length, "style" to "EMPHASIZED") }))
    fun pageInfo(from: Int, end: Int, total: Int) = obj("PageInfo", "startCursor" to "$from", "endCursor" to "$end", "hasNextPage" to (end < total), "hasPreviousPage" to (from > 0))
    fun <T> page(items: List<T>, instr: M?, limit: Int): Pair<List<T>, M> {
        val c = instr?.s("cursor")?.toIntOrNull() ?: 0
        val from = if (instr?.s("direction") == "FORWARD") maxOf(0, c - limit) else c
        val part = items.drop(from).take(if (instr?.s("direction") == "FORWARD") c - from else limit)
        return part to pageInfo(from, from + part.size, items.size)
    }

    fun user(u: User): M = obj("User", "id" to u.id, "email" to u.email, "firstName" to u.firstName, "lastName" to u.lastName, "phoneNumber" to u.phone,
        "fiNewsNotificationsEnabled" to u.news,
        "userHouseholds" to f { store.householdsOf(u).map { userHousehold(u, it) } },
        "settings" to f { settings(u) },
        "billingAccount" to f { u.billing?.let { billing(u) } },
        "discoverFeed" to f { discover(it) },
        "fiFeed" to f { fiFeed(u, it.a("pagingInstruction")) },
        "notificationFeed" to f { notifications(u, it) },
        "referrals" to f {
            val code = "DOG" + u.id.filter(Char::isDigit).padStart(5, '0')
            obj("Referrals", "referralCode" to code, "referralMessage" to "${u.firstName} invites you to get a smart collar for your dog. Use code $code at checkout.")
        })

    fun userHousehold(u: User, h: Household) = obj("UserHousehold", "householdRole" to h.roles[u], "household" to household(h))

    fun household(h: Household): M = obj("Household", "id" to h.id, "socialOptedOut" to h.optedOut,
        "pets" to f { store.pets.filter { it.household == h }.map(::pet) },
        "bases" to f { store.bases.values.filter { it.household == h }.map(::base) },
        "places" to f { store.places.filter { it.household == h }.map(::place) },
        "users" to f { e ->
            h.roles.filter { e.a<String?>("role")?.equals(it.value) ?: true }.map { (u, r) ->
                obj("HouseholdUser", "userId" to u.id, "role" to r, "email" to u.email, "firstName" to u.firstName, "lastName" to u.lastName, "phoneNumber" to u.phone)
            }
        },
        "invites" to f { e -> h.invites.filter { e.a<String?>("state")?.equals(inviteState(it)) ?: true }.map(::invite) },
        "wifiNetworks" to f {
            obj("WifiNetworks", "credentialPackHash" to h.wifi.takeIf { it.isNotEmpty() }?.let { hash(pack(h)) }, "maximumNetworkCount" to store.seed.i("maximumNetworkCount"),
                "networks" to h.wifi.map { obj("WifiNetwork", "ssid" to it.ssid, "position" to pos(it.lat, it.lon)) })
        })

    fun inviteState(i: Invite) = if (i.state == "OUTSTANDING" && i.expires < now) "EXPIRED" else i.state
    fun invite(i: Invite) = obj("UserInvite", "state" to inviteState(i), "inviteCode" to i.code, "phoneNumber" to i.phone, "firstName" to i.firstName, "lastName" to i.lastName,
        "expirationDate" to i.expires, "householdInvite" to obj("HouseholdInvite", "role" to i.role))

    fun pack(h: Household) = store.gson.toJson(h.wifi.map { mapOf("ssid" to it.ssid, "psk" to it.psk, "isHidden" to it.hidden) }).toByteArray()
    fun hash(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }
    fun credentialUpdate(h: Household?, current: String?): M? {
        if (h == null || h.wifi.isEmpty() && current == null) return null
        val pack = pack(h)
        return if (hash(pack) == current) null else obj("CredentialUpdate", "hash" to hash(pack), "encryptedCredentials" to pack)
    }

    fun breed(id: String?) = store.breeds.find { it.s("id") == id }?.let { obj("Breed", "id" to it.s("id"), "name" to it.s("name")) }
    fun basePet(p: Pet) = arrayOf("id" to p.id, "name" to p.name, "homeCityState" to f { city(p) }, "yearOfBirth" to p.year, "monthOfBirth" to p.month, "dayOfBirth" to p.day,
        "gender" to p.gender, "weight" to p.weight, "isPurebred" to p.purebred, "breed" to breed(p.breedId), "instagramHandle" to p.instagram, "fiHandle" to p.fiHandle,
        "photos" to f {
            val all = store.photos.values.filter { it.pet == p }.sortedByDescending { it.date }
            obj("PhotoFeed", "first" to (p.photo ?: all.firstOrNull())?.let(::photo), "items" to all.map(::photo))
        })

    fun pet(p: Pet): M = obj("Pet", *basePet(p), "chip" to null, "ageRange" to ageRange(p),
        "device" to f { store.deviceOf(p)?.let(::device) },
        "activity" to f { e -> segments(p).find { it.id == e.a("id") }?.let { activity(p, it) } ?: fail("Unknown activity") },
        "activitySummaryFeed" to f { activityFeed(p, it) },
        "currentActivitySummary" to f { e -> span(now, e.a("period")).let { summary(p, it.first, it.second) } },
        "restSummaryFeed" to f { restFeed(p, it) },
        "overnightRestSummary" to f { e -> overnight(p, e.a<Instant>("date").atZone(ctx.zone).toLocalDate()) },
        "lastOvernightRestSummary" to f { lastOvernight(p) },
        "hasSleepData" to f { segments(p).any { it.kind == "Rest" } },
        "latestStepActivity" to f { latestSteps(p) },
        "stepActivityInfo" to f { streaks(p).let { obj("StepActivityInfo", "currentStepGoalStreak" to it.first, "longestStepGoalStreak" to it.second) } },
        "petCollarState" to f { collarState(p) },
        "notificationSettings" to f { e ->
            store.seed.l("notificationSettings").filter { s -> e.a<String?>("category")?.equals(s.s("category")) ?: true }.map { s ->
                val type = s.s("type")!!
                val (push, sms) = p.alerts[type] ?: (true to false)
                val smsOk = s.b("sms") == true
                obj("PetNotificationSetting", "settingType" to type, "title" to s.s("title"), "description" to s.s("description"), "pushEligible" to true, "smsEligible" to smsOk,
                    "pushEnabled" to (p.alertsOn && push), "smsEnabled" to (p.alertsOn && sms && smsOk))
            }
        })

    fun stranger(p: Pet): M = obj("StrangerPet", *basePet(p),
        "followStatus" to f { followStatus(p) },
        "followers" to f { petFeed(store.follows.filter { it.to == p }.map { it.from }) },
        "following" to f { petFeed(store.follows.filter { it.from == p }.map { it.to }) },
        "packFeed" to f { val packs = store.packs.filter { member(it, p) }; obj("PackFeed", "packs" to packs.map { pack(it) }, "pageInfo" to pageInfo(0, packs.size, packs.size)) })

    fun petFeed(list: List<Pet>) = list.filter(::visible).let { l -> obj("StrangerPetFeed", "strangerPets" to l.map(::stranger), "totalCount" to l.size) }
    fun followStatus(p: Pet): String {
        val a = acting() ?: return "UNFOLLOWED"
        return when {
            a.id to p.id in store.blocks -> "BLOCKED"
            store.follows.any { it.from == a && it.to == p } -> "FOLLOWED"
            else -> "UNFOLLOWED"
        }
    }

    fun photo(ph: Photo): M = obj("Photo", "id" to ph.id, "liked" to (acting()?.id in ph.likes), "likeCount" to ph.likes.size, "caption" to ph.caption, "date" to ph.date,
        "image" to image(ph), "externalLink" to ph.link, "pet" to ph.pet?.let(::stranger),
        "comments" to f {
            val cs = store.comments.values.filter { it.photo == ph }
            obj("CommentFeed", "totalCount" to cs.count { !it.deleted }, "items" to cs.map(::comment))
        },
        "poster" to (ph.user?.let { obj("StrangerUser", "id" to it.id, "firstName" to it.firstName, "profilePicture" to null) }
            ?: obj("ExternalUser", "id" to "external-${ph.id}", "name" to (ph.externalName ?: ph.pet?.name ?: ""), "profilePicture" to null)))

    fun comment(c: Comment) = obj("Comment", "id" to c.id, "createdAt" to c.date, "comment" to c.text, "strangerPet" to stranger(c.pet), "hidden" to c.hidden, "deleted" to c.deleted)

    fun article(a: M) = obj("Article", "id" to a.s("id"), "title" to a.s("title"), "url" to "${ctx.url}/articles/${a.s("slug")}", "featureImageUrl" to "${ctx.url}/media/color/${a.s("color")!!.drop(1)}",
        "liked" to (a.s("id") in ctx.user.likedArticles), "likeCount" to store.users.count { a.s("id") in it.likedArticles }, "excerpt" to a.s("excerpt"), "slug" to a.s("slug"),
        "html" to a.s("html"), "publishedAt" to a["date"], "primaryAuthor" to obj("ArticleAuthor", "name" to a.s("author")))

    fun discover(e: Env): M {
        val items = store.articles.map { a -> (a["date"] as Instant) to { obj("DiscoverFeedArticleItem", "id" to "discover-${a.s("id")}", "timestamp" to a["date"], "article" to article(a)) } } +
            store.photos.values.filter { ph -> ph.community && ph.pet?.let { visible(it) && acting()?.id to it.id !in store.blocks } == true }
                .map { ph -> ph.date to { obj("DiscoverFeedPhotoItem", "id" to "discover-${ph.id}", "timestamp" to ph.date, "photo" to photo(ph)) } }
        val (part, info) = page(items.sortedByDescending { it.first }, e.a("pagingInstruction"), e.a<Int?>("limit") ?: 20)
        return obj("DiscoverFeed", "pageInfo" to info, "feedItems" to part.map { it.second() })
    }

    fun place(pl: Place) = obj("Place", "id" to pl.id, "name" to pl.name, "address" to pl.address, "position" to pos(pl.lat, pl.lon), "radius" to pl.radius, "type" to pl.type,
        "coordinates" to pl.coords?.map { pos(it.first, it.second) })

    fun led(code: Int) = store.seed.l("ledColors").find { it.i("ledColorCode") == code }?.let { obj("LedColor", "ledColorCode" to code, "hexCode" to it.s("hexCode"), "name" to it.s("name")) }
    fun active(d: Device) = d.sub != null && d.pet?.household?.paid == true

    fun device(d: Device): M = obj("Device", "id" to d.id, "moduleId" to d.moduleId, "subscriptionId" to d.sub?.id,
        "hasActiveSubscription" to active(d), "hasSubscriptionOverride" to false,
        "info" to f { d.info + ("batteryPercent" to d.pet?.locs?.lastOrNull { it.battery != null }?.battery) },
        "operationParams" to obj("OperationParams", "mode" to d.mode, "ledEnabled" to d.ledOn, "ledOffAt" to d.ledOffAt),
        "lastConnectionState" to f { connection(d.pet?.locs?.lastOrNull(), d.pet?.created ?: now) },
        "ledColor" to led(d.led), "availableLedColors" to store.seed.l("ledColors").map { led(it.i("ledColorCode")) }, "capabilities" to d.capabilities,
        "credentialUpdate" to f { credentialUpdate(d.pet?.household, it.a("currentHash")) },
        "diagnostics" to f { diagnostics(d, it.a("period")) },
        "pet" to f { d.pet?.let(::pet) },
        "subscription" to f { d.sub?.let { subscription(d) } },
        "firmwareUpdate" to f { e ->
            val latest = store.seed.m("firmware").s("version")!!
            fun parts(v: String) = v.split('.', '-').map { it.toIntOrNull() ?: 0 }
            val older = parts(e.a("firmwareRevision")).zip(parts(latest)).firstOrNull { it.first != it.second }?.let { it.first < it.second } ?: false
            if (older) obj("FirmwareUpdate", "downloadUrl" to "${ctx.url}/firmware/$latest.zip?module=${d.moduleId}", "version" to latest) else null
        },
        "gpsTestResult" to f { gpsTest(d, it.a("since")) })

    fun connection(l: Loc?, since: Instant): M = when (l?.via) {
        null -> obj("UnknownConnectivity", "date" to since, "unknownConnectivity" to true)
        "USER" -> obj("ConnectedToUser", "date" to l.date, "user" to user(l.user!!))
        "BASE" -> store.bases[l.base]?.let { obj("ConnectedToBase", "date" to l.date, "chargingBase" to base(it)) } ?: connection(null, l.date)
        "WIFI" -> obj("ConnectedToWifi", "date" to l.date, "ssid" to l.ssid)
        else -> obj("ConnectedToCellular", "date" to l.date, "signalStrengthPercent" to l.cell)
    }

    fun base(b: Base): M {
        val net = b.household?.wifi?.minByOrNull { w -> b.lat?.let { meters(it, b.lon!!, w.lat, w.lon) } ?: 0.0 }?.ssid
        return obj("ChargingBase", "id" to b.id, "baseId" to b.serial, "name" to b.name, "position" to b.lat?.let { pos(it, b.lon!!) }, "infoLastUpdated" to b.updated,
            "networkName" to net, "online" to (net != null), "onlineQuality" to if (net != null) "HEALTHY" else "UNHEALTHY", "hasAccuratePosition" to b.accurate,
            "credentialUpdate" to f { credentialUpdate(b.household, it.a("currentHash")) })
    }

    fun plan(p: M) = obj("SubscriptionOption", *p.entries.map { it.key to it.value.let { v -> if (v is Double && it.key == "priceInCents") v.toInt() else v } }.toTypedArray())
    fun subscription(d: Device): M {
        val s = d.sub!!
        val p = plan(s.plan)
        val ends = s.start.atZone(ctx.zone).let { if (p["billingCadence"] == "YEAR") it.plusYears(1) else it.plusMonths(1) }.toInstant()
        val state = if (active(d)) "ACTIVE" else "EXPIRED"
        return obj("BillingSubscription", "id" to s.id, "state" to state, "name" to p["name"], "code" to p["sku"],
            "quantity" to 1, "unitAmountInCents" to p["priceInCents"],
            "currentTermEndsAt" to ends, "subscriptionOption" to p)
    }

    fun address(a: M?) = a?.let { obj("Address", "line1" to it["line1"], "line2" to it["line2"], "city" to it["city"], "state" to it["state"], "country" to it["country"], "zip" to it["zip"]) }
    fun billing(u: User): M {
        val b = u.billing!!
        val card = b.token?.takeIf { b.address != null }?.let { t ->
            obj("BillingInfo", "firstName" to u.firstName, "lastName" to (u.lastName ?: ""), "address" to address(b.address),
                "paymentInfo" to obj("ObfuscatedCardInfo", "lastFour" to (t.filter(Char::isDigit).takeLast(4).toIntOrNull() ?: 0), "type" to "card", "month" to 0, "year" to 0))
        }
        val subs = store.devices.values.filter { d -> d.sub != null && d.pet?.household in store.householdsOf(u) }
            .map { subscription(it) }
        return obj("BillingAccount", "code" to b.code, "firstName" to u.firstName, "lastName" to u.lastName, "email" to u.email, "billingInfo" to card, "address" to address(b.address), "subscriptions" to subs)
    }

    fun settings(u: User): M {
        val s = store.seed.m("settings")
        val series1 = store.devices.values.find { d -> d.pet?.household in store.householdsOf(u) && (d.info["series"] as Number?)?.toInt() == 1 }
        val text = series1?.let { "Upgrade ${it.pet!!.name}'s collar to Series 2 for longer battery life." } ?: ""
        return obj("UserSettings", "minimumLogLevel" to s.s("minimumLogLevel"), "userImpersonationEnabled" to u.staff,
            "notificationSettings" to obj("UserNotificationSettings", "minNumMinutesForOfflineNotification" to s.i("minOfflineMinutes"), "maxNumMinutesForOfflineNotification" to s.i("maxOfflineMinutes")),
            "rescueOrganizationAccess" to (s.b("rescueOrganizationAccess") == true), "referralsEnabled" to (s.b("referralsEnabled") == true), "dynamicSettings" to store.flags,
            "shouldPromptAppReview" to f { store.petsOf(u).any { streaks(it).second >= 3 } },
            "showSeries2Upsell" to (series1 != null), "series2UpsellString" to formatString(text, "Series 2"))
    }

    fun member(pk: Pack, p: Pet) = !p.household.optedOut && p.ranked && p.id !in pk.left &&
        (pk.allDogs || pk.city != null && pk.city == city(p) || pk.breedId != null && pk.breedId == p.breedId || p.id in pk.joined)
    fun ageOk(p: Pet, filter: String?) = filter == null || filter == "ALL" || filter == ageRange(p)
    fun order(pk: Pack, filter: String?, end: Instant) = store.pets.filter { member(pk, it) && ageOk(it, filter) }
        .map { it to stepsIn(it, end.minus(Duration.ofDays(7)), end) }.filter { it.second > 0 }.sortedByDescending { it.second }

    fun ranking(pk: Pack, p: Pet, filter: String?): M {
        val cur = order(pk, filter, now)
        val i = cur.indexOfFirst { it.first == p }
        val j = order(pk, filter, now.minus(Duration.ofDays(7))).indexOfFirst { it.first == p }
        val ownSteps = stepsIn(p, now.minus(Duration.ofDays(7)), now)
        val place = if (i >= 0) i + 1 else cur.count { it.second > ownSteps } + 1
        return obj("PackRanking", "isPending" to (i < 0), "rankNumber" to place,
            "rankPercentile" to if (i < 0) 0 else 100 - 100 * i / cur.size, "stepCount" to ownSteps,
            "rankChange" to if (i >= 0 && j >= 0) obj("RankChange", "amount" to j - i) else null)
    }

    fun pack(pk: Pack, actor: Pet? = acting()): M {
        val isMember = actor != null && member(pk, actor)
        val eligible = pk.city == null || actor != null && city(actor) == pk.city
        val why = when {
            !isMember -> ""
            actor!!.id in pk.joined -> "Joined"
            pk.allDogs -> "Every dog is a member"
            pk.city != null -> "Lives in ${pk.city}"
            else -> "Is a ${breed(pk.breedId)?.get("name")}"
        }
        return obj("Pack", "id" to pk.id, "name" to pk.name, "isAllFiDogsPack" to pk.allDogs, "isLocationPack" to (pk.city != null),
            "avatar" to (pk.photo?.let { obj("AvatarImage", "image" to image(it)) } ?: obj("AvatarAbbreviation", "abbreviation" to (pk.abbreviation ?: pk.name.take(2).uppercase()))),
            "ageFiltersWithEnoughRankedPets" to f { listOf("ALL", "PUPPY", "ADULT", "SENIOR").filter { order(pk, it, now).size >= 2 } },
            "totalRankedSteps" to f {
                val monthStart = span(now, "MONTHLY").first.toInstant()
                store.pets.filter { member(pk, it) }.sumOf { stepsIn(it, monthStart, now) }.toString()
            },
            "actingPetIsMember" to isMember, "actingPetCanLeave" to (isMember && !pk.allDogs), "actingPetCanJoin" to (actor != null && !isMember && eligible),
            "actingPetCannotJoinReason" to when { actor == null -> "Add a dog first"; !eligible -> "Only dogs living in ${pk.city} can join"; else -> null },
            "actingPetMembershipReason" to why, "actingPetDidManuallyJoin" to (actor?.id in pk.joined),
            "petRanking" to f { e -> ranking(pk, petById(e.a("petId")), e.a("packAgeFilter")) })
    }

    fun packFeed(packs: List<Pack>, e: Env?, limit: Int): M {
        val (part, info) = page(packs, e?.a("pagingInstruction"), limit)
        return obj("PackFeedResult", "packFeed" to obj("PackFeed", "packs" to part.map { pack(it) }, "pageInfo" to info))
    }

    fun fiFeed(u: User, instr: M?): M {
        val items = mutableListOf<Pair<Instant, () -> M>>()
        val since = now.minus(Duration.ofDays(14))
        for (p in store.petsOf(u)) {
            segments(p).filter { it.kind == "Walk" && it.end > since }.forEach { s ->
                items += s.end to { obj("FiFeedActivityItem", "id" to "feed-${s.id}", "timestamp" to s.end, "activity" to activity(p, s), "pet" to pet(p)) }
            }
            var run = 0
            dailyTotals(p).forEach { (day, total) ->
                run = if (total >= goal(p)) run + 1 else 0
                val at = day.plusDays(1).atStartOfDay(ctx.zone).toInstant()
                if (run in listOf(3, 7, 14, 30) && at > since && at <= now) items += at to { obj("FiFeedGoalStreakItem", "id" to "feed-streak-${p.id}-$day", "timestamp" to at, "numDays" to run, "pet" to pet(p)) }
            }
            val week = span(now, "WEEKLY").first.toInstant()
            val all = store.packs.find { it.allDogs }
            val overall = all?.let { order(it, null, week).indexOfFirst { r -> r.first == p } } ?: -1
            val byBreed = store.pets.filter { it.breedId == p.breedId && it.ranked && !it.household.optedOut }.map { it to stepsIn(it, week.minus(Duration.ofDays(7)), week) }
                .filter { it.second > 0 }.sortedByDescending { it.second }.indexOfFirst { it.first == p }
            if (overall >= 0 && byBreed >= 0) items += week to { obj("FiFeedRankingUpdateItem", "id" to "feed-rank-${p.id}-$week", "timestamp" to week, "newOverallRank" to overall + 1, "newBreedRank" to byBreed + 1, "pet" to pet(p)) }
            items += p.created to {
                val text = "${p.name} joined the pack. Put the collar on to start tracking walks and rest."
                obj("FiFeedGenericNotificationItem", "id" to "feed-welcome-${p.id}", "timestamp" to p.created, "title" to "Welcome, ${p.name}!", "body" to formatString(text, p.name), "hideTimestamp" to false)
            }
            store.follows.filter { it.from == p && visible(it.to) }.forEach { fl ->
                segments(fl.to).filter { it.kind == "Walk" && it.end > since }.forEach { s ->
                    items += s.end to { obj("FiFeedClappableWalkItem", "id" to "feed-clap-${p.id}-${s.id}", "timestamp" to s.end, "followedPet" to stranger(fl.to), "walk" to strangerWalk(fl.to, s)) }
                }
            }
        }
        val (part, info) = page(items.sortedByDescending { it.first }, instr, 20)
        return obj("FiFeed", "feedItems" to part.map { it.second() }, "pageInfo" to info)
    }

    fun strangerWalk(p: Pet, s: Seg): M {
        val claps = store.claps[s.id].orEmpty()
        return obj("StrangerWalk", "id" to s.id, "distance" to distance(p.locs.within(s.start, s.end)), "stepCount" to s.steps, "clapCount" to claps.size, "clapped" to (acting()?.id in claps))
    }

    fun walkById(id: String): Pair<Pet, Seg> {
        val p = Regex("walk-(.+)-\\d+").matchEntire(id)?.groupValues?.get(1)?.let { pid -> store.pets.find { it.id == pid } } ?: fail("Unknown walk $id")
        return p to (segments(p).find { it.id == id } ?: fail("Unknown walk $id"))
    }

    fun notifications(u: User, e: Env): M {
        val mine = store.petsOf(u).toSet()
        val items = mutableListOf<Pair<Instant, () -> M>>()
        store.follows.filter { it.to in mine && it.from !in mine }.forEach { fl ->
            items += fl.date to { obj("NotificationFeedPetFollowedItem", "id" to "inbox-follow-${fl.from.id}-${fl.to.id}", "timestamp" to fl.date, "pet" to pet(fl.to), "stranger" to stranger(fl.from)) }
        }
        store.photos.values.filter { it.pet in mine }.groupBy { it.pet!! }.forEach { (p, photos) ->
            photos.flatMap { ph -> ph.likes.filter { (id, _) -> mine.none { it.id == id } }.map { Triple(it.key, it.value, ph) } }.groupBy { it.first }.forEach { (liker, likes) ->
                val last = likes.maxByOrNull { it.second }!!
                store.pets.find { it.id == liker }?.let { q ->
                    items += last.second to { obj("NotificationFeedPhotoLikedItem", "id" to "inbox-like-${p.id}-$liker", "timestamp" to last.second, "pet" to pet(p), "stranger" to stranger(q), "photo" to photo(last.third), "numPhotosLiked" to likes.size) }
                }
            }
        }
        store.comments.values.filter { it.photo.pet in mine && it.pet !in mine && !it.deleted }.forEach { c ->
            items += c.date to { obj("NotificationFeedPhotoCommentItem", "id" to "inbox-${c.id}", "timestamp" to c.date, "pet" to pet(c.photo.pet!!), "stranger" to stranger(c.pet), "photo" to photo(c.photo), "comment" to comment(c)) }
        }
        val followed = store.follows.filter { it.from in mine }.map { it.to }.toSet()
        store.photos.values.filter { it.pet in followed && it.pet !in mine }.forEach { ph ->
            items += ph.date to { obj("NotificationFeedFollowedPetPhotoAddedItem", "id" to "inbox-${ph.id}", "timestamp" to ph.date, "stranger" to stranger(ph.pet!!), "photo" to photo(ph)) }
        }
        store.claps.forEach { (walkId, claps) ->
            val (p, s) = runCatching { walkById(walkId) }.getOrNull() ?: return@forEach
            if (p in mine) claps.filter { (id, _) -> mine.none { it.id == id } }.forEach { (by, at) ->
                store.pets.find { it.id == by }?.let { q -> items += at to { obj("NotificationFeedWalkClappedItem", "id" to "inbox-clap-$walkId-$by", "timestamp" to at, "pet" to pet(p), "stranger" to stranger(q), "walk" to strangerWalk(p, s)) } }
            }
        }
        if (u.news) store.articles.forEach { a ->
            items += (a["date"] as Instant) to {
                obj("NotificationFeedFiNewsItem", "id" to "inbox-${a.s("id")}", "timestamp" to a["date"], "fiNewsNotification" to obj("FiNewsNotification",
                    "featureImageUrl" to "${ctx.url}/media/color/${a.s("color")!!.drop(1)}", "title" to a.s("title"), "url" to "${ctx.url}/articles/${a.s("slug")}", "publishedAt" to a["date"]))
            }
        }
        val sorted = items.sortedByDescending { it.first }
        val (part, info) = page(sorted, e.a("pagingInstruction"), e.a<Int?>("limit") ?: 50)
        return obj("NotificationFeed", "pageInfo" to info, "feedItems" to f { part.map { it.second() } },
            "unreadCount" to f { c -> c.a<Instant?>("lastReadTimestamp").let { since -> sorted.count { since == null || it.first > since } } })
    }

    fun nearest(lat: Double, lon: Double, within: Double) = store.seed.l("addresses").map { it to meters(lat, lon, it.d("lat"), it.d("lon")) }.filter { it.second <= within }.minByOrNull { it.second }?.first
    fun home(p: Pet): Pair<Double, Double>? = p.locs.lastOrNull()?.let { it.lat to it.lon }
        ?: store.places.find { it.household == p.household }?.let { it.lat to it.lon } ?: p.household.wifi.firstOrNull()?.let { it.lat to it.lon }
    fun city(p: Pet) = p.city ?: home(p)?.let { nearest(it.first, it.second, 50000.0)?.s("cityState") }
    fun placeAt(h: Household, lat: Double, lon: Double) = store.places.find { it.household == h && meters(lat, lon, it.lat, it.lon) <= it.radius }
    fun area(h: Household, lat: Double, lon: Double) = placeAt(h, lat, lon)?.name ?: nearest(lat, lon, 30000.0)?.s("cityState")

    private val root: M = mapOf(
        "currentUser" to f { user(ctx.user) },
        "pet" to f { pet(myPet(it.a("id"))) },
        "strangerPet" to f { e -> store.pets.find { it.id == e.a("id") }?.takeIf(::visible)?.let(::stranger) },
        "device" to f { e -> store.devices[e.a("moduleId")]?.takeIf { d -> d.pet.let { it == null || ctx.user in it.household.roles } }?.let(::device) },
        "chargingBase" to f { base(myBase(it.a("baseId"))) },
        "assignedChargingBase" to f { base(myBase(it.a("baseId"))) },
        "checkChargingBaseAssignable" to f { e -> obj("ChargingBaseAssignable", "assignable" to (store.bases[e.a("baseId")]?.let { it.household == null || it.household in mine() } ?: false)) },
        "checkDeviceAssignable" to f { e -> obj("DeviceAssignable", "assignable" to (store.devices[e.a("moduleId")]?.let { d -> d.pet.let { it == null || ctx.user in it.household.roles } } ?: false)) },
        "photo" to f { e -> store.photos[e.a("id")]?.takeIf { ph -> ph.pet?.let(::visible) ?: (ph.uploader == ctx.user) }?.let(::photo) },
        "pack" to f { e -> store.packs.find { it.id == e.a("id") }?.let { pack(it) } },
        "packMemberFeed" to f { e ->
            val pk = store.packs.find { it.id == e.a("packId") } ?: fail("Unknown pack")
            val filter = e.a<String>("packAgeFilter")
            val ranked = order(pk, filter, now).map { it.first }
            val all = ranked + store.pets.filter { member(pk, it) && ageOk(it, filter) && it !in ranked }
            val around = e.a<String?>("adjacentPetId")?.let { id -> all.indexOfFirst { it.id == id } } ?: -1
            val instr = e.a<M?>("pagingInstruction") ?: if (around > 5) mapOf("cursor" to "${around - 5}", "direction" to "BACKWARD") else null
            val (part, info) = page(all, instr, 20)
            obj("PackMemberFeed", "members" to part.map { p -> obj("PackMember", "pet" to stranger(p), "ranking" to if (p in ranked) ranking(pk, p, filter) else null) }, "pageInfo" to info)
        },
        "browsePopularPacks" to f { e -> packFeed(store.packs.filter { it.category == e.a("category") }.sortedByDescending { pk -> store.pets.count { member(pk, it) } }, e, e.a<Int?>("limit") ?: 20) },
        "searchPacks" to f { e -> packFeed(store.packs.filter { it.category == e.a("category") && it.name.contains(e.a<String>("query").trim(), true) }, null, 50) },
        "suggestedPacks" to f { obj("SuggestedPacksResult", "packs" to acting()?.let { a -> store.packs.filter { !member(it, a) && (it.city == null || it.city == city(a)) }.map { pack(it) } }.orEmpty()) },
        "searchFiHandle" to f { e ->
            val q = e.a<String?>("query").orEmpty().trim().removePrefix("@")
            obj("SearchFiHandleResult", "pets" to store.pets.filter { visible(it) && q.isNotEmpty() && (it.fiHandle?.contains(q, true) == true || it.name.contains(q, true)) }.take(20).map(::stranger))
        },
        "suggestedPets" to f { e -> obj("SuggestedPetResult", "suggestionCategories" to (e.a<List<String>?>("categoryTypes") ?: listOf("NEARBY_PET", "CONTACTS")).map { suggestions(it) }) },
        "stepCountDistribution" to f { e -> distribution(e.a("breedId"), e.a("ageRange")) },
        "availableSubscriptionOptions" to f { store.plans.map(::plan) },
        "previewSubscription" to f { e -> preview(e.input()).let { (price, tax, gift) -> obj("PreviewSubscriptionResult", "taxInCents" to tax, "totalInCents" to maxOf(0, price + tax - gift), "giftCardAmountInCents" to gift) } },
        "forwardGeocode" to f { e ->
            val words = e.a<String>("partialAddress").lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }
            val near = e.a<M?>("proximity")
            store.seed.l("addresses").filter { a -> words.all { w -> "${a.s("address")} ${a.s("cityState")}".lowercase().contains(w) } }
                .sortedBy { a -> near?.let { meters(it.d("latitude"), it.d("longitude"), a.d("lat"), a.d("lon")) } ?: 0.0 }.take(5)
                .map { a -> obj("ForwardGeocodeResult", "address" to a.s("address"), "cityState" to a.s("cityState"), "position" to pos(a.d("lat"), a.d("lon"))) }
        },
        "reverseGeocode" to f { e -> e.a<M>("position").let { obj("ReverseGeocodeResult", "address" to nearest(it.d("latitude"), it.d("longitude"), 1000.0)?.s("address")) } },
        "instagramUser" to f { e ->
            store.igTokens[e.a("token")] ?: fail("Invalid token")
            obj("InstagramUser", "mediaFeed" to f { m ->
                val from = m.a<String?>("after")?.toIntOrNull() ?: 0
                val part = store.external.drop(from).take(12)
                obj("InstagramMediaFeed", "items" to part.map { obj("InstagramMediaItem", "id" to it.id, "mediaUrl" to mediaUrl(it), "timestamp" to it.date) },
                    "nextCursor" to (from + part.size).takeIf { it < store.external.size }?.toString())
            })
        },
        "clientUrls" to f {
            obj("ClientUrls", *listOf("helpCenterBaseConnectivityImprovement", "helpCenterBaseTroubleshooting", "helpCenterBatteryImprovement", "helpCenterLteGpsConnectivityInfo")
                .map { it to "${ctx.url}/help/$it" }.toTypedArray())
        },
        "allBreeds" to f { store.breeds.map { breed(it.s("id")) } }
    ) + mutations()

    fun suggestions(type: String): M {
        val a = acting()
        val skip = store.petsOf(ctx.user).toSet() + store.follows.filter { it.from == a }.map { it.to }
        val list: List<Pair<Pet, String>> = if (type == "CONTACTS") {
            val emails = ctx.user.contacts.flatMap { c -> (c["emails"] as List<*>?).orEmpty().map { it.toString().lowercase() to c.s("givenName") } }
            val phones = ctx.user.contacts.flatMap { c -> (c["phoneNumbers"] as List<*>?).orEmpty().map { it.toString().filter(Char::isDigit).takeLast(10) to c.s("givenName") } }
            store.pets.filter { visible(it) && it !in skip }.mapNotNull { p ->
                p.household.roles.keys.firstNotNullOfOrNull { u ->
                    (emails.find { it.first == u.email.lowercase() } ?: phones.find { u.phone != null && it.first == u.phone!!.filter(Char::isDigit).takeLast(10) })
                        ?.let { p to "${it.second ?: u.firstName}'s dog, from your contacts" }
                }
            }
        } else {
            val here = a?.let(::home) ?: mine().firstNotNullOfOrNull { h -> store.places.find { it.household == h }?.let { it.lat to it.lon } }
            if (here == null) emptyList() else store.pets.filter { visible(it) && it !in skip }.mapNotNull { p ->
                home(p)?.let { meters(here.first, here.second, it.first, it.second) }?.takeIf { it <= 50000 }?.let { p to "Lives ${"%.1f".format(Locale.US, it / 1609.34)} miles away" }
            }
        }
        return obj("SuggestedPetFeed", "type" to type, "suggestedPets" to list.map { obj("SuggestedPet", "strangerPet" to stranger(it.first), "suggestionContextString" to it.second) })
    }

    fun distribution(breedId: String?, age: String?): M? {
        val days = store.pets.filter { (breedId == null || it.breedId == breedId) && (age == null || ageRange(it) == age) }
            .flatMap { p -> dailyTotals(p).takeLast(31).dropLast(1).map { it.second }.filter { it > 0 } }
        if (days.isEmpty()) return null
        val size = 2000
        val buckets = (0..days.maxOrNull()!! / size).map { b -> b * size to days.count { it / size == b } }
        var below = 0
        return obj("StepCountDistribution", "averageStepCount" to days.average().toInt(), "bucketSize" to size, "buckets" to buckets.map { (steps, n) ->
            below += n
            obj("StepCountDistributionBucket", "steps" to steps, "percentage" to 100.0 * n / days.size, "percentile" to 100 * below / days.size)
        })
    }

    fun preview(input: M): Triple<Int, Int, Int> {
        val plan = store.plans.find { it.s("sku") == input.s("sku") } ?: fail("Unknown plan ${input.s("sku")}")
        val price = plan.i("priceInCents")
        val gift = input.m("redeemGiftCard").s("redemptionCode")?.let { code -> store.seed.m("giftCards")[code]?.let { (it as Number).toInt() } ?: fail("Unknown gift card") } ?: 0
        return Triple(price, Math.round(price * store.seed.d("taxRate")).toInt(), gift)
    }

    fun newCode() = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[Random.nextInt(32)] }.joinToString("")
}
