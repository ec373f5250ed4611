/*
 * Keeps fourteen named application parameters in memory and persists them to an XML file. Callers
 * read and replace values by key through getParameter and setParameter, which mark the store as
 * modified. save writes every parameter as an AppParameter element, but only while that flag is
 * set, and load reads the file back, upgrading older version numbers. Only integrityData is
 * encrypted on disk, with the concatenated values of the other thirteen parameters as associated
 * data. load therefore decrypts it only after all other elements have been read, then checks it
 * against a freshly generated secret.
 */
package org.bradara.securememos.model

import android.util.Xml
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import org.xmlpull.v1.XmlSerializer

/**
 * xmlFile may be null at construction; save and load then throw instead of touching disk, while
 * getParameter and setParameter still work in memory.
 */
class AppParameterStore(private val xmlFile: File?) : MemoStore.KeyValueMap<String, Parameter> {
    /**
     * Written as the root element's version attribute; load accepts "1.2" unchanged and upgrades
     * "1.0" and "1.1".
     */
    val version = "1.2"
    /**
     * Set by every successful setParameter, by initialize and by loading an older file version;
     * cleared by resetToDefaults and once save has written the document. save skips writing while
     * it is false.
     */
    var isModified = false
        private set
    private var integrityData = Parameter()
    private var appId = Parameter()
    private var lifeCycle = Parameter()
    private var pinCode = Parameter()
    private var pinCodeLength = Parameter()
    private var pinCodeHint = Parameter()
    private var pukCode = Parameter()
    private var pukCodeLength = Parameter()
    private var pukCodeHint = Parameter()
    /**
     * Attempt counters and limits default to the text "0" rather than an empty value, both here
     * and in resetToDefaults.
     */
    private var pinCurrentLoginAttempts = Parameter("0")
    private var pukCurrentLoginAttempts = Parameter("0")
    private var pinMaximumLoginAttempts = Parameter("0")
    private var pukMaximumLoginAttempts = Parameter("0")
    /**
     * Defaults to "AppPin" here and in resetToDefaults, but loading a "1.0" or "1.1" file replaces
     * it with Parameter() unless the file itself lists it.
     */
    private var authenticationMethod = Parameter("AppPin")
    /**
     * Built once per instance from KeyBytes.generateKey(); every encrypt and decrypt in this store
     * selects its cipher from it by the name "AES_128_GCM_NoPadding".
     */
    private val cipherFactory = CipherSelector(
        KeyBytes.generateKey()
    )

    /*
    * @throws Exception
    */
    fun getParameter(key: String): Parameter {
        // Returns the stored Parameter object itself for one of the fourteen fixed keys; any other
        // key, including a misspelled one, throws a plain Exception.
        return when (key) {
            "integrityData" -> integrityData
            "appId" -> appId
            "lifeCycle" -> lifeCycle
            "pinCode" -> pinCode
            "pinCodeLength" -> pinCodeLength
            "pinCodeHint" -> pinCodeHint
            "pukCode" -> pukCode
            "pukCodeLength" -> pukCodeLength
            "pukCodeHint" -> pukCodeHint
            "pinCurrentLoginAttempts" -> pinCurrentLoginAttempts
            "pukCurrentLoginAttempts" -> pukCurrentLoginAttempts
            "pinMaximumLoginAttempts" -> pinMaximumLoginAttempts
            "pukMaximumLoginAttempts" -> pukMaximumLoginAttempts
            "authenticationMethod" -> authenticationMethod
            else -> throw Exception("Specified parameter does not exist")
        }
    }

    /**
     * Text fields are set to an explicit Parameter("") and counters to "0"; isModified ends false,
     * so a save right after a reset writes nothing.
     */
    fun resetToDefaults() {
        integrityData = Parameter("")
        appId = Parameter("")
        lifeCycle = Parameter("")
        pinCode = Parameter("")
        pinCodeLength = Parameter("")
        pinCodeHint = Parameter("")
        pukCode = Parameter("")
        pukCodeLength = Parameter("")
        pukCodeHint = Parameter("")
        pinCurrentLoginAttempts = Parameter("0")
        pukCurrentLoginAttempts = Parameter("0")
        pinMaximumLoginAttempts = Parameter("0")
        pukMaximumLoginAttempts = Parameter("0")
        authenticationMethod = Parameter("AppPin")
        isModified = false
    }

