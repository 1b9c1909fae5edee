/*
 * Text view that, when clickable and selected, draws a filled accent-coloured circle behind its
 * centred text, and whose text colour follows press and selection state. The accent colour comes
 * from the circle_selected_color attribute, read only for clickable views, with a fixed default
 * otherwise. Changing selection forces a redraw so the circle appears or goes at once.
 */
package xyz.obtelin.simplepicker.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import cn.talnotix.renrenli.R

class CircleTextView : AppCompatTextView {

    private var accentColor: Int = 0
    private var paint: Paint? = null

    constructor(context: Context?) : super(context) {
        init(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun createTextColors(color: Int): ColorStateList {
        // States match in order: pressed gives the accent colour, else selected gives white, and
        // the empty state catches the rest as black.
        val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_selected), intArrayOf())
        val colors = intArrayOf(color, Color.WHITE, Color.BLACK)
        return ColorStateList(states, colors)
    }

    private fun init(set: AttributeSet?) {
        accentColor = Color.parseColor("#2397f3")
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint?.setAntiAlias(true)
        paint?.setStyle(Paint.Style.FILL)
        gravity = Gravity.CENTER
        // isClickable already reflects the XML attributes applied by the superclass constructor,
        // so non-clickable views keep the default colour and never draw a circle.
        if (isClickable) {
            val array = context.obtainStyledAttributes(set, R.styleable.CircleTextView)
            setAccentColor(array.getColor(R.styleable.CircleTextView_circle_selected_color, accentColor))
            array.recycle()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        if (isSelected && isClickable) {
            val radius = measuredHeight / 2
            canvas?.drawCircle((measuredWidth / 2).toFloat(), radius.toFloat(), radius.toFloat(), paint)
        }
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        // Height becomes the smaller of the width and the measured height plus the text's drawn
        // width; e.g. width 100, height 40, text 30 gives min(100, 70) = 70.
        val height = measuredHeight + getPaint().measureText(text, 0, text.length).toInt()
        val size = Math.min(width, height)
        setMeasuredDimension(width, size)
    }

    fun setAccentColor(color: Int) {
        this.accentColor = color
        paint?.setColor(color)
        setTextColor(createTextColors(color))
    }

    override fun setOnClickListener(clickListener: View.OnClickListener?) {
        if (isClickable)
            super.setOnClickListener(clickListener)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }

}
