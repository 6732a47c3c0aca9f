/*
 * Wraps an XStream mapper so that a CGLib or Javassist proxy class is written under the name of
 * the class it proxies. This matches what PersistentBaseMarshaler does for reference nodes.
 */
package org.melleno.client.service.storage.backup.xstream;

import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;

/**
 * Maps a CGLib or Javassist proxy class name to the underlying class name
 */
public class XmlConversionFactory$RemoveCGLibClassNameMapper extends MapperWrapper {
	private PersistentBaseMarshaler marshaler = new PersistentBaseMarshaler();
	public XmlConversionFactory$RemoveCGLibClassNameMapper(Mapper wrapped) {
		super(wrapped);
	}
	
	  @Override
	  public String serializedClass(Class type) {
		  if(type != null){
			  String className = type.getCanonicalName();
			  String classNameNoCgLib = marshaler.getClassNameWithoutCGLibAndJavassist(className);
			  // A name with no proxy marker comes back unchanged, so the wrapped mapper decides as
			  // usual.
			  if(className.equals(classNameNoCgLib) == false) return classNameNoCgLib; 
		  }
		    
		 return super.serializedClass(type);
		  
	  }	

}
