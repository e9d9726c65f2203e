// Stand-in for the app's server: the GraphQL mutations, changing the Store. A collar's own reports arrive in submitReports.moduleRequest as
// {"reports":[{"date","steps","duration","lat","lon","accuracy","gps","ssid","baseId","cell","battery"}]} (date required); moduleResponse carries its settings back.
package stubs.server

import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit

@Suppress("UNCHECKED_CAST")
fun <T> M.ifHas(k: String, set: (T) -> Unit) { if (containsKey(k)) set(this[k] as T) }

fun locFrom(l: M, user: User) = Loc(l["date"] as Instant, l.m("position").d("latitude"), l.m("position").d("longitude"), l["horizontalAccuracy"] as Double?, "USER",
    ssid = l.s("connectedToSsid") ?: l.m("connectedWifiInput").s("ssid"), user = user)

fun Api.mutations(): M = mapOf(
    "registerHandset" to f { e -> ctx.user.handsets += e.input().s("deviceToken")!!; obj("Handset", "id" to "handset-${ctx.user.id}-${ctx.user.handsets.size}") },
    "updateUser" to f { e ->
        val i = e.input()
        val u = store.users.find { it.id == i["subjectId"] }?.takeIf { it == ctx.user || ctx.user.staff } ?: fail("Unknown user")
        i.ifHas<String?>("firstName") { u.firstName = it ?: u.firstName }
        i.ifHas<String?>("lastName") { u.lastName = it }
        i.ifHas<String?>("phoneNumber") { u.phone = it }
        i.ifHas<String?>("email") { v -> if (v != null && store.user(v).let { it != null && it != u }) fail("Email already in use") else if (v != null) u.email = v.trim() }
        user(u)
    },
    "setUserLocation" to f { e -> ctx.user.lastLoc = locFrom(e.input(), ctx.user); user(ctx.user) },
    "setFiNewsNotificationsEnabled" to f { e ->
        if (e.a<String>("userId") != ctx.user.id) fail("Unknown user")
        ctx.user.news = e.a("fiNewsNotificationsEnabled")
        user(ctx.user)
    },
    "requestVerificationCode" to f { e ->
        val code = (100000..999999).random().toString()
        ctx.user.pendingCode = e.input().s("phoneNumber")!! to code
        println("[stub server] verification code for ${ctx.user.pendingCode!!.first}: $code")
        user(ctx.user)
    },
    "updatePhoneNumber" to f { e ->
        val i = e.input()
        if (ctx.user.pendingCode != i.s("phoneNumber")!! to i.s("verificationCode")!!.trim()) fail("Wrong verification code")
        ctx.user.phone = i.s("phoneNumber")
        ctx.user.pendingCode = null
        user(ctx.user)
    },
    "uploadContacts" to f { e -> ctx.user.contacts.run { clear(); addAll(e.a<M>("uploadContactInputs").l("contacts")) }; true },
    "inviteUserToHousehold" to f { e ->
        val i = e.input()
        val h = myHousehold(i.m("householdInvite")["householdId"]).also { owner(it) }
        val inv = Invite(newCode(), h, i.m("householdInvite").s("role")!!, i.s("phoneNumber")!!, i.s("firstName"), i.s("lastName"), now.plus(Duration.ofDays(7)))
        h.invites += inv
        val pets = store.pets.filter { it.household == h }.joinToString(" and ") { it.name }.ifEmpty { "our dog" }
        val invited = store.users.find { u -> u.phone?.filter(Char::isDigit)?.takeLast(10) == inv.phone.filter(Char::isDigit).takeLast(10) }
        if (invited != null) {
            h.roles.putIfAbsent(invited, inv.role)
            inv.state = "ACCEPTED"
        }
        obj("InviteUserToHouseholdResult", "household" to household(h),
            "inviteMessage" to "${ctx.user.firstName} invited you to help look after $pets. Install the app and join with code ${inv.code}: fi://join?code=${inv.code}",
            "user" to invited?.let { obj("HouseholdUser", "userId" to it.id, "role" to inv.role, "email" to it.email, "firstName" to it.firstName, "lastName" to it.lastName, "phoneNumber" to it.phone) })
    },
    "acceptUserInvite" to f { e ->
        val code = e.input().s("inviteCode")!!.trim()
        val inv = store.households.flatMap { it.invites }.find { it.code.equals(code, true) && inviteState(it) == "OUTSTANDING" } ?: fail("Invalid invite code")
        inv.state = "ACCEPTED"
        inv.household.roles.putIfAbsent(ctx.user, inv.role)
        obj("AcceptUserInviteResult", "household" to household(inv.household))
    },
    "revokeUserInvite" to f { e ->
        val inv = mine().flatMap { it.invites }.find { it.code == e.input().s("inviteCode") } ?: fail("Unknown invite")
        owner(inv.household)
        inv.state = "REVOKED"
        obj("RevokeUserInviteResult", "household" to household(inv.household))
    },
    "removeUserFromHousehold" to f { e ->
        val i = e.input()
        val h = myHousehold(i["householdId"])
        val u = h.roles.keys.find { it.id == i["userId"] } ?: fail("Unknown user")
        if (u != ctx.user) owner(h)
        h.roles.remove(u)
        obj("RemoveUserFromHouseholdResult", "household" to household(h))
    },
    "setUserRoleInHousehold" to f { e ->
        val i = e.input()
        val h = myHousehold(i["householdId"]).also { owner(it) }
        val u = h.roles.keys.find { it.id == i["userId"] } ?: fail("Unknown user")
        h.roles[u] = i.s("role")!!
        obj("SetUserRoleInHouseholdResult", "userHousehold" to userHousehold(u, h))
    },
    "setSocialOptedOut" to f { e -> myHousehold(e.a("householdId")).also { it.optedOut = e.a("socialOptedOut") }.let(::household) },
    "createPet" to f { e ->
        val i = e.input()
        val h = i["householdId"]?.let(::myHousehold) ?: mine().firstOrNull { it.roles[ctx.user] == "OWNER" } ?: fail("No household")
        val p = Pet(store.id("pet"), h, i.s("name")!!.trim(), now)
        p.gender = i.s("gender")!!; p.purebred = i.b("isPurebred") == true; p.breedId = i.s("breedId")
        p.year = i.i("birthYear"); p.month = i["birthMonth"] as Int?; p.day = i["birthDay"] as Int?; p.weight = i.d("weightKg")
        store.pets += p
        pet(p)
    },
    "updatePet" to f { e ->
        val i = e.input()
        val p = myPet(i["id"])
        i.ifHas<String?>("name") { p.name = it ?: p.name }
        i.ifHas<String?>("gender") { p.gender = it ?: p.gender }
        i.ifHas<String?>("breedId") { p.breedId = it }
        i.ifHas<Boolean?>("isIncludedInRanking") { p.ranked = it ?: p.ranked }
        i.ifHas<Boolean?>("isPurebred") { p.purebred = it ?: p.purebred }
        i.ifHas<Int?>("yearOfBirth") { p.year = it ?: p.year }
        i.ifHas<Int?>("monthOfBirth") { p.month = it }
        i.ifHas<Int?>("dayOfBirth") { p.day = it }
        i.ifHas<Double?>("weight") { p.weight = it ?: p.weight }
        i.ifHas<String?>("firstPhotoId") { id -> p.photo = store.photos[id]?.takeIf { it.pet == p } ?: p.photo }
        i.ifHas<String?>("fiHandle") { v ->
            val handle = v?.trim()?.removePrefix("@")?.takeIf { it.isNotEmpty() }
            if (handle != null && store.pets.any { it != p && it.fiHandle.equals(handle, true) }) fail("The handle @$handle is taken")
            p.fiHandle = handle
        }
        pet(p)
    },
    "removePet" to f { e ->
        val p = myPet(e.a("petId"))
        owner(p.household)
        store.pets -= p
        store.devices.values.filter { it.pet == p }.forEach { it.pet = null }
        store.follows.removeAll { it.from == p || it.to == p }
        true
    },
    "removePetInstagramHandle" to f { e -> myPet(e.a("subjectId")).also { p -> p.instagram = null; store.igTokens.values.removeAll { it == p } }.let(::pet) },
    "setStepGoalForPet" to f { e ->
        val p = myPet(e.input()["petId"])
        p.stepGoal = e.input().i("dailyStepGoal").takeIf { it > 0 } ?: fail("The goal must be above zero")
        obj("SetStepGoalForPetResult", "pet" to pet(p))
    },
    "updatePetAlertPreferences" to f { e ->
        val i = e.input()
        val p = myPet(i["petId"])
        i.ifHas<Boolean?>("alertsEnabled") { p.alertsOn = it ?: p.alertsOn }
        i.ifHas<String?>("notificationMode") { p.alertMode = it ?: p.alertMode }
        i.ifHas<Int?>("numMinutesForOfflineNotification") { p.offlineMinutes = it }
        i.l("changeSettings").forEach { s ->
            val (push, sms) = p.alerts[s.s("settingType")!!] ?: (true to false)
            p.alerts[s.s("settingType")!!] = (s.b("pushEnabled") ?: push) to (s.b("smsEnabled") ?: sms)
        }
        pet(p)
    },
    "addPetPhoto" to f { e ->
        val i = e.input()
        val p = myPet(i["petId"])
        val ph = store.photos[i["photoId"]]?.takeIf { it.pet == null && it.uploader == ctx.user || it.pet == p } ?: fail("Unknown photo")
        ph.pet = p
        i.m("updates").let { u -> u.ifHas<String?>("caption") { ph.caption = it }; u.ifHas<Boolean?>("isCommunityPhoto") { ph.community = it == true } }
        if (p.photo == null || i["setAsDefaultPhoto"] == true) p.photo = ph
        pet(p)
    },
    "setPetPrimaryPhoto" to f { e ->
        val p = myPet(e.input()["petId"])
        p.photo = store.photos[e.input()["photoId"]]?.takeIf { it.pet == p } ?: fail("Unknown photo")
        pet(p)
    },
    "removePhoto" to f { e ->
        val ph = store.photos[e.a("photoId")]?.takeIf { it.pet?.let { p -> ctx.user in p.household.roles } ?: (it.uploader == ctx.user) } ?: fail("Unknown photo")
        store.photos.remove(ph.id)
        store.comments.values.removeAll { it.photo == ph }
        ph.pet?.let { p -> if (p.photo == ph) p.photo = store.photos.values.lastOrNull { it.pet == p } }
        true
    },
    "createImageFromUrl" to f { e ->
        val src = e.a<String>("url").takeIf { it.startsWith("${ctx.url}/media/") }?.let { store.photos[it.substringAfterLast('/').substringBefore('?')] } ?: fail("Cannot fetch that image")
        val ph = store.photo(now)
        ph.bytes = src.bytes; ph.type = src.type; ph.color = src.color; ph.externalName = src.externalName; ph.link = e.a("url")
        ph.uploader = ctx.user; ph.user = if (src.externalName == null) ctx.user else null
        obj("CreateImageFromUrlResult", "photoId" to ph.id)
    },
    "setPhotoLiked" to f { e ->
        val by = e.a<String?>("actingPetId")?.let(::myPet) ?: actor()
        val ph = store.photos[e.a("photoId")] ?: fail("Unknown photo")
        if (e.a("liked")) ph.likes.putIfAbsent(by.id, now) else ph.likes.remove(by.id)
        photo(ph)
    },
    "addPhotoComment" to f { e ->
        val ph = store.photos[e.a("photoId")]?.takeIf { it.pet != null } ?: fail("Unknown photo")
        val text = e.a<String>("comment").trim().ifEmpty { fail("Empty comment") }
        Comment(store.id("comment"), ph, actor(), ctx.user, text, now).also { store.comments[it.id] = it }
        obj("AddPhotoCommentResult", "photo" to photo(ph))
    },
    "deleteComment" to f { e ->
        val c = store.comments[e.a("commentId")]?.takeIf { it.user == ctx.user || ctx.user in it.photo.pet!!.household.roles } ?: fail("Unknown comment")
        c.deleted = true
        true
    },
    "addCommentComplaint" to f { e -> (store.comments[e.a("commentId")] ?: fail("Unknown comment")).hidden = true; true },
    "setArticleLiked" to f { e ->
        val a = store.articles.find { it.s("id") == e.a("articleId") } ?: fail("Unknown article")
        if (e.a("liked")) ctx.user.likedArticles += a.s("id")!! else ctx.user.likedArticles -= a.s("id")!!
        article(a)
    },
    "setPetFollowed" to f { e ->
        val a = actor()
        val p = petById(e.a("petId")).takeIf { it != a && visible(it) } ?: fail("Cannot follow that dog")
        if (!e.a<Boolean>("followed")) store.follows.removeAll { it.from == a && it.to == p }
        else if (store.follows.none { it.from == a && it.to == p } && p.id to a.id !in store.blocks) store.follows += Follow(a, p, now)
        stranger(p)
    },
    "setPetBlocked" to f { e ->
        val a = actor()
        val p = petById(e.a("petId"))
        if (e.a("blocked")) {
            store.blocks += a.id to p.id
            store.follows.removeAll { it.from == a && it.to == p || it.from == p && it.to == a }
        } else store.blocks -= a.id to p.id
        stranger(p)
    },
    "setWalkLiked" to f { e ->
        val (p, s) = walkById(e.a("walkId"))
        val claps = store.claps.getOrPut(s.id) { mutableMapOf() }
        if (e.a("liked")) claps.putIfAbsent(actor().id, now) else claps.remove(actor().id)
        strangerWalk(p, s)
    },
    "joinPack" to f { e ->
        val p = myPet(e.a("petId"))
        val pk = store.packs.find { it.id == e.a("packId") } ?: fail("Unknown pack")
        if (pk.city != null && city(p) != pk.city) fail("Only dogs living in ${pk.city} can join")
        pk.left -= p.id
        pk.joined[p.id] = now
        pack(pk, p)
    },
    "leavePack" to f { e ->
        val p = myPet(e.a("petId"))
        val pk = store.packs.find { it.id == e.a("packId") }?.takeIf { !it.allDogs } ?: fail("Cannot leave that pack")
        pk.joined -= p.id
        pk.left += p.id
        pack(pk, p)
    },
    "assignDevice" to f { e ->
        val d = myDevice(e.a("moduleId"))
        val p = myPet(e.a("petId"))
        store.devices.values.filter { it.pet == p }.forEach { it.pet = null }
        d.pet = p
        pet(p)
    },
    "unassignDevice" to f { e ->
        val p = myPet(e.a("petId"))
        myDevice(e.a("moduleId")).takeIf { it.pet == p }?.pet = null
        pet(p)
    },
    "setDeviceLed" to f { e ->
        val d = myDevice(e.a("moduleId"))
        led(e.a("ledColorCode")) ?: fail("Unknown light colour")
        d.led = e.a("ledColorCode")
        device(d)
    },
    "updateDeviceOperationParams" to f { e ->
        val i = e.input()
        val d = myDevice(i["moduleId"])
        i.ifHas<String?>("mode") { d.mode = it ?: d.mode }
        i.ifHas<Boolean?>("ledEnabled") { d.ledOn = it ?: d.ledOn; d.ledOffAt = if (it == true) now.plus(Duration.ofHours(1)) else null }
        device(d)
    },
    "submitReports" to f { e -> submit(e) },
    "assignChargingBase" to f { e ->
        val b = store.bases[e.a("baseId")]?.takeIf { it.household == null || it.household in mine() } ?: fail("Unknown base")
        b.household = myHousehold(e.a("householdId"))
        b.updated = now
        base(b)
    },
    "unassignChargingBase" to f { e -> myBase(e.a("baseId")).household = null; true },
    "updateChargingBase" to f { e ->
        val b = myBase(e.a("baseId"))
        val i = e.input()
        i.ifHas<String?>("name") { b.name = it ?: b.name }
        i.ifHas<M?>("position") { it?.let { p -> b.lat = p.d("latitude"); b.lon = p.d("longitude"); b.accurate = true } }
        b.updated = now
        base(b)
    },
    "reportChargingBaseAtPosition" to f { e ->
        val b = myBase(e.a("serialNumber"))
        val acc = e.a<Double>("horizontalAccuracy")
        if (!b.accurate || acc <= 50) e.a<M>("position").let { b.lat = it.d("latitude"); b.lon = it.d("longitude"); b.accurate = acc <= 50; b.updated = now }
        true
    },
    "addWifiCredentials" to f { e ->
        val i = e.input()
        val h = myHousehold(i["householdId"])
        val c = i.m("credentials")
        h.wifi.removeAll { it.ssid == c.s("ssid") }
        if (h.wifi.size >= store.seed.i("maximumNetworkCount")) fail("At most ${store.seed.i("maximumNetworkCount")} networks")
        h.wifi += Wifi(c.s("ssid")!!, c.s("psk"), c.b("isHidden") == true, i.m("position").d("latitude"), i.m("position").d("longitude"))
        obj("ModifyWifiCredentialResult", "hash" to hash(pack(h)))
    },
    "removeWifiCredentials" to f { e ->
        val h = myHousehold(e.input()["householdId"])
        if (!h.wifi.removeAll { it.ssid == e.input().s("ssid") }) fail("Unknown network")
        obj("ModifyWifiCredentialResult", "hash" to hash(pack(h)))
    },
    "updateWifiNetwork" to f { e ->
        val i = e.input()
        val w = myHousehold(i["householdId"]).wifi.find { it.ssid == i.s("ssid") } ?: fail("Unknown network")
        w.lat = i.m("position").d("latitude"); w.lon = i.m("position").d("longitude")
        obj("WifiNetwork", "ssid" to w.ssid, "position" to pos(w.lat, w.lon))
    },
    "createPlace" to f { e ->
        val i = e.input()
        val h = i["householdId"]?.let(::myHousehold) ?: mine().firstOrNull() ?: fail("No household")
        store.places.find { it.household == h && it.name == i.s("name") && i.b("ignoreIfAlreadyExists") == true }?.let { return@f place(it) }
        val pl = Place(store.id("place"), h, i.s("name")!!).also { store.places += it }
        applyPlace(pl, i)
        place(pl)
    },
    "updatePlace" to f { e ->
        val i = e.input()
        val pl = store.places.find { it.id == i["subjectId"] && it.household in mine() } ?: fail("Unknown place")
        i.ifHas<String?>("name") { pl.name = it ?: pl.name }
        applyPlace(pl, i)
        place(pl)
    },
    "removePlace" to f { e -> store.places.removeAll { it.id == e.a("id") && it.household in mine() } || fail("Unknown place") },
    "createBillingAccount" to f { e ->
        val u = ctx.user
        u.billing = u.billing ?: Billing("account-${u.id}")
        e.input().ifHas<M?>("address") { u.billing!!.address = it }
        billing(u)
    },
    "updateBillingAccount" to f { e ->
        val u = ctx.user
        val b = u.billing ?: Billing("account-${u.id}").also { u.billing = it }
        e.input().ifHas<M?>("address") { b.address = it ?: b.address }
        e.input().ifHas<M?>("billingInfo") { b.token = it?.s("token") }
        billing(u)
    },
    "purchaseSubscription" to f { e ->
        val i = e.input()
        val d = myDevice(i["moduleId"])
        val h = d.pet?.household ?: fail("The collar is not on a dog")
        preview(i)
        if (!h.paid) fail("Payment declined")
        d.sub = Sub(store.id("subscription"), store.plans.first { it.s("sku") == i.s("sku") }, now)
        device(d)
    }
)

