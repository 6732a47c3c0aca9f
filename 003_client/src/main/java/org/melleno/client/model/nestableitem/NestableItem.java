/*
 * Keeps an in-memory tree node with a name, an icon, a folder flag, a parent link and an ordered
 * set of child nodes. Linking goes through setParentItem, which accepts only a folder parent and
 * also registers the child in that parent's set. addSubItem and removeSubItem change only the
 * parent's set and leave the child's parent link as it is.
 */
package org.melleno.client.model.nestableitem;

import java.util.LinkedHashSet;

import org.eclipse.swt.graphics.Image;
import org.melleno.client.common.PGException;
import org.melleno.client.model.netstableitem.INestableItem;
import org.melleno.client.model.netstableitem.INestableItemFilter;

public class NestableItem implements INestableItem {

	private String name;
	private Image icon;
	private boolean folder;
	/**
	 * LinkedHashSet keeps children in insertion order and ignores an item added twice. Because
	 * NestableItem does not override equals, "twice" means the same instance.
	 */
	private final LinkedHashSet<INestableItem> subItems = new LinkedHashSet<INestableItem>();
	private INestableItem parentItem;

	public NestableItem(final String name) {
		this.name = name;
	}
	
	public NestableItem(final String name, final boolean folder) {
		this.name = name;
		this.folder = folder;
	}
	
	/**
	 * The parent must already be a folder, or setParentItem throws a PGException. The new item is
	 * then added to the parent's sub items.
	 */
	public NestableItem(final NestableItem parentItem, final String name) {
		this.name = name;
		setParentItem(parentItem);
	}
	
	/**
	 * The folder flag of this item is set only after linking, because setParentItem checks only
	 * the parent's flag.
	 */
	public NestableItem(final NestableItem parentItem, final String name, final boolean folder) {
		this(parentItem, name);
		this.folder = folder;
	}
	
	public Image getIcon() {
		return this.icon;
	}
	
	public void setIcon(final Image icon) {
		this.icon = icon;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(final String name) {
		this.name = name;
	}

	public String getFullPath() {
		throw new PGException("Not implemented.");
	}

	public boolean isFolder() {
		return this.folder;
	}
	
	public void setFolder(final boolean folder) {
		this.folder = folder;
	}
	
	public INestableItem[] getSubItems() {
		return getSubItems(null);
	}
	
	// the filter is not applied; all sub items are returned
	public INestableItem[] getSubItems(final INestableItemFilter filter) {
		return this.subItems.toArray(new INestableItem[0]);
	}
	
	public void addSubItem(INestableItem subItem) {
		this.subItems.add(subItem);
	}
	
	public void removeSubItem(INestableItem subItem) {
		this.subItems.remove(subItem);
	}

	public INestableItem getParentItem() {
		return this.parentItem;
	}
	
	/**
	 * A null parent fails with a NullPointerException at isFolder, before any field changes.
	 */
	public void setParentItem(final NestableItem parentItem) {
		if (!parentItem.isFolder()) {
			throw new PGException("Cannot add an item to a non-folder parent item: " + parentItem);
		}
		this.parentItem = parentItem;
		parentItem.addSubItem(this);
	}

}
