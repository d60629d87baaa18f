/*
 * Holds one post's title, picture URL and link, all as strings.
 */
package com.zennovan.app.model

data class Post(val title: String, val image: String, val link: String)
