/*
 * Modal dialog that proposes new names for a list of files and returns them as a map. The user
 * sets a prefix and picks one of two suffixes: a four-digit counter starting at the spinner value,
 * or a date read from each file's metadata in one of four orders. Every control change calls
 * update(), which rebuilds outList and shows it beside the original list. ask() shows the dialog,
 * blocks until it is hidden, then pairs inList with outList by position, or returns null when
 * Cancel or closing has cleared outList. New names keep each file's directory and extension.
 */
package net.obnelin.browser.plugins.filebrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.obnelin.gc.PluginUtils;

public class RenameDialog extends JDialog {
	JPanel content = new JPanel(new BorderLayout());
	/**
	 * Default prefix; update() reads the text live, but the field itself only triggers a refresh
	 * when Enter is pressed.
	 */
	JTextField syntaxField = new JTextField("DSCP");
	JCheckBox exifCheck = new JCheckBox("Use EXIF postfix");
	JCheckBox numCheck = new JCheckBox("Use numbers as postfix");
	JComboBox exifCombo = new JComboBox();
	JSpinner numSpin = new JSpinner();
	JList toList = new JList();
	/**
	 * Files passed in, in display order; outList holds the proposed File at the same index, or
	 * null after Cancel.
	 */
	Vector inList = null;
	Vector outList = null;

