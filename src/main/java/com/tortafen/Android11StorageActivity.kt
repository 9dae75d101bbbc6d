/*
 * Walks the user through moving two data folders, the map folder and the user data folder, out of
 * the app's data root. Access is granted through the system folder picker, the folder is copied
 * with DataFolderCopier, and the source is then removed or renamed. A Compose screen, laid out by
 * orientation, offers a start button, an FAQ link and an option to skip moving. startMovingData
 * chains one startStepFlow per folder; each step shows a tip dialog, opens the picker through
 * openFolderLauncher, checks the picked folder and runs copyThenDelete. Picker results reach the
 * waiting flow only through the shared uriCallback field, and viewModel.step holds the retry state
 * that decides which dialog text appears next.
 */
package com.tortafen

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.text.SpannableString

import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope

import com.tortafen.naviking.std.R

import dialog.LoadingDialog

import helper.DataDirectoryHelper
import helper.DataFolderCopier
import helper.DialogAgentKtWrapper
import helper.DialogUtil
import helper.MovingDataHelper

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.launch

import ui.ComposeWidgets
import ui.setBoldLink
import ui.toInitialUri

import util.ActivityHelper

import viewmodel.FolderStep
import viewmodel.StorageViewModel

/**
 * 處理 Android 11 資料夾搬移的步驟操作流程
 */
class Android11StorageActivity : AppCompatActivity() {

    /**
     * Registered in onCreate, since registerForActivityResult must be called before the activity
     * is started; every folder pick in both steps goes through this one launcher.
     */
    private lateinit var openFolderLauncher: ActivityResultLauncher<Intent>
    /**
     * Set by each openDirectory collection and replaced by the next one; the launcher sends each
     * result only to the callback set last, passing null for any result code other than RESULT_OK.
     */
    private var uriCallback: ((Uri?) -> Unit)? = null

