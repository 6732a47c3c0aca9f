package org.melleno.client.service.storage.backup.xstream;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.melleno.client.model.persistence.PersistentBase;

/**
 * Adapts PersistentBaseMarshaler to XStream's Converter interface, so any PersistentBase it is
 * used for is written as a class, id and uuid reference rather than with all its fields.
 */
public class PersistentBaseSingleConverter implements Converter {

	private PersistentBaseMarshaler marshaler = new PersistentBaseMarshaler();

	  public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		  PersistentBase pb = (PersistentBase)object;
		  marshaler.marshal(pb, writer, context);
	  }

	  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		  // Steps into the persistentbase child that marshal wrote inside the value's element.
		  PersistentBase pb = marshaler.unmarshalWithMoveDown(reader, context);
		  return pb;
	  }

	  public boolean canConvert(Class type) {

	    // Classes without a canonical name, such as anonymous ones, are left to other converters,
	    // so marshal never reaches its anonymous-class exception for them.
	    return 	type != null && PersistentBase.class.isAssignableFrom(type) &&
	    		type.getCanonicalName() != null;

	  }

}
