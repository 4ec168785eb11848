/*
 * A modal dialog, owned by the main Gui window, in which the user picks a font face, a point size
 * and a colour. The caller reads the result with getSelectedFont and getSelectedColor once the
 * dialog is hidden. The face list, the size list and the colour button write into the shared
 * fields selected, size and color. Each face or size pick goes through update, which rebuilds
 * selected at the current size and shows it on the sample text. Cancel puts back the constructor's
 * font and colour before hiding.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.obnelin.gc.gui.Gui;

/**
 * Plugin font chooser
 */
public class PluginFontChooser extends JDialog {

	Container contentPane;

	/**
	 * Every font of the local graphics environment, in the same order as fontNames. The library
	 * returns each at one point, which is why update reapplies size.
	 */
	Font fonts[]=null;
	
	Vector fontNames=new Vector();
	/**
	 * Size list entries as strings, 6 to 72 in steps of 2, 34 in all; they are parsed back to int
	 * on selection.
	 */
	Vector fontSizes=new Vector();
	
	/**
	 * The font held now and returned by getSelectedFont; each face or size pick replaces it.
	 */
	Font selected;
	/**
	 * Point size applied by update(). It is the given font's size until the user picks from the size
	 * list.
	 */
	int size=10;
	Color color;
	
	JTextArea sample=new JTextArea("Font sample");
	JPanel sampleColor=new JPanel();

	public PluginFontChooser(Font font, Color col) {
		// Modal with the main window as owner, so showing the dialog blocks the caller until OK or
		// Cancel hides it.
		super(Gui.getInstance(),true);
		
		// Without a given font the dialog starts from the sample's, so picking a size alone works.
		if(font!=null)
			selected=font;
		else
			selected=sample.getFont();
		// Starting from the given size means picking only a face keeps that size.
		size=selected.getSize();

		setColor(col);
		
		setTitle("Select font and color");

		contentPane=getContentPane();

		JPanel panelFont=new JPanel();
		JPanel panelSample=new JPanel();
		JPanel panelOptions=new JPanel();
		JPanel panelOptionsHolder=new JPanel(new BorderLayout());
		JPanel sampleHolder=new JPanel(new BorderLayout());

		panelFont.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
		panelOptions.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));		
		panelSample.setPreferredSize(new Dimension(10,70));

		contentPane.setLayout(new BorderLayout());
		contentPane.add(panelFont,BorderLayout.CENTER);
		contentPane.add(panelSample,BorderLayout.SOUTH);
		
		BoxLayout layoutFont=new BoxLayout(panelFont,BoxLayout.X_AXIS);

		panelFont.setLayout(layoutFont);
		
		BoxLayout layoutOptions=new BoxLayout(panelOptions,BoxLayout.Y_AXIS);

		panelOptions.setLayout(layoutOptions);
		
		JButton buttonColor=new JButton("Change color");
		JButton buttonOk=new JButton("OK");
		JButton buttonCancel=new JButton("Cancel");

		buttonColor.setPreferredSize(new Dimension(120,25));
		buttonOk.setPreferredSize(new Dimension(120,25));
		buttonCancel.setPreferredSize(new Dimension(120,25));
		buttonColor.setMinimumSize(new Dimension(120,25));
		buttonOk.setMinimumSize(new Dimension(120,25));
		buttonCancel.setMinimumSize(new Dimension(120,25));
		buttonColor.setMaximumSize(new Dimension(120,25));
		buttonOk.setMaximumSize(new Dimension(120,25));
		buttonCancel.setMaximumSize(new Dimension(120,25));

		panelOptionsHolder.setPreferredSize(new Dimension(120,100));
		panelOptionsHolder.setMinimumSize(new Dimension(120,50));
		panelOptionsHolder.setMaximumSize(new Dimension(120,300));

		sampleHolder.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		sampleColor.setBorder(BorderFactory.createLoweredBevelBorder());
		
		sampleHolder.add(sampleColor,BorderLayout.CENTER);
		panelOptionsHolder.add(sampleHolder,BorderLayout.CENTER);
		panelOptionsHolder.add(panelOptions,BorderLayout.SOUTH);
				
		panelOptions.add(buttonColor);
		panelOptions.add(buttonOk);
		panelOptions.add(buttonCancel);
		
		panelSample.setLayout(new BorderLayout());

		GraphicsEnvironment g=GraphicsEnvironment.getLocalGraphicsEnvironment();

		fonts=g.getAllFonts();
		
		// Load font names into string collection
		for(int i=0;i<fonts.length;i++)
			fontNames.add(fonts[i].getName());
		for(int i=6;i<74;i+=2)
			fontSizes.add(String.valueOf(i));

		final JList fontList=new JList(fontNames);
		final JList fontSize=new JList(fontSizes);
		
		fontSize.setFixedCellWidth(50);
			
		fontList.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
								
				// fontNames was filled in the same order as fonts, so the list index picks the
				// matching Font.
				selected=fonts[fontList.getSelectedIndex()];
				
				update();
			}
		});
		
		fontSize.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
								
				// Parses the picked entry, e.g. "14" gives size 14, then update applies it to the
				// current face.
				size=new Integer((String)fontSize.getSelectedValue()).intValue();
				
				update();
			}
		});

		buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK only hides the dialog; the picks already sit in selected and color.
				setVisible(false);
			}
			
		});
		
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Puts back the font and colour given to the constructor, so the caller reads them
				// unchanged.
				selected=font;
				setColor(col);
				setVisible(false);
			}
			
		});
		
		buttonColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens on the colour given to the constructor.
				Color chosen=JColorChooser.showDialog(null, "Select color", col);
				
				// The chooser returns null when cancelled
				if(chosen!=null)
					setColor(chosen);
			}
			
		});

		JScrollPane scroll1=new JScrollPane(fontList);
		JScrollPane scroll2=new JScrollPane(fontSize);

		scroll1.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(2,2,2,2),
				BorderFactory.createLoweredBevelBorder()
		));
		
		scroll2.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(2,2,2,2),
				BorderFactory.createLoweredBevelBorder()
		));

		panelSample.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5,5,5,5),
				BorderFactory.createLoweredBevelBorder()
		));
		
		panelFont.add(scroll1);
		panelFont.add(scroll2);
		panelFont.add(panelOptionsHolder);
		
		panelSample.add(sample,BorderLayout.CENTER);
		
		setSize(500,300);
		
		//Center the window
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize=getSize();

		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}

		// Clamping frameSize to the screen keeps the offsets from going negative. For example, a
		// 500x300 dialog on a 1920x1080 screen lands at ((1920-500)/2, (1080-300)/2) = (710, 390).
		setLocation((screenSize.width - frameSize.width)/2, (screenSize.height - frameSize.height)/2);

	}
	
	public void showDialog(boolean show) {
		setVisible(show);
	}
	
	public Font getSelectedFont() {
		return selected;
	}
	
	public Color getSelectedColor() {
		return color;
	}
	
	/**
	 * Also called by the constructor and by Cancel; color is set nowhere else, so the swatch
	 * background always matches it.
	 */
	public void setColor(Color col) {
		color=col;
		
		sampleColor.setBackground(color);
	}
	
	/**
	 * Rebuilds selected from its own name and style at size, so face and size picks combine:
	 * picking a face while size is 20 gives that face at 20 points.
	 */
	private void update() {
		selected=new Font(selected.getName(),selected.getStyle(),size);
		sample.setFont(selected);
		
	}
}
