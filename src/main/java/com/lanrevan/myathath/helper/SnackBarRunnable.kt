/*
 * Wraps a TSnackbar so its show call can run as a Runnable.
 */
package com.lanrevan.myathath.helper

import com.androidadvance.topsnackbar.TSnackbar

internal class SnackBarRunnable(private val snackBar: TSnackbar) : Runnable {

    override fun run() {
        snackBar.show()
    }
}
