/*
 * Tests three custom views from the views package on a plain Activity. shown puts a view into a
 * 300 by 200 slot, 40 px from the left, and runs some frames. frames moves the main looper on in
 * 16 ms steps and draws the window into an offscreen bitmap at each step. This matters because
 * scrolls only advance when drawn. drag sends one down, evenly spaced moves and one up, with event
 * times stepMs apart. It then runs two seconds of frames so any fling settles before the
 * assertions.
 */
package cn.talnotix.renrenli.views

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.talnotix.renrenli.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** [view] placed 40 px from the left of the screen, 300 px wide. */
    private fun <T : View> shown(view: T): T {
        activity.setContentView(FrameLayout(activity).apply {
            addView(view, FrameLayout.LayoutParams(300, 200).apply { leftMargin = 40 })
        })
        frames(100)
        return view
    }

    /**
     * A 320 by 480 bitmap is drawn into, which is enough to hold the 40 px margin plus the 300 px
     * slot.
     */
    private val screen = Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))

    /** Lets [ms] pass, drawing the screen each frame as a device does (scrolls advance when drawn). */
    private fun frames(ms: Long) = repeat((ms / 16 + 1).toInt()) {
        // The count is ms / 16 + 1 frames, so 100 ms gives 7 steps of 16 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        activity.window.decorView.draw(screen)
    }

    /** A finger on [view] from x [from] to x [to] in [steps] moves of [stepMs] each, then lifted; the view settles. */
    private fun drag(view: View, from: Float, to: Float, steps: Int, stepMs: Long) {
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int, x: Float) {
            // Every event shares the down time, and each is step × stepMs after it. The speed the
            // view measures therefore comes from these times, not from the real clock.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * stepMs, action, x, 50f, 0))
            frames(stepMs)
        }
        touch(MotionEvent.ACTION_DOWN, 0, from)
        // Move number step lies step/steps of the way along. Going from 150 to 50 in 50 steps
        // moves 2 px each time.
        for (step in 1..steps) touch(MotionEvent.ACTION_MOVE, step, from + (to - from) * step / steps)
        touch(MotionEvent.ACTION_UP, steps + 1, to)
        frames(2000)
    }

    @Test
    fun smartScrollViewLaysChildrenInARowAndScrollsThemAlongX() {
        val scroll = shown(SmartScrollView(activity))
        val children = List(3) { View(activity).apply { isClickable = true } }
        children.forEach { scroll.addView(it, ViewGroup.MarginLayoutParams(200, 100).apply { leftMargin = 10; rightMargin = 10 }) }
        frames(100)
        // Each 200 px child has 10 px margins on both sides, so each starts 220 px after the one
        // before: 10, 230, 450.
        assertEquals(listOf(10, 230, 450), children.map { it.left })
        assertEquals(listOf(200, 200, 200), children.map { it.width })

        // a slow drag that starts on a child moves the row with the finger and stays where it is let go
        drag(scroll, 150f, 50f, 50, 100)
        assertEquals(0, scroll.scrollY)
        // After a slow 100 px drag the row rests near a scrollX of 100, and the range leaves some
        // tolerance.
        assertTrue("${scroll.scrollX}", scroll.scrollX in 80..140)
        // a fast swipe to the left flings the row on to its end
        drag(scroll, 150f, 50f, 5, 10)
        // The last child ends at 450 + 200 = 650 and the view is 300 wide, so the end of the row
        // is a scrollX of 350.
        assertEquals(650 - 300, scroll.scrollX)
        assertEquals(0, scroll.scrollY)

        // a single child that is dragged comes back to its place
        val single = shown(SmartScrollView(activity))
        single.addView(View(activity))
        frames(100)
        drag(single, 150f, 100f, 25, 100)
        assertEquals(0, single.scrollX)
    }

    @Test
    fun containerLayoutPlacesItsChildrenInsideItself() {
        val container = shown(ContainerLayout(activity))
        val content = View(activity)
        container.addView(content, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100).apply { leftMargin = 10 })
        container.addView(View(activity), ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50))
        frames(100)
        assertEquals(10, content.left)
        // The left margin moves content to 10, while MATCH_PARENT still takes its right edge to
        // the container's 300.
        assertEquals(300, content.right)
    }

    @Test
    fun counterViewShowsTheCountOfItsLayout() {
        // The init_count attribute in the attribute set becomes the view's current value.
        val attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.init_count, "10").build()
        assertEquals(10, CounterView(activity, attributes).current)
    }
}
