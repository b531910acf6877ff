/*
 * Acts as the passive view of a profile editor, showing the avatar, name and description that
 * SettingsPresenter supplies and passing user actions back to it. Tapping the avatar opens a
 * camera-or-gallery menu. The presenter checks permissions and then asks this fragment to launch
 * the camera or picker, and the results come back through onActivityResult to the presenter. Edits
 * are sent for saving whenever either text field loses focus, so there is no explicit save step.
 */
package com.sytalia.ryze.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.PopupMenu
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.sytalia.ryze.R
import com.sytalia.ryze.common.mvp.BaseFragment
import com.bumptech.glide.Glide

import jp.wasabeef.glide.transformations.CropCircleTransformation

class SettingsFragment : BaseFragment<SettingsView, SettingsPresenter>(), SettingsView {

    /**
     * Only written by setName, where it records the last name the presenter displayed.
     */
    private var name: String? = null

    override fun getLayout(): Int = R.layout.fragment_settings

    override fun createPresenter(): SettingsPresenter {
        // The fragment must be attached when the presenter is created, because context is
        // dereferenced with !!.
        return SettingsPresenter(context!!)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<ImageView>(R.id.avatar).setOnClickListener {
            showPictureChoicesMenu()
        }
        view.findViewById<EditText>(R.id.editName).apply {
            // Saving happens only when focus leaves a field, not per keystroke. Both fields always
            // send both current values, and the presenter decides whether anything changed.
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    updateChanges()
                }
            }
        }
        view.findViewById<EditText>(R.id.editDescription).apply {
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    updateChanges()
                }
            }
        }
        // Content is loaded last, after the view exists and the listeners are attached, since the
        // setters look up views with view!!.
        presenter.loadContent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The camera returns no data. The image was already written to the file the presenter
            // prepared in takePhoto, so only the result code is checked.
            REQUEST_IMAGE_CAPTURE -> {
                if (resultCode == Activity.RESULT_OK) {
                    presenter.processCapturedImage()
                }
            }
            REQUEST_PICK_IMAGE -> {
                // The picker returns the chosen image's Uri in data.data. A cancelled pick, or a
                // missing intent, uploads nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    presenter.processPickedImage(data.data)
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Glide crops the image to a circle and shows defaultAvatar both while loading and if the load
     * fails.
     */
    override fun setAvatar(imageUrl: String, defaultAvatar: Drawable) {
        val context = this.context!!
        Glide
                .with(context)
                .load(imageUrl)
                .bitmapTransform(CropCircleTransformation(context))
                .placeholder(defaultAvatar)
                .error(defaultAvatar)
                .into(view!!.findViewById(R.id.avatar) as ImageView)
    }

    override fun setName(name: String) {
        this.name = name
        view!!.findViewById<EditText>(R.id.editName).apply {
            // EDITABLE keeps the text as an editable buffer so the user can modify it in place.
            setText(name, TextView.BufferType.EDITABLE)
        }
    }

    override fun setDescription(description: String) {
        view!!.findViewById<EditText>(R.id.editDescription).apply {
            setText(description, TextView.BufferType.EDITABLE)
        }
    }

    private fun showPictureChoicesMenu() {
        PopupMenu(context!!, view!!.findViewById(R.id.avatar)).run {
            menuInflater.inflate(R.menu.menu_picture, menu)
            setOnMenuItemClickListener { item ->
                return@setOnMenuItemClickListener when (item?.itemId) {
                    R.id.menu_camera -> {
                        presenter.chooseTakePhoto()
                        true
                    }
                    R.id.menu_gallery -> {
                        presenter.choosePickFromAlbum()
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
            show()
        }
    }

    /**
     * Request codes 1 and 2 tell the two permission flows apart when results arrive.
     */
    override fun requestPermissionsForTakingPhoto() {
        requestPermissions(
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_PERMISSIONS_FOR_TAKING_PHOTO)
    }

    override fun requestPermissionsForPickingFromAlbum() {
        requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_PERMISSIONS_FOR_PICKING_FROM_ALBUM)
    }

    /**
     * Once every requested permission is granted, the flow that asked for them goes on.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            when (requestCode) {
                REQUEST_PERMISSIONS_FOR_TAKING_PHOTO -> presenter.takePhoto()
                REQUEST_PERMISSIONS_FOR_PICKING_FROM_ALBUM -> presenter.pickFromAlbum()
            }
        }
    }

    override fun startCameraForResult(intent: Intent) {
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
    }

    override fun startPhotoPickerForResult(intent: Intent) {
        startActivityForResult(intent, REQUEST_PICK_IMAGE)
    }

    override fun showUploadingDialog() {
        showWaitingDialog(context!!, "")
    }

    override fun hideUploadingDialog() {
        hideWaitingDialog()
    }

    /**
     * Both values are trimmed before sending, so "  Ann " is compared and saved as "Ann".
     */
    private fun updateChanges() {
        presenter.updateChanges(
                view!!.findViewById<EditText>(R.id.editName).text.toString().trim(),
                view!!.findViewById<EditText>(R.id.editDescription).text.toString().trim())
    }

    companion object {

        /**
         * These four codes must stay distinct because onActivityResult branches on requestCode.
         */
        private val REQUEST_PERMISSIONS_FOR_TAKING_PHOTO = 1
        private val REQUEST_PERMISSIONS_FOR_PICKING_FROM_ALBUM = 2
        private val REQUEST_IMAGE_CAPTURE = 3
        private val REQUEST_PICK_IMAGE = 4

        fun newInstance(): Fragment {
            return SettingsFragment()
        }
    }
}
