// Stand-in for the image compressor library the app calls (a Luban-style compressor), which no
// registry serves: only the members the app calls.
package unnamed

import java.io.File

/**
 * Callbacks of one [ImageCompressor] run, all on the main thread.
 */
interface CompressListener {
    fun onStart()

    fun onSuccess(file: File)

    fun onError(e: Throwable)
}
