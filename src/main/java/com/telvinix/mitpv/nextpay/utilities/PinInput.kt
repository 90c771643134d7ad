/*
 * Draws a PIN field as a row of equal square boxes with one character each, in place of ordinary
 * EditText text. Every constructor calls initControl, which sets up both paints. Only when
 * attributes are given does it read the box count and box background from the PinView styleable
 * and turn the count into a length filter through maxLength's setter. Each text change refreshes
 * mTransformed, and onDraw paints the backgrounds and then those characters. The caret is hidden
 * and the selection is pushed to the end on every text, focus or selection change.
 */
package com.telvinix.mitpv.nextpay.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextPaint
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.graphics.drawable.toBitmap
import com.telvinix.mitpv.nextpay.R

class PinInput : AppCompatEditText {

    constructor(context: Context) : super(context) {
        initControl(null, R.attr.pinViewStyle)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initControl(attrs, R.attr.pinViewStyle)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initControl(attrs, R.attr.pinViewStyle)
    }

    /**
     * This stays 0 when the view is built without attributes, so onDraw draws no boxes. With
     * attributes, a missing itemCount falls back to DEFAULT_COUNT.
     */
    private var mPinItemCount: Int = 0
    private lateinit var mPaint: Paint
    private lateinit var mTextPaint: TextPaint
    private var mTransformed: String? = null
    private var mItemBackground: Drawable? = null

    @SuppressLint("Recycle")
    private fun initControl(attrs: AttributeSet?, @AttrRes defStyleAttr: Int) {
        background = null
        isCursorVisible = false

        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.color = Color.BLUE
        mPaint.style = Paint.Style.STROKE

        mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        mTextPaint.style = Paint.Style.FILL
        mTextPaint.color = Color.BLACK
        mTextPaint.textAlign = Paint.Align.CENTER
        mTextPaint.textSize = textSize
        mTextPaint.typeface = Typeface.DEFAULT_BOLD

        attrs ?: return

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.PinView, defStyleAttr, 0)
        mPinItemCount = typedArray.getInt(R.styleable.PinView_itemCount, DEFAULT_COUNT)

        // Assigning here runs the setter, which installs a LengthFilter of that many characters;
        // for example, a count of 4 stops input at four characters.
        maxLength = mPinItemCount

        mItemBackground = typedArray.getDrawable(R.styleable.PinView_android_itemBackground)
        typedArray.recycle()
    }

    private var maxLength: Int = DEFAULT_COUNT
        set(value) {
            // This replaces the whole filters array, so any filters installed earlier are dropped.
            // A negative value leaves no filters at all.
            filters = if (value >= 0) arrayOf<InputFilter>(InputFilter.LengthFilter(value)) else NO_FILTERS
        }

    /**
     * The requested value is ignored, so the caret stays hidden whatever a style or caller asks
     * for.
     */
    override fun setCursorVisible(visible: Boolean) {
        super.setCursorVisible(false)
    }

    override fun isCursorVisible(): Boolean {
        return false
    }

    private fun moveSelectionToEnd() {
        setSelection(text!!.length)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Together with onSelectionChanged, this keeps the selection at the end, so characters can
        // only be appended or removed from the end.
        moveSelectionToEnd()

        // If the transformation (such as password masking) returns null, the raw text is used
        // instead. onDraw takes characters from this string by index.
        mTransformed = transformationMethod.getTransformation(text, this)?.toString() ?: text.toString()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused) {
            moveSelectionToEnd()
            // This asks for the soft keyboard 100 ms after focus, posted on the main looper.
            // SHOW_IMPLICIT marks the request as not explicitly made by the user.
            Handler(Looper.getMainLooper()).postDelayed({
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(this@PinInput, InputMethodManager.SHOW_IMPLICIT)
            }, 100)
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        moveSelectionToEnd()
    }

    override fun onDraw(canvas: Canvas) {
        // Example: a 400 px wide view with 4 items gives 100 px boxes, with each character centred
        // 50 px into its box.
        val rectWidth = width.toFloat() / mPinItemCount
        val itemCenterPoint = rectWidth / 2f

        canvas.save()
        for (index in 0 until mPinItemCount) {
            drawDrawable(canvas, rectWidth, index)
        }

        // One character is drawn per index of the real text, but it is taken from mTransformed so
        // that masked input shows its mask. A null text draws nothing.
        val length = text?.length ?: -1
        for (index in 0 until length) {
            mTransformed?.let {
                drawTextAtBox(canvas, it, rectWidth, itemCenterPoint, index)
            }
        }
        canvas.restore()
    }

    private fun drawTextAtBox(canvas: Canvas, text: CharSequence, rectWidth: Float, itemCenterPoint: Float, index: Int) {
        mTextPaint.color = if (isEnabled) Color.BLACK else Color.LTGRAY
        // The baseline sits half a box width plus half the text size below the top, which roughly
        // centres the glyph in the square box.
        canvas.drawText(
            text, index, index + 1, index * rectWidth + itemCenterPoint, itemCenterPoint + textSize / 2, mTextPaint
        )
    }

    private fun drawDrawable(canvas: Canvas, rectWidth: Float, index: Int) {
        val drawable = mItemBackground ?: return

        // On every draw, the drawable is rasterised into a bitmap of box-width size and placed at
        // the top edge of its slot.
        drawable.toBitmap(rectWidth.toInt(), rectWidth.toInt()).let {
            canvas.drawBitmap(it, index * rectWidth, 0f, mPaint)
        }
    }
}
