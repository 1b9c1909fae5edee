package cn.talnotix.renrenli.views

import android.content.Context
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller

/**
 * Lays children out with margins and scrolls along x with fling and settle-back, using the bounds
 * recorded in onLayout.
 */
class SmartScrollView : ViewGroup {

    // Scroller
    private lateinit var scroller : OverScroller
    // Config
    private lateinit var viewConfig : ViewConfiguration
    // Velocity tracker
    private var velocityTracker : VelocityTracker? = null
    // Touch slop
    private var touchSlop : Int = 0
    // Last intercept one time touch event x
    private var lastInterceptX = 0f
    // Last touch event x
    private var lastTouchX = 0f
    // Content left position
    private var contentLeft = 0
    // Content right position
    private var contentRight = 0

    // From java
    constructor(context: Context) : super(context) {
        this.init()
    }

    // From java
    constructor(context: Context, attr : AttributeSet) : super(context, attr){
        this.init()
    }

    // From java
    constructor(context: Context, attr : AttributeSet, defStyle : Int) : super(context, attr , defStyle){
        this.init()
    }

    // set the item (child) layout params
    private fun layoutChild(child : View , l : Int , t : Int): Int{
        // The cast needs MarginLayoutParams, which the generateLayoutParams overrides supply.
        val params = child.layoutParams as MarginLayoutParams
        child.layout(
                params.leftMargin + l,
                params.topMargin + t,
                params.leftMargin + l + child.measuredWidth ,
                params.topMargin + t + child.measuredHeight)
        // Returns the child's width including its horizontal margins. onLayout adds it to the
        // running offset.
        return params.leftMargin + child.measuredWidth + params.rightMargin
    }

    // init variables when inited view
    private fun init(){
        this.scroller = OverScroller(context)
        this.viewConfig = ViewConfiguration.get(context)
        this.touchSlop = viewConfig.scaledTouchSlop
    }

    // scroll by the given offset on the x axis
    private fun scrollHorizontally(dx : Int){
        scrollBy(dx , 0)
    }

    // Track the velocity
    private fun trackVelocity(event: MotionEvent?){
        // The tracker is obtained lazily and reused across gestures.
        if (velocityTracker == null){
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)
    }

    // velocity reset
    private fun resetVelocity(){
        // Cleared rather than recycled, so the next gesture can keep using it.
        velocityTracker?.clear()
    }

    // Go back to balance after fling
    private fun settleScroll(){
        // Get end child view
        val endView = getChildAt(childCount - 1)

        // if scrolled out of begin , go back soon
        if (scrollX < contentLeft){
            val gap = contentLeft - scrollX
            // The scroll went left of the content, so it animates back over 300 ms.
            scroller.startScroll(scrollX , 0 ,gap , 0 , 300)
        }else if (endView.width + scrollX > contentRight){
            val gap = (scrollX + width - contentRight)
            scroller.startScroll(scrollX , 0 , -gap, 0,300)
        }else{

            // check if velocity max than threshold
            velocityTracker?.computeCurrentVelocity(1000)
            // computeCurrentVelocity(1000) gives px per second, so the threshold is 50 px/s.
            val velocity = velocityTracker?.xVelocity?.toInt() ?:0
            if (Math.abs(velocity) > 50){
                // The fling is bounded to x in 0..(contentRight - width), so it stops at the last child.
                scroller.fling(scrollX, 0, -velocity, 0, 0, contentRight - width, 0, 0)
            }else{
                scroller.startScroll(scrollX , 0 , -velocity,0,50)
            }
        }
        // Invalidating makes computeScroll run so the scroller advances.
        invalidate()
    }

    // Post invalidate
    override fun computeScroll() {
        // Each frame moves to the scroller position and asks for another frame until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY())
            postInvalidate()
        }
    }

    // Set the default layout params
    override fun generateDefaultLayoutParams(): LayoutParams {
        // Ensures a child added without params still gets MarginLayoutParams for layoutChild.
        return MarginLayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT)
    }

    // Set the layout params of given
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context , attrs)
    }

    // Convert ordinary layoutParams to marginLayoutParams
    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return MarginLayoutParams(p)
    }

    // Detached from window
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        velocityTracker?.recycle()
        velocityTracker = null
    }

    // Intercept touch event
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        var shouldIntercept = false
        when(ev?.action){
            MotionEvent.ACTION_DOWN -> {
                // Intercept while a scroll animation is still running
                if (!scroller.isFinished) {
                    scroller.abortAnimation()
                    // Stealing the down during an animation makes a tap stop the scroll instead of
                    // reaching a child.
                    shouldIntercept = true
                }
            }
            MotionEvent.ACTION_MOVE ->{
                // The gesture is intercepted once horizontal travel passes the touch slop.
                shouldIntercept = (Math.abs(ev.x - lastInterceptX) > touchSlop)
            }
        }
        if (ev?.action == MotionEvent.ACTION_DOWN) lastInterceptX = ev.x
        // Kept in step so that the first move in onTouchEvent scrolls from the intercept point.
        lastTouchX = ev?.x?:0f
        return shouldIntercept
    }

    // Layout all sub views
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var posY = 0
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            posY += layoutChild(child , posY , 0)

            // A single child marks both the content left and right.
            if (i == 0) {
                // mark the scrollView's content left position
                contentLeft = child.left
            }
            if (childCount - 1 == i) {
                // mark the scrollView's content right position
                contentRight = child.right
            }
        }
    }

    // Measure all sub views
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var fullWidth = 0
        var fullHeight = 0
        val childCount = childCount

        // Caculator the width and height of child views
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            fullHeight = if (child.measuredHeight>fullHeight) child.measuredHeight else fullHeight
            fullWidth += child.measuredWidth
        }

        // The final size is the one super.onMeasure produced from the specs.
        setMeasuredDimension(measuredWidth , measuredHeight )
    }

    // Start nestedScroll
    override fun onStartNestedScroll(child: View?, target: View?, nestedScrollAxes: Int): Boolean {
        // Only vertical nested scrolls are accepted.
        return (nestedScrollAxes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0
    }

    // Process touch event
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        trackVelocity(event)
        when(event?.action){
            MotionEvent.ACTION_DOWN -> {
                if (!scroller.isFinished) {
                    scroller.abortAnimation()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                scrollHorizontally((lastTouchX - event.x).toInt())
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                settleScroll()
                resetVelocity()
            }
        }

        lastTouchX = event?.x ?: 0f
        // Always consuming keeps the later move, up and cancel events coming here.
        return true
    }
}
