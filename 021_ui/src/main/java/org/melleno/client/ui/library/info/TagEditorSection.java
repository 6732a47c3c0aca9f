/*
 * Shows and edits the keywords of the images in the current thumbnail selection. A workbench
 * selection change replaces the current selection and stops any running keyword load job. It then
 * either clears the tags widget or starts a new KeywordAggregator for the selected handles. Text
 * entry, clear-all and per-tag remove actions schedule add or remove jobs for the whole selection,
 * each built with the same scheduling rule key. Keyword model deltas are re-posted to the UI
 * thread and merged into the widget's current keyword set. The constructor registers the section
 * with the selection service and the model; dispose unregisters it and frees the link color.
 */
package org.melleno.client.ui.library.info;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.jobs.AddKeywordsToImagesJob;
import org.melleno.client.jobs.RemoveKeywordsFromImagesJob;
import org.melleno.client.jobs.SequentialSchedulingRule;
import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.ImageKeywordModelDelta;
import org.melleno.client.model.image.keyword.ImageKeywordModelDelta$KeywordChange;
import org.melleno.client.model.image.keyword.ImageKeywordParser;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.infrastructure.util.SelectionUtil;
import org.melleno.client.ui.infrastructure.viewsection.AbstractViewSection;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.infrastructure.widgets.HoverWidget;
import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidget;
import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidgetSection;
import org.melleno.client.ui.infrastructure.widgets.tag.ImageKeywordDisplayNode;
import org.melleno.client.ui.infrastructure.widgets.tag.TagsWidget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagEditorSection extends AbstractViewSection implements ISelectionListener, IModelChangeListener
{
	Logger logger = LoggerFactory.getLogger(getClass());

	private Composite linkComposite;
	Hyperlink addTagLink;
	HoverWidget clearAllButton;
	/**
	 * Allocated in createSectionControl for the link text and released in dispose, because an SWT
	 * Color holds a native resource.
	 */
	private Color linkColor;
	/**
	 * Starts hidden and sits on the same row position as the link; updateVisibility and
	 * showTagEntry switch between the two.
	 */
	Text keywordText;
	/**
	 * The keywords in this widget are the base set that applyModelDelta, displayKeywords and the
	 * remove methods compare against or edit.
	 */
	TagsWidget tagsWidget;

	//The selection that applies to this section specifically.
	IThumbnailPartSelection selection;

	//Loads the keywords for the selected images.
	private KeywordAggregator keywordLoadJob;
	
	/**
	 * Set and cleared only together with keywordLoadJob, so it belongs to the running job, if
	 * there is one.
	 */
	private KeywordsConsumer keywordsCallback;
	
	ModelDeltaProcessor modelDeltaProcessor = new ModelDeltaProcessor();

	/**
	 * Splits one raw entry into keyword strings for addKeywords.
	 */
	ImageKeywordParser keywordParser = new ImageKeywordParser();

	private static final String EMPTY = "";

	/**
	 * Because this key is static, every add and remove job from any instance gets a
	 * SequentialSchedulingRule built from the same key.
	 */
	static String schedulingRuleKey = TagEditorSection.class.toString();
	


	public TagEditorSection(IViewSite viewSite, Composite parent)
	{
		super(viewSite);
		createSectionControl(parent);
	}

	/**
	 * Lays out a top row inside linkComposite, holding the link, the clear button and the hidden
	 * text field, above a tags widget that fills the rest of the section. Listeners are registered
	 * last. The final updateVisibility then hides all three entry controls, because selection is
	 * still null when this runs from the constructor.
	 */
	protected void createSectionControl(Composite parent)
	{
		this.sectionComposite = new BorderedComposite(parent, SWT.NONE, 14, defaultBorderColor);
		FormLayout formLayout = new FormLayout();
		formLayout.marginBottom = 4;
		formLayout.marginRight = 4;
		formLayout.marginTop = 4;
		formLayout.marginLeft = 4;
		formLayout.spacing = 5;
		this.sectionComposite.setLayout(formLayout);

		// Composite to hold the link.
		this.linkComposite = new Composite(this.sectionComposite, SWT.NONE);

		FormLayout linkCompositeLayout = new FormLayout();
		this.linkComposite.setLayout(linkCompositeLayout);
		FormData formData = new FormData();
		formData.top = new FormAttachment(this.sectionComposite);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		this.linkComposite.setLayoutData(formData);

		this.addTagLink = new Hyperlink(this.linkComposite, SWT.NONE);
		this.addTagLink.setText("Add tags");
		this.addTagLink.setUnderlined(true);

		this.linkColor = new Color(parent.getDisplay(), 80, 80, 80);
		this.addTagLink.setForeground(this.linkColor);
		formData = new FormData();
		// Uses the same top attachment as keywordText below, so the text field appears where the
		// link was; updateVisibility never leaves both of them visible.
		formData.top = new FormAttachment(this.linkComposite, formLayout.marginTop);
		formData.left = new FormAttachment(0);
		this.addTagLink.setLayoutData(formData);
		this.addTagLink.addHyperlinkListener(new AddTagLinkListener(this));
		
		//Clear all button: 
		this.clearAllButton = new HoverWidget(this.linkComposite);
		this.clearAllButton.setToolTipText("Clear all tags");
		formData = new FormData();
		formData.top = new FormAttachment(this.linkComposite, 5);
		formData.right = new FormAttachment(100);
		clearAllButton.setLayoutData(formData);
		clearAllButton.addSelectionListener(new ClearTagsListener(this));
		
		this.keywordText = new Text(this.linkComposite, SWT.BORDER);
		
		this.keywordText.setEditable(true);
		this.keywordText.setVisible(false);
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(this.linkComposite, formLayout.marginTop);
		this.keywordText.setLayoutData(formData);
		// Enter and Escape are handled in handleEntryKey; losing focus reruns updateVisibility,
		// which hides the field if it is left empty.
		this.keywordText.addKeyListener(new TagEntryKeyListener(this));
		this.keywordText.addMouseListener(new TagEntryMouseListener(this));
		this.keywordText.addFocusListener(new TagEntryFocusListener(this));

		// Displays the tags of the selected images.
		this.tagsWidget = new TagsWidget(this.sectionComposite);
		this.tagsWidget.addListener(new TagRemoveListener(this));
		formData = new FormData();
		formData.left = new FormAttachment(0);
		// A control attachment on the top edge places the widget under linkComposite, and the
		// left, right and bottom attachments stretch it over the remaining area.
		formData.top = new FormAttachment(this.linkComposite);
		formData.right = new FormAttachment(100);
		formData.bottom = new FormAttachment(100);
		this.tagsWidget.setLayoutData(formData);

		//Add the selection listener
		SelectionUtil.addSelectionListener(getViewSite(), this);

		//Add the model change listener
		PGCore.getInstance().getModel().addChangeListener(this);

		// Only turn on the the "Add tag"link if the selection is not empty.
		updateVisibility();
	}

	/**
	 * Unregisters from the model and the selection service before stopping the load job, so no new
	 * deltas or selections arrive after disposal.
	 */
	@Override
	public void dispose()
	{
		//Remove the model change listener
		PGCore.getInstance().getModel().removeChangeListener(this);
		SelectionUtil.removeSelectionListener(getViewSite(), this);
		if(this.keywordLoadJob != null)
			this.keywordLoadJob.requestStop();
		if (this.linkColor != null)
			this.linkColor.dispose();
	}

	private void reloadKeywords()
	{
		if (this.keywordLoadJob != null){
			this.keywordLoadJob.requestStop();
			this.keywordLoadJob = null;
			this.keywordsCallback = null;
		}
		if(this.selection == null || this.selection.isEmpty())
			displayKeywords(new HashSet<ImageKeywordDisplayNode>());
		else {
			IImageHandle[] handles = this.selection.toArrayTyped();
			this.keywordsCallback = new UiKeywordListener(this);
			this.keywordLoadJob = new KeywordAggregator(handles, this.keywordsCallback);
			this.keywordLoadJob.start();
		}
	}

	//ISelectionListener method
	public void selectionChanged(IWorkbenchPart part, ISelection newSelection) {
		//Ignore selections made by this section itself.
		if(part == this || newSelection == null){
			return;
		}
		if (newSelection instanceof IThumbnailPartSelection) {
			// If an equal selection is published again, the method returns here and touches
			// neither the load job nor the visibility of the controls.
			if(newSelection.equals(this.selection)){
				return;
			}
			this.selection = (IThumbnailPartSelection) newSelection;
			
			//Load the keywords for the new selection.
			if (this.keywordLoadJob != null){
				// The running job is asked to stop, and both references are dropped before any new
				// job is created.
				this.keywordLoadJob.requestStop();
				this.keywordLoadJob = null;
				this.keywordsCallback = null;
			}
			// this.selection cannot be null after the instanceof check, so only the empty case
			// applies here; an empty selection clears the widget at once without starting a job.
			if(this.selection == null || this.selection.isEmpty())
				displayKeywords(new HashSet<ImageKeywordDisplayNode>());
			else {
				IImageHandle[] handles = this.selection.toArrayTyped();
				this.keywordsCallback = new UiKeywordListener(this);
				this.keywordLoadJob = new KeywordAggregator(handles, this.keywordsCallback);
				this.keywordLoadJob.start();

			}
			// Only turn on the the "Add tag"link if the selection is not empty.
			updateVisibility();
		}
	}

	//IModelChangeListener implementation
	public void onModelChanged(final IModelDelta delta)
	{
		//Ignore deltas that aren't keyword changes.
		if(!this.modelDeltaProcessor.isImageKeywordModelDelta(delta)){
			return;
		}
		
		//Apply the delta on the UI thread
		PGUI.getInstance().asyncExec(new ModelDeltaRunnable(this, delta));
	}
	/**
	 * Precondition: selection is non-null, which applyModelDelta checks first. Example: a
	 * decorated handle wrapping database image 7, a plain database handle for image 9 and a handle
	 * of some other kind give {7, 9}. Deltas for images outside this set are ignored.
	 */
	private Set getSelectedImageIds(){
		//Create a Set of image ids in the current selection,
		//accounting for decorated image handles.
		Set imageIds = new HashSet();
		for(IImageHandle handle : selection.toArrayTyped()){
			//Use the underlying handle of a decorated handle.
			if(handle instanceof IDecoratedImageHandle){
				// Only one level of decoration is unwrapped.
				handle = ((IDecoratedImageHandle)handle).getImageHandle();
			}
			
			//Only database handles have an image id.
			if(handle instanceof DbImageHandle){
				DbImageHandle imageHandle = (DbImageHandle)handle;
				imageIds.add(imageHandle.getImageId());
			}
		}
		return imageIds;
	}

	//Update the keyword display with the given delta
	void applyModelDelta(IModelDelta delta) {
		//If there is no image selection, then there isn't anything to do.
		if(this.selection == null || this.selection.size() == 0){
			return;
		}
		
		Set imageIds = getSelectedImageIds();
		
		//Get the current widget model
		Set<ImageKeywordDisplayNode> model = new HashSet<ImageKeywordDisplayNode>(this.tagsWidget.getImageKeywords());

		// Flags value to indicate if the model should be redisplayed.
		boolean modelChanged = false;
		
		//Go through each image keyword change delta and determine if it should be applied.
		List<ImageKeywordModelDelta> keywordDeltas = this.modelDeltaProcessor.getImageKeywordModelDeltas(delta);
		for(ImageKeywordModelDelta modelDelta : keywordDeltas){
			String keyword = modelDelta.getKeywordName();
			// A delta without an affected image gets a null id and is skipped just below.
			Long imageId = (modelDelta.getAffectedImage() != null) ? Long.valueOf(modelDelta.getAffectedImage().getId()) : null;
			
			//Skip invalid deltas.
			if(keyword == null || imageId == null){
				continue;
			}
			
			//Ignore deltas that don't affect the current handles.
			if(!imageIds.contains(imageId)){
				continue;
			}
			
			//This delta matches the current selection.
			ImageKeywordModelDelta$KeywordChange whichChange = modelDelta.getWhichChange();
			// Change kinds other than the three tested here leave the model unchanged.
			if(whichChange == ImageKeywordModelDelta$KeywordChange.AddKeywordToImage){
				// Set semantics make a keyword that is already shown a no-op, so modelChanged
				// becomes true only on a real change. Example: with image 7 selected and [sky]
				// shown, adding "sea" to 7 and removing "sky" from 7 gives [sea] and sets
				// modelChanged to true.
				modelChanged |= model.add(new ImageKeywordDisplayNode(keyword, true));
			}
			else if(whichChange == ImageKeywordModelDelta$KeywordChange.RemoveKeywordFromImage ||
					whichChange == ImageKeywordModelDelta$KeywordChange.DeleteKeyword){
				modelChanged |= model.remove(new ImageKeywordDisplayNode(keyword, false));
			}
		}
		
		//Apply any changes to the widget model
		if(!modelChanged){
			return;
		}
		
		displayKeywords(model);
	}

	/**
	 * The comparison is done as sets, so widget order does not matter: passing {sky, sea} while
	 * [sea, sky] is shown does nothing. Otherwise the nodes are sorted by keyword, set on the
	 * widget, and the enclosing accordion is laid out again. The parent of the section composite
	 * must be an AccordionWidgetSection, or the cast below throws ClassCastException.
	 */
	void displayKeywords(Set<ImageKeywordDisplayNode> keywords)
	{
		//Don't bother to refresh the display if the keywords are unchanged.
		Set<ImageKeywordDisplayNode> existingKeywords = new HashSet<ImageKeywordDisplayNode>(this.tagsWidget.getImageKeywords());
		if(existingKeywords.equals(keywords)){
			return;
		}
		
		this.logger.trace("Displaying {} keyword names.", Integer.valueOf(keywords.size()));
		List<ImageKeywordDisplayNode> displayList = new ArrayList<ImageKeywordDisplayNode>(keywords);
		Collections.sort(displayList, new KeywordNodeComparator(this));
		this.tagsWidget.setImageKeywords(displayList);

		AccordionWidgetSection section = (AccordionWidgetSection) this.sectionComposite.getParent();
		AccordionWidget accordion = section.getAccordionWidget();
		// Passing true for both changed and all recomputes every descendant for the new tag count,
		// and the scrollbar is then updated to the new size.
		accordion.layout(true, true);
		accordion.updateScrollbar();
	}
	
	/**
	 * There are three states. With no selection or an empty one, everything is hidden. A visible
	 * field whose text passes PGStringUtility.isNonEmptyString stays shown on its own. In every
	 * other case the link and clear button return and the field is hidden. isVisible also requires
	 * every ancestor to be visible.
	 */
	final void updateVisibility()
	{
		if(this.selection == null || this.selection.isEmpty()){
			this.keywordText.setVisible(false);
			this.addTagLink.setVisible(false);
			this.clearAllButton.setVisible(false);
		} else if(this.keywordText.isVisible() && PGStringUtility.isNonEmptyString(this.keywordText.getText())){
			this.keywordText.setVisible(true);
			this.addTagLink.setVisible(false);
			this.clearAllButton.setVisible(false);
		} else {
			this.keywordText.setVisible(false);
			this.addTagLink.setVisible(true);
			this.clearAllButton.setVisible(true);
		}
	}

	/**
	 * Does nothing when the selection is empty or the entry is blank. If the parser returns at
	 * least one keyword, one job adds all of them to every selected image. Unlike the remove
	 * paths, nothing is added to the widget here.
	 */
	private void addKeywords(String entry)
	{
		if(this.selection == null || this.selection.isEmpty()){
			return;
		}

		if(entry != null && entry.trim().length() != 0){
			String[] keywords = this.keywordParser.getKeywords(entry);
			if(keywords != null && keywords.length != 0) {
				AddKeywordsToImagesJob job = new AddKeywordsToImagesJob(this.selection.toArrayTyped(), keywords);
				job.setRule(new SequentialSchedulingRule(schedulingRuleKey));
				job.scheduleWithTracking();
			}

		}
	}

	/**
	 * The first activation shows an empty, focused field. Activating again while the field is
	 * shown keeps its text and selects all of it, so typing replaces it. getVisible checks only
	 * the field's own flag.
	 */
	public final void showTagEntry() {
		//Show the image keyword text entry, or select its text if already shown
		this.addTagLink.setVisible(false);
		this.clearAllButton.setVisible(false);
		if(!this.keywordText.getVisible()){
			this.keywordText.setVisible(true);
			this.keywordText.setText(EMPTY);
			this.keywordText.setFocus();
			return;
		}
		this.keywordText.setFocus();
		this.keywordText.selectAll();
	}

	/**
	 * The text is read from the event's widget, which is keywordText, since this listener is
	 * attached only there. Enter submits the whole text, then clears the field and keeps focus for
	 * the next entry. Escape hides the field without submitting and leaves its text in place.
	 * Other keys are not handled here.
	 */
	void handleEntryKey(KeyEvent keyEvent) {
		Text widget = (Text)keyEvent.widget;

		if (keyEvent.character == '\r') {
			String entry = widget.getText();

			this.logger.debug("Entered keyword is : " + entry);

			addKeywords(entry);

			this.keywordText.setText(EMPTY);
			this.keywordText.setFocus();
		} else if(keyEvent.character == SWT.ESC){
			//Hide the text entry and show the link again
			this.keywordText.setVisible(false);
			this.addTagLink.setVisible(true);
			this.clearAllButton.setVisible(true);
		}
	}

	/**
	 * The display is cleared before the job is scheduled, so the tags disappear at once. The job
	 * then removes each listed keyword from all selected images. Example: shown [sea, sky] gives
	 * the names {"sea", "sky"} for one RemoveKeywordsFromImagesJob.
	 */
	void removeAllKeywords() {
		if(this.selection == null || this.selection.isEmpty()){
			return;
		}

		//Return immediately if there are no keywords to remove.
		List<ImageKeywordDisplayNode> list = this.tagsWidget.getImageKeywords();
		// An empty display schedules no job.
		if (list.size() == 0)
			return;

		this.displayKeywords(new HashSet<ImageKeywordDisplayNode>());

		String[] keywordsToRemove = new String[list.size()];
		int i = 0;
		for (ImageKeywordDisplayNode node : list){
			keywordsToRemove[i++] = node.getKeyword();
		}
		RemoveKeywordsFromImagesJob job = new RemoveKeywordsFromImagesJob(this.selection.toArrayTyped(),
				keywordsToRemove);
		job.setRule(new SequentialSchedulingRule(schedulingRuleKey));
		job.scheduleWithTracking();
	}

	/**
	 * Drops the tag from the display at once if it is shown. It then always schedules a removal
	 * job for the whole selection, even when the tag was not displayed.
	 */
	void removeKeyword(String keyword) {
		if(this.selection == null || this.selection.isEmpty()){
			return;
		}

		Set<ImageKeywordDisplayNode> existing = new HashSet<ImageKeywordDisplayNode>(this.tagsWidget.getImageKeywords());
		boolean removed = existing.remove(new ImageKeywordDisplayNode(keyword, false));
		if(removed){
			this.displayKeywords(existing);
		}
		
		RemoveKeywordsFromImagesJob job = new RemoveKeywordsFromImagesJob(this.selection.toArrayTyped(),
				new String[] {keyword});

		job.setRule(new SequentialSchedulingRule(schedulingRuleKey));
		job.scheduleWithTracking();
	}

}
