/*
 * Draws a number between a minus button on the left and a plus button on the right, each outlined
 * as a circle, rectangle or rounded rectangle with a bar inside. Each constructor reads the XML
 * attributes and then copies them into the two paints. onMeasure sizes the view from the text
 * bounds and sets radius, which onSizeChanged uses to build the two button paths that onDraw
 * strokes. A tap on either end passes the proposed value to the listener, but the tap itself
 * leaves current unchanged; setCount changes it and triggers a new layout.
 */
package cn.talnotix.renrenli.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import cn.talnotix.renrenli.R

/**
 * [Counter] view
 */
class CounterView : View {

    // Counter changed listener
    interface OnCountChangeListener {
        // Direction - increase or decrease
        // Current - counter after changed
        fun onCountChanged(direction : Int , current : Int)
    }

    /**
     * Horizontal gap that onMeasure adds on each side of the text, between it and the buttons;
     * initPaint sets it to 8dp.
     */
    var PADDING : Float = 0.0f
    /**
     * Space that onMeasure adds above and below the text; initPaint sets it to 2dp.
     */
    var TEXTPADDING : Float = 0.0f
    /**
     * Button radius. onMeasure derives it, so it stays 0 until the first measure pass, and both
     * the paths and the touch hit zones read it.
     */
    var radius : Float = 0.0f
    var cX : Float = 0f
    var cY : Float = 0f
    var current = 0
    var old = 0
    var textSize : Float = 0f
    var borderSize : Float = 0f
    var borderRound : Float = 0f
    var counterListener : OnCountChangeListener? = null
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val textPaint= TextPaint(Paint.ANTI_ALIAS_FLAG)
    val desPath = Path ()
    val addPath = Path ()
    /**
     * Values for style, read from box_draw_style. Any other value matches no branch in
     * onSizeChanged, so only the bars are drawn.
     */
    val CIRCLE = 0
    val RECTANGLE = 1
    val ROUNDRECTANGLE = 2
    val textBounds = Rect ()
    /**
     * Minus reports only while current > min, and plus only while current < max, so with these
     * defaults minus stops reporting at 1.
     */
    var min = 1
    var max = Int.MAX_VALUE
    var textColor = Color.BLACK
    var borderColor = Color.BLACK
    var style = CIRCLE
    /**
     * Bars are inset radius/rate from the button edge. For example, radius 20 and rate 5 give an
     * inset of 4 and a minus bar of 2*(20-4) = 32.
     */
    var rate= 5

    // New instance
    constructor(context: Context?) : super(context) {
        // loadAttributes must run before initPaint, because initPaint copies borderColor,
        // borderSize, textSize and textColor into the paints.
        loadAttributes(context, null)
        initPaint()
    }