	public RenameDialog(JFrame parent, Vector list) {
		super(parent, "Batch rename", true);

		JPanel topPanel = new JPanel(new BorderLayout());
		JPanel syntaxPanel = new JPanel(new GridLayout(3, 2, 6, 6));
		JPanel filePanel = new JPanel();
		JPanel buttonPanel = new JPanel(new FlowLayout());

		inList = list;

		setContentPane(content);

		syntaxField.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
			}
		});

		exifCombo.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
			}			
		});

		exifCheck.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
			}			
		});

		numCheck.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
			}						
		});

		numSpin.addChangeListener( new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				update();
			}
		});

		content.add(topPanel, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);

		topPanel.add(syntaxPanel, BorderLayout.NORTH);
		topPanel.add(filePanel, BorderLayout.CENTER);

		JLabel syntaxLabel = new JLabel("Prefix for the filename : ");

		syntaxPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		syntaxPanel.add(syntaxLabel);
		syntaxPanel.add(syntaxField);

		syntaxPanel.add(exifCheck);
		syntaxPanel.add(exifCombo);

		syntaxPanel.add(numCheck);
		syntaxPanel.add(numSpin);

		// The group makes the two checkboxes exclusive, so once numCheck is preselected below,
		// exactly one mode stays on.
		ButtonGroup group = new ButtonGroup();
		group.add(exifCheck);
		group.add(numCheck);

		numCheck.setSelected(true);

		// Item order matters: update() passes the selected index to postFixExif as the type, 0 to
		// 3.
		exifCombo.addItem("Date & Time - YYYYMMDD-HHMMSS");
		exifCombo.addItem("Date & Time - YYYYDDMM-HHMMSS");
		exifCombo.addItem("Date & Time - MMDDYYYY-HHMMSS");
		exifCombo.addItem("Date & Time - DDMMYYYY-HHMMSS");


		BoxLayout box = new BoxLayout(filePanel, BoxLayout.X_AXIS);
		filePanel.setLayout(box);

		// Shows the caller's Vector as given, next to toList, which update() refills.
		JList fromList = new JList(list);
		JLabel sepLabel = new JLabel(" > ");

		filePanel.add(new JScrollPane(fromList));
		filePanel.add(sepLabel);
		filePanel.add(new JScrollPane(toList));

		filePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		JButton okButton = new JButton("Rename");
		JButton cancelButton = new JButton("Cancel");

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		okButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Rename recomputes outList from the controls, so a prefix typed without Enter
				// counts too, and hides the dialog. ask() then reads outList.
				update();
				setVisible(false);
			}
		});

		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				outList = null;
				setVisible(false);
			}
		});

		// Closing the window counts as Cancel.
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Only clears outList; the dialog's default close behaviour hides it, after which
				// ask() returns null.
				outList = null;
			}
		});

		// Fills toList once so the proposed names appear before any control is touched.
		update();

		//Center the window
		setSize(500, 500);
		// Centres the fixed 500x500 size, after clamping it to the screen.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		this.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
	}

	public void update() {
		if (numCheck.isSelected()) {
			// The spinner's default model holds Integer values, so the cast holds; its value
			// becomes the first counter.
			outList = postFixNumber(inList, syntaxField.getText(), ((Integer) numSpin.getValue()).intValue());

			toList.setListData(outList);
		} else if (exifCheck.isSelected()) {
			outList = postFixExif(inList, syntaxField.getText(), exifCombo.getSelectedIndex());

			toList.setListData(outList);
		}
	}

	/**
	 * Blocks until the dialog is hidden, since it is modal. Returns null on Cancel or close. Otherwise
	 * returns a map from each original File to its proposed File, paired by position.
	 */
	public HashMap ask() {
		setVisible(true);

		if (outList == null)
			return null;

		HashMap hash = new HashMap();

		// Relies on outList matching inList in size, which both postFix methods give by adding
		// exactly one entry per input.
		for (int i = 0; i < inList.size(); i++)
			hash.put(inList.get(i), outList.get(i));

		return hash;
	}

	/**
	 * Left-pads with zeros to at least pad digits and never truncates, e.g. pad(7, 4) gives 0007
	 * and pad(12345, 4) gives 12345.
	 */
	public String pad(int num, int pad) {
		String result = Integer.toString(num);

		while (result.length() < pad)
			result = "0" + result;

		return result;
	}

	public Vector postFixNumber(Vector in, String prefix, int start) {
		Vector out = new Vector();
		int count = start;

		for (int i = 0; i < in.size(); i++) {
			String filename = ((File) in.get(i)).getAbsolutePath();
			// Splits the absolute path at the last separator and at the last dot, so the extension
			// keeps its dot; with prefix DSCP and start 1, /pics/img.jpg becomes
			// /pics/DSCP0001.jpg.
			String path = filename.substring(0, filename.lastIndexOf(File.separator));
			String ext = filename.substring(filename.lastIndexOf("."));
			String result = (new StringBuffer(path))
					.append(File.separator)
					.append(prefix)
					.append(pad(count++, 4))
					.append(ext)
					.toString();

			out.add(new File(result));
		}

		return out;
	}

	public Vector postFixExif(Vector in, String prefix, int type) {
		Vector out = new Vector();
		for (int i = 0; i < in.size(); i++) {
			String filename = ((File) in.get(i)).getAbsolutePath();
			String path = filename.substring(0, filename.lastIndexOf(File.separator));
			String ext = filename.substring(filename.lastIndexOf("."));
			// A null metadata map or a missing Date/Time entry leaves that file's proposed name
			// equal to its current one.
			HashMap hash = PluginUtils.getPluginGenericLoader().getMetadata(new File(filename));

			if (hash == null) {
				out.add(new File(filename));
			} else {
				String date = (String) hash.get("Date/Time");
				if (date != null) {
					// For a value shaped year:month:day hour:minute:second the six tokens are
					// those fields in order, so type 0 with prefix P yields P, then yearmonthday,
					// a dash, hourminutesecond and the extension.
					String tokens[] = parseDate(date);
					String result = null;
					// Each type only reorders the first three tokens to match its combo label; the
					// time part after the dash is always tokens 3, 4 and 5.
					if (type == 0)
						result = (new StringBuffer(path))
									.append(File.separator)
									.append(prefix)
									.append(tokens[0])
									.append(tokens[1])
									.append(tokens[2])
									.append("-")
									.append(tokens[3])
									.append(tokens[4])
									.append(tokens[5])
									.append(ext)
									.toString();
					else if (type == 1)
						result = (new StringBuffer(path))
									.append(File.separator)
									.append(prefix)
									.append(tokens[0])
									.append(tokens[2])
									.append(tokens[1])
									.append("-")
									.append(tokens[3])
									.append(tokens[4])
									.append(tokens[5])
									.append(ext)
									.toString();
					else if (type == 2)
						result = (new StringBuffer(path))
									.append(File.separator)
									.append(prefix)
									.append(tokens[1])
									.append(tokens[2])
									.append(tokens[0])
									.append("-")
									.append(tokens[3])
									.append(tokens[4])
									.append(tokens[5])
									.append(ext)
									.toString();
					else if (type == 3)
						result = (new StringBuffer(path))
									.append(File.separator)
									.append(prefix)
									.append(tokens[2])
									.append(tokens[1])
									.append(tokens[0])
									.append("-")
									.append(tokens[3])
									.append(tokens[4])
									.append(tokens[5])
									.append(ext)
									.toString();

					out.add(new File(result));
				} else {
					out.add(new File(filename));
				}
			}

		}

		return out;
	}

	public String[] parseDate(String date) {
		// Splitting on both spaces and colons lets one tokenizer take apart the date and the time
		// together.
		StringTokenizer tokens = new StringTokenizer(date, " :");
		String result[] = new String[6];

		// Stops after six tokens; with fewer tokens the remaining slots stay null.
		for (int index = 1; tokens.hasMoreTokens() && index <= 6; index++)
			result[index - 1] = tokens.nextToken();

		return result;
	}

}
