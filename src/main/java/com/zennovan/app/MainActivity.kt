/*
 * Shows a full-screen WebView and loads the address passed in the intent.
 */
package com.zennovan.app

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // Without a url extra, the view stays blank.
        intent.getStringExtra("url")?.let(webView::loadUrl)
    }
}
