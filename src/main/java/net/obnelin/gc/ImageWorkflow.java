package net.obnelin.gc;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.obnelin.gc.exception.BuildException;
import net.obnelin.gc.exception.BuildWarning;

/**
 * Image workflow show a dialog where the user can follow the progress of the
 * image conversion.
 */

public class ImageWorkflow extends JFrame implements Runnable {

	// is verbose mode set?
	private boolean verbose;

	// is it for thumbnail production
	private boolean thumb;

	private GC gc;

	/**
	 * Number of finished workflow rows. The table shows rows below it as done, the row equal to it
	 * as in progress and rows above it as pending.
	 */
	int done = 0;

	private AbstractTableModel tableModel = new AbstractTableModel() {

		ImageIcon iconDone = new ImageIcon("images/done.gif");

		public int getRowCount() {
			if (workflow != null) {
				return workflow.size();
			} else {
				return 0;
			}
		}

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int column) {
			if (column == 0) {
				return ("");
			} else if (column == 1) {
				return ("Tasks");
			} else {
				return "Status";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0) {
				return iconDone.getClass();
			} else {
				return "".getClass();
			}
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public Object getValueAt(int row, int column) {
			if ((column == 0) && (row < done)) {
				return iconDone;
			}
			if (column == 1) {
				// Every workflow entry must be a GCPlugin or this cast fails.
				return ((net.obnelin.gc.GCPlugin) workflow.get(row))
						.getPluginName();
			}
			if (column == 2) {
				if (row < done) {
					return "done";
				}
				if (row == done) {
					return "in progress";
				}
				if (row > done) {
					return "pending";
				}

			}
			return "";
		}
	};

	private JPanel content = new JPanel();

	private JTable tableProgress = new JTable(tableModel);

	ArrayList workflow = null;

	private JLabel labelInfo1 = new JLabel("Image workflow");

	private JLabel labelInfo2 = new JLabel("...");

	private JScrollPane scrollPane;

	private JProgressBar progressBar = new JProgressBar();

	private TransformImage bufferedImage = null;

	public void setInfoText1(String text) {
		labelInfo1.setText(text);
	}

	public void setInfoText2(String text) {
		labelInfo2.setText(text);
	}

	/**
	 * Constructor - creates a workflow ( a dialog window )
	 */
	public ImageWorkflow(GC gc, boolean verbose, boolean thumb) {
		super();
		this.gc = gc;
		this.verbose = verbose;
		this.thumb = thumb;
	} // constructor

	/**
	 * Builds and shows the window only in verbose mode. Otherwise perform still updates the labels
	 * and bar, but on a frame that stays hidden.
	 */
	public void run() {

		if (verbose) {
			setContentPane(content);
			content.setLayout(new BorderLayout());
			tableProgress.getTableHeader().setPreferredSize(
					new java.awt.Dimension(1, 16));
			tableProgress.getTableHeader().setMinimumSize(
					new java.awt.Dimension(1, 16));
			tableProgress.getTableHeader().setMaximumSize(
					new java.awt.Dimension(1, 16));
			JPanel panelTop = new JPanel();
			GridBagLayout layoutTop = new GridBagLayout();
			GridBagConstraints consTop = new GridBagConstraints();
			consTop.insets = new Insets(4, 4, 4, 4);
			panelTop.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
			panelTop.setLayout(layoutTop);
			consTop.fill = GridBagConstraints.BOTH;
			consTop.weightx = 3;
			layoutTop.setConstraints(labelInfo1, consTop);
			panelTop.add(labelInfo1);
			consTop.weightx = 1;
			consTop.gridwidth = GridBagConstraints.REMAINDER;
			JButton buttonCancel = new JButton("Cancel");
			layoutTop.setConstraints(buttonCancel, consTop);
			panelTop.add(buttonCancel);
			consTop.gridwidth = 1;
			consTop.weightx = 0;
			consTop.weightx = 1;
			consTop.gridwidth = GridBagConstraints.REMAINDER;
			layoutTop.setConstraints(labelInfo2, consTop);
			panelTop.add(labelInfo2);
			consTop.gridwidth = 1;
			consTop.weightx = 0;
			consTop.weightx = 1;
			consTop.gridwidth = GridBagConstraints.REMAINDER;
			layoutTop.setConstraints(progressBar, consTop);
			panelTop.add(progressBar);
			content.add(panelTop, "North");

			JPanel panelBottom = new JPanel();
			panelBottom.setBorder(BorderFactory
					.createEmptyBorder(4, 12, 12, 12));
			panelBottom.setLayout(new BorderLayout());
			scrollPane = new JScrollPane(tableProgress);
			panelBottom.add(scrollPane, "Center");
			content.add(panelBottom, "Center");

			setSize(new java.awt.Dimension(400, 300));
			int tableWidth = tableProgress.getWidth();
			tableProgress.getColumnModel().getColumn(0)
					.setPreferredWidth(20);
			tableWidth -= 20;
			tableProgress.getColumnModel().getColumn(1)
					.setPreferredWidth(180);
			tableProgress.getColumnModel().getColumn(2).setPreferredWidth(50);
			progressBar.setMaximum(100);

			setVisible(true);
		}
	}

