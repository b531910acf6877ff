/*
 * Gives each chat user a default avatar: a drawable resource is chosen using the user's id, and
 * its package, type and entry names are joined into an android.resource URI string that is stored
 * on the user.
 */
package com.sytalia.ryze.chatkit.avatar

import android.content.ContentResolver
import android.content.res.Resources
import android.net.Uri
import com.sytalia.ryze.chatkit.ChatUserImpl
import com.sytalia.ryze.chatkit.UserVisitor
import com.sytalia.ryze.util.getRandomAvatarDrawableIdByKey

class AvatarVisitor(val resources: Resources) : UserVisitor {
    override fun visit(user: ChatUserImpl) {
        val resourceId = getRandomAvatarDrawableIdByKey(user.id, resources)
        val uri = Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + resources.getResourcePackageName(resourceId)
                    + '/' + resources.getResourceTypeName(resourceId) + '/' + resources.getResourceEntryName(resourceId)
        ).toString()

        user.defaultAvatar = uri
    }
}
