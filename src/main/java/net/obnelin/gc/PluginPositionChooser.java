/*
 * A modal dialog, owned by the main Gui window, offering nine positions as radio buttons in a 3 by
 * 3 grid, numbered 0 to 8 row by row from the top left. The constructor selects the button that
 * matches the given number. OK just hides the dialog. Cancel sets a flag so that getSelected
 * returns the given number instead of reading the buttons.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.obnelin.gc.gui.Gui;

/**
 * Position chooser. Plugins should use this to let the user choose from 9 different positions. E.g.
 * a logo may need to be placed in a corner
 */
public class PluginPositionChooser extends JDialog {
	Container contentPane;

	/**
	 * Box n sits at row n/3, column n%3 of the grid, because the boxes are added in index order;
	 * e.g. box5 is row 1, column 2, Right middle.
	 */
	JRadioButton box0=new JRadioButton("Top left");
	JRadioButton box1=new JRadioButton("Top middle");
	JRadioButton box2=new JRadioButton("Top right");
	JRadioButton box3=new JRadioButton("Left middle");
	JRadioButton box4=new JRadioButton("Center");
	JRadioButton box5=new JRadioButton("Right middle");
	JRadioButton box6=new JRadioButton("Bottom left");
	JRadioButton box7=new JRadioButton("Bottom middle");
	JRadioButton box8=new JRadioButton("Bottom right");

	/**
	 * The position given to the constructor, which getSelected returns after Cancel.
	 */
	int given;
	/**
	 * Set by Cancel and never cleared. After one Cancel, every later getSelected returns given,
	 * even if the dialog is shown again and OK is pressed.
	 */
	boolean cancelled=false;
	
	public PluginPositionChooser(int position) {
		super(Gui.getInstance(),true);
		
		contentPane=getContentPane();
		
		JPanel panelTop=new JPanel();
		JPanel panelButtons=new JPanel();

		panelTop.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10,10,5,10),
				BorderFactory.createLineBorder(Color.DARK_GRAY)
		));
		
		panelTop.setLayout(new GridLayout(3,3));

		panelTop.add(box0);
		panelTop.add(box1);
		panelTop.add(box2);
		panelTop.add(box3);
		panelTop.add(box4);
		panelTop.add(box5);
		panelTop.add(box6);
		panelTop.add(box7);
		panelTop.add(box8);
		
		// The group keeps at most one box selected, so the first match in getSelected is the only
		// one.
		ButtonGroup buttons=new ButtonGroup();
		
		buttons.add(box0);
		buttons.add(box1);
		buttons.add(box2);
		buttons.add(box3);
		buttons.add(box4);
		buttons.add(box5);
		buttons.add(box6);
		buttons.add(box7);
		buttons.add(box8);
		
		// A position outside 0 to 8 selects no box.
		if(position==0)
			box0.setSelected(true);
		if(position==1)
			box1.setSelected(true);
		if(position==2)
			box2.setSelected(true);
		if(position==3)
			box3.setSelected(true);
		if(position==4)
			box4.setSelected(true);
		if(position==5)
			box5.setSelected(true);
		if(position==6)
			box6.setSelected(true);
		if(position==7)
			box7.setSelected(true);
		if(position==8)
			box8.setSelected(true);

		
		JButton buttonOk=new JButton("OK");
		JButton buttonCancel=new JButton("Cancel");

		contentPane.setLayout(new BorderLayout());
		contentPane.add(panelTop,BorderLayout.CENTER);
		contentPane.add(panelButtons,BorderLayout.SOUTH);

		panelButtons.setLayout(new FlowLayout());

		panelButtons.add(buttonOk);
		panelButtons.add(buttonCancel);
		
		buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
			
		});

		given=position;
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getSelected then returns the position given to the constructor.
				cancelled=true;
				setVisible(false);
			}
			
		});

		setSize(new Dimension(400,300));

		//Center the window
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize=getSize();

		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}

		// A 400x300 dialog on a 1280x1024 screen lands at (440, 362); the clamping above keeps the
		// offsets from going negative on a smaller screen.
		setLocation((screenSize.width - frameSize.width)/2, (screenSize.height - frameSize.height)/2);

	}

	/**
	 * Showing the dialog blocks the caller until OK or Cancel, since the dialog is modal.
	 */
	public void showDialog(boolean show) {
		setVisible(show);
	}
	
	/**
	 * Returns -1 when no box is selected, and the given position after Cancel.
	 */
	public int getSelected() {
		// Checked first, so after Cancel the radio buttons are not read at all.
		if(cancelled)
			return given;
		if(box0.isSelected())
			return 0;
		if(box1.isSelected())
			return 1;
		if(box2.isSelected())
			return 2;
		if(box3.isSelected())
			return 3;
		if(box4.isSelected())
			return 4;
		if(box5.isSelected())
			return 5;
		if(box6.isSelected())
			return 6;
		if(box7.isSelected())
			return 7;
		if(box8.isSelected())
			return 8;
		
		return -1;
	}
}
