package cn.wandersnail.bleutility.entity

/**
 * description: 动作事件
 */
open class ActionEvent(val action: String, val data: Any = Object())
