// Stand-in for the analytics service that the app reports its events to; the service is not
// rebuilt: each event is written to the log.
package stubs

import android.util.Log

object AnalyticsService {

    fun logEvent(name: String, params: Map<String, Any?>) {
        Log.i("AnalyticsService", "$name $params")
    }
}
