package xyz.obtelin.simplepicker

import android.support.v4.content.FileProvider

/**
 * 拍照时向相机应用提供图片文件Uri的FileProvider
 */
class SimplePickProvider : FileProvider()
