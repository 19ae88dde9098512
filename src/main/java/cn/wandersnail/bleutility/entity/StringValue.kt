/*
 * Wraps a fixed string so it can be supplied as an IText.
 */
package cn.wandersnail.bleutility.entity

import cn.wandersnail.commons.base.interfaces.IText

class StringValue(val value: String): IText {
    override fun getText(): String = value
}
