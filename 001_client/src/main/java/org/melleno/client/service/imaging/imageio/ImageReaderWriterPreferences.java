/*
 * Picks one preferred ImageIO reader provider and one writer provider per format name, and maps
 * lowercase file suffixes to format names. The constructor builds all three maps from ImageIO's
 * reader format names, skipping excluded format names and excluded plugin classes. For each name
 * the first acceptable provider wins, and a suffix keeps the first format that claimed it. The
 * lookup methods then turn a format name or suffix into a new reader or writer instance created
 * from the chosen provider.
 */
package org.melleno.client.service.imaging.imageio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.spi.ImageWriterSpi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Purpose: Manage ImageIO reader / writer preferences.
 * </p>
 *
 */
public class ImageReaderWriterPreferences 
{
	private Logger log = LoggerFactory.getLogger(getClass());	

	/**
	 * Lowercase file suffix mapped to the format name whose preferred provider first registered
	 * it.
	 */
	protected Map<String, String> suffixMap;
	/**
	 * Format name, in the exact case ImageIO reported, mapped to the single reader provider chosen
	 * for it.
	 */
	protected Map<String, ImageReaderSpi> readerSpiMap;
	/**
	 * Format name mapped to the single writer provider chosen for it, with the same keys as
	 * readerSpiMap.
	 */
	protected Map<String, ImageWriterSpi> writerSpiMap;	

	/**
	 * Compared against ImageReaderSpi.getPluginClassName(), so a matching reader is never chosen.
	 */
	private static final String[] UnwantedReaders =
		new String[]{
			"com.sun.media.imageioimpl.plugins.jpeg.CLibJPEGImageReader"
	};

	private static final String[] UnwantedWriters =
		new String[]{
			"com.sun.media.imageioimpl.plugins.jpeg.CLibJPEGImageWriter"
	};

	/**
	 * Compared against the lowercased format name, so these names are excluded in any case.
	 */
	private static final String[] UnwantedFormatNames =
		new String[]{
			"raw"
	};


	public ImageReaderWriterPreferences() 
	{
		init();		
	}

	/**
	 * Fills the three maps once. Writers are looked up only for names from getReaderFormatNames,
	 * so a format that has a writer but no reader name gets no writer entry.
	 */
	private void init()
	{		
		suffixMap = new HashMap<String, String>();
		readerSpiMap = new HashMap<String, ImageReaderSpi>();
		writerSpiMap = new HashMap<String, ImageWriterSpi>();

		final Set<String> unwantedFormatNamesSet = new HashSet<String>();		
		unwantedFormatNamesSet.addAll(Arrays.asList(UnwantedFormatNames));		

		final Set<String> unwantedReadersClassNameSet = new HashSet<String>();		
		unwantedReadersClassNameSet.addAll(Arrays.asList(UnwantedReaders));

		final Set<String> unwantedWritersClassNameSet = new HashSet<String>();		
		unwantedWritersClassNameSet.addAll(Arrays.asList(UnwantedWriters));		

		String[] formatNames = ImageIO.getReaderFormatNames();
		for(String formatName:formatNames) 
		{
			if ((formatName != null) &&
					(!unwantedFormatNamesSet.contains(formatName.toLowerCase()))) 
			{
				addReaders(formatName, unwantedReadersClassNameSet);
				addWriters(formatName, unwantedWritersClassNameSet);
			} 
			else
			{
				log.debug("Excluded unwanted ImageIO format " + formatName);
			}
		}
	}

	private void addReaders(String formatName, Set<String> unwantedClassNames)
	{
		List<ImageReader> readers = getImageReadersByFormatName(formatName);
		for(ImageReader reader:readers) 
		{
			ImageReaderSpi spi = reader.getOriginatingProvider();
			if (spi != null)
			{
				if (!unwantedClassNames.contains(spi.getPluginClassName()))
				{		
					// The first acceptable provider wins and later ones for the same name are only
					// logged, so the iterator order from ImageIO decides the preference.
					if (!readerSpiMap.containsKey(formatName))
					{
						log.debug("Using " + formatName + "  reader: " + spi.getPluginClassName());
						readerSpiMap.put(formatName, spi);
						// Suffixes are added only when this provider becomes the preferred one.
						addToSuffixesMap(spi.getFileSuffixes(), formatName);					 	
					}
					else
					{
						log.debug("Skipping duplicate reader for format: " + formatName + 
								"   Reader: " + reader);						
					}
				}
				else 
				{
					log.debug("Excluded unwanted ImageIO " +
							ImageReader.class.getSimpleName() + ": " +
							spi.getPluginClassName() + "   ( " + reader + " ) ");
				}
			}						
		}
	}

