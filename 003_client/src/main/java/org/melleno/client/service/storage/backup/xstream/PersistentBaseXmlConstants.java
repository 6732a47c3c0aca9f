/*
 * Gives the XML node names shared by the marshaler that writes persistentbase reference nodes and
 * the code that reads them back.
 */
package org.melleno.client.service.storage.backup.xstream;

public class PersistentBaseXmlConstants {
	
	    public static final String PersistentBaseNodeName = "persistentbase";
		public static final String UuidNodeName = "uuid"; 
		public static final String IdNodeName = "id";
		public static final String ClassNodeName = "class";
		public static final String NullNodeName = "null";
		public static final String EntryNodeName = "entry";
	

}
