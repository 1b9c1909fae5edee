/*
 * Supplies a ViewPager transition that fades pages and moves them vertically.
 */
package cn.talnotix.renrenli.views

import android.support.v4.view.ViewPager
import android.view.View

class FadePageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View?, position: Float) {
        // 页面随位置淡入淡出, 并把水平滑动换成纵向滑动
        if (page != null) {
            var alpha = 0f
            // Alpha is 1 - |position| inside -1..1 and 0 beyond, so position 0.25 gives 0.75. The
            // X shift cancels the pager's own slide.
            if (0 <= position && position <= 1) {
                alpha = 1 - position
            } else if (-1 < position && position < 0) {
                alpha = 1 + position
            }
            page.alpha = alpha
            page.translationX = page.getWidth() * -position
            page.translationY = page.getHeight() * position
        }
    }
}
