/*
 * Runs CategoriesActivity under Robolectric against a local HTTP server that returns whatever JSON
 * is in posts and records the last request path. Each test sets posts before launch. It then
 * drives the main looper with until, which idles the looper repeatedly while background work
 * finishes. The tests check category navigation to MainActivity, and news rows with their titles,
 * images, clicks and auto-scroll. One test checks that a single malformed post leaves the list
 * empty.
 */
package com.zennovan.app

import android.os.Looper.getMainLooper
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// A server on 127.0.0.1 stands in for the site.
@RunWith(RobolectricTestRunner::class)
class CategoriesActivityTest {

    /**
     * Port 0 lets the system pick a free port, which base reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base = "http://127.0.0.1:${server.address.port}"
    private var posts = "[]"
    private var request = ""

    init {
        server.createContext("/") {
            request = "${it.requestURI}"
            // Length 0 sends a chunked body, so posts of any size fits.
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { out -> out.write(posts.toByteArray()) }
        }
        server.start()
        // Publishes the server address under jobsite.base before any activity starts.
        System.setProperty("jobsite.base", base)
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Polls up to 100 times, 50 ms apart, for about five seconds in all, and runs queued
     * main-thread work before each check; fails if done never holds.
     */
    private fun until(done: () -> Boolean) {
        repeat(100) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        fail()
    }

    private fun launch() = buildActivity(CategoriesActivity::class.java).setup().get()

    @Test
    fun categoryOpensItsPageAndBackCloses() {
        val activity = launch()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Categories", toolbar.title)
        activity.findViewById<TextView>(R.id.btnMedical).performClick()
        val page = buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity)
        val webView = shadowOf(page.setup().get()).contentView as WebView
        assertEquals("$base/jobs-categories/medical-jobs-in-kashmir/", shadowOf(webView).lastLoadedUrl)
        toolbar.touchables[0].performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newsShowsOpensAndScrolls() {
        // The first post has a local file as its picture and no link; the second has a link and no
        // picture.
        posts = """[{"title":{"rendered":"A &#8211; B"},
            "_embedded":{"wp:featuredmedia":[{"source_url":"${File("src/main/res/drawable/ic_back.png").toURI()}"}]}},
            {"title":{"rendered":"C"},"link":"c"}]"""
        val activity = launch()
        val news = activity.findViewById<RecyclerView>(R.id.newsRecycler)
        until { news.childCount == 2 }
        assertEquals("/wp-json/wp/v2/posts?_embed&per_page=10&categories=2", request)
        val rows = (0..1).map(news::getChildAt)
        // &#8211; should come out as an en dash.
        assertEquals("A \u2013 B C", rows.joinToString(" ") { it.findViewById<TextView>(R.id.postTitle).text })
        val images = rows.map { it.findViewById<ImageView>(R.id.postImage) }
        until { images[0].drawable != null }
        assertNull(images[1].drawable)

        rows[1].performClick()
        assertEquals("c", shadowOf(activity).nextStartedActivity.getStringExtra("url"))

        // Advancing the main clock by three seconds should move the list sideways on its own.
        shadowOf(getMainLooper()).idleFor(3, SECONDS)
        assertTrue(news.computeHorizontalScrollOffset() > 0)
    }

    @Test
    fun postWithoutTitleEndsTheWholeLoad() {
        posts = """[{"title":{"rendered":"A"}},{}]"""
        val news = launch().findViewById<RecyclerView>(R.id.newsRecycler)
        until { request != "" }
        // Gives the background load time to finish before the final idle.
        Thread.sleep(300)
        shadowOf(getMainLooper()).idle()
        assertEquals(0, news.adapter!!.itemCount)
    }
}
