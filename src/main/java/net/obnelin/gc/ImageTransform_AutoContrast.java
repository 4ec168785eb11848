package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/*
 ** Auto Contrast Transform
 */

public class ImageTransform_AutoContrast
    extends AbstractTransform
    implements ImageTransform
{
    
    private JPanel panelConfig;
    private JComboBox comboType = new JComboBox();
    
    public ImageTransform_AutoContrast()
    {
        panelConfig = new JPanel();
        panelConfig.setLayout(new BorderLayout());
        panelConfig.add(comboType, BorderLayout.NORTH);
        comboType.addItem("0% of pixels tolerance");
        comboType.addItem("2% of pixels tolerance");
        comboType.addItem("4% of pixels tolerance");
        comboType.addItem("6% of pixels tolerance");
        comboType.addItem("8% of pixels tolerance");
        comboType.setSelectedIndex(1);
    }
    
    public TransformImage doTransform(TransformImage data)
    {
        // Holds the HSB brightness (0 to 1) of each pixel in row-major order.
        float pixels[] = new float[data.getWidth() * data.getHeight()];
        float brightness = 0.0f;
        float hsb[] = new float[3];
        // Holds 1001 bins of brightness times 1000, truncated, so a brightness of 1.0 lands in bin
        // 1000.
        int histogram[] = new int[100 * 10 + 1];
        float min = 1.0f;
        float max = 0.0f;
        float tolerence = 0.0f;
        // Combo index n gives a tolerance of n/100, e.g. index 1 (the default) gives 0.01.
        if (comboType.getSelectedIndex() == 0) tolerence = 0.0f;
        if (comboType.getSelectedIndex() == 1) tolerence = 0.01f;
        if (comboType.getSelectedIndex() == 2) tolerence = 0.02f;
        if (comboType.getSelectedIndex() == 3) tolerence = 0.03f;
        if (comboType.getSelectedIndex() == 4) tolerence = 0.04f;
        for (int j = 0; j < data.getHeight(); j++)
            for (int i = 0; i < data.getWidth(); i++)
            {
                int c = data.getRGB(i, j);
                Color color = new Color(c);
                hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
                pixels[j * data.getWidth() + i] = hsb[2];
            }
        
        // The number of pixels clipped at each end, e.g. 0.01 x 640 x 480 = 3072.
        int lowerLimit = (int) (tolerence * data.getWidth() * data.getHeight());
        System.out.println(lowerLimit);
        for (int i = 0; i < data.getWidth() * data.getHeight(); i++)
        {
            min = Math.min(min, pixels[i]);
        }
        for (int i = 0; i < data.getWidth() * data.getHeight(); i++)
        {
            max = Math.max(max, pixels[i]);
        }
        for (int i = 0; i < data.getWidth() * data.getHeight(); i++)
            histogram[(int) (pixels[i] * 1000)]++;
        int accumulatedCount = 0;
        int modifiedMin = 0;
        // Adds bins from the darkest upward until at least lowerLimit pixels are counted, leaving
        // modifiedMin one past the last bin added; with a tolerance of 0 the loop is skipped.
        while (accumulatedCount < lowerLimit)
            accumulatedCount += histogram[modifiedMin++];
        float clippedMin = (float) modifiedMin / 1000;
        accumulatedCount = 0;
        modifiedMin = 1000;
        // Does the same from the brightest bin downward.
        while (accumulatedCount < lowerLimit)
            accumulatedCount += histogram[modifiedMin--];
        // The clipped ends replace the picture's own darkest and brightest values, unless the
        // tolerance is 0 or they cross, as when most pixels share one bin.
        if (lowerLimit > 0 && clippedMin < (float) modifiedMin / 1000)
        {
            min = clippedMin;
            max = (float) modifiedMin / 1000;
        }
        // A picture of one brightness has nothing to stretch.
        if (max <= min)
            return data;
        // max is turned into the top's position within the range left above min, e.g. min
        // 0.1 and max 0.82 give 0.72 / 0.9 = 0.8.
        max -= min;
        max /= (1 - min);
        
        for (int j = 0; j < data.getHeight(); j++)
            for (int i = 0; i < data.getWidth(); i++)
            {
                int c = data.getRGB(i, j);
                Color color = new Color(c);
                hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
                brightness = hsb[2];
                // Stretches brightness so min maps to 0 and the top maps to 1, clamped to
                // 0..1, with hue and saturation kept; e.g. 0.5 with min 0.1 and max 0.8 becomes
                // (0.4 / 0.9) / 0.8, about 0.56.
                brightness -= min;
                if (brightness < 0) brightness = 0;
                brightness /= (1 - min);
                brightness *= (1 / max);
                if (brightness > 1) brightness = 1;
                c = Color.HSBtoRGB(hsb[0], hsb[1], brightness);
                data.setRGB(i, j, c);
            }
        
        return data;
    }
    
    public int getTransformType()
    {
        return ImageTransform.TTYPE_ENHANCE;
    }
    
    public int getPriority()
    {
        return 0;
    }
    
    public String getPluginName()
    {
        return "Image Transform : Auto contrast";
    }
    
    public String getAuthorName()
    {
        return "Sam Carter";
    }
    
    public String getVersion()
    {
        return "alpha";
    }
    
    public JPanel getGUIPanel()
    {
        return panelConfig;
    }
    
    public int getGUIHeight()
    {
        return 20;
    }
    
    public HashMap getParameters()
    {
        HashMap hashMap = new HashMap();
        // Stores the combo index rather than a percentage; setParameter expects the same index
        // back.
        hashMap.put("Tolerance", Integer.toString(comboType.getSelectedIndex()));
        return hashMap;
    }
    
    public boolean setParameter(String name, String value)
    {
        if(name.compareTo("Tolerance") == 0)
        {
            comboType.setSelectedIndex((new Integer(value)).intValue());
            return true;
        } else
        {
            return false;
        }
    }

	public String getPluginDesc() {
		return null;
	}
    
}
