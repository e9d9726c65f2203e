// Stand-in for the app's server: the GraphQL mutations, changing the Store. A collar's own reports arrive in
// submitReports.moduleRequest as
// {"reports":[{"date","steps","duration","lat","lon","accuracy","gps","ssid","baseId","cell","battery"}]}
// (date required); moduleResponse carries its settings back.
package stubs.server

import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit

@Suppress("UNCHECKED_CAST")
fun <T> JsonMap.ifHas(key: String, set: (T) -> Unit) {
    if (containsKey(key)) set(this[key] as T)
}

fun locFrom(location: JsonMap, user: User) = Loc(
    location["date"] as Instant,
    location.map("position").double("latitude"),
    location.map("position").double("longitude"),
    location["horizontalAccuracy"] as Double?,
    "USER",
    ssid = location.string("connectedToSsid") ?: location.map("connectedWifiInput").string("ssid"),
    user = user
)

fun Api.mutations(): JsonMap = mapOf(
    "registerHandset" to resolver { env ->
        ctx.user.handsets += env.input().string("deviceToken")!!
        typed("Handset", "id" to "handset-${ctx.user.id}-${ctx.user.handsets.size}")
    },
    "updateUser" to resolver { env ->
        val input = env.input()
        val user = store.users.find { it.id == input["subjectId"] }
            ?.takeIf { it == ctx.user || ctx.user.staff }
            ?: fail("Unknown user")
        input.ifHas<String?>("firstName") { user.firstName = it ?: user.firstName }
        input.ifHas<String?>("lastName") { user.lastName = it }
        input.ifHas<String?>("phoneNumber") { user.phone = it }
        input.ifHas<String?>("email") { email ->
            if (email != null && store.user(email).let { it != null && it != user }) {
                fail("Email already in use")
            } else if (email != null) {
                user.email = email.trim()
            }
        }
        user(user)
    },
    "setUserLocation" to resolver { env ->
        ctx.user.lastLoc = locFrom(env.input(), ctx.user)
        user(ctx.user)
    },
    "setFiNewsNotificationsEnabled" to resolver { env ->
        if (env.argument<String>("userId") != ctx.user.id) fail("Unknown user")
        ctx.user.news = env.argument("fiNewsNotificationsEnabled")
        user(ctx.user)
    },
    "requestVerificationCode" to resolver { env ->
        val code = (100000..999999).random().toString()
        ctx.user.pendingCode = env.input().string("phoneNumber")!! to code
        println("[stub server] verification code for ${ctx.user.pendingCode!!.first}: $code")
        user(ctx.user)
    },
    "updatePhoneNumber" to resolver { env ->
        val input = env.input()
        if (ctx.user.pendingCode != input.string("phoneNumber")!! to input.string("verificationCode")!!.trim()) {
            fail("Wrong verification code")
        }
        ctx.user.phone = input.string("phoneNumber")
        ctx.user.pendingCode = null
        user(ctx.user)
    },
    "uploadContacts" to resolver { env ->
        ctx.user.contacts.run {
            clear()
            addAll(env.argument<JsonMap>("uploadContactInputs").list("contacts"))
        }
        true
    },
    "inviteUserToHousehold" to resolver { env ->
        val input = env.input()
        val household = myHousehold(input.map("householdInvite")["householdId"]).also { owner(it) }
        val invite = Invite(
            newCode(),
            household,
            input.map("householdInvite").string("role")!!,
            input.string("phoneNumber")!!,
            input.string("firstName"),
            input.string("lastName"),
            now.plus(Duration.ofDays(7))
        )
        household.invites += invite
        val pets = store.pets
            .filter { it.household == household }
            .joinToString(" and ") { it.name }
            .ifEmpty { "our dog" }
        val invitedPhone = invite.phone.filter(Char::isDigit).takeLast(10)
        val invited = store.users.find { user -> user.phone?.filter(Char::isDigit)?.takeLast(10) == invitedPhone }
        if (invited != null) {
            household.roles.putIfAbsent(invited, invite.role)
            invite.state = "ACCEPTED"
        }
        val message = "${ctx.user.firstName} invited you to help look after $pets. " +
            "Install the app and join with code ${invite.code}: fi://join?code=${invite.code}"
        typed(
            "InviteUserToHouseholdResult",
            "household" to household(household),
            "inviteMessage" to message,
            "user" to invited?.let { householdUser(it, invite.role) }
        )
    },
    "acceptUserInvite" to resolver { env ->
        val code = env.input().string("inviteCode")!!.trim()
        val invite = store.households
            .flatMap { it.invites }
            .find { it.code.equals(code, true) && inviteState(it) == "OUTSTANDING" }
            ?: fail("Invalid invite code")
        invite.state = "ACCEPTED"
        invite.household.roles.putIfAbsent(ctx.user, invite.role)
        typed("AcceptUserInviteResult", "household" to household(invite.household))
    },
    "revokeUserInvite" to resolver { env ->
        val invite = mine().flatMap { it.invites }.find { it.code == env.input().string("inviteCode") }
            ?: fail("Unknown invite")
        owner(invite.household)
        invite.state = "REVOKED"
        typed("RevokeUserInviteResult", "household" to household(invite.household))
    },
    "removeUserFromHousehold" to resolver { env ->
        val input = env.input()
        val household = myHousehold(input["householdId"])
        val member = household.roles.keys.find { it.id == input["userId"] } ?: fail("Unknown user")
        if (member != ctx.user) owner(household)
        household.roles.remove(member)
        typed("RemoveUserFromHouseholdResult", "household" to household(household))
    },
    "setUserRoleInHousehold" to resolver { env ->
        val input = env.input()
        val household = myHousehold(input["householdId"]).also { owner(it) }
        val member = household.roles.keys.find { it.id == input["userId"] } ?: fail("Unknown user")
        household.roles[member] = input.string("role")!!
        typed("SetUserRoleInHouseholdResult", "userHousehold" to userHousehold(member, household))
    },
    "setSocialOptedOut" to resolver { env ->
        myHousehold(env.argument("householdId")).also { it.optedOut = env.argument("socialOptedOut") }.let(::household)
    },
    "createPet" to resolver { env ->
        val input = env.input()
        val household = input["householdId"]?.let(::myHousehold)
            ?: mine().firstOrNull { it.roles[ctx.user] == "OWNER" }
            ?: fail("No household")
        val pet = Pet(store.newId("pet"), household, input.string("name")!!.trim(), now)
        pet.gender = input.string("gender")!!
        pet.purebred = input.boolean("isPurebred") == true
        pet.breedId = input.string("breedId")
        pet.year = input.int("birthYear")
        pet.month = input["birthMonth"] as Int?
        pet.day = input["birthDay"] as Int?
        pet.weight = input.double("weightKg")
        store.pets += pet
        pet(pet)
    },
    "updatePet" to resolver { env ->
        val input = env.input()
        val pet = myPet(input["id"])
        input.ifHas<String?>("name") { pet.name = it ?: pet.name }
        input.ifHas<String?>("gender") { pet.gender = it ?: pet.gender }
        input.ifHas<String?>("breedId") { pet.breedId = it }
        input.ifHas<Boolean?>("isIncludedInRanking") { pet.ranked = it ?: pet.ranked }
        input.ifHas<Boolean?>("isPurebred") { pet.purebred = it ?: pet.purebred }
        input.ifHas<Int?>("yearOfBirth") { pet.year = it ?: pet.year }
        input.ifHas<Int?>("monthOfBirth") { pet.month = it }
        input.ifHas<Int?>("dayOfBirth") { pet.day = it }
        input.ifHas<Double?>("weight") { pet.weight = it ?: pet.weight }
        input.ifHas<String?>("firstPhotoId") { id ->
            pet.photo = store.photos[id]?.takeIf { it.pet == pet } ?: pet.photo
        }
        input.ifHas<String?>("fiHandle") { value ->
            val handle = value?.trim()?.removePrefix("@")?.takeIf { it.isNotEmpty() }
            if (handle != null && store.pets.any { it != pet && it.fiHandle.equals(handle, true) }) {
                fail("The handle @$handle is taken")
            }
            pet.fiHandle = handle
        }
        pet(pet)
    },
    "removePet" to resolver { env ->
        val pet = myPet(env.argument("petId"))
        owner(pet.household)
        store.pets -= pet
        store.devices.values.filter { it.pet == pet }.forEach { it.pet = null }
        store.follows.removeAll { it.follower == pet || it.followed == pet }
        true
    },
    "removePetInstagramHandle" to resolver { env ->
        myPet(env.argument("subjectId")).also { pet ->
            pet.instagram = null
            store.igTokens.values.removeAll { it == pet }
        }.let(::pet)
    },
    "setStepGoalForPet" to resolver { env ->
        val pet = myPet(env.input()["petId"])
        pet.stepGoal = env.input().int("dailyStepGoal").takeIf { it > 0 } ?: fail("The goal must be above zero")
        typed("SetStepGoalForPetResult", "pet" to pet(pet))
    },
    "updatePetAlertPreferences" to resolver { env ->
        val input = env.input()
        val pet = myPet(input["petId"])
        input.ifHas<Boolean?>("alertsEnabled") { pet.alertsOn = it ?: pet.alertsOn }
        input.ifHas<String?>("notificationMode") { pet.alertMode = it ?: pet.alertMode }
        input.ifHas<Int?>("numMinutesForOfflineNotification") { pet.offlineMinutes = it }
        input.list("changeSettings").forEach { change ->
            val (push, sms) = pet.alerts[change.string("settingType")!!] ?: (true to false)
            pet.alerts[change.string("settingType")!!] =
                (change.boolean("pushEnabled") ?: push) to (change.boolean("smsEnabled") ?: sms)
        }
        pet(pet)
    },
    "addPetPhoto" to resolver { env ->
        val input = env.input()
        val pet = myPet(input["petId"])
        val photo = store.photos[input["photoId"]]
            ?.takeIf { it.pet == null && it.uploader == ctx.user || it.pet == pet }
            ?: fail("Unknown photo")
        photo.pet = pet
        input.map("updates").let { updates ->
            updates.ifHas<String?>("caption") { photo.caption = it }
            updates.ifHas<Boolean?>("isCommunityPhoto") { photo.community = it == true }
        }
        if (pet.photo == null || input["setAsDefaultPhoto"] == true) pet.photo = photo
        pet(pet)
    },
    "setPetPrimaryPhoto" to resolver { env ->
        val pet = myPet(env.input()["petId"])
        pet.photo = store.photos[env.input()["photoId"]]?.takeIf { it.pet == pet } ?: fail("Unknown photo")
        pet(pet)
    },
    "removePhoto" to resolver { env ->
        val photo = store.photos[env.argument("photoId")]
            ?.takeIf { it.pet?.let { pet -> ctx.user in pet.household.roles } ?: (it.uploader == ctx.user) }
            ?: fail("Unknown photo")
        store.photos.remove(photo.id)
        store.comments.values.removeAll { it.photo == photo }
        photo.pet?.let { pet -> if (pet.photo == photo) pet.photo = store.photos.values.lastOrNull { it.pet == pet } }
        true
    },
    "createImageFromUrl" to resolver { env ->
        val source = env.argument<String>("url")
            .takeIf { it.startsWith("${ctx.url}/media/") }
            ?.let { store.photos[it.substringAfterLast('/').substringBefore('?')] }
            ?: fail("Cannot fetch that image")
        val photo = store.photo(now)
        photo.bytes = source.bytes
        photo.type = source.type
        photo.color = source.color
        photo.externalName = source.externalName
        photo.link = env.argument("url")
        photo.uploader = ctx.user
        photo.user = if (source.externalName == null) ctx.user else null
        typed("CreateImageFromUrlResult", "photoId" to photo.id)
    },
    "setPhotoLiked" to resolver { env ->
        val liker = env.argument<String?>("actingPetId")?.let(::myPet) ?: actor()
        val photo = store.photos[env.argument("photoId")] ?: fail("Unknown photo")
        if (env.argument("liked")) photo.likes.putIfAbsent(liker.id, now) else photo.likes.remove(liker.id)
        photo(photo)
    },
    "addPhotoComment" to resolver { env ->
        val photo = store.photos[env.argument("photoId")]?.takeIf { it.pet != null } ?: fail("Unknown photo")
        val text = env.argument<String>("comment").trim().ifEmpty { fail("Empty comment") }
        Comment(store.newId("comment"), photo, actor(), ctx.user, text, now).also { store.comments[it.id] = it }
        typed("AddPhotoCommentResult", "photo" to photo(photo))
    },
    "deleteComment" to resolver { env ->
        val comment = store.comments[env.argument("commentId")]
            ?.takeIf { it.user == ctx.user || ctx.user in it.photo.pet!!.household.roles }
            ?: fail("Unknown comment")
        comment.deleted = true
        true
    },
    "addCommentComplaint" to resolver { env ->
        (store.comments[env.argument("commentId")] ?: fail("Unknown comment")).hidden = true
        true
    },
    "setArticleLiked" to resolver { env ->
        val article = store.articles.find { it.string("id") == env.argument("articleId") } ?: fail("Unknown article")
        if (env.argument("liked")) {
            ctx.user.likedArticles += article.string("id")!!
        } else {
            ctx.user.likedArticles -= article.string("id")!!
        }
        article(article)
    },
    "setPetFollowed" to resolver { env ->
        val actingPet = actor()
        val pet = petById(env.argument("petId")).takeIf { it != actingPet && visible(it) }
            ?: fail("Cannot follow that dog")
        if (!env.argument<Boolean>("followed")) {
            store.follows.removeAll { it.follower == actingPet && it.followed == pet }
        } else if (
            store.follows.none { it.follower == actingPet && it.followed == pet } &&
            pet.id to actingPet.id !in store.blocks
        ) {
            store.follows += Follow(actingPet, pet, now)
        }
        stranger(pet)
    },
    "setPetBlocked" to resolver { env ->
        val actingPet = actor()
        val pet = petById(env.argument("petId"))
        if (env.argument("blocked")) {
            store.blocks += actingPet.id to pet.id
            store.follows.removeAll {
                it.follower == actingPet && it.followed == pet || it.follower == pet && it.followed == actingPet
            }
        } else {
            store.blocks -= actingPet.id to pet.id
        }
        stranger(pet)
    },
    "setWalkLiked" to resolver { env ->
        val (pet, walk) = walkById(env.argument("walkId"))
        val claps = store.claps.getOrPut(walk.id) { mutableMapOf() }
        if (env.argument("liked")) claps.putIfAbsent(actor().id, now) else claps.remove(actor().id)
        strangerWalk(pet, walk)
    },
    "joinPack" to resolver { env ->
        val pet = myPet(env.argument("petId"))
        val pack = store.packs.find { it.id == env.argument("packId") } ?: fail("Unknown pack")
        if (pack.city != null && city(pet) != pack.city) fail("Only dogs living in ${pack.city} can join")
        pack.left -= pet.id
        pack.joined[pet.id] = now
        pack(pack, pet)
    },
    "leavePack" to resolver { env ->
        val pet = myPet(env.argument("petId"))
        val pack = store.packs.find { it.id == env.argument("packId") }?.takeIf { !it.allDogs }
            ?: fail("Cannot leave that pack")
        pack.joined -= pet.id
        pack.left += pet.id
        pack(pack, pet)
    },
    "assignDevice" to resolver { env ->
        val device = myDevice(env.argument("moduleId"))
        val pet = myPet(env.argument("petId"))
        store.devices.values.filter { it.pet == pet }.forEach { it.pet = null }
        device.pet = pet
        pet(pet)
    },
    "unassignDevice" to resolver { env ->
        val pet = myPet(env.argument("petId"))
        myDevice(env.argument("moduleId")).takeIf { it.pet == pet }?.pet = null
        pet(pet)
    },
    "setDeviceLed" to resolver { env ->
        val device = myDevice(env.argument("moduleId"))
        led(env.argument("ledColorCode")) ?: fail("Unknown light colour")
        device.led = env.argument("ledColorCode")
        device(device)
    },
    "updateDeviceOperationParams" to resolver { env ->
        val input = env.input()
        val device = myDevice(input["moduleId"])
        input.ifHas<String?>("mode") { device.mode = it ?: device.mode }
        input.ifHas<Boolean?>("ledEnabled") {
            device.ledOn = it ?: device.ledOn
            device.ledOffAt = if (it == true) now.plus(Duration.ofHours(1)) else null
        }
        device(device)
    },
    "submitReports" to resolver { env -> submit(env) },
    "assignChargingBase" to resolver { env ->
        val base = store.bases[env.argument("baseId")]
            ?.takeIf { it.household == null || it.household in mine() }
            ?: fail("Unknown base")
        base.household = myHousehold(env.argument("householdId"))
        base.updated = now
        base(base)
    },
    "unassignChargingBase" to resolver { env ->
        myBase(env.argument("baseId")).household = null
        true
    },
    "updateChargingBase" to resolver { env ->
        val base = myBase(env.argument("baseId"))
        val input = env.input()
        input.ifHas<String?>("name") { base.name = it ?: base.name }
        input.ifHas<JsonMap?>("position") {
            it?.let { position ->
                base.lat = position.double("latitude")
                base.lon = position.double("longitude")
                base.accurate = true
            }
        }
        base.updated = now
        base(base)
    },
    "reportChargingBaseAtPosition" to resolver { env ->
        val base = myBase(env.argument("serialNumber"))
        val accuracy = env.argument<Double>("horizontalAccuracy")
        if (!base.accurate || accuracy <= 50) {
            env.argument<JsonMap>("position").let {
                base.lat = it.double("latitude")
                base.lon = it.double("longitude")
                base.accurate = accuracy <= 50
                base.updated = now
            }
        }
        true
    },
    "addWifiCredentials" to resolver { env ->
        val input = env.input()
        val household = myHousehold(input["householdId"])
        val credentials = input.map("credentials")
        household.wifi.removeAll { it.ssid == credentials.string("ssid") }
        if (household.wifi.size >= store.seed.int("maximumNetworkCount")) {
            fail("At most ${store.seed.int("maximumNetworkCount")} networks")
        }
        household.wifi += Wifi(
            credentials.string("ssid")!!,
            credentials.string("psk"),
            credentials.boolean("isHidden") == true,
            input.map("position").double("latitude"),
            input.map("position").double("longitude")
        )
        typed("ModifyWifiCredentialResult", "hash" to hash(credentialPack(household)))
    },
    "removeWifiCredentials" to resolver { env ->
        val household = myHousehold(env.input()["householdId"])
        if (!household.wifi.removeAll { it.ssid == env.input().string("ssid") }) fail("Unknown network")
        typed("ModifyWifiCredentialResult", "hash" to hash(credentialPack(household)))
    },
    "updateWifiNetwork" to resolver { env ->
        val input = env.input()
        val network = myHousehold(input["householdId"]).wifi.find { it.ssid == input.string("ssid") }
            ?: fail("Unknown network")
        network.lat = input.map("position").double("latitude")
        network.lon = input.map("position").double("longitude")
        typed("WifiNetwork", "ssid" to network.ssid, "position" to position(network.lat, network.lon))
    },
    "createPlace" to resolver { env ->
        val input = env.input()
        val household = input["householdId"]?.let(::myHousehold) ?: mine().firstOrNull() ?: fail("No household")
        store.places
            .find {
                it.household == household &&
                    it.name == input.string("name") &&
                    input.boolean("ignoreIfAlreadyExists") == true
            }
            ?.let { return@resolver place(it) }
        val place = Place(store.newId("place"), household, input.string("name")!!).also { store.places += it }
        applyPlace(place, input)
        place(place)
    },
    "updatePlace" to resolver { env ->
        val input = env.input()
        val place = store.places.find { it.id == input["subjectId"] && it.household in mine() } ?: fail("Unknown place")
        input.ifHas<String?>("name") { place.name = it ?: place.name }
        applyPlace(place, input)
        place(place)
    },
    "removePlace" to resolver { env ->
        store.places.removeAll { it.id == env.argument("id") && it.household in mine() } || fail("Unknown place")
    },
    "createBillingAccount" to resolver { env ->
        val user = ctx.user
        user.billing = user.billing ?: Billing("account-${user.id}")
        env.input().ifHas<JsonMap?>("address") { user.billing!!.address = it }
        billing(user)
    },
    "updateBillingAccount" to resolver { env ->
        val user = ctx.user
        val billing = user.billing ?: Billing("account-${user.id}").also { user.billing = it }
        env.input().ifHas<JsonMap?>("address") { billing.address = it ?: billing.address }
        env.input().ifHas<JsonMap?>("billingInfo") { billing.token = it?.string("token") }
        billing(user)
    },
    "purchaseSubscription" to resolver { env ->
        val input = env.input()
        val device = myDevice(input["moduleId"])
        val household = device.pet?.household ?: fail("The collar is not on a dog")
        preview(input)
        if (!household.paid) fail("Payment declined")
        val subscriptionId = store.newId("subscription")
        device.sub = Sub(subscriptionId, store.plans.first { it.string("sku") == input.string("sku") }, now)
        device(device)
    }
)