    /*
    * @throws Exception
    */
    fun setParameter(key: String, value: Parameter) {
        // Marks the store modified even when the new value equals the old one; an unknown key
        // throws and leaves both the field and isModified unchanged.
        when (key) {
            "integrityData" -> {
                integrityData = value
                isModified = true
            }
            "appId" -> {
                appId = value
                isModified = true
            }
            "lifeCycle" -> {
                lifeCycle = value
                isModified = true
            }
            "pinCode" -> {
                pinCode = value
                isModified = true
            }
            "pinCodeLength" -> {
                pinCodeLength = value
                isModified = true
            }
            "pinCodeHint" -> {
                pinCodeHint = value
                isModified = true
            }
            "pukCode" -> {
                pukCode = value
                isModified = true
            }
            "pukCodeLength" -> {
                pukCodeLength = value
                isModified = true
            }
            "pukCodeHint" -> {
                pukCodeHint = value
                isModified = true
            }
            "pinCurrentLoginAttempts" -> {
                pinCurrentLoginAttempts = value
                isModified = true
            }
            "pukCurrentLoginAttempts" -> {
                pukCurrentLoginAttempts = value
                isModified = true
            }
            "pinMaximumLoginAttempts" -> {
                pinMaximumLoginAttempts = value
                isModified = true
            }
            "pukMaximumLoginAttempts" -> {
                pukMaximumLoginAttempts = value
                isModified = true
            }
            "authenticationMethod" -> {
                authenticationMethod = value
                isModified = true
            }
            else -> throw Exception("Specified parameter does not exist")
        }
    }

