/*
 * Lambda that calls RestClient.create() on every invocation; it caches nothing itself.
 */
package com.lanrevan.myathath.helper

import com.lanrevan.myathath.api_manager.RestClient

internal val restClientProvider: () -> RestClient = {
    RestClient.create()
}
