/*
 * XStream converter that writes collections, PersistentBase arrays and maps of persistent objects
 * as child nodes and reads them back. marshal and unmarshal pick a branch from the runtime class
 * or the required type and pass work to the collection or map helpers. Those helpers handle each
 * element through writeItem/readItem or straight through the shared PersistentBaseMarshaler field,
 * which also builds instances and resolves class names. A null element is written as an empty node
 * with the null node name. Arrays are read into an ArrayList first, then copied into an array of
 * the required component type.
 */
package org.melleno.client.service.storage.backup.xstream;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.melleno.client.common.PGException;
import org.melleno.client.model.persistence.PersistentBase;

public class PersistentBaseCollectionConverter implements Converter {
	/**
	 * Used only for its class: isArrayClass tests assignability to PersistentBase[], so by array
	 * covariance any array of a PersistentBase subtype matches, but Object[] or primitive arrays
	 * do not.
	 */
	private static final PersistentBase[] emptyArray = new PersistentBase[0];
	private PersistentBaseMarshaler marshaler = new PersistentBaseMarshaler();


	/**
	 * Returns true for any Collection or Map and for PersistentBase arrays; a null type gives
	 * false.
	 */
	public boolean canConvert(Class type) {
		if(type == null) return false;
		if(Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)
				|| isArrayClass(type)) return true;
		return false;
	}
	
	private static boolean isArrayClass(Class<?> type){
		Class<?> arrayClass = emptyArray.getClass();
		return arrayClass.isAssignableFrom(type);
	}
	
	/**
	 * Values that are not PersistentBase go under a node named after their canonical class name,
	 * which readItem turns back into a class with marshaler.classForName; classes with no
	 * canonical name, such as anonymous ones, are rejected.
	 */
	private void writeItem(Object item, HierarchicalStreamWriter writer, MarshallingContext context){
		  if(item == null){
			  writer.startNode(PersistentBaseXmlConstants.NullNodeName);  
			  writer.endNode();
		  } 
		  else if(item instanceof PersistentBase){
			  PersistentBase e = (PersistentBase)item;
			  marshaler.marshal(e, writer, context);
		  }
		  else {
			  String canonicalName = item.getClass().getCanonicalName();
			  if(canonicalName == null || canonicalName.length() == 0){
				  throw new PGException("Cannot serialize an anonymous class: "+item);
			  }
			  writer.startNode(canonicalName);
			  context.convertAnother(item);
			  writer.endNode();
		  }
	  }
	
	
	/**
	 * The reader must sit on the parent node; this moves into exactly one child, decodes it by
	 * node name and moves back up, so repeated calls walk the siblings in order.
	 */
	private Object readItem(HierarchicalStreamReader reader, UnmarshallingContext context){
		  Object o = null;
		  reader.moveDown();
		  String nodeName = reader.getNodeName();
		  if(nodeName == null || nodeName.length() == 0) {
			  throw new PGException("Invalid node name in map: "+nodeName);
		  }
		  else if(nodeName.equals(PersistentBaseXmlConstants.NullNodeName)){
			  o = null;
		  }
		  else if(nodeName.equals(PersistentBaseXmlConstants.PersistentBaseNodeName)){
			  o = marshaler.unmarshal(reader, context);
		  } else{
			  o = context.convertAnother(null, marshaler.classForName(nodeName));
		  }
		  reader.moveUp();
		  return o;
	}

	
	/**
	 * Each entry node holds two items, key first and value second; readMap reads them back in that
	 * same order.
	 */
	@SuppressWarnings("unchecked")
	private void writeMap(Object object, HierarchicalStreamWriter writer, MarshallingContext context){
		  Map map = (Map)object;
		  Set keys = map.keySet();
		  for(Object k : keys){
			 Object o = map.get(k);
			 writer.startNode(PersistentBaseXmlConstants.EntryNodeName);
			  writeItem(k, writer, context);
			  writeItem(o, writer, context);
			 writer.endNode();
		  }
	  }
	 
	  private Map readMap(HierarchicalStreamReader reader, UnmarshallingContext context){
	    Class type = context.getRequiredType();
		// The map type comes from the required type, so it must be one the marshaler can
		// instantiate.
		Map map = (Map)marshaler.createInstance(type);
	    
		    // each entry node holds a key item and a value item
		    while (reader.hasMoreChildren()) {
		      reader.moveDown(); // entry, move into node
		      Object key = readItem(reader, context);
		      Object value = readItem(reader, context);
		      // If a key appears twice, the later value replaces the earlier one, as Map.put does.
		      map.put(key, value);
		      reader.moveUp(); // back out of entry
		    }
	    
	    return map;
	  }
	 
	  private void writeCollection(Object object, HierarchicalStreamWriter writer, MarshallingContext context){
		  Collection collection = null;
		  Class cls = object.getClass();
		  // Wrapping the array with Arrays.asList lets one loop serve both arrays and collections.
		  if (isArrayClass(cls)){
		    Object[] array = (Object[]) object;
		    collection = Arrays.asList(array);
		  }else
		    collection = (Collection) object;
		 
		  for(Object o : collection){
		    if(o == null){
		      writer.startNode(PersistentBaseXmlConstants.NullNodeName);
		      writer.endNode();
		    }
		    else if(o instanceof PersistentBase == false){
		      throw new PGException("Invalid type in collection: "+o.getClass());
		    }
		    else{
		      PersistentBase e = (PersistentBase) o;
		      marshaler.marshal(e, writer, context);
		    }
		  }
	  }
	 
	  private Collection readCollection(HierarchicalStreamReader reader, UnmarshallingContext context){
	    Collection collection;
	      Class type = context.getRequiredType();
	      if (isArrayClass(type)) {
	        // The array length is not known until all children are read, so elements are gathered
	        // in a list and unmarshal copies them with toArray.
	        collection = new ArrayList();
	      } else {
	        collection = (Collection) marshaler.createInstance(type);
	      }
	 
	      while (reader.hasMoreChildren()) {
	        Object o = readItem(reader, context);
	        collection.add(o);	
	      }
	      return collection;
	  }
	 
	
	/**
	 * Example: with component type PersistentBase and three read elements, this yields a
	 * PersistentBase[3] in read order, and null elements stay null.
	 */
	private static Object toArray(Class<?> type, Collection<?> collection){
		Object array = Array.newInstance(type, collection.size());
		
		int i = 0;
		for(Object e : collection){
			Array.set(array, i, e);
			i++;
		}
		return array;
	}
	

	  public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
		  Class cls = object.getClass();
		  if(Collection.class.isAssignableFrom(cls) || isArrayClass(cls)){
			  writeCollection(object, writer, context);
		  }
		  else if(Map.class.isAssignableFrom(cls)){
			  writeMap(object, writer, context);
		  }
		  else{
			  throw new PGException("Can't handle this class: "+cls);
		  }
	  }

	  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		  Class requiredType = context.getRequiredType();
		  if(Collection.class.isAssignableFrom(requiredType) || isArrayClass(requiredType)){
			  Collection collection = readCollection(reader, context);
			  // For a PersistentBase[] required type, getComponentType gives PersistentBase, which
			  // sets the element type of the returned array.
			  return isArrayClass(requiredType) ? toArray(requiredType.getComponentType(), collection) : collection;
		  }
		  else if(Map.class.isAssignableFrom(requiredType)){
			  return readMap(reader, context);
		  }
		  else {
			  throw new PGException("Can't handle this class: "+requiredType);
		  }
	  }	

}
