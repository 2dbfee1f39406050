// Stand-in for the device: starts the app under Robolectric, as a launcher or `am start` would,
// taps views, prints what each screen shows and saves a PNG of the last one (README, "Start").
// Run through `mvn -Prun-app test -Dstart="..."`; the arguments are
//   (none)                         the manifest's launcher activity
//   -n [PACKAGE/]CLASS             the activity to start      -a ACTION   the intent's action
//   -d URL                         the intent's data          -e KEY VALUE a string extra
//   --tap ID_OR_TEXT               tap a view (by id name or shown text) or a menu item, then show the screen
//   --wait SECONDS                 let the app run (network answers, timers) before the next step
//   --permissions grant|deny       answer the system's pending permission request
//   --type TEXT                    type into the focused text field    --back   press back
//   --push KEY=VALUE&KEY=VALUE     a push (FCM data) message arrives (work queued for job services runs while the app does)
//   --swipe left|right             swipe the shown pager to its next or previous page
//   --notification                 open the newest notification, as a tap on it would
//   --open URL                     open a link from outside the app, as a browser or message would
//   --widget PROVIDER_CLASS        a home screen adds a widget of this provider (bound with the size of its provider XML); the
//                                  system starts its configure activity, or else sends it an update; each screen after it
//                                  also prints the widget, as the RemoteViews the app gave the app widget manager draw it
//   --location LAT,LON             the device's GPS reports this position (Robolectric's LocationManager; the app's
//                                  fused location stand-in follows it)
import android.app.Activity
import android.app.Dialog
import android.app.SearchManager
import android.app.SearchableInfo
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Xml
import android.widget.Filter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.xmlpull.v1.XmlPullParser
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ActivityInfo
import android.app.Notification
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.jaldavia.app.services.fcm.FCMMessagingService
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.jaldavia.app.api.volley.OkHttpStack
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import standin.JobQueue
import standin.WeatherServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [RunApp.SystemSearchManager::class, RunApp.BackgroundFilter::class])
class RunApp {
    /** The system's search service: an activity's searchable settings, from its manifest meta-data (Robolectric gives none). */
    @Implements(SearchManager::class)
    class SystemSearchManager {
        @Implementation
        protected fun getSearchableInfo(name: ComponentName): SearchableInfo? {
            val app = RuntimeEnvironment.getApplication()
            val xml = app.packageManager.getActivityInfo(name, PackageManager.GET_META_DATA).metaData?.getInt("android.app.searchable") ?: return null
            val parser = app.resources.getXml(xml)
            while (parser.next() != XmlPullParser.START_TAG) continue
            val constructor = SearchableInfo::class.java.getDeclaredConstructor(Context::class.java, AttributeSet::class.java, ComponentName::class.java)
            constructor.isAccessible = true
            return constructor.newInstance(app, Xml.asAttributeSet(parser), name)
        }
    }

    /** A list filter works on a background thread and publishes on the main one, as on a device (Robolectric filters on the main thread). */
    @Implements(Filter::class)
    class BackgroundFilter {
        @RealObject
        private lateinit var filter: Filter

