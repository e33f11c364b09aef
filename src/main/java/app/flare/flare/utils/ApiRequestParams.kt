/*
 * Turns a caller's map of request values into an OkHttp form body for one of the connect API
 * calls, and holds the server address those bodies are posted to. A caller picks a Urls constant
 * and fills a HashMap under the key strings set in init. buildFormBody starts every body with the
 * tz and loc fields, then copies only the keys that constant's branch lists, in a fixed order, and
 * ignores any other entries. serverUrl is mutable state shared through the singleton: setting it
 * changes BaseUrl for every later request, and setting it back to null falls back to connectUrl.
 */
package app.flare.flare.utils

import java.util.HashMap

import okhttp3.FormBody
import timber.log.Timber

/**
 * Holds the form keys used in API requests and builds the form body for each request
 */
object ApiRequestParams {

    val connectUrl: String
    /**
     * Base URL ("http://host:port") of the server every request goes to. Null keeps the built-in
     * hosts: functions.example, api.transit.example and connectUrl.
     */
    var serverUrl: String? = null
    /** URL of the connect API that sendRequest posts to. */
    val BaseUrl: String get() = serverUrl?.plus("/api/v1.1/connect") ?: connectUrl
    /**
     * Public, like classKey, userIdKey, appVersionKey and apiVersionKey, so callers can fill the
     * map with the same strings the lookups use. Each of these five is added in every branch of
     * buildFormBody.
     */
    val functionKey: String
    val classKey: String
    val userIdKey: String
    /**
     * Private like most keys here, so code outside this object must put the literal "token" into
     * the map. Every branch sends it except FACEBOOK_REQUEST and PHONE_VERIFY.
     */
    private val tokenKey: String
    val appVersionKey: String
    val apiVersionKey: String
    /**
     * lat and lng are read by INTIAL_SCREEN_WITHOUT_DEST, GET_SAVED_LOCATIONS, ADD_SAVED_LOCATION
     * and INITAPP. BOOKING_RIDE sends its pickup point under fromLat and fromLng instead.
     */
    private val latKey: String
    private val lngKey: String
    private val fromLatKey: String
    private val fromLngKey: String
    private val fromAddKey: String
    private val fromGoogleIdKey: String
    private val timeKey: String
    private val nameKey: String
    private val promoCodeKey: String
    /**
     * Read by BOOKING_RIDE, TRACK_RIDE, TRACK_RIDE_TEST, CANEL_TRIP and CHECK_BOOKING.
     */
    private val rideServiceKey: String
    private val paymentIdKey: String
    private val surgeKey: String
    private val priceKey: String
    private val productIdKey: String
    private val addressKey: String
    private val toLatKey: String
    private val toLngKey: String
    private val poolingEnabledValKey: String
    private val rideServiceProductSelectedIdKey: String
    /**
     * Read only by INTIAL_SCREEN_WITHOUT_DEST and BOOKING_RIDE; both also send toAdd.
     */
    private val tripIdKey: String
    private val toAddKey: String
    /**
     * Read by FACEBOOK_REQUEST, CODE_VERIFCATION and REGISTER_MOBILE.
     */
    val countryCodeKey: String
    /**
     * Read by FACEBOOK_REQUEST and CODE_VERIFCATION.
     */
    val facebookTokenKey: String
    private val mobileExtensionKey: String
    private val mobileKey: String
    private val verificationCodeKey: String
    private val firstNameKey: String
    private val lastNameKey: String
    private val deviceKey: String
    /**
     * Read by REGISTER_MOBILE, BOOKING_RIDE and CONNECT_CAREEM_FB.
     */
    private val emailKey: String
    private val timestampKey: String
    /**
     * Two spellings of the booking id are in use. TRACK_RIDE, TRACK_RIDE_TEST and CANEL_TRIP read
     * "bookingId", while RATE_BOOKING reads bookingIdSnakeKey ("booking_id"). A map that holds
     * only "bookingId" therefore gives RATE_BOOKING no booking value.
     */
    private val bookingIdKey: String
    private val bookingIdSnakeKey: String
    private val levelOfDetailKey: String
    /**
     * This is a field name, not a value. The tracking branches read the map entry stored under
     * "UPCOMING" and send it under that same name.
     */
    private val upcomingKey: String
    private val oneSignalUserIdKey: String
    private val oneSignalPushTokenKey: String
    private val typeKey: String
    private val loginMethodKey: String
    private val passKey: String
    private val fbidKey: String
    private val fbtokenKey: String
    private val accessTokenKey: String
    private val refreshTokenKey: String
    private val idKey: String
    private val ratingKey: String
    private val commentKey: String
    private val surgeTokenKey: String

