/*
 * Turns ViewPager into a vertical pager by swapping touch coordinates before ViewPager handles
 * them.
 */
package cn.talnotix.renrenli.views

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

//给ViewPager里的滚动方向添加纵向支持
class VerticalViewPager : ViewPager {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Swaps the axes scaled to the view size, so applying it twice restores the event. In a
     * 1000x2000 view, (100, 400) becomes (200, 200) and then (100, 400) again.
     */
    fun transposeEvent(event: MotionEvent): MotionEvent {
        val width = width
        val height = height
        event.setLocation(
            event.y / height * width,
            event.x / width * height
        )
        return event
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // The event is transposed for ViewPager, then transposed back so callers see the original
        // coordinates.
        return if (ev == null) false else super.onInterceptTouchEvent(transposeEvent(ev)).apply {
            transposeEvent(ev)
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (ev == null) false else super.onTouchEvent(transposeEvent(ev)).apply {
            transposeEvent(ev)
        }
    }
}
