/*
 * Modal dialog that sets build options, optionally picks an FTP account, and then starts the build
 * on the owning Gui. The constructor loads the accounts, lays out the options, an account table
 * and the Build/Cancel buttons, selects the first account and shows itself; because the dialog is
 * modal, the constructor returns only after the dialog is hidden. The accounts list backs the
 * table: Add, Edit and Delete change it and call rebuild to repaint, and both Build and Cancel
 * export it.
 */
package net.obnelin.gc.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.obnelin.gc.FTPAccount;
import net.obnelin.gc.Folder;
import net.obnelin.gc.GC;
import net.obnelin.gc.Project;

/**
 * Build dialog
 */
public class BuildDialog extends JDialog {
	JPanel					content		= new JPanel(new BorderLayout());
	JPanel					panelCheckButtons		= new JPanel(new GridLayout(0,1));
	JPanel					panelButtons	= new JPanel(new BorderLayout());
	JPanel					panelButtonsContainer = new JPanel();
	JPanel                  panelTop       = new JPanel(new GridLayout(0,1));
	JTabbedPane             tabPanel        = new JTabbedPane();
	JPanel					panelTopCheck = new JPanel(new GridLayout(0,1));
	JPanel                  panelTopFTP = new JPanel(new BorderLayout());
	JPanel 					panelFTPTable = new JPanel(new BorderLayout());
	JPanel 					panelFTPButtons = new JPanel(new GridLayout(3,1));
	JButton					buttonBuild		= new JButton("Build");
	JButton					buttonCancel	= new JButton("Cancel");
    JCheckBox				checkBoxOverwrite  = new JCheckBox("Overwrite existing files");
    JCheckBox				checkBoxIgnoreError  = new JCheckBox("Ignore build errors");    
	JCheckBox				checkBoxFTP  = new JCheckBox("Send built project to a FTP-site");
	JButton					buttonAdd    = new JButton("Add");
	JButton					buttonEdit    = new JButton("Edit");
	JButton					buttonDelete    = new JButton("Delete");
    JTable  				tableFTP;
    /**
     * Held as Object but cast to Gui by the Build listener, so the frame passed in must be a Gui
     * or pressing Build throws ClassCastException.
     */
    Object					parent;
    /**
     * Refers to the dialog itself, so the anonymous listeners (whose own this is the listener) can
     * pass it as the owner of the account editor.
     */
    BuildDialog             instance;
    
    FTPAccount				account = null;
    
