package cn.talnotix.renrenli.views

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * Square image view: the height is measured from the width.
 */
class SqureImageView : AppCompatImageView {

    // From java
    constructor(context: Context?) : super(context)

    // From java
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    // From java
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr)

    // Measure the view
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is used for both axes, so the height gets the same constraint as the
        // width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
