/*
 * Loads a packaged asset through the context's AssetManager and copies its stream, 512 bytes at a
 * time, into an in-memory buffer whose bytes are returned.
 */
package app.util

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import java.io.ByteArrayOutputStream
import java.io.InputStream

object AssetReader {
        // Reads the whole asset into memory; returns an empty array on any failure.
        fun readAsset(filename: String?, context: Context): ByteArray {
            val baos = ByteArrayOutputStream()
            try {
                val contextWrapper = ContextWrapper(context)
                val am: AssetManager = contextWrapper.assets
                // A null filename throws here and is caught below, giving the same empty result as
                // a missing asset.
                val input: InputStream = am.open(filename!!)
                input.use {
                    val buffer = ByteArray(512)
                    var len: Int
                    // read returns -1 at end of stream, and len keeps each chunk's size so only
                    // the filled bytes are written.
                    while (input.read(buffer, 0, buffer.size).also { len = it } != -1) {
                        baos.write(buffer, 0, len)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return "".toByteArray()
            }
            return baos.toByteArray()
        }
    }
