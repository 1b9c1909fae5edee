package cn.talnotix.renrenli.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The circular progress indicator: the platform's indeterminate spinning ring.
 */
class CirclePrograssBar @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : ProgressBar(context, attrs)
