/*
 * Declares the calls the settings presenter makes on its screen: permission requests, launching
 * the camera or picker, the upload dialog, and showing the avatar, name and description.
 */
package com.sytalia.ryze.settings

import android.content.Intent
import android.graphics.drawable.Drawable

import com.sytalia.ryze.common.mvp.BaseView

interface SettingsView : BaseView {

    fun requestPermissionsForTakingPhoto()
    fun requestPermissionsForPickingFromAlbum()
    fun startCameraForResult(intent: Intent)
    fun startPhotoPickerForResult(intent: Intent)
    fun showUploadingDialog()
    fun hideUploadingDialog()
    fun setAvatar(imageUrl: String, defaultAvatar: Drawable)
    fun setName(name: String)
    fun setDescription(description: String)
}
