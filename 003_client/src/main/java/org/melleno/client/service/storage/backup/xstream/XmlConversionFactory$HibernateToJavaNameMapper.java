/*
 * Wraps an XStream mapper so that Hibernate persistent collections are written under standard Java
 * collection class names, and plain Java collections can be built when the XML is read back.
 */
package org.melleno.client.service.storage.backup.xstream;

import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.collection.AbstractPersistentCollection;

/**
 * Maps hibernate collection class names to standard java collection names.
 */
public class XmlConversionFactory$HibernateToJavaNameMapper extends MapperWrapper {
	public XmlConversionFactory$HibernateToJavaNameMapper(Mapper wrapped) {
		super(wrapped);
	}
	

		/**
		 * The order of checks matters: a type that is both a Set and a List maps to HashSet,
		 * because Set is tested first. Any type that is not an AbstractPersistentCollection gives
		 * null, which sends the caller to the wrapped mapper.
		 */
		private static String toJavaCollectionName(Class type){
			  if(type != null && AbstractPersistentCollection.class.isAssignableFrom(type)){
				  if(Set.class.isAssignableFrom(type)) return HashSet.class.getCanonicalName(); 
				  if(Map.class.isAssignableFrom(type)) return HashMap.class.getCanonicalName();  
				  if(List.class.isAssignableFrom(type)) return ArrayList.class.getCanonicalName();
			  }
			  return null;
		  }
	
		@Override
		public String serializedClass(Class type) {
			String className = toJavaCollectionName(type);
			// For example, a Hibernate persistent set serializes as "java.util.HashSet".
			if(className != null) return className;
			return super.serializedClass(type);
		}
		
		@Override
		public String serializedMember(Class type, String memberName) {
			// For a Hibernate collection type, the collection class name is returned in place of
			// the member name.
			String className = toJavaCollectionName(type);
			if(className != null) return className;
			return super.serializedMember(type, memberName);
		}

}
