package cn.wandersnail.bleutility.entity

import android.content.Intent

/**
 * description: Activity的onActivityResult回调的事件
 */
class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val intent: Intent?) :
    ActionEvent("cn.wandersnail.bleutility.ACTION_ON_ACTIVITY_RESULT")
