/*
 * Singleton Google Play services ResultCallback<Status> whose onResult receives the status and
 * takes no action on it.
 */
package com.lanrevan.myathath.login.activity

import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status

internal object HandleSignInResultCallback : ResultCallback<Status> {

    override fun onResult(it: Status) {

    }
}
