package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The directory parameter.
 * <p>It is used by the GC in order to find out where the project will be stored.
 */
public class DirectoryParameter extends TemplateParameter
{
  private JPanel fullPanel = new JPanel(new BorderLayout());

  private JPanel panelConfig = new JPanel();

  private JTextField textPath = new JTextField("");

  private JButton buttonBrowse = new JButton("Browse");

  /**
   * Loaded once and shared by all instances. It is separate from ColorParameter's logo even though
   * both load the same image.
   */
  static ImageIcon logo = null;

  /**
   * The upper level panel. Allows us to add a logo on top.
   */
  JPanel topPanel = new DirectoryParameterLogoPanel(this,new BorderLayout());

  /**
   * Creates a DirectoryParameter.
   */
  public DirectoryParameter()
  {
    if (logo == null)
        logo = GC.loadIcon("images/plugincont2.gif");

    panelConfig.setLayout(new BorderLayout());
    panelConfig.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));

    JPanel panelBottom = new JPanel();
    panelBottom.setLayout(new BorderLayout());

    JLabel labelDesc = new JLabel("Project destination directory");
    panelConfig.add(labelDesc, BorderLayout.NORTH);

    panelConfig.add(panelBottom,BorderLayout.CENTER);

    panelBottom.add(textPath, BorderLayout.CENTER);
    panelBottom.add(buttonBrowse, BorderLayout.EAST);

    fullPanel.add(panelConfig, BorderLayout.CENTER);

    fullPanel.add(topPanel, BorderLayout.NORTH);

    // getParameterName returns a fixed string, so the header title does not depend on any value.
    JLabel topic = new JLabel(getParameterName());

    topic.setForeground(Color.WHITE);
    topic.setOpaque(false);
    Font topFont = topic.getFont();

    topFont = new Font(topFont.getName(), Font.BOLD, topFont.getSize());
    topic.setFont(topFont);

    topic.setBorder(BorderFactory.createEmptyBorder(0,4,0,0));

    topPanel.add(topic, BorderLayout.WEST);

    topPanel.setOpaque(false);

    // Fixed at 71 because the description label is always present. This is the height
    // ColorParameter uses with a description.
    int height = 71;
    fullPanel.setMinimumSize(new Dimension(300,height));
    fullPanel.setMaximumSize(new Dimension(1000,height));
    fullPanel.setPreferredSize(new Dimension(300,height));

    topPanel.setMinimumSize(new Dimension(1,20));
    topPanel.setPreferredSize(new Dimension(1,20));
    topPanel.setMaximumSize(new Dimension(1,20));

    buttonBrowse.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event)
      {
        JFileChooser chooser;
        String oldPath = textPath.getText();
        // The chooser opens at the current path when there is one. If it cannot be built from that
        // path, it opens at the default directory.
        if ((oldPath != null) && (oldPath.length() > 0))
        {
          try {
            chooser = new JFileChooser(oldPath);
          }
          catch (Exception e){
            chooser = new JFileChooser();
          }
        }
        else {
          chooser = new JFileChooser();
        }
        // Only directories can be chosen.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int returnVal = chooser.showOpenDialog(null);
        // Cancelling leaves the field unchanged.
        if(returnVal == JFileChooser.APPROVE_OPTION) {
          textPath.setText(chooser.getSelectedFile().getAbsolutePath());
        }
      }
    });

    fullPanel.setBorder(BorderFactory.createCompoundBorder(
    BorderFactory.createEmptyBorder(5,5,5,5),
    BorderFactory.createRaisedBevelBorder()
    ));
  }



  /**
   * Returns the parameter value.
   * This parameter value must be cast back to a proper class type in order to be used.
   * @return the parameter value
   */
  public Object getParameter()
  {
    // Returns the raw text, with no check that the path exists.
    return textPath.getText();
  }

  /**
   * Return the parameter name.
   * @return the parameter name
   */
  public String getParameterName()
  {
    return "Project destination directory";
  }

  /**
   * Tells if the parameter value is OK.
   * @return true if the parameter has no problem, false otherwise
   */
  public boolean isOK()
  {
    // Accepts any existing path, a regular file as well as a directory.
    File file = new File(textPath.getText());
    if (file.exists())
      return true;
    return false;
  }

  /**
   * Gets the parameter GUI configuration panel.
   * @return the GUI configuration panel
   */
  public JPanel getGUIPanel()
  {
    return fullPanel;
  }

  /**
   * Sets the configuration parameter value.
   * @param value the new parameter value
   */
  public void setParameter(Object value)
  {
    // null is ignored; any other non-String throws ClassCastException.
    if (value != null)
    {
      textPath.setText((String)value);
      textPath.updateUI();
    }

  }
}
