/*
 * Image view that reshapes its measurement toward a square: after the normal measure it derives
 * one side length from the measured width and height and applies it to both dimensions.
 */
package xyz.obtelin.simplepicker.ui

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View

class SqureImageView: AppCompatImageView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth
        var height = measuredHeight

        // A zero width keeps the measured height. Otherwise a zero height becomes the width (300×0
        // gives 300), and a nonzero height is capped by the width (300×500 gives 300, 300×200
        // gives 200).
        if (width != 0) {
            if (height == 0)
                height = width
            else
                height = Math.min(width, height)
        }
        val sizeSpec = View.MeasureSpec.getMode(widthMeasureSpec)
        val newSpec = View.MeasureSpec.makeMeasureSpec(height, sizeSpec)
        setMeasuredDimension(newSpec, newSpec)
    }
}