        @Implementation
        protected fun filter(constraint: CharSequence?, listener: Filter.FilterListener?) {
            Thread {
                val results = ReflectionHelpers.callInstanceMethod<Any>(filter, "performFiltering", ClassParameter.from(CharSequence::class.java, constraint))
                Handler(Looper.getMainLooper()).post {
                    ReflectionHelpers.callInstanceMethod<Any>(filter, "publishResults",
                        ClassParameter.from(CharSequence::class.java, constraint), ClassParameter(results.javaClass, results))
                    listener?.onFilterComplete(ReflectionHelpers.getField<Int>(results, "count"))
                }
            }.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    /** The activities below the shown one, each with the intent that started the one above it. */
    private val backStack = mutableListOf<Pair<ActivityController<out Activity>, Intent>>()
    private lateinit var controller: ActivityController<out Activity>

    @Test
    fun run() {
        val args = tokenize(System.getProperty("start") ?: "")
        val intent = Intent()
        val steps = mutableListOf<Pair<String, String>>()
        var i = 0
        while (i < args.size) {
            when (args[i]) {
                "-n" -> intent.component = component(args[++i])
                "-a" -> intent.action = args[++i]
                "-d" -> intent.data = Uri.parse(args[++i])
                "-e", "--es" -> { intent.putExtra(args[i + 1], args[i + 2]); i += 2 }
                "--tap", "--wait", "--permissions", "--type", "--push", "--swipe", "--widget", "--location", "--open" -> { steps += args[i] to args[i + 1]; i++ }
                "--back", "--notification" -> steps += args[i] to ""
                else -> throw IllegalArgumentException("unknown argument ${args[i]}")
            }
            i++
        }
        val start = if (intent.component == null && intent.action == null)
            app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: throw IllegalStateException("the manifest has no launcher activity yet: name one with -n")
        else intent
        // the stand-in for the weather servers, and the setting that points the app at it
        val server = WeatherServer.start(0)
        System.setProperty(OkHttpStack.HOSTS_PROPERTY, server.baseUrl())
        try {
            steps(start, steps)
        } finally {
            server.stop()
        }
    }

    private fun steps(start: Intent, steps: List<Pair<String, String>>) {
        launch(start)
        follow()
        show()
        for ((step, value) in steps) {
            println("\n> ${step.removePrefix("--")} $value")
            when (step) {
                "--wait" -> settle((value.toDouble() * 1000).toLong())
                "--tap" -> { tap(value); settle(1500) }
                "--type" -> { type(value); settle(1500) }
                "--back" -> { activity.onBackPressed(); settle(1500) }
                "--push" -> push(value)
                "--swipe" -> { swipe(value == "left"); settle(1500) }
                "--notification" -> openNotification()
                "--open" -> app.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(value)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                "--widget" -> addWidget(value)
                "--location" -> { locate(value); settle(1500) }
                else -> answerPermissions(value == "grant")
            }
            follow()
            show()
        }
        save(File(System.getProperty("screenshot") ?: "target/screen.png"))
    }

    private fun component(name: String): ComponentName {
        val cls = name.substringAfter('/')
        return ComponentName(app.packageName, if (cls.startsWith(".")) app.packageName + cls else cls)
    }

    private fun launch(intent: Intent) {
        val target = intent.component
            ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.let { ComponentName(it.packageName, it.name) }
            ?: throw IllegalStateException("no activity handles $intent")
        println("\n=== start ${target.className} ($intent)")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(target.className) as Class<out Activity>
        controller = Robolectric.buildActivity(cls, intent.setComponent(target)).create()
        activity = controller.get()
        // one that finishes in onCreate is destroyed at once, as on a device
        if (activity.isFinishing) controller.destroy() else controller.start().postCreate(null).resume().visible().windowFocusChanged(true)
        settle(1500)
    }

    /**
     * Starts what the app started; a permission request waits, as the system's dialog would, for --permissions.
     * A finished activity gives way to the one below it, which gets its result.
     */
    private fun follow() {
        while (activity.isFinishing && backStack.isNotEmpty()) {
            val finished = shadowOf(activity)
            controller.pause().stop().destroy()
            val (below, startIntent) = backStack.removeAt(backStack.size - 1)
            println("\n=== back to ${below.get().javaClass.name}")
            controller = below
            activity = below.get()
            below.restart()
            shadowOf(activity).receiveResult(startIntent, finished.resultCode, finished.resultIntent)
            below.resume().windowFocusChanged(true)
            settle(1500)
        }
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: return
            val info = app.packageManager.resolveActivity(next, 0)?.activityInfo
            if (next.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                permissionRequest = next
                println("\n[system] the app asks for ${next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)?.joinToString()}: answer with --permissions grant|deny")
            } else if (next.component == null && info == null)
                println("\n[system] an app outside this one opens: $next" + (next.dataString?.let { " $it" } ?: "") +
                    (next.extras?.let { b -> b.keySet().joinToString(", ", " with ") { "$it=${b.get(it)}" } } ?: ""))
            else {
                val name = next.component?.className ?: info!!.name
                val singleTop = next.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 || info?.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                // FLAG_ACTIVITY_CLEAR_TOP: the screens above the activity's nearest instance close, and a standard one closes too, to start anew
                val stack = backStack.map { it.first } + controller
                val index = if (next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) stack.indexOfLast { it.get().javaClass.name == name && !it.get().isFinishing } else -1
                if (index >= 0 && (index < stack.size - 1 || !singleTop)) {
                    for (c in stack.drop(if (singleTop) index + 1 else index).reversed()) (if (c === controller) c.pause().stop() else c).destroy()
                    while (backStack.size > index) backStack.removeAt(backStack.size - 1)
                    if (!singleTop) { launch(next); continue }
                    controller = stack[index]
                    activity = controller.get()
                    println("\n=== new intent for ${activity.javaClass.name} ($next)")
                    controller.restart().newIntent(next).resume().windowFocusChanged(true)
                } else if (name == activity.javaClass.name && singleTop && !activity.isFinishing) {
                    // Android pauses the shown activity around its new intent
                    println("\n=== new intent for ${activity.javaClass.name} ($next)")
                    controller.pause().newIntent(next).resume()
                } else {
                    if (!activity.isFinishing) { controller.pause().stop(); backStack += controller to next }
                    launch(next)
                    continue
                }
                settle(1500)
            }
        }
    }

