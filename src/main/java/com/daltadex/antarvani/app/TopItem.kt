package com.daltadex.antarvani.app

/** One "most used" row. */
class TopItem(val trigger: String, val preview: String, val usage: Int, val isList: Boolean,
              val saved: String)