fun Api.applyPlace(place: Place, input: JsonMap) {
    input.ifHas<String?>("address") { place.address = it }
    input.ifHas<String?>("type") { place.type = it ?: place.type }
    input.ifHas<Double?>("radius") { place.radius = it ?: place.radius }
    input.ifHas<JsonMap?>("position") {
        it?.let { position ->
            place.lat = position.double("latitude")
            place.lon = position.double("longitude")
        }
    }
    input.ifHas<List<JsonMap>?>("coordinates") { coordinates ->
        place.coords = coordinates?.map { it.double("latitude") to it.double("longitude") }
        if (coordinates != null && coordinates.isNotEmpty() && !input.containsKey("position")) {
            place.lat = coordinates.map { it.double("latitude") }.average()
            place.lon = coordinates.map { it.double("longitude") }.average()
        }
    }
}

fun Api.submit(env: Env): JsonMap {
    val device = myDevice(env.argument("moduleId"))
    val pet = device.pet ?: fail("The collar is not on a dog")
    env.argument<List<JsonMap>?>("activityInput")?.forEach {
        pet.steps += Steps(it["date"] as Instant, it.int("steps"), it.double("duration"))
    }
    val phoneLocs = env.argument<List<JsonMap>?>("locationInput").orEmpty().map { locFrom(it, ctx.user) }
    pet.locs += phoneLocs
    if (phoneLocs.isEmpty() && !env.argument<List<JsonMap>?>("mobilityInput").isNullOrEmpty()) {
        ctx.user.lastLoc?.let { pet.locs += Loc(now, it.lat, it.lon, it.acc, "USER", user = ctx.user) }
    }
    var docked = false
    val request = env.argument<String?>("moduleRequest")
    val reports = request
        ?.let {
            runCatching { store.gson.fromJson<JsonMap>(it, Map::class.java).list("reports") }
                .getOrElse { fail("Unreadable module request") }
        }
        .orEmpty()
    reports.forEach { report ->
        val date = Instant.parse(report.string("date"))
        report["steps"]?.let {
            pet.steps += Steps(date, (it as Number).toInt(), (report["duration"] as Number?)?.toDouble() ?: 60.0)
        }
        val base = report.string("baseId")?.takeIf { store.bases[it]?.household == pet.household }
        docked = docked || base != null
        if (report["lat"] != null) {
            val via = when {
                base != null -> "BASE"
                report.string("ssid") != null -> "WIFI"
                report["gps"] == true -> "GPS"
                else -> "MOBILE"
            }
            pet.locs += Loc(
                date,
                report.double("lat"),
                report.double("lon"),
                (report["accuracy"] as Number?)?.toDouble(),
                via,
                ssid = report.string("ssid"),
                base = base,
                cell = (report["cell"] as Number?)?.toInt(),
                battery = (report["battery"] as Number?)?.toInt()
            )
        }
    }
    pet.steps.sortBy { it.date }
    pet.locs.sortBy { it.date }
    val response = request?.let {
        val settings = mapOf(
            "accepted" to reports.size,
            "time" to now.truncatedTo(ChronoUnit.MILLIS).toString(),
            "ledColorCode" to device.led,
            "ledEnabled" to device.ledOn,
            "mode" to device.mode
        )
        store.gson.toJson(settings)
    }
    return typed("SubmitReportsResult", "moduleResponse" to response, "shouldDisconnectFromModule" to docked)
}
