/*
 * Screen operations the location permission presenter calls: finish with a result, show an
 * actionable message, open app settings, show the avatar.
 */
package com.sytalia.ryze.location

import com.sytalia.ryze.common.mvp.BaseView

interface LocationPermissionView : BaseView {

    fun finishWithResult(result: Int)
    fun showSnackBarWithAction(message: String, actionLabel: String, action: () -> Unit)
    fun startAppDetailsSettingsActivity()

    fun setAvatar(url: String)
}
