/*
 * Sends the app's HTTP requests through one shared OkHttp client, running each request on a
 * background thread with Anko's doAsync. getInstance creates the single FlareApiService and the
 * client together. It must run before any request method, because every method here that builds a
 * Call dereferences the client with !!. The notification calls send a GET built from serverUrl and
 * only close the response. sendRequest, updateLocation and getLinesAroundUser read the response
 * body and pass it to the RequestCallback on the UI thread. ETA lookups and line search are passed
 * as tasks to doAsync.
 */
package app.flare.flare.network

import app.flare.flare.callbacks.ApiRequests
import app.flare.flare.data.models.LiveLine
import app.flare.flare.utils.ApiRequestParams
import com.instabug.library.okhttplogger.InstabugOkhttpInterceptor
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.TimeUnit

class FlareApiService: ApiRequests {


    /**
     * Holds the singleton and its client. Both are assigned together on the first getInstance
     * call, and nothing in this class resets them.
     */
    companion object {

        private var instance: FlareApiService? = null
        private var client: OkHttpClient? = null

        /**
         * Only the first call builds the instance and the client. Later calls skip the block and
         * return the same object with the same client.
         */
        fun getInstance():FlareApiService {
            if (instance == null) {
                instance = FlareApiService()
                val logger = InstabugOkhttpInterceptor()
                // Connect, read and write each time out after 90 seconds, so one stalled request
                // can block its background thread for that long per phase. The interceptor is
                // added to this client, so it sees every call made here.
                client = OkHttpClient.Builder()
                        .connectTimeout(90, TimeUnit.SECONDS)
                        .readTimeout(90,  TimeUnit.SECONDS)
                        .writeTimeout(90, TimeUnit.SECONDS)
                        .addInterceptor(logger)
                        .build()
            }
            return instance!!
        }

        /**
         * Returns null until getInstance has run at least once.
         */
        fun getClient(): OkHttpClient? = client
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private constructor()

    /**
     * Cancels the notification for when the bus of the given line leaves.
     */
    override fun cancelNotifyUserWhenBusLeaves(lineKey: String, userid: String) {
        // execute() blocks until the server answers, which is why the call runs inside doAsync and
        // not on the calling thread.
        doAsync {
            // If serverUrl is null, a fixed default host is used. The same fallback appears in
            // every URL-building method below.
            val url = (ApiRequestParams.serverUrl ?: "https://functions.example") + "/notifyUserWhenBusLeavesCancel?lineKey=" + lineKey + "&userid=" + userid
            val request: Request = Request.Builder().url(url)
                .build()
            val call: Call = client!!.newCall(request)
            val response: Response = call.execute()
            response.isSuccessful
            // Closing releases the connection for reuse. The success flag on the line above is
            // read but never acted on, so the caller learns nothing of the outcome.
            response.close()
        }
    }

    /**
     * Asks to be notified when the bus of the given line leaves.
     */
    override fun notifyUserWhenBusLeaves(userid: String, lineKey: String) {
        doAsync {
            val url = (ApiRequestParams.serverUrl ?: "https://functions.example") + "/notifyUserWhenBusLeaves?userid=" + userid + "&lineKey=" + lineKey
            val request: Request = Request.Builder().url(url)
                .build()
            val call: Call = client!!.newCall(request)
            val response: Response = call.execute()
            response.isSuccessful
            response.close()
        }
    }

    /**
     * Asks to be notified when the given line is launched.
     */
    override fun notifyUserWhenLineIsLaunched(phoneNumber: String, userid: String, lineKey: String) {
        doAsync {
            // Only phoneNumber goes through Uri.encode. For example, a leading "+" becomes %2B, so
            // it is not read as a space in the query. The ids are appended as they are.
            val url = (ApiRequestParams.serverUrl ?: "https://functions.example") + "/notifyUserWhenLineIsLaunched?phoneNumber=" + android.net.Uri.encode(phoneNumber) + "&userid=" + userid + "&lineKey=" + lineKey
            val request: Request = Request.Builder().url(url)
                .build()
            val call: Call = client!!.newCall(request)
            val response: Response = call.execute()
            response.isSuccessful
            response.close()
        }
    }

    override fun getLiveLineEta(requestCallback: ApiRequests.RequestCallback, liveLine: LiveLine, uid: String, deviceLang: String) {
        doAsync(task = EtaRequestAction(liveLine, uid, deviceLang, requestCallback))
    }

    override fun getEtaByLineId(requestCallback: ApiRequests.RequestCallback, lineId: String, lineName: String, uid: String, deviceLang: String) {
        doAsync(task = EtaIdRequestAction(lineId, lineName, uid, deviceLang, requestCallback))
    }

    override fun sendRequest(body: RequestBody, requestType: ApiRequestParams.requestType, requestCallback: ApiRequests.RequestCallback) {
        doAsync {
            // requestType chooses the HTTP method. POST attaches body. GET and any other value
            // send a plain GET to BaseUrl, and body is not sent.
            val request: Request = when(requestType) {
                ApiRequestParams.requestType.POST -> {
                    Request.Builder()
                        .url(ApiRequestParams.BaseUrl).post(body).build()
                }
                ApiRequestParams.requestType.GET -> {
                    Request.Builder().url(ApiRequestParams.BaseUrl).build()
                }
                else -> Request.Builder().url(ApiRequestParams.BaseUrl).build()
            }
            val call: Call = client!!.newCall(request)
            // An IOException from execute, such as no network or a timeout, sends the generic
            // message to onFailure on the UI thread and ends the task. Past this line, result
            // always holds a response.
            val result: Response = try { call.execute() } catch (e: IOException) { uiThread { requestCallback.onFailure("Internet connectivity error") }; return@doAsync }
            // Both branches read the body with string(), which consumes it. A 2xx status passes
            // the text to onSuccess, and any other status passes the server's text to onFailure.
            // If the body is null or reading it throws, the exception is logged and the generic
            // message goes to onFailure instead.
            if (result.isSuccessful) {
                try {
                    val responseBody: String = result.body()!!.string()
                    uiThread {
                        Timber.d(responseBody)
                        requestCallback.onSuccess(responseBody)
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    uiThread { requestCallback.onFailure("Internet connectivity error") }
                }
            } else {
                try {
                    val responseBody: String = result.body()!!.string()
                    uiThread {
                        requestCallback.onFailure(responseBody)
                        Timber.d(responseBody)
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    uiThread { requestCallback.onFailure("Internet connectivity error") }
                }
            }
        }
    }

    /**
     * Reports the current position of the bus on the given trip.
     */
    override fun updateLocation(
        lineKey: String,
        lineName: String,
        latitude: Double,
        longitude: Double,
        speed: Float,
        isRealTime: Boolean,
        durationToEnd: Double,
        occupancy: String,
        timestamp: Long,
        busKey: String,
        bearing: Float,
        driverId: String,
        transitionType: Int,
        activityType: Int,
        tripid: String,
        requestCallback: ApiRequests.RequestCallback) {
        doAsync {
            // Every value goes into the query string through Kotlin's toString. For example,
            // latitude 32.5 becomes lat=32.5 and isRealTime becomes isRealTime=true.
            val url = (ApiRequestParams.serverUrl ?: "https://functions.example") + "/trackUser?driverId=" + driverId + "&lineKey=" + lineKey + "&lineName=" + lineName + "&lat=" + latitude + "&lng=" + longitude + "&speed=" + speed + "&isRealTime=" + isRealTime + "&durationToEnd=" + durationToEnd + "&occupancy=" + occupancy + "&timestamp=" + timestamp + "&busKey=" + busKey + "&tripid=" + tripid + "&bearing=" + bearing + "&transitionType=" + transitionType + "&activityType=" + activityType
            val request: Request = Request.Builder().url(url)
                .build()
            // The outer try catches any exception from creating or executing the call. In that
            // case, the callback gets the generic message through onFailure on the UI thread.
            try {
                val call: Call = client!!.newCall(request)
                val response: Response = call.execute()
                // Same split as in sendRequest: 2xx bodies go to onSuccess and other bodies go to
                // onFailure. A failed body read falls back to the generic message.
                if (response.isSuccessful) {
                    try {
                        val responseBody: String = response.body()!!.string()
                        uiThread {
                            requestCallback.onSuccess(responseBody)
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                        uiThread { requestCallback.onFailure("Internet connectivity error") }
                    }
                } else {
                    try {
                        val responseBody: String = response.body()!!.string()
                        uiThread {
                            requestCallback.onFailure(responseBody)
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                        uiThread { requestCallback.onFailure("Internet connectivity error") }
                    }
                }
            } catch (e: Exception) {
                uiThread {
                    requestCallback.onFailure("Internet connectivity error")
                }
            }
        }
    }

    /**
     * Gets the lines around the given position of the user.
     */
    override fun getLinesAroundUser(
        latitude: Double,
        longitude: Double,
        userid: String,
        requestCallback: ApiRequests.RequestCallback
    ) {
        doAsync {
            val url =
                (ApiRequestParams.serverUrl ?: "https://functions.example") + "/getLinesAroundUser?lat=" + latitude + "&lng=" + longitude + "&userid=" + userid
            val request: Request = Request.Builder().url(url)
                .build()
            val call: Call = client!!.newCall(request)
            val result: Response = try { call.execute() } catch (e: IOException) { uiThread { requestCallback.onFailure("Internet connectivity error") }; return@doAsync }
            try {
                // A 2xx response with a null body returns without calling either callback method,
                // so the caller never hears back.
                if (result.isSuccessful) {
                    if (result.body() != null) {
                        val res: String = result.body()!!.string()
                        uiThread {
                            requestCallback.onSuccess(res)
                        }
                        return@doAsync
                    }
                    return@doAsync
                }
                // For a non-2xx status, the server's text goes to onFailure only when a body
                // exists. A null body again produces no callback.
                if (result.body() != null) {
                    val res: String = result.body()!!.string()
                    uiThread { requestCallback.onFailure(res) }
                }
            } catch (e: Exception) {
                // This handles exceptions thrown while checking or reading the body. The
                // connection failures caught earlier already returned at the execute step.
                uiThread { requestCallback.onFailure("Internet connectivity error") }
            }
        }
    }

    override fun searchForLines(
        fromLat: Double,
        fromLng: Double,
        toLat: Double,
        toLng: Double,
        userid: String,
        version: String,
        requestCallback: ApiRequests.RequestCallback
    ) {
        // The coordinates, user id, version and callback are forwarded to SearchLinesAction.
        doAsync(task = SearchLinesAction(fromLat, fromLng, toLat, toLng, userid, version, requestCallback))
    }
}
