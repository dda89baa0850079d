/*
 * Backs saving of setting sets: it makes default names, lists existing saves and passes saves and
 * renames to the shared UserSetFileManager.
 */
package com.brinodex.vds.launch.userset.vm

import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brinodex.vds.launch.userset.model.UserSetFileManager
import app.brabera.SaveSetIndexInfo
import app.ui.observeObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileSaveViewModel : ViewModel() {


    private val model = UserSetFileManager.getInstance()
    private val saveSetNames = ObservableField<SaveSetName>()
    val saveResult = MutableLiveData<Boolean>()
    private val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())

    /**
     * The block given to observeObject passes a SaveSetName's index and name on to renameSlot.
     */
    init {
        saveSetNames.observeObject {
            model.renameSlot(it.index, it.name)
        }
    }

    fun saveSet(fileName: String) {
        model.exportConfig(fileName)
    }

    fun generateDefaultName(): String {
        // Gives Auto_ plus a 14-digit year-to-second stamp in the default locale, so two names
        // made within the same second are equal.
        return "Auto_${dateFormat.format(Date())}"
    }

    fun getSaveSetNames(): List<SaveSetIndexInfo> {
        return model.getFileList()
    }

    fun checkAndSave(fileName: String, fileExistsCallback: () -> Unit) {
       model.fetchIfMissing(fileName, fileExistsCallback)
    }

}
