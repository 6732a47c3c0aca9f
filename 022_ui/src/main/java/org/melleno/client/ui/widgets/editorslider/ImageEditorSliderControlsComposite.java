package org.melleno.client.ui.widgets.editorslider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.imaging.imageeditor.IImageEditorParamListener;
import org.melleno.client.ui.widgets.editorslider.formatter.DefaultDisplayableValueFormatter;
import org.melleno.client.ui.widgets.editorslider.formatter.IDisplayableValueFormatter;
import org.melleno.client.ui.widgets.editorslider.control.EditorSlider;
import org.melleno.client.ui.widgets.editorslider.control.painter.StripPainter;
import org.melleno.client.ui.widgets.editorslider.range.OffsetScale;
import org.melleno.client.ui.widgets.editorslider.range.ValueScale;

/**
 * Composite that creates a slider with some
 * labels attached.
 */
public class ImageEditorSliderControlsComposite extends Composite {

    String paramId;
    Label titleLabel; // the label that shows the name of the adjustment parameter
    EditorSlider slider;
    Label valueLabel;
    private String paramName;
    
    //TODO: revisit this field -- we already have paramName...
    final String description;
    
    /** The default adjustment value used when none is specified. */
    private static final double DEFAULT_VALUE = 0.;
    private double defaultValue;
    private ValueScale valueConverter;
    private IDisplayableValueFormatter displayFormatter = new DefaultDisplayableValueFormatter();
    private String valueUnit;

    IImageEditorParamListener paramListener = null;
    /**
     * The slider uses an index range of 0 to SLIDER_MAX and starts
     * in the middle of that range.
     */
    public static final int SLIDER_OFFSET = 100;
    public static final int SLIDER_MAX = SLIDER_OFFSET * 2;

    
    /**
     * Constructor
     * 
     * @param parent the parent SWT composite
     * @param title the title of this slider
     * @param description the description of this slider
     */
    public ImageEditorSliderControlsComposite(final Composite parent, final String title, final String description) {
        this(parent, title, description, DEFAULT_VALUE);
    }

    
    
    /**
     * Constructor.
     * 
     * @param parent the parent SWT composite
     * @param title the title to display for this slider
     * @param description the description to display for this slider
     * @param defaultValue the default value for the adjustment
     */
    public ImageEditorSliderControlsComposite(final Composite parent, final String title,
            final String description, final double defaultValue) {
        this(parent, title, description, defaultValue, new OffsetScale());
    }

    
    /**
     * Constructor.
     * 
     * @param parent the parent SWT composite
     * @param title the title to display for this slider
     * @param description the description to display for this slider
     * @param defaultValue the default value for the adjustment
     * @param valueScale the value scale to apply
     */
    public ImageEditorSliderControlsComposite(final Composite parent, final String title,
            final String description, final double defaultValue, final ValueScale valueScale) {
        this(parent, title, description, defaultValue, valueScale, "");
    }

    
    /**
     * Constructor.
     * 
     * @param parent the parent SWT composite
     * @param title the title to display for this slider
     * @param description the description to display for this slider
     * @param defaultValue the default value for the adjustment
     * @param valueConverter the value converter to apply to the slider index to get the nominal value
     * @param valueUnit the unit to display
     */
    public ImageEditorSliderControlsComposite(final Composite parent, final String title,
            final String description, final double defaultValue, final ValueScale valueConverter,
            final String valueUnit) {
        
        super(parent, SWT.NONE);

        PGAssert.assertNotNullParameter("parent", parent);
        PGAssert.assertNotNullParameter("valueConverter", valueConverter);
        PGAssert.assertNotNullParameter("valueUnit", valueUnit);
        
        this.description = description;
        this.defaultValue = defaultValue;
        this.valueConverter = valueConverter;
        this.valueUnit = valueUnit;

        setLayout(new Layout(this));
        
        setTitleLabel(createLabel(title));
        setSlider(createSlider());
        setValueLabel(createValueLabel());
        
        setAdjustmentValue(defaultValue);
        attachSliderListeners();        
        attachTitleListeners();
    }
    
    
    public void setParamId(final String paramId) {
        this.paramId = paramId;
    }
    
    
    /**
     * Sets the formatter to use to display the adjustment values.
     * 
     * @param displayableValueFormatter the formatter to set
     */
    public void setDisplayableValueFormatter(final IDisplayableValueFormatter displayableValueFormatter) {
        PGAssert.assertNotNullParameter("displayableValueFormatter", displayableValueFormatter);
        displayFormatter = displayableValueFormatter;
        final double adjustmentValue = getAdjustmentValueAsDouble();
        valueLabel.setText(formatValueWithUnit(adjustmentValue));        
    }
    

