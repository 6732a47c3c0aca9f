package org.melleno.client.ui.library.navspec;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.melleno.client.service.storage.backup.xstream.XmlConversionFactory;

/**
 * The library screen's state is kept as XML of its nav spec (LibraryController.saveLibraryPerspectiveState)
 * and read back at the next start (loadNavSpec): the specs have no no-argument constructor.
 */
public class LibraryNavSpecXmlTest {

	private final XmlConversionFactory factory = new XmlConversionFactory();

	/**
	 * Writes the spec to XML and builds a new object from it, as a save and the next start do.
	 */
	private Object roundTrip(LibraryNavSpec spec) {
		return factory.createObject(factory.createXmlString(spec));
	}

	@Test
	public void albumAndImportSpecsComeBack() {
		assertEquals(Long.valueOf(7), ((LibraryShootNavSpec) roundTrip(new LibraryShootNavSpec(Long.valueOf(7)))).getShootId());
		// The import ids come back as Longs, in their order.
		assertEquals(Arrays.asList(Long.valueOf(3), Long.valueOf(4)),
				((LibraryImportsNavSpec) roundTrip(new LibraryImportsNavSpec(Arrays.asList(Long.valueOf(3), Long.valueOf(4))))).getImportIds());
	}
}
