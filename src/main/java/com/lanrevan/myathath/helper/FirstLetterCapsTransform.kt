/*
 * Function value that returns the string with its first character capitalized; an empty string
 * comes back unchanged.
 */
package com.lanrevan.myathath.helper

val firstLetterCapsTransform: (String) -> CharSequence = {
    it.capitalize()
}
