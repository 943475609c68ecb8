package com.bradania.courtcontrol.api

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
  private fun getBaseUrl(): String {
    // The JVM system property courtcontrol.api.url overrides the address, e.g. to point the app at
    // the stub backend in stubs/backend; unset, the service address below is used. Relative paths
    // in CourtControlApi resolve against this URL. It needs its trailing slash, or Retrofit's
    // baseUrl rejects it.
    return System.getProperty("courtcontrol.api.url") ?: "https://service.example/"
  }

  /**
   * Each call builds a new client, Gson and Retrofit, so callers should keep and reuse the result.
   */
  fun getCourtControlApi(): CourtControlApi {
    val logger = HttpLoggingInterceptor()
    // HEADERS level logs request and response lines with their headers, never the bodies, so
    // passwords and personal data stay out of the log.
    logger.level = HttpLoggingInterceptor.Level.HEADERS
    // keep the auth token out of the request log
    logger.redactHeader("Authorization")
    val client = OkHttpClient.Builder()
      .addInterceptor(logger)
      .build()
    // This date format is used for every Date field, for example AssignmentDto.date. XXX reads the
    // server's "Z" as UTC and writes the device's offset, so an instant keeps its time in any zone.
    val gson = GsonBuilder()
      .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
      .create()

    // Retrofit asks converter factories in the order they were added. The Gson one with the date
    // format comes first, so it handles the bodies.
    val retrofit = Retrofit.Builder()
      .baseUrl(getBaseUrl())
      .client(client)
      .addConverterFactory(GsonConverterFactory.create(gson))
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .addConverterFactory(GsonConverterFactory.create())
      .build()

    return retrofit.create(CourtControlApi::class.java)
  }
}
