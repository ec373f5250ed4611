package org.bradara.securememos.model;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.xmlpull.v1.XmlSerializer;

public final class XmlBuildersKt {

    public static final void writeElement(XmlSerializer $this$element, String name, Function1<? super XmlSerializer, Unit> init) throws IOException {
        Intrinsics.checkNotNullParameter($this$element, "$this$element");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(init, "init");
        $this$element.startTag("", name);
        init.invoke($this$element);
        $this$element.endTag("", name);
    }

    public static final void writeDocument(XmlSerializer $this$document, String encoding, Function1<? super XmlSerializer, Unit> init) throws IOException {
        Intrinsics.checkNotNullParameter($this$document, "$this$document");
        Intrinsics.checkNotNullParameter(encoding, "encoding");
        Intrinsics.checkNotNullParameter(init, "init");
        $this$document.startDocument(encoding, true);
        init.invoke($this$document);
        $this$document.endDocument();
    }

    public static final XmlSerializer addAttribute(XmlSerializer $this$attribute, String name, String value) throws IOException {
        Intrinsics.checkNotNullParameter($this$attribute, "$this$attribute");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        XmlSerializer attribute = $this$attribute.attribute("", name, value);
        Intrinsics.checkNotNullExpressionValue(attribute, "attribute(\"\", name, value)");
        return attribute;
    }
}