	private void addWriters(String formatName, Set<String> unwantedClassNames)
	{
		List<ImageWriter> writers = getImageWritersByFormatName(formatName);
		for(ImageWriter writer : writers) 
		{
			ImageWriterSpi spi = writer.getOriginatingProvider();
			if (spi != null)
			{										
				if (!unwantedClassNames.contains(spi.getPluginClassName()))
				{		
					if (!writerSpiMap.containsKey(formatName))
					{
						log.debug("Using " + formatName + "  writer: " + spi.getPluginClassName());
						writerSpiMap.put(formatName, spi);
						addToSuffixesMap(spi.getFileSuffixes(), formatName); 	
					}
					else
					{
						log.debug("Skipping duplicate writer for format: " + formatName + 
								"   Writer: " + writer);						
					}
				}
				else 
				{
					log.debug("Excluded unwanted ImageIO " +
							ImageWriter.class.getSimpleName() + ": " +
							spi.getPluginClassName() + "   ( " + writer + " ) ");
				}
			} 						
		}
	}

	/**
	 * Keeps the first mapping for each lowercase suffix. For example, once format jpeg registers
	 * JPG as jpg, a later format that claims jpg does not replace it.
	 */
	private void addToSuffixesMap(String[] suffixes, String formatName)
	{
		for(int j=0; j < suffixes.length; j++) 
		{
			String lowerSuffix = suffixes[j].toLowerCase();
			if (!suffixMap.containsKey(lowerSuffix)) 
			{
				suffixMap.put(lowerSuffix, formatName);
			}				
		}
	}

	private List<ImageReader> getImageReadersByFormatName(String formatName)
	{
		List<ImageReader> readers = new ArrayList<ImageReader>();
		Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName(formatName);
		while(it.hasNext()) 
		{
			ImageReader reader = it.next();
			readers.add(reader);
		}
		return readers;
	}

	private List<ImageWriter> getImageWritersByFormatName(String formatName)
	{
		List<ImageWriter> readers = new ArrayList<ImageWriter>();
		Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(formatName);
		while(it.hasNext()) 
		{
			ImageWriter reader = it.next();
			readers.add(reader);
		}
		return readers;
	}

	/**
	 * Returns a new reader on each call, or null when the exact-case format name has no entry or
	 * creation throws IOException.
	 */
	public synchronized ImageReader getPreferredImageReaderByFormatName(String formatName) 
	{
		ImageReader reader = null;
		ImageReaderSpi spi = readerSpiMap.get(formatName);
		if (spi == null)
		{
			return null;
		}
		try 
		{
			reader = spi.createReaderInstance();			
		} 
		catch (IOException ex)
		{
			log.error("getPreferredImageReaderByFormatName(): " +
					"Exception while trying to create an image reader for format: " + formatName + " :", ex);
		}
		return reader;
	}

	private String getFormatFromSuffix(String suffix)
	{
		// Lowercased to match the keys that addToSuffixesMap stores; a null suffix throws
		// NullPointerException.
		String lowerSuffix = suffix.toLowerCase();
		String format = suffixMap.get(lowerSuffix);
		return format;
	}

	public boolean isSupportedSuffix(String suffix)
	{		
		String lowerSuffix = suffix.toLowerCase();
		boolean rval = suffixMap.containsKey(lowerSuffix);
		return rval;
	}

	public String[] getSupportedSuffixes()
	{		
		// Copy of the lowercase keys, in HashMap order.
		String[] rval = suffixMap.keySet().toArray(new String[] {});
		return rval;
	}

	/**
	 * Goes from suffix to format to reader, and a miss at either step yields null. For example,
	 * PNG becomes png, its format is looked up, and the call delegates to
	 * getPreferredImageReaderByFormatName.
	 */
	public synchronized ImageReader getPreferredImageReaderBySuffix(String suffix) 
	{
		ImageReader reader = null;
		String format = getFormatFromSuffix(suffix);
		if (format != null)
		{
			reader = getPreferredImageReaderByFormatName(format);	
		}
		return reader;
	}

	/**
	 * Same pattern as the reader lookup: a new writer on each call, or null when the name is
	 * unmapped or creation throws IOException.
	 */
	public synchronized ImageWriter getPreferredImageWriterByFormatName(String formatName)
	{
		ImageWriter writer = null;
		ImageWriterSpi spi = writerSpiMap.get(formatName);
		if (spi == null)
		{
			return null;
		}
		try 
		{
			writer = spi.createWriterInstance();			
		} 
		catch (IOException ex)
		{
			log.error("getPreferredImageWriterByFormatName(): " +
					"Exception while trying to create an image reader for format: " + formatName + " :", ex);
		}
		return writer;
	}

	/**
	 * suffixMap is filled by readers and writers together, so a suffix can map to a format that
	 * has no writer, which then returns null.
	 */
	public synchronized ImageWriter getPreferredImageWriterBySuffix(String suffix)
	{
		ImageWriter writer = null;
		String format = getFormatFromSuffix(suffix);
		if (format != null)
		{
			writer = getPreferredImageWriterByFormatName(format);	
		}
		return writer;
	}                           
}
