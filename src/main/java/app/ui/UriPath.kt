package app.ui

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * A readable file path for a picked document: a file Uri gives its own path, a content Uri is
 * copied into the cache folder under its display name. No Uri gives "".
 */
fun getPath(context: Context, uri: Uri?): String {
    if (uri == null) return ""
    if (uri.scheme != ContentResolver.SCHEME_CONTENT) return uri.path ?: ""
    val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    } ?: uri.lastPathSegment ?: "picked"
    val file = File(context.cacheDir, File(name).name.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "picked")
    context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
    return file.path
}
