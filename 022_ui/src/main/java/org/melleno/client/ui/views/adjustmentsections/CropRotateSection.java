/*
 * Builds the Crop & Rotate panel: a top row of tool toggles and rotate buttons, and beneath it a
 * container of per-tool panels. The crop/level toggle is always built; clone and burn/dodge
 * toggles appear only when their add-ons are enabled. Toggles are recorded in toggleWidgets and
 * the tool panels in subSectionsByMode, both keyed by EditTool, so listeners and the layout can
 * find the widget or panel for a tool. The constructor must create the ControlsBuilder before
 * building controls, because building ends by asking the builder to disable the buttons. Only
 * after that does it register for editor mode changes.
 */
package org.melleno.client.ui.views.adjustmentsections;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.melleno.client.PGRuntime;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.infrastructure.widgets.MultiButtonWidget;
import org.melleno.client.ui.infrastructure.widgets.ToggleButtonWidget;
import org.melleno.client.ui.infrastructure.widgets.ToggleButtonWidget$Spec;
import org.melleno.client.ui.views.AbstractImageEditorViewSection;
import org.melleno.client.ui.views.AdjustmentControlsView;

public final class CropRotateSection extends AbstractImageEditorViewSection
{

    /**
     * Created in the constructor before any controls exist; createSectionControl depends on it
     * being non-null.
     */
    ControlsBuilder builder = null;
    
    /**
     * Holds only the toggles actually built: crop/level always, clone and burn/dodge only when
     * their add-on is enabled, so a lookup for a disabled tool returns null.
     */
    HashMap<EditTool, ToggleButtonWidget> toggleWidgets = new HashMap<EditTool, ToggleButtonWidget>();
    /**
     * Raw map from EditTool to the tool's AbstractImageEditorViewSection; readers must cast values
     * back to a section.
     */
    HashMap subSectionsByMode = new HashMap();

    ToggleButtonWidget cropLevelToggle;
    /**
     * Stays null when the clone add-on is disabled.
     */
    ToggleButtonWidget cloneBrushToggle;
    /**
     * Stays null when the burn/dodge add-on is disabled.
     */
    ToggleButtonWidget burnDodgeToggle;

    /**
     * Two buttons: index 0 rotates counter-clockwise and index 1 clockwise, matching the order of
     * every array in its spec.
     */
    MultiButtonWidget rotateButtons;

    private Composite toggleRow;
    private Composite controlsComposite;

    /**
     * Lays out the tool panels inside controlsComposite and is given this section so it can reach
     * its state.
     */
    SubSectionLayout subSectionLayout;
    AbstractImageEditorViewSection section;

    /**
     * Order matters: builder first, then the controls that use it, then the mode listener that
     * reacts to them.
     */
    public CropRotateSection(AdjustmentControlsView controlsView, Composite parent)
    {
        super(controlsView);
        builder = new ControlsBuilder(this);
        createSectionControl(parent);
        ImageEditorController editController = ImageEditorController.getInstance();
        // Registered last so mode events only arrive once every toggle and panel exists.
        editController.addModeListener( new ModeSwitchListener(this) );
    }

    @Override
    public String getSectionName()
    {
        return "Crop & Rotate";
    }

