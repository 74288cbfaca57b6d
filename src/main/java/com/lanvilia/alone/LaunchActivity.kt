/*
 * Start-up screen that goes full screen, shows the splash image and then the consent dialog, and
 * leads to the main screen. Once consent is given, either earlier or in the dialog, it may ask for
 * storage permission, then opens MainActivity and finishes. Refusing consent finishes it.
 * needsRestart records whether consent was first given in this run, and only in that case does
 * this screen trigger the application's analytics start-up.
 */
package com.lanvilia.alone

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dialog.UserArgumentDialog
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import calbevan.BuildConfig
import calbevan.CutoutHelper
import calbevan.ContextSource
import calbevan.EventTracker
import calbevan.LinkData
import calbevan.PermissionStore

class LaunchActivity : AppCompatActivity() {

    /**
     * True when the dialog found no stored agreement at creation, meaning consent is first given
     * in this launch.
     */
    private var needsRestart = false

    /**
     * Returns 0 when no drawable of that name exists.
     */
    private fun getDrawableId(name: String): Int {
        return resources.getIdentifier(name, "drawable", packageName)
    }

    /**
     * The application already runs onPrivacyAgreed at start-up; calling it again is only needed
     * when consent arrived after that point.
     */
    private fun initAndProceed() {
        val app = ContextSource.getApplication()
        if (needsRestart && app is MxApplication) {
            app.onPrivacyAgreed()
        }
        openMainActivity()
    }

    /**
     * The privacy link always comes first, ahead of the given links. The dialog is shown after
     * 2000 ms when NEED_SCREEN is set, otherwise without delay.
     */
    private fun showPrivacyDialog(list: List<LinkData>?, titleTv: String) {
        val links = ArrayList<LinkData>()
        val privacyText = getString(R.string.privacy_content)
        val privacyUrl = if (BuildConfig.IS_CG_GAME)
            "https://policy.example/#/Privacy?source=bj&platform=taptap&game=fszl"
        else
            "https://policy.example/#/Privacy?source=dlb&platform=taptap&game=fszl"
        links.add(LinkData(privacyText, privacyUrl, resources.getColor(R.color.main_color)))
        if (list != null) {
            links.addAll(list)
        }
        ThreadSwitchHelper.getInstance().doOnUiThread({
            showAgreementDialog(links, titleTv)
        }, if (BuildConfig.NEED_SCREEN) 2000L else 0L)
    }

    private fun showAgreementDialog(linksData: List<LinkData>, titleText: String) {
        val appName = getString(R.string.ua_title_name)
        val dialog = UserArgumentDialog(this, appName, linksData, titleText) { agreed ->
            if (agreed) {
                checkStoragePermission()
            } else {
                finish()
            }
        }
        // Must be read before show(), because show() may call the result callback, and through it
        // initAndProceed, synchronously.
        needsRestart = !dialog.isAgreed()
        dialog.show()
    }

    private fun checkStoragePermission() {
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // The request is made at most once. A stored flag marks that it was asked, and after that
        // start-up continues without asking, even when the permission is still missing.
        if (EventTracker.needStoragePermission() && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (PermissionStore.getBoolean(this, "KEY_OF_HAD_GET_PERMISSION")) {
                // 已经申请权限
                initAndProceed()
            } else {
                // 还没有申请权限
                PermissionStore.putBoolean(this, "KEY_OF_HAD_GET_PERMISSION", true)
                //动态请求权限
                ActivityCompat.requestPermissions(
                    this, permissions, 1000
                )
            }
        } else {
            initAndProceed()
        }
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Closes itself when opened with an action into a task that already has other activities
        // below it.
        if (!isTaskRoot && intent.action != null) {
            finish()
            return
        }

        val decorView = window.decorView
        val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = flags

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CutoutHelper.setCutoutMode(window.attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
        }

        setContentView(R.layout.activity_launch)

        val bg = findViewById<ImageView>(R.id.img_bg)
        // If the image is missing, getDrawable(0) throws and runCatching turns that into null, so
        // the ImageView keeps what the layout gave it.
        runCatching {
            val id = getDrawableId("ic_launch")
            getDrawable(id)
        }.getOrNull()?.let {
            bg.setImageDrawable(it)
        }

        val title = getString(R.string.protocol_content)
        val list = mutableListOf<LinkData>().apply {
            add(
                LinkData(
                    getString(R.string.protocol_service),
                    "https://service.example/#/Service?game=fszl&platform=taptap",
                    resources.getColor(R.color.main_color)
                )
            )
        }

        showPrivacyDialog(list, title)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Start-up continues for request code 1000 whatever the grant results are.
        if (requestCode == 1000) {
            initAndProceed()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