fun Api.applyPlace(pl: Place, i: M) {
    i.ifHas<String?>("address") { pl.address = it }
    i.ifHas<String?>("type") { pl.type = it ?: pl.type }
    i.ifHas<Double?>("radius") { pl.radius = it ?: pl.radius }
    i.ifHas<M?>("position") { it?.let { p -> pl.lat = p.d("latitude"); pl.lon = p.d("longitude") } }
    i.ifHas<List<M>?>("coordinates") { c ->
        pl.coords = c?.map { it.d("latitude") to it.d("longitude") }
        if (c != null && c.isNotEmpty() && !i.containsKey("position")) { pl.lat = c.map { it.d("latitude") }.average(); pl.lon = c.map { it.d("longitude") }.average() }
    }
}

fun Api.submit(e: Env): M {
    val d = myDevice(e.a("moduleId"))
    val p = d.pet ?: fail("The collar is not on a dog")
    e.a<List<M>?>("activityInput")?.forEach { p.steps += Steps(it["date"] as Instant, it.i("steps"), it.d("duration")) }
    val phone = e.a<List<M>?>("locationInput").orEmpty().map { locFrom(it, ctx.user) }
    p.locs += phone
    if (phone.isEmpty() && !e.a<List<M>?>("mobilityInput").isNullOrEmpty()) ctx.user.lastLoc?.let { p.locs += Loc(now, it.lat, it.lon, it.acc, "USER", user = ctx.user) }
    var docked = false
    val request = e.a<String?>("moduleRequest")
    val reports = request?.let { runCatching { store.gson.fromJson<M>(it, Map::class.java).l("reports") }.getOrElse { fail("Unreadable module request") } }.orEmpty()
    reports.forEach { r ->
        val date = Instant.parse(r.s("date"))
        r["steps"]?.let { p.steps += Steps(date, (it as Number).toInt(), (r["duration"] as Number?)?.toDouble() ?: 60.0) }
        val base = r.s("baseId")?.takeIf { store.bases[it]?.household == p.household }
        docked = docked || base != null
        if (r["lat"] != null) p.locs += Loc(date, r.d("lat"), r.d("lon"), (r["accuracy"] as Number?)?.toDouble(),
            if (base != null) "BASE" else if (r.s("ssid") != null) "WIFI" else if (r["gps"] == true) "GPS" else "MOBILE",
            ssid = r.s("ssid"), base = base, cell = (r["cell"] as Number?)?.toInt(), battery = (r["battery"] as Number?)?.toInt())
    }
    p.steps.sortBy { it.date }
    p.locs.sortBy { it.date }
    val response = request?.let {
        store.gson.toJson(mapOf("accepted" to reports.size, "time" to now.truncatedTo(ChronoUnit.MILLIS).toString(), "ledColorCode" to d.led, "ledEnabled" to d.ledOn, "mode" to d.mode))
    }
    return obj("SubmitReportsResult", "moduleResponse" to response, "shouldDisconnectFromModule" to docked)
}
