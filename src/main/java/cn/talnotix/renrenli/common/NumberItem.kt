/*
 * Fills a list adapter with the integers 0 through 50 and shows each one as text in Android's
 * built-in single-line row layout.
 */
package cn.talnotix.renrenli.common

class NumberItem: BaseHeaderFooterAdapter<Int>() {

    init {
        for(i in 0..50){
            addItem(i)
        }
    }

    override fun getLayoutId(): Int {
        return android.R.layout.simple_list_item_1
    }

    override fun bindItem(item: Int?, holder: SparseViewHolder?, position: Int) {
        holder?.setViewText("$item", android.R.id.text1)
    }

}
