/*
 * Forwards tracker events to Crashlytics Answers and picks the event kind from the type string.
 * Page types become content-view events that use the type itself as id, name and content type.
 * Opening a chatroom becomes a content view keyed by its "id" attribute. User actions become
 * custom events that carry their attributes. Any type not matched here is dropped without being
 * logged.
 */
package com.sytalia.ryze.tracker

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.CustomEvent

class FabricDestination : Destination {
    override fun track(type: String, attributes: Map<String, Any>?) {
        when (type) {
            TrackerConstants.TYPE_FACEBOOK_LOGIN_PAGE,
            TrackerConstants.TYPE_LOCATION_PERMISSION_PAGE -> {
                Answers.getInstance().logContentView(ContentViewEvent().apply {
                    putContentId(type)
                    putContentName(type)
                    putContentType(type)
                })
            }
            TrackerConstants.TYPE_OPEN_CHATROOM -> {
                Answers.getInstance().logContentView(ContentViewEvent().apply {
                    // A missing or non-String "id" passes null, and the "notification" attribute
                    // is not forwarded.
                    putContentName(attributes?.get("id") as? String)
                    putContentId(attributes?.get("id") as? String)
                    putContentType(type)
                })
            }
            TrackerConstants.TYPE_AGREE_FACEBOOK_LOGIN,
            TrackerConstants.TYPE_REJECT_LOCATION_PERMISSION,
            TrackerConstants.TYPE_AGREE_LOCATION_PERMISSION,
            TrackerConstants.TYPE_LIKE_MESSAGE,
            TrackerConstants.TYPE_UNLIKE_MESSAGE,
            TrackerConstants.TYPE_SEND_MESSAGE -> {
                Answers.getInstance().logCustom(
                    CustomEvent(type).apply {
                        attributes?.forEach {
                            val key = it.key
                            // Only Number and String values are copied, so values of any other
                            // type are skipped.
                            when (it.value) {
                                is Number -> putCustomAttribute(key, it.value as Number)
                                is String -> putCustomAttribute(key, it.value as String)
                            }
                        }
                    }
                )
            }
        }
    }
}
