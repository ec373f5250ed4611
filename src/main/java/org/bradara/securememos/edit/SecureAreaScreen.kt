/*
 * Maps each navigation event to the next screen object and builds that screen's input from app
 * parameters, stored memos, install records and device details. subscribe must run before
 * navigate, because it sets the lateinit coordinator, appParams and appInstance fields that nearly
 * every branch reads. For an existing memo it looks up the record, rekeys the chosen cipher by the
 * memo's key-derivation mode, rebuilds associated data from the memo's metadata and decrypts the
 * content into an edit screen. Any failure there shows an error and stays on this screen. The
 * exposed state is fixed at construction, and setState changes nothing.
 */
package org.bradara.securememos.edit

import android.os.Build
import android.util.DisplayMetrics
import java.io.Serializable
import org.bradara.securememos.R
import org.bradara.securememos.model.AppInstanceXml
import org.bradara.securememos.model.AppParameterStore
import org.bradara.securememos.model.Base64Utils
import org.bradara.securememos.navigation.Coordinator
import org.bradara.securememos.navigation.Destination
import org.bradara.securememos.navigation.Navigator
import org.bradara.securememos.settings.EditMemoDataIn
import org.bradara.securememos.settings.InfoDataIn
import org.bradara.securememos.settings.LoginDataIn
import org.bradara.securememos.settings.SecureAreaDataIn

class SecureAreaScreen : Navigator {
    /**
     * state copies this reference when the object is built, so assigning a new value here later
     * would not change what getState returns.
     */
    private var initialState = SecureAreaDataIn("")

    private val screenName = "SecureArea"

    /**
     * These three fields are lateinit; reading any of them before subscribe throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var coordinator: Coordinator
    private lateinit var appParams: AppParameterStore
    private lateinit var appInstance: AppInstanceXml

    /**
     * This is the same object as initialState.
     */
    private val state = initialState


