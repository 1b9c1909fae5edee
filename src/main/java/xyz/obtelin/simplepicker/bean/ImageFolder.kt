/*
 * Holds a named folder with an optional path, its list of images and one selected image; folders
 * compare and hash by name and path only, so the images play no part.
 */
package xyz.obtelin.simplepicker.bean

import java.util.ArrayList

class ImageFolder {
    val name: String
    private val path: String?
    var selectedImage: ImageValue? = null
    var images: ArrayList<ImageValue> = ArrayList<ImageValue>()

    override fun equals(obj: Any?): Boolean {
        return if (this === obj) {
            true
        } else if (obj == null || javaClass != obj.javaClass) {
            false
        } else name == (obj as ImageFolder).name && if (path != null) path == obj.path else obj.path == null
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // A null path adds 0, which matches equals treating two null paths as equal.
        result = 31 * result + if (path != null) path.hashCode() else 0
        return result
    }

    constructor(name: String, path: String? = null) {
        this.name = name
        this.path = path
    }
}