    /** A data message reaches the app's messaging service, as FCM delivers it. */
    private fun push(data: String) {
        val message = RemoteMessage.Builder("launcher@fcm.googleapis.com")
            .setData(data.split('&').associate { it.substringBefore('=') to it.substringAfter('=') }).build()
        Robolectric.buildService(FCMMessagingService::class.java).create().get().onMessageReceived(message)
        settle(3000)
        for (posted in shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications)
            println("[notification] ${posted.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${posted.extras.getCharSequence(Notification.EXTRA_TEXT)}")
    }

    /** The device's GPS reports a position, which LocationManager passes on; its location is on as usual (Robolectric has network location off). */
    private fun locate(latLon: String) {
        val fix = android.location.Location(android.location.LocationManager.GPS_PROVIDER)
        fix.latitude = latLon.substringBefore(',').toDouble()
        fix.longitude = latLon.substringAfter(',').toDouble()
        fix.time = System.currentTimeMillis()
        fix.elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true)
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).simulateLocation(fix)
    }

    private fun openNotification() {
        val newest = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.maxByOrNull { it.`when` }
            ?: throw IllegalStateException("no notification is shown")
        newest.contentIntent.send()
        settle(1500)
    }

    private val widgetIds = mutableListOf<Int>()

    /** A home screen adds a widget: it binds a new id to the provider, with the size its provider XML asks; the system then starts the configure activity for it, or else sends the provider an update. */
    private fun addWidget(name: String) {
        val provider = component(name)
        val xml = app.packageManager.getReceiverInfo(provider, PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        val parser = app.resources.getXml(xml).apply { while (next() != XmlPullParser.START_TAG) continue }
        val attrs = intArrayOf(android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.configure).sortedArray()
        val values = app.obtainStyledAttributes(Xml.asAttributeSet(parser), attrs)
        val info = AppWidgetProviderInfo().apply {
            this.provider = provider
            minWidth = values.getDimensionPixelSize(attrs.indexOf(android.R.attr.minWidth), 0)
            minHeight = values.getDimensionPixelSize(attrs.indexOf(android.R.attr.minHeight), 0)
            configure = values.getString(attrs.indexOf(android.R.attr.configure))?.let { ComponentName(app.packageName, it) }
        }
        val manager = AppWidgetManager.getInstance(app)
        shadowOf(manager).addInstalledProvider(info)
        val id = widgetIds.size + 1
        val dp = app.resources.displayMetrics.density
        manager.bindAppWidgetIdIfAllowed(id, provider, Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, (info.minWidth / dp).toInt()); putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, (info.minHeight / dp).toInt())
        })
        widgetIds += id
        if (info.configure != null) app.startActivity(Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        else app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        settle(1500)
    }

    /** A finger's swipe across the shown pager that takes swipes, as a drag over more than half its width. */
    private fun swipe(toNext: Boolean) {
        val pager = roots().firstNotNullOfOrNull { find(it) { v -> (v is androidx.viewpager.widget.ViewPager || (v as? androidx.viewpager2.widget.ViewPager2)?.isUserInputEnabled == true) && v.getGlobalVisibleRect(android.graphics.Rect()) } }
            ?: throw IllegalArgumentException("no pager to swipe on this screen")
        val distance = pager.width * 0.6f * if (toNext) -1 else 1
        if (pager is androidx.viewpager.widget.ViewPager) { pager.beginFakeDrag(); pager.fakeDragBy(distance); pager.endFakeDrag() }
        else with(pager as androidx.viewpager2.widget.ViewPager2) { beginFakeDrag(); fakeDragBy(distance); endFakeDrag() }
    }

    private var permissionRequest: Intent? = null

    /** The system's permission dialog answers: the result goes back to the activity as the system sends it, with the request's code. */
    private fun answerPermissions(grant: Boolean) {
        val request = permissionRequest ?: throw IllegalStateException("no permission request is pending")
        permissionRequest = null
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        if (grant) shadowOf(app).grantPermissions(*names)
        val results = IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
        settle(1500)
    }

    /** Runs the main looper while real time passes, so answers from other threads and timers arrive; the screen is drawn as a display's frames would, so animations run. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (::activity.isInitialized) activity.window.decorView.let { decor ->
                if (decor.width > 0 && decor.height > 0) decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
            }
            JobQueue.runAll()
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types into the focused text field, or the first one shown, as the keyboard would. */
    private fun type(text: String) {
        val field = roots().firstNotNullOfOrNull { it.findFocus() as? android.widget.EditText ?: find(it) { v -> v is android.widget.EditText } as android.widget.EditText? }
            ?: throw IllegalArgumentException("no text field to type into on this screen")
        field.requestFocus()
        field.setText(text)
    }

    /** The shown activity's dialog (a dialog of an activity below it stays with that one). */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { d ->
        d.isShowing && generateSequence(d.context) { (it as? android.content.ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull() === activity
    }

    /** The shown activity's pop-ups (such as a search field's suggestions), its dialog, then the activity. */
    private fun roots(): List<View> = popups() + listOfNotNull(dialog()?.window?.decorView, activity.window.decorView)

    @Suppress("UNCHECKED_CAST")
    private fun popups(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        return views.filter { it.isShown && (it.layoutParams as? android.view.WindowManager.LayoutParams)?.token == activity.window.decorView.windowToken && it !== activity.window.decorView }.reversed()
    }

    private fun tap(what: String) {
        // the exact text first, then a text that contains it; a row further down a list is
        // found by scrolling each list half a screen at a time
        for (exact in listOf(true, false)) {
            if (tapOn(what, exact)) return
            for (list in roots().mapNotNull { find(it) { v -> v is RecyclerView || v is android.widget.AbsListView } }) {
                val scrollBy = { dy: Int -> if (list is RecyclerView) list.scrollBy(0, dy) else (list as android.widget.AbsListView).scrollListBy(dy) }
                if (list is RecyclerView) { list.scrollToPosition(0); scrollBy(-Int.MAX_VALUE / 2) }
                else while (list.canScrollVertically(-1)) scrollBy(-list.height / 2)
                while (list.canScrollVertically(1)) {
                    scrollBy(list.height / 2)
                    if (tapOn(what, exact)) return
                }
            }
        }
        val id = app.resources.getIdentifier(what, "id", app.packageName)
        if (id != 0 && shadowOf(activity).clickMenuItem(id)) return
        throw IllegalArgumentException("nothing to tap for '$what' on this screen")
    }

    private fun tapOn(what: String, exact: Boolean): Boolean {
        // an id of the app, or of the system (a dialog's button1)
        val id = app.resources.getIdentifier(what, "id", app.packageName).takeIf { it != 0 } ?: app.resources.getIdentifier(what, "id", "android")
        for (root in roots()) {
            // a Compose text: the click of its element, or of the nearest one around it
            for (compose in generateSequence(listOf(root)) { level -> level.flatMap { v -> if (v is ViewGroup && v !is ViewRootForTest) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null } }.flatten().filterIsInstance<ViewRootForTest>()) {
                var node = generateSequence(listOf(compose.semanticsOwner.unmergedRootSemanticsNode)) { it.flatMap { n -> n.children }.ifEmpty { null } }.flatten()
                    .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { t -> if (exact) t.text == what else t.text.contains(what, ignoreCase = true) } == true }
                while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
                node?.config?.getOrNull(SemanticsActions.OnClick)?.action?.let { it(); return true }
            }
            val view = (if (id != 0) root.findViewById<View>(id) else null)
                ?: find(root) { it is TextView && it.text.toString().let { t -> if (exact) t == what else t.contains(what, ignoreCase = true) } }
                ?: find(root) { it.contentDescription?.toString() == what }
            if (view != null) {
                // a row of a list view is tapped through its list, as a touch on it would be
                var row: View = view
                while (row.parent is View && row.parent !is android.widget.AdapterView<*>) row = row.parent as View
                (row.parent as? android.widget.AdapterView<*>)?.let { list ->
                    val position = list.getPositionForView(row)
                    list.performItemClick(row, position, list.getItemIdAtPosition(position))
                    return true
                }
                var clickable: View = view
                while (!clickable.hasOnClickListeners() && !clickable.isClickable && clickable.parent is View) clickable = clickable.parent as View
                clickable.performClick()
                return true
            }
        }
        return false
    }

    private fun find(v: View, test: (View) -> Boolean): View? {
        if (v.visibility == View.VISIBLE && test(v)) return v
        if (v is ViewGroup) for (c in 0 until v.childCount) find(v.getChildAt(c), test)?.let { return it }
        return null
    }

    private fun show() {
        println("\n--- screen: ${activity.javaClass.name}" + (if (activity.isFinishing) " (finishing)" else ""))
        dialog()?.let { println("[dialog]"); print(it.window!!.decorView, 1) }
        popups().forEach { println("[pop-up]"); print(it, 1) }
        print(activity.window.decorView, 0)
        for (id in widgetIds) {
            println("\n--- widget $id: ${AppWidgetManager.getInstance(app).getAppWidgetInfo(id).provider.className}")
            shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)?.let { print(it, 1) } ?: println("  (nothing drawn yet)")
        }
    }

    private fun print(v: View, depth: Int) {
        if (v.visibility == View.GONE) return
        val id = if (v.id != View.NO_ID) runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: (v as? android.webkit.WebView)?.let { " url=" + shadowOf(it).lastLoadedUrl } ?: ""
        val desc = v.contentDescription?.let { " desc=\"$it\"" } ?: ""
        val hidden = if (v.visibility == View.INVISIBLE) " (invisible)" else ""
        val checked = if (v is android.widget.Checkable && v.isChecked) " (checked)" else ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text + desc + hidden + checked + "  [${v.left},${v.top} ${v.width}x${v.height}]")
        if (v is ViewRootForTest) compose(v.semanticsOwner.unmergedRootSemanticsNode, depth + 1)
        else if (v is ViewGroup) for (c in 0 until v.childCount) print(v.getChildAt(c), depth + 1)
    }

    private fun compose(node: SemanticsNode, depth: Int) {
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        val desc = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        if (text != null || desc != null) println("  ".repeat(depth) + "[compose]" + (text?.let { " \"$it\"" } ?: "") + (desc?.let { " desc=\"$it\"" } ?: ""))
        node.children.forEach { compose(it, depth + 1) }
    }

    private fun save(file: File) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        dialog()?.window?.decorView?.let { d ->
            canvas.drawColor(Color.argb(96, 0, 0, 0))
            canvas.translate(((decor.width - d.width) / 2).toFloat(), ((decor.height - d.height) / 2).toFloat())
            d.draw(canvas)
        }
        file.absoluteFile.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("\nsaved ${file.absolutePath}")
    }

    private fun tokenize(s: String): List<String> =
        Regex("\"([^\"]*)\"|'([^']*)'|(\\S+)").findAll(s).map { m -> m.groupValues.drop(1).first { it.isNotEmpty() } }.toList()
}
