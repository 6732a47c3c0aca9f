package org.melleno.client.service.imaging;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * A possibly rotated rectangle defined by its four vertices.
 */
public class RectangleBounds
{
    private Point2D.Double upperLeft;
    
    private Point2D.Double upperRight;
    
    private Point2D.Double lowerRight;
    
    private Point2D.Double lowerLeft;
    

    
    /**
     * Copy constructor
     * @param rhs the reference rect bounds to copy
     */
    public RectangleBounds(RectangleBounds rhs)
    {
        this.upperLeft = createPoint2DCopy(rhs.upperLeft);
        this.upperRight = createPoint2DCopy(rhs.upperRight);
        this.lowerLeft = createPoint2DCopy(rhs.lowerLeft);
        this.lowerRight = createPoint2DCopy(rhs.lowerRight);
    }
    
    private Point2D.Double createPoint2DCopy(Point2D.Double point)
    {
        return new Point2D.Double(point.x, point.y);
    }

    /**
     * A full constructor which takes the four vertices as given.
     * @param upperLeft the upper left vertex of the rectangle
     * @param upperRight the upper right vertex of the rectangle
     * @param lowerRight the lower right vertex of the rectangle
     * @param lowerLeft the lower left vertex of the rectangle
     */
    public RectangleBounds(Point2D.Double upperLeft, Point2D.Double upperRight, Point2D.Double lowerRight, Point2D.Double lowerLeft)
    {
        this.upperLeft = upperLeft;
        this.upperRight = upperRight;
        this.lowerRight = lowerRight;
        this.lowerLeft = lowerLeft;
    }

    /**
     * A reduced constructor when the caller can only provide defining points for an unrotated
     * rectangle.
     * @param upperLeft the upper left vertex of the rectangle
     * @param lowerRight the lower right vertex of the rectangle
     */
    public RectangleBounds(Point2D.Double upperLeft, Point2D.Double lowerRight)
    {
        this(upperLeft, new Point2D.Double(lowerRight.x, upperLeft.y), lowerRight, new Point2D.Double(upperLeft.x, lowerRight.y));
    }

    /**
     * A constructor that builds the rectangle from its center, size and rotation.
     * @param centerX the x coordinate of the center of the rectangle
     * @param centerY the y coordinate of the center of the rectangle
     * @param width the total width of the rectangle. The portion to the right of center is width/2
     * @param height the total height of the rectangle. The portion above the center is height/2
     * @param rotateAngleRadians the rotation angle of the rectangle, in radians, relative to the horizontal axis.
     */
    public RectangleBounds(double centerX, double centerY, double width, double height, double rotateAngleRadians)
    {
        AffineTransform transform = new AffineTransform();
        transform.rotate(rotateAngleRadians, centerX, centerY);
        this.upperLeft = (Point2D.Double)transform.transform(new Point2D.Double(centerX - width/2, centerY - height/2), null);
        this.upperRight = (Point2D.Double)transform.transform(new Point2D.Double(centerX + width/2, centerY - height/2), null);
        this.lowerRight = (Point2D.Double)transform.transform(new Point2D.Double(centerX + width/2, centerY + height/2), null);
        this.lowerLeft = (Point2D.Double)transform.transform(new Point2D.Double(centerX - width/2, centerY + height/2), null);
    }
    
    /**
     * @return a rect bounds that is the canonical equivilent of this rect bounds
     */
    public RectangleBounds toCanonical()
    {
        Point2D.Double center = getCenter();
        double canonicalWidth = getCanonicalWidth();
        double canonicalHeight = getCanonicalHeight();
        double canonicalAngle = getCanonicalAngle();
        
        RectangleBounds canonicalRect = new RectangleBounds(center.x, center.y, canonicalWidth, canonicalHeight, canonicalAngle);
        return canonicalRect;
    }
    
    /**
     * @return the upper left vertex
     */
    public Point2D.Double getUpperLeft()
    {
        return upperLeft;
    }

    /**
     * @param upperLeft new value to assign
     */
    public void setUpperLeft(Point2D.Double upperLeft)
    {
        this.upperLeft = upperLeft;
    }

    /**
     * @return the upper right vertex
     */
    public Point2D.Double getUpperRight()
    {
        return upperRight;
    }

    /**
     * @param upperRight new value to assign
     */
    public void setUpperRight(Point2D.Double upperRight)
    {
        this.upperRight = upperRight;
    }

    /**
     * @return the lower right vertex
     */
    public Point2D.Double getLowerRight()
    {
        return lowerRight;
    }

    /**
     * @param lowerRight new value to assign
     */
    public void setLowerRight(Point2D.Double lowerRight)
    {
        this.lowerRight = lowerRight;
    }

    /**
     * @return the lower left vertex
     */
    public Point2D.Double getLowerLeft()
    {
        return lowerLeft;
    }

    /**
     * @param lowerLeft new value to assign
     */
    public void setLowerLeft(Point2D.Double lowerLeft)
    {
        this.lowerLeft = lowerLeft;
    }
    
    /**
     * @return the coordinate of the center of the rectangle
     */
    public Point2D.Double getCenter()
    {
        double centerX = ((lowerRight.x-upperLeft.x)/2)+upperLeft.x;
        double centerY = ((lowerRight.y-upperLeft.y)/2)+upperLeft.y;
        return new Point2D.Double(centerX, centerY);
    }
    
