/*
 * Checks the settings screen. Profile fields load and are saved when focus leaves them. An avatar
 * taken with the camera or picked from the album is resized, uploaded and shown. Helpers read
 * stored user fields through a single-value listener, write JPEG files of a given size, pick items
 * from the avatar's popup menu and answer the permission request through the activity result.
 * Native graphics mode lets real bitmaps be encoded and decoded, so stored image sizes can be
 * measured.
 */
package com.sytalia.ryze.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.google.firebase.database.FirebaseDatabase
import com.sytalia.ryze.R
import com.sytalia.ryze.app
import com.sytalia.ryze.seedDatabase
import com.sytalia.ryze.signIn
import com.sytalia.ryze.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {

    /**
     * Set inside each test; tearDown destroys it only when a test created it.
     */
    private lateinit var controller: ActivityController<SettingsActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        seedDatabase()
    }

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.destroy()
    }

    /**
     * Reads one field of a stored user, blocking until the listener answers; on cancellation done
     * stays false and the wait never succeeds.
     */
    private fun value(uid: String, field: String): Any? {
        var result: Any? = null
        var done = false
        FirebaseDatabase.getInstance().reference.child("users").child(uid).child(field)
                .addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
                    override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot?) {
                        result = snapshot?.value; done = true
                    }
                    override fun onCancelled(error: com.google.firebase.database.DatabaseError?) {}
                })
        waitUntil { done }
        return result
    }

    private fun writeImage(file: File, width: Int, height: Int): File {
        file.parentFile.mkdirs()
        // A blank bitmap is enough, since only its size matters; it is saved as JPEG at quality
        // 90.
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    private fun avatar() = activity.findViewById<ImageView>(R.id.avatar)

    /**
     * Depth-first search for the first ListView in a view tree, or null if there is none.
     */
    private fun listIn(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listIn(group.getChildAt(it)) } }

    /**
     * Clicking the avatar opens a popup; the item's position is found by its id and clicked, then
     * the main looper is idled so the click's handlers run before returning.
     */
    private fun chooseFromMenu(itemId: Int) {
        avatar().performClick()
        val list = listIn(shadowOf(app).latestPopupWindow.contentView)!!
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == itemId }
        list.performItemClick(null, position, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the permission dialog the way the system does, through the activity's result. */
    private fun answerPermissions(granted: Boolean) {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The reply answers every requested permission with the same result code.
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        if (granted) shadowOf(app).grantPermissions(*names)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { result }))
    }

    /**
     * Accepts a Glide drawable shown directly or as the second layer of a crossfade.
     */
    private fun showsLoadedImage() = avatar().drawable.let {
        it is GlideDrawable || (it as? TransitionDrawable)?.getDrawable(1) is GlideDrawable
    }

    @Test
    fun showsProfileAndSavesEditsWhenFieldLosesFocus() {
        val user = signIn(name = "Alice")
        val photo = writeImage(File(app.cacheDir, "alice.jpg"), 40, 40)
        var saved = false
        app.userManager.save(user.copy(description = "hi", photo = Uri.fromFile(photo).toString()))
                .subscribe { saved = true }
        waitUntil { saved }

        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val name = activity.findViewById<EditText>(R.id.editName)
        val description = activity.findViewById<EditText>(R.id.editDescription)
        assertEquals("Alice", name.text.toString())
        assertEquals("hi", description.text.toString())
        waitUntil { showsLoadedImage() }

        // Moving focus from name to description saves the name, trimmed from " Alicia " to
        // "Alicia".
        name.requestFocus()
        name.setText(" Alicia ")
        description.requestFocus()
        waitUntil { value(user.key, "name") == "Alicia" }

        // A blank description is stored as no description at all.
        description.setText("  ")
        // Moving focus off the description saves it.
        name.requestFocus()
        waitUntil { value(user.key, "description") == null }
        assertEquals("Alicia", value(user.key, "name"))

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun avatarFromCameraOrAlbumIsResizedUploadedAndShown() {
        val user = signIn(name = "Alice")
        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        // A camera result that this presenter never asked for is ignored.
        (activity.supportFragmentManager.fragments[0] as SettingsFragment).presenter.processCapturedImage()

        // Denied: nothing starts.
        chooseFromMenu(R.id.menu_camera)
        answerPermissions(granted = false)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // Granted: the camera starts and its picture becomes the avatar.
        chooseFromMenu(R.id.menu_camera)
        answerPermissions(granted = true)
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The newest file in the pictures folder is the one the camera was told to write; the test
        // fills it with a 1500 by 1200 image.
        val shot = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.maxByOrNull { it.lastModified() }!!
        writeImage(shot, 1500, 1200)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)

        // The uploaded avatar lands in the local storage folder under the system temp directory.
        val stored = File(System.getProperty("java.io.tmpdir"), "ryze-storage/avatars/${user.key}")
        waitUntil { (value(user.key, "photo") as String).startsWith("http") }
        val url = Uri.parse(value(user.key, "photo") as String)
        assertEquals(listOf("http", "localhost", "avatars", user.key), listOf(url.scheme, url.host) + url.pathSegments)
        // 1500 by 1200 is scaled by 1000/1500 to 1000 by 800, so the longer side becomes 1000.
        BitmapFactory.decodeFile(stored.path).run { assertEquals(1000 to 800, width to height) }
        waitUntil { showsLoadedImage() }

        // The album, with the permission now held, starts at once.
        chooseFromMenu(R.id.menu_gallery)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val picked = writeImage(File(app.cacheDir, "picked.jpg"), 600, 900)
        // Deleting the stored file lets the wait below tell the new upload from the old one.
        stored.delete()
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // 600 by 900 is scaled up by 1000/900, giving a height of 1000 and a width of 666.7,
        // stored as 666.
        waitUntil { stored.exists() && BitmapFactory.decodeFile(stored.path)?.height == 1000 }
        assertEquals(666, BitmapFactory.decodeFile(stored.path).width)
    }
}
