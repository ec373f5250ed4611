/*
 * Saves a newly written memo from the edit screen, and picks which screen comes next. subscribe
 * must run first: it stores the coordinator, the listener and the parameter store, then sends the
 * current state to the listener. setState then receives the user's edits. For pin-based key
 * derivations it first validates the pin fields and, if anything fails, sends the state back with
 * error texts. Otherwise it derives a key, encrypts the content with the memo's metadata, commits
 * the memo and sets the next presenter. navigate hands out that next presenter, or a
 * PinLoginPresenter for Register.
 */
package org.bradara.securememos.edit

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
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EditMemoPresenter(editMemoDataIn: EditMemoDataIn) : Navigator{

    /**
     * This one object is both returned by getState and mutated by applyEditData and validateInput,
     * so the listener always sees the same instance.
     */
    private val editMemoData: EditMemoDataIn = editMemoDataIn
    private lateinit var coordinator: Coordinator
    private lateinit var actionListener: Coordinator.StateListener
    private lateinit var appParams: AppParameterStore
    /**
     * Stays this until setState finishes a save attempt, so an EditMemo event before that keeps
     * the edit screen active.
     */
    private var nextPresenter: Navigator = this

    /**
     * Locale.US keeps the timestamp digits and separators fixed whatever the device locale, for
     * example "2024-01-31 09:05:00".
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    override fun getTag() = "EditNewMemo"
    override fun getState(): Serializable = editMemoData

    /**
     * Copies the edits back into the state so a rejected form keeps what the user typed.
     */
    private fun applyEditData(input: EditMemoDataOut) {
        editMemoData.memoContent = input.memoContent
        editMemoData.memoTitle = input.memoTitle
        editMemoData.memoKeyDerivation = input.memoKeyDerivation
        editMemoData.memoAlgorithm = input.memoAlgorithm
        editMemoData.memoSize = input.memoSize
        editMemoData.memoDate = input.memoDate
        editMemoData.memoPin = input.memoPin
        // The confirmation field is kept only when it passed validation, so a bad confirmation
        // comes back empty while the other fields keep their values.
        editMemoData.memoPinConfirmed = if (editMemoData.memoPinConfirmedError.isEmpty()) input.memoPinConfirmed else ""
        editMemoData.memoPinHint = input.memoPinHint
        editMemoData.isBackupEnabled = input.isBackupEnabled
        editMemoData.isPinAutoSubmitEnabled = input.isPinAutoSubmitEnabled
    }

    private fun validateInput(input: EditMemoDataOut) {
        // A memo with both title and content empty counts as untouched, and then the empty and
        // length checks are skipped.
        val isDirty = input.memoContent.isNotEmpty() || input.memoTitle.isNotEmpty()

        // Validate the pin
        editMemoData.memoPinError = if (isDirty && input.memoPin.isEmpty()) {
            coordinator.resources.getString(R.string.error_invalid_pin_code)
        } else if (isDirty && input.memoPin.length !in 4..32) {
            coordinator.resources.getString(R.string.error_invalid_pin_code)
        } else {
            ""
        }

        // Confirm the pin
        editMemoData.memoPinConfirmedError = if (isDirty && input.memoPinConfirmed.isEmpty()) {
            coordinator.resources.getString(R.string.error_invalid_pin_code)
        } else if (isDirty && input.memoPinConfirmed.length !in 4..32) {
            coordinator.resources.getString(R.string.error_invalid_pin_code)
        } else if (input.memoPin != input.memoPinConfirmed) {
            coordinator.resources.getString(R.string.error_codes_not_equal)
        } else {
            ""
        }

        // Validate the hint
        editMemoData.memoPinHintError = if (input.memoPinHint.length > 64) {
            coordinator.resources.getString(R.string.error_invalid_pin_hint)
        } else {
            ""
        }
    }

    override fun navigate(event: Destination): Navigator {
        return when (event) {
            is Destination.EditMemo -> {
                // Returns SecureAreaScreen once setState has saved, failed or skipped the memo,
                // and this presenter before that.
                return nextPresenter
            }
            is Destination.Register -> {
                val pinLoginDataIn = LoginDataIn(
                    coordinator.resources.getString(R.string.text_enter_pin),
                    String.format(coordinator.resources.getString(R.string.text_remaining_login_attempts),
                        appParams.getParameter("pinCurrentLoginAttempts").value,
                        appParams.getParameter("appId").value),
                    if (appParams.getParameter("pinCodeLength").value.isNotEmpty()) {
                        appParams.getParameter("pinCodeLength").value.toInt()
                    } else { 0 },
                    appParams.getParameter("authenticationMethod").value
                )
                return PinLoginPresenter(pinLoginDataIn)
            }
            else -> {
                // Any other event keeps this presenter active
                return this
            }
        }
    }

    override fun setState(data: Serializable) {
        // The cast assumes the caller passes an EditMemoDataOut. Any other type throws before the
        // try block.
        val input = data as EditMemoDataOut
        try {
            if (input.memoKeyDerivation == "pin" || input.memoKeyDerivation == "internalAndPin") {
                validateInput(input)
                // When hasNoErrors reports false, the edits and error texts go back to the
                // listener and nothing is encrypted or stored.
                if (!editMemoData.hasNoErrors()) {
                    applyEditData(input)
                    actionListener.onResult(editMemoData)
                    return
                }
            }

            val cipherEngine = coordinator.cipherEngine.select(input.memoAlgorithm)

            val id = input.memoId
            val title = input.memoTitle
            val modified = dateFormat.format(Date())
            // The size comes from the content's character count, not from its encoded byte length.
            val size = EditExistingMemoPresenter.formatSize(input.memoContent.length)
            val algorithm = input.memoAlgorithm
            val derivation = input.memoKeyDerivation
            var codeHash = ""
            var codeLength = ""
            var hint = ""
            // A memo with backup disabled is stored under "/excluded" instead of "/".
            val memoPath = if (input.isBackupEnabled) "/" else "/excluded"

            if (input.memoKeyDerivation == "pin" || input.memoKeyDerivation == "internalAndPin") {
                // The stored hash covers the pin joined with appId, integrityData and the memo id,
                // so the same pin gives different hashes for different memos.
                codeHash = coordinator.hashEngine.select("HF_Sha256_v2").hash(input.memoPin + appParams.getParameter("appId").value + appParams.getParameter("integrityData").value + id)
                // The pin length is stored only when auto-submit is on; otherwise codeLength stays
                // empty.
                codeLength = if (input.isPinAutoSubmitEnabled) {
                    input.memoPin.length.toString()
                } else {
                    ""
                }
                hint = input.memoPinHint
            }

            if (input.memoTitle.isNotEmpty() || input.memoContent.isNotEmpty()) {
                // The key material depends on the derivation. With pin "1234", "pin" uses just the
                // bytes of "1234", "internal" uses appId+integrityData+memoId, "internalAndPin"
                // appends the pin to that, and "none" uses zero bytes.
                when (input.memoKeyDerivation) {
                    "pin" -> {
                        cipherEngine.rekey((input.memoPin).toByteArray())
                    }
                    "internal" -> {
                        cipherEngine.rekey((appParams.getParameter("appId").value + appParams.getParameter("integrityData").value + input.memoId).toByteArray())
                    }
                    "internalAndPin" -> {
                        cipherEngine.rekey((appParams.getParameter("appId").value + appParams.getParameter("integrityData").value + input.memoId + input.memoPin).toByteArray())
                    }
                    "none" -> {
                        cipherEngine.rekey(ByteArray(0))
                    }
                    else -> {
                        // An unknown derivation lands in the catch below, which shows the
                        // encrypt-failed message and leaves the screen.
                        throw Exception("Unknown KeyDerivation constant")
                    }
                }

                // The metadata fields are joined in this fixed order and passed to encrypt as
                // associated data alongside the content.
                val associatedData = id + title + modified + size + algorithm + derivation + codeLength + hint + memoPath
                val content = Base64Utils.encodeBase64(cipherEngine.encrypt(input.memoContent.toByteArray(), associatedData.toByteArray()))

                coordinator.memos.addMemo(
                    MemoStore.Memo(
                        id,
                        title,
                        modified,
                        size,
                        algorithm,
                        derivation,
                        codeHash,
                        codeLength,
                        hint,
                        memoPath,
                        content
                    )
                )

                // A failed commit only shows a message, and the screen still moves on to
                // SecureAreaScreen.
                if (!coordinator.memos.commit()) {
                    coordinator.showMessage(coordinator.resources.getString(R.string.error_create_memo))
                }
            } else {
                coordinator.showMessage(coordinator.resources.getString(R.string.info_memo_not_saved))
            }

            nextPresenter = SecureAreaScreen()
        } catch (e: Exception) {
            coordinator.showMessage(coordinator.resources.getString(R.string.error_encrypt_failed))
            nextPresenter = SecureAreaScreen()
        }
    }

    override fun subscribe(coordinator: Coordinator, actionListener: Coordinator.StateListener) {
        this.coordinator = coordinator
        this.actionListener = actionListener
        this.appParams = coordinator.memos.appParams

        // Sends the initial state at once so the screen can render before any edit arrives.
        actionListener.onResult(editMemoData)
    }
}
