/*
 * Writes a PersistentBase to XStream as a small reference node holding only its class name, id and
 * uuid, and rebuilds a bare instance from such a node. marshal and unmarshal must agree on child
 * order: class, then id, then uuid, because unmarshal reads the children by position, not by name.
 * Proxy suffixes are cut from class names before writing, so the class can later be loaded by name
 * and built through its no-argument constructor.
 */
package org.melleno.client.service.storage.backup.xstream;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.melleno.client.common.PGException;
import org.melleno.client.model.persistence.PersistentBase;

public class PersistentBaseMarshaler {

	  public void marshal(PersistentBase pb, HierarchicalStreamWriter writer,
	      MarshallingContext context) {
		  // getCanonicalName returns null for anonymous and local classes, so those are rejected
		  // here rather than written with no class name.
		  String className = pb.getClass().getCanonicalName();
		  if(className == null) throw new PGException("Cannot serialize anonymous classes: "+pb);
		  className = getClassNameWithoutCGLibAndJavassist(className);
		  writer.startNode(PersistentBaseXmlConstants.PersistentBaseNodeName);
		  writer.startNode(PersistentBaseXmlConstants.ClassNodeName);
		  writer.setValue(className);
		  writer.endNode();
		  
		  writer.startNode(PersistentBaseXmlConstants.IdNodeName);
		  writer.setValue(Long.toString(pb.getId()));
		  writer.endNode();
		  
		  writer.startNode(PersistentBaseXmlConstants.UuidNodeName);
		  writer.setValue(pb.getUuid());
		  writer.endNode();
		  
		  // Closes the outer persistentbase node; every startNode above is matched by an endNode.
		  writer.endNode();
		  }
	  
	  public Class<?> classForName(String className){
			try{
				// A ClassNotFoundException or linkage error is wrapped in PGException, so callers
				// see one exception type.
				return Class.forName(className);
			} catch(Exception e){
				throw new PGException(e);
			}
		}
		
		public <T> T createInstance(String className, Class<T> parentCls){
			Class<?> cls = classForName(className);
			// Rejects a class that loads but is not a subtype of parentCls, before any instance is
			// made.
			if(cls == null || parentCls.isAssignableFrom(cls) == false){
				throw new PGException("Class named: "+className+" is not a "+parentCls+" but was a: "+cls);
			}
			T instance = (T)createInstance(cls);
			return instance;
		}
		
		public Object createInstance(Class<?> cls){
			try{
				// Needs an accessible no-argument constructor; failures from newInstance are
				// wrapped in PGException.
				Object instance = cls.newInstance();
				return instance;
			} catch(Exception e){
					throw new PGException(e);
			}
		}
	
		
	 public String getClassNameWithoutCGLibAndJavassist(String className){
		 if(className != null){
			 int idx = -1;
			 // Cuts at the first marker, so "a.B$$EnhancerByCGLIB$$1f" becomes "a.B"; a marker at
			 // index 0 is left alone because the test needs idx > 0.
			 if((idx = className.indexOf("$$EnhancerByCGLIB$$")) > 0){
				className = className.substring(0, idx); 
			 }
			 else if((idx = className.indexOf("_$$_javassist_")) > 0){
				 className = className.substring(0, idx); 
			 }
		 }
		 return className;
	 }

	 
	 public PersistentBase unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context){

			// The reader must already be on the persistentbase node; its first child is taken as
			// the class name.
			reader.moveDown();
			String className = reader.getValue();
			reader.moveUp();
			
			PersistentBase m = createInstance(className, PersistentBase.class);
			if (reader.hasMoreChildren()) {
				reader.moveDown();
				String idStr = reader.getValue();
				reader.moveUp();
				// A non-numeric id throws NumberFormatException from parseLong, which is not
				// wrapped.
				m.setId(Long.parseLong(idStr));
				
				if (reader.hasMoreChildren()) {
					reader.moveDown();
					
					String uuid = reader.getValue();
					reader.moveUp();
					
					m.setUuid(uuid);
					
					return m;
				}
				else{
					throw new PGException("Missing entity: uuid");
				}
			}
			else{
				throw new PGException("Missing entity: id");
			}

		}
	 
	  /**
	   * The reader starts on the element of the converted value, and the persistentbase node sits
	   * one level below it. Moving down first and back up afterwards leaves the reader where
	   * XStream expects.
	   */
	  public PersistentBase unmarshalWithMoveDown(HierarchicalStreamReader reader, UnmarshallingContext context) {
		  reader.moveDown();
		  PersistentBase e = unmarshal(reader, context);
		  reader.moveUp();
		  return e;
	  }
}
