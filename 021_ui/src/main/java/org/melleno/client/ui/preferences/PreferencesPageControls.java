/*
 * Provides a preference field editor that lists accounts in a single-selection SWT List, with a
 * column of links beside it. The four links are Add, Remove, Clear and Refresh. Subclasses supply
 * onAddAccount, onRemoveAccount and listAccounts. The list and all four links report to one lazily
 * created ButtonSelectionListener. onAccountsChanged keeps the Remove link enabled only while an
 * entry is selected. The static accessors let ButtonSelectionListener and the dispose listeners
 * call the private methods and replace the control references.
 */
package org.melleno.client.ui.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;

/**
 * A field editor holding a list of accounts: the list, and beside it the links to add, remove,
 * clear and refresh its entries. The subclass decides how the entries are stored and where the
 * accounts come from.
 */
public abstract class PreferencesPageControls extends FieldEditor
{
  List accountsField;
  Link addAccountLink;
  Link removeAccountLink;
  Link clearLink;
  Link refreshLink;
  private Composite linkBox;
  private SelectionListener selectionListener;

  protected PreferencesPageControls(String name, String labelText, Composite parent)
  {
    // init stores the name and label text before createControl, which builds the label from them.
    init(name, labelText);
    // In JFace, createControl sets a grid on the parent with getNumberOfControls columns and calls
    // doFillIntoGrid. The controls therefore exist only after this returns.
    createControl(parent);
  }

  abstract void onAddAccount();

  abstract void onRemoveAccount();

  /**
   * @return the entries of all accounts the account services know of.
   */
  abstract String[] listAccounts();

  final void onAccountsChanged()
  {
    // The Remove link is null before doFillIntoGrid has run, or after setRemoveAccountLink has set
    // it to null.
    if (this.removeAccountLink != null)
    {
      // getSelectionIndex is -1 when nothing is selected, which disables Remove.
      this.removeAccountLink.setEnabled(this.accountsField.getSelectionIndex() >= 0);
    }
  }

  private void clearAccounts()
  {
    this.accountsField.removeAll();
    // Removing all items also removes the selection, so the Remove state is recomputed.
    onAccountsChanged();
  }

  private void refreshAccounts()
  {
    // The entries are replaced with the subclass's current list, and the Remove state is then
    // updated to match the new selection.
    this.accountsField.setItems(listAccounts());
    onAccountsChanged();
  }

  /**
   * The label takes a whole row, and the list leaves one column for the links. For example, with 3
   * columns the label spans 3 and the list spans 2.
   */
  protected void adjustForNumColumns(int numColumns)
  {
    ((GridData) getLabelControl().getLayoutData()).horizontalSpan = numColumns;
    ((GridData) this.accountsField.getLayoutData()).horizontalSpan = numColumns - 1;
  }

  protected void doFillIntoGrid(Composite parent, int numColumns)
  {
    Control label = getLabelControl(parent);
    GridData gd = new GridData();
    gd.horizontalSpan = numColumns;
    label.setLayoutData(gd);

    // SINGLE allows at most one selected entry, which is what the selection index check assumes.
    this.accountsField = new List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
    this.accountsField.setFont(parent.getFont());
    this.accountsField.addSelectionListener(getSelectionListener());
    this.accountsField.addDisposeListener(new PageReferenceClearer(this));
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.verticalAlignment = GridData.FILL;
    gd.horizontalSpan = numColumns - 1;
    gd.grabExcessHorizontalSpace = true;
    this.accountsField.setLayoutData(gd);

    this.linkBox = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    this.linkBox.setLayout(layout);
    this.addAccountLink = createLink(this.linkBox, "Add...");
    this.removeAccountLink = createLink(this.linkBox, "Remove");
    this.clearLink = createLink(this.linkBox, "Clear");
    this.refreshLink = createLink(this.linkBox, "Refresh");
    this.linkBox.addDisposeListener(new PageFieldsClearer(this));
    this.linkBox.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    // The list starts empty, so Remove starts disabled.
    onAccountsChanged();
  }

  private Link createLink(Composite parent, String text)
  {
    Link link = new Link(parent, SWT.NONE);
    // Wrapping the text in an anchor makes the Link show it as a clickable hyperlink whose click
    // raises a selection event.
    link.setText("<a>" + text + "</a>");
    link.setFont(parent.getFont());
    link.addSelectionListener(getSelectionListener());
    return link;
  }

  private SelectionListener getSelectionListener()
  {
    // Created once, so the list and every link share the same listener instance.
    if (this.selectionListener == null)
    {
      this.selectionListener = new ButtonSelectionListener(this);
    }
    return this.selectionListener;
  }

  public int getNumberOfControls()
  {
    // The two columns are the list and the link box; the label sits on its own row spanning both.
    return 2;
  }

  public void setFocus()
  {
    if (this.accountsField != null)
    {
      this.accountsField.setFocus();
    }
  }

  public void setEnabled(boolean enabled, Composite parent)
  {
    // The base class handles the label, and the list and links are switched after it; this
    // requires doFillIntoGrid to have run.
    super.setEnabled(enabled, parent);
    this.accountsField.setEnabled(enabled);
    this.addAccountLink.setEnabled(enabled);
    this.removeAccountLink.setEnabled(enabled);
    this.clearLink.setEnabled(enabled);
    this.refreshLink.setEnabled(enabled);
  }

  // Accessors of the private members, for ButtonSelectionListener and PageFieldsClearer.

  static void clearAccounts(PreferencesPageControls page)
  {
    page.clearAccounts();
  }

  static void refreshAccounts(PreferencesPageControls page)
  {
    page.refreshAccounts();
  }

  static void setAddAccountLink(PreferencesPageControls page, Link link)
  {
    page.addAccountLink = link;
  }

  static void setRemoveAccountLink(PreferencesPageControls page, Link link)
  {
    page.removeAccountLink = link;
  }

  static void setClearLink(PreferencesPageControls page, Link link)
  {
    page.clearLink = link;
  }

  static void setRefreshLink(PreferencesPageControls page, Link link)
  {
    page.refreshLink = link;
  }

  static void setLinkBox(PreferencesPageControls page, Composite box)
  {
    page.linkBox = box;
  }
}
