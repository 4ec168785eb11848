/*
 * Modal dialog that asks for an unsharp-mask radius and amount through two spinners. Because it is
 * modal and becomes visible at the end of its own constructor, the constructor returns only after
 * OK (or closing the window) hides it, so the caller reads getRadius and getAmount on the returned
 * object afterwards.
 */
package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.obnelin.gc.gui.Gui;

 class UnsharpDialog extends JDialog {
	JPanel content = new JPanel(new BorderLayout());
	JSpinner radius,amount;
	
	UnsharpDialog(int radiusI,int amountI) {
		super(Gui.getInstance(), "Convolve Filter : Unsharp mask", true);
		// The initial values must lie in 1-3 and 1-100, or SpinnerNumberModel throws
		// IllegalArgumentException before the dialog appears.
		radius = new JSpinner(new SpinnerNumberModel(radiusI, 1, 3, 1));
		amount = new JSpinner(new SpinnerNumberModel(amountI, 1, 100, 1));
		setContentPane(content);

		JPanel top = new JPanel(new FlowLayout());
		top.add(new JLabel("Radius (1-3) : "));
		top.add(radius);
		top.add(new JLabel("Amount (1-100) : "));		
		top.add(amount);		
		JPanel but = new JPanel(new FlowLayout());

		JButton ok = new JButton("OK");
	
		but.add(ok);
		
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				setVisible(false);				
			}
		});								
	
		content.add(top,BorderLayout.NORTH);
		content.add(but,BorderLayout.SOUTH);
		
		// Sizes the dialog to the preferred layout plus a 50-pixel margin, clamps it to the screen
		// and centers it; a 300x100 layout on a 1920x1080 screen gives 350x150 at (785, 465).
		setSize((int)content.getPreferredSize().getWidth()+50,(int)content.getPreferredSize().getHeight()+50);
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension f = getSize();
		if (f.height > s.height)
			f.height = s.height;
		if (f.width > s.width)
			f.width = s.width;
		setLocation((s.width - f.width) / 2, (s.height - f.height) / 2);
				
		setVisible(true);
	}
	
	public int getRadius() {
		return (Integer)radius.getValue();
	}

	public int getAmount() {
			return (Integer)amount.getValue();
		}
	
	
}
