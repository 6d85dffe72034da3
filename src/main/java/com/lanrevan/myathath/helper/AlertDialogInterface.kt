/*
 * One-method callback type: implementers supply onClick, which takes no arguments and returns
 * nothing.
 */
package com.lanrevan.myathath.helper

interface AlertDialogInterface {
    fun onClick()
}