    /**
     * Returns the next Navigator. Returning this means the caller stays on this screen.
     */
    override fun navigate(event: Destination): Navigator {
        // For Register, an empty pinCodeLength parameter becomes a PIN length of 0. Close starts a
        // blank memo with a fresh id, the AES_128_GCM_NoPadding algorithm name and internal key
        // derivation.
        return when(event) {
            is Destination.Register -> PinLoginPresenter(
                LoginDataIn(
                    coordinator.resources.getString(R.string.text_enter_pin),
                    String.format(coordinator.resources.getString(R.string.text_remaining_login_attempts),
                        appParams.getParameter("pinCurrentLoginAttempts").value,
                        appParams.getParameter("appId").value),
                        if( appParams.getParameter("pinCodeLength").value.isNotEmpty() )
                            appParams.getParameter("pinCodeLength").value.toInt() else 0,
                        appParams.getParameter("authenticationMethod").value)
            )
            is Destination.Close ->
                EditMemoPresenter(
                        EditMemoDataIn(Base64Utils.generateId(),
                                "",
                                "",
                                "",
                                "AES_128_GCM_NoPadding",
                                "internal",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                true,
                                false,
                        ""))
            is Destination.SecureArea -> {
                // The try covers lookup, rekeying, Base64 decoding and decryption, so an exception
                // from any of them, including the one thrown below, ends in the catch.
                try{
                    // Decode and Decrypt the database data, if any.
                    val dbmemo = coordinator.memos.findMemo(event.secureAreaData.memoId)
                    // The cipher is picked by the algorithm name stored with the memo, not by a
                    // fixed choice.
                    val aesCipher = coordinator.cipherEngine.select(dbmemo.algorithm)

                    // Rekey
                    when(dbmemo.keyDerivation) {

                        "none" -> {
                            // No need to get a derivation key
                            // "none" rekeys with an empty array rather than skipping rekey.
                            aesCipher.rekey(ByteArray(0))
                        }
                        "internal" -> {
                            // Calculated at runtime. It is not persisted.
                            val dataKey = (appParams.getParameter("appId").value +
                                    appParams.getParameter("integrityData").value
                                    + dbmemo.id)
                            // The key material is the plain concatenation appId + integrityData +
                            // memo id. For example, "A", "B" and "7" give the UTF-8 bytes of
                            // "AB7", so the same memo id always rekeys to the same bytes while
                            // both parameters stay unchanged.
                            aesCipher.rekey(dataKey.toByteArray(charset = Charsets.UTF_8))
                        }
                        else -> {
                            // This is caught by the surrounding catch, so an unknown mode shows
                            // the decrypt-failed message rather than crashing.
                            throw Exception("Unknown KeyDerivation constant")
                        }
                    }

                    // Calculate the AssociatedData parameter to pass to the decrypt method.
                    val ad = dbmemo.id + dbmemo.title + dbmemo.date + dbmemo.size + dbmemo.algorithm +
                            dbmemo.keyDerivation + dbmemo.pinLength + dbmemo.pinHint + dbmemo.path

                    // Memo content decryption
                    val contentArray = Base64Utils.decodeBase64(dbmemo.content)
                    // The associated data is the UTF-8 bytes of nine metadata fields joined in a
                    // fixed order; reordering or dropping a field changes those bytes for every
                    // memo.
                    val contentArrayDec = aesCipher.decrypt(contentArray, ad.toByteArray(charset = Charsets.UTF_8))

                    // The stored pin fills both pin slots while the two confirmation-style slots
                    // stay empty. The root flag is true only when the path is exactly "/". The PIN
                    // flag is true when pinLength is non-empty. Kotlin's String(ByteArray) decodes
                    // the plaintext as UTF-8.
                    EditExistingMemoPresenter(
                        EditMemoDataIn(
                            dbmemo.id,
                            dbmemo.title,
                            dbmemo.date,
                            dbmemo.size,
                            dbmemo.algorithm,
                            dbmemo.keyDerivation,
                            dbmemo.pin,
                            "",
                            dbmemo.pin,
                            "",
                            dbmemo.pinHint,
                            "",
                            dbmemo.path == "/",
                            (dbmemo.pinLength.isNotEmpty()),
                            String(contentArrayDec)
                        )
                    )
                } catch (ex: Exception) {
                    // Any failure, whether a missing memo, bad Base64, an unknown mode or failed
                    // decryption, gets the same user message.
                    coordinator.showMessage(coordinator.resources.getString(R.string.error_decrypt_failed))
                    // Returning this keeps the user on this screen after the error.
                    this
                }
            }
            is Destination.SecureAreaReturn ->
                LoginItem(
                    LoginDataIn(
                        coordinator.resources.getString(R.string.text_enter_memo_pin),
                        String.format(coordinator.resources.getString(R.string.text_unlimited_login_attempts),
                            event.secureAreaReturnData.memoId),
                        event.secureAreaReturnData.memoPinLength,
                        event.secureAreaReturnData.memoId)
                )


            is Destination.Search -> SettingsPresenter()

            is Destination.About -> HelpState()

            is Destination.Lock -> {
                // The metrics are filled from the default display so the width and height below
                // are in physical pixels.
                val displayMetrics = DisplayMetrics()
                coordinator.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val installInfo: String
                // Only "reInstalled" and "newInstallation" include the creation date; any other
                // value, including an absent one, uses the initial-installation text.
                when (appInstance.getInfo("instanceType")) {
                    "reInstalled" -> {
                        installInfo = String.format(coordinator.resources.getString(R.string.text_reinstall_info), appInstance.getInfo("creationDate"))
                    }
                    "newInstallation" -> {
                        installInfo = String.format(coordinator.resources.getString(R.string.text_install_info),
                                appInstance.getInfo("creationDate"))
                    }
                    else -> {
                        installInfo = coordinator.resources.getString(R.string.text_initial_installation_info)
                    }
                }
                // The info screen receives the install text, the name and version, the
                // manufacturer and model, the SDK level, the resolution as "width x height" and
                // the density in dpi.
                InfoState(
                InfoDataIn(
                    installInfo,

                String.format("%s - v%s",
                    coordinator.resources.getString(R.string.application_name),
                    appInstance.getInfo("instanceVersion")),
                    Build.MANUFACTURER + " " + Build.MODEL,
                    Build.VERSION.SDK_INT.toString(),
                    String.format("%d x %d", displayMetrics.widthPixels, displayMetrics.heightPixels),
                    coordinator.resources.displayMetrics.densityDpi.toString()))

            }
            else -> {
                // Any other event is ignored and navigation stays here.
                this
            }
        }
    }


    /**
     * The incoming data is discarded, so this screen's state cannot be replaced from outside.
     */
    override fun setState(data: Serializable) {
    }

    override fun getState(): SecureAreaDataIn {
        return state
    }

    /**
     * actionListener is not kept. Only the coordinator and the two stores taken from its memos are
     * stored.
     */
    override fun subscribe(coordinator: Coordinator, actionListener: Coordinator.StateListener) {
        this.coordinator = coordinator
        this.appParams = coordinator.memos.appParams
        this.appInstance = coordinator.memos.appInstance
    }


    /**
     * Identifies this screen as "SecureArea".
     */
    override fun getTag(): String {
        return screenName
    }




}
