/*
 * Regroups the number after every edit. The watcher strips all spaces, splits the characters into
 * fours and rewrites the whole text only when that differs, while bankCardText strips the spaces
 * again for callers.
 */
package cn.talnotix.renrenli.views

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

/**
 * Input of a bank card number, shown in groups of four digits ("6222 0210 0112").
 */
class CardEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The card number without the grouping spaces.
     */
    val bankCardText: String
        get() = text.toString().replace(" ", "")

    /**
     * Each secondary constructor runs this block after its super call, so every instance has the
     * watcher.
     */
    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Only spaces are removed. Typing a fifth digit into "6222" gives "62221", which
                // becomes "6222 1".
                val grouped = s.toString().replace(" ", "").chunked(4).joinToString(" ")
                // The replace below calls this again, and then the text is already grouped.
                if (grouped != s.toString()) {
                    s.replace(0, s.length, grouped)
                }
            }
        })
    }
}
