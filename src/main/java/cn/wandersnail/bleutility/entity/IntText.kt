package cn.wandersnail.bleutility.entity

import cn.wandersnail.commons.base.interfaces.IText

/**
 * Shows the wrapped number as the display text.
 */
class IntText(val value: Int): IText {
    override fun getText(): String = value.toString()
}
