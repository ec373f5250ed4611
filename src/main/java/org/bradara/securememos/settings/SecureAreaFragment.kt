/*
 * Hosts the memo list screen: builds the RecyclerView with SecureAreaAdapter, wires row clicks,
 * swipes and toolbar buttons, and turns each user action into a Destination event or a message for
 * the Coordinator. The coordinator must be injected through visit before onCreateView, which hands
 * it to the adapter. onCreateView builds the list and adapter, then onViewCreated registers the
 * cancel listener, attaches the swipe helper and binds the four buttons.
 */
package org.bradara.securememos.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import org.bradara.securememos.R
import org.bradara.securememos.ViewIds
import org.bradara.securememos.navigation.Coordinator
import org.bradara.securememos.navigation.Destination
import org.bradara.securememos.navigation.ModelVisitor

class SecureAreaFragment : Fragment(), ModelVisitor {
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: SecureAreaAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Shared listener for the permission dialog; its onClick does nothing itself.
     */
    private object NoOpDialogListener:DialogInterface.OnClickListener {
        override fun onClick(dialog:DialogInterface, which:Int) {}
    }
    /**
     * The first cancel shows the exit hint, and later cancels finish the activity. This code only
     * ever increments the count.
     */
    private var exitPressCount = 0
    /**
     * Reading it before visit runs throws UninitializedPropertyAccessException.
     */
    lateinit var coordinator: Coordinator
    override fun visit(coordinator: Coordinator) = with(coordinator){ this@SecureAreaFragment.coordinator = this }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets this fragment take part in the options menu.
        setHasOptionsMenu(true)
    }
    override fun onDestroyView() { super.onDestroyView() }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_securearea, container, false)
        val dividerItemDecoration = DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL)
        layoutManager = LinearLayoutManager(view.context)
        viewAdapter = SecureAreaAdapter(coordinator)
        viewAdapter.setListener(object:SecureAreaAdapter.OnMemoClickListener {
            override fun onMemoClick(id:String, keyDerivation:String, pinLength:Int) {
                val event:Destination =
                    if((keyDerivation=="none") or (keyDerivation=="internal"))
                        Destination.SecureArea(SecureAreaDataOut(id , pinLength))
                    else Destination.SecureAreaReturn(SecureAreaDataOut(id , pinLength))
                coordinator.handleEvent(event)
            }
        })
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = this@SecureAreaFragment.layoutManager
            adapter = viewAdapter
            addItemDecoration(dividerItemDecoration)
        }
        return view
    }

    override fun onViewCreated(view:View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only onCancel acts; onNext and onResult ignore their calls.
        coordinator.setListener(object: Coordinator.StateListener {
            override fun onNext() {}
            override fun onCancel() {
                if (exitPressCount == 0) {
                    exitPressCount++
                    coordinator.showMessage(coordinator.resources.getString(R.string.info_exit_app))
                } else coordinator.finishActivity()
            }
            override fun onResult(data: Serializable?) {}
        })
        itemTouchHelper =
            ItemTouchHelper(object : SecureAreaAdapter.SwipeActionCallback(view.context) {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    when (direction) {
                        ItemTouchHelper.LEFT -> {
                            (recyclerView.adapter as SecureAreaAdapter).deleteMemo(viewHolder, recyclerView)
                        }
                        ItemTouchHelper.RIGHT -> {
                            // A false result means the coordinator refused the export and the
                            // adapter has already refreshed the row; the user then sees the
                            // permission error under an empty title.
                            if(!(recyclerView.adapter as SecureAreaAdapter).exportMemo(viewHolder, recyclerView)) {
                                val dialogListener: DialogInterface.OnClickListener = NoOpDialogListener
                                val msg = coordinator.resources.getString(R.string.error_memory_access_permission)
                                coordinator.showDialog("", msg, dialogListener)
                            }
                        }
                    }
                }
        })
        // Until the helper is attached, swipes never reach the callback.
        itemTouchHelper.attachToRecyclerView(recyclerView)
        // requireView succeeds here because onViewCreated runs after onCreateView has returned the
        // view; each button sends one fixed Destination to the coordinator.
        requireView().findViewById<ImageButton>(ViewIds.button_add).setOnClickListener{
            coordinator.handleEvent(Destination.Close())
        }
        requireView().findViewById<ImageButton>(ViewIds.button_settings).setOnClickListener{
            coordinator.handleEvent(Destination.Search())
        }
        requireView().findViewById<ImageButton>(ViewIds.button_help).setOnClickListener{
            coordinator.handleEvent(Destination.About())
        }
        requireView().findViewById<ImageButton>(ViewIds.button_info).setOnClickListener{
            coordinator.handleEvent(Destination.Lock())
        }
    }
}
