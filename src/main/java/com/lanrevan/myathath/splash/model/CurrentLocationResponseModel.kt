/*
 * Holds a location's place names, coordinates, timezone, zip and provider fields, all non-null
 * with no defaults.
 */
package com.lanrevan.myathath.splash.model

data class CurrentLocationResponseModel(
    val city: String,
    val country: String,
    val countryCode: String,
    val isp: String,
    val lat: Double,
    val lon: Double,
    val org: String,
    val query: String,
    val region: String,
    val regionName: String,
    val status: String,
    val timezone: String,
    val zip: String
)
