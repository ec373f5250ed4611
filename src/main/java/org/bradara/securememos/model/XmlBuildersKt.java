/*
 * Small wrappers that let XmlSerializer output be nested through callbacks: writeDocument opens a
 * document, runs init and closes it, and writeElement does the same for one tag. addAttribute
 * writes an attribute on the currently open tag. All use the empty namespace.
 */
package org.bradara.securememos.model;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.xmlpull.v1.XmlSerializer;

public final class XmlBuildersKt {

    public static final void writeElement(XmlSerializer serializer, String name, Function1<? super XmlSerializer, Unit> init) throws IOException {
        Intrinsics.checkNotNullParameter(serializer, "$this$element");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(init, "init");
        serializer.startTag("", name);
        // Attributes have to be added inside init before any text or child element, since
        // XmlSerializer accepts attributes only right after startTag.
        init.invoke(serializer);
        serializer.endTag("", name);
    }

    public static final void writeDocument(XmlSerializer serializer, String encoding, Function1<? super XmlSerializer, Unit> init) throws IOException {
        Intrinsics.checkNotNullParameter(serializer, "$this$document");
        Intrinsics.checkNotNullParameter(encoding, "encoding");
        Intrinsics.checkNotNullParameter(init, "init");
        // true writes standalone="yes" into the XML declaration.
        serializer.startDocument(encoding, true);
        init.invoke(serializer);
        serializer.endDocument();
    }

    public static final XmlSerializer addAttribute(XmlSerializer serializer, String name, String value) throws IOException {
        Intrinsics.checkNotNullParameter(serializer, "$this$attribute");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        XmlSerializer attribute = serializer.attribute("", name, value);
        Intrinsics.checkNotNullExpressionValue(attribute, "attribute(\"\", name, value)");
        // Returns what attribute returned, so calls can be chained.
        return attribute;
    }
}
