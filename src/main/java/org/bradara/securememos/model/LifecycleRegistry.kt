/*
 * Holds one-off data migrations, each taking a Coordinator, rewriting stored values through its
 * memos store and finishing with a commit. One switches the app's authenticationMethod parameter
 * to AppPin. The other decrypts the stored PIN of every PIN-protected memo and stores a hash from
 * the HF_Sha256_v2 engine in its place.
 */
package org.bradara.securememos.model

import org.bradara.securememos.navigation.Coordinator

class LifecycleRegistry {

    companion object Migrations {
        fun setAppPinMethod(coord: Coordinator) {
            val memos = coord.memos
            val appParams = coord.memos.appParams
            appParams.setParameter("authenticationMethod",
                appParams.getParameter("authenticationMethod").let { it.copy("AppPin", it.algorithm) })
            memos.commit()
        }

        fun rehashPinEntries(coord: Coordinator) {
            // For PIN-protected memos, rekey the memo's cipher with app data plus the memo id,
            // decrypt the stored PIN and replace it with a hash of the result.

            val memos = coord.memos
            // Count is read once, so the loop range stays fixed no matter what addMemo does below.
            val count = coord.memos.memoCount
            val appParams = coord.memos.appParams

            for (n in 0 until count) {
                val memo = memos.loadContent(n)
                // Memos with any other keyDerivation value keep their stored PIN untouched.
                if (memo.keyDerivation == "pin" || memo.keyDerivation == "internalAndPin") {
                    val encryptEngine = coord.cipherEngine.select(memo.algorithm)
                    val additionalKeyNoise =
                        (appParams.getParameter("appId").value +
                                appParams.getParameter("integrityData").value +
                                memo.id)
                            .toByteArray(Charsets.UTF_8)
                    encryptEngine.rekey(additionalKeyNoise)
                    // The engine must be rekeyed first, since the key material depends on the app
                    // values and this memo's id; an empty byte array is passed as the second
                    // argument.
                    val pinBytes = encryptEngine.decrypt(Base64Utils.decodeBase64(memo.pin), ByteArray(0))
                    val pin = String(pinBytes, Charsets.UTF_8)

                    // The hash input appends the same app values and memo id after the decrypted
                    // PIN text.
                    val hashInput = (pin +
                            appParams.getParameter("appId").value +
                            appParams.getParameter("integrityData").value +
                            memo.id)
                    val hashEngine = coord.hashEngine.select("HF_Sha256_v2")
                    val hashedPin = hashEngine.hash(hashInput)
                    // Every field is copied unchanged except the PIN, which becomes the hash.
                    val updatedMemo = memo.copy(memo.id, memo.title, memo.date, memo.size, memo.algorithm, memo.keyDerivation,
                        hashedPin, memo.pinLength, memo.pinHint, memo.path, memo.content)
                    memos.addMemo(updatedMemo)
                }
            }
            // One commit after the loop, reached only once every memo has been processed.
            memos.commit()
        }
    }
}
