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

    private val editMemoData: EditMemoDataIn = editMemoDataIn
    private lateinit var coordinator: Coordinator
    private lateinit var actionListener: Coordinator.StateListener
    private lateinit var appParams: AppParameterStore
    private var nextPresenter: Navigator = this

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    override fun getTag() = "EditNewMemo"
    override fun getState(): Serializable = editMemoData

    private fun applyEditData(e1: EditMemoDataOut) {
        editMemoData.memoContent = e1.memoContent
        editMemoData.memoTitle = e1.memoTitle
        editMemoData.memoKeyDerivation = e1.memoKeyDerivation
        editMemoData.memoAlgorithm = e1.memoAlgorithm
        editMemoData.memoSize = e1.memoSize
        editMemoData.memoDate = e1.memoDate
        editMemoData.memoPin = e1.memoPin
        editMemoData.memoPinConfirmed = if (editMemoData.memoPinConfirmedError.isEmpty()) e1.memoPinConfirmed else ""
        editMemoData.memoPinHint = e1.memoPinHint
        editMemoData.isBackupEnabled = e1.isBackupEnabled
        editMemoData.isPinAutoSubmitEnabled = e1.isPinAutoSubmitEnabled
    }

    private fun validateInput(e1: EditMemoDataOut) {
        val isDirty = e1.memoContent.isNotEmpty() || e1.memoTitle.isNotEmpty()

        // Validate the pin
        editMemoData.memoPinError = if (isDirty && e1.memoPin.isEmpty()) {
            coordinator.resources.getString(R.string.error_invalid_pin_code)
        } else if (isDirty && e1.memoPin.length !in 4..32) {
            coordinator.resources.getString(R.string.error_invalid_pin_code)
        } else {
            ""
        }

        // Confirm the pin
        editMemoData.memoPinConfirmedError = if (isDirty && e1.memoPinConfirmed.isEmpty()) {
            coordinator.resources.getString(R.string.error_invalid_pin_code)
        } else if (isDirty && e1.memoPinConfirmed.length !in 4..32) {
            coordinator.resources.getString(R.string.error_invalid_pin_code)
        } else if (e1.memoPin != e1.memoPinConfirmed) {
            coordinator.resources.getString(R.string.error_codes_not_equal)
        } else {
            ""
        }

        // Validate the hint
        editMemoData.memoPinHintError = if (e1.memoPinHint.length > 64) {
            coordinator.resources.getString(R.string.error_invalid_pin_hint)
        } else {
            ""
        }
    }

    override fun navigate(event: Destination): Navigator {
        return when (event) {
            is Destination.EditMemo -> {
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
        val e1 = data as EditMemoDataOut
        try {
            if (e1.memoKeyDerivation == "pin" || e1.memoKeyDerivation == "internalAndPin") {
                validateInput(e1)
                if (!editMemoData.hasNoErrors()) {
                    applyEditData(e1)
                    actionListener.onResult(editMemoData)
                    return
                }
            }

            val cipherEngine = coordinator.cipherEngine.select(e1.memoAlgorithm)

            val id = e1.memoId
            val title = e1.memoTitle
            val modified = dateFormat.format(Date())
            val size = EditExistingMemoPresenter.formatSize(e1.memoContent.length)
            val algorithm = e1.memoAlgorithm
            val derivation = e1.memoKeyDerivation
            var codeHash = ""
            var codeLength = ""
            var hint = ""
            val categoryExtra = if (e1.isBackupEnabled) "/" else "/excluded"

            if (e1.memoKeyDerivation == "pin" || e1.memoKeyDerivation == "internalAndPin") {
                codeHash = coordinator.hashEngine.select("HF_Sha256_v2").hash(e1.memoPin + appParams.getParameter("appId").value + appParams.getParameter("integrityData").value + id)
                codeLength = if (e1.isPinAutoSubmitEnabled) {
                    e1.memoPin.length.toString()
                } else {
                    ""
                }
                hint = e1.memoPinHint
            }

            if (e1.memoTitle.isNotEmpty() || e1.memoContent.isNotEmpty()) {
                when (e1.memoKeyDerivation) {
                    "pin" -> {
                        cipherEngine.rekey((e1.memoPin).toByteArray())
                    }
                    "internal" -> {
                        cipherEngine.rekey((appParams.getParameter("appId").value + appParams.getParameter("integrityData").value + e1.memoId).toByteArray())
                    }
                    "internalAndPin" -> {
                        cipherEngine.rekey((appParams.getParameter("appId").value + appParams.getParameter("integrityData").value + e1.memoId + e1.memoPin).toByteArray())
                    }
                    "none" -> {
                        cipherEngine.rekey(ByteArray(0))
                    }
                    else -> {
                        throw Exception("Unknown KeyDerivation constant")
                    }
                }

                val addData = id + title + modified + size + algorithm + derivation + codeLength + hint + categoryExtra
                val content = Base64Utils.encodeBase64(cipherEngine.encrypt(e1.memoContent.toByteArray(), addData.toByteArray()))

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
                        categoryExtra,
                        content
                    )
                )

                val result = coordinator.memos.commit()
                if (!result) {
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

        actionListener.onResult(editMemoData)
    }
}
