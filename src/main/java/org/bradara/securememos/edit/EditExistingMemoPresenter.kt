/*
 * Saves edits to an existing memo. subscribe stores the coordinator, listener and app parameters,
 * then sends the current memo data to the listener. setState receives the edited form. In PIN
 * modes it checks the PIN fields, and if any check fails it sends the data back with errors.
 * Otherwise it hashes the PIN, rekeys the chosen cipher, encrypts the content and commits the
 * memo. navigate returns the presenter that setState picked, or a PIN login presenter on Register.
 * subscribe must run first, because the lateinit fields are read in both paths.
 */
package org.bradara.securememos.edit

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.bradara.securememos.R
import org.bradara.securememos.model.AppParameterStore
import org.bradara.securememos.model.Base64Utils
import org.bradara.securememos.model.MemoStore
import org.bradara.securememos.navigation.Coordinator
import org.bradara.securememos.navigation.Destination
import org.bradara.securememos.navigation.Navigator
import org.bradara.securememos.settings.EditMemoDataIn
import org.bradara.securememos.settings.EditMemoDataOut
import org.bradara.securememos.settings.LoginDataIn

class EditExistingMemoPresenter (private val editMemoData: EditMemoDataIn) : Navigator {
    /**
     * This is the same object as editMemoData, so getState returns the live instance that
     * validateInput and copyInput change.
     */
    private val memoData = editMemoData
    /**
     * Starts as this, so EditMemo navigation stays here until setState finishes a save or catches
     * an exception. An early return after validation errors leaves it unchanged.
     */
    private var nextPresenter: Navigator = this
    /**
     * Locale.US keeps the digits fixed whatever the device locale. The formatted date goes into
     * the signed metadata string.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    private lateinit var actionListener: Coordinator.StateListener
    private lateinit var coordinator: Coordinator
    private lateinit var appParams : AppParameterStore
    private val title = "EditExistingMemo"
    /** Set once a rule's error has copied the input into editMemoData, so a corrected save writes. */
    private var inputCopied = false

    /**
     * Fills three error fields, where an empty string means no error. PIN length rules apply only
     * when a title or content is present. For example, title "a" with PIN "12" fails the 4 to 32
     * range, while an empty title and content with PIN "12" passes.
     */
    private fun validateInput (input : EditMemoDataOut) {
        val entrySelected = input.memoContent.isNotEmpty() || input.memoTitle.isNotEmpty()
        val pinNotSelected = input.memoPin.isEmpty()

        editMemoData.memoPinError = when {

            entrySelected && pinNotSelected -> coordinator.resources.getString(R.string.error_invalid_pin_code)
            (input.memoPin.length > 32 || input.memoPin.length < 4) && entrySelected -> coordinator.resources.getString(R.string.error_invalid_pin_code)
            else -> ""
        }

        val confirmNotSelected = input.memoPinConfirmed.isEmpty()

        // The mismatch branch does not depend on entrySelected. So PIN "1234" with an empty
        // confirmation and no title or content still reports that the codes are not equal.
        editMemoData.memoPinConfirmedError = when {

            entrySelected && confirmNotSelected -> coordinator.resources.getString(R.string.error_invalid_pin_code)
            (input.memoPinConfirmed.length > 32 || input.memoPinConfirmed.length < 4) && entrySelected -> coordinator.resources.getString(R.string.error_invalid_pin_code)
            (input.memoPin != input.memoPinConfirmed) -> coordinator.resources.getString(R.string.error_codes_not_equal)
            else -> ""
        }

        editMemoData.memoPinHintError = when {
            // The 64-character hint limit applies even when there is no title or content.
            input.memoPinHint.length > 64 -> coordinator.resources.getString(R.string.error_invalid_pin_hint)
            else -> ""
        }

    }

