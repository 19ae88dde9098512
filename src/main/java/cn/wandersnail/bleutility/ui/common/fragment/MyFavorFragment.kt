/*
 * The favourite devices. A row swiped away removes the favourite, and a tapped row opens a dialog
 * to edit its alias and, in the standard edition, its automatic connection. It is the view of
 * MyFavorPresenter, which observes the stored favourites and calls back on every change.
 */
package cn.wandersnail.bleutility.ui.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import cn.wandersnail.bleutility.contract.MyFavorContract
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.model.FavorModel
import cn.wandersnail.bleutility.mvp.BaseMvpFragment
import cn.wandersnail.bleutility.presenter.MyFavorPresenter
import cn.wandersnail.bleutility.ui.common.adapter.MyFavorDeviceRecyclerAdapter
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.recyclerview.SimpleItemTouchCallback
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_my_favor.*
import navovo.blehelper.R

class MyFavorFragment : BaseMvpFragment<MyFavorContract.MyFavorView, MyFavorContract.Presenter>(), MyFavorContract.MyFavorView {
    private var adapter: MyFavorDeviceRecyclerAdapter? = null

    override fun createPresenter(): MyFavorContract.Presenter = MyFavorPresenter(this, FavorModel())

    override fun getLayoutId(): Int = R.layout.fragment_my_favor

    override fun getToolbar(): Toolbar? = toolbar

    override fun isToolbarEnabled(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = MyFavorDeviceRecyclerAdapter(presenter)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // Rows are only swiped (to remove), not reordered.
        ItemTouchHelper(SimpleItemTouchCallback(adapter!!).apply { setLongPressDragEnabled(false) })
            .attachToRecyclerView(recyclerView)
        presenter.observeFavors(requireActivity())
    }

    override fun showEditDialog(device: FavorDevice) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_favor, null)
        val etAlias = view.findViewById<EditText>(R.id.etAlias)
        val chkAuto = view.findViewById<CheckBox>(R.id.chkAutoConnect)
        etAlias.setText(device.alias)
        etAlias.setSelection(device.alias.length)
        chkAuto.isChecked = device.autoConnect
        // Only the standard edition connects favourites automatically.
        chkAuto.visibility = if (MMKV.defaultMMKV().decodeBool("is_current_lite")) View.GONE else View.VISIBLE
        DefaultAlertDialog(requireActivity())
            .setTitle(R.string.my_favor)
            .setContentView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) {
                device.alias = etAlias.text.toString()
                device.autoConnect = chkAuto.isChecked
                presenter.saveDevice(device)
            }
            .show()
    }

    /**
     * The favourites changed: the list shows them anew.
     */
    override fun showDevices() {
        adapter?.refresh(presenter.getDevices())
    }

    override fun setEmptyVisible(visible: Boolean) {
        tvEmpty?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // MyFavorPresenter shows no progress.
    override fun showLoading() {}

    override fun hideLoading() {}
}