    /*
    * @throws Exception
    */
    fun save() {
        // With a file present, an unmodified store returns early and the file keeps its previous
        // content.
        if (xmlFile != null) {
            if (!isModified) {
                return
            }
            // append is false, so the file is truncated and the whole document is rewritten on
            // every save.
            val fos = FileOutputStream(xmlFile, false)
            val xmlSerializer: XmlSerializer = Xml.newSerializer()
            val xmlEncoding = "UTF-8"
            xmlSerializer.setOutput(fos, xmlEncoding)
            // The layout is one AppParameters root carrying the version, then one AppParameter
            // element per parameter with name, value and algorithm attributes in that order, which
            // load reads back by position.
            xmlSerializer.writeDocument(xmlEncoding) {
                writeElement("AppParameters") {
                    addAttribute("version", this@AppParameterStore.version)
                    writeElement("AppParameter") {
                        addAttribute("name", "integrityData")
                        // Only integrityData is encrypted, bound through the associated data to
                        // the other thirteen values exactly as they are written in this same
                        // document.
                        addAttribute("value", encrypt(this@AppParameterStore.integrityData.value))
                        addAttribute("algorithm", this@AppParameterStore.integrityData.algorithm)
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "appId")
                        // All parameters other than integrityData are written as plain attribute
                        // text.
                        addAttribute("value", this@AppParameterStore.appId.value)
                        addAttribute("algorithm", this@AppParameterStore.appId.algorithm)
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "lifeCycle")
                        addAttribute("value", this@AppParameterStore.lifeCycle.value)
                        addAttribute("algorithm", this@AppParameterStore.lifeCycle.algorithm)
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "pinCode")
                        addAttribute("value", this@AppParameterStore.pinCode.value)
                        addAttribute("algorithm", this@AppParameterStore.pinCode.algorithm)
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "pinCodeLength")
                        addAttribute("value", this@AppParameterStore.pinCodeLength.value)
                        addAttribute("algorithm", this@AppParameterStore.pinCodeLength.algorithm)
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "pinCodeHint")
                        addAttribute("value", this@AppParameterStore.pinCodeHint.value)
                        addAttribute("algorithm", this@AppParameterStore.pinCodeHint.algorithm)
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "pukCode")
                        addAttribute("value", this@AppParameterStore.pukCode.value)
                        addAttribute("algorithm", this@AppParameterStore.pukCode.algorithm)
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "pukCodeLength")
                        addAttribute("value", this@AppParameterStore.pukCodeLength.value)
                        addAttribute("algorithm", this@AppParameterStore.pukCodeLength.algorithm)
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "pukCodeHint")
                        addAttribute("value", this@AppParameterStore.pukCodeHint.value)
                        addAttribute("algorithm", this@AppParameterStore.pukCodeHint.algorithm)
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "pinCurrentLoginAttempts")
                        addAttribute("value", this@AppParameterStore.pinCurrentLoginAttempts.value)
                        addAttribute(
                            "algorithm",
                            this@AppParameterStore.pinCurrentLoginAttempts.algorithm
                        )
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "pukCurrentLoginAttempts")
                        addAttribute("value", this@AppParameterStore.pukCurrentLoginAttempts.value)
                        addAttribute(
                            "algorithm",
                            this@AppParameterStore.pukCurrentLoginAttempts.algorithm
                        )
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "pinMaximumLoginAttempts")
                        addAttribute("value", this@AppParameterStore.pinMaximumLoginAttempts.value)
                        addAttribute(
                            "algorithm", this@AppParameterStore.pinMaximumLoginAttempts.algorithm
                        )
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "pukMaximumLoginAttempts")
                        addAttribute("value", this@AppParameterStore.pukMaximumLoginAttempts.value)
                        addAttribute(
                            "algorithm", this@AppParameterStore.pukMaximumLoginAttempts.algorithm
                        )
                    }
                    writeElement("AppParameter") {
                        addAttribute("name", "authenticationMethod")
                        addAttribute("value", this@AppParameterStore.authenticationMethod.value)
                        addAttribute(
                            "algorithm", this@AppParameterStore.authenticationMethod.algorithm
                        )
                    }
                }
            }
            // Flushing before closing pushes buffered serializer output into the stream;
            // isModified is cleared only after the document has been written.
            xmlSerializer.flush()
            fos.close()
            isModified = false
        } else {
            // A store without a file cannot persist.
            throw Exception("Null pointer to xmlFile")
        }
    }

    /**
     * Inverse of encrypt: the stored text is Base64-decoded, decrypted with the same associated
     * data construction, and the plaintext bytes are read as UTF-8.
     */
    private fun decrypt(value: String): String {
        // Joins the thirteen non-integrity values with no separator, in the same order as encrypt,
        // so only the joined text matters: appId "ab" with lifeCycle "c" gives the same data as
        // appId "a" with lifeCycle "bc". Reordering either copy makes decryption use different
        // associated data than encryption did.
        val associatedData =
            appId.value + lifeCycle.value + pinCode.value + pinCodeLength.value + pinCodeHint.value + pukCode.value + pukCodeLength.value + pukCodeHint.value + pinCurrentLoginAttempts.value + pukCurrentLoginAttempts.value + pinMaximumLoginAttempts.value + pukMaximumLoginAttempts.value + authenticationMethod.value
        val cipher: CipherStrategy = cipherFactory.select("AES_128_GCM_NoPadding")
        return String(
            cipher.decrypt(
                Base64Utils.decodeBase64(value),
                associatedData.toByteArray()
            ), Charsets.UTF_8
        )
    }

    /**
     * The value's UTF-8 bytes are encrypted and the cipher output is Base64-encoded so it can be
     * stored as an XML attribute.
     */
    private fun encrypt(value: String): String {
        // Must stay identical to the construction in decrypt, field for field and in the same
        // order.
        val associatedData =
            appId.value + lifeCycle.value + pinCode.value + pinCodeLength.value + pinCodeHint.value + pukCode.value + pukCodeLength.value + pukCodeHint.value + pinCurrentLoginAttempts.value + pukCurrentLoginAttempts.value + pinMaximumLoginAttempts.value + pukMaximumLoginAttempts.value + authenticationMethod.value
        val cipher: CipherStrategy = cipherFactory.select("AES_128_GCM_NoPadding")
        return Base64Utils.encodeBase64(
            cipher.encrypt(
                value.toByteArray(),
                associatedData.toByteArray()
            )
        )
    }

    /*
    * @throws Exception
     */
    fun initialize() {
        // Starts from defaults so every parameter not set below is empty or at its default counter
        // or method.
        resetToDefaults()
        // The secret bytes are kept as UTF-8 text. load later compares the decrypted file value
        // with a new call to the same method, so the check passes only if that call yields the
        // same bytes again.
        integrityData = Parameter(
            HashSalts.generateSecret().toString(Charsets.UTF_8)
        )
        // also assigns lifeCycle as a side effect, so a new store gets an identifier from
        // Base64Utils.generateId() and the lifeCycle "agreement".
        appId = Parameter(
            Base64Utils.generateId()
        ).also { lifeCycle = Parameter("agreement") }
        // Forced true after resetToDefaults cleared it, so the next save writes the fresh values.
        isModified = true
    }

    /*
    * @throws Exception
     */
    fun load() {
        if (xmlFile != null) {
            val inputStream = FileInputStream(xmlFile)
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            // A null input encoding lets the pull parser detect the encoding from the document
            // itself.
            parser.setInput(inputStream, null)
            var eventType = parser.eventType
            // The integrityData ciphertext is held here until the loop ends, because its
            // associated data needs every other parameter, and those may appear after it in the
            // file.
            var encryptedIntegrity = Parameter()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // parser.name is null for non-tag events such as text; it is only used under
                // START_TAG and END_TAG.
                val nodeName = parser.name
                if (eventType == XmlPullParser.START_TAG) {
                    // Any tag name other than AppParameters and AppParameter throws.
                    when (nodeName) {
                        "AppParameters" -> {
                            // The root must carry exactly one attribute, named version; anything
                            // else throws before any parameter is read.
                            if (parser.attributeCount == 1) {
                                if (parser.getAttributeName(0) != "version") {
                                    throw Exception("Unsupported attribute in AppParameters")
                                }
                                // Older versions clear the fields they lacked and set isModified,
                                // so the next save rewrites the file as "1.2". Because the root
                                // tag precedes its children, values present in the file still
                                // overwrite these cleared fields.
                                when (parser.getAttributeValue(0)) {
                                    "1.0" -> {
                                        pinCodeLength = Parameter()
                                        pinCodeHint = Parameter()
                                        pukCodeLength = Parameter()
                                        pukCodeHint = Parameter()
                                        authenticationMethod = Parameter()
                                        isModified = true
                                    }
                                    "1.1" -> {
                                        authenticationMethod = Parameter()
                                        isModified = true
                                    }
                                    "1.2" -> {}
                                    else -> throw Exception("Unsupported version in AppParameters")
                                }
                            } else {
                                throw Exception("Unsupported attributes number in AppParameters")
                            }
                        }
                        "AppParameter" -> {
                            // Attributes are read by position as name, value and algorithm,
                            // matching save's order; an element with any other attribute count is
                            // skipped without error.
                            if (parser.attributeCount == 3) {
                                val name = parser.getAttributeValue(0)
                                val value = parser.getAttributeValue(1)
                                val algorithm = parser.getAttributeValue(2)
                                // Unknown names throw. integrityData goes into the temporary
                                // encryptedIntegrity rather than the field.
                                when (name) {
                                    "integrityData" -> encryptedIntegrity = Parameter(value, algorithm)
                                    "appId" -> appId = Parameter(value, algorithm)
                                    "lifeCycle" -> lifeCycle = Parameter(value, algorithm)
                                    "pinCode" -> pinCode = Parameter(value, algorithm)
                                    "pinCodeLength" -> pinCodeLength = Parameter(value, algorithm)
                                    "pinCodeHint" -> pinCodeHint = Parameter(value, algorithm)
                                    "pukCode" -> pukCode = Parameter(value, algorithm)
                                    "pukCodeLength" -> pukCodeLength = Parameter(value, algorithm)
                                    "pukCodeHint" -> pukCodeHint = Parameter(value, algorithm)
                                    "pinCurrentLoginAttempts" -> pinCurrentLoginAttempts =
                                        Parameter(value, algorithm)
                                    "pukCurrentLoginAttempts" -> pukCurrentLoginAttempts =
                                        Parameter(value, algorithm)
                                    "pinMaximumLoginAttempts" -> pinMaximumLoginAttempts =
                                        Parameter(value, algorithm)
                                    "pukMaximumLoginAttempts" -> pukMaximumLoginAttempts =
                                        Parameter(value, algorithm)
                                    "authenticationMethod" -> authenticationMethod =
                                        Parameter(value, algorithm)
                                    else -> throw Exception("Unsupported attribute in AppParameters")
                                }
                            }
                        }
                        else -> throw Exception("Unsupported tag in AppParameters")
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // End tags need no handling; each branch here is empty.
                    when (nodeName) {
                        "AppParameters" -> {

                        }
                        "AppParameter" -> {

                        }
                        else -> {} // do nothing;
                    }
                }
                // move to next element
                eventType = parser.next()
            }
            // The stream is closed only after the whole document has been parsed.
            inputStream.close()
            // A file without integrityData, or with an empty value, leaves integrityData at
            // Parameter() with no check.
            if (encryptedIntegrity.value.isNotEmpty()) {
                // Decrypting after the loop makes the associated data use the values just loaded
                // from the file.
                val secret = decrypt(encryptedIntegrity.value)
                integrityData = Parameter(secret)
                // The decrypted secret must equal a freshly generated one. On a mismatch this
                // throws, with the loaded parameters and integrityData already assigned.
                if (integrityData.value != HashSalts.generateSecret().toString(Charsets.UTF_8)) {
                    // Integrity verification failed
                    throw Exception("Integrity verification failed")
                }
            } else {
                integrityData = Parameter()
            }
        } else {
            // As in save, a store without a file cannot load.
            throw Exception("Null pointer to xmlFile")
        }
    }
}