    /**
     * Sets the strip painter to use with the slider controls.
     * 
     * @param painter the strip painter to set
     */
    public void setStripPainter(final StripPainter painter) {
        slider.setStripPainter(painter);
    }    
    
    
    private void setSlider(final EditorSlider slider) {
        this.slider = slider;
    }
    
    private void setTitleLabel(final Label titleLabel) {
        this.titleLabel = titleLabel;
    }
    
    private void setValueLabel(final Label valueLabel) {
        this.valueLabel = valueLabel;
    }

    
    /** @inheritDoc */
    @Override
    public void setEnabled(final boolean enabled) {
        titleLabel.setEnabled(enabled);
        slider.setEnabled(enabled);
        valueLabel.setEnabled(enabled);
    }

    
    /**
     * Sets the value of the controls based on the specified sliderValue.
     * 
     * @param sliderValue the nominal value of the adjustment to set.
     */
    public void setAdjustmentValue(final double sliderValue) {
        final int sliderIndex = valueConverter.valueToIndex(sliderValue);
        slider.setValue(sliderIndex);
        valueLabel.setText(formatValueWithUnit(sliderValue));
    }

    
    /**
     * Sets the cursor to use for all the child SWT controls.
     * 
     * @param cursor the cursor to set
     */
    public void setCursor(final Cursor cursor) {
        titleLabel.setCursor(cursor);
        slider.setCursor(cursor);
        valueLabel.setCursor(cursor);
    }
    
    
    private String formatValueWithUnit(final double adjustmentValue) {
        return displayFormatter.format(adjustmentValue) + valueUnit;
    }

    
    /**
     * @param adjustmentValue the value to format
     * @return the formatted value
     */
    private String formatValue(final double adjustmentValue) {
        return displayFormatter.format(adjustmentValue);
    }


    /**
     * Resets the slider adjustment value to the default for this control.
     */
    public void resetAdjustmentValue() {
        setAdjustmentValue(defaultValue);
    }

    
    /** 
     * @return the current adjustment value truncated to an int
     */
    public int getAdjustmentValueAsInt() {
        return (int) getAdjustmentValueAsDouble();
    }

    
    /** @return the nominal value of the adjustment */
    public double getAdjustmentValueAsDouble() {
        final int index = slider.getValue();
        final double value = valueConverter.indexToValue(index);

        return value;
    }
    
    
    private Label createLabel(final String title) {
        final Label label = new Label(this, SWT.NONE);
        label.setText(title);
        return label;
    }
    
    
    private Label createValueLabel() {
        final Label label = new Label(this, SWT.NONE);
        label.setText(formatValueWithUnit(defaultValue));
        return label;
    }
    
    private EditorSlider createSlider() {
        final EditorSlider slider = new EditorSlider(this);
        slider.setMinimum(0);
        slider.setMaximum(SLIDER_MAX);
        slider.setValue(SLIDER_MAX / 2);
        return slider;
    }
    
    private void attachSliderListeners() {
        
        slider.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                handleSelection(e);
            }
            