    /**
     * Its step value persists across retries within one folder's flow and decides both the dialog
     * text and whether the failure or the start dialog is shown.
     */
    private val viewModel: StorageViewModel by viewModels()
    /**
     * Created on first use and reused for every show and hide in setLoadingVisible.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog() }

    companion object

    /**
     * Chooses the layout from the current orientation; both layouts get the same font size,
     * converted from a dimension resource to sp, for their underlined links.
     */
    @Composable
    fun Android11StorageScreen() {
        val fontSize = ComposeWidgets.dpToSp(dimensionResource(R.dimen.font_text_size_m))
        if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LandscapeContent(fontSize)
        } else {
            PortraitContent(fontSize)
        }
    }

    @Composable
    fun LandscapeContent(fontSize: TextUnit) {
        // In landscape the FAQ link shares a row with step one, pushed to the end by a weighted
        // row, and the start button and skip link split the bottom row into two equal halves.
        Column(
            modifier = Modifier.padding(
                horizontal = ComposeWidgets.horizontalSpacing,
                vertical = ComposeWidgets.spacing
            ),
            verticalArrangement = Arrangement.Top
        ) {
            Box(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                ComposeWidgets.ImportanceTitle(R.string.android11_importance_text)
            }
            val text = getString(R.string.android11_permission_tips, getCurrentAppName())
            ComposeWidgets.TipText(text, Color.Green, ComposeWidgets.spacing)
            Row(verticalAlignment = Alignment.CenterVertically) {
                ComposeWidgets.StepText(stringResource(R.string.android11_text_step1))
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.End
                ) {
                    val message = getString(R.string.android11_text_click_here_for_qa)
                    ClickableText(
                        text = AnnotatedString(message),
                        style = TextStyle(
                            color = colorResource(R.color.android11_qa_link),
                            fontSize = fontSize,
                            textDecoration = TextDecoration.Underline
                        ),
                        onClick = { openContactFaq() }
                    )
                }
            }
            ComposeWidgets.StepText(stringResource(R.string.android11_text_step2))
            ComposeWidgets.TipText(getString(R.string.android11_text_tips_for_ignore_moving_data))
            Row(
                modifier = Modifier.padding(top = ComposeWidgets.spacing),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier.weight(1f)) {
                    val buttonText = getString(R.string.android11_text_start_moving_data)
                    // Starts the chained folder steps described in startMovingData.
                    ComposeWidgets.ActionButton(buttonText, Modifier.fillMaxWidth()) { startMovingData() }
                }
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val buttonMsg = getString(R.string.android11_text_for_ignore_moving_data)
                    // Skipping is not immediate: it first asks for confirmation in
                    // showIgnoreMovingDataDialog.
                    ClickableText(
                        text = AnnotatedString(buttonMsg),
                        style = TextStyle(
                            color = colorResource(R.color.android11_qa_link),
                            fontSize = fontSize,
                            textDecoration = TextDecoration.Underline
                        ),
                        onClick = { showIgnoreMovingDataDialog() }
                    )
                }
            }
        }
    }

    @Composable
    fun PortraitContent(fontSize: TextUnit) {
        // In portrait everything is stacked in one column; the skip link's box is the only
        // weighted child, so it takes the remaining height.
        Column(
            modifier = Modifier.padding(ComposeWidgets.spacing),
            verticalArrangement = Arrangement.Top
        ) {
            Box(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                ComposeWidgets.ImportanceTitle(R.string.android11_importance_text)
            }
            val text = getString(R.string.android11_permission_tips, getCurrentAppName())
            ComposeWidgets.TipText(text, Color.Green, dimensionResource(R.dimen.font_text_size_s))
            ComposeWidgets.StepText(stringResource(R.string.android11_text_step1))
            ComposeWidgets.StepText(stringResource(R.string.android11_text_step2))
            ComposeWidgets.TipText(getString(R.string.android11_text_tips_for_ignore_moving_data))
            Spacer(Modifier.height(ComposeWidgets.spacing))
            val message = getString(R.string.android11_text_click_here_for_qa)
            ClickableText(
                text = AnnotatedString(message),
                style = TextStyle(
                    color = colorResource(R.color.android11_qa_link),
                    fontSize = fontSize,
                    textDecoration = TextDecoration.Underline
                ),
                onClick = { openContactFaq() }
            )
            val buttonText = getString(R.string.android11_text_start_moving_data)
            ComposeWidgets.ActionButton(
                buttonText,
                Modifier.fillMaxWidth().padding(top = ComposeWidgets.spacing)
            ) { startMovingData() }
            Box(
                modifier = Modifier.fillMaxWidth()
                    .padding(top = ComposeWidgets.smallSpacing)
                    .weight(2f)
            ) {
                val buttonMsg = getString(R.string.android11_text_for_ignore_moving_data)
                ClickableText(
                    text = AnnotatedString(buttonMsg),
                    modifier = Modifier.align(Alignment.TopStart),
                    style = TextStyle(
                        color = colorResource(R.color.android11_qa_link),
                        fontSize = fontSize,
                        textDecoration = TextDecoration.Underline
                    ),
                    onClick = { showIgnoreMovingDataDialog() }
                )
            }
        }
    }

    /**
     * ActivityHelper sets up the window, screen and activity before the content is set, and the
     * folder launcher is registered here so it exists before any button can start the flow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityHelper.initWindow(this)
        ActivityHelper.initScreen(this)
        ActivityHelper.initActivity(this)

        setContent {
            ComposeWidgets.Theme {
                Android11StorageScreen()
            }
        }
        registerOpenFolderLauncher()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the processing flag so it is not left set when the activity is destroyed partway
        // through the flow.
        ActivityHelper.setProcessing(this, false)
    }

    /**
     * Handles every picker result in one place: on RESULT_OK it persists access to the chosen tree
     * and forwards the URI; on any other result it forwards null.
     */
    private fun registerOpenFolderLauncher() {
        openFolderLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // A successful result without a URI returns early, so uriCallback is never
                    // invoked and the waiting openDirectory flow emits nothing.
                    val path = result.data?.data ?: return@registerForActivityResult
                    // Persisting both read and write grants lets the copy and the later delete or
                    // rename use this tree URI, and the grant is kept after the app restarts.
                    contentResolver.takePersistableUriPermission(
                        path,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    uriCallback?.invoke(path)
                }
                else -> uriCallback?.invoke(null)
            }
        }
    }

    /**
     * 選取資料夾後檢查名稱，再複製並刪除原資料夾
     */
    private fun openThenCopyFlow(isValidFolder: Boolean, folderPath: String): Flow<Boolean> =
        openDirectory(isValidFolder, folderPath)
            .onEach { uri ->
                val path = uri?.path
                // Example: for a folderPath ending in /X the folder name is X, so a picked tree
                // whose URI path ends in X passes, while any other ending throws
                // WrongFolderException.
                val folderName = File(folderPath).name
                if (path == null) {
                    // A null path comes from the launcher's non-OK branch, meaning the picker was
                    // dismissed; retry in startStepFlow turns this into the cancel step and shows
                    // the dialog again.
                    throw CancelException()
                }
                if (!path.endsWith(folderName)) {
                    // Thrown before any copying, so a wrong pick never touches data; retry then
                    // switches to the failure dialog for the same folder.
                    throw WrongFolderException()
                }
                // This block runs on the main thread because of the flowOn(Dispatchers.Main) below
                // it, while the copy after it runs on Dispatchers.IO.
                setLoadingVisible(true)
            }
            .flowOn(Dispatchers.Main)
            .flatMapConcat { copyThenDelete(it) }
            .flowOn(Dispatchers.IO)
            .onEach {
                // The loading dialog is hidden after every result.
                setLoadingVisible(false)
            }

    /**
     * A positive answer clears the processing flag, records the skip through MovingDataHelper and
     * opens OpeningActivity; a negative answer only clears the flag.
     */
    private fun showIgnoreMovingDataDialog() {
        DialogAgentKtWrapper.getAlertDialog(
            context = this,
            message = getString(R.string.android11_user_ignore_moving_data),
            positiveRes = R.string.android11_ignore,
            negativeRes = R.string.go_back,
            onPositive = { _, _ ->
                ActivityHelper.setProcessing(this, false)

                MovingDataHelper.ignoreMovingData(this)
                startActivity(OpeningActivity.IntentFactory.newIntent(this))
            },
            onNegative = { _, _ ->
                ActivityHelper.setProcessing(this, false)
            },
            cancelable = true
        ).show()
    }

    /**
     * The dialog fragment is shown with no tag and later hidden, and the same lazily created
     * instance is used on every call.
     */
    private fun setLoadingVisible(isVisible: Boolean) {
        if (isVisible) {
            loadingDialog.show(supportFragmentManager, null)
        } else {
            loadingDialog.hide()
        }
    }

    /**
     * Both folders sit under the data root returned by DataDirectoryHelper; the map folder is
     * handled first, and the user data folder only after the map step emits true.
     */
    private fun startMovingData() {
        // Marks the activity busy for the whole chain; the flag is cleared when a step emits
        // false, when the skip dialog is answered, or in onDestroy.
        ActivityHelper.setProcessing(this, true)

        val helper = DataDirectoryHelper.getInstance(this)
        val root = helper.getDataRootPath(this)
        val mapFolder = File(root, helper.FOLDER_NAME_MAP)
        val userDataFolder = File(root, helper.FOLDER_NAME_USER_DATA)

        lifecycleScope.launch {
            startStepFlow(mapFolder)
                .flatMapConcat {
                    if (!it) {
                        // A false map result ends the chain early: false goes straight to the
                        // collector and the user data folder is never offered.
                        return@flatMapConcat flow { emit(false) }
                    }
                    // Reset so that the user data step opens with its start dialog rather than any
                    // failure or cancel state left by the map step's retries.
                    viewModel.step = FolderStep.START
                    startStepFlow(userDataFolder)
                }
                .collect {
                    // Example: a missing map folder emits true and a successful user data copy
                    // emits true, so the success dialog appears; a failed copy emits false and
                    // only clears the processing flag.
                    if (!it) {
                        ActivityHelper.setProcessing(this@Android11StorageActivity, false)
                    } else {
                        showMovingSuccessDialog()
                    }
                }
        }
    }

    /**
     * The dialog's click listener opens the main screen once the user acknowledges the success
     * message.
     */
    private fun showMovingSuccessDialog() {
        DialogUtil.getMessageDialog(
            this,
            "",
            getString(R.string.android11_data_moving_success, getCurrentAppName())
        ) { _, _ ->
            openMainScreen()
        }.show()
    }

    /**
     * Starts NaviKing with a plain intent and does not finish this activity.
     */
    private fun openMainScreen() {
        Intent(this, NaviKing::class.java)
            .let(this::startActivity)
    }

    /**
     * 開啟外部連結
     */
    private fun openContactFaq() {
        // Any failure to start the viewer, such as no app handling ACTION_VIEW, is only printed,
        // and the screen stays as it is.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://support.example/report/report_contact_faq.aspx"
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A folder that does not exist needs no moving and counts as success through a single true
     * emission.
     */
    private fun startStepFlow(file: File): Flow<Boolean> {
        return when {
            file.exists() -> {
                val folderPath = file.absolutePath
                // The dialog's answer decides what happens next: true opens the picker, and false
                // makes openDirectory cancel instead.
                showTipsDialog(folderPath)
                    .flatMapConcat {
                        if (!it) {
                            ActivityHelper.setProcessing(this@Android11StorageActivity, true)
                        }

                        openThenCopyFlow(it, folderPath)
                    }
                    .retry { e ->
                        // 選錯或取消選取資料夾時重新顯示提示
                        when (e) {
                            is WrongFolderException -> {
                                // Returning true re-collects from showTipsDialog, so the failure
                                // dialog for the same folder appears.
                                viewModel.step = FolderStep.SELECT_FOLDER_DB_FAIL
                                true
                            }

                            is CancelException -> {
                                // The cancel step selects the message saying the data still exists
                                // and offers to continue moving.
                                viewModel.step = FolderStep.SELECT_FOLDER_DB_CANCEL
                                true
                            }

                            else -> {
                                // Any other exception resets the step and is passed on to the
                                // collector in startMovingData.
                                viewModel.step = FolderStep.START
                                false
                            }
                        }
                    }
                    .flowOn(Dispatchers.Main)
            }

            else -> flow { emit(true) }
        }
    }

    /**
     * 開啟資料夾選擇的程式，且收到回應的 URI 並回傳
     */
    private fun openDirectory(isValidFolder: Boolean, path: String): Flow<Uri?> = callbackFlow {
        // Each collection replaces the shared callback, so only the most recent open flow receives
        // picker results.
        uriCallback = { uri -> trySend(uri) }

        if (isValidFolder) {
            // If no initial URI can be derived for the path, nothing is launched and the flow
            // waits without emitting.
            val initialUri = File(path).toInitialUri(applicationContext)
            if (initialUri != null) {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri)
                // EXTRA_INITIAL_URI asks the picker to open at the expected folder, which the
                // suffix check in openThenCopyFlow later verifies.
                openFolderLauncher.launch(intent)
            }
        } else {
            // A declined dialog cancels the producer instead of opening the picker.
            cancel()
        }

        // Keeps the flow open after launching so the later result can still be sent; the empty
        // block releases nothing, so uriCallback keeps pointing here until it is replaced.
        awaitClose { }
    }

    /**
     * Emits exactly one value: false when no tree document can be built or the picked folder's
     * name is not one of the two data folder names, otherwise the result of DataFolderCopier.copy.
     */
    private fun copyThenDelete(folderUri: Uri?): Flow<Boolean> = flow {
        val doc = folderUri?.let { uri -> DocumentFile.fromTreeUri(application, uri) }
        if (doc == null) {
            emit(false)
            return@flow
        }

        if (isOwnDataFolder(doc)) {
            val helper = DataDirectoryHelper.getInstance(this@Android11StorageActivity)
            // The name decides the cleanup: a folder whose name contains the user data name is
            // renamed to the moved name, and the map folder is deleted.
            val isUserData = doc.name?.contains(helper.FOLDER_NAME_USER_DATA) ?: false

            val copied = DataFolderCopier.copy(application, doc)
            // The source is removed only after a successful copy and only if it is writable; a
            // read-only source still reports the copy result and stays in place.
            if (copied && doc.canWrite()) {
                if (isUserData) {
                    doc.renameTo(helper.FOLDER_NAME_USER_DATA_MOVED)
                } else {
                    doc.delete()
                }
            }
            // For one of the app's own folders, the copy result is emitted.
            emit(copied)
        } else {
            emit(false)
        }
    }

    /**
     * Exact name match against the two data folder names; a null or any other name gives false.
     */
    private fun isOwnDataFolder(doc: DocumentFile): Boolean {
        val helper = DataDirectoryHelper.getInstance(this)

        return when (doc.name) {
            helper.FOLDER_NAME_MAP, helper.FOLDER_NAME_USER_DATA -> true
            else -> false
        }
    }

    /**
     * This app name is inserted into the permission tips, the dialog messages and the success
     * message.
     */
    private fun getCurrentAppName(): String = getString(R.string.uni_app_name)

    /**
     * 顯示後續步驟對話框的流程
     */
    private fun showTipsDialog(sourcePath: String): Flow<Boolean> = callbackFlow {
        // The map folder is recognised by its path containing FOLDER_NAME_MAP; every other path
        // gets the user data texts.
        val config = DataDirectoryHelper.getInstance(this@Android11StorageActivity)
        val customInfo = if (sourcePath.contains(config.FOLDER_NAME_MAP)) {
            buildMovingStepInfo(config)
        } else {
            buildStepInfo(config)
        }
        // Only the wrong-folder step uses the failure dialog with its contact link; the start and
        // cancel steps use the plain dialog.
        if (viewModel.step == FolderStep.SELECT_FOLDER_DB_FAIL) {
            createFailureDialog(this, customInfo).show()
        } else {
            createStartDialog(this, customInfo).show()
        }

        // Stays open so a button press can send its answer; a retry in startStepFlow re-collects
        // this flow and builds a fresh dialog.
        awaitClose { }
    }

    /**
     * Makes the contact phrase in the message a bold link that starts its intent, then sends true
     * for the positive button and false for the negative one to the dialog flow.
     */
    private fun createFailureDialog(
        scope: ProducerScope<Boolean>,
        dialogInfo: DialogInfo
    ): AlertDialog {
        val msg = SpannableString(dialogInfo.message)
        msg.setBoldLink(
            "聯絡客服",
            "https://support.example/report/contact.aspx"
        ) { intent ->
            startActivity(intent)
        }
        return DialogAgentKtWrapper.getLinkAlertDialog(
            context = this,
            message = msg,
            positiveRes = dialogInfo.positive,
            negativeRes = dialogInfo.negative,
            onPositive = { _, _ ->
                scope.trySend(true)
            },
            onNegative = { _, _ ->
                scope.trySend(false)
            }
        )
    }

    /**
     * Uses the same true and false mapping as the failure dialog, but with plain text and with
     * cancelability taken from the step info.
     */
    private fun createStartDialog(
        scope: ProducerScope<Boolean>,
        dialogInfo: DialogInfo
    ): AlertDialog {
        return DialogAgentKtWrapper.getAlertDialog(
            context = this,
            message = dialogInfo.message,
            positiveRes = dialogInfo.positive,
            negativeRes = dialogInfo.negative,
            onPositive = { _, _ ->
                scope.trySend(true)
            },
            onNegative = { _, _ ->
                scope.trySend(false)
            },
            cancelable = dialogInfo.cancelable
        )
    }

    /**
     * Texts for the map folder step; the when has no else branch, so it must cover every
     * FolderStep value, and any new value needs a branch here and in buildStepInfo.
     */
    private fun buildMovingStepInfo(config: DataDirectoryHelper): DialogInfo {
        return when (viewModel.step) {
            FolderStep.START -> {
                // The first prompt cannot be cancelled, and its negative button uses the empty
                // string resource.
                DialogInfo(
                    message = getString(R.string.android11_please_allow_use_this_folder, getCurrentAppName()),
                    positive = R.string.continue_to_use,
                    negative = R.string.empty,
                    cancelable = false
                )
            }

            FolderStep.SELECT_FOLDER_DB_FAIL -> {
                // The retry message is formatted with the expected map folder name and the app
                // name.
                DialogInfo(
                    message = getString(
                        R.string.android11_selected_folde_wrong_please_retry_for_map_data,
                        config.FOLDER_NAME_MAP,
                        getCurrentAppName()
                    ),
                    positive = R.string.continue_to_use,
                    negative = R.string.leave,
                    cancelable = true
                )
            }

            FolderStep.SELECT_FOLDER_DB_CANCEL -> {
                DialogInfo(
                    message = getString(R.string.android11_data_still_exist_please_moving),
                    positive = R.string.contiune_to_move,
                    negative = R.string.not_to_move,
                    cancelable = true
                )
            }
        }
    }

    /**
     * Texts for the user data step; they differ from buildMovingStepInfo only in the start message
     * and in naming FOLDER_NAME_USER_DATA on failure, and the cancel texts are identical.
     */
    private fun buildStepInfo(config: DataDirectoryHelper): DialogInfo {
        return when (viewModel.step) {
            FolderStep.START -> {
                DialogInfo(
                    message = getString(R.string.android11_database_success_next_please_follow_below, getCurrentAppName()),
                    positive = R.string.continue_to_use,
                    negative = R.string.empty,
                    cancelable = false
                )
            }

            FolderStep.SELECT_FOLDER_DB_FAIL -> {
                DialogInfo(
                    message = getString(
                        R.string.android11_selected_folder_wrong_please_retry,
                        config.FOLDER_NAME_USER_DATA,
                        getCurrentAppName()
                    ),
                    positive = R.string.continue_to_use,
                    negative = R.string.leave,
                    cancelable = true
                )
            }

            FolderStep.SELECT_FOLDER_DB_CANCEL -> {
                DialogInfo(
                    message = getString(R.string.android11_data_still_exist_please_moving),
                    positive = R.string.contiune_to_move,
                    negative = R.string.not_to_move,
                    cancelable = true
                )
            }
        }
    }

    enum class CopyMode {
        NEED_COPY_BOTH,
        NEED_COPY_USER_DATA,
        NONE,
    }

    /**
     * Private marker exception raised in openThenCopyFlow when the picker is dismissed; retry in
     * startStepFlow identifies it by type and retries with the cancel step.
     */
    private class CancelException : IllegalArgumentException()

    /**
     * Raised when the picked folder's path does not end with the expected folder name, which leads
     * retry to show the failure dialog.
     */
    private class WrongFolderException : IllegalArgumentException()
}