    /**
     * Writes the rejected input back so the view can redisplay it. The confirmation is blanked
     * when it had an error, which forces the user to enter it again. validateInput must run first,
     * because this reads memoPinConfirmedError.
     */
    private fun copyInput(input : EditMemoDataOut) {

        editMemoData.memoContent = input.memoContent
        editMemoData.memoTitle = input.memoTitle
        editMemoData.memoKeyDerivation = input.memoKeyDerivation
        editMemoData.memoAlgorithm = input.memoAlgorithm
        editMemoData.memoSize = input.memoSize
        editMemoData.memoDate = input.memoDate
        editMemoData.memoPin = input.memoPin
        editMemoData.memoPinConfirmed = if(editMemoData.memoPinConfirmedError.isEmpty()) input.memoPinConfirmed else ""
        editMemoData.memoPinHint = input.memoPinHint

        editMemoData.isBackupEnabled = input.isBackupEnabled
        editMemoData.isPinAutoSubmitEnabled = input.isPinAutoSubmitEnabled

    }

    override fun navigate (event : Destination) : Navigator {

        return when (event) {

            is Destination.Register -> {

                val title = coordinator.resources.getString(R.string.text_enter_pin)

                val attemptsFormat = coordinator.resources.getString(R.string.text_remaining_login_attempts)
                val currentAttempts = appParams.getParameter("pinCurrentLoginAttempts").value
                val appId = appParams.getParameter("appId").value
                // The attempts format string takes the current attempt count and the appId as its
                // two arguments.
                val message = String.format(attemptsFormat, currentAttempts, appId)

                // An empty length parameter means no fixed PIN length
                val pinCodeLength = if (appParams.getParameter("pinCodeLength").value.isEmpty()) 0 else appParams.getParameter("pinCodeLength").value.toInt()
                val authenticationMethod = appParams.getParameter("authenticationMethod").value
                val loginData = LoginDataIn(title, message, pinCodeLength, authenticationMethod)

                // The login presenter is built only from app parameters. No memo data is passed to
                // it.
                PinLoginPresenter(loginData)

            }
            is Destination.EditMemo -> {nextPresenter}
            else -> this
        }

    }

    override fun getState () : EditMemoDataIn {

        return memoData

    }

