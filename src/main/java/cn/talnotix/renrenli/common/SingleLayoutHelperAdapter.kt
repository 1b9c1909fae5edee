package cn.talnotix.renrenli.common

import unnamed.le

/**
 * Adds no members; all behaviour comes from its superclass.
 */
class SingleLayoutHelperAdapter : le()