    /**
     * Every val above that has no initializer must be assigned here exactly once, or the object
     * does not compile. The order inside the block does not matter, since only buildFormBody and
     * outside callers read these keys, and they can only do so after the object has finished
     * initializing.
     */
    init
    {
        tripIdKey = "trip_id"
        toAddKey = "toAdd"
        countryCodeKey  = "countryCode"
        facebookTokenKey  = "facebook_token"
        mobileExtensionKey = "mobileExtension"
        mobileKey = "mobile"
        verificationCodeKey = "verificationCode"
        firstNameKey = "firstName"
        lastNameKey = "lastName"
        deviceKey = "device"
        emailKey = "email"
        timestampKey = "timestamp"
        bookingIdKey = "bookingId"
        bookingIdSnakeKey = "booking_id"
        levelOfDetailKey = "levelOfDetail"
        upcomingKey = "UPCOMING"
        oneSignalUserIdKey= "oneSignalUserId"
        oneSignalPushTokenKey= "oneSignalPushToken"
        typeKey = "type"
        loginMethodKey = "loginMethod"
        passKey = "pass"
        fbidKey = "fbid"
        fbtokenKey = "fbtoken"
        accessTokenKey = "access_token"
        refreshTokenKey = "refresh_token"
        idKey = "id"
        ratingKey = "rating"
        commentKey = "comment"
        surgeTokenKey = "surgeToken"

        connectUrl = "https://www.ridebooking.example/api/v1.1/connect"
        functionKey = "function"
        classKey = "class"
        userIdKey = "userid"
        tokenKey = "token"
        appVersionKey = "appVersion"
        apiVersionKey = "apiVersion"
        latKey = "lat"
        lngKey = "lng"
        fromLatKey = "fromLat"
        fromLngKey = "fromLng"
        fromAddKey = "fromAdd"
        fromGoogleIdKey = "fromGoogleId"
        timeKey = "time"
        nameKey = "name"
        promoCodeKey = "promo_code"
        rideServiceKey = "rideService"
        paymentIdKey = "paymentId"
        surgeKey = "surge"
        priceKey = "price"
        productIdKey = "productId"
        addressKey = "address"
        toLatKey = "toLat"
        toLngKey = "toLng"
        poolingEnabledValKey = "poolingEnabledVal"
        rideServiceProductSelectedIdKey = "rideServiceProductSelectedId"
    }

    enum class requestType
    {
        POST, GET, DELETE, PUT
    }