	public ArrayList getWorkflow() {
		return workflow;
	}

	/**
	 * Paints synchronously so the labels and table show the current step while perform is still
	 * busy. A queued repaint could wait until perform returns.
	 */
	public void refresh() {
		content.paintImmediately(content.getBounds());
		tableProgress.paintImmediately(tableProgress
				.getBounds());
		java.awt.Graphics g = tableProgress
				.getGraphics();
		if (g != null) {
			tableProgress.update(g);
		}
	}

	/**
	 * Check if the bulk transformation ends with some writer.
	 */
	public boolean isWriterSet() {
		// Loads the same list perform would use and checks its last entry. It then resets workflow
		// to null, so the table shows no rows. The list must not be empty.
		if (thumb) {
			workflow = gc.getProject().getThumbTransformOps();
		} else {
			workflow = gc.getProject().getTransformOps();
		}
		if (workflow.get(workflow.size() - 1) instanceof ImageFormat) {
			workflow = null;
			return true;
		} else {
			workflow = null;
			return false;
		}

	}

	/**
	 * Runs the project's transform list on one photo. Entry 0 must be an ImageFormat used as
	 * reader. Returns the final image, or null after a read error, a stopping error, running out
	 * of memory while rotating, or a step returning null. A null dest skips writing.
	 */
	public BufferedImage perform(Photo source, String dest) {
		done = 0;
		if (thumb) {
			workflow = gc.getProject().getThumbTransformOps();
		} else {
			workflow = gc.getProject().getTransformOps();
		}
		// show the image table
		refresh();
		labelInfo1.setText(new StringBuffer("Prosessing : ").append(source).toString());
		ImageFormat loader = (ImageFormat) workflow.get(0);
		File file;
		labelInfo2.setText(
				new StringBuffer("Current process : ").append(loader.getPluginName()).toString());
		refresh();
		file = new File(source.getFilename());
		try {
			bufferedImage = loader.readImage(file);
		} catch (BuildException be) {
			labelInfo2.setText(new StringBuffer("Error : ").append(be.getMessage()).toString());
			return null;
		} catch (BuildWarning bw) {
			labelInfo2.setText(new StringBuffer("Warning : ").append(bw.getMessage()).toString());
			// nothing was read, so the previous photo's image is not used for this one
			bufferedImage = null;
		}
		if (bufferedImage != null) {
			done++;
			// if the workflow resizes, rotation is done just after the resize
			// cropping should be always done as the first
			int orient = source.getOrientation();
			Rectangle crop = source.getCrop();
			if (crop != null) {
				labelInfo2.setText("Current process : Cropping image");
				refresh();
				bufferedImage = PluginUtils.cropImage(bufferedImage, crop);
			}
			// Asks the VM to reclaim the replaced image before the next step allocates another.
			System.gc();
			// check whether the workflow contains a resize step
			boolean hasResize = false;
			for (int count = 1; count < workflow.size(); count++) {
				// only operators with the image transformator can be added into
				// queue
				if ((workflow.get(count) instanceof ImageTransform)) {
					ImageTransform imageTransform = (ImageTransform) workflow.get(count);
					if (imageTransform.getTransformType() == ImageTransform.TTYPE_RESIZE) {
						hasResize = true;
						break;
					}
				}
			}
			// With no type 1 step, rotation follows the crop, so every later step sees the image
			// already turned. An orientation of 0 means no rotation.
			if (!hasResize) {
				if (orient != 0) {
					labelInfo2.setText("Current process : Rotating image");
					refresh();
					try {
						bufferedImage = PluginUtils.rotateImage(bufferedImage,
								orient);
					} catch (OutOfMemoryError e) {
						labelInfo2.setText(
								"Halted because : Out of memory error during rotating the image.");
						return null;
					}
				}
				System.gc();
			}
			// Percent after the loader, e.g. 4 entries give 25.
			progressBar.setValue((int) (1.0 / workflow.size() * 100.0));
			System.gc();
			// refresh image done
			refresh();
			// Index 0 is the loader, so steps start at 1. Entries that are not an ImageTransform,
			// such as a trailing writer, are skipped here and do not advance done.
			for (int count = 1; count < workflow.size(); count++) {
				// only operators with the image transformator can be added into
				// queue
				if ((workflow.get(count) instanceof ImageTransform)) {
					ImageTransform imageTransform = (ImageTransform) workflow.get(count);
					labelInfo2.setText(
							new StringBuffer("Current process : ").append(
									imageTransform.getPluginName()).toString());
					refresh();
					try {
						bufferedImage = imageTransform
								.doTransform(bufferedImage);
					} catch (BuildException be) {
						labelInfo2.setText(
								new StringBuffer("Error : ").append(be.getMessage()).toString());
						// A non-stopping error leaves bufferedImage as it was before this step,
						// and the loop goes on to the next step.
						if (be.isRecommendBuildStop()) {
							labelInfo2
									.setText(new StringBuffer("Halted because : ").append(
											be.getMessage()).toString());
							return null;
						}
					} catch (BuildWarning bm) {
						// warnings are not displayed
					}
					// Rotation happens once, right after the first step of type 1. Clearing
					// hasResize stops later type 1 steps from rotating again.
					if (imageTransform.getTransformType() == ImageTransform.TTYPE_RESIZE) {
						if (hasResize) {
							if (orient != 0) {
								labelInfo2
										.setText("Current process : Rotating image");
								refresh();

								try {
									bufferedImage = PluginUtils.rotateImage(
											bufferedImage, orient);
								} catch (OutOfMemoryError e) {
									labelInfo2.setText(
											"Halted because : Out of memory error during rotating the image.");
									return null;
								}
							}
							System.gc();
							hasResize = false;
						}
					}
					// count includes the loader, so with 4 entries the step at index 2 shows 50.
					// 100 is set only when the run ends.
					progressBar
							.setValue((int) (1.0 * count / workflow.size() * 100.0));
					refresh();
					if (bufferedImage == null) {
						return null;
					}
					done++;
					System.gc();
				}
			}
			// Without a destination nothing is written and the frame is hidden.
			if (dest == null) {
				progressBar.setValue(100);
				labelInfo2.setText("Done");
				setVisible(false);
				return bufferedImage;
			} else {
				// Writes only when the list ends with an ImageFormat; otherwise the image is just
				// returned.
				if (workflow.get(workflow.size() - 1) instanceof ImageFormat) {
					ImageFormat writer = (ImageFormat) workflow.get(workflow
							.size() - 1);
					file = new File(dest);
					writer.writeImage(bufferedImage, file);
				}
				progressBar.setValue(100);
				labelInfo2.setText("Done");
				setVisible(false);
				return bufferedImage;
			}
		} else {
			return null;
		}
	}

}
