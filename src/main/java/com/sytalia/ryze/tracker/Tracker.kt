/*
 * Builds the attribute map for each user action and hands it to the configured destination. The
 * destination is set after construction, by TrackerModule, and while it is null every log call
 * does nothing. Events with nothing to report pass null attributes rather than an empty map.
 */
package com.sytalia.ryze.tracker

class Tracker {
    /**
     * Mutable and public so the sink can be assigned after construction; null turns tracking off.
     */
    var destination: Destination? = null

    fun logSendMessage(content: String) {
        destination?.track(
            TrackerConstants.TYPE_SEND_MESSAGE,
            hashMapOf(
                "content" to content
            )
        )
    }

    fun logLikeMessage(id: String, content: String) {
        destination?.track(
            TrackerConstants.TYPE_LIKE_MESSAGE,
            hashMapOf(
                "id" to id,
                "content" to content
            )
        )
    }

    fun logUnlikeMessage(id: String, content: String) {
        destination?.track(
            TrackerConstants.TYPE_UNLIKE_MESSAGE,
            hashMapOf(
                "id" to id,
                "content" to content
            )
        )
    }

    fun logOpenChatroom(id: String, notification: String?) {
        // Typed as Map<String, Any> so the optional notification can be added below; for example,
        // logOpenChatroom("7", null) sends only {id=7}.
        val attr = hashMapOf<String, Any>(
            "id" to id
        )
        notification?.let {
            attr["notification"] = it
        }
        destination?.track(TrackerConstants.TYPE_OPEN_CHATROOM, attr)
    }

    fun logFacebookLoginPage() {
        destination?.track(TrackerConstants.TYPE_FACEBOOK_LOGIN_PAGE, null)
    }

    fun logAgreeFacebookLogin() {
        destination?.track(TrackerConstants.TYPE_AGREE_FACEBOOK_LOGIN, null)
    }

    fun logLocationPermissionPage() {
        destination?.track(TrackerConstants.TYPE_LOCATION_PERMISSION_PAGE, null)
    }

    fun logAgreeLocationPermission(status: String) {
        destination?.track(
            TrackerConstants.TYPE_AGREE_LOCATION_PERMISSION,
            hashMapOf(
                "status" to status
            )
        )
    }

    fun logRejectLocationPermission() {
        destination?.track(TrackerConstants.TYPE_REJECT_LOCATION_PERMISSION, null)
    }
}
