package com.jaldavia.app.location

/**
 * Private top-level constants holding a log tag, coordinate key names and a work name.
 */
private const val TAG: String = "LocationUpdateService"

private const val LATITUDE = "latitude"

private const val LONGITUDE = "longitude"

private const val LOCATION_UPDATE_JOB_ID = "location_update_job"
