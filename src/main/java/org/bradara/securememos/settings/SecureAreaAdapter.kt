/*
 * Shows the memo list in a RecyclerView whose rows are filled by the Coordinator, and lets the
 * user delete or export a memo by swiping. onBindViewHolder first attaches the click listener,
 * then asks the coordinator to push each field through the ValueSink setters. deleteMemo and
 * exportMemo take the row position from the swiped holder, ask the coordinator to act, notify the
 * removal and show a Snackbar whose undo action reinserts the row at the same index.
 * SwipeActionCallback paints a colored strip and icon behind a sliding row and limits which swipe
 * directions each row allows.
 */
package org.bradara.securememos.settings

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import org.bradara.securememos.MainActivity
import org.bradara.securememos.R
import org.bradara.securememos.ViewIds
import org.bradara.securememos.navigation.Coordinator
import org.bradara.securememos.navigation.ValueSink

/**
 * Item count and row content both come from the coordinator and the adapter keeps no list of its
 * own, so each notify call here must match a change the coordinator has already made.
 */
class SecureAreaAdapter(private val coordinator:Coordinator) : RecyclerView.Adapter<SecureAreaAdapter.MemoViewHolder>() {
    /**
     * Set through setListener; while it is null, bindListener attaches no click handler to a newly
     * bound row.
     */
    private var listener:OnMemoClickListener? = null
    interface OnMemoClickListener {
        /**
         * Receives the values cached in the holder at its last bind, not values read back from the
         * coordinator.
         */
        fun onMemoClick(memoId:String, keyDerivation:String, pinLength:Int)
    }
    /**
     * The coordinator fills this holder through the ValueSink setters. memoId, keyDerivation and
     * pinLength are cached so a click can report them without asking the coordinator again.
     */
    class MemoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ValueSink {
        /**
         * getMovementFlags reads this to decide which swipe directions the row allows. It stays 0
         * until setIconRes runs.
         */
        var iconRes: Int = 0
            private set
        private var memoId:String = ""
        private var keyDerivation:String = ""
        private var pinLength = 0
        /**
         * Only cached for the click callback; no view in the row shows this value.
         */
        override fun setKeyDerivation(value:String) = with(value){ keyDerivation = this }
        override fun setIconRes(value:Int) = with(value) {
            iconRes = value
            // The same value is kept in iconRes so getMovementFlags can read it later without
            // touching the ImageView.
            itemView.findViewById<ImageView>(ViewIds.memoImg).setImageResource(this)
        }
        override fun setMemoTitle(value:String) { itemView.findViewById<TextView>(ViewIds.memoTitle).text = value }
        override fun setPinLength(value:Int) = with(value){ pinLength = this }
        override fun setMemoId(value:String) = with(value) {
            memoId = this
            // The id is shown in square brackets, so an id of 42 displays as [42].
            itemView.findViewById<TextView>(ViewIds.memoId).text = "[%s]".format(this)
        }
        override fun setMemoDate(value:String) { itemView.findViewById<TextView>(ViewIds.memoDate).text = value }
        override fun setMemoSize(value:String) { itemView.findViewById<TextView>(ViewIds.memoSize).text = value }
        /**
         * A null listener sets nothing, so the view keeps whatever click handler it already had.
         */
        fun bindListener(listener:OnMemoClickListener?) = with(listener) {
            this?.let { clickListener ->
                itemView.setOnClickListener { clickListener.onMemoClick(memoId, keyDerivation, pinLength) }
            }
        }
    }
    override fun getItemCount(): Int { return coordinator.getMemoCount() }
    fun setListener(listener: OnMemoClickListener) = with(listener) { this@SecureAreaAdapter.listener = this }
    override fun onBindViewHolder(holder:MemoViewHolder, position:Int) {
        // The click lambda reads memoId, keyDerivation and pinLength when the click happens, so it
        // reports the values that bindItem below stores.
        holder.bindListener(listener)
        coordinator.bindItem(position, holder)
    }
    override fun onCreateViewHolder(parent:ViewGroup, viewType:Int): MemoViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false)
        return MemoViewHolder(itemView)
    }
    fun deleteMemo(viewHolder:RecyclerView.ViewHolder, recyclerView: RecyclerView) {
        // The position is read before the coordinator deletes. The undo action reuses the same
        // captured value to insert the row again.
        val position = viewHolder.adapterPosition
        coordinator.deleteMemo(position)
        notifyItemRemoved(position)
        val contextView = recyclerView
        val msg = coordinator.resources.getString(R.string.snack_memo_deleted)
        val undo = coordinator.resources.getString(R.string.snack_memo_undo)
        val snackbar = Snackbar.make(contextView, msg, Snackbar.LENGTH_LONG)
        snackbar.setActionTextColor(Color.YELLOW)
        // Pressing undo while the long Snackbar is visible calls the coordinator, then notifies an
        // insertion at the captured index.
        snackbar.setAction(undo) {
            coordinator.lock()
            notifyItemInserted(position)
        }
        // snackbar_text is the Material Snackbar's message view; it is turned white next to the
        // yellow action text.
        val tv = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        tv.setTextColor(Color.WHITE)
        snackbar.show()
    }
    /**
     * Returns true only when the coordinator reports the export; on false the caller shows the
     * permission error dialog.
     */
    fun exportMemo(viewHolder:RecyclerView.ViewHolder, recyclerView: RecyclerView):Boolean {
        val position = viewHolder.adapterPosition
        if (coordinator.exportMemo(position)) {
            notifyItemRemoved(position)
            val contextView = recyclerView
            val msg = coordinator.resources.getString(R.string.snack_memo_exported)
            val undo = coordinator.resources.getString(R.string.snack_memo_undo)
            val snackbar = Snackbar.make(contextView, msg, Snackbar.LENGTH_LONG)
            snackbar.setActionTextColor(Color.YELLOW)
            snackbar.setAction(undo) {
                coordinator.unlock()
                notifyItemInserted(position)
            }
            val tv = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            tv.setTextColor(Color.WHITE)
            snackbar.show()
            return true
        } else {
            // After a swipe the row has already slid off screen, so a full refresh rebinds it and
            // draws it back in place.
            notifyDataSetChanged()
            return false
        }
    }
    /**
     * Drag directions are 0 and swipe directions are LEFT and RIGHT; getMovementFlags narrows this
     * per row, and subclasses must still supply onSwiped.
     */
    abstract class SwipeActionCallback(context: Context) : ItemTouchHelper.SimpleCallback(
        0,
        ItemTouchHelper.LEFT.or(ItemTouchHelper.RIGHT)
    ) {
        private val deleteIcon = ContextCompat.getDrawable(context, 2131230963)
        private val exportIcon = ContextCompat.getDrawable(context, 2131230950)
        /**
         * Both icons are laid out with the delete icon's width and height.
         */
        private val iconWidth = deleteIcon!!.intrinsicWidth
        private val iconHeight = deleteIcon!!.intrinsicHeight

        private val background = ColorDrawable()
        /**
         * CLEAR mode makes drawRect erase pixels to transparent instead of painting a color.
         */
        private val clearPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        private val deleteColor = ContextCompat.getColor(context, R.color.redBackground)
        private val exportColor = ContextCompat.getColor(context, R.color.blueBackground)

        private fun Canvas?.clearRect(left: Float, top: Float, right: Float, bottom: Float) {
            this?.drawRect(left, top, right, bottom, clearPaint)
        }
        override fun onChildDraw(
            canvas: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            val itemView = viewHolder.itemView
            val itemHeight = itemView.bottom - itemView.top
            // At rest with no active touch, the method returns before painting any strip or icon.
            if (dX == 0f && !isCurrentlyActive) {
                canvas.clearRect(itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat())
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                return
            }
            // Negative dX means a left slide: the strip spans from the row's right edge back by
            // dX, so dX = -120 on a row ending at 1080 fills 960 to 1080.
            if (dX < 0) {
                background.color = deleteColor
                background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
                background.draw(canvas)
            } else if ( dX > 0){
                background.color = exportColor
                background.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt(), itemView.bottom)
                background.draw(canvas)
            }
            // Centers the icon vertically and reuses that gap as the side margin; a row 200 high
            // with a 48 high icon gives a margin of 76, so the icon sits 76 below the top and 76
            // in from the edge.
            val itemTop = itemView.top + (itemHeight - iconHeight)/2
            val itemMargin = (itemHeight - iconHeight)/2
            val iconDest = (
                if (dX < 0) {
                    deleteIcon!!.setBounds(itemView.right - itemMargin - iconWidth, itemTop, itemView.right - itemMargin, itemTop + iconHeight)
                    deleteIcon
                }
                else {
                    exportIcon!!.setBounds(itemView.left + itemMargin, itemTop, itemView.left + itemMargin + iconWidth, itemTop + iconHeight)
                    exportIcon
                }
            )
            iconDest.draw(canvas)
            // super applies the translation that slides the row by dX; the row is drawn over this
            // canvas, leaving only the uncovered part of the strip visible.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
        override fun onMove(recyclerView: RecyclerView, viewHolder:
        RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) : Int
        {
            // The cast holds because this adapter only creates MemoViewHolder rows.
            val holder = viewHolder as MemoViewHolder
            // Only a left swipe (delete) is offered unless the memo is exportable and access was granted
            return if(
                    ((holder.iconRes != 2131230972)
                    and (holder.iconRes != 2131230962))
                    or !MainActivity.STORAGE_PERMISSION_GRANTED[0])
                // Any iconRes other than the two listed ids, including 0 before setIconRes runs,
                // or a false first entry in STORAGE_PERMISSION_GRANTED, gives left only; otherwise
                // the LEFT and RIGHT set from the constructor applies. The and/or operators
                // evaluate every operand.
                makeMovementFlags(0, ItemTouchHelper.LEFT)
            else
                super.getMovementFlags(recyclerView, viewHolder)
        }

    }
}
