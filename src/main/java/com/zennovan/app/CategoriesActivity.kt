/*
 * Shows five buttons that each open MainActivity with a category URL, above a horizontal strip of
 * news posts. onCreate wires the buttons and the list, then calls fetchPosts, which downloads and
 * parses the posts on a worker thread. The parsed list reaches the main thread through a Handler
 * on the main looper, which also drives a repeating auto-scroll. onDestroy removes that scroll
 * callback from the same handler.
 */
package com.zennovan.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennovan.app.adapter.PostAdapter
import com.zennovan.app.model.Post
import kotlin.concurrent.thread
import org.json.JSONArray
import java.net.URL

class CategoriesActivity : AppCompatActivity() {

    /**
     * BASE comes from a JVM system property with a fallback, and every category URL and the posts
     * API URL are built by appending a path to it.
     */
    private val BASE = System.getProperty("jobsite.base", "https://jobsite.example")
    private val NEWS_CATEGORY_ID = 2

    private lateinit var adapter: PostAdapter
    /**
     * postList is the same list handed to PostAdapter; it is only changed on the main thread,
     * followed by a notify call.
     */
    private val postList = mutableListOf<Post>()
    private lateinit var recyclerView: RecyclerView

    private val handler = Handler(Looper.getMainLooper())
    private var autoScrollRunnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Categories"

        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { finish() }

        findViewById<Button>(R.id.btnLatest).setOnClickListener {
            open(BASE + "/jobs-categories/latest-jobs-in-srinagar/")
        }
        findViewById<Button>(R.id.btnGovt).setOnClickListener {
            open(BASE + "/jobs-categories/government-jobs-in-jammu-and-kashmir/")
        }
        findViewById<Button>(R.id.btnPrivate).setOnClickListener {
            open(BASE + "/jobs-categories/private-jobs-in-kashmir/")
        }
        findViewById<Button>(R.id.btnMedical).setOnClickListener {
            open(BASE + "/jobs-categories/medical-jobs-in-kashmir/")
        }
        findViewById<Button>(R.id.btnTeaching).setOnClickListener {
            open(BASE + "/jobs-categories/teaching-jobs-in-kashmir/")
        }

        recyclerView = findViewById(R.id.newsRecycler)
        recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        adapter = PostAdapter(postList)
        recyclerView.adapter = adapter

        fetchPosts()
    }

    /**
     * The target page is passed to MainActivity as the "url" extra.
     */
    private fun open(url: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    // Loads the latest news posts on a background thread and publishes them on the main thread
    private fun fetchPosts() {
        thread {
            try {
                val api =
                    "$BASE/wp-json/wp/v2/posts?_embed&per_page=10&categories=$NEWS_CATEGORY_ID"
                // readText blocks on the network, so this must stay on the worker thread; any
                // failure lands in the catch below and only prints, leaving the list empty.
                val response = URL(api).readText()
                val array = JSONArray(response)
                val tempList = mutableListOf<Post>()

                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    // getJSONObject throws if "title" is missing, which aborts the whole fetch;
                    // "No Title" is used only when "rendered" is absent.
                    val title = obj.getJSONObject("title")
                        .optString("rendered", "No Title")
                    val link = obj.optString("link", "")

                    // image stays empty when there is no embedded media or the media array is
                    // empty; only the first entry's source_url is used.
                    var image = ""
                    if (obj.has("_embedded")) {
                        val embedded = obj.optJSONObject("_embedded")
                        val mediaArray = embedded?.optJSONArray("wp:featuredmedia")
                        if (mediaArray != null && mediaArray.length() > 0) {
                            image = mediaArray.getJSONObject(0)
                                .optString("source_url", "")
                        }
                    }

                    tempList.add(Post(title, image, link))
                }

                handler.post {
                    // The activity may have finished while the request ran, so the update is
                    // skipped in that case.
                    if (!isFinishing && !isDestroyed) {
                        postList.clear()
                        postList.addAll(tempList)
                        adapter.notifyDataSetChanged()
                        startAutoScroll()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun startAutoScroll() {
        // The runnable reposts itself, so it scrolls 300 pixels right every 3000 ms until it is
        // removed.
        val runnable = object : Runnable {
            override fun run() {
                recyclerView.smoothScrollBy(300, 0)
                handler.postDelayed(this, 3000)
            }
        }
        autoScrollRunnable = runnable
        handler.postDelayed(runnable, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the callback ends the scroll loop; without this, the main-looper handler would
        // keep running it after the activity is destroyed.
        autoScrollRunnable?.let {
            handler.removeCallbacks(it)
        }
    }
}