    /**
     * Builds the whole panel in one pass: containers, the toggle row with its column count, the
     * toggles, a spacer, the rotate buttons, the hidden tool panels, and finally the disabled
     * state.
     */
    protected void createSectionControl(Composite parent)
    {
        // Replaces the inherited sectionComposite with a bordered one in the base class's default
        // border colour.
        sectionComposite = new BorderedComposite(parent, SWT.NONE, 14, defaultBorderColor);

        sectionComposite.setLayout(new DefaultImageEditorViewSectionLayout());

        // Top row that fills the panel width and holds the toggles, spacer and rotate buttons.
        toggleRow = new Composite(sectionComposite, SWT.NONE);
        GridData toggleRowGridData = new GridData();
        toggleRowGridData.grabExcessHorizontalSpace = true;
        toggleRowGridData.horizontalAlignment = GridData.FILL;
        toggleRow.setLayoutData(toggleRowGridData);

        // Second row that holds the per-tool panels, stretched to full width and centred
        // vertically.
        controlsComposite = new Composite(sectionComposite, SWT.NONE);
        GridData controlsGridData = new GridData();
        controlsGridData.grabExcessHorizontalSpace = true;
        controlsGridData.horizontalAlignment = GridData.FILL;
        controlsGridData.verticalAlignment = GridData.CENTER;
        controlsComposite.setLayoutData(controlsGridData);

        // Columns must equal the controls placed in the row: crop toggle, spacer and rotate pair
        // make 3, plus one per enabled add-on. For example, with both add-ons on there are 5
        // columns: crop, clone, burn/dodge, spacer, rotate.
        int numButtons = 3;
        if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.tool.brush.BurnDodge"))
        {
            numButtons++;
        }
        if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.tool.brush.Clone"))
        {
            numButtons++;
        }
        // Columns are not forced to equal width, so each fits its control and only the spacer
        // column takes the spare width.
        GridLayout toggleRowLayout = new GridLayout(numButtons, false);
        toggleRowLayout.marginHeight = 0;
        toggleRowLayout.marginWidth = 0;
        toggleRowLayout.marginLeft = 5;
        toggleRowLayout.marginTop = 4;
        toggleRowLayout.marginRight = 4;
        toggleRow.setLayout(toggleRowLayout);

        // Always built, regardless of add-ons, and therefore always present in toggleWidgets.
        ToggleButtonWidget$Spec cropToggleSpec = new ToggleButtonWidget$Spec();
        cropToggleSpec.unpressedImage = IconFactory.getInstance().createImage("/cropwidget/crop.unpressed.png");
        cropToggleSpec.toggledImage = IconFactory.getInstance().createImage("/cropwidget/crop.toggled.png");
        cropToggleSpec.disabledImage = IconFactory.getInstance().createImage("/cropwidget/crop.disabled.png");
        cropToggleSpec.tooltipText = "Crop / Level";
        cropLevelToggle = new ToggleButtonWidget(toggleRow, cropToggleSpec);
        cropLevelToggle.addSelectionListener(new CropLevelSelectionListener(this));
        toggleWidgets.put(EditTool.CropLevel, cropLevelToggle);


        // Checks the same add-on as the column count above; both must agree or the row would wrap
        // onto a second line.
        if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.tool.brush.Clone"))
        {
            ToggleButtonWidget$Spec cloneBrushSpec = new ToggleButtonWidget$Spec();
            cloneBrushSpec.unpressedImage = IconFactory.getInstance().createImage("/cropwidget/crop.unpressed.png");
            cloneBrushSpec.toggledImage = IconFactory.getInstance().createImage("/cropwidget/crop.toggled.png");
            cloneBrushSpec.tooltipText = "Clone brush";
            cloneBrushToggle = new ToggleButtonWidget(toggleRow, cloneBrushSpec);
            cloneBrushToggle.addSelectionListener(new CloneBrushSelectionListener(this));
            toggleWidgets.put(EditTool.CloneBrush, cloneBrushToggle);
        }

        // Created after the clone toggle, so it takes the next column to the right.
        if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.tool.brush.BurnDodge"))
        {
            ToggleButtonWidget$Spec burnDodgeSpec = new ToggleButtonWidget$Spec();
            burnDodgeSpec.unpressedImage = IconFactory.getInstance().createImage("/cropwidget/crop.unpressed.png");
            burnDodgeSpec.toggledImage = IconFactory.getInstance().createImage("/cropwidget/crop.toggled.png");
            burnDodgeSpec.tooltipText = "Brighten or darken parts of the image with a brush";
            burnDodgeToggle = new ToggleButtonWidget(toggleRow, burnDodgeSpec);
            burnDodgeToggle.addSelectionListener(new BurnDodgeSelectionListener(this));
            toggleWidgets.put(EditTool.BurnDodgeBrush, burnDodgeToggle);
        }

        // Invisible spacer that takes up the free space before the rotate buttons
        Label expLabel = new Label(toggleRow, SWT.NONE);
        // Hiding a label does not drop it from the GridLayout, so it still fills its cell and
        // pushes the rotate buttons to the right edge.
        expLabel.setVisible(false);
        GridData labelGridData = new GridData();
        labelGridData.grabExcessHorizontalSpace = true;
        expLabel.setLayoutData(labelGridData);



        // numButtons must match the length of each image and tooltip array, which are all
        // index-aligned.
        MultiButtonWidget.Spec mbSpec = new MultiButtonWidget.Spec();
        mbSpec.numButtons = 2;
        mbSpec.unpressedImages = new Image[] {
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90counterclockwise.unpressed.png"),
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90clockwise.unpressed.png")
                                 };
        mbSpec.pressedImages =   new Image[] {
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90counterclockwise.pressed.png"),
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90clockwise.pressed.png")
                                 };
        mbSpec.disabledImages =   new Image[] {
                                      IconFactory.getInstance().createImage("/rotatewidget/rotate90counterclockwise.disabled.png"),
                                      IconFactory.getInstance().createImage("/rotatewidget/rotate90clockwise.disabled.png")
                                  };
        mbSpec.unpressedSeparatorImage = IconFactory.getInstance().createImage("/rotatewidget/separator.unpressed.png");
        mbSpec.pressedSeparatorImage = IconFactory.getInstance().createImage("/rotatewidget/separator.unpressed.png");
        mbSpec.disabledSeparatorImage = IconFactory.getInstance().createImage("/rotatewidget/separator.unpressed.png");
        mbSpec.tooltipTexts = new String[] {
                                  "Rotate 90 degrees counter-clockwise",
                                  "Rotate 90 degrees clockwise"
                              };
        // Placed in the last column, after the spacer.
        rotateButtons = new MultiButtonWidget(toggleRow, mbSpec);
        rotateButtons.addSelectionListener(new RotateSelectionListener(this));

        // Set on controlsComposite before the panels are created inside it.
        subSectionLayout = new SubSectionLayout(this);
        controlsComposite.setLayout(subSectionLayout);
        // The three tool panels are built whether or not their add-ons are enabled. Each starts
        // hidden and is filed under its tool.
        BurnDodgeBrushSection bdbSection = new BurnDodgeBrushSection(controlsView, controlsComposite);
        bdbSection.getControl().setVisible(false);
        subSectionsByMode.put(EditTool.BurnDodgeBrush, bdbSection);

        CloneBrushSection cbSection = new CloneBrushSection(controlsView, controlsComposite);
        cbSection.getControl().setVisible(false);
        subSectionsByMode.put(EditTool.CloneBrush, cbSection);

        // Like the other two panels, it is given controlsView and controlsComposite so it lives in
        // the second row.
        CropLevelSection crlvlsec = new CropLevelSection(controlsView, controlsComposite);
        crlvlsec.getControl().setVisible(false);
        subSectionsByMode.put(EditTool.CropLevel, crlvlsec);

        // Runs last, because the builder works on this section's buttons, which must all exist by
        // now.
        builder.disableButtons();
    }
    
