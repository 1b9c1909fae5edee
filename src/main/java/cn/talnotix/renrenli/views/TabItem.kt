/*
 * Holds a tab's text, icon and custom layout id, read from its XML attributes for other code in
 * the module.
 */
package cn.talnotix.renrenli.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.TintTypedArray
import android.util.AttributeSet
import android.view.View
import cn.talnotix.renrenli.R

class TabItem(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    internal val mText: CharSequence
    internal val mIcon: Drawable
    internal val mCustomLayout: Int

    init {
        val a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.TabItem)
        mText = a.getText(R.styleable.TabItem_android_text)
        mIcon = a.getDrawable(R.styleable.TabItem_android_icon)
        // A missing android:layout gives 0. Text and icon are non-null, so the XML must set both.
        mCustomLayout = a.getResourceId(R.styleable.TabItem_android_layout, 0)
        a.recycle()
    }
}
