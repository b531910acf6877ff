/*
 * Picks an avatar from the avatar_icons array by the key's first character code modulo the array
 * length, with index 0 used for an empty key.
 */
package com.sytalia.ryze.util

import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.sytalia.ryze.R

@Suppress("unused")
fun getRandomAvatarDrawableIdByKey(key: String, resources: Resources): Int {
    val icons: TypedArray = resources.obtainTypedArray(R.array.avatar_icons)
    // Example: key "Bob" has code 66, and with 5 icons 66 % 5 = 1 selects the second entry.
    // ic_avatar is used if that entry has no resource.
    return if (TextUtils.isEmpty(key)) icons.getResourceId(0, R.drawable.ic_avatar)
    else icons.getResourceId(key[0].toInt() % icons.length(), R.drawable.ic_avatar)
}

fun getRandomAvatarByKey(key: String, resources: Resources): Drawable {
    val icons: TypedArray = resources.obtainTypedArray(R.array.avatar_icons)
    return if (TextUtils.isEmpty(key)) icons.getDrawable(0)
    else icons.getDrawable(key[0].toInt() % icons.length())
}
