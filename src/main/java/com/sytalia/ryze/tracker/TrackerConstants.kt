/*
 * Event type names shared by Tracker, which emits them, and FabricDestination, which switches on
 * them to pick an event kind. The strings also become the event names and content ids sent to
 * Answers.
 */
package com.sytalia.ryze.tracker

class TrackerConstants {
    companion object {
        const val TYPE_SEND_MESSAGE = "Send Message"
        const val TYPE_LIKE_MESSAGE = "Like Message"
        const val TYPE_UNLIKE_MESSAGE = "Unlike Message"
        const val TYPE_OPEN_CHATROOM = "Open Chatroom"
        const val TYPE_FACEBOOK_LOGIN_PAGE = "Facebook LoginPage"
        const val TYPE_AGREE_FACEBOOK_LOGIN = "Agree Facebook Login"
        const val TYPE_LOCATION_PERMISSION_PAGE = "Location Permission Page"
        const val TYPE_AGREE_LOCATION_PERMISSION = "Agree Location Permission"
        const val TYPE_REJECT_LOCATION_PERMISSION = "Reject Location Permission"
    }
}
