package com.talsalia.vmark.util

import java.io.FileNotFoundException
import java.io.InputStream

/** Opens the classpath resource at this absolute path (e.g. "/folder/name"). */
fun String.openResource(): InputStream =
    IO::class.java.getResourceAsStream(this) ?: throw FileNotFoundException(this)