    /**
     * Repeats the container setup from the start of createSectionControl, replacing
     * sectionComposite, toggleRow and controlsComposite; it must run before any method that adds
     * to those containers.
     */
    private void createContainers(Composite parent) {
        sectionComposite = new BorderedComposite(parent, SWT.NONE, 14, defaultBorderColor);

        sectionComposite.setLayout(new DefaultImageEditorViewSectionLayout());

        toggleRow = new Composite(sectionComposite, SWT.NONE);
        GridData toggleRowGridData = new GridData();
        toggleRowGridData.grabExcessHorizontalSpace = true;
        toggleRowGridData.horizontalAlignment = GridData.FILL;
        toggleRow.setLayoutData(toggleRowGridData);

        controlsComposite = new Composite(sectionComposite, SWT.NONE);
        GridData controlsGridData = new GridData();
        controlsGridData.grabExcessHorizontalSpace = true;
        controlsGridData.horizontalAlignment = GridData.FILL;
        controlsGridData.verticalAlignment = GridData.CENTER;
        controlsComposite.setLayoutData(controlsGridData);
    }
    
    /**
     * Fills toggleRow with the column layout, toggles, spacer and rotate buttons, as the middle of
     * createSectionControl does. toggleRow must already exist, so createContainers has to run
     * first.
     */
    private void createToggleButtons() {
        // Same count as in createSectionControl: 3 fixed columns plus one per enabled add-on.
        int numButtons = 3;
        if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.tool.brush.BurnDodge")) {
            numButtons++;
        }
        if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.tool.brush.Clone")) {
            numButtons++;
        }
        GridLayout toggleRowLayout = new GridLayout(numButtons, false);
        toggleRowLayout.marginHeight = 0;
        toggleRowLayout.marginWidth = 0;
        toggleRowLayout.marginLeft = 5;
        toggleRowLayout.marginTop = 4;
        toggleRowLayout.marginRight = 4;
        toggleRow.setLayout(toggleRowLayout);

        ToggleButtonWidget$Spec cropToggleSpec = new ToggleButtonWidget$Spec();
        cropToggleSpec.unpressedImage = IconFactory.getInstance().createImage("/cropwidget/crop.unpressed.png");
        cropToggleSpec.toggledImage = IconFactory.getInstance().createImage("/cropwidget/crop.toggled.png");
        cropToggleSpec.disabledImage = IconFactory.getInstance().createImage("/cropwidget/crop.disabled.png");
        cropToggleSpec.tooltipText = "Crop / Level";
        cropLevelToggle = new ToggleButtonWidget(toggleRow, cropToggleSpec);
        cropLevelToggle.addSelectionListener(new CropLevelSelectionListener(this));
        toggleWidgets.put(EditTool.CropLevel, cropLevelToggle);

        // Clone toggle only when its add-on is enabled, placed before burn/dodge.
        if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.tool.brush.Clone")) {
            ToggleButtonWidget$Spec cloneBrushSpec = new ToggleButtonWidget$Spec();
            cloneBrushSpec.unpressedImage = IconFactory.getInstance().createImage("/cropwidget/crop.unpressed.png");
            cloneBrushSpec.toggledImage = IconFactory.getInstance().createImage("/cropwidget/crop.toggled.png");
            cloneBrushSpec.tooltipText = "Clone brush";
            cloneBrushToggle = new ToggleButtonWidget(toggleRow, cloneBrushSpec);
            cloneBrushToggle.addSelectionListener(new CloneBrushSelectionListener(this));
            toggleWidgets.put(EditTool.CloneBrush, cloneBrushToggle);
        }

        if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.tool.brush.BurnDodge")) {
            ToggleButtonWidget$Spec burnDodgeSpec = new ToggleButtonWidget$Spec();
            burnDodgeSpec.unpressedImage = IconFactory.getInstance().createImage("/cropwidget/crop.unpressed.png");
            burnDodgeSpec.toggledImage = IconFactory.getInstance().createImage("/cropwidget/crop.toggled.png");
            burnDodgeSpec.tooltipText = "Brighten or darken parts of the image with a brush";
            burnDodgeToggle = new ToggleButtonWidget(toggleRow, burnDodgeSpec);
            burnDodgeToggle.addSelectionListener(new BurnDodgeSelectionListener(this));
            toggleWidgets.put(EditTool.BurnDodgeBrush, burnDodgeToggle);
        }

        // Hidden spacer that still takes the spare width of the row.
        Label expLabel = new Label(toggleRow, SWT.NONE);
        expLabel.setVisible(false);
        GridData labelGridData = new GridData();
        labelGridData.grabExcessHorizontalSpace = true;
        expLabel.setLayoutData(labelGridData);

        // The rotate pair is created here too, so this method already fills the row's last column.
        MultiButtonWidget.Spec mbSpec = new MultiButtonWidget.Spec();
        mbSpec.numButtons = 2;
        mbSpec.unpressedImages = new Image[] {
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90counterclockwise.unpressed.png"),
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90clockwise.unpressed.png")
                                 };
        mbSpec.pressedImages =   new Image[] {
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90counterclockwise.pressed.png"),
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90clockwise.pressed.png")
                                 };
        mbSpec.disabledImages =   new Image[] {
                                      IconFactory.getInstance().createImage("/rotatewidget/rotate90counterclockwise.disabled.png"),
                                      IconFactory.getInstance().createImage("/rotatewidget/rotate90clockwise.disabled.png")
                                  };
        mbSpec.unpressedSeparatorImage = IconFactory.getInstance().createImage("/rotatewidget/separator.unpressed.png");
        mbSpec.pressedSeparatorImage = IconFactory.getInstance().createImage("/rotatewidget/separator.unpressed.png");
        mbSpec.disabledSeparatorImage = IconFactory.getInstance().createImage("/rotatewidget/separator.unpressed.png");
        mbSpec.tooltipTexts = new String[] {
                                  "Rotate 90 degrees counter-clockwise",
                                  "Rotate 90 degrees clockwise"
                              };
        rotateButtons = new MultiButtonWidget(toggleRow, mbSpec);
        rotateButtons.addSelectionListener(new RotateSelectionListener(this));
    }
    
    /**
     * Builds a fresh rotate pair in toggleRow and stores it in rotateButtons, replacing any
     * earlier reference; it adds a new control to the row on each call.
     */
    private void createRotateButtons() {
        MultiButtonWidget.Spec mbSpec = new MultiButtonWidget.Spec();
        mbSpec.numButtons = 2;
        mbSpec.unpressedImages = new Image[] {
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90counterclockwise.unpressed.png"),
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90clockwise.unpressed.png")
                                 };
        mbSpec.pressedImages =   new Image[] {
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90counterclockwise.pressed.png"),
                                     IconFactory.getInstance().createImage("/rotatewidget/rotate90clockwise.pressed.png")
                                 };
        mbSpec.disabledImages =   new Image[] {
                                      IconFactory.getInstance().createImage("/rotatewidget/rotate90counterclockwise.disabled.png"),
                                      IconFactory.getInstance().createImage("/rotatewidget/rotate90clockwise.disabled.png")
                                  };
        mbSpec.unpressedSeparatorImage = IconFactory.getInstance().createImage("/rotatewidget/separator.unpressed.png");
        mbSpec.pressedSeparatorImage = IconFactory.getInstance().createImage("/rotatewidget/separator.unpressed.png");
        mbSpec.disabledSeparatorImage = IconFactory.getInstance().createImage("/rotatewidget/separator.unpressed.png");
        mbSpec.tooltipTexts = new String[] {
                                  "Rotate 90 degrees counter-clockwise",
                                  "Rotate 90 degrees clockwise"
                              };
        rotateButtons = new MultiButtonWidget(toggleRow, mbSpec);
        rotateButtons.addSelectionListener(new RotateSelectionListener(this));
    }
    
    /**
     * Builds the clone toggle without checking the add-on. A repeat call adds another button to
     * the row, while the field and map entry keep only the newest.
     */
    private void createCloneBrushToggle() {
    	ToggleButtonWidget$Spec cloneBrushSpec = new ToggleButtonWidget$Spec();
        cloneBrushSpec.unpressedImage = IconFactory.getInstance().createImage("/cropwidget/crop.unpressed.png");
        cloneBrushSpec.toggledImage = IconFactory.getInstance().createImage("/cropwidget/crop.toggled.png");
        cloneBrushSpec.tooltipText = "Clone brush";
        cloneBrushToggle = new ToggleButtonWidget(toggleRow, cloneBrushSpec);
        cloneBrushToggle.addSelectionListener(new CloneBrushSelectionListener(this));
        toggleWidgets.put(EditTool.CloneBrush, cloneBrushToggle);
    }
    
    /**
     * Builds the crop/level toggle; unlike the clone and burn/dodge specs, this one sets a
     * disabled image.
     */
    private void createCropLevelToggle() {
    	ToggleButtonWidget$Spec cropToggleSpec = new ToggleButtonWidget$Spec();
        cropToggleSpec.unpressedImage = IconFactory.getInstance().createImage("/cropwidget/crop.unpressed.png");
        cropToggleSpec.toggledImage = IconFactory.getInstance().createImage("/cropwidget/crop.toggled.png");
        cropToggleSpec.disabledImage = IconFactory.getInstance().createImage("/cropwidget/crop.disabled.png");
        cropToggleSpec.tooltipText = "Crop / Level";
        cropLevelToggle = new ToggleButtonWidget(toggleRow, cropToggleSpec);
        cropLevelToggle.addSelectionListener(new CropLevelSelectionListener(this));
        toggleWidgets.put(EditTool.CropLevel, cropLevelToggle);
    }
    
    /**
     * Builds the burn/dodge toggle without checking the add-on; the map entry for BurnDodgeBrush
     * is replaced on each call.
     */
    private void createBurnDodgeToggle() {
    	ToggleButtonWidget$Spec burnDodgeSpec = new ToggleButtonWidget$Spec();
        burnDodgeSpec.unpressedImage = IconFactory.getInstance().createImage("/cropwidget/crop.unpressed.png");
        burnDodgeSpec.toggledImage = IconFactory.getInstance().createImage("/cropwidget/crop.toggled.png");
        burnDodgeSpec.tooltipText = "Brighten or darken parts of the image with a brush";
        burnDodgeToggle = new ToggleButtonWidget(toggleRow, burnDodgeSpec);
        burnDodgeToggle.addSelectionListener(new BurnDodgeSelectionListener(this));
        toggleWidgets.put(EditTool.BurnDodgeBrush, burnDodgeToggle);
    }
    
    /**
     * Repeats the tail of createSectionControl. controlsComposite must already exist, and the
     * layout is set before the panels are added to it.
     */
    private void createSubSections() {
        subSectionLayout = new SubSectionLayout(this);
        controlsComposite.setLayout(subSectionLayout);
        BurnDodgeBrushSection bdbSection = new BurnDodgeBrushSection(controlsView, controlsComposite);
        bdbSection.getControl().setVisible(false);
        subSectionsByMode.put(EditTool.BurnDodgeBrush, bdbSection);

        CloneBrushSection cbSection = new CloneBrushSection(controlsView, controlsComposite);
        cbSection.getControl().setVisible(false);
        subSectionsByMode.put(EditTool.CloneBrush, cbSection);

        CropLevelSection crlvlsec = new CropLevelSection(controlsView, controlsComposite);
        crlvlsec.getControl().setVisible(false);
        subSectionsByMode.put(EditTool.CropLevel, crlvlsec);
    }

    /**
     * Non-null once the constructor has returned.
     */
    public ControlsBuilder getBuilder()
    {
        return builder;
    }

    /**
     * Only the base class's disposal runs here; the tool panels are left to whatever disposes
     * their parent composite.
     */
    @Override
    public void dispose()
    {
        super.dispose();
    }
}
