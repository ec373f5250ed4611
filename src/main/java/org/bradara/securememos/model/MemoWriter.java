/*
 * Writes the ten attributes of one memo onto an XmlSerializer in a fixed order: id, title, date,
 * size, algorithm, keyDerivation, pin, pinLength, pinHint, path. XmlMemoStore passes one instance
 * per memo to writeElement for each "Memo" element, and its load reads attributes back by
 * position, so this order must match the ten-attribute case there.
 */
package org.bradara.securememos.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.xmlpull.v1.XmlSerializer;

// Writes the attributes of one memo.
final class MemoWriter extends Lambda<Unit> implements Function1<XmlSerializer, Unit>
{
	MemoWriter (MemoStore.Memo memo)
	{
		// Arity of one, matching the single XmlSerializer argument of invoke.
		super (1);
		this.memo = memo;
	}

	public Unit invoke (XmlSerializer xmlSerializer)
	{
		XmlSerializerKt.addAttribute (xmlSerializer, "id", memo.getId ());
		XmlSerializerKt.addAttribute (xmlSerializer, "title", memo.getTitle ());
		XmlSerializerKt.addAttribute (xmlSerializer, "date", memo.getDate ());
		XmlSerializerKt.addAttribute (xmlSerializer, "size", memo.getSize ());
		XmlSerializerKt.addAttribute (xmlSerializer, "algorithm", memo.getAlgorithm ());
		XmlSerializerKt.addAttribute (xmlSerializer, "keyDerivation", memo.getKeyDerivation ());
		XmlSerializerKt.addAttribute (xmlSerializer, "pin", memo.getPin ());
		XmlSerializerKt.addAttribute (xmlSerializer, "pinLength", memo.getPinLength ());
		XmlSerializerKt.addAttribute (xmlSerializer, "pinHint", memo.getPinHint ());
		XmlSerializerKt.addAttribute (xmlSerializer, "path", memo.getPath ());
		return Unit.INSTANCE;
	}

	private final MemoStore.Memo memo;
}
