/*
 * Each function passes its receiver serializer, with its other arguments unchanged, to the
 * same-named XmlBuildersKt function and returns that function's result.
 */
package org.bradara.securememos.model

import org.xmlpull.v1.XmlSerializer

// Receiver forms of the XML builders in XmlBuildersKt.
fun XmlSerializer.writeDocument(encoding: String, init: XmlSerializer.() -> Unit) =
    XmlBuildersKt.writeDocument(this, encoding, init)

fun XmlSerializer.writeElement(name: String, init: XmlSerializer.() -> Unit) =
    XmlBuildersKt.writeElement(this, name, init)

fun XmlSerializer.addAttribute(name: String, value: String): XmlSerializer =
    XmlBuildersKt.addAttribute(this, name, value)
