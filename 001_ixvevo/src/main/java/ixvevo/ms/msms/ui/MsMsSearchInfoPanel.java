/*
 * Shows the search-level details of an MS/MS file header in three titled boxes: general info,
 * database and additional info. setSearchInfo copies a header into the fields and keeps it in
 * mHeader. actionPerformed later uses that header to set the database combo's tooltip for the
 * selected entry. getSearchInfo goes the other way but writes back only the title, user, user mail
 * and error-tolerant flag. Whether text fields and combos are editable is fixed once, in doGui,
 * from the flag given to the constructor.
 */
package ixvevo.ms.msms.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixvevo.ms.db.DB;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.dbengines.mascot.MascotSearchParams;
import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.system.MScanSystemTools;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.panels.MScanPanel;

/**
 * GUI panel for MS/MS search info.
 * @see MsMsFileHeader
 */
public final class MsMsSearchInfoPanel extends MScanPanel {
    /**
     * Must be assigned before doGui runs, since doGui reads it to set each field's editability and
     * nothing changes it later.
     */
    private boolean mReadOnly = false;
    /**
     * Null until setSearchInfo runs; actionPerformed checks for that before looking up a database.
     */
    private MsMsFileHeader mHeader = null;
    
    private JTextField mSearchTitleEdit = null;
    private JTextField mTimestampEdit = null;
    private JTextField mDataFileEdit = null;
    private JTextField mUserEdit = null;
    private JTextField mUserMailEdit = null;
    /**
     * Lists the header's databases in reverse index order, so combo index i maps to header index
     * getDBsCount() - 1 - i.
     */
    private JComboBox mDatabaseCombo = null;
    private JTextField mTaxonomyEdit = null;    
    /**
     * Index 0 is peptide mass fingerprint and index 1 is MS/MS ion search; setSearchInfo relies on
     * this order.
     */
    private JComboBox mTypeOfSearchCombo = null;
    private JCheckBox mErrorTolerantCheck = null;
    private JCheckBox mDecoyCheck = null;
    private JComboBox mQuantitationCombo = null;
    

    
    /**
     * Constructor.
     * @param readOnly <code>true</code> if the GUI should be read-only.
     */
    public MsMsSearchInfoPanel(boolean readOnly) {
        // Set before doGui, which builds the fields using this flag.
        mReadOnly = readOnly;
        doGui();
    }
    
