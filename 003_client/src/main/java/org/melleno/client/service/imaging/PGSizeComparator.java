/*
 * Orders sizes by one dimension and breaks ties with the other. Width comes first unless
 * heightFirst is true, and nulls sort before any size.
 */
package org.melleno.client.service.imaging;

import java.util.Comparator;

public class PGSizeComparator implements Comparator<PGSize>
{
	private boolean heightFirst;
	
	/**
	 * Leaves heightFirst at its default of false, so width decides first.
	 */
	public PGSizeComparator()
	{
		
	}

	public PGSizeComparator(boolean heightFirst)
	{
		this.heightFirst = heightFirst;
	}
	
	@Override
	public int compare(PGSize arg0, PGSize arg1)
	{
		// Two nulls compare equal, and a lone null is the smaller.
		if(arg0 == null && arg1 == null)
		{
			return 0;
		}
		if(arg0 == null)
		{
			return -1;
		}
		if(arg1 == null)
		{
			return 1;
		}
		int ret = 0;
		// For example, width-first on 250x165 against 250x300 ties on width, then returns -1 on
		// height.
		if(!heightFirst)
		{
			// compare width first
			ret = compareWidth(arg0, arg1);
			if(ret == 0)
			{
				// widths are the same so compare height
				ret = compareHeight(arg0, arg1);
			}
		} else
		{
			// compare height first
			ret = compareHeight(arg0, arg1);
			if(ret == 0)
			{
				// heights are the same so compare width
				ret = compareWidth(arg0, arg1);
			}
		}
		
		return ret;
	}

	private static int compareWidth(PGSize arg0, PGSize arg1)
	{
		if(arg0.getWidth() < arg1.getWidth())
		{
			return -1;
		} else if(arg0.getWidth() > arg1.getWidth())
		{
			return 1;
		}
		
		return 0;
	}

	private static int compareHeight(PGSize arg0, PGSize arg1)
	{
		if(arg0.getHeight() < arg1.getHeight())
		{
			return -1;
		} else if(arg0.getHeight() > arg1.getHeight())
		{
			return 1;
		}
		
		return 0;
	}
}
