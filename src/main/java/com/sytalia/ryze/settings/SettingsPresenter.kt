/*
 * Drives the settings screen from the current user held by the injected UserManager. loadContent
 * pushes stored fields to the view, and updateChanges saves a modified copy only when an input
 * differs. For avatars, the choose methods check runtime permissions first. takePhoto records the
 * target file path before launching the camera, so processCapturedImage must follow takePhoto on
 * the same presenter instance; without that path it uploads nothing. Captured and picked images both go through Glide decoding, resizing
 * and JPEG compression before UserManager.setAvatar uploads them while the view shows a dialog.
 */
package com.sytalia.ryze.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider

import com.sytalia.ryze.R
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.common.mvp.BasePresenter
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.util.getRandomAvatarByKey
import com.sytalia.ryze.util.resize
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File

import javax.inject.Inject

import timber.log.Timber

class SettingsPresenter(private val context: Context) : BasePresenter<SettingsView>() {

    /**
     * Filled by the inject call in init, so it is available before any other method runs.
     */
    @Inject
    lateinit var userManager: UserManager

    /**
     * Path of the temp file handed to the camera. It is null until takePhoto runs.
     */
    private var currentPhotoPath: String? = null

    init {
        RyzeApplication.appComponent.inject(this)
    }

    fun loadContent() {
        val currentUser = userManager.currentUser
        currentUser?.let {
            // The avatar is set only when the user has a photo URL. The fallback drawable is
            // chosen from the user's key.
            it.photo?.let { photoUrl ->
                view?.setAvatar(photoUrl, getRandomAvatarByKey(it.key, context.resources))
            }
            it.name?.let { name ->
                view?.setName(name)
            }
            it.description?.let { description ->
                view?.setDescription(description)
            }
        }
    }

    /**
     * Each input is compared against the stored user and a new copy is built only for changed
     * fields. Example: stored description "hi" and input "" gives blank, so description becomes
     * null, dirty is set and the user is saved.
     */
    fun updateChanges(name: String, description: String) {
        val currentUser = userManager.currentUser
        var dirty = false
        currentUser?.let {
            var newUser = it
            if (name != newUser.name) {
                newUser = newUser.copy(name = name)
                dirty = true
            }
            if (description != newUser.description) {
                // Blank descriptions are stored as null rather than as an empty string.
                newUser = if (description.isBlank()) {
                    newUser.copy(description = null)
                } else {
                    newUser.copy(description = description)
                }
                dirty = true
            }
            // Nothing is saved when neither field differs from the stored user.
            if (dirty) {
                // The save runs on the IO scheduler and is observed on the main thread. Both
                // success and failure are only logged.
                userManager.let {
                    it.save(newUser)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                Timber.d("User saved")
                            }, {
                                Timber.e(it, "Save user failed")
                            })
                }
            }
        }
    }

    /**
     * Taking a photo needs both CAMERA and WRITE_EXTERNAL_STORAGE. If either is missing, the view
     * is asked to request permissions instead of the camera starting.
     */
    fun chooseTakePhoto() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            takePhoto()
        } else {
            view?.requestPermissionsForTakingPhoto()
        }
    }

    fun choosePickFromAlbum() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickFromAlbum()
        } else {
            view?.requestPermissionsForPickingFromAlbum()
        }
    }

    fun takePhoto() {
        val photoFile = createImageFile()
        // The path is stored before launch because the camera result carries no data.
        // processCapturedImage rebuilds the Uri from this path.
        currentPhotoPath = photoFile.absolutePath
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A FileProvider content Uri, whose authority comes from a string resource, gives the
        // camera app a target it can write into.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                context, context.getString(R.string.file_provider), photoFile))
        view?.startCameraForResult(takePictureIntent)
    }

    fun pickFromAlbum() {
        val pickImageIntent = Intent()
        pickImageIntent.type = "image/*"
        pickImageIntent.action = Intent.ACTION_GET_CONTENT
        view?.startPhotoPickerForResult(pickImageIntent)
    }

    fun processPickedImage(image: Uri) {
        uploadImageWithUri(image)
    }

    fun processCapturedImage() {
        val uri = Uri.fromFile(File(currentPhotoPath ?: return))
        Timber.d("uri: %s", uri.toString())
        uploadImageWithUri(uri)
    }

    private fun uploadImageWithUri(imageUri: Uri) {
        // Glide decodes the Uri into a Bitmap asynchronously. Only a non-null bitmap delivered to
        // onResourceReady triggers an upload.
        Glide.with(context).load(imageUri).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                resource?.let {
                    uploadImageWithBitmap(it)
                }
            }
        })
    }

    private fun uploadImageWithBitmap(bitmap: Bitmap) {
        val currentUser = userManager.currentUser
        currentUser?.let {
            // The bitmap goes through resize(1000) and is then compressed to JPEG at quality 80
            // into an in-memory byte array, which is what gets uploaded.
            val resizedBitmap = bitmap.resize(1000)
            val baos = ByteArrayOutputStream()
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            val bytes = baos.toByteArray()
            userManager.setAvatar(it, bytes)
                    .doOnSubscribe {
                        view?.showUploadingDialog()
                    }
                    .subscribe({
                        // Each user emitted by setAvatar updates the displayed avatar. Its photo
                        // is expected to be non-null here.
                        view?.setAvatar(it.photo!!, getRandomAvatarByKey(it.key, context.resources))
                    }, {
                        view?.hideUploadingDialog()
                        Timber.e(it, "Save avatar failed")
                    }, {
                        view?.hideUploadingDialog()
                    })
        }
    }

    /**
     * createTempFile appends a unique part to the name, so repeated captures get separate files in
     * the app's external pictures directory.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = System.currentTimeMillis()
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }
}
