/*
 * Fetches the locations saved for the user in StorageConfig.userId, from the same URL that
 * SaveLocations posts to, as an array of PushServerLocation.
 */
package com.jaldavia.app.api.pushserver

import com.android.volley.Response
import com.jaldavia.app.api.volley.GsonRequest
import com.jaldavia.app.model.PushServerLocation
import com.jaldavia.app.util.StorageConfig

class getSavedLocations(
    listener: Response.Listener<Array<PushServerLocation>>,
    errorListener: Response.ErrorListener
) : GsonRequest<Array<PushServerLocation>>(
    "https://alerts.forecast-service.example/api/user/${StorageConfig.userId}/location",
    Array<PushServerLocation>::class.java,
    listener,
    errorListener
)
