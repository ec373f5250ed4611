/*
 * Keeps three instance properties (creationDate, instanceType, instanceVersion), reads them from
 * one XML file and writes them back to it. A modified flag decides whether save writes anything.
 * load parses an InstanceInfos root holding Info elements and rejects unknown tags, attributes and
 * versions. A root version of 1.0, or any instanceVersion other than 1.4, is replaced by 1.4 and
 * flagged, so the next save rewrites the file. setInfo also sets the flag, reset clears
 * everything, and save rewrites the whole file in format 1.1, then clears the flag.
 */
package org.bradara.securememos.model;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class AppInstanceXml implements MemoStore.KeyValueMap<String,String> {

	/**
	 * Target for both load and save; if it is null, each of them throws before opening a stream.
	 */
	private final File xmlFile;
	private String creationDate;
	private String instanceType;
	private String instanceVersion;
	/**
	 * Set by setInfo and by version upgrades in load. save writes only while it is true and clears
	 * it after writing, and reset clears it too.
	 */
	private boolean modified;

	/**
	 * Fields start as empty strings rather than null, so getInfo and save have a value before any
	 * load.
	 */
	public AppInstanceXml(File xmlFile) {
		this.xmlFile = xmlFile;
		this.creationDate = "";
		this.instanceType = "";
		this.instanceVersion = "";
	}

	public boolean isModified() {
		return this.modified;
	}

	/**
	 * Properties missing from the file keep their current values, so call reset first for a clean
	 * read. Any tag other than InstanceInfos and Info aborts with an exception.
	 */
	public void load() throws Exception { // parse xmlfile
		if (this.xmlFile == null) {
			throw new Exception("Null pointer to xmlFile");
		}

		FileInputStream fis = new FileInputStream(this.xmlFile);

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();

		parser.setInput(fis, null);

		String paramName;
		String paramValue;

		// getName is read for every event; text events give null and fall through the switch
		// unhandled.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {

			String name = parser.getName();

			switch (event) {
				case XmlPullParser.START_TAG:
					if (name == null) throw new Exception("Unsupported tag in InstanceInfos");

					switch (name) {
						case "Info":
							// Info elements without exactly two attributes are skipped silently.
							// Attributes are read by position, not by name, so the first must hold
							// the property name and the second its value, in the order save writes
							// them.
							if (parser.getAttributeCount() != 2) break;

							paramName = parser.getAttributeValue(0);
							paramValue = parser.getAttributeValue(1);

							if (paramName == null) throw new Exception("Unsupported attribute in AppInstanceParser");

							switch (paramName) {
								case "creationDate":
									this.creationDate = paramValue;
									break;

								case "instanceType":
									this.instanceType = paramValue;
									break;

								case "instanceVersion":
									// Example: an instanceVersion of 1.3 in the file is stored as
									// 1.4 and the flag is set, so the next save rewrites the file.
									if (! "1.4".equals(paramValue)) {
										this.instanceVersion = "1.4";
										modified = true;
									} else {
										this.instanceVersion = paramValue;
									}
									break;

								default:
									throw new Exception("Unsupported attribute in AppInstanceParser");
							}
							break;

						case "InstanceInfos":
							String version;
							// The root must carry exactly one attribute, named version. 1.1 is
							// accepted as it is, while 1.0 is upgraded below.
							if ( (parser.getAttributeCount() != 1) )
								throw new Exception("Unsupported attributes number in InstanceInfos");

							String attrName = parser.getAttributeName(0);
							if ( ! "version".equals(attrName) )
								throw new Exception("Unsupported attribute in InstanceInfos");

							version = parser.getAttributeValue(0);

							if (version != null) {
								switch (version) {
									case "1.1":
										break;

									case "1.0":
										// Also forces the flag, so a 1.0 file is rewritten with
										// root version 1.1 on the next save.
										instanceVersion = "1.4";
										modified = true;
										break;

									default:
										throw new Exception("Unsupported version in InstanceInfos");
								}
							} else throw new Exception("Unsupported version in InstanceInfos");
							break;

						default:
							throw new Exception("Unsupported tag in InstanceInfos");
					}
					break;

				case XmlPullParser.END_TAG:
					if (name != null) {
						switch (name) {
							case "Info":
								break;
						}
					}
					break;
			}
		}
		fis.close();
	}

	public void reset() {
		this.creationDate = "";

		this.instanceType = "";

		this.instanceVersion = "";

		this.modified = false;
	}

	/**
	 * An unknown key throws a checked Exception through sneakyThrow, though no throws clause is
	 * declared. A null key makes the string switch throw NullPointerException.
	 */
	public String getInfo(String key) {
		switch (key) {
			case "creationDate":
				return this.creationDate;

			case "instanceType":
				return this.instanceType;

			case "instanceVersion":
				return this.instanceVersion;

		}

		throw sneakyThrow(new Exception("Specified parameter does not exist"));
	}

	/**
	 * An unknown name throws before the flag is set, so a failed call leaves all state unchanged.
	 */
	public void setInfo(String paramName, String paramValue) throws Exception {
		switch (paramName) {
			case "creationDate":
				creationDate = paramValue;
				break;

			case "instanceType":
				instanceType = paramValue;
				break;

			case "instanceVersion":
				instanceVersion = paramValue;
				break;

			default:
				throw new Exception("Specified parameter does not exist");
		}

		modified = true;
	}

	/**
	 * Written by save as the root version attribute, which load accepts on the next read.
	 */
	public String getFormatVersion() {
		return "1.1";
	}

	public void release() {
	}

	/**
	 * modified is cleared once the file is written. If the write fails, the flag stays set and a
	 * later save() writes again.
	 */
	public void save() throws IOException { // generate xmlfile
		if (this.xmlFile == null) throw sneakyThrow(new Exception("Null pointer to xmlFile"));
		// Nothing is written when no change is pending, so an untouched file keeps its bytes.
		if (!modified) return;

		// Opened without append, so the file is fully replaced by the root and its three Info
		// elements.
		FileOutputStream fos = new FileOutputStream(this.xmlFile, false);

		XmlSerializer serializer = Xml.newSerializer();

		serializer.setOutput(fos, "UTF-8");

		// The nested callbacks build InstanceInfos with one Info per property. Each Info gets its
		// name attribute before its value attribute, the positions load reads by index.
		XmlSerializerKt.writeDocument(serializer, "UTF-8", new Function1<XmlSerializer, Unit>() {
			@Override
			public final Unit invoke(final XmlSerializer receiver) {
				XmlSerializerKt.writeElement(receiver, "InstanceInfos", new Function1<XmlSerializer, Unit>() {
					@Override
					public final Unit invoke(XmlSerializer receiver) {
						XmlSerializerKt.addAttribute(receiver, "version", getFormatVersion());

						XmlSerializerKt.writeElement(receiver, "Info", new Function1<XmlSerializer, Unit>() {
							@Override
							public final Unit invoke(XmlSerializer receiver) {
								XmlSerializerKt.addAttribute(receiver, "name", "creationDate");
								XmlSerializerKt.addAttribute(receiver, "value", getCreationDate(AppInstanceXml.this));
								return Unit.INSTANCE;
							}
						});
						XmlSerializerKt.writeElement(receiver, "Info", new Function1<XmlSerializer, Unit>() {
							@Override
							public final Unit invoke(XmlSerializer receiver) {
								XmlSerializerKt.addAttribute(receiver, "name", "instanceType");
								XmlSerializerKt.addAttribute(receiver, "value", getInstanceType(AppInstanceXml.this));
								return Unit.INSTANCE;
							}
						});
						XmlSerializerKt.writeElement(receiver, "Info", new Function1<XmlSerializer, Unit>() {
							@Override
							public final Unit invoke(XmlSerializer receiver) {
								XmlSerializerKt.addAttribute(receiver, "name", "instanceVersion");
								XmlSerializerKt.addAttribute(receiver, "value", getInstanceVersion(AppInstanceXml.this));
								return Unit.INSTANCE;
							}
						});
						return Unit.INSTANCE;
					}
				});
				return Unit.INSTANCE;
			}
		});

		serializer.flush();
		fos.close();
		modified = false;
	}

	/**
	 * Static accessors let the anonymous serializer callbacks read the fields of the enclosing
	 * instance.
	 */
	public static final String getCreationDate(AppInstanceXml instance) {
		return instance.creationDate;
	}

	public static final String getInstanceType(AppInstanceXml instance) {
		return instance.instanceType;
	}

	public static final String getInstanceVersion(AppInstanceXml instance) {
		return instance.instanceVersion;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static final class Companion {
		private Companion() {}

	}

	static {
		new Companion();
	}
}
