package org.melleno.client.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A widget that uses color to display the HSL values.
 */
public class ColorPatchWidget extends Canvas {
    
    
    double[] rgb = { DEFAULT_CHANNEL_VALUE, DEFAULT_CHANNEL_VALUE, DEFAULT_CHANNEL_VALUE };
    
    /**
     * value for default rgb channels
     */
    private static final double DEFAULT_CHANNEL_VALUE = 0.8;
    
    
    /**
     * Creates a new instance of the widget.
     * 
     * @param parent the parent composite
     */
    public ColorPatchWidget(final Composite parent) {
        
        super(parent, SWT.NO_BACKGROUND | SWT.BORDER);
        addListener(SWT.Paint, new Listener () {
            
            public void handleEvent(final Event e) {
                paint(e);
            };
        });
    }
    
    
    /**
     * @param event the paint event
     */
    private void paint(final Event event) {

        int red;
        int green;
        int blue;

        if (getEnabled()) {
            red = (int)(255 * rgb[0]);
            green = (int)(255 * rgb[1]);
            blue = (int)(255 * rgb[2]);
        } else {
            blue = green = red = 0xCC;
        }
        
        final Color color = new Color(getDisplay(), red, green, blue);
        final Rectangle rect = getClientArea();
        final GC gc =  event.gc;
        
        gc.setBackground(color);
        gc.fillRectangle(rect);
        
        color.dispose();
    }    
    
    
    @Override
    public void setEnabled(final boolean enabled) {
        redraw();
        super.setEnabled(enabled);
    }
    
    /**
     * Sets the color patch based on the specified HSL values.
     * 
     * @param hue the hue value to set
     * @param saturation the saturation value to set
     * @param lightness the lightness value to set
     */
    public void setColorViaHSL(final double hue, final double saturation, final double lightness) {
        final double[] rgbColor = HslToRgbConverter.hslToRgb(hue, saturation, lightness);
        rgb = rgbColor;
        redraw();
    }
    
    
    /**
     * Sets the color patch based on the specified RGB values.
     * 
     * @param red the red value to set
     * @param green the green value to set
     * @param blue the blue value to set
     */
    public void setColorViaRGB(final double red, final double green, final double blue) {
        rgb[0] = red;
        rgb[1] = green;
        rgb[2] = blue;
        redraw();
    }
    
    static class HslToRgbConverter {

        /** Private constructor to prevent instantiation of this class. */
        private HslToRgbConverter() {
            
        }
        
        /**
         * @param h hue
         * @param s saturation
         * @param l lightness
         * @return the RGB value
         */
        public static double[] hslToRgb(final double h, final double s, final double l) {
            
            final double[] rgb = new double[3];
            
            if (s == 0.) {
                rgb[0] = l;
                rgb[1] = l;
                rgb[2] = l;
            } else {
            
                double p;
                if (l < 0.5) {
                    p = l * (s + 1.);
                } else {
                    p = l + s - (l * s);
                }
                
                final double q = 2 * l - p;
                
                rgb[0] = hueToChannel(q, p, h + 1. / 3.);
                rgb[1] = hueToChannel(q, p, h);
                rgb[2] = hueToChannel(q, p, h - 1. / 3.);
            }
            
            return rgb;
        }

        
        private static double hueToChannel(final double a, final double b, final double h) {
            
            double hue;
            if (h < 0.) {
                hue = h + 1.;
            } else if (h > 1.) {
                hue = h - 1.;
            } else {
                hue = h;
            }
            
            double v;
            
            if (6. * hue < 1.) {
                v =  a + (b - a) * 6. * hue;
            } else if (2. * hue < 1.) {
                v = b;
            } else if (3. * hue < 2.) {
                v = a + (b-a) * ((2. / 3.) - hue) * 6.;
            } else {
                v = a;
            } 
            
            return v;   
        }
    }
    
}