            @Override
            public void widgetSelected(final SelectionEvent e) {
                handleSelection(e);
            }
            
            private void handleSelection(final SelectionEvent e) {
                
                if (e.widget.isDisposed()) {
                    return;
                }
                
                final double adjustmentValue = getAdjustmentValueAsDouble();
                valueLabel.setText(formatValueWithUnit(adjustmentValue));
                
                if (paramListener != null) {
                    paramListener.paramChanging(paramId);
                }
                
            }
        });
        
        slider.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseUp(final MouseEvent e) {
                
                if (e.widget.isDisposed()) {
                    return;
                }
                
                if (paramListener != null) {
                    paramListener.paramChanged(paramId, description);
                }
            }
        });
    }


    public void addParamListener(IImageEditorParamListener paramListener) {
        this.paramListener = paramListener;
        
    }    
    
    private void attachTitleListeners() {
        
        titleLabel.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseDoubleClick(final MouseEvent e) {
                resetAdjustmentValue();
                if (paramListener != null) {
                    paramListener.paramChanged(paramId, "Reset " + description);
                }
            };
        });
    }
    
    static class Layout extends org.eclipse.swt.widgets.Layout {
        private static final int LABEL_WIDTH = 60;
        private static final int VALUE_WIDTH = 45;
        private static final int DEFAULT_WIDTH = 35;        
        private static final int MIN_HEIGHT = 20;
        
        private static final int MARGIN_TOP = 1;
        private static final int MARGIN_BOTTOM = 1;
        private static final int MARGIN_LEFT = 5;
        private static final int MARGIN_RIGHT = 1;
        private static final int SPACING = 5;
        
        private static final int BUTTON_SIZE = 12;
        
        private ImageEditorSliderControlsComposite composite;
        
        Layout(final ImageEditorSliderControlsComposite composite) {
            this.composite = composite;
        }

        @Override
        protected Point computeSize(final Composite composite, final int wHint, final int hHint,
                final boolean flushCache) {
            
            if (wHint != SWT.DEFAULT) {
                return new Point(wHint, MIN_HEIGHT + MARGIN_TOP + MARGIN_BOTTOM);
            }
            
            return new Point(DEFAULT_WIDTH, MIN_HEIGHT + MARGIN_TOP + MARGIN_BOTTOM);
        }

        @Override
        protected void layout(final Composite composite, final boolean flushCache) {
            
            final Rectangle rect = composite.getClientArea();
            final int totalWidth = rect.width;
            final int totalHeight = rect.height;
            
            final int textHeight = this.composite.titleLabel.computeSize(LABEL_WIDTH, SWT.DEFAULT).y;
            final int h = totalHeight - MARGIN_TOP - MARGIN_BOTTOM;
            final int titleY = (h - textHeight) / 2;
            final int titleHeight = textHeight;
            this.composite.titleLabel.setBounds(MARGIN_LEFT, titleY, LABEL_WIDTH, titleHeight);
            
            final int valueX = totalWidth - MARGIN_RIGHT - VALUE_WIDTH;
            final int valueHeight = this.composite.valueLabel.computeSize(VALUE_WIDTH, SWT.DEFAULT).y;
            final int valueY = (h - valueHeight) / 2;
            final int valueWidth = VALUE_WIDTH;
            this.composite.valueLabel.setBounds(valueX, valueY, valueWidth, valueHeight);
            
            final int sliderX = MARGIN_LEFT + LABEL_WIDTH + SPACING;
            final int sliderWidth = totalWidth - sliderX - (MARGIN_RIGHT + VALUE_WIDTH + BUTTON_SIZE);
            final int sliderHeight = this.composite.slider.computeSize(sliderWidth, SWT.DEFAULT).y;
            final int sliderY = (totalHeight - sliderHeight) / 2;
            this.composite.slider.setBounds(sliderX, sliderY, sliderWidth, sliderHeight);
        }      
    }    
}
