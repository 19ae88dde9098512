/*
 * Shows the VIP goods list and reacts to card activation driven by VipActiveViewModel. The list
 * adapter is filled through the vipGoods binding adapter, and tapping an item opens its goodsUrl
 * with whatever app the system picks. The activating flag shows or hides a loading dialog. A
 * successful activation leads, after a short delay, to a toast, an EventBus broadcast and closing
 * the screen.
 */
package cn.wandersnail.bleutility.ui.standard.vip

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import androidx.databinding.BindingAdapter
import cn.wandersnail.bleutility.data.remote.entity.VipGoods
import cn.wandersnail.bleutility.databinding.VipActiveActivityBinding
import cn.wandersnail.bleutility.databinding.VipGoodsItemBinding
import cn.wandersnail.bleutility.ui.common.dialog.LoadingDialog
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import cn.wandersnail.bleutility.ui.standard.EventObserver
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import navovo.blehelper.R
import org.greenrobot.eventbus.EventBus

class VipActiveActivity : BaseBindingActivity<VipActiveViewModel, VipActiveActivityBinding>() {
    /**
     * Created on first use; NONE skips locking, so it must only be touched from the main thread.
     */
    private val loadDialog: LoadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this)
    }

    override fun getLayoutId() = R.layout.vip_active_activity

    override fun getViewModelClass(): Class<VipActiveViewModel> = VipActiveViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        binding.viewModel = viewModel

        viewModel.activating.observe(this) {
            if (it) {
                loadDialog.show()
            } else {
                loadDialog.dismiss()
            }
        }
        binding.goodsList.adapter = VipGoodsListAdapter(this)
        binding.goodsList.setOnItemClickListener { _, _, i, _ ->
            val goods = viewModel.vipGoods.value!![i]
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(goods.goodsUrl)))
        }
        viewModel.activationResult.observe(this, EventObserver {
            // Waits 500 ms before showing the toast, posting the broadcast string and calling
            // finish().
            binding.goodsList.postDelayed({
                ToastUtils.showLong(R.string.activation_success)
                EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_ON_VIP_CARD_ACTIVATION_SUCCESS")
                finish()
            }, 500)
        })
    }

    class VipGoodsListAdapter(context: Context) : BaseListAdapter<VipGoods>(context) {
        override fun createViewHolder(i: Int): BaseViewHolder<VipGoods> {
            return object : BaseViewHolder<VipGoods>() {
                /**
                 * Each view holder inflates its own item binding and only swaps the bound goods in
                 * onBind.
                 */
                private val binding = VipGoodsItemBinding.inflate(LayoutInflater.from(context))

                override fun onBind(item: VipGoods, i: Int) {
                    binding.goods = item
                }

                override fun createView(): View = binding.root
            }
        }
    }

    companion object {
        @JvmStatic
        @BindingAdapter("vipGoods")
        fun refreshVipGoodsData(listView: ListView, data: List<VipGoods>?) {
            // A null list is ignored. Otherwise the cast relies on the adapter installed in
            // onCreate being a VipGoodsListAdapter.
            data?.apply {
                val adapter = listView.adapter
                (adapter as VipGoodsListAdapter).refresh(this)
            }
        }
    }
}