    /**
     * The table model reads this list live, and each element is used as an FTPAccount.
     */
    ArrayList				accounts = new ArrayList();
    /**
     * This field and buildKeep are only passed through, unchanged, to projectBuild when Build is
     * pressed.
     */
    Folder                  buildFolder = null;
    boolean                 buildKeep = false;
	/**
	 * @param frame
	 */
	BuildDialog(JFrame frame,Folder fol,boolean keep) {
        super(frame, "Build project", true);
        
        this.buildFolder=fol;
        this.buildKeep=keep;
		
		// Replaces the empty list from the field initializer before the table model is created;
		// the model reads the field on every call.
		this.accounts = Project.importFTPAccounts();
		this.parent = frame;
		instance = this;

		
		setContentPane(content);
		
		JLabel logo = new JLabel(GC.loadIcon("images/builddialog.gif"));
		
		panelButtons.setBorder(BorderFactory.createEmptyBorder(3,6,6,6));
		
		tabPanel.setBorder(BorderFactory.createEmptyBorder(10,10,3,10));
		
		// One-column model whose cell value is the FTPAccount object itself, so the default
		// renderer shows its toString; the row count follows the list size on each call.
		tableFTP = new JTable(new AbstractTableModel() {
	        public int getRowCount() {
	            return accounts.size();
	        }

	        public int getColumnCount() {
	        		return 1;
	        }
			
			public Object getValueAt(int row, int column) {
				return accounts.get(row);
			}									
								
		});
					
		panelTopCheck.add(checkBoxOverwrite);
		panelTopCheck.add(checkBoxIgnoreError);
		// Overwrite starts checked; ignore-errors and FTP start unchecked.
		checkBoxOverwrite.setSelected(true);
		
		panelTopCheck.add(checkBoxFTP);
				
		panelTop.add(panelTopCheck);
		// GridLayout(0,1) gives the options box and the account box equal heights.
		panelTop.add(panelTopFTP);
		
		panelFTPTable.add(tableFTP,BorderLayout.CENTER);
		
		panelFTPButtons.add(buttonAdd);
		panelFTPButtons.add(buttonEdit);
		panelFTPButtons.add(buttonDelete);
		
		
		panelTopFTP.add(panelFTPTable,BorderLayout.CENTER);					
		panelTopFTP.add(panelFTPButtons,BorderLayout.EAST);
		
		buttonAdd.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		buttonEdit.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		buttonDelete.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		

		
		panelFTPTable.setBorder(BorderFactory.createEmptyBorder(2,5,5,5));
		panelFTPButtons.setBorder(BorderFactory.createEmptyBorder(2,5,5,5));
		
		checkBoxOverwrite.setBorder(BorderFactory.createEmptyBorder(2,6,2,6));
		checkBoxIgnoreError.setBorder(BorderFactory.createEmptyBorder(2,6,2,6));		
		checkBoxFTP.setBorder(BorderFactory.createEmptyBorder(2,6,2,6));
		panelTopCheck.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,5,10),BorderFactory.createTitledBorder("Build options")));
		panelTopFTP.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,10,10),BorderFactory.createTitledBorder("FTP accounts")));
		
		FlowLayout flow = new FlowLayout();
		flow.setAlignment(FlowLayout.CENTER);
		
		panelButtonsContainer.setLayout(flow);	
		panelButtonsContainer.add(buttonBuild);
		panelButtonsContainer.add(buttonCancel);
		
		panelButtons.add(panelButtonsContainer,BorderLayout.EAST);
		
		buttonBuild.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
			    // Now check if we are ok
				
				Project.exportFTPAccounts(accounts);
				
				// The accounts were already exported above, so edits survive even when the checks
				// below abort the build; getSelectedRow returns -1 when no row is chosen.
				if (checkBoxFTP.isSelected()) {
				    if (tableFTP.getSelectedRow()==-1) {
						JOptionPane.showMessageDialog(null,"No FTP-account has been selected!\n\nYou have requested FTP upload after the build, but no valid\nFTP-account has been selected. Please select one and try\nto build again.","Gallery Constructor",JOptionPane.INFORMATION_MESSAGE);
				    	return;
				    }
				    // A null or empty password on the chosen account stops here with a notice, and
				    // the dialog stays open.
				    if ((((FTPAccount)accounts.get(tableFTP.getSelectedRow())).getPassword()==null)||((FTPAccount)accounts.get(tableFTP.getSelectedRow())).getPassword().length()==0) {
						JOptionPane.showMessageDialog(null,"No password has been set to the selected FTP-account!\n\nGallery Constructor does not save the passwords of the FTP-\naccounts because we cannot guarantee the privacy and security.\nPlease set the password again.","Gallery Constructor",JOptionPane.INFORMATION_MESSAGE);
				    	return;				    
				    }								
				}
								
				((Gui)parent).setFTPEnabled(checkBoxFTP.isSelected());
				((Gui)parent).setOverwriteEnabled(checkBoxOverwrite.isSelected());
				((Gui)parent).setIgnoreError(checkBoxIgnoreError.isSelected());
									
				// The account is handed over only when FTP is requested, and only after
				// validation, so the row index is known to be valid.
				if (checkBoxFTP.isSelected())
					((Gui)parent).setFTPAccount((FTPAccount)accounts.get(tableFTP.getSelectedRow()));
				
				// Hidden first so the dialog is off screen while the build runs.
				setVisible(false);
			
				((Gui)parent).projectBuild(true,buildFolder,buildKeep);				
				
			}
		});	        
		
		// Cancel still exports the accounts, so additions, edits and deletions persist without a
		// build.
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
			    // Export the FTP account settings now
				
				Project.exportFTPAccounts(accounts);
				setVisible(false);
			}
		});	        		
		
		
		buttonAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				FTPAccount newAccount = new FTPAccount();
				// Placeholder address until the account is edited.
				newAccount.setAddress("New account");
				accounts.add(newAccount);
				rebuild();				
			}
		});	        		
		
		buttonEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				// Editing needs a selected row; rebuild runs after the FtpAccountDialog
				// constructor returns, whether or not a row was chosen.
				if (tableFTP.getSelectedRow()!=-1) {
					new FtpAccountDialog(instance,(FTPAccount)accounts.get(tableFTP.getSelectedRow()));
				}
				rebuild();				
			}
		});

		buttonDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				if (tableFTP.getSelectedRow()!=-1) {
					// Removes by the selected row index, which matches the list index because the
					// model maps rows one to one with no sorting.
					accounts.remove(tableFTP.getSelectedRow());
				}
				rebuild();				
			}
		});
				
		
		logo.setMinimumSize(new Dimension(500,65));
		logo.setMaximumSize(new Dimension(500,65));		
		logo.setPreferredSize(new Dimension(500,65));

		logo.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.BLACK));
				
		JLabel bottom = new JLabel(GC.loadIcon("images/buttonback.gif"));
		bottom.setBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.BLACK));
		bottom.setLayout(new BorderLayout());
		
		// Non-opaque panels let the bottom label's background icon show behind the buttons.
		panelButtons.setOpaque(false);
		panelButtonsContainer.setOpaque(false);
		bottom.add(panelButtons,BorderLayout.CENTER);
		
		bottom.setMinimumSize(new Dimension(500,40));
		bottom.setMaximumSize(new Dimension(500,40));		
		bottom.setPreferredSize(new Dimension(500,40));
		
		content.add(logo,BorderLayout.NORTH);
		content.add(panelTop,BorderLayout.CENTER);
		content.add(bottom,BorderLayout.SOUTH);
		
		// Fixed 500x380 size, centered without clamping; on a 1920x1080 screen the dialog sits at
		// (710, 350).
		setSize(500,380);
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension f = getSize();	
		
		// Preselects the first account, if there is one, so an FTP build has a default row.
		if (tableFTP.getRowCount()>0)
			tableFTP.changeSelection(0,0,false,false);
		
		setLocation((s.width - f.width) / 2, (s.height - f.height) / 2);
				
		setVisible(true);
	}
    
    /**
     * Refreshes the table; the argument is not read.
     */
    public void setFtpAccount(FTPAccount account) {
    		rebuild();	
    }
    
    /**
     * updateUI reinstalls the table's UI delegate, which makes it re-query the model for the
     * changed list.
     */
    public  void rebuild() {
		tableFTP.updateUI();
    }
				
 
}