    /**
     * @return the width of the rect, measured along its upper edge.
     */
    public double getWidth()
    {
        double dx = (upperLeft.x - upperRight.x);
        double dy = (upperLeft.y - upperRight.y);
        double width = Math.hypot(dx, dy);
        return width;
    }
    
    /**
     * @return the canonical width: the height if the angle is at least PI/4 in absolute value,
     * otherwise the width.
     */
    public double getCanonicalWidth()
    {
        double canonicalWidth;
        double angleInRadians = getAngle();
        if (angleInRadians >= Math.PI/4 || angleInRadians <= -Math.PI/4)
        {
            canonicalWidth = getHeight();
        }
        else
        {
            canonicalWidth = getWidth();
        }
        return canonicalWidth;
    }
 
    /**
     * @return the canonical height: the width if the angle is at least PI/4 in absolute value,
     * otherwise the height.
     */
    public double getCanonicalHeight()
    {
        double canonicalHeight;
        double angleInRadians = getAngle();
        if (angleInRadians >= Math.PI/4 || angleInRadians <= -Math.PI/4)
        {
            canonicalHeight = getWidth();
        }
        else
        {
            canonicalHeight = getHeight();
        }
        return canonicalHeight;
    }    

    /**
     * @return the height of the rect, measured along its left edge.
     */
    public double getHeight()
    {
        double dx = (lowerLeft.x - upperLeft.x);
        double dy = (lowerLeft.y - upperLeft.y);
        double height = Math.hypot(dx, dy);
        return height;
    }
    
    /**
     * @return the angle the rectangle makes in radians relative to the horizontal axis.
     */
    public double getAngle()
    {
        double angleInRadians = Math.atan((upperRight.y-upperLeft.y) / (upperRight.x-upperLeft.x));
        return angleInRadians;
    }
    
    /**
     * @return the canonical representation of the rect bounds angle such that
     * the error is between 0 and PI/4 in absolute value.
     */
    public double getCanonicalAngle()
    {
        double angleInRadians = getAngle();
        double canonicalAngleInRadians = angleInRadians;
        if (angleInRadians >= Math.PI/4)
        {
            canonicalAngleInRadians = -(Math.PI/2 - angleInRadians);
        }
        else if (angleInRadians <= -Math.PI/4)
        {
            canonicalAngleInRadians = (Math.PI/2 + angleInRadians); 
        }
        return canonicalAngleInRadians;
    }
    
    /**
     * Toss the fractional portion on each value
     * @param doubles the doubles to convert
     * @return an array of int versions of the doubles
     */
    public static int[] toInts(double[] doubles)
    {
        int[] ints = new int[doubles.length];
        int i = 0;
        for (double currDouble : doubles)
        {
            ints[i] = (int)currDouble;
            i++;
        }
        return ints;
    }
    
    /**
     * @return the x coordinates in a rotated polygon suitable for calling the polygon constructor
     */
    public int[] getXPoints()
    {
        int[] xPoints = toInts(new double[] {upperLeft.x, upperRight.x, lowerRight.x, lowerLeft.x});
        return xPoints;
    }
    
    /**
     * @return the y coordinates in a rotated polygon suitable for calling the polygon constructor
     */
    public int[] getYPoints()
    {
        int[] yPoints = toInts(new double[] {upperLeft.y, upperRight.y, lowerRight.y, lowerLeft.y}); 
        return yPoints;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return "RectangleBounds : " +
        "[UpperLeft=(" + (int)upperLeft.x + "," + (int)upperLeft.y + ")" + 
         ", UpperRight=(" + (int)upperRight.x + "," + (int)upperRight.y + ")" + 
         ", LowerRight=(" + (int)lowerRight.x + "," + (int)lowerRight.y + ")" + 
         ", LowerLeft=(" + (int)lowerLeft.x + "," + (int)lowerLeft.y + ")]";
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((lowerLeft == null) ? 0 : lowerLeft.hashCode());
        result = prime * result + ((lowerRight == null) ? 0 : lowerRight.hashCode());
        result = prime * result + ((upperLeft == null) ? 0 : upperLeft.hashCode());
        result = prime * result + ((upperRight == null) ? 0 : upperRight.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final RectangleBounds other = (RectangleBounds)obj;
        if (lowerLeft == null) {
            if (other.lowerLeft != null)
            {
                return false;
            } 
        } else if (!lowerLeft.equals(other.lowerLeft))
        {
            return false;
        }
        if (lowerRight == null) {
            if (other.lowerRight != null)
            {
                return false;
            } 
        } else if (!lowerRight.equals(other.lowerRight))
        {
            return false;
        }
        if (upperLeft == null) {
            if (other.upperLeft != null)
            {
                return false;
            } 
        } else if (!upperLeft.equals(other.upperLeft))
        {
            return false;
        }
        if (upperRight == null) {
            if (other.upperRight != null)
            {
                return false;
            } 
        } else if (!upperRight.equals(other.upperRight))
        {
            return false;
        }
        return true;
    }
    

    /**
     * @param rect1 checks if rect1 is equal to rect2
     * @param rect2 checks if rect2 is equal to rect1
     * @return true if both are null or both are non-null and equal, otherwise false
     */
    public static boolean equals(RectangleBounds rect1, RectangleBounds rect2)
    {
        boolean rv;
        if (rect1 == null && rect2 == null)
        {
            rv = true;
        }
        else if (rect1 != null && rect2 == null || rect1 == null && rect2 != null)
        {
            rv = false;
        }
        else
        {
            rv = rect1.equals(rect2);
        }
        return rv;
    }
    
}