    override fun setState (state : Serializable) {

        // This cast sits outside the try block, so a state of another type throws to the caller
        // instead of showing a message.
        val data = state as EditMemoDataOut

        try {
            // Only "pin" and "internalAndPin" are checked. "internal" and "none" go straight to
            // the change check.
            if (data.memoKeyDerivation == "pin" || data.memoKeyDerivation == "internalAndPin") {

                validateInput(data)

                if (!editMemoData.hasNoErrors()) {

                    copyInput(data)
                    inputCopied = true

                    // Sends the data with its error fields set back to the listener. The memo
                    // store is not touched.
                    actionListener.onResult(editMemoData)

                    return
                }

            }

            // Date and size are left out of the comparison; if nothing else differs and no rule's
            // error came first, nothing is written.
            val isChanged = inputCopied ||

                    editMemoData.memoTitle != data.memoTitle ||
                    editMemoData.memoAlgorithm != data.memoAlgorithm ||
                    editMemoData.memoKeyDerivation != data.memoKeyDerivation ||
                    editMemoData.memoPin != data.memoPin ||
                    editMemoData.memoPinHint != data.memoPinHint ||
                    editMemoData.isPinAutoSubmitEnabled != data.isPinAutoSubmitEnabled ||
                    editMemoData.isBackupEnabled != data.isBackupEnabled ||
                    editMemoData.memoContent != data.memoContent

            if (isChanged) {

                val memoId =  data.memoId
                val memoTitle = data.memoTitle
                val memoDate = dateFormat.format(Date())
                // The size counts characters of the plain content before encryption, not bytes of
                // the stored ciphertext.
                val memoSize = formatSize(data.memoContent.length)
                val memoAlgorithm = data.memoAlgorithm
                val memoKeyDerivation = data.memoKeyDerivation

                val hasPin = data.memoKeyDerivation == "pin" || data.memoKeyDerivation == "internalAndPin"

                val memoPin : String
                val memoPinLength : String
                val memoPinHint : String

                if (hasPin) {
                    val pinHashAlgorithm = coordinator.hashEngine.select("HF_Sha256_v2")
                    // The stored PIN is a hash of the PIN, appId, integrityData and memoId joined
                    // together. The same PIN therefore gives a different stored value for each
                    // memo.
                    memoPin = pinHashAlgorithm.hash("${data.memoPin}${appParams.getParameter("appId").value}${appParams.getParameter("integrityData").value}${memoId}")
                    // The PIN length is kept only when auto-submit is on and is otherwise empty.
                    memoPinLength = if (data.isPinAutoSubmitEnabled) data.memoPin.length.toString() else ""
                    memoPinHint = data.memoPinHint
                } else {
                    memoPin = ""
                    memoPinLength = ""
                    memoPinHint = ""
                }

                // The backup choice is stored as the path and also goes into the associated data.
                val memoPath = if (data.isBackupEnabled) "/" else "/excluded"

                val cipherAlgorithm = coordinator.cipherEngine.select(data.memoAlgorithm)

                // Key material depends on the chosen key derivation method
                when (data.memoKeyDerivation) {
                    "pin" -> cipherAlgorithm.rekey(data.memoPin.encodeToByteArray())
                    "internalAndPin" -> cipherAlgorithm.rekey("${appParams.getParameter("appId").value}${appParams.getParameter("integrityData").value}${data.memoId}${data.memoPin}".encodeToByteArray())
                    "internal" -> cipherAlgorithm.rekey("${appParams.getParameter("appId").value}${appParams.getParameter("integrityData").value}${data.memoId}".encodeToByteArray())
                    "none" -> cipherAlgorithm.rekey(ByteArray(0))
                    else -> throw Exception("Unknown KeyDerivation constant")
                }

                // The memo metadata is bound to the ciphertext as associated data
                val signatureMessage = "$memoId$memoTitle$memoDate$memoSize$memoAlgorithm$memoKeyDerivation$memoPinLength$memoPinHint$memoPath"
                // encrypt receives the plaintext bytes and the metadata bytes, and its output is
                // Base64-encoded for storage.
                val memoContent = Base64Utils.encodeBase64(cipherAlgorithm.encrypt(data.memoContent.encodeToByteArray(), signatureMessage.encodeToByteArray()))

                coordinator.memos.addMemo(MemoStore.Memo(memoId, memoTitle, memoDate, memoSize, memoAlgorithm, memoKeyDerivation, memoPin, memoPinLength, memoPinHint, memoPath, memoContent))
                // If commit fails a message is shown, but nextPresenter still moves on to
                // SecureAreaScreen.
                if(!coordinator.memos.commit()) {

                    coordinator.showMessage(coordinator.resources.getString(R.string.error_create_memo))

                }

            }

            nextPresenter = SecureAreaScreen()
        } catch (e: Exception) {

            // Any exception in the save path lands here, including the unknown-KeyDerivation throw
            // and cipher failures. The catch shows the encrypt-failed message and still leaves for
            // the secure area.
            coordinator.showMessage(coordinator.resources.getString(R.string.error_encrypt_failed))

            nextPresenter = SecureAreaScreen()

        }
    }

    override fun subscribe (coordinator: Coordinator, actionListener: Coordinator.StateListener) {
        this.coordinator = coordinator
        this.actionListener = actionListener
        this.appParams = coordinator.memos.appParams

        // The data is sent right after subscribing so the view can fill in before any input.
        actionListener.onResult(editMemoData)

    }

    override fun getTag(): String {
        return title
    }

    companion object {

        /**
         * 512 gives "512 B", 1536 gives "1.5 kB", and exactly 1048576 gives "1.0 MB". Negative
         * sizes fall into the B branch. String.format uses the default locale, so the decimal
         * separator may vary.
         */
        fun formatSize (size : Int) : String {

            return when {
                (size >= 1024 && size < 1024 * 1024) -> "${String.format("%.1f kB", size / 1024.0f)}"
                (size < 1024) -> "${String.format("%d B", size)}"
                else -> "${String.format("%.1f MB", size / (1024.0f * 1024.0f))}"
            }

        }

    }

}
