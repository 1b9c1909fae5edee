/*
 * Subclasses SingleLayoutHelper unchanged and adds no behaviour of its own.
 */
package cn.talnotix.renrenli.common

import com.alibaba.android.vlayout.layout.SingleLayoutHelper

class SingleLayoutHelperAdapter : SingleLayoutHelper()
