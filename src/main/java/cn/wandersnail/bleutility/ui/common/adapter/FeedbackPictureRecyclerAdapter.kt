/*
 * Shows the pictures attached to feedback, followed by one extra "add" cell. The presenter holds
 * the pictures and supplies both their count and their paths. With 2 pictures there are 3 cells:
 * positions 0 and 1 show thumbnails with a delete button, and position 2 shows the add icon.
 * Tapping the add cell asks the presenter to pick a picture through the fragment.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.bleutility.contract.FeedbackContract
import cn.wandersnail.commons.util.ImageUtils
import navovo.blehelper.R

class FeedbackPictureRecyclerAdapter(
    private val fragment: Fragment,
    private val presenter: FeedbackContract.Presenter
) : RecyclerView.Adapter<FeedbackPictureRecyclerAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv)
        val deleteView: ImageView = itemView.findViewById(R.id.ivDel)

        init {
            deleteView.setOnClickListener {
                // The tag holds the adapter position set in onBindViewHolder, used as the picture
                // index.
                presenter.removePicture(it.tag as Int)
            }
            imageView.setOnClickListener {
                // The image has no tag of its own, so it reads the position from the delete view
                // of the same row.
                val pos = deleteView.tag as Int
                if (pos == presenter.getPictureCount()) {
                    presenter.pickPicture(fragment)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // INVISIBLE rather than GONE keeps the add cell the same layout as the picture cells.
        holder.deleteView.visibility = if (position == presenter.getPictureCount()) View.INVISIBLE else View.VISIBLE
        holder.deleteView.tag = position
        if (position < presenter.getPictureCount()) {
            val height = holder.imageView.layoutParams.height
            val width = holder.imageView.layoutParams.width
            // The bitmap is decoded to the view's layout size, and a null path is passed on as an
            // empty string.
            val result = ImageUtils.getBitmap(presenter.getPicturePath(position) ?: "", width, height)
            holder.imageView.setImageBitmap(result)
        } else {
            holder.imageView.setImageResource(R.drawable.add)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recyclerview_pic, parent, false))
    }

    override fun getItemCount(): Int {
        // The extra cell is the trailing "add" cell.
        return presenter.getPictureCount() + 1
    }

}
