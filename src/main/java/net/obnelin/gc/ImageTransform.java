/*
 * Defines the contract for image transform plugins: doTransform maps an image to a result and may
 * throw BuildException or BuildWarning, and getTransformType returns one of the TTYPE codes.
 */
package net.obnelin.gc;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

public interface ImageTransform
    extends GCPlugin
{
    
    /**
     * Category codes returned by getTransformType to classify a transform, numbered 1 to 5.
     */
    public static final int TTYPE_RESIZE = 1;
    public static final int TTYPE_ENHANCE = 2;
    public static final int TTYPE_FIXUP = 3;
    public static final int TTYPE_TAG = 4;
    public static final int TTYPE_OTHER = 5;
    
    /**
     * The auto-contrast implementation changes the pixels of the image it receives and returns
     * that same object.
     */
    public abstract TransformImage doTransform(TransformImage image)
        throws BuildException, BuildWarning;
    
    public abstract int getTransformType();
    
    public abstract int getPriority();
    
}
