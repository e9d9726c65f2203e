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

/** A field answered only when a query asks for it, from the request's environment. */
fun resolver(block: (Env) -> Any?) = block

/** An object of the given GraphQL type, with these fields. */
fun typed(type: String, vararg fields: Pair<String, Any?>): JsonMap =
    hashMapOf<String, Any?>("__typename" to type).apply { putAll(fields) }

fun fail(message: String): Nothing = throw IllegalArgumentException(message)

@Suppress("UNCHECKED_CAST")
fun <T> Env.argument(name: String) = arguments[name] as T

fun Env.input() = argument<JsonMap>("input")

class Ctx(val user: User, val actingPetId: String?, val zone: ZoneId, val url: String)

class Api(val store: Store, sdl: String) {
    lateinit var ctx: Ctx
    val now: Instant get() = store.now()
    private val graphQL: GraphQL

    init {
        val typeResolver = TypeResolver { env ->
            env.schema.getObjectType((env.getObject<Any>() as Map<*, *>)["__typename"] as String)
        }
        @Suppress("UNCHECKED_CAST")
        val fieldFetcher = DataFetcher { env ->
            (env.getSource<Any>() as Map<*, *>)[env.field.name].let {
                if (it is Function1<*, *>) (it as (Env) -> Any?)(env) else it
            }
        }
        val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(UTC)
        val wiring = RuntimeWiring.newRuntimeWiring()
            .scalar(
                scalar(
                    "DateTime",
                    { dateFormat.format(it as Instant) },
                    { OffsetDateTime.parse(it as String).toInstant() }
                )
            )
            .scalar(scalar("JSON", { it }, { it }))
            .scalar(
                scalar(
                    "Binary",
                    { Base64.getEncoder().encodeToString(it as ByteArray) },
                    { Base64.getMimeDecoder().decode(it as String) }
                )
            )
            .wiringFactory(object : WiringFactory {
                override fun providesTypeResolver(environment: InterfaceWiringEnvironment) = true
                override fun getTypeResolver(environment: InterfaceWiringEnvironment) = typeResolver
                override fun providesTypeResolver(environment: UnionWiringEnvironment) = true
                override fun getTypeResolver(environment: UnionWiringEnvironment) = typeResolver
                override fun getDefaultDataFetcher(environment: FieldWiringEnvironment) = fieldFetcher
            })
            .build()
        graphQL = GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(SchemaParser().parse(sdl), wiring)).build()
    }

    private fun scalar(name: String, toOutput: (Any) -> Any, fromInput: (Any) -> Any) = GraphQLScalarType.newScalar()
        .name(name)
        .coercing(object : Coercing<Any, Any> {
            override fun serialize(value: Any, context: GraphQLContext, locale: Locale) = toOutput(value)
            override fun parseValue(value: Any, context: GraphQLContext, locale: Locale) = fromInput(value)
            override fun parseLiteral(
                value: Value<*>,
                variables: CoercedVariables,
                context: GraphQLContext,
                locale: Locale
            ) = fromInput(literal(value)!!)
        })
        .build()

    private fun literal(value: Value<*>): Any? = when (value) {
        is StringValue -> value.value
        is IntValue -> value.value.toInt()
        is FloatValue -> value.value.toDouble()
        is BooleanValue -> value.isValue
        is ArrayValue -> value.values.map { literal(it) }
        is ObjectValue -> value.objectFields.associate { it.name to literal(it.value) }
        else -> null
    }

    fun execute(body: JsonMap, ctx: Ctx): JsonMap {
        this.ctx = ctx
        @Suppress("UNCHECKED_CAST")
        val input = ExecutionInput.newExecutionInput()
            .query(body.string("query")!!)
            .operationName(body.string("operationName"))
            .variables((body["variables"] ?: emptyMap<String, Any?>()) as Map<String, Any?>)
            .root(root)
            .build()
        return graphQL.execute(input).toSpecification()
    }

    fun acting(): Pet? = ctx.actingPetId
        ?.let { id -> store.pets.find { it.id == id && ctx.user in it.household.roles } }
        ?: store.petsOf(ctx.user).firstOrNull()

    fun actor() = acting() ?: fail("A dog is needed for this")
    fun mine() = store.householdsOf(ctx.user)
    fun myHousehold(id: Any?) = mine().find { it.id == id } ?: fail("Unknown household $id")
    fun myPet(id: Any?) = store.pets.find { it.id == id && ctx.user in it.household.roles } ?: fail("Unknown pet $id")

    fun myDevice(id: Any?) = store.devices[id]
        ?.takeIf { device -> device.pet.let { it == null || ctx.user in it.household.roles } }
        ?: fail("Unknown collar $id")

    fun myBase(id: Any?) = store.bases[id]?.takeIf { it.household in mine() } ?: fail("Unknown base $id")
    fun petById(id: Any?) = store.pets.find { it.id == id } ?: fail("Unknown pet $id")
    fun visible(pet: Pet) = ctx.user in pet.household.roles || !pet.household.optedOut
    fun owner(household: Household) = household.roles[ctx.user] == "OWNER" || fail("Only an owner can do this")

    fun position(lat: Double, lon: Double) = typed("Position", "latitude" to lat, "longitude" to lon)
    fun mediaUrl(photo: Photo) = "${ctx.url}/media/${photo.id}"

    fun image(photo: Photo) = typed(
        "Image",
        "id" to "image-${photo.id}",
        "fullSize" to mediaUrl(photo),
        "nearestResized" to resolver {
            "${mediaUrl(photo)}?w=${it.argument<Int?>("width")}&h=${it.argument<Int?>("height")}"
        }
    )

    fun formatString(text: String, emphasized: String?) = typed(
        "FormatString",
        "text" to text,
        "spans" to listOfNotNull(
            emphasized?.let { text.indexOf(it) }?.takeIf { it >= 0 }?.let {
                typed("Span", "start" to it, "length" to emphasized.length, "style" to "EMPHASIZED")
            }
        )
    )

    fun pageInfo(from: Int, end: Int, total: Int) = typed(
        "PageInfo",
        "startCursor" to "$from",
        "endCursor" to "$end",
        "hasNextPage" to (end < total),
        "hasPreviousPage" to (from > 0)
    )

    fun <T> page(items: List<T>, instruction: JsonMap?, limit: Int): Pair<List<T>, JsonMap> {
        val cursor = instruction?.string("cursor")?.toIntOrNull() ?: 0
        val from = if (instruction?.string("direction") == "FORWARD") maxOf(0, cursor - limit) else cursor
        val part = items.drop(from).take(if (instruction?.string("direction") == "FORWARD") cursor - from else limit)
        return part to pageInfo(from, from + part.size, items.size)
    }

    fun user(user: User): JsonMap = typed(
        "User",
        "id" to user.id,
        "email" to user.email,
        "firstName" to user.firstName,
        "lastName" to user.lastName,
        "phoneNumber" to user.phone,
        "fiNewsNotificationsEnabled" to user.news,
        "userHouseholds" to resolver { store.householdsOf(user).map { userHousehold(user, it) } },
        "settings" to resolver { settings(user) },
        "billingAccount" to resolver { user.billing?.let { billing(user) } },
        "discoverFeed" to resolver { discover(it) },
        "fiFeed" to resolver { fiFeed(user, it.argument("pagingInstruction")) },
        "notificationFeed" to resolver { notifications(user, it) },
        "referrals" to resolver {
            val code = "DOG" + user.id.filter(Char::isDigit).padStart(5, '0')
            val message = "${user.firstName} invites you to get a smart collar for your dog. " +
                "Use code $code at checkout."
            typed("Referrals", "referralCode" to code, "referralMessage" to message)
        }
    )

    fun userHousehold(user: User, household: Household) =
        typed("UserHousehold", "householdRole" to household.roles[user], "household" to household(household))

    fun householdUser(member: User, role: String) = typed(
        "HouseholdUser",
        "userId" to member.id,
        "role" to role,
        "email" to member.email,
        "firstName" to member.firstName,
        "lastName" to member.lastName,
        "phoneNumber" to member.phone
    )

    fun household(household: Household): JsonMap = typed(
        "Household",
        "id" to household.id,
        "socialOptedOut" to household.optedOut,
        "pets" to resolver { store.pets.filter { it.household == household }.map(::pet) },
        "bases" to resolver { store.bases.values.filter { it.household == household }.map(::base) },
        "places" to resolver { store.places.filter { it.household == household }.map(::place) },
        "users" to resolver { env ->
            household.roles.filter { env.argument<String?>("role")?.equals(it.value) ?: true }.map { (member, role) ->
                householdUser(member, role)
            }
        },
        "invites" to resolver { env ->
            household.invites.filter { env.argument<String?>("state")?.equals(inviteState(it)) ?: true }.map(::invite)
        },
        "wifiNetworks" to resolver {
            typed(
                "WifiNetworks",
                "credentialPackHash" to household.wifi
                    .takeIf { it.isNotEmpty() }
                    ?.let { hash(credentialPack(household)) },
                "maximumNetworkCount" to store.seed.int("maximumNetworkCount"),
                "networks" to household.wifi.map {
                    typed("WifiNetwork", "ssid" to it.ssid, "position" to position(it.lat, it.lon))
                }
            )
        }
    )

    fun inviteState(invite: Invite) =
        if (invite.state == "OUTSTANDING" && invite.expires < now) "EXPIRED" else invite.state

    fun invite(invite: Invite) = typed(
        "UserInvite",
        "state" to inviteState(invite),
        "inviteCode" to invite.code,
        "phoneNumber" to invite.phone,
        "firstName" to invite.firstName,
        "lastName" to invite.lastName,
        "expirationDate" to invite.expires,
        "householdInvite" to typed("HouseholdInvite", "role" to invite.role)
    )

    fun credentialPack(household: Household) = store.gson
        .toJson(household.wifi.map { mapOf("ssid" to it.ssid, "psk" to it.psk, "isHidden" to it.hidden) })
        .toByteArray()

    fun hash(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    fun credentialUpdate(household: Household?, current: String?): JsonMap? {
        if (household == null || household.wifi.isEmpty() && current == null) return null
        val credentials = credentialPack(household)
        return if (hash(credentials) == current) {
            null
        } else {
            typed("CredentialUpdate", "hash" to hash(credentials), "encryptedCredentials" to credentials)
        }
    }

    fun breed(id: String?) = store.breeds.find { it.string("id") == id }?.let {
        typed("Breed", "id" to it.string("id"), "name" to it.string("name"))
    }

    fun basePet(pet: Pet) = arrayOf(
        "id" to pet.id,
        "name" to pet.name,
        "homeCityState" to resolver { city(pet) },
        "yearOfBirth" to pet.year,
        "monthOfBirth" to pet.month,
        "dayOfBirth" to pet.day,
        "gender" to pet.gender,
        "weight" to pet.weight,
        "isPurebred" to pet.purebred,
        "breed" to breed(pet.breedId),
        "instagramHandle" to pet.instagram,
        "fiHandle" to pet.fiHandle,
        "photos" to resolver {
            val all = store.photos.values.filter { it.pet == pet }.sortedByDescending { it.date }
            typed("PhotoFeed", "first" to (pet.photo ?: all.firstOrNull())?.let(::photo), "items" to all.map(::photo))
        }
    )

    fun pet(pet: Pet): JsonMap = typed(
        "Pet",
        *basePet(pet),
        "chip" to null,
        "ageRange" to ageRange(pet),
        "device" to resolver { store.deviceOf(pet)?.let(::device) },
        "activity" to resolver { env ->
            segments(pet).find { it.id == env.argument("id") }?.let { activity(pet, it) } ?: fail("Unknown activity")
        },
        "activitySummaryFeed" to resolver { activityFeed(pet, it) },
        "currentActivitySummary" to resolver { env ->
            span(now, env.argument("period")).let { summary(pet, it.first, it.second) }
        },
        "restSummaryFeed" to resolver { restFeed(pet, it) },
        "overnightRestSummary" to resolver { env ->
            overnight(pet, env.argument<Instant>("date").atZone(ctx.zone).toLocalDate())
        },
        "lastOvernightRestSummary" to resolver { lastOvernight(pet) },
        "hasSleepData" to resolver { segments(pet).any { it.kind == "Rest" } },
        "latestStepActivity" to resolver { latestSteps(pet) },
        "stepActivityInfo" to resolver {
            streaks(pet).let {
                typed("StepActivityInfo", "currentStepGoalStreak" to it.first, "longestStepGoalStreak" to it.second)
            }
        },
        "petCollarState" to resolver { collarState(pet) },
        "notificationSettings" to resolver { env ->
            store.seed.list("notificationSettings")
                .filter { setting -> env.argument<String?>("category")?.equals(setting.string("category")) ?: true }
                .map { setting ->
                    val type = setting.string("type")!!
                    val (push, sms) = pet.alerts[type] ?: (true to false)
                    val smsEligible = setting.boolean("sms") == true
                    typed(
                        "PetNotificationSetting",
                        "settingType" to type,
                        "title" to setting.string("title"),
                        "description" to setting.string("description"),
                        "pushEligible" to true,
                        "smsEligible" to smsEligible,
                        "pushEnabled" to (pet.alertsOn && push),
                        "smsEnabled" to (pet.alertsOn && sms && smsEligible)
                    )
                }
        }
    )

    fun stranger(pet: Pet): JsonMap = typed(
        "StrangerPet",
        *basePet(pet),
        "followStatus" to resolver { followStatus(pet) },
        "followers" to resolver { petFeed(store.follows.filter { it.followed == pet }.map { it.follower }) },
        "following" to resolver { petFeed(store.follows.filter { it.follower == pet }.map { it.followed }) },
        "packFeed" to resolver {
            val packs = store.packs.filter { member(it, pet) }
            typed("PackFeed", "packs" to packs.map { pack(it) }, "pageInfo" to pageInfo(0, packs.size, packs.size))
        }
    )

    fun petFeed(pets: List<Pet>) = pets.filter(::visible).let { shown ->
        typed("StrangerPetFeed", "strangerPets" to shown.map(::stranger), "totalCount" to shown.size)
    }

    fun followStatus(pet: Pet): String {
        val actingPet = acting() ?: return "UNFOLLOWED"
        return when {
            actingPet.id to pet.id in store.blocks -> "BLOCKED"
            store.follows.any { it.follower == actingPet && it.followed == pet } -> "FOLLOWED"
            else -> "UNFOLLOWED"
        }
    }

    fun photo(photo: Photo): JsonMap = typed(
        "Photo",
        "id" to photo.id,
        "liked" to (acting()?.id in photo.likes),
        "likeCount" to photo.likes.size,
        "caption" to photo.caption,
        "date" to photo.date,
        "image" to image(photo),
        "externalLink" to photo.link,
        "pet" to photo.pet?.let(::stranger),
        "comments" to resolver {
            val comments = store.comments.values.filter { it.photo == photo }
            typed("CommentFeed", "totalCount" to comments.count { !it.deleted }, "items" to comments.map(::comment))
        },
        "poster" to (
            photo.user
                ?.let { typed("StrangerUser", "id" to it.id, "firstName" to it.firstName, "profilePicture" to null) }
                ?: typed(
                    "ExternalUser",
                    "id" to "external-${photo.id}",
                    "name" to (photo.externalName ?: photo.pet?.name ?: ""),
                    "profilePicture" to null
                )
            )
    )

    fun comment(comment: Comment) = typed(
        "Comment",
        "id" to comment.id,
        "createdAt" to comment.date,
        "comment" to comment.text,
        "strangerPet" to stranger(comment.pet),
        "hidden" to comment.hidden,
        "deleted" to comment.deleted
    )

    fun article(article: JsonMap) = typed(
        "Article",
        "id" to article.string("id"),
        "title" to article.string("title"),
        "url" to "${ctx.url}/articles/${article.string("slug")}",
        "featureImageUrl" to "${ctx.url}/media/color/${article.string("color")!!.drop(1)}",
        "liked" to (article.string("id") in ctx.user.likedArticles),
        "likeCount" to store.users.count { article.string("id") in it.likedArticles },
        "excerpt" to article.string("excerpt"),
        "slug" to article.string("slug"),
        "html" to article.string("html"),
        "publishedAt" to article["date"],
        "primaryAuthor" to typed("ArticleAuthor", "name" to article.string("author"))
    )

    fun discover(env: Env): JsonMap {
        val articleItems = store.articles.map { article ->
            (article["date"] as Instant) to {
                typed(
                    "DiscoverFeedArticleItem",
                    "id" to "discover-${article.string("id")}",
                    "timestamp" to article["date"],
                    "article" to article(article)
                )
            }
        }
        val photoItems = store.photos.values
            .filter { photo ->
                photo.community && photo.pet?.let { visible(it) && acting()?.id to it.id !in store.blocks } == true
            }
            .map { photo ->
                photo.date to {
                    typed(
                        "DiscoverFeedPhotoItem",
                        "id" to "discover-${photo.id}",
                        "timestamp" to photo.date,
                        "photo" to photo(photo)
                    )
                }
            }
        val items = articleItems + photoItems
        val (part, info) = page(
            items.sortedByDescending { it.first },
            env.argument("pagingInstruction"),
            env.argument<Int?>("limit") ?: 20
        )
        return typed("DiscoverFeed", "pageInfo" to info, "feedItems" to part.map { it.second() })
    }

    fun place(place: Place) = typed(
        "Place",
        "id" to place.id,
        "name" to place.name,
        "address" to place.address,
        "position" to position(place.lat, place.lon),
        "radius" to place.radius,
        "type" to place.type,
        "coordinates" to place.coords?.map { position(it.first, it.second) }
    )

    fun led(code: Int) = store.seed.list("ledColors").find { it.int("ledColorCode") == code }?.let {
        typed("LedColor", "ledColorCode" to code, "hexCode" to it.string("hexCode"), "name" to it.string("name"))
    }

    fun active(device: Device) = device.sub != null && device.pet?.household?.paid == true

    fun device(device: Device): JsonMap = typed(
        "Device",
        "id" to device.id,
        "moduleId" to device.moduleId,
        "subscriptionId" to device.sub?.id,
        "hasActiveSubscription" to active(device),
        "hasSubscriptionOverride" to false,
        "info" to resolver {
            device.info + ("batteryPercent" to device.pet?.locs?.lastOrNull { it.battery != null }?.battery)
        },
        "operationParams" to typed(
            "OperationParams",
            "mode" to device.mode,
            "ledEnabled" to device.ledOn,
            "ledOffAt" to device.ledOffAt
        ),
        "lastConnectionState" to resolver { connection(device.pet?.locs?.lastOrNull(), device.pet?.created ?: now) },
        "ledColor" to led(device.led),
        "availableLedColors" to store.seed.list("ledColors").map { led(it.int("ledColorCode")) },
        "capabilities" to device.capabilities,
        "credentialUpdate" to resolver { credentialUpdate(device.pet?.household, it.argument("currentHash")) },
        "diagnostics" to resolver { diagnostics(device, it.argument("period")) },
        "pet" to resolver { device.pet?.let(::pet) },
        "subscription" to resolver { device.sub?.let { subscription(device) } },
        "firmwareUpdate" to resolver { env ->
            val latest = store.seed.map("firmware").string("version")!!
            fun parts(version: String) = version.split('.', '-').map { it.toIntOrNull() ?: 0 }
            val older = parts(env.argument("firmwareRevision")).zip(parts(latest))
                .firstOrNull { it.first != it.second }
                ?.let { it.first < it.second }
                ?: false
            if (older) {
                val downloadUrl = "${ctx.url}/firmware/$latest.zip?module=${device.moduleId}"
                typed("FirmwareUpdate", "downloadUrl" to downloadUrl, "version" to latest)
            } else {
                null
            }
        },
        "gpsTestResult" to resolver { gpsTest(device, it.argument("since")) }
    )

    fun connection(loc: Loc?, since: Instant): JsonMap = when (loc?.via) {
        null -> typed("UnknownConnectivity", "date" to since, "unknownConnectivity" to true)
        "USER" -> typed("ConnectedToUser", "date" to loc.date, "user" to user(loc.user!!))
        "BASE" -> store.bases[loc.base]
            ?.let { typed("ConnectedToBase", "date" to loc.date, "chargingBase" to base(it)) }
            ?: connection(null, loc.date)
        "WIFI" -> typed("ConnectedToWifi", "date" to loc.date, "ssid" to loc.ssid)
        else -> typed("ConnectedToCellular", "date" to loc.date, "signalStrengthPercent" to loc.cell)
    }

    fun base(base: Base): JsonMap {
        val network = base.household?.wifi
            ?.minByOrNull { wifi -> base.lat?.let { meters(it, base.lon!!, wifi.lat, wifi.lon) } ?: 0.0 }
            ?.ssid
        return typed(
            "ChargingBase",
            "id" to base.id,
            "baseId" to base.serial,
            "name" to base.name,
            "position" to base.lat?.let { position(it, base.lon!!) },
            "infoLastUpdated" to base.updated,
            "networkName" to network,
            "online" to (network != null),
            "onlineQuality" to if (network != null) "HEALTHY" else "UNHEALTHY",
            "hasAccuratePosition" to base.accurate,
            "credentialUpdate" to resolver { credentialUpdate(base.household, it.argument("currentHash")) }
        )
    }

    fun plan(plan: JsonMap) = typed(
        "SubscriptionOption",
        *plan.entries
            .map { entry ->
                val value = entry.value
                entry.key to if (value is Double && entry.key == "priceInCents") value.toInt() else value
            }
            .toTypedArray()
    )

    fun subscription(device: Device): JsonMap {
        val sub = device.sub!!
        val option = plan(sub.plan)
        val ends = sub.start.atZone(ctx.zone)
            .let { if (option["billingCadence"] == "YEAR") it.plusYears(1) else it.plusMonths(1) }
            .toInstant()
        val state = if (active(device)) "ACTIVE" else "EXPIRED"
        return typed(
            "BillingSubscription",
            "id" to sub.id,
            "state" to state,
            "name" to option["name"],
            "code" to option["sku"],
            "quantity" to 1,
            "unitAmountInCents" to option["priceInCents"],
            "currentTermEndsAt" to ends,
            "subscriptionOption" to option
        )
    }

    fun address(address: JsonMap?) = address?.let {
        typed(
            "Address",
            "line1" to it["line1"],
            "line2" to it["line2"],
            "city" to it["city"],
            "state" to it["state"],
            "country" to it["country"],
            "zip" to it["zip"]
        )
    }

    fun billing(user: User): JsonMap {
        val billing = user.billing!!
        val card = billing.token?.takeIf { billing.address != null }?.let { token ->
            val cardInfo = typed(
                "ObfuscatedCardInfo",
                "lastFour" to (token.filter(Char::isDigit).takeLast(4).toIntOrNull() ?: 0),
                "type" to "card",
                "month" to 0,
                "year" to 0
            )
            typed(
                "BillingInfo",
                "firstName" to user.firstName,
                "lastName" to (user.lastName ?: ""),
                "address" to address(billing.address),
                "paymentInfo" to cardInfo
            )
        }
        val subscriptions = store.devices.values
            .filter { device -> device.sub != null && device.pet?.household in store.householdsOf(user) }
            .map { subscription(it) }
        return typed(
            "BillingAccount",
            "code" to billing.code,
            "firstName" to user.firstName,
            "lastName" to user.lastName,
            "email" to user.email,
            "billingInfo" to card,
            "address" to address(billing.address),
            "subscriptions" to subscriptions
        )
    }

    fun settings(user: User): JsonMap {
        val settings = store.seed.map("settings")
        val series1 = store.devices.values.find { device ->
            device.pet?.household in store.householdsOf(user) && (device.info["series"] as Number?)?.toInt() == 1
        }
        val text = series1?.let { "Upgrade ${it.pet!!.name}'s collar to Series 2 for longer battery life." } ?: ""
        val notificationSettings = typed(
            "UserNotificationSettings",
            "minNumMinutesForOfflineNotification" to settings.int("minOfflineMinutes"),
            "maxNumMinutesForOfflineNotification" to settings.int("maxOfflineMinutes")
        )
        return typed(
            "UserSettings",
            "minimumLogLevel" to settings.string("minimumLogLevel"),
            "userImpersonationEnabled" to user.staff,
            "notificationSettings" to notificationSettings,
            "rescueOrganizationAccess" to (settings.boolean("rescueOrganizationAccess") == true),
            "referralsEnabled" to (settings.boolean("referralsEnabled") == true),
            "dynamicSettings" to store.flags,
            "shouldPromptAppReview" to resolver { store.petsOf(user).any { streaks(it).second >= 3 } },
            "showSeries2Upsell" to (series1 != null),
            "series2UpsellString" to formatString(text, "Series 2")
        )
    }

    fun member(pack: Pack, pet: Pet) = !pet.household.optedOut && pet.ranked && pet.id !in pack.left && (
        pack.allDogs ||
            pack.city != null && pack.city == city(pet) ||
            pack.breedId != null && pack.breedId == pet.breedId ||
            pet.id in pack.joined
        )

    fun ageOk(pet: Pet, filter: String?) = filter == null || filter == "ALL" || filter == ageRange(pet)

    fun order(pack: Pack, filter: String?, end: Instant) = store.pets
        .filter { member(pack, it) && ageOk(it, filter) }
        .map { it to stepsIn(it, end.minus(Duration.ofDays(7)), end) }
        .filter { it.second > 0 }
        .sortedByDescending { it.second }

    fun ranking(pack: Pack, pet: Pet, filter: String?): JsonMap {
        val current = order(pack, filter, now)
        val index = current.indexOfFirst { it.first == pet }
        val lastWeekIndex = order(pack, filter, now.minus(Duration.ofDays(7))).indexOfFirst { it.first == pet }
        val ownSteps = stepsIn(pet, now.minus(Duration.ofDays(7)), now)
        val rankNumber = if (index >= 0) index + 1 else current.count { it.second > ownSteps } + 1
        return typed(
            "PackRanking",
            "isPending" to (index < 0),
            "rankNumber" to rankNumber,
            "rankPercentile" to if (index < 0) 0 else 100 - 100 * index / current.size,
            "stepCount" to ownSteps,
            "rankChange" to if (index >= 0 && lastWeekIndex >= 0) {
                typed("RankChange", "amount" to lastWeekIndex - index)
            } else {
                null
            }
        )
    }

    fun pack(pack: Pack, actor: Pet? = acting()): JsonMap {
        val isMember = actor != null && member(pack, actor)
        val eligible = pack.city == null || actor != null && city(actor) == pack.city
        val why = when {
            !isMember -> ""
            actor!!.id in pack.joined -> "Joined"
            pack.allDogs -> "Every dog is a member"
            pack.city != null -> "Lives in ${pack.city}"
            else -> "Is a ${breed(pack.breedId)?.get("name")}"
        }
        val avatar = pack.photo?.let { typed("AvatarImage", "image" to image(it)) }
            ?: typed("AvatarAbbreviation", "abbreviation" to (pack.abbreviation ?: pack.name.take(2).uppercase()))
        val cannotJoinReason = when {
            actor == null -> "Add a dog first"
            !eligible -> "Only dogs living in ${pack.city} can join"
            else -> null
        }
        return typed(
            "Pack",
            "id" to pack.id,
            "name" to pack.name,
            "isAllFiDogsPack" to pack.allDogs,
            "isLocationPack" to (pack.city != null),
            "avatar" to avatar,
            "ageFiltersWithEnoughRankedPets" to resolver {
                listOf("ALL", "PUPPY", "ADULT", "SENIOR").filter { order(pack, it, now).size >= 2 }
            },
            "totalRankedSteps" to resolver {
                val monthStart = span(now, "MONTHLY").first.toInstant()
                store.pets.filter { member(pack, it) }.sumOf { stepsIn(it, monthStart, now) }.toString()
            },
            "actingPetIsMember" to isMember,
            "actingPetCanLeave" to (isMember && !pack.allDogs),
            "actingPetCanJoin" to (actor != null && !isMember && eligible),
            "actingPetCannotJoinReason" to cannotJoinReason,
            "actingPetMembershipReason" to why,
            "actingPetDidManuallyJoin" to (actor?.id in pack.joined),
            "petRanking" to resolver { env ->
                ranking(pack, petById(env.argument("petId")), env.argument("packAgeFilter"))
            }
        )
    }

    fun packFeed(packs: List<Pack>, env: Env?, limit: Int): JsonMap {
        val (part, info) = page(packs, env?.argument("pagingInstruction"), limit)
        val packFeed = typed("PackFeed", "packs" to part.map { pack(it) }, "pageInfo" to info)
        return typed("PackFeedResult", "packFeed" to packFeed)
    }

    fun fiFeed(user: User, instruction: JsonMap?): JsonMap {
        val items = mutableListOf<Pair<Instant, () -> JsonMap>>()
        val since = now.minus(Duration.ofDays(14))
        for (pet in store.petsOf(user)) {
            segments(pet).filter { it.kind == "Walk" && it.end > since }.forEach { walk ->
                items += walk.end to {
                    typed(
                        "FiFeedActivityItem",
                        "id" to "feed-${walk.id}",
                        "timestamp" to walk.end,
                        "activity" to activity(pet, walk),
                        "pet" to pet(pet)
                    )
                }
            }
            var run = 0
            dailyTotals(pet).forEach { (day, total) ->
                run = if (total >= goal(pet)) run + 1 else 0
                val reachedAt = day.plusDays(1).atStartOfDay(ctx.zone).toInstant()
                if (run in listOf(3, 7, 14, 30) && reachedAt > since && reachedAt <= now) {
                    val numDays = run
                    items += reachedAt to {
                        typed(
                            "FiFeedGoalStreakItem",
                            "id" to "feed-streak-${pet.id}-$day",
                            "timestamp" to reachedAt,
                            "numDays" to numDays,
                            "pet" to pet(pet)
                        )
                    }
                }
            }
            val week = span(now, "WEEKLY").first.toInstant()
            val allDogs = store.packs.find { it.allDogs }
            val overall = allDogs?.let { order(it, null, week).indexOfFirst { ranked -> ranked.first == pet } } ?: -1
            val byBreed = store.pets
                .filter { it.breedId == pet.breedId && it.ranked && !it.household.optedOut }
                .map { it to stepsIn(it, week.minus(Duration.ofDays(7)), week) }
                .filter { it.second > 0 }
                .sortedByDescending { it.second }
                .indexOfFirst { it.first == pet }
            if (overall >= 0 && byBreed >= 0) {
                items += week to {
                    typed(
                        "FiFeedRankingUpdateItem",
                        "id" to "feed-rank-${pet.id}-$week",
                        "timestamp" to week,
                        "newOverallRank" to overall + 1,
                        "newBreedRank" to byBreed + 1,
                        "pet" to pet(pet)
                    )
                }
            }
            items += pet.created to {
                val text = "${pet.name} joined the pack. Put the collar on to start tracking walks and rest."
                typed(
                    "FiFeedGenericNotificationItem",
                    "id" to "feed-welcome-${pet.id}",
                    "timestamp" to pet.created,
                    "title" to "Welcome, ${pet.name}!",
                    "body" to formatString(text, pet.name),
                    "hideTimestamp" to false
                )
            }
            store.follows.filter { it.follower == pet && visible(it.followed) }.forEach { follow ->
                segments(follow.followed).filter { it.kind == "Walk" && it.end > since }.forEach { walk ->
                    items += walk.end to {
                        typed(
                            "FiFeedClappableWalkItem",
                            "id" to "feed-clap-${pet.id}-${walk.id}",
                            "timestamp" to walk.end,
                            "followedPet" to stranger(follow.followed),
                            "walk" to strangerWalk(follow.followed, walk)
                        )
                    }
                }
            }
        }
        val (part, info) = page(items.sortedByDescending { it.first }, instruction, 20)
        return typed("FiFeed", "feedItems" to part.map { it.second() }, "pageInfo" to info)
    }

    fun strangerWalk(pet: Pet, walk: Seg): JsonMap {
        val claps = store.claps[walk.id].orEmpty()
        return typed(
            "StrangerWalk",
            "id" to walk.id,
            "distance" to distance(pet.locs.within(walk.start, walk.end)),
            "stepCount" to walk.steps,
            "clapCount" to claps.size,
            "clapped" to (acting()?.id in claps)
        )
    }

    fun walkById(id: String): Pair<Pet, Seg> {
        val pet = Regex("walk-(.+)-\\d+").matchEntire(id)?.groupValues?.get(1)
            ?.let { petId -> store.pets.find { it.id == petId } }
            ?: fail("Unknown walk $id")
        return pet to (segments(pet).find { it.id == id } ?: fail("Unknown walk $id"))
    }

    fun notifications(user: User, env: Env): JsonMap {
        val ownPets = store.petsOf(user).toSet()
        val items = mutableListOf<Pair<Instant, () -> JsonMap>>()
        store.follows.filter { it.followed in ownPets && it.follower !in ownPets }.forEach { follow ->
            items += follow.date to {
                typed(
                    "NotificationFeedPetFollowedItem",
                    "id" to "inbox-follow-${follow.follower.id}-${follow.followed.id}",
                    "timestamp" to follow.date,
                    "pet" to pet(follow.followed),
                    "stranger" to stranger(follow.follower)
                )
            }
        }
        store.photos.values.filter { it.pet in ownPets }.groupBy { it.pet!! }.forEach { (pet, photos) ->
            photos
                .flatMap { photo ->
                    photo.likes
                        .filter { (petId, _) -> ownPets.none { it.id == petId } }
                        .map { Triple(it.key, it.value, photo) }
                }
                .groupBy { it.first }
                .forEach { (likerId, likes) ->
                    val lastLike = likes.maxByOrNull { it.second }!!
                    store.pets.find { it.id == likerId }?.let { liker ->
                        items += lastLike.second to {
                            typed(
                                "NotificationFeedPhotoLikedItem",
                                "id" to "inbox-like-${pet.id}-$likerId",
                                "timestamp" to lastLike.second,
                                "pet" to pet(pet),
                                "stranger" to stranger(liker),
                                "photo" to photo(lastLike.third),
                                "numPhotosLiked" to likes.size
                            )
                        }
                    }
                }
        }
        val comments = store.comments.values.filter { it.photo.pet in ownPets && it.pet !in ownPets && !it.deleted }
        comments.forEach { comment ->
            items += comment.date to {
                typed(
                    "NotificationFeedPhotoCommentItem",
                    "id" to "inbox-${comment.id}",
                    "timestamp" to comment.date,
                    "pet" to pet(comment.photo.pet!!),
                    "stranger" to stranger(comment.pet),
                    "photo" to photo(comment.photo),
                    "comment" to comment(comment)
                )
            }
        }
        val followed = store.follows.filter { it.follower in ownPets }.map { it.followed }.toSet()
        store.photos.values.filter { it.pet in followed && it.pet !in ownPets }.forEach { photo ->
            items += photo.date to {
                typed(
                    "NotificationFeedFollowedPetPhotoAddedItem",
                    "id" to "inbox-${photo.id}",
                    "timestamp" to photo.date,
                    "stranger" to stranger(photo.pet!!),
                    "photo" to photo(photo)
                )
            }
        }
        store.claps.forEach { (walkId, claps) ->
            val (pet, walk) = runCatching { walkById(walkId) }.getOrNull() ?: return@forEach
            if (pet in ownPets) {
                claps.filter { (petId, _) -> ownPets.none { it.id == petId } }.forEach { (clapperId, clappedAt) ->
                    store.pets.find { it.id == clapperId }?.let { clapper ->
                        items += clappedAt to {
                            typed(
                                "NotificationFeedWalkClappedItem",
                                "id" to "inbox-clap-$walkId-$clapperId",
                                "timestamp" to clappedAt,
                                "pet" to pet(pet),
                                "stranger" to stranger(clapper),
                                "walk" to strangerWalk(pet, walk)
                            )
                        }
                    }
                }
            }
        }
        if (user.news) {
            store.articles.forEach { article ->
                items += (article["date"] as Instant) to {
                    val notification = typed(
                        "FiNewsNotification",
                        "featureImageUrl" to "${ctx.url}/media/color/${article.string("color")!!.drop(1)}",
                        "title" to article.string("title"),
                        "url" to "${ctx.url}/articles/${article.string("slug")}",
                        "publishedAt" to article["date"]
                    )
                    typed(
                        "NotificationFeedFiNewsItem",
                        "id" to "inbox-${article.string("id")}",
                        "timestamp" to article["date"],
                        "fiNewsNotification" to notification
                    )
                }
            }
        }
        val sorted = items.sortedByDescending { it.first }
        val (part, info) = page(sorted, env.argument("pagingInstruction"), env.argument<Int?>("limit") ?: 50)
        return typed(
            "NotificationFeed",
            "pageInfo" to info,
            "feedItems" to resolver { part.map { it.second() } },
            "unreadCount" to resolver {
                val lastRead = it.argument<Instant?>("lastReadTimestamp")
                sorted.count { item -> lastRead == null || item.first > lastRead }
            }
        )
    }

    fun nearest(lat: Double, lon: Double, within: Double) = store.seed.list("addresses")
        .map { it to meters(lat, lon, it.double("lat"), it.double("lon")) }
        .filter { it.second <= within }
        .minByOrNull { it.second }
        ?.first

    fun home(pet: Pet): Pair<Double, Double>? = pet.locs.lastOrNull()?.let { it.lat to it.lon }
        ?: store.places.find { it.household == pet.household }?.let { it.lat to it.lon }
        ?: pet.household.wifi.firstOrNull()?.let { it.lat to it.lon }

    fun city(pet: Pet) = pet.city ?: home(pet)?.let { nearest(it.first, it.second, 50000.0)?.string("cityState") }

    fun placeAt(household: Household, lat: Double, lon: Double) =
        store.places.find { it.household == household && meters(lat, lon, it.lat, it.lon) <= it.radius }

    fun area(household: Household, lat: Double, lon: Double) =
        placeAt(household, lat, lon)?.name ?: nearest(lat, lon, 30000.0)?.string("cityState")

    private val root: JsonMap = mapOf(
        "currentUser" to resolver { user(ctx.user) },
        "pet" to resolver { pet(myPet(it.argument("id"))) },
        "strangerPet" to resolver { env ->
            store.pets.find { it.id == env.argument("id") }?.takeIf(::visible)?.let(::stranger)
        },
        "device" to resolver { env ->
            store.devices[env.argument("moduleId")]
                ?.takeIf { device -> device.pet.let { it == null || ctx.user in it.household.roles } }
                ?.let(::device)
        },
        "chargingBase" to resolver { base(myBase(it.argument("baseId"))) },
        "assignedChargingBase" to resolver { base(myBase(it.argument("baseId"))) },
        "checkChargingBaseAssignable" to resolver { env ->
            val assignable = store.bases[env.argument("baseId")]
                ?.let { it.household == null || it.household in mine() }
                ?: false
            typed("ChargingBaseAssignable", "assignable" to assignable)
        },
        "checkDeviceAssignable" to resolver { env ->
            val assignable = store.devices[env.argument("moduleId")]
                ?.let { device -> device.pet.let { it == null || ctx.user in it.household.roles } }
                ?: false
            typed("DeviceAssignable", "assignable" to assignable)
        },
        "photo" to resolver { env ->
            store.photos[env.argument("id")]
                ?.takeIf { photo -> photo.pet?.let(::visible) ?: (photo.uploader == ctx.user) }
                ?.let(::photo)
        },
        "pack" to resolver { env -> store.packs.find { it.id == env.argument("id") }?.let { pack(it) } },
        "packMemberFeed" to resolver { env ->
            val pack = store.packs.find { it.id == env.argument("packId") } ?: fail("Unknown pack")
            val filter = env.argument<String>("packAgeFilter")
            val ranked = order(pack, filter, now).map { it.first }
            val all = ranked + store.pets.filter { member(pack, it) && ageOk(it, filter) && it !in ranked }
            val around = env.argument<String?>("adjacentPetId")?.let { id -> all.indexOfFirst { it.id == id } } ?: -1
            val instruction = env.argument<JsonMap?>("pagingInstruction")
                ?: if (around > 5) mapOf("cursor" to "${around - 5}", "direction" to "BACKWARD") else null
            val (part, info) = page(all, instruction, 20)
            val members = part.map { pet ->
                val petRanking = if (pet in ranked) ranking(pack, pet, filter) else null
                typed("PackMember", "pet" to stranger(pet), "ranking" to petRanking)
            }
            typed("PackMemberFeed", "members" to members, "pageInfo" to info)
        },
        "browsePopularPacks" to resolver { env ->
            val packs = store.packs
                .filter { it.category == env.argument("category") }
                .sortedByDescending { pack -> store.pets.count { member(pack, it) } }
            packFeed(packs, env, env.argument<Int?>("limit") ?: 20)
        },
        "searchPacks" to resolver { env ->
            val packs = store.packs.filter {
                it.category == env.argument("category") && it.name.contains(env.argument<String>("query").trim(), true)
            }
            packFeed(packs, null, 50)
        },
        "suggestedPacks" to resolver {
            val packs = acting()?.let { actingPet ->
                store.packs
                    .filter { !member(it, actingPet) && (it.city == null || it.city == city(actingPet)) }
                    .map { pack(it) }
            }
            typed("SuggestedPacksResult", "packs" to packs.orEmpty())
        },
        "searchFiHandle" to resolver { env ->
            val query = env.argument<String?>("query").orEmpty().trim().removePrefix("@")
            val pets = store.pets
                .filter {
                    visible(it) &&
                        query.isNotEmpty() &&
                        (it.fiHandle?.contains(query, true) == true || it.name.contains(query, true))
                }
                .take(20)
                .map(::stranger)
            typed("SearchFiHandleResult", "pets" to pets)
        },
        "suggestedPets" to resolver { env ->
            val categories = env.argument<List<String>?>("categoryTypes") ?: listOf("NEARBY_PET", "CONTACTS")
            typed("SuggestedPetResult", "suggestionCategories" to categories.map { suggestions(it) })
        },
        "stepCountDistribution" to resolver { env -> distribution(env.argument("breedId"), env.argument("ageRange")) },
        "availableSubscriptionOptions" to resolver { store.plans.map(::plan) },
        "previewSubscription" to resolver { env ->
            preview(env.input()).let { (price, tax, gift) ->
                typed(
                    "PreviewSubscriptionResult",
                    "taxInCents" to tax,
                    "totalInCents" to maxOf(0, price + tax - gift),
                    "giftCardAmountInCents" to gift
                )
            }
        },
        "forwardGeocode" to resolver { env ->
            val words = env.argument<String>("partialAddress")
                .lowercase()
                .split(Regex("[^\\p{L}\\p{N}]+"))
                .filter { it.isNotEmpty() }
            val near = env.argument<JsonMap?>("proximity")
            store.seed.list("addresses")
                .filter { address ->
                    val text = "${address.string("address")} ${address.string("cityState")}".lowercase()
                    words.all { word -> text.contains(word) }
                }
                .sortedBy { address ->
                    near?.let {
                        meters(
                            it.double("latitude"),
                            it.double("longitude"),
                            address.double("lat"),
                            address.double("lon")
                        )
                    } ?: 0.0
                }
                .take(5)
                .map { address ->
                    typed(
                        "ForwardGeocodeResult",
                        "address" to address.string("address"),
                        "cityState" to address.string("cityState"),
                        "position" to position(address.double("lat"), address.double("lon"))
                    )
                }
        },
        "reverseGeocode" to resolver { env ->
            env.argument<JsonMap>("position").let {
                val address = nearest(it.double("latitude"), it.double("longitude"), 1000.0)?.string("address")
                typed("ReverseGeocodeResult", "address" to address)
            }
        },
        "instagramUser" to resolver { env ->
            store.igTokens[env.argument("token")] ?: fail("Invalid token")
            typed(
                "InstagramUser",
                "mediaFeed" to resolver { feedEnv ->
                    val from = feedEnv.argument<String?>("after")?.toIntOrNull() ?: 0
                    val part = store.external.drop(from).take(12)
                    typed(
                        "InstagramMediaFeed",
                        "items" to part.map {
                            typed(
                                "InstagramMediaItem",
                                "id" to it.id,
                                "mediaUrl" to mediaUrl(it),
                                "timestamp" to it.date
                            )
                        },
                        "nextCursor" to (from + part.size).takeIf { it < store.external.size }?.toString()
                    )
                }
            )
        },
        "clientUrls" to resolver {
            val pages = listOf(
                "helpCenterBaseConnectivityImprovement",
                "helpCenterBaseTroubleshooting",
                "helpCenterBatteryImprovement",
                "helpCenterLteGpsConnectivityInfo"
            )
            typed("ClientUrls", *pages.map { it to "${ctx.url}/help/$it" }.toTypedArray())
        },
        "allBreeds" to resolver { store.breeds.map { breed(it.string("id")) } }
    ) + mutations()

    fun suggestions(type: String): JsonMap {
        val actingPet = acting()
        val skip = store.petsOf(ctx.user).toSet() +
            store.follows.filter { it.follower == actingPet }.map { it.followed }
        val suggested: List<Pair<Pet, String>> = if (type == "CONTACTS") {
            val emails = ctx.user.contacts.flatMap { contact ->
                (contact["emails"] as List<*>?).orEmpty()
                    .map { it.toString().lowercase() to contact.string("givenName") }
            }
            val phones = ctx.user.contacts.flatMap { contact ->
                (contact["phoneNumbers"] as List<*>?).orEmpty()
                    .map { it.toString().filter(Char::isDigit).takeLast(10) to contact.string("givenName") }
            }
            store.pets.filter { visible(it) && it !in skip }.mapNotNull { pet ->
                pet.household.roles.keys.firstNotNullOfOrNull { householdUser ->
                    val contact = emails.find { it.first == householdUser.email.lowercase() }
                        ?: phones.find {
                            householdUser.phone != null &&
                                it.first == householdUser.phone!!.filter(Char::isDigit).takeLast(10)
                        }
                    contact?.let { pet to "${it.second ?: householdUser.firstName}'s dog, from your contacts" }
                }
            }
        } else {
            val here = actingPet?.let(::home)
                ?: mine().firstNotNullOfOrNull { household ->
                    store.places.find { it.household == household }?.let { it.lat to it.lon }
                }
            if (here == null) {
                emptyList()
            } else {
                store.pets.filter { visible(it) && it !in skip }.mapNotNull { pet ->
                    home(pet)
                        ?.let { meters(here.first, here.second, it.first, it.second) }
                        ?.takeIf { it <= 50000 }
                        ?.let { pet to "Lives ${"%.1f".format(Locale.US, it / 1609.34)} miles away" }
                }
            }
        }
        return typed(
            "SuggestedPetFeed",
            "type" to type,
            "suggestedPets" to suggested.map {
                typed("SuggestedPet", "strangerPet" to stranger(it.first), "suggestionContextString" to it.second)
            }
        )
    }

    fun distribution(breedId: String?, age: String?): JsonMap? {
        val dailySteps = store.pets
            .filter { (breedId == null || it.breedId == breedId) && (age == null || ageRange(it) == age) }
            .flatMap { pet -> dailyTotals(pet).takeLast(31).dropLast(1).map { it.second }.filter { it > 0 } }
        if (dailySteps.isEmpty()) return null
        val bucketSize = 2000
        val buckets = (0..dailySteps.maxOrNull()!! / bucketSize).map { bucket ->
            bucket * bucketSize to dailySteps.count { it / bucketSize == bucket }
        }
        var below = 0
        return typed(
            "StepCountDistribution",
            "averageStepCount" to dailySteps.average().toInt(),
            "bucketSize" to bucketSize,
            "buckets" to buckets.map { (steps, count) ->
                below += count
                typed(
                    "StepCountDistributionBucket",
                    "steps" to steps,
                    "percentage" to 100.0 * count / dailySteps.size,
                    "percentile" to 100 * below / dailySteps.size
                )
            }
        )
    }

    fun preview(input: JsonMap): Triple<Int, Int, Int> {
        val plan = store.plans.find { it.string("sku") == input.string("sku") }
            ?: fail("Unknown plan ${input.string("sku")}")
        val price = plan.int("priceInCents")
        val gift = input.map("redeemGiftCard").string("redemptionCode")
            ?.let { code ->
                store.seed.map("giftCards")[code]?.let { (it as Number).toInt() } ?: fail("Unknown gift card")
            }
            ?: 0
        return Triple(price, Math.round(price * store.seed.double("taxRate")).toInt(), gift)
    }

    fun newCode() = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[Random.nextInt(32)] }.joinToString("")
}