    // New instance from view layout
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(context, attrs)
        initPaint()
    }

    // New instance from view style
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        loadAttributes(context, attrs)
        initPaint()
    }

    // Init paint
    fun initPaint(){
        this.PADDING= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 8f , context.resources.displayMetrics)
        this.TEXTPADDING= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 2f , context.resources.displayMetrics)
        paint.style = Paint.Style.STROKE
        paint.color = borderColor
        // Assigning flags replaces ANTI_ALIAS_FLAG from the constructor, which is why
        // anti-aliasing is switched back on two lines below.
        paint.flags= Paint.STRIKE_THRU_TEXT_FLAG
        paint.strokeWidth=borderSize
        paint.isAntiAlias = true
        textPaint.textSize = textSize
        textPaint.color = textColor
    }

    // Load xml attributes
    fun loadAttributes(context: Context?, set: AttributeSet?){
        // The dp/sp defaults are computed first so that each getDimension call falls back to them
        // when its attribute is absent.
        val metric = context?.resources?.displayMetrics
        this.borderSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 1f , metric)
        this.borderRound= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 4f , metric)
        this.textSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP , 14f , metric)
        this.borderColor= ContextCompat.getColor(context, R.color.md_grey_400)
        val a = context?.obtainStyledAttributes(set,R.styleable.CounterView)
        this.textSize= a?.getDimension(R.styleable.CounterView_box_text_size , textSize) ?:textSize
        this.textColor= a?.getColor(R.styleable.CounterView_box_text_color , Color.BLACK) ?:Color.BLACK
        this.borderSize= a?.getDimension(R.styleable.CounterView_box_border_size , borderSize) ?:borderSize
        this.borderRound= a?.getDimension(R.styleable.CounterView_box_round_size , borderRound) ?:borderRound
        this.borderColor= a?.getColor(R.styleable.CounterView_box_border_color , borderColor) ?:borderColor
        this.style= a?.getInt(R.styleable.CounterView_box_draw_style , CIRCLE)?:CIRCLE
        // init_count is the count shown before any setCount.
        this.current= a?.getInt(R.styleable.CounterView_init_count , current) ?:current
        // Returns the TypedArray to the framework once all values are read.
        a?.recycle()
    }

    // Visible component renders oneself.
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // textBounds is measured relative to the baseline origin, with its top negative.
        // Subtracting its centre therefore centres the glyph box on the view centre.
        canvas?.drawText("" + current ,
                (width/2).toFloat() - textBounds.centerX() , ((height/2) - textBounds.centerY()).toFloat() , textPaint)
        canvas?.drawPath(desPath , paint)
        canvas?.drawPath(addPath , paint)
    }

    // Size the view from the text bounds plus the two buttons on either side.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures the current digits, so the width grows with the number. setCount calls
        // requestLayout so this runs again.
        textPaint.getTextBounds("" + current , 0 , ("" + current).length , textBounds)
        // Example: text height 30, TEXTPADDING 4 and stroke 2 give mH = 30 + 8 + 4 = 42, and
        // radius = (42 - 2) / 2 = 20.
        val mH = ((textBounds.height() +(2* TEXTPADDING)+ (2* paint.strokeWidth)).toInt())
        val mW = textBounds.width() + (4* paint.strokeWidth)
        radius = (mH-(1* paint.strokeWidth)) / 2f
        // Width is the text, four strokes, an mH-wide square for each button, PADDING twice and
        // the horizontal padding. The measure specs passed in are not consulted.
        setMeasuredDimension(
                (paddingLeft + paddingRight +
                        mW +(2 * mH)+ (2*PADDING))
                        .toFloat().toInt() ,
                mH + paddingTop + paddingBottom)
    }

    // Build the minus and plus button paths
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // local is the bar inset from the button edge, and w is the bar length used for both
        // buttons.
        val local = (radius / rate)
        val w = 2 * (radius - local)
        val strokeRadius = (paint.strokeWidth / 2)
        desPath.reset()
        addPath.reset()
        when(style){
            CIRCLE ->{
                // Each circle centre sits one stroke plus radius inside its padded edge, at
                // mid-height.
                desPath.addCircle(
                        (paddingLeft +  paint.strokeWidth + radius),
                        (height/2).toFloat(),
                        radius ,
                        Path.Direction.CCW)
                addPath.addCircle(
                        (width - paddingRight -  paint.strokeWidth - radius),
                        (height/2).toFloat(),
                        radius ,
                        Path.Direction.CCW)
            }
            RECTANGLE ->{
                // Each box spans 2*radius plus three half-strokes from the padded edge, inset half
                // a stroke from top and bottom.
                desPath.addRect(
                        paddingLeft + strokeRadius.toFloat(),
                        paddingTop + strokeRadius.toFloat(),
                        paddingLeft + (strokeRadius*3)+ (2*radius),
                        (height - paddingBottom - strokeRadius).toFloat(),
                        Path.Direction.CCW)
                addPath.addRect(
                        (width - paddingRight - (strokeRadius*3) - (2*radius)),
                        paddingTop + strokeRadius.toFloat(),
                        (width - paddingRight - strokeRadius).toFloat() ,
                        (height - paddingBottom - strokeRadius).toFloat() ,
                        Path.Direction.CCW)
            }
            ROUNDRECTANGLE ->{
                val desRectF = RectF(
                        paddingLeft + strokeRadius.toFloat(),
                        paddingTop + strokeRadius.toFloat(),
                        paddingLeft + (strokeRadius*3)+ (2*radius),
                        (height - paddingBottom - strokeRadius).toFloat() )

                val addRectF = RectF(
                        (width - paddingRight - (strokeRadius*3) - (2*radius)),
                        paddingTop + strokeRadius.toFloat(),
                        (width - paddingRight - strokeRadius).toFloat() ,
                        (height - paddingBottom - strokeRadius).toFloat() )
                desPath.addRoundRect(desRectF, borderRound , borderRound ,  Path.Direction.CCW)
                addPath.addRoundRect(addRectF, borderRound , borderRound ,  Path.Direction.CCW)
            }
        }
        // The bars are added to the same paths as the outlines, so a single stroke in onDraw draws
        // both.
        desPath.moveTo((paint.strokeWidth + local + paddingLeft) , (height/2f))
        desPath.lineTo((paint.strokeWidth + local + paddingLeft) +(w), (height/2f))
        addPath.moveTo((width - paddingRight - local - paint.strokeWidth - w) , (height/2f))
        addPath.lineTo((width - paddingRight - local - paint.strokeWidth) , (height/2f))
        // The vertical plus bar sits at x = width - paddingRight - radius - stroke and runs from
        // top to bottom, inset by stroke + local.
        addPath.moveTo((width - paddingRight - radius - paint.strokeWidth) , (paint.strokeWidth + local + paddingTop))
        addPath.lineTo((width - paddingRight - radius - paint.strokeWidth) , (height - paddingBottom - local - paint.strokeWidth))
    }

    // Touch event
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action){
            MotionEvent.ACTION_DOWN ->{
                // Returning true on ACTION_DOWN is what lets this view receive the matching
                // ACTION_UP.
                cX = event.x
                cY = event.y
                return true
            }
            MotionEvent.ACTION_UP ->{
                val x = event.x
                val y = event.y
                // The minus zone spans x from 0 to 2*radius + paddingLeft, over the full height.
                if ((x >=0) && (x <= ((2*radius) + paddingLeft)) && (y in 0f..(height.toFloat()))){
                    if (min < current){
                        // Only the listener learns current - 1; the display changes when setCount
                        // is called.
                        this.counterListener?.onCountChanged(getLeftDirection() , current - 1)
                        return true
                    }else{
                        return false
                    }
                }
                // The plus zone is the rightmost 2*radius pixels, and it does not account for
                // paddingRight.
                if ((x >=(width - (2*radius))) && (x <= width) && (y in 0f..(height.toFloat()))){
                    if (current <max){
                        this.counterListener?.onCountChanged(getRightDirection() , current + 1)
                        return true
                    }else{
                        return false
                    }
                }
            }
        }
        // Other actions, and any ACTION_UP outside both zones, fall through to the default
        // handling.
        return super.onTouchEvent(event)
    }

    // Set count
    fun setCount(count : Int){
        this.current = count
        // old is always left one below the count just set.
        this.old = current-1
        requestLayout()
    }

    // Direction types passed to the listener
    companion object {
        // Direction type*left
        private val DIRECTION_LEFT = 0
        // Direction type*right
        private var DIRECTION_RIGHT = 1
        /**
         * Left (0) is passed with a decrement and right (1) with an increment.
         */
        fun getLeftDirection() = DIRECTION_LEFT
        fun getRightDirection() = DIRECTION_RIGHT
    }

}