    /**
     * Each constant selects one branch of buildFormBody and so one fixed list of form fields; all
     * 17 constants currently have a branch. The when is a statement with no else, so a new
     * constant without a branch still compiles and sends only tz and loc.
     */
    enum class Urls
    {
        INTIAL_SCREEN_WITHOUT_DEST, GET_SAVED_LOCATIONS, FACEBOOK_REQUEST, PHONE_VERIFY, CODE_VERIFCATION, REGISTER_MOBILE,
        BOOKING_RIDE, TRACK_RIDE,CANEL_TRIP, ADD_SAVED_LOCATION, REMOVE_SAVED_LOCATION, INITAPP,CONNECT_CAREEM_FB, CHECK_BOOKING, AUTH_UBER
        ,TRACK_RIDE_TEST, RATE_BOOKING

    }
    /**
     * The selected branch reads each of its keys from urlParams and adds the value under the same
     * name, after tz and loc, in the order listed. Entries under other keys are never sent, so
     * extra entries do no harm; the caller should supply an entry for every key the branch lists.
     * For example, REMOVE_SAVED_LOCATION with the six common keys plus "id" yields nine fields:
     * tz, loc, function, class, userid, token, appVersion, apiVersion, id.
     */
    fun buildFormBody(url: Urls, urlParams: HashMap<String, String>): FormBody
    {
        // This is the same map object, not a copy, and it is only read, never modified.
        val urlParamsFinal = urlParams
        // only the keys are logged, the values may hold tokens and passwords
        Timber.d(urlParamsFinal.keys.toString())
        // a fresh builder per request so fields of earlier requests are not sent again
        val formBuilder = FormBody.Builder()
                .add("tz", "'+02:00'")
                .add("loc", "GMT")
        // Exactly one branch runs. Branches differ only in which keys follow the common ones, so
        // adding a field to one call means adding one add line to its branch.
        when(url) {

            // Fifteen fields besides tz and loc: the common six, lat, lng and address, the
            // toLat/toLng destination, the pooling value, the selected product id, trip_id and
            // toAdd.
            Urls.INTIAL_SCREEN_WITHOUT_DEST -> {

                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(latKey, urlParamsFinal[latKey])
                formBuilder.add(lngKey, urlParamsFinal[lngKey])
                formBuilder.add(addressKey, urlParamsFinal[addressKey])
                formBuilder.add(toLatKey, urlParamsFinal[toLatKey])
                formBuilder.add(toLngKey, urlParamsFinal[toLngKey])
                formBuilder.add(poolingEnabledValKey, urlParamsFinal[poolingEnabledValKey])
                formBuilder.add(rideServiceProductSelectedIdKey, urlParamsFinal[rideServiceProductSelectedIdKey])
                formBuilder.add(tripIdKey, urlParamsFinal[tripIdKey])
                formBuilder.add(toAddKey, urlParamsFinal[toAddKey])
            }
            // Only the six common fields plus lat and lng.
            Urls.GET_SAVED_LOCATIONS ->
            {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(latKey, urlParamsFinal[latKey])
                formBuilder.add(lngKey, urlParamsFinal[lngKey])
            }
            // One of two branches without token; the facebook token and country code follow the
            // common keys instead.
            Urls.FACEBOOK_REQUEST -> {

                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(facebookTokenKey, urlParamsFinal[facebookTokenKey])
                formBuilder.add(countryCodeKey, urlParamsFinal[countryCodeKey])
            }

            // Also sends no token: only the phone extension and number follow the common keys.
            Urls.PHONE_VERIFY -> {

                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(mobileExtensionKey, urlParamsFinal[mobileExtensionKey])
                formBuilder.add(mobileKey, urlParamsFinal[mobileKey])
            }
            // Carries the phone, the verification code, facebook_token, device and countryCode,
            // together with token.
            Urls.CODE_VERIFCATION -> {

                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(mobileExtensionKey, urlParamsFinal[mobileExtensionKey])
                formBuilder.add(mobileKey, urlParamsFinal[mobileKey])
                formBuilder.add(verificationCodeKey, urlParamsFinal[verificationCodeKey])
                formBuilder.add(facebookTokenKey, urlParamsFinal[facebookTokenKey])
                formBuilder.add(deviceKey, urlParamsFinal[deviceKey])
                formBuilder.add(countryCodeKey, urlParamsFinal[countryCodeKey])
            }
            // Uses the same phone, device and countryCode keys as CODE_VERIFCATION, with email,
            // firstName and lastName in place of the code and facebook_token. Device and
            // countryCode are added here in the reverse order.
            Urls.REGISTER_MOBILE -> {

                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(mobileExtensionKey, urlParamsFinal[mobileExtensionKey])
                formBuilder.add(mobileKey, urlParamsFinal[mobileKey])
                formBuilder.add(emailKey, urlParamsFinal[emailKey])
                formBuilder.add(firstNameKey, urlParamsFinal[firstNameKey])
                formBuilder.add(lastNameKey, urlParamsFinal[lastNameKey])
                formBuilder.add(countryCodeKey, urlParamsFinal[countryCodeKey])
                formBuilder.add(deviceKey, urlParamsFinal[deviceKey])

            }

            // The largest branch, with 25 fields after tz and loc: trip and product ids, the from*
            // pickup fields, the to* destination fields, time, name, email and mobile, promo_code,
            // rideService, paymentId, and the pricing fields surge, price and surgeToken.
            Urls.BOOKING_RIDE -> {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(tripIdKey, urlParamsFinal[tripIdKey])
                formBuilder.add(productIdKey, urlParamsFinal[productIdKey])
                formBuilder.add(fromLatKey, urlParamsFinal[fromLatKey])
                formBuilder.add(fromLngKey, urlParamsFinal[fromLngKey])
                formBuilder.add(fromAddKey, urlParamsFinal[fromAddKey])
                formBuilder.add(fromGoogleIdKey, urlParamsFinal[fromGoogleIdKey])
                formBuilder.add(toLatKey, urlParamsFinal[toLatKey])
                formBuilder.add(toLngKey, urlParamsFinal[toLngKey])
                formBuilder.add(toAddKey, urlParamsFinal[toAddKey])
                formBuilder.add(timeKey, urlParamsFinal[timeKey])
                formBuilder.add(nameKey, urlParamsFinal[nameKey])
                formBuilder.add(emailKey, urlParamsFinal[emailKey])
                formBuilder.add(mobileKey, urlParamsFinal[mobileKey])
                formBuilder.add(promoCodeKey, urlParamsFinal[promoCodeKey])
                formBuilder.add(rideServiceKey, urlParamsFinal[rideServiceKey])
                formBuilder.add(paymentIdKey, urlParamsFinal[paymentIdKey])
                formBuilder.add(surgeKey, urlParamsFinal[surgeKey])
                formBuilder.add(priceKey, urlParamsFinal[priceKey])
                formBuilder.add(surgeTokenKey, urlParamsFinal[surgeTokenKey])

            }

            // Sends the camel-case bookingId with levelOfDetail, the UPCOMING entry and
            // rideService.
            Urls.TRACK_RIDE -> {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(bookingIdKey, urlParamsFinal[bookingIdKey])
                formBuilder.add(levelOfDetailKey, urlParamsFinal[levelOfDetailKey])
                formBuilder.add(upcomingKey, urlParamsFinal[upcomingKey])
                formBuilder.add(rideServiceKey, urlParamsFinal[rideServiceKey])
            }

            // The same fields as TRACK_RIDE in the same order, plus a trailing timestamp.
            Urls.TRACK_RIDE_TEST -> {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(bookingIdKey, urlParamsFinal[bookingIdKey])
                formBuilder.add(levelOfDetailKey, urlParamsFinal[levelOfDetailKey])
                formBuilder.add(upcomingKey, urlParamsFinal[upcomingKey])
                formBuilder.add(rideServiceKey, urlParamsFinal[rideServiceKey])
                formBuilder.add(timestampKey, urlParamsFinal[timestampKey])
            }

            // Needs only bookingId and rideService beyond the common six.
            Urls.CANEL_TRIP -> {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(bookingIdKey, urlParamsFinal[bookingIdKey])
                formBuilder.add(rideServiceKey, urlParamsFinal[rideServiceKey])
            }

            // Reuses the lat, lng and address keys of the initial-screen call and adds type.
            Urls.ADD_SAVED_LOCATION -> {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(latKey, urlParamsFinal[latKey])
                formBuilder.add(lngKey, urlParamsFinal[lngKey])
                formBuilder.add(addressKey, urlParamsFinal[addressKey])
                formBuilder.add(typeKey, urlParamsFinal[typeKey])
            }

            // Identifies the saved entry by the id entry alone.
            Urls.REMOVE_SAVED_LOCATION ->
            {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(idKey, urlParamsFinal[idKey])
            }
            // Sends the position plus the two push-notification values, oneSignalUserId and
            // oneSignalPushToken.
            Urls.INITAPP -> {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(latKey, urlParamsFinal[latKey])
                formBuilder.add(lngKey, urlParamsFinal[lngKey])
                formBuilder.add(oneSignalUserIdKey, urlParamsFinal[oneSignalUserIdKey])
                formBuilder.add(oneSignalPushTokenKey, urlParamsFinal[oneSignalPushTokenKey])
            }

            // Forwards an access_token and refresh_token pair in addition to the token field sent
            // by most calls.
            Urls.AUTH_UBER ->
            {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(accessTokenKey, urlParamsFinal[accessTokenKey])
                formBuilder.add(refreshTokenKey, urlParamsFinal[refreshTokenKey])
            }

            // Uses the snake-case booking_id, unlike the tracking and cancel calls, followed by
            // rating and comment.
            Urls.RATE_BOOKING ->
            {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(bookingIdSnakeKey, urlParamsFinal[bookingIdSnakeKey])
                formBuilder.add(ratingKey, urlParamsFinal[ratingKey])
                formBuilder.add(commentKey, urlParamsFinal[commentKey])
            }

            // Sends loginMethod together with both credential sets, email/pass and fbid/fbtoken,
            // in one body.
            Urls.CONNECT_CAREEM_FB ->
            {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(loginMethodKey, urlParamsFinal[loginMethodKey])
                formBuilder.add(emailKey, urlParamsFinal[emailKey])
                formBuilder.add(passKey, urlParamsFinal[passKey])
                formBuilder.add(fbidKey, urlParamsFinal[fbidKey])
                formBuilder.add(fbtokenKey, urlParamsFinal[fbtokenKey])
            }
            // Only rideService follows the common six; no booking id is sent.
            Urls.CHECK_BOOKING -> {
                formBuilder.add(functionKey, urlParamsFinal[functionKey])
                formBuilder.add(classKey, urlParamsFinal[classKey])
                formBuilder.add(userIdKey, urlParamsFinal[userIdKey])
                formBuilder.add(tokenKey, urlParamsFinal[tokenKey])
                formBuilder.add(appVersionKey, urlParamsFinal[appVersionKey])
                formBuilder.add(apiVersionKey, urlParamsFinal[apiVersionKey])
                formBuilder.add(rideServiceKey, urlParamsFinal[rideServiceKey])

            }
        }

        // The body keeps the fields in the order they were added, with tz and loc first.
        return formBuilder.build()
    }


}