    /**
     * Constructor.
     */
    public MsMsSearchInfoPanel() {
        this(false);
    }
    
    
    /**
     * Overrides <code>actionPerformed</code> from <code>ixvevo.ui.panels.MScanPanel</code>.
     * @param evt event triggered by an end user.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Moving the caret to 0 shows the start of a long database name instead of its end. The
        // editor component is cast to JTextField, which is what the default combo editor uses.
        if (evt.getSource() == mDatabaseCombo) {
            ((JTextField)mDatabaseCombo.getEditor().getEditorComponent()).setCaretPosition(0);
            //databases are listed in reverse order in the combo
            DB db = mHeader == null ? null : mHeader.getDB(mHeader.getDBsCount() - mDatabaseCombo.getSelectedIndex() - 1);
            // With 3 databases, combo index 0 maps to header database 2, and index 2 maps to
            // database 0; a null header or null database leaves the tooltip unchanged.
            if (db != null)
                mDatabaseCombo.setToolTipText(db.toHtmlString());
        }
        else
            super.actionPerformed(evt);
    }
        
    
    /**
     * Sets the search info panel.
     * @param header file header with the search info to visualize.
     */
    public void setSearchInfo(MsMsFileHeader header) {
        // Stored before the database combo is refilled below, because adding items fires
        // actionPerformed, which reads mHeader to set the tooltip.
        mHeader = header;        
        
        // Each text field gets caret 0 after its text is set, so long values show their beginning.
        mSearchTitleEdit.setText(header.getSearchTitle());
        mSearchTitleEdit.setCaretPosition(0);
        mDataFileEdit.setText(header.getMsDataFile());
        mDataFileEdit.setCaretPosition(0);
        
        // Merged files are marked with blue text and a tooltip listing every merged file; other
        // files are shown in black.
        if (header.isMerged()) {
            mDataFileEdit.setForeground(Color.blue);
            mDataFileEdit.setToolTipText(getTooltipString(header));
        }
        else
            mDataFileEdit.setForeground(Color.black);
        
        // A null type clears the selection; "MIS" selects the MS/MS ion search item, and any other
        // string selects peptide mass fingerprint.
        if (header.getTypeOfSearch() == null)
            mTypeOfSearchCombo.setSelectedIndex(-1);
        else
            mTypeOfSearchCombo.setSelectedIndex(header.getTypeOfSearch().equals("MIS") ? 1 : 0);
        
        // The combo is always emptied and then refilled only if database 0 exists, so a header
        // with no databases leaves it empty.
        mDatabaseCombo.removeAllItems();
        if (header.getDB(0) != null) {
            // Filled from the last database down to database 0, which gives the reverse order that
            // actionPerformed undoes when it maps an index back.
            for (int i=header.getDBsCount() - 1; i>=0; i--)
                mDatabaseCombo.addItem(header.getDB(i).getDbName());            
            ((JTextField)mDatabaseCombo.getEditor().getEditorComponent()).setCaretPosition(0);                
            // The taxonomy always comes from database 0, which is the last item in the combo.
            mTaxonomyEdit.setText(header.getDB(0).getTaxonomy());
        }
        mTaxonomyEdit.setCaretPosition(0);
        mUserEdit.setText(header.getUser());
        mUserEdit.setCaretPosition(0);
        mUserMailEdit.setText(header.getUserMail());
        mUserMailEdit.setCaretPosition(0);
        mTimestampEdit.setText(MScanSystemTools.formatDate(header.getTimeStamp()));
        mTimestampEdit.setCaretPosition(0);
        
        mErrorTolerantCheck.setSelected(header.isErrorTolerant());
        // Checked only when the decoy type is exactly 2; any other value clears the box.
        mDecoyCheck.setSelected(header.getDbDecoyType() == 2);
        // A null or empty quantitation selects the empty string, so a missing value is shown as
        // blank.
        mQuantitationCombo.setSelectedItem(header.getQuantitation() == null || 
                header.getQuantitation().length() == 0 ? "" : header.getQuantitation());
    }
    
    
    /**
     * Writes the search info from the panel to the header.
     * @param header header to write the new search info to. Only the following properties of the header can be edited 
     * through the panel (others will be ignored): search title, user, user mail, error-tolerance.
     */
    public void getSearchInfo(MsMsFileHeader header) {
        // Title, user and mail are trimmed before being stored; every other header property is
        // left as it was.
        header.setSearchTitle(mSearchTitleEdit.getText().trim());
        header.setUser(mUserEdit.getText().trim());
        header.setUserMail(mUserMailEdit.getText().trim());
        header.setErrorTolerant(mErrorTolerantCheck.isSelected());
    }
    
    
    /**
     * Returns an empty string for a header that is not merged. Otherwise it returns an HTML table
     * with a heading row and one row per merged sample, giving that sample's data file and query
     * count. For example, two merged samples give three rows.
     */
    private String getTooltipString(MsMsFileHeader header) {
        StringBuffer tooltipString = new StringBuffer("");
        Sample currentSample = null;
        
        if (header.isMerged()) {
            tooltipString = new StringBuffer("<html><table><tr><td><b>Merged files:</b></td><td></td></tr>");
            for (int i=0; i<header.getMergedCount(); i++) {
                currentSample = header.getMergedSample(i);
                tooltipString.append("<tr><td>");
                tooltipString.append(currentSample.getHeader().getMsDataFile());
                tooltipString.append("</td><td>(");
                tooltipString.append(currentSample.getQueriesCount());
                tooltipString.append(" queries)<td></tr>");
            }
            tooltipString.append("</table></html>");            
        }
        
        return tooltipString.toString();
    }
    
    
    /**
     * Stacks the three titled boxes vertically on this panel. Every row is 620 wide; for example,
     * 5 + 90 + 520 = 615 and 5 + 90 + 215 + 10 + 80 + 215 = 615 both fit inside it.
     */
    private void doGui() {
        BoxLayout box = new BoxLayout(this, BoxLayout.Y_AXIS);
        setLayout(box);

        //search info panel:
        JPanel searchPanel = MScanGuiTools.createBoxLayoutYPanel("General info:");
        add(searchPanel);        
        
            JPanel subpanel = MScanGuiTools.createBoxLayoutXPanel(620, 25);
            searchPanel.add(subpanel);
                subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
                JLabel label = new JLabel("Search title:");
                    MScanGuiTools.setSize(label, 90, 20);
                subpanel.add(label);
                mSearchTitleEdit = new JTextField();
                    // Each field's editable flag is the inverse of mReadOnly, taken at build time.
                    mSearchTitleEdit.setEditable(!mReadOnly);
                    MScanGuiTools.setSize(mSearchTitleEdit, 520, 20);
                subpanel.add(mSearchTitleEdit);
                
            subpanel = MScanGuiTools.createBoxLayoutXPanel(620, 25);
            searchPanel.add(subpanel);
                subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
                label = new JLabel("Type of search:");
                    MScanGuiTools.setSize(label, 90, 20);
                subpanel.add(label);
                mTypeOfSearchCombo = new JComboBox(new String[]{"Peptide mass fingerprint", "MS/MS ion search"});
                    MScanGuiTools.setSize(mTypeOfSearchCombo, 215, 20);
                    mTypeOfSearchCombo.setEditable(!mReadOnly);
                subpanel.add(mTypeOfSearchCombo);
                subpanel.add(Box.createRigidArea(new Dimension(10, 20)));
                label = new JLabel("Timestamp:");
                    MScanGuiTools.setSize(label, 80, 20);
                subpanel.add(label);
                mTimestampEdit = new JTextField();
                    MScanGuiTools.setSize(mTimestampEdit, 215, 20);
                    mTimestampEdit.setEditable(!mReadOnly);
                subpanel.add(mTimestampEdit);
                
            subpanel = MScanGuiTools.createBoxLayoutXPanel(620, 25);
            searchPanel.add(subpanel);
                subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
                label = new JLabel("User:");
                    MScanGuiTools.setSize(label, 90, 20);
                subpanel.add(label);
                mUserEdit = new JTextField();
                    mUserEdit.setEditable(!mReadOnly);
                    MScanGuiTools.setSize(mUserEdit, 215, 20);
                subpanel.add(mUserEdit);
                subpanel.add(Box.createRigidArea(new Dimension(10, 20)));
                label = new JLabel("User mail:");
                    MScanGuiTools.setSize(label, 80, 20);
                subpanel.add(label);
                mUserMailEdit = new JTextField();
                    mUserMailEdit.setEditable(!mReadOnly);
                    MScanGuiTools.setSize(mUserMailEdit, 215, 20);
                subpanel.add(mUserMailEdit);
                
            subpanel = MScanGuiTools.createBoxLayoutXPanel(620, 25);
            searchPanel.add(subpanel);
                subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
                label = new JLabel("Data file:");
                    MScanGuiTools.setSize(label, 90, 20);
                subpanel.add(label);
                mDataFileEdit = new JTextField();
                    MScanGuiTools.setSize(mDataFileEdit, 520, 20);
                    mDataFileEdit.setEditable(!mReadOnly);
                subpanel.add(mDataFileEdit);                
                
        //db info panel:        
        JPanel dbPanel = MScanGuiTools.createBoxLayoutYPanel("Database:");
        add(dbPanel);
        
            subpanel = MScanGuiTools.createBoxLayoutXPanel(620, 25);
            dbPanel.add(subpanel);
                subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
                label = new JLabel("Database:");
                    MScanGuiTools.setSize(label, 90, 20);
                subpanel.add(label);
                mDatabaseCombo = new JComboBox();
                    MScanGuiTools.setSize(mDatabaseCombo, 215, 20);
                    mDatabaseCombo.setEditable(!mReadOnly);
                subpanel.add(mDatabaseCombo);
                // The listener is added after the combo is placed; it keeps the tooltip in step
                // with the selected database.
                mDatabaseCombo.addActionListener(this);
                subpanel.add(Box.createRigidArea(new Dimension(10, 20)));
                label = new JLabel("Taxonomy:");
                    MScanGuiTools.setSize(label, 80, 20);
                subpanel.add(label);
                mTaxonomyEdit = new JTextField();
                    MScanGuiTools.setSize(mTaxonomyEdit, 215, 20);
                    mTaxonomyEdit.setEditable(!mReadOnly);
                subpanel.add(mTaxonomyEdit);
                
        //additional info panel:        
        JPanel quantitationPanel = MScanGuiTools.createBoxLayoutYPanel("Additional info:");
        add(quantitationPanel);
        
            subpanel = MScanGuiTools.createBoxLayoutXPanel(620, 25);
            quantitationPanel.add(subpanel);
                subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
                label = new JLabel("Quantitation:");
                    MScanGuiTools.setSize(label, 90, 20);
                subpanel.add(label);
                // The quantitation items come from MascotSearchParams.QUANTITATION_VALUES. The
                // combo is editable unless read-only, so a value missing from that list can still
                // be shown.
                mQuantitationCombo = new JComboBox(MascotSearchParams.QUANTITATION_VALUES);
                    MScanGuiTools.setSize(mQuantitationCombo, 215, 20);
                    mQuantitationCombo.setEditable(!mReadOnly);
                subpanel.add(mQuantitationCombo);
                subpanel.add(Box.createRigidArea(new Dimension(8, 20)));
                // The two check boxes are created without a read-only setting; getSearchInfo reads
                // only the error-tolerant box.
                mErrorTolerantCheck = new JCheckBox("Error tolerant search");
                    MScanGuiTools.setSize(mErrorTolerantCheck, 155, 20);
                subpanel.add(mErrorTolerantCheck);
                mDecoyCheck = new JCheckBox("Taget/decoy search");
                    MScanGuiTools.setSize(mDecoyCheck, 150, 20);
                subpanel.add(mDecoyCheck);
    }
}
