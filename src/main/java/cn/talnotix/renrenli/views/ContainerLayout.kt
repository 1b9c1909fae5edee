/*
 * A vertical ViewGroup that stacks its children below a header it creates itself and places above
 * its top edge, so pulling past either end of the content reveals the header or the last child.
 * Nested-scroll callbacks from a scrolling child set mShowHeader or mShowFooter. Once either is
 * set, onInterceptTouchEvent takes the gesture and onTouchEvent drags the content with scrollBy.
 * On release, the Scroller animates to a refresh position or back to zero, and computeScroll
 * drives it frame by frame. While mState is refreshState no flags are set, and setting it back to
 * idle animates the offset to zero.
 */
package cn.talnotix.renrenli.views

import android.content.Context
import android.support.v4.view.NestedScrollingChildHelper
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Scroller

class ContainerLayout : ViewGroup {
    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    companion object {
        val idleState: Int
            get() = IDLE_STATE

        val refreshState: Int
            get() = REFRESH_STATE


        private val IDLE_STATE = 0

        private var REFRESH_STATE = 1

        private const val VERTICAL_AXIS = 2
        private const val MIN_CHILD_COUNT = 3
    }


    /**
     * 嵌套滑动帮助类
     */
    lateinit var mNestScrollHelper: NestedScrollingChildHelper

    /**
     * Animates scrollY on release and on return to idle; computeScroll reads its position each
     * frame.
     */
    lateinit var mScroller: Scroller

    /**
     * Child index that getChildDrawingOrder draws last; it stays 0 unless onMeasure finds the
     * header at a later index.
     */
    var mHeaderIndex: Int = 0

    /**
     * top position 头部的最上面位置
     */
    var mTop: Int = 0

    /**
     * bottom position 脚部的最底部位置
     */
    var mBottom: Int = 0
    /**
     * 头部高度
     */
    var mTopHeight: Int = 0
    /**
     * 脚部高度
     */
    var mBottomHeight: Int = 0

    /**
     * 头部的View
     */
    lateinit var mHeader: View

    /**
     * 上次触摸位置
     */
    var mTouchY: Float = 0.toFloat()

    /**
     * Signed sum of one gesture's scrollBy steps, made absolute on release and compared with the
     * header or footer height.
     */
    var mTotalDy: Float = 0.toFloat()
    /**
     * 是否显示头部
     */
    var mShowHeader: Boolean = false
    /**
     * Set like mShowHeader when a nested scroll ends with nothing consumed; either flag makes this
     * layout intercept touches.
     */
    var mShowFooter: Boolean = false

    val TAG = "ContainerLayout"

    var mState: Int = idleState
        set(value) {
            field = value
            // Only a change to idle resets the position, animating any remaining scrollY back to
            // 0; setting refreshState leaves the content where onTouchEvent put it.
            if (idleState == mState) {
                if (scrollY != 0) {
                    mScroller.startScroll(0, scrollY, 0, -scrollY)
                    invalidate()
                }
            }
        }

    /**
     * Runs from every constructor so the lateinit fields exist before measure, layout or touch
     * code uses them, and so the header is child 0, which onMeasure and onLayout treat as the
     * header.
     */
    fun initView() {
        mNestScrollHelper = NestedScrollingChildHelper(this)
        mScroller = Scroller(context)
        addHeader()
        // Without this, getChildDrawingOrder is not consulted.
        ViewCompat.setChildrenDrawingOrderEnabled(this, true)
    }

    fun addHeader() {
        val view: View = CirclePrograssBar(context)
        addView(view)
        mHeader = view
    }


