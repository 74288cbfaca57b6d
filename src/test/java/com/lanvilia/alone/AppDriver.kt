package com.lanvilia.alone

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import calbevan.ServerSetting
import com.engine.sal.InteractionFactory
import com.engine.sal.SALInterface
import com.velnelia.cgnetwork.core.ServiceCreator
import org.json.JSONObject
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import java.net.URL
import java.net.URLEncoder
import com.engine.openglesengine.base.GlobalData
import com.engine.openglesengine.display.BaseObject
import com.engine.openglesengine.display.TextField
import com.engine.openglesengine.event.TouchObject
import com.engine.openglesengine.main.MyRender
import com.engine.openglesengine.main.MySurfaceView
import com.lanvilia.alone.stubserver.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.io.File
import java.io.FileOutputStream

/**
 * Runs the app under Robolectric as Android would: the launcher intent from the manifest, the main
 * looper, the activities each screen starts, and, for the game view, the GL thread's renderer calls
 * (Robolectric's GLSurfaceView runs no GL thread).
 */
object AppDriver {
    val app get() = RuntimeEnvironment.getApplication()

    /** Starts the stand-in server and points the app's base URLs at it (before the app is created). */
    fun startServer(): StubServer {
        val server = StubServer().start(0)
        System.setProperty(ServerSetting.PROPERTY, server.port().toString())
        return server
    }

    /** One stand-in server for all tests of the app (the repositories keep their API once made). */
    val server: StubServer by lazy { startServer() }

    /** The app's network set up again on this test's application, against [server]. */
    fun network() {
        System.setProperty(ServerSetting.PROPERTY, server.port().toString())
        val shared = ServiceCreator::class.java.getDeclaredField("cg")
        shared.isAccessible = true
        shared.set(null, null)
        val init = MxApplication::class.java.getDeclaredMethod("initNetwork")
        init.isAccessible = true
        init.invoke(app)
    }

    /** Sets the billing stand-in's answer; only tests set it to paid. */
    fun paid(paid: Boolean) {
        val field = standin.billing.BuyoutBilling::class.java.getDeclaredField("paidForTest")
        field.isAccessible = true
        field.setBoolean(null, paid)
    }

    /** The game's host side as the bridge registered it. */
    fun bridge(): InteractionFactory {
        val field = SALInterface::class.java.getDeclaredField("funcObj")
        field.isAccessible = true
        return field.get(SALInterface.getInstance()) as InteractionFactory
    }

    /** Sends a message as the game does; the list receives the bridge's answers. */
    fun send(json: String): MutableList<JSONObject> {
        val answers = ArrayList<JSONObject>()
        bridge().SAL_sendMessage(json) { answers.add(it) }
        return answers
    }

    /** Logs the game in as its "登录" button does: TapTap sign-in, then the server login. */
    fun login(): List<JSONObject> {
        val answers = send("""{"type":"callLogin"}""")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_login).performClick()
        until { answers.isNotEmpty() }
        return answers
    }

    private var cards = (System.nanoTime() % 900).toInt()

    /** The logged-in player verifies with a new adult ID at the server; the game then logs in again. */
    fun verify(activity: Activity) {
        val uid = server.users.uidOfToken(CgAntiAddiction.getInstance().getToken(activity))
        val card = "11010519800101" + "%03d".format(++cards % 1000) + "X"
        URL(server.baseUrl() + "apiuser/v1/independent/user/certificationUser?idCard=" + card +
            "&userName=" + URLEncoder.encode("张三", "UTF-8") + "&uId=$uid&gindex=YOUR_GINDEX").readText()
        val answers = send("""{"type":"callLoginOnlyInterface","data":{}}""")
        until { answers.isNotEmpty() }
    }

    /** MainActivity started as LaunchActivity starts it, with the game view played. */
    fun main(): Pair<ActivityController<MainActivity>, MyRender> {
        val controller = start<MainActivity>(Intent(app, MainActivity::class.java))
        idle()
        return controller to playGame(controller.get())
    }

    /** Runs the main looper and lets work on other threads (IO coroutines, HTTP) come back to it. */
    fun idle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Advances the device clock on the main looper, then lets other threads answer. */
    fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        idle(100)
    }

    /** Idles until done() holds (at most 10 s). */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) idle(20)
    }

    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /**
     * Plays the device's part at process start: a device up for some minutes, a mounted external
     * storage volume, the manifest's install-time permissions granted, and the
     * manifest's content providers created as Android creates them.
     */
    @Suppress("UNCHECKED_CAST")
    fun device() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        ShadowEnvironment.addExternalDir("external")
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        GlobalData.commonResPath = "" // the engine's default in a new process (other tests change it)
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): ActivityController<T> {
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** The activity the given one started last, or null. */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Waits for the game view, then plays the GL thread: surface created and changed, then frames. */
    fun playGame(main: MainActivity): MyRender {
        val container = main.findViewById<ViewGroup>(R.id.game_fl)
        until { container.childCount > 0 }
        val view = container.getChildAt(0) as MySurfaceView
        val field = MySurfaceView::class.java.getDeclaredField("render")
        field.isAccessible = true
        val render = field.get(view) as MyRender
        val metrics = main.resources.displayMetrics
        val w = if (view.width > 0) view.width else metrics.widthPixels
        val h = if (view.height > 0) view.height else metrics.heightPixels
        GlobalData.initScreenSize(w, h)
        render.onSurfaceCreated(null, null)
        render.onSurfaceChanged(null, w, h)
        frames(render, 2)
        return render
    }

    fun frames(render: MyRender, n: Int) {
        repeat(n) { render.onDrawFrame(null) }
    }

    /** A tap on the game view at game coordinates, then frames until the engine has handled it. */
    fun tap(render: MyRender, x: Int, y: Int) {
        TouchObject.getInstance().AddTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
        TouchObject.getInstance().AddTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
        frames(render, 2)
    }

    /** A tap on the middle of the game's text [label] (a button's label lies on its button). */
    fun tapText(render: MyRender, label: String) {
        val text = gameElements().first { it is TextField && textOf(it) == label }
        tap(render, (text.curPosX + text.width * text.scaleX / 2).toInt(), (text.curPosY + text.height * text.scaleY / 2).toInt())
    }

    /** A global of the game script. */
    fun js(name: String): Any? = GlobalData.callBackParamNull.runtime.get(name)

    /** The texts of a view tree. */
    fun texts(view: View?): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        view?.let { walk(it) }
        return out
    }

    /** The game's elements, depth first. */
    fun gameElements(): List<BaseObject> {
        val out = ArrayList<BaseObject>()
        fun walk(list: List<BaseObject>?) {
            list?.forEach {
                out.add(it)
                walk(runCatching { it.elementList }.getOrNull())
            }
        }
        walk(GlobalData.eg?.elementList)
        return out
    }

    fun textOf(text: BaseObject): String {
        val field = TextField::class.java.getDeclaredField("_showText")
        field.isAccessible = true
        return field.get(text) as String
    }

    /** The texts the game shows (its text elements). */
    fun gameTexts(): List<String> = gameElements().filterIsInstance<TextField>().map { textOf(it) }.filter { it.isNotEmpty() }

    /** Writes a PNG of the view tree to target/start/<name>.png. */
    fun screenshot(view: View, name: String): File {
        val w = if (view.width > 0) view.width else 320
        val h = if (view.height > 0) view.height else 470
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File("target/start")
        dir.mkdirs()
        val file = File(dir, "$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
