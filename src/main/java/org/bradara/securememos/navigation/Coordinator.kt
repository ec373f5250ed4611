/*
 * Coordinator sits between an activity host and the app data and drives a state machine of
 * Navigator nodes. Each event given to handleEvent may first run side effects; the current node
 * then returns the next node from navigate(event). The observable currentState asks the host to
 * show the fragment for the new node's tag. Either initialize or restoreState has to run first:
 * each loads the memo store, builds cipherEngine and hashEngine from the appId and integrityData
 * parameters, and picks the starting node. saveState packs the node's tag, its data and the
 * pending reason into a State, which restoreState later turns back into a node.
 */
package org.bradara.securememos.navigation

import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.io.Serializable
import kotlin.properties.Delegates
import org.bradara.securememos.R
import org.bradara.securememos.edit.AgreementState
import org.bradara.securememos.edit.EditExistingMemoPresenter
import org.bradara.securememos.edit.EditMemoPresenter
import org.bradara.securememos.edit.HelpState
import org.bradara.securememos.edit.InfoState
import org.bradara.securememos.edit.InitialState
import org.bradara.securememos.edit.LoginItem
import org.bradara.securememos.edit.PersonalizationState
import org.bradara.securememos.edit.PinLoginPresenter
import org.bradara.securememos.edit.PukLoginState
import org.bradara.securememos.edit.SecureAreaScreen
import org.bradara.securememos.edit.SettingsPresenter
import org.bradara.securememos.edit.TerminatedWarningState
import org.bradara.securememos.edit.TerminationState
import org.bradara.securememos.edit.UpgradeInfoState
import org.bradara.securememos.model.AppParameterStore
import org.bradara.securememos.model.CipherSelector
import org.bradara.securememos.model.HashSelector
import org.bradara.securememos.model.LifecycleRegistry
import org.bradara.securememos.model.MemoStore
import org.bradara.securememos.settings.AgreementFragment
import org.bradara.securememos.settings.EditMemoDataIn
import org.bradara.securememos.settings.EditMemoFragment
import org.bradara.securememos.settings.HelpFragment
import org.bradara.securememos.settings.InfoDataIn
import org.bradara.securememos.settings.InfoFragment
import org.bradara.securememos.settings.LoginDataIn
import org.bradara.securememos.settings.LoginFragment
import org.bradara.securememos.settings.PersonalizationFragment
import org.bradara.securememos.settings.SecureAreaFragment
import org.bradara.securememos.settings.SettingsFragment
import org.bradara.securememos.settings.UpdateFragment
import org.bradara.securememos.settings.WarningDataIn
import org.bradara.securememos.settings.WarningFragment