    override fun computeScroll() {

        // While the animation runs, move to its current point and invalidate so this is called
        // again next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.currX, mScroller.currY)
            invalidate()
        }

    }

    /**
     * These overrides give children MarginLayoutParams, which onLayout casts to when reading
     * margins.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        var index = i
        // With mHeaderIndex 0 and 4 children, draw slots 0..3 map to children 1, 2, 3, 0, so the
        // header is drawn over any content it overlaps.
        if (mHeaderIndex >= 0) if (index == childCount - 1) {
            index = mHeaderIndex
        } else if (index >= mHeaderIndex) {
            index++
        }
        return index

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mNestScrollHelper.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Takes the gesture from the child only after a nested scroll has reached an edge.
        return mShowHeader || mShowFooter
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val count = childCount
        if (MIN_CHILD_COUNT < count) {
            Log.e(TAG, "子View个数不足，跳过")
        }
        var prev = 0

        var i = 0
        while (i < count) {
            val child = getChildAt(i)
            val lp = child.layoutParams as MarginLayoutParams
            val cLeft = lp.leftMargin
            val cTop = lp.topMargin
            val cRight = (if (right - left > child.measuredWidth + lp.rightMargin) {
                right - left
            } else {
                child.measuredWidth + lp.rightMargin
            })
            val cBottom = child.measuredHeight + cTop + lp.bottomMargin
            val height = resources.displayMetrics.heightPixels
            // Child 0 is centered and placed entirely above the top edge, so it shows only at
            // negative scrollY; mTop keeps its top as the settle target for a header refresh.
            if (i == 0) {
                val headerLeft = (right - left - child.measuredWidth) / 2
                val headerRight = headerLeft + child.measuredWidth

                child.layout(headerLeft, -lp.bottomMargin - child.measuredHeight - lp.topMargin, headerRight, -lp.bottomMargin)
                this.mTop = child.top
            } else {
                // The last child is skipped when the content above it is shorter than the display,
                // e.g. 1000 px of content on a 1920 px screen.
                if (count - 1 == i) {
                    if (height > prev) {
                        break
                    }
                }
                // The right edge is the wider of this view's width and the child's width plus its
                // right margin.
                child.layout(cLeft, prev + cTop, cRight, prev + cBottom)
                prev += cBottom
                this.mBottom = child.bottom
            }
            i++
        }


    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        var height = 0

        var width = 0

        val count = childCount
        // Width tracks the widest child, while height sums every child except the header, which
        // sits outside the bounds.
        for (i in 0..count - 1) {
            val child = getChildAt(i)
            if (width < child.measuredWidth) {

                width = child.measuredWidth
            }
            if (i == 0) {

                // 头部
                mTopHeight = child.measuredHeight
            } else {
                if (count - 1 == i) {
                    // 脚部
                    mBottomHeight = child.measuredHeight
                }
                height += child.measuredHeight
                if (mHeader == child) {
                    mHeaderIndex = i
                }
            }
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))

    }


    override fun onNestedScroll(target: View?, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        // While refreshing, no flag is set, so no new pull can start until the state returns to
        // idle.
        if (refreshState != mState) {
            if (!mShowHeader) {
                // The flags are only ever set here, never cleared, until ACTION_UP or ACTION_CANCEL
                // resets them. A call with dyConsumed 0 and dyUnconsumed 0 sets both.
                mShowHeader = dyConsumed == 0 && dyUnconsumed <= 0
            }
            if (!mShowFooter) {
                // Equivalent to dyConsumed == 0 && dyUnconsumed >= 0: an unconsumed -15 sets only
                // the header flag, and +20 sets only the footer flag.
                mShowFooter = !(dyConsumed != 0 || dyUnconsumed < 0)

            }
        }
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean {
        // Accepts only scrolls that include the vertical bit: axes 2 or 3 pass, 1 does not.
        // Without this, onNestedScroll is never called.
        return axes and VERTICAL_AXIS != 0
    }

    override fun onStopNestedScroll(child: View?) {
        super.onStopNestedScroll(child)
        if (child != null) {
            mNestScrollHelper.onStopNestedScroll(child)
        }
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_MOVE -> {

                // A finger moving from y 500 to 540 gives dy -40, scrolling the content down 40 px
                // toward the header.
                val dy = (mTouchY - event.y).toInt()

                // A zero mTouchY means no earlier point, so the first move only records its
                // position.
                if (0f != mTouchY) {
                    scrollBy(0, dy)
                    mTotalDy += dy
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mTotalDy = Math.abs(mTotalDy)
                // Direction is dropped, and the flags pick the edge. With mTopHeight 120, a 90 px
                // pull springs back to 0, while a 150 px pull settles at mTop and enters
                // refreshState. The footer branches compare against mBottomHeight in the same way.
                if (mShowHeader && mTotalDy < mTopHeight) {
                    mScroller.startScroll(0, scrollY, 0, -scrollY)
                } else if (mShowHeader && mTotalDy >= mTopHeight) {
                    mScroller.startScroll(0, scrollY, 0, mTop - scrollY)
                    mState = refreshState
                } else if (mShowFooter && mTotalDy < mBottomHeight) {
                    mScroller.startScroll(0, scrollY, 0, -scrollY)
                } else if (mShowFooter && mTotalDy >= mBottomHeight) {
                    mScroller.startScroll(0, scrollY, 0, mBottomHeight - scrollY)
                    mState = refreshState
                }
                invalidate()
                // Clearing these ends the gesture, so the next one must again be opened by a
                // nested scroll.
                mTouchY = 0f
                mTotalDy = 0f
                mShowHeader = false
                mShowFooter = false
                return true
            }
            else -> {
            }
        }
        // Down and move events reach this point and record the position the next move measures
        // from.
        if (event != null) {
            mTouchY = event.y
        } else {
            mTouchY = 0f
        }

        return true
    }


}
