/*
 * Eclipse Forms view that builds a fixed add-on store page: a three-column body with a category
 * link list on the left, a stack of add-on sections in the center and a top add-ons link list on
 * the right. createPartControl creates the ManagedForm and hands each link or add-on entry to
 * private helpers, which register SectionParts with the form and attach listeners. Spacing comes
 * from the constant groups below through static factories that turn each group into a GridLayout
 * or a TableWrapLayout. Add-on entries are hard-coded, and their call order is their top-to-bottom
 * order in the center pane.
 */
package org.melleno.client.ui.addonstore;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.ViewPart;
import org.melleno.client.ui.PGUI;

public class AddOnStoreView 
extends ViewPart {

	public static final String ID = "org.melleno.client.ui.addonstore.AddOnStoreView";
	
	/**
	 * One value feeds all four CLEAR margins, so changing it moves every edge of a clear layout at
	 * once.
	 */
	public static final int DEFAULT_CLEAR_MARGIN = 2;
	
	public static final int CLEAR_MARGIN_TOP = DEFAULT_CLEAR_MARGIN;
	public static final int CLEAR_MARGIN_BOTTOM = DEFAULT_CLEAR_MARGIN;
	public static final int CLEAR_MARGIN_LEFT = DEFAULT_CLEAR_MARGIN;
	public static final int CLEAR_MARGIN_RIGHT = DEFAULT_CLEAR_MARGIN;
	public static final int CLEAR_HORIZONTAL_SPACING = 0;
	public static final int CLEAR_VERTICAL_SPACING = 0;
	public static final int CLEAR_MARGIN_HEIGHT = 0;
	public static final int CLEAR_MARGIN_WIDTH = 0;
	
	/**
	 * Read by createFormBodyGridLayout and createFormTableWrapLayout; the MARGIN_HEIGHT and
	 * MARGIN_WIDTH entries only reach the GridLayout, since TableWrapLayout sets its edges solely
	 * through four per-side margins.
	 */
	public static final int FORM_BODY_MARGIN_TOP = 12;
	public static final int FORM_BODY_MARGIN_BOTTOM = 12;
	public static final int FORM_BODY_MARGIN_LEFT = 6;
	public static final int FORM_BODY_MARGIN_RIGHT = 6;
	public static final int FORM_BODY_HORIZONTAL_SPACING = 20;
	public static final int FORM_BODY_VERTICAL_SPACING = 17;
	public static final int FORM_BODY_MARGIN_HEIGHT = 0;
	public static final int FORM_BODY_MARGIN_WIDTH = 0;
	
	/**
	 * Zero edges add no inset beyond the body margins, while the 20 and 17 spacings separate cells
	 * within a pane.
	 */
	public static final int FORM_PANE_MARGIN_TOP = 0;
	public static final int FORM_PANE_MARGIN_BOTTOM = 0;
	public static final int FORM_PANE_MARGIN_LEFT = 0;
	public static final int FORM_PANE_MARGIN_RIGHT = 0;
	public static final int FORM_PANE_HORIZONTAL_SPACING = 20;
	public static final int FORM_PANE_VERTICAL_SPACING = 17;
	public static final int FORM_PANE_MARGIN_HEIGHT = 0;
	public static final int FORM_PANE_MARGIN_WIDTH = 0;
	
	/**
	 * Insets each section's content 5 pixels at top and bottom and 2 at left and right, with 5
	 * pixels between cells.
	 */
	public static final int SECTION_CLIENT_MARGIN_TOP = 5;
	public static final int SECTION_CLIENT_MARGIN_BOTTOM = 5;
	public static final int SECTION_CLIENT_MARGIN_LEFT = 2;
	public static final int SECTION_CLIENT_MARGIN_RIGHT = 2;
	public static final int SECTION_CLIENT_HORIZONTAL_SPACING = 5;
	public static final int SECTION_CLIENT_VERTICAL_SPACING = 5;
	public static final int SECTION_CLIENT_MARGIN_HEIGHT = 0;
	public static final int SECTION_CLIENT_MARGIN_WIDTH = 0;
	
	public static final int SECTION_HEADER_VERTICAL_SPACING = 6;
	
	@Override
	public void createPartControl(Composite parent) {
		// ManagedForm supplies both the toolkit and the scrolled form, and every section part
		// below is registered with it through addPart so the form manages those parts.
		final ManagedForm managedForm = new ManagedForm(parent);
		final FormToolkit toolkit = managedForm.getToolkit();
		final ScrolledForm scrolledForm = managedForm.getForm();
		scrolledForm.setText("melleno Add-ons");
		final Form form = scrolledForm.getForm();
		// decorateFormHeading takes the inner Form, which is why it is unwrapped from the
		// ScrolledForm first.
		toolkit.decorateFormHeading(form);
		
		final Composite body = form.getBody();
		// Three columns of unequal width receive the left, center and right panes in the order
		// they are created below; creating them in another order would move them to other columns.
		body.setLayout(createFormTableWrapLayout(false, 3));
		
		final Composite leftPane = toolkit.createComposite(body, SWT.NONE);
		leftPane.setLayout(createFormPaneTableWrapLayout(false, 1));
		// FILL_GRAB makes each pane fill its cell and take a share of extra width; with unequal
		// columns, widths still follow content.
		final TableWrapData leftPaneLayoutData = new TableWrapData(TableWrapData.FILL_GRAB);
		leftPane.setLayoutData(leftPaneLayoutData);
		
		final Composite centerPane = toolkit.createComposite(body, SWT.NONE);
		centerPane.setLayout(createFormPaneTableWrapLayout(false, 1));
		final TableWrapData centerPaneLayoutData = new TableWrapData(TableWrapData.FILL_GRAB);
		centerPane.setLayoutData(centerPaneLayoutData);
		
		final Composite rightPane = toolkit.createComposite(body, SWT.NONE);
		rightPane.setLayout(createFormPaneTableWrapLayout(false, 1));
		final TableWrapData rightPaneLayoutData = new TableWrapData(TableWrapData.FILL_GRAB);
		rightPane.setLayoutData(rightPaneLayoutData);
		
		// Each section is built the same way: create the part in its pane, title it, register it,
		// then create a client composite whose parent is the section and install it with
		// setClient, which requires the client to be a direct child of the section.
		final CategoriesPart categoriesPart = new CategoriesPart(leftPane, toolkit, ExpandableComposite.TITLE_BAR);
		categoriesPart.getSection().setText("Add-on categories");
		managedForm.addPart(categoriesPart);
		final Composite categoriesClient = toolkit.createComposite(categoriesPart.getSection());
		// One equal-width column, so each hyperlink sits on its own row.
		categoriesClient.setLayout(createSectionClientGridLayout(true, 1));
		categoriesPart.getSection().setClient(categoriesClient);
		addCategoryLink("Photo sharing", toolkit, categoriesClient);
		addCategoryLink("Photo adjustments", toolkit, categoriesClient);
		addCategoryLink("Photo management", toolkit, categoriesClient);
		
		// The center pane keeps the middle column even though it is filled last, because column
		// placement follows the order the pane composites were created, not when they get content.
		final TopAddOnsPart topAddOnsPart = new TopAddOnsPart(rightPane, toolkit, ExpandableComposite.TITLE_BAR);
		topAddOnsPart.getSection().setText("Top add-ons");
		managedForm.addPart(topAddOnsPart);
		final Composite topAddOnsClient = toolkit.createComposite(topAddOnsPart.getSection());
		topAddOnsClient.setLayout(createSectionClientGridLayout(true, 1));
		topAddOnsPart.getSection().setClient(topAddOnsClient);
		addTopAddOnLink("Flickr photo sharing", toolkit, topAddOnsClient);
		addTopAddOnLink("Facebook photo sharing", toolkit, topAddOnsClient);
		addTopAddOnLink("Watermark", toolkit, topAddOnsClient);
		addTopAddOnLink("Restore highlights", toolkit, topAddOnsClient);

		// Each call appends one section to the center pane; entries with a null logo path, from
		// "Exposure Warnings" on, get a one-column client with no image, and the price string is
		// shown as passed.
		addAddOn(
			"Flickr photo sharing", 
			"/flickr_logo.gif",
			managedForm, 
			toolkit, 
			centerPane, 
			"Free"
		);
		
		addAddOn(
			"Facebook photo sharing", 
			"/facebook_logo.gif",
			managedForm, 
			toolkit, 
			centerPane, 
			"Free"
		);
		
		addAddOn(
			"Exposure Warnings", 
			null,
			managedForm, 
			toolkit, 
			centerPane, 
			"$1.99"
		);
		
		addAddOn(
			"Restore Highlights", 
			null,
			managedForm, 
			toolkit, 
			centerPane, 
			"$1.99"
		);
		
		addAddOn(
			"Split Toning Balance", 
			null,
			managedForm, 
			toolkit, 
			centerPane, 
			"$1.99"
		);
		
		addAddOn(
			"Crop overlays", 
			null,
			managedForm, 
			toolkit, 
			centerPane, 
			"$0.99"
		);
		
		addAddOn(
			"Film grain", 
			null,
			managedForm, 
			toolkit, 
			centerPane, 
			"$2.99"
		);
		
		addAddOn(
			"Watermark", 
			null,
			managedForm, 
			toolkit, 
			centerPane, 
			"$4.99"
		);
		
		addAddOn(
			"Graduated filter", 
			null,
			managedForm, 
			toolkit, 
			centerPane, 
			"$2.99"
		);
		
	}
	
	/**
	 * Builds one add-on section in parent and registers it with managedForm; a non-null logoPath
	 * is loaded through PGUI and shown beside the text, and price is set in bold below the
	 * description.
	 */
	private void addAddOn(
		final String name,
		final String logoPath, 
		final ManagedForm managedForm,
		final FormToolkit toolkit, 
		final Composite parent,
		final String price
	) {
		final AddOnPart addOnPart = new AddOnPart(parent, toolkit, ExpandableComposite.TITLE_BAR);
		addOnPart.getSection().setText(name);
		managedForm.addPart(addOnPart);
		final Composite addOnClient = toolkit.createComposite(addOnPart.getSection());
		// With a logo the children fill two columns: row one is the logo label and the
		// description, and the button wraps to row two, first cell. Without a logo, description
		// and button each take a row.
		addOnClient.setLayout(createSectionClientTableWrapLayout(false, logoPath != null ? 2 : 1));
		final TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB);
		
		addOnClient.setLayoutData(layoutData);
		addOnPart.getSection().setClient(addOnClient);
		
		if (logoPath != null) {
			final CLabel logoLabel = new CLabel(addOnClient, SWT.NONE);
			logoLabel.setImage(PGUI.getInstance().createImage(logoPath));
		}
		
		// The second setText argument, parseTags true, makes the form, p and b tags render as
		// markup rather than as text; expandURLs false leaves URL-like text plain.
		final FormText priceLabel = toolkit.createFormText(addOnClient, true);
		// price is joined into the markup as is, so it must not contain markup-special characters
		// such as "<" or "&"; the values passed in createPartControl, like "$4.99", contain none.
		priceLabel.setText(
			"<form>" +
			    "<p>" +
			        "Lorem ipsum dolor sit amet, consectetuer adipiscing elit. Nullam justo " +
			        "neque, laoreet nec, pharetra vel, sagittis sit amet, est. Duis ut massa. " +
			        "Proin eget ante dapibus felis posuere laoreet. Sed eu magna vitae risus " +
			        "gravida molestie. Sed sagittis, elit eu dapibus gravida, lacus dolor " +
			        "tincidunt orci, ut suscipit massa erat eu lectus. " +
			        "Lorem ipsum dolor sit amet, consectetuer adipiscing elit. Nulla placerat. Pellentesque " +
			        "eu ipsum. Vestibulum ac lorem. Mauris eget justo non est pharetra accumsan. Mauris " +
			        "pretium. Nullam a purus. Suspendisse accumsan lorem id lorem. Sed et purus." +
			    "</p>" +
			    "<p>" +
			    	"Curabitur hendrerit pede sit amet orci. Aenean commodo diam eget felis. Duis " +
			        "laoreet. Vivamus non justo eget ligula varius luctus. Etiam sollicitudin " +
			        "commodo nunc. Fusce turpis pede, consectetuer ut, gravida sit amet, vulputate " +
			        "consectetuer, sapien. Suspendisse eu ante nec nulla imperdiet varius. Integer " +
			        "commodo. Morbi mi. Morbi sit amet arcu. Quisque pulvinar faucibus tellus. Nullam " +
			        "lobortis sem eu risus. Praesent nec nibh eget turpis ullamcorper adipiscing. " +
			        "Nullam purus. Curabitur eu nulla ac nulla ultrices iaculis." +
			    "</p>" +
			    "<p>" +
			    	"<b>" + price + "</b>" +
			    "</p>" +
			"</form>", 
			true, 
			false
		);
		
		// The button starts disabled with its label; its listener is given the button and
		// addOnClient so it can change the label and lay the client out again.
		final Button downloadButton = toolkit.createButton(addOnClient, "Coming soon...", SWT.PUSH);
		downloadButton.setEnabled(false);
		downloadButton.addSelectionListener(new DownloadButtonListener(this, downloadButton, addOnClient));
	}
	
	@Override
	public void setFocus() {
	}
	
	/**
	 * Adds one hyperlink to parent in the toolkit's title color and gives it its own
	 * CategoryLinkListener tied to this view.
	 */
	private void addCategoryLink(
		final String text, 
		final FormToolkit toolkit,
		final Composite parent
	) {
		final Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
		link.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		link.addHyperlinkListener(new CategoryLinkListener(this));
	}
	
	/**
	 * Same as addCategoryLink but attaches a TopAddOnLinkListener, so the two link lists have
	 * separate handlers.
	 */
	private void addTopAddOnLink(
		final String text, 
		final FormToolkit toolkit,
		final Composite parent
	) {
		final Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
		link.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		link.addHyperlinkListener(new TopAddOnLinkListener(this));
	}
	
	/**
	 * GridLayout version of the body layout with a fixed three unequal columns; since GridLayout
	 * adds marginHeight to marginTop, the zero height and width leave the top inset at 0 + 12 = 12
	 * pixels and the side insets at 6.
	 */
	public static GridLayout createFormBodyGridLayout() {
		final GridLayout layout = new GridLayout();
		layout.marginHeight = FORM_BODY_MARGIN_HEIGHT;
		layout.marginWidth = FORM_BODY_MARGIN_WIDTH;
		
		layout.marginTop = FORM_BODY_MARGIN_TOP;
		layout.marginBottom = FORM_BODY_MARGIN_BOTTOM;
		layout.marginLeft = FORM_BODY_MARGIN_LEFT;
		layout.marginRight = FORM_BODY_MARGIN_RIGHT;
		
		layout.horizontalSpacing = FORM_BODY_HORIZONTAL_SPACING;
		layout.verticalSpacing = FORM_BODY_VERTICAL_SPACING;
		
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = 3;
		
		return layout;
	}
	
	/**
	 * Single-column GridLayout with no edge inset and 17 pixels between stacked children.
	 */
	public static GridLayout createFormPaneGridLayout() {
		final GridLayout layout = new GridLayout();
		layout.marginHeight = FORM_PANE_MARGIN_HEIGHT;
		layout.marginWidth = FORM_PANE_MARGIN_WIDTH;
		
		layout.marginTop = FORM_PANE_MARGIN_TOP;
		layout.marginBottom = FORM_PANE_MARGIN_BOTTOM;
		layout.marginLeft = FORM_PANE_MARGIN_LEFT;
		layout.marginRight = FORM_PANE_MARGIN_RIGHT;
		
		layout.horizontalSpacing = FORM_PANE_HORIZONTAL_SPACING;
		layout.verticalSpacing = FORM_PANE_VERTICAL_SPACING;
		
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = 1;
		
		return layout;
	}
	
	/**
	 * GridLayout for section clients; the caller picks the column count and the equal-width flag,
	 * as createPartControl does with true and 1 for the link lists.
	 */
	public static GridLayout createSectionClientGridLayout(
		final boolean makeColumnsEqualWidth,
		final int numColumns
	) {
		final GridLayout layout = new GridLayout();
		layout.marginHeight = SECTION_CLIENT_MARGIN_HEIGHT;
		layout.marginWidth = SECTION_CLIENT_MARGIN_WIDTH;
		
		layout.marginTop = SECTION_CLIENT_MARGIN_TOP;
		layout.marginBottom = SECTION_CLIENT_MARGIN_BOTTOM;
		layout.marginLeft = SECTION_CLIENT_MARGIN_LEFT;
		layout.marginRight = SECTION_CLIENT_MARGIN_RIGHT;
		
		layout.horizontalSpacing = SECTION_CLIENT_HORIZONTAL_SPACING;
		layout.verticalSpacing = SECTION_CLIENT_VERTICAL_SPACING;
		

		layout.makeColumnsEqualWidth = makeColumnsEqualWidth;
		layout.numColumns = numColumns;
		
		return layout;
	}
	
	/**
	 * TableWrapLayout with a 2-pixel margin on every side and no gap between cells.
	 */
	public static TableWrapLayout createClearTableWrapLayout(
		final boolean makeColumnsEqualWidth,
		final int numColumns
	) {
		final TableWrapLayout layout = new TableWrapLayout();
		
		layout.topMargin = CLEAR_MARGIN_TOP;
		layout.bottomMargin = CLEAR_MARGIN_BOTTOM;
		layout.leftMargin = CLEAR_MARGIN_LEFT;
		layout.rightMargin = CLEAR_MARGIN_RIGHT;
		
		layout.horizontalSpacing = CLEAR_HORIZONTAL_SPACING;
		layout.verticalSpacing = CLEAR_VERTICAL_SPACING;
		

		layout.makeColumnsEqualWidth = makeColumnsEqualWidth;
		layout.numColumns = numColumns;
		
		return layout;
	}
	
	/**
	 * TableWrapLayout version of createSectionClientGridLayout, used by addAddOn with one or two
	 * columns depending on the logo.
	 */
	public static TableWrapLayout createSectionClientTableWrapLayout(
		final boolean makeColumnsEqualWidth,
		final int numColumns
	) {
		final TableWrapLayout layout = new TableWrapLayout();
		
		layout.topMargin = SECTION_CLIENT_MARGIN_TOP;
		layout.bottomMargin = SECTION_CLIENT_MARGIN_BOTTOM;
		layout.leftMargin = SECTION_CLIENT_MARGIN_LEFT;
		layout.rightMargin = SECTION_CLIENT_MARGIN_RIGHT;
		
		layout.horizontalSpacing = SECTION_CLIENT_HORIZONTAL_SPACING;
		layout.verticalSpacing = SECTION_CLIENT_VERTICAL_SPACING;
		

		layout.makeColumnsEqualWidth = makeColumnsEqualWidth;
		layout.numColumns = numColumns;
		
		return layout;
	}
	
	/**
	 * TableWrapLayout with the body margins and spacings, used for the form body with three
	 * columns.
	 */
	public static TableWrapLayout createFormTableWrapLayout(
		final boolean makeColumnsEqualWidth,
		final int numColumns
	) {
		final TableWrapLayout layout = new TableWrapLayout();
		
		layout.topMargin = FORM_BODY_MARGIN_TOP;
		layout.bottomMargin = FORM_BODY_MARGIN_BOTTOM;
		layout.leftMargin = FORM_BODY_MARGIN_LEFT;
		layout.rightMargin = FORM_BODY_MARGIN_RIGHT;
		
		layout.horizontalSpacing = FORM_BODY_HORIZONTAL_SPACING;
		layout.verticalSpacing = FORM_BODY_VERTICAL_SPACING;

		layout.makeColumnsEqualWidth = makeColumnsEqualWidth;
		layout.numColumns = numColumns;
		
		return layout;
	}
	
	/**
	 * TableWrapLayout used for each body pane, with zero margins and the pane spacings.
	 */
	public static TableWrapLayout createFormPaneTableWrapLayout(
		final boolean makeColumnsEqualWidth,
		final int numColumns
	) {
		final TableWrapLayout layout = new TableWrapLayout();
		
		layout.topMargin = FORM_PANE_MARGIN_TOP;
		layout.bottomMargin = FORM_PANE_MARGIN_BOTTOM;
		layout.leftMargin = FORM_PANE_MARGIN_LEFT;
		layout.rightMargin = FORM_PANE_MARGIN_RIGHT;
		
		layout.horizontalSpacing = FORM_PANE_HORIZONTAL_SPACING;
		layout.verticalSpacing = FORM_PANE_VERTICAL_SPACING;

		layout.makeColumnsEqualWidth = makeColumnsEqualWidth;
		layout.numColumns = numColumns;
		
		return layout;
	}

}
