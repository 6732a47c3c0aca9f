/*
 * Builds XStream instances that use DomDriver to turn objects into XML and back. The mapped
 * variant chains the default mapper inside the proxy-name mapper, inside the Hibernate collection
 * mapper, so collection renaming is tried first, then proxy stripping, then default naming. Each
 * call builds a new XStream, so no XStream state is shared between conversions.
 */
package org.melleno.client.service.storage.backup.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.Sun14ReflectionProvider;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.Mapper;

import org.melleno.client.common.PGException;
import org.melleno.client.model.persistence.PersistentBase;

public class XmlConversionFactory {

	public XmlConversionFactory() {	
	}
	
	private static XStream createMappedXStream(){
		// This first instance is only used to get a default mapper to wrap; it is then replaced.
		XStream xstream = new XStream(new DomDriver());
		Mapper defaultMapper = xstream.getMapper();

		Mapper cglibMapper = new XmlConversionFactory$RemoveCGLibClassNameMapper(defaultMapper);
		Mapper collectionMap = new XmlConversionFactory$HibernateToJavaNameMapper(cglibMapper);
		// Sun14ReflectionProvider can build objects without calling their constructors while
		// reading XML.
		xstream = new XStream(new Sun14ReflectionProvider(), collectionMap, new DomDriver());
		
		return xstream;
		
	}
	
	private static XStream createPlainXStream(){
		XStream xstream = new XStream(new DomDriver());
		Mapper defaultMapper = xstream.getMapper();
		// Uses the default mapper with no renaming, so names are read exactly as written.
		xstream = new XStream(new Sun14ReflectionProvider(), defaultMapper, new DomDriver());
		return xstream;
	}
	
	public String createXmlString(Object source){
		XStream xstream = createMappedXStream();
		String xml = xstream.toXML(source);
		return xml;
	}
	
	
	public PersistentBase createPersistentObject(String input){
		XStream xstream = createMappedXStream();
		Object o = xstream.fromXML(input);
		// XML that holds only a null yields null rather than an exception.
		if(o == null) return null;
		// Any other root type is reported with both the expected and the actual class.
		if(PersistentBase.class.isAssignableFrom(o.getClass()) == false){
			throw new PGException("Failed to load object from xml string. Expected class: "+PersistentBase.class+"  Actual: "+o.getClass());
		}
		PersistentBase e = (PersistentBase)o;
		return e;
	}
	
	public Object createObject(String input){
		// Unlike createPersistentObject, this accepts any root type and applies no proxy or
		// collection renaming.
		XStream xstream = createPlainXStream();
		Object o = xstream.fromXML(input);
		return o;
	}


}
