package com.brinodex.vds.launch.userset

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.panel.DisplayEvent
import app.ui.showToast
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel as MainActivityViewModel
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel as RecordVM
import com.brinodex.vds.launch.userset.vm.SwitchMenuType
import com.brinodex.vds.launch.userset.vm.UiCallback
import com.brinodex.widget.OnItemClickListener

class PlaybackMenuView(private val context: Context, private val viewModelStoreOwner: ViewModelStoreOwner) :
    MainMenuTab() {

    private val viewModelProviderLazy by lazy {
        ViewModelProvider(viewModelStoreOwner)
    }
    /**
     * Both view models come from viewModelStoreOwner, so this tab shares them with any other
     * screen that uses the same owner. This line forces the lazy provider while the tab is being
     * constructed.
     */
    private val recordViewModel = viewModelProviderLazy[RecordVM::class.java]

    private val mainViewModel = viewModelProviderLazy[MainActivityViewModel::class.java]

    private val playbackAdapter = SaveRecordAdapter(context)
    /**
     * This is resolved once, at construction. If the context is not a MainActivity it stays null
     * and row taps start nothing.
     */
    private val userSetViewModel: UiCallback? = findUserSetViewModel()

    // 当前选中的单个文件路径
    private var selectedName: String = ""

    override val view: View = LayoutInflater.from(context).inflate(R.layout.main_menu_playback_view, null)

    private val rvPlayback: RecyclerView by lazy {
        view.findViewById(R.id.rv_playback)
    }

    private val ivFile: ImageView by lazy {
        view.findViewById(R.id.iv_file)
    }

    private val ivDelete: ImageView by lazy {
        view.findViewById(R.id.iv_delete)
    }

    private val ivShare: ImageView by lazy {
        view.findViewById(R.id.iv_share)
    }

    private val ivRechristen: ImageView by lazy {
        view.findViewById(R.id.iv_rechristen)
    }

    init {
        rvPlayback.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvPlayback.adapter = playbackAdapter

        playbackAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // While an export runs, row taps only show a toast. exporting must already hold a
                // value by the time a row is tapped.
                if (recordViewModel.exporting.value!!) {
                    showToast(context, context.getString(R.string.save_toast_finish_play))
                    return
                }
                val data = playbackAdapter.items
                userSetViewModel?.switchMenu(data[position].filePath, SwitchMenuType.Start)
            }
        })

        ivFile.setOnClickListener {
            openFileChooser()
        }

        ivDelete.setOnClickListener {
            deleteSelected()
        }
        ivShare.setOnClickListener {
            shareSelected()
        }
        ivRechristen.setOnClickListener {
            rechristenSelected()
        }

        // This observer is not tied to a lifecycle. Any change to loading reloads the list from
        // channelInfos, and the emitted value itself is ignored.
        recordViewModel.loading.observeForever {
            onRecordChanged(it)
        }
    }

    private fun findUserSetViewModel(): UiCallback? {
        return (context as? MainActivity)?.userSetListener
    }

    private fun rechristenSelected() {
        val data = playbackAdapter.items
        var selectedCount = 0
        // checkedStates is indexed like items. After this loop selectedName holds the last checked
        // path, and it is only used when exactly one row is checked.
        playbackAdapter.checkedStates.forEachIndexed { index, checked ->
            if (checked) {
                selectedCount++
                selectedName = data[index].filePath
            }
        }
        if (selectedCount == 1) {
            // 这里打开 dialog
            mainViewModel.dialogEvents
                .onNext(
                    DisplayEvent.RecordDisplayEvent(
                        recordFilePath = selectedName,
                        1,
                        true
                    )
                )
        } else {
            showToast(context, context.getString(R.string.save_toast_only_select_one))
        }
    }

    private fun shareSelected() {
        val data = playbackAdapter.items
        val checkedStates = playbackAdapter.checkedStates
        val selectedPaths = ArrayList<String>()
        // If nothing is checked, no event is sent and the user only sees a toast.
        if (checkedStates.contains(true)) {
            checkedStates.forEachIndexed { index, checked ->
                if (checked) {
                    selectedPaths.add(data[index].filePath)
                }
            }
            mainViewModel.dialogEvents
                .onNext(DisplayEvent.ShareDisplayEvent(selectedPaths, true))
        } else {
            showToast(context, context.getString(R.string.save_toast_select_delete_file))
        }
    }

    private fun deleteSelected() {
        val data = playbackAdapter.items
        val checkedStates = playbackAdapter.checkedStates
        val selectedPaths = ArrayList<String>()
        // Each checked row's path goes into a single delete event, and the dialog listening on
        // dialogEvents handles it.
        if (checkedStates.contains(true)) {
            checkedStates.forEachIndexed { index, checked ->
                if (checked) {
                    selectedPaths.add(data[index].filePath)
                }
            }
            mainViewModel.dialogEvents
                .onNext(DisplayEvent.DeleteDisplayEvent(selectedPaths, true))
        } else {
            showToast(context, context.getString(R.string.save_toast_select_delete_file))
        }
    }

    private fun onRecordChanged(b: Boolean?) {
        val exportedList = recordViewModel.getChannelInfos()
        playbackAdapter.setItems(exportedList)
    }

    private fun openFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*" // 设置类型为所有类型的文件
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream. The
        // result comes back to MainActivity under request code 1.
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        (context as? MainActivity)?.startActivityForResult(
            Intent.createChooser(
                intent,
                "需要选择文件"
            ), 1
        )
    }


    override fun setActive(active: Boolean) {
        // The list is refreshed only when the tab becomes active. Deactivating the tab leaves the
        // rows as they are.
        if (active) {
            val data = recordViewModel.getChannelInfos()
            playbackAdapter.setItems(data)
        }
    }

}
