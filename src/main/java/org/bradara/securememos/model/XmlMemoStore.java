/*
 * Keeps memos in an in-memory list that load fills from an XML file and save writes back, with a
 * modified flag deciding whether save does any work. insert and remove set the flag, clear empties
 * the list and resets it, and load sets it only for a version 1.0 file, so an old file is
 * rewritten as 1.1 on the next save. Writing goes through rootWriter, which wraps one MemoWriter
 * per memo in a "Memos" root element. load appends without clearing first, so loading twice
 * without clear duplicates the memos.
 */
package org.bradara.securememos.model;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.bradara.securememos.model.MemoStore.Memo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * A memo storage implementation based on an XML file.
 */
public final class XmlMemoStore implements MemoStore.Storage<Integer, MemoStore.Memo>
{
	/**
	 * XmlMemoStore class constructor.
	 *
	 * @param xmlFile XML file with memos.
	 */
	public XmlMemoStore (File xmlFile)
	{
		// The file may be null; save and load check it and throw instead of touching it.
		file = xmlFile;
		memos = new ArrayList<MemoStore.Memo> ();
	}

	public Memo get (int key)
	{
		return memos.get (key);
	}

	public void insert (int index, Memo memo)
	{
		modified = true;
		// An index at or past the end appends; with three memos, index 7 places the memo at
		// position 3 rather than throwing.
		if (index < memos.size ())
			memos.add (index, memo);
		else
			memos.add (memo);
	}

	public void remove (int index)
	{
		modified = true;
		// Later memos shift down by one, so positions held by callers after this index change.
		memos.remove (index);
	}

	public Iterator<Memo> iterator ()
	{
		return memos.iterator ();
	}

	public int size ()
	{
		return memos.size ();
	}

	public boolean isModified ()
	{
		return modified;
	}

	public void clear ()
	{
		memos.clear ();
		modified = false;
	}

	public void save () throws IOException
	{
		// rethrow lets this checked Exception escape even though save declares only IOException.
		if (file == null)
			throw rethrow (new Exception ("Null pointer to xmlFile"));
		// An unchanged store is not written; the flag is cleared once the file is written.
		if (!modified)
			return;
		// Append mode is off, so the file is truncated and the new document replaces its previous
		// contents.
		FileOutputStream os = new FileOutputStream (file, false);
		try
		{
			XmlSerializer xmlSerializer = Xml.newSerializer ();
			xmlSerializer.setOutput (os, "UTF-8");
			XmlBuildersKt.writeDocument (xmlSerializer, "UTF-8", rootWriter);
			xmlSerializer.flush ();
		}
		finally
		{
			// Closing in finally releases the stream even when serializing throws; the flag then
			// stays set, so a later save writes again.
			os.close ();
		}
		// Cleared only after the write and close have completed.
		modified = false;
	}

	public String getVersion ()
	{
		return "1.1";
	}

	public void release ()
	{
	}

	public void load () throws Exception
	{
		if (file == null)
			throw new Exception ("Null pointer to xmlFile");
		FileInputStream fis = new FileInputStream (file);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance ();
		factory.setNamespaceAware (true);
		XmlPullParser xpp = factory.newPullParser ();
		// A null encoding lets the parser detect the encoding from the input itself.
		xpp.setInput (fis, null);

		for (int event = xpp.getEventType ();
				event != XmlPullParser.END_DOCUMENT;
				event = xpp.next ())
		{
			// Events other than tags, such as text, have a null name; only the START_TAG branch
			// uses it.
			String name = xpp.getName ();
			switch (event)
			{
				case XmlPullParser.START_TAG:
					if (name == null)
						throw new Exception ("Unsupported tag in Memos");
					switch (name)
					{
						case "Memos":
							// The root must carry exactly one attribute, and it must be named
							// version.
							if (xpp.getAttributeCount () != 1)
								throw new Exception ("Unsupported attributes number in Memos");
							if (!"version".equals (xpp.getAttributeName (0)))
								throw new Exception ("Unsupported attribute in Memos");
							String version = xpp.getAttributeValue (0);
							if (version == null)
								throw new Exception ("Unsupported version in Memos");
							switch (version)
							{
								case "1.1":
									break;
								case "1.0":
									/*
									The modified field is true after loading from version 1.0.
									Old memos files must be saved in the new format.
									*/
									modified = true;
									break;
								default:
									throw new Exception ("Unsupported version in Memos");
							}
							break;
						case "Memo":
							// The attribute count picks the layout: 10 is what MemoWriter writes,
							// and 8 is the older layout without pinLength and pinHint.
							switch (xpp.getAttributeCount ())
							{
								// New format Memo
								case 10:
									memos.add (new MemoStore.Memo
											(xpp.getAttributeValue (0), // id
													xpp.getAttributeValue (1), // title
													xpp.getAttributeValue (2), // date
													xpp.getAttributeValue (3), // size
													xpp.getAttributeValue (4), // algorithm
													xpp.getAttributeValue (5), // keyDerivation
													xpp.getAttributeValue (6), // pin
													xpp.getAttributeValue (7), // pinLength
													xpp.getAttributeValue (8), // pinHint
													xpp.getAttributeValue (9), // path
													""));
									break;
								// Old format Memo
								case 8:
									// In the eight-attribute layout the path sits at index 7, and
									// the two missing pin fields are filled with empty strings.
									memos.add (new MemoStore.Memo
											(xpp.getAttributeValue (0), // id
													xpp.getAttributeValue (1), // title
													xpp.getAttributeValue (2), // date
													xpp.getAttributeValue (3), // size
													xpp.getAttributeValue (4), // algorithm
													xpp.getAttributeValue (5), // keyDerivation
													xpp.getAttributeValue (6), // pin
													"", // pinLength
													"", // pinHint
													xpp.getAttributeValue (7), // path
													""));
									break;
								// A Memo with any other attribute count is skipped without an
								// error.
								default: // bad format Memo
									break;
							}
							break;
						default:
							// Any other element name aborts loading, but memos added before it
							// stay in the list.
							throw new Exception ("Unsupported tag in Memos");
					}
					break;
				// End tags need no work; text and other events fall through the switch and are
				// ignored.
				case XmlPullParser.END_TAG:
					break;
			}
		}
		fis.close ();
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings ("unchecked")
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
	{
		// The cast is erased and unchecked, so the original exception is thrown unchanged; at the
		// call site T is inferred as RuntimeException, so the caller need not declare it.
		throw (T) thrown;
	}

	private final File file;
	private final ArrayList<Memo> memos;
	private boolean modified;

	// Writes the "Memos" root element with one "Memo" element per memo.
	private final Function1<XmlSerializer, Unit> rootWriter = new Function1<XmlSerializer, Unit> ()
	{
		// An instance field reading memos at call time, so each save writes the list's current
		// contents.
		public Unit invoke (final XmlSerializer serializer)
		{
			XmlSerializerKt.writeElement (serializer, "Memos", new Function1<XmlSerializer, Unit> ()
			{
				public Unit invoke (XmlSerializer container)
				{
					// The version comes from getVersion, so every saved file declares 1.1.
					XmlSerializerKt.addAttribute (container, "version", getVersion ());
					for (Memo memo : memos)
					{
						XmlSerializerKt.writeElement (container, "Memo", new MemoWriter (memo));
					}
					return Unit.INSTANCE;
				}
			});
			return Unit.INSTANCE;
		}
	};
}
