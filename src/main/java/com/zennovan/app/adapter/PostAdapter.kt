/*
 * Binds a list of posts to rows that show an HTML-decoded title and a picture fetched on a
 * background thread. Tapping a row opens MainActivity on the post's link. The image view's tag
 * holds the URL the row currently wants, so a download that finishes after the row was rebound is
 * thrown away.
 */
package com.zennovan.app.adapter

import android.content.Intent
import android.graphics.BitmapFactory
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennovan.app.MainActivity
import com.zennovan.app.R
import com.zennovan.app.model.Post
import kotlin.concurrent.thread
import java.net.URL

class PostAdapter(private val posts: List<Post>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_post, parent, false)
    ) {}

    override fun getItemCount() = posts.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val post = posts[position]
        val row = holder.itemView
        // Parsed as HTML so entities such as &#8211; show as their characters.
        row.findViewById<TextView>(R.id.postTitle).text = Html.fromHtml(post.title, Html.FROM_HTML_MODE_LEGACY)
        row.setOnClickListener {
            row.context.startActivity(Intent(row.context, MainActivity::class.java).putExtra("url", post.link))
        }

        // A recycled row drops a picture that comes late.
        val image = row.findViewById<ImageView>(R.id.postImage)
        image.setImageDrawable(null)
        // Checked on the main thread when the download ends; rebinding the row overwrites it.
        image.tag = post.image
        // With no URL the row keeps no picture and no thread starts.
        if (post.image.isEmpty()) return
        thread {
            try {
                val bitmap = URL(post.image).openStream().use { BitmapFactory.decodeStream(it) }
                image.post { if (image.tag == post.image) image.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                // A failed fetch is only logged, and the row stays blank.
                e.printStackTrace()
            }
        }
    }
}
