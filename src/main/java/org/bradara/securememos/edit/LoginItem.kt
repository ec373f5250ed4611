/*
 * Unlocks one stored memo after the user enters its pin. subscribe stores the coordinator and the
 * parameter store, then pushes the initial login data to the listener. The presenter later returns
 * the entered pin through setState, which checks it against the memo's stored hash, rekeys the
 * memo's cipher, decrypts the content and records the next navigator in nextState. navigate hands
 * out that recorded navigator on LoginRetry, or builds a fresh pin-entry presenter on Register.
 * subscribe must run before navigate or setState, since both read the lateinit coordinator and
 * appParams.
 */
package org.bradara.securememos.edit

import android.content.DialogInterface
import java.io.Serializable
import org.bradara.securememos.R
import org.bradara.securememos.model.AppParameterStore
import org.bradara.securememos.model.Base64Utils
import org.bradara.securememos.navigation.Coordinator
import org.bradara.securememos.navigation.Destination
import org.bradara.securememos.navigation.Navigator
import org.bradara.securememos.settings.EditMemoDataIn
import org.bradara.securememos.settings.LoginDataIn
import org.bradara.securememos.settings.LoginDataOut

class LoginItem(private val loginData: LoginDataIn): Navigator {

    private val type = "ItemLogin"

    private lateinit var coordinator: Coordinator
    private lateinit var appParams: AppParameterStore

    /**
     * Starts as this, so a LoginRetry before any setState stays on this item; setState replaces it
     * with the editor on success, or with SecureAreaScreen on a wrong pin or any failure.
     */
    private var nextState: Navigator = this

    private val login = loginData

    // Pure navigation function.
    override fun navigate(event: Destination): Navigator {
        return when (event) {
            is Destination.LoginRetry -> nextState
            is Destination.Register -> PinLoginPresenter(
                LoginDataIn(
                    coordinator.resources.getString(R.string.text_enter_pin),
                    String.format(
                        coordinator.resources.getString(R.string.text_remaining_login_attempts),
                        appParams.getParameter("pinCurrentLoginAttempts").value,
                        appParams.getParameter("appId").value),
                    appParams.getParameter("pinCodeLength").value.let {
                        // An empty pinCodeLength parameter becomes 0 instead of reaching toInt,
                        // which would throw on an empty string.
                        if (it.isEmpty()) 0 else it.toInt()
                    },
                    appParams.getParameter("authenticationMethod").value
                )
            )
            else -> this
        }
    }

    override fun getState(): LoginDataIn {
        return login
    }

    // Used to get the data back from the presenter.
    override fun setState(data: Serializable) {
        val data = data as LoginDataOut

        try {
            // loginData.optionalData is the memo id to look up; any exception from here on, such
            // as a failed lookup, an unknown algorithm or a failed decryption, lands in the catch
            // below.
            val encrypted = coordinator.memos.findMemo(loginData.optionalData)

            val cipherStrategy = coordinator.cipherEngine.select(encrypted.algorithm)
            // The hash strategy is fixed by name rather than taken from the memo, unlike the
            // cipher above.
            val hashStrategy = coordinator.hashEngine.select("HF_Sha256_v2")

            // Check if pin is correct by hashing (entered pin + appId + integrityData + memoId) and
            //  comparing with the pin hash stored in memo.
            if (!hashStrategy.verify("${data.code}${appParams.getParameter("appId").value}" +
                        "${appParams.getParameter("integrityData").value}${encrypted.id}", encrypted.pin)) {
                // ----- Handle errors: incorrect pin.
                if (encrypted.pinHint.isNotEmpty()) {
                    coordinator.showDialog(coordinator.resources.getString(R.string.label_hint),
                        encrypted.pinHint, NoOpClickListener)
                } else {
                    val message = coordinator.resources.getString(R.string.error_invalid_memo_pin)
                    coordinator.showMessage(message)
                }
                // A wrong pin throws nothing, so this branch sets its own fallback and returns
                // early, skipping rekey and decryption.
                nextState = SecureAreaScreen()
                return
            }

            // Rekey the memo's cipher according to the memo's key derivation.
            when(encrypted.keyDerivation) {
                "pin" -> {
                    // Key = entered pin code.
                    cipherStrategy.rekey(data.code.toByteArray())
                }
                "internalAndPin" -> {
                    // Key = (appId + integrityData + memoId + pin)
                    val encryptionKey = "${appParams.getParameter("appId").value}" +
                            appParams.getParameter("integrityData").value +
                            encrypted.id +
                            data.code
                    // The key puts the pin last (appId, integrityData, id, pin), whereas the hash
                    // check above puts it first; an unknown keyDerivation throws and ends in the
                    // generic failure path.
                    cipherStrategy.rekey(encryptionKey.toByteArray())
                }
                else -> throw Exception("Unknown KeyDerivation constant")
            }

            // Associated data built from the memo's fields.
            val associatedData = encrypted.id + encrypted.title + encrypted.date + encrypted.size + encrypted.algorithm +
                    encrypted.keyDerivation + encrypted.pinLength + encrypted.pinHint + encrypted.path

            // Decode the stored content.
            val encryptedContent = Base64Utils.decodeBase64(encrypted.content)
            // Decrypt the content with the memo's cipher and the associated data.
            val decrypted = String(cipherStrategy.decrypt(encryptedContent, associatedData.toByteArray()))

            // On success the entered pin fills two slots of EditMemoDataIn; the two booleans come
            // from the path being "/" and from pinLength being non-empty, and the decrypted text
            // goes last.
            nextState = EditExistingMemoPresenter(
                EditMemoDataIn(
                    encrypted.id,
                    encrypted.title,
                    encrypted.date,
                    encrypted.size,
                    encrypted.algorithm,
                    encrypted.keyDerivation,
                    data.code,
                    "",
                    data.code,
                    "",
                    encrypted.pinHint,
                    "",
                    encrypted.path == "/",
                    encrypted.pinLength.isNotEmpty(),
                    decrypted
                )
            )
        } catch (e: Exception) {
            // Every cause reaches the user as the same decrypt-failed message.
            val message = coordinator.resources.getString(R.string.error_decrypt_failed)
            coordinator.showMessage(message)
            nextState = SecureAreaScreen()
            return
        }
    }

    override fun subscribe(coordinator: Coordinator, actionListener: Coordinator.StateListener) {
        this.coordinator = coordinator
        // The parameter store is taken from the memo store, so subscribe must supply a coordinator
        // whose memos are ready.
        appParams = coordinator.memos.appParams

        // Realize first update.
        actionListener.onResult(loginData)
    }

    override fun getTag(): String {
        return type
    }

    /**
     * Lets the hint dialog close without any further action.
     */
    private object NoOpClickListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }
}