class Coordinator(
    private val view: ActivityHost,
    private val dataSource: AppContainer
) {

    /**
     * memos is the same object as dataSource.applicationData, and settings is that object's
     * appParams, so parameter reads and memo changes share one store.
     */
    val memos: MemoStore
    private val settings: AppParameterStore
    /**
     * Both are set only in initialize or restoreState. Reading one before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cipherEngine: CipherSelector
    lateinit var hashEngine: HashSelector
    /**
     * This is the last listener given to setListener. Confirm calls its onNext and Home calls its
     * onCancel; while it is null those events skip the callback and still navigate.
     */
    private var listener: StateListener? = null
    /**
     * pendingReason holds either "None" or "ConfigurationChanged". A Hint event sets it, the next
     * Register event clears it, and it is kept in State across saveState and restoreState.
     */
    private var pendingReason: String
    /**
     * Each assignment calls showScreen with the old and new tags. The starting InitialState is
     * never assigned, so no fragment is shown until the first real node replaces it.
     */
    private var currentState: Navigator by Delegates.observable<Navigator>(InitialState()) { _, oldValue, newValue ->
        showScreen(oldValue.tag, newValue.tag)
    }

    /**
     * Callbacks the coordinator calls itself: onNext on Confirm and onCancel on Home. onResult is
     * declared for other code and is not called here.
     */
    interface StateListener {
        fun onNext()
        fun onResult(result: Serializable?)
        fun onCancel()
    }

    /**
     * This is a snapshot of the current node. name is the node's tag, data is its state and reason
     * is pendingReason. Every field is Serializable, so the whole object can be handed back to
     * restoreState.
     */
    data class State(val name: String, val data: Serializable, val reason: String) : Serializable

    init {
        settings = dataSource.applicationData.appParams
        memos = dataSource.applicationData
        pendingReason = "None"
    }

    // Shows the fragment that belongs to the new state, when the state name has changed.
    private fun showScreen(oldTag: String, newTag: String) {
        // The fragment changes only when the tag changes. For example, moving from PinLogin to
        // ItemLogin calls showFragment(LoginFragment) again because the tags differ. A tag with no
        // branch below shows nothing.
        if (oldTag == newTag) return
        when (newTag) {
            "Agreement"          -> view.showFragment(AgreementFragment::class.java)
            "EditNewMemo",
            "EditExistingMemo"   -> view.showFragment(EditMemoFragment::class.java)
            "SecureArea"         -> view.showFragment(SecureAreaFragment::class.java)
            "PinLogin",
            "ItemLogin",
            "PukLogin"           -> view.showFragment(LoginFragment::class.java)
            "Personalization"    -> view.showFragment(PersonalizationFragment::class.java)
            "Termination"        -> view.showFragment(WarningFragment::class.java)
            "UpgradeInfo"        -> view.showFragment(UpdateFragment::class.java)
            "Help"               -> view.showFragment(HelpFragment::class.java)
            "Info"               -> view.showFragment(InfoFragment::class.java)
            "Settings"           -> view.showFragment(SettingsFragment::class.java)
        }
    }

    fun clearMemos() { memos.clear() }

    /**
     * This fills one list row from the memo at index, so index must be a position that getMemo
     * accepts, below getMemoCount().
     */
    fun bindItem(index: Int, itemView: ValueSink) {
        val memo = memos.getMemo(index)
        itemView.setMemoId(memo.id)
        itemView.setMemoTitle(memo.title)
        itemView.setMemoDate(memo.date)
        itemView.setMemoSize(memo.size)

        // Drawable resource ids for the key derivation and the location of the memo
        val imageId = when {
            // The icon depends on the pair of key derivation and path. For example, keyDerivation
            // "pin" with path "/excluded" picks this row's id. Any other key derivation or path
            // falls to the last id.
            memo.keyDerivation == "none"            && memo.path == "/excluded" -> 2131230972
            memo.keyDerivation == "none"            && memo.path == "/"         -> 2131230962
            memo.keyDerivation == "internal"        && memo.path == "/excluded" -> 2131230969
            memo.keyDerivation == "internal"        && memo.path == "/"         -> 2131230959
            memo.keyDerivation == "pin"             && memo.path == "/excluded" -> 2131230971
            memo.keyDerivation == "pin"             && memo.path == "/"         -> 2131230961
            memo.keyDerivation == "internalAndPin"  && memo.path == "/excluded" -> 2131230970
            memo.keyDerivation == "internalAndPin"  && memo.path == "/"         -> 2131230960
            else                                                                -> 2131230974
        }

        itemView.setIconRes(imageId)
        itemView.setKeyDerivation(memo.keyDerivation)
        // An empty pinLength gives 0. A non-numeric value would make toInt throw
        // NumberFormatException.
        itemView.setPinLength(if (memo.pinLength.isEmpty()) 0 else memo.pinLength.toInt())
    }

    fun hideKeyboard(activity: FragmentActivity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Without a focused view there is no window token, so nothing is hidden.
        activity.currentFocus?.let {
            imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * restoreState does the same setup as initialize, but it takes the node from a saved State
     * instead of from the life-cycle parameter.
     */
    fun restoreState(backup: Serializable?) {
        // Attempt to initialize the data, this task can throw an exception when the access to the
        // application internal data file system has been disabled by the operating system.
        try {
            memos.load()

            val id          = settings.getParameter("appId").value
            val integrity   = settings.getParameter("integrityData").value
            // The key is the UTF-8 bytes of appId followed by integrityData. For example, "A1" and
            // "xy" give the bytes of "A1xy".
            val appKey      = (id + integrity).toByteArray(Charsets.UTF_8)
            cipherEngine    = CipherSelector(appKey)
            hashEngine      = HashSelector()
            // After this, every change the store reports through its post-processor makes the host
            // run notifyDataChanged.
            memos.setPostProcessor { view.notifyDataChanged() }

            run {
                // When backup is null or not a State, currentState and pendingReason keep their
                // values. A name with no branch below leaves the node unchanged, but the reason is
                // still copied. A data object of the wrong type makes the cast throw
                // ClassCastException, which the catch below turns into the terminated warning.
                if (backup is State) {
                    when (backup.name) {
                        "Agreement"          -> currentState = AgreementState()
                        "EditExistingMemo"   -> currentState = EditExistingMemoPresenter(backup.data as EditMemoDataIn)
                        "SecureArea"         -> currentState = SecureAreaScreen()
                        "PinLogin"           -> currentState = PinLoginPresenter(backup.data as LoginDataIn)
                        "Personalization"    -> currentState = PersonalizationState()
                        "Termination"        -> currentState = TerminationState(backup.data as WarningDataIn)
                        "UpgradeInfo"        -> currentState = UpgradeInfoState()
                        "ItemLogin"          -> currentState = LoginItem(backup.data as LoginDataIn)
                        "Help"               -> currentState = HelpState()
                        "Info"               -> currentState = InfoState(backup.data as InfoDataIn)
                        "EditNewMemo"        -> currentState = EditMemoPresenter(backup.data as EditMemoDataIn)
                        "Settings"           -> currentState = SettingsPresenter()
                        "PukLogin"           -> currentState = PukLoginState(backup.data as LoginDataIn)
                    }
                    pendingReason = backup.reason
                }
            }

        } catch (e: Exception) {
            // Any failure during loading, key setup or state rebuilding lands here. The message is
            // error_unable_to_restore_app, unlike initialize, which uses
            // error_memory_access_permission.
            val text = resources.getString(R.string.error_unable_to_restore_app)
            currentState = TerminatedWarningState(WarningDataIn(text))
        }
    }

    fun showMessage(message: String) {
        view.showToast(message)
    }

    fun showDialog(title: String, message: String, dialogClickListener: DialogInterface.OnClickListener) {
        view.showDialog(title, message, dialogClickListener)
    }

    fun setListener(listener: StateListener) {
        // Only the node that is current at this moment is subscribed by this call. The field is
        // kept so that Confirm and Home can reach the listener.
        currentState.subscribe(this, listener)
        this.listener = listener
    }

    /**
     * Every event ends in navigate unless it is a Register that follows a Hint. Events that carry
     * data pass their payload to the current node through setState before navigate runs.
     */
    fun handleEvent(event: Destination) {
        when (event) {
            is Destination.Register -> {
                // A registration that follows a configuration change is skipped once.
                if (pendingReason == "ConfigurationChanged") {
                    pendingReason = "None"
                    // The early return skips navigate, so the node stays the same. Any other
                    // Register falls through to navigate.
                    return
                }
            }
            is Destination.Agreement     -> currentState.setState(event.agreementData)
            is Destination.Personalization -> currentState.setState(event.personalizationData)
            is Destination.Login         -> currentState.setState(event.loginData)
            is Destination.LoginPrompt   -> currentState.setState(event.loginPromptData)
            is Destination.LoginSuccess  -> currentState.setState(event.loginSuccessData)
            is Destination.LoginRetry    -> currentState.setState(event.loginRetryData)
            is Destination.EditMemo      -> currentState.setState(event.editMemoData)
            is Destination.Settings      -> currentState.setState(event.settingsData)
            is Destination.Back          -> {
                // The memos are cleared and the activity is asked to finish, and navigate still
                // runs afterwards. Reset below does the same.
                clearMemos()
                finishActivity()
            }
            is Destination.Confirm -> {
                listener?.onNext()
            }
            is Destination.Reset -> {
                clearMemos()
                finishActivity()
            }
            is Destination.Home -> {
                listener?.onCancel()
            }
            is Destination.Hint -> {
                // Setting the reason here makes the next Register event return early.
                pendingReason = "ConfigurationChanged"
            }
        }
        // navigate returns the next node. Assigning it fires the observable, which may switch the
        // fragment.
        currentState = currentState.navigate(event)
    }

    /**
     * false is returned only when an exception occurs. When storage or its external root is
     * missing, nothing is exported or committed and the result is still true.
     */
    fun exportMemo(index: Int): Boolean {
        try {
            val rootDir = dataSource.applicationData.storage?.externalRootDir
            if (rootDir != null && rootDir.absolutePath != null) {
                // The memo is written into the external root directory. The true flag is handed to
                // exportMemo unchanged.
                memos.exportMemo(index, File(rootDir.absolutePath), true)
                memos.commit()
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    fun finishActivity() { view.finishActivity() }

    fun showConfirmDialog(title: String, message: String, dialogClickListener: DialogInterface.OnClickListener) {
        view.showConfirmDialog(title, message, dialogClickListener)
    }

    /**
     * The memo is removed and then committed. Positions after index will refer to different memos
     * from here on.
     */
    fun deleteMemo(index: Int) {
        memos.removeMemo(index)
        memos.commit()
    }

    fun getMemoCount(): Int = memos.memoCount

    /**
     * Each read asks the host, so the result follows the host's current resources.
     */
    val resources: Resources get() = view.resources

    // Maps the life-cycle parameter of the application to the state it starts in:
    //     * terminated: the application is inoperable.
    //     * pinLogin: a PIN login is required.
    //     * personalization: the application has to be personalized.
    //     * agreement: the user has to accept the use conditions.
    //     * pukLogin: a PUK login is required.
    // Any other value leads to the memory access error.
    //
    // Return: The current app state as an state machine node.
    fun createInitialState(): Navigator {
        when (settings.getParameter("lifeCycle").value) {
            "terminated" -> {
                val message = String.format(
                    resources.getString(R.string.text_app_terminated),
                    settings.getParameter("appId").value
                )
                return TerminationState(WarningDataIn(message))
            }
            "pinLogin" -> {
                val loginPrompt     = resources.getString(R.string.text_enter_pin)
                val loginRetryFormat = resources.getString(R.string.text_remaining_login_attempts)
                // The retry text gets the remaining attempt count first and appId second. For
                // example, "3" and "A1" fill the two placeholders of
                // text_remaining_login_attempts.
                val loginRetry      = String.format(loginRetryFormat,
                                                    settings.getParameter("pinCurrentLoginAttempts").value,
                                                    settings.getParameter("appId").value)
                val len             = settings.getParameter("pinCodeLength").value
                // An empty stored length becomes 0, and a non-numeric one would throw in toInt.
                val pinCodeLength   = if (len.isEmpty()) 0 else len.toInt()
                // The authentication method goes into LoginDataIn for PIN login. The PUK branch
                // below passes an empty string in its place.
                val validated       = settings.getParameter("authenticationMethod").value
                return PinLoginPresenter(LoginDataIn(loginPrompt, loginRetry, pinCodeLength, validated))
            }
            "personalization" -> { return PersonalizationState() }
            "agreement" -> { return AgreementState() }
            "pukLogin" -> {
                val loginPrompt     = resources.getString(R.string.text_enter_puk)
                val loginRetryFormat = resources.getString(R.string.text_remaining_login_attempts)
                val loginRetry      = String.format(loginRetryFormat,
                                                    settings.getParameter("pukCurrentLoginAttempts").value,
                                                    settings.getParameter("appId").value)
                val len             = settings.getParameter("pukCodeLength").value
                val pukCodeLength   = if (len.isEmpty()) 0 else len.toInt()
                return PukLoginState(LoginDataIn(loginPrompt, loginRetry, pukCodeLength, ""))
            }
            else -> {
                val text = resources.getString(R.string.error_memory_access_permission)
                return TerminatedWarningState(WarningDataIn(text))
            }
        }
    }

    fun saveState(): State {
        // Before initialize or restoreState assigns a node, this reads the tag and state of the
        // starting InitialState.
        return State(currentState.tag, currentState.state, pendingReason)
    }

    val windowManager: WindowManager get() = view.windowManager

    /**
     * initialize is used for a fresh start. It chooses between the upgrade screen and the
     * life-cycle node, and falls back to a terminated warning when any step throws.
     */
    fun initialize() {
        // Attempt to initialize the data, this task can throw an exception when the access to the
        // application internal data file system has been disabled by the operating system.
        try {
            memos.load()

            val id          = settings.getParameter("appId").value
            val integrity   = settings.getParameter("integrityData").value
            val appKey      = (id + integrity).toByteArray(Charsets.UTF_8)
            cipherEngine    = CipherSelector(appKey)
            hashEngine      = HashSelector()

            // The post-processor is registered before the upgrade runs, so changes made during the
            // upgrade already notify the backup service.
            memos.setPostProcessor { view.notifyDataChanged() }
            run {
                // Status 1 leads to the upgrade. setAppPinMethod runs before rehashPinEntries, and only
                // afterwards is UpgradeInfo shown instead of the life-cycle state.
                if (memos.status == 1) {
                    LifecycleRegistry.setAppPinMethod(this)
                    LifecycleRegistry.rehashPinEntries(this)
                    currentState = UpgradeInfoState()
                } else {
                    // A status other than 1 starts from the life-cycle parameter, and an unknown
                    // value there also ends in TerminatedWarningState.
                    currentState = createInitialState()
                }
            }
        } catch (e: Exception) {
            val text = resources.getString(R.string.error_memory_access_permission)
            currentState = TerminatedWarningState(WarningDataIn(text))
        }
    }

    fun isSecureDeviceAvailable(): Boolean { return view.isSecureDeviceAvailable() }

    fun lock()  {
        // The staged pending data is committed in one step.
        memos.stagePending()
        memos.commit()
    }
    fun unlock() {
        // The file is discarded and the result is committed, in that order.
        memos.discardFile()
        memos.commit()
    }
}
