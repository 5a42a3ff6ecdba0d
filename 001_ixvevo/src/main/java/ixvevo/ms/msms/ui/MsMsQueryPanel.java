/*
 * Shows one MS/MS query in two titled boxes: its precursor values (mass, m/z, charge, scan,
 * retention time, intensity) and one of its sequence assignments (HTML sequence, calculated mass,
 * mass error, score). setQuery fills the precursor fields, rebuilds the assignment chooser and
 * then shows assignment 0 through setAssignment. The retention-time unit, scoring method and
 * mass-error unit are read from their combos each time values are shown. Because of that,
 * actionPerformed only needs to redraw, through setAssignment or through setQuery for the time
 * unit, when one of those combos or the assignment chooser changes. Nothing is redrawn until
 * setQuery has stored a query in mQuery.
 */
package ixvevo.ms.msms.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.html.HTMLEditorKit;

import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.MScanNumberEdit;
import ixvevo.ui.panels.MScanPanel;

/**
 * GUI panel for MS/MS query.
 * @see MsMsQuery
 */
public final class MsMsQueryPanel extends MScanPanel {
    /**
     * Smallest width handed to the MScanPanel constructor: the width constructor raises any
     * smaller request to this value.
     */
    private static final int MIN_WIDTH = 460;
    
    //basic query info:
    private MsMsQuery mQuery = null;
    /**
     * A plain text field rather than a number edit, so it can show "-" when the query has no scan
     * number.
     */
    private JTextField mQueryScanEdit = null;
    private MScanNumberEdit mQueryMzEdit = null;
    private MScanNumberEdit mQueryMassEdit = null;
    private MScanNumberEdit mQueryIntensityEdit = null;
    /**
     * Holds either minutes or seconds, depending on the selection in mQueryRtCombo when setQuery
     * last ran.
     */
    private MScanNumberEdit mQueryRtEdit = null;
    private JComboBox mQueryChargeCombo = null;
    /**
     * Index 0 is "min" and index 1 is "sec"; setQuery tests only for index 0, so this item order
     * must be kept.
     */
    private JComboBox mQueryRtCombo = null;
    
    //sequence assignment info:
    private JComboBox mAssignmentNrCombo = null;
    /**
     * Uses an HTMLEditorKit so the sequence markup built by the assignment can be rendered.
     */
    private JTextPane mAssignemntSequenceEdit = null;
    /**
     * Its selected index is passed straight to DbEngineScoring.getScore as the scoring method, so
     * the item order must match getScoreNames.
     */
    private JComboBox mAssignmentScoreCombo = null;
    private MScanNumberEdit mAssignmentScoreEdit = null;
    private MScanNumberEdit mAssignmentMassEdit = null;
    /**
     * Its selected index is the unit passed to MassTools.getDelta and
     * MassTools.getMMDUnitPrecision, and the items come from MassTools.MMD_UNITS.
     */
    private JComboBox mAssignmentMassDeltaCombo = null;
    private MScanNumberEdit mAssignmentMassDeltaEdit = null;
    
    
    
    /**
     * The requested width is clamped from below, so 300 becomes 460 and 600 stays 600.
     * showSequence hides the whole row that holds both the assignment chooser and the sequence
     * pane.
     */
    public MsMsQueryPanel(int panelWidth, boolean showSequence) {
        super(Math.max(panelWidth, MIN_WIDTH), false, "Query info", false);
        doGui(showSequence);
    }
    
    
    /**
     * Uses the minimum width.
     */
    public MsMsQueryPanel(boolean showSequence) {
        this(MIN_WIDTH, showSequence);
    }
    /**
     * Constructor.
     */
    public MsMsQueryPanel() {
        this(MIN_WIDTH, true);
    }
    
    
    /**
     * Overrides <code>actionPerformed</code> from <code>ixvevo.ui.panels.MScanPanel</code>.
     * @param evt event triggered by an end user.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // All four combos only change how the current query or assignment is shown, so they are
        // handled here by redrawing; other sources go to the MScanPanel handler.
        if (evt.getSource() == mAssignmentNrCombo || evt.getSource() == mAssignmentScoreCombo ||
                evt.getSource() == mAssignmentMassDeltaCombo || evt.getSource() == mQueryRtCombo) {
            // Before the first setQuery there is nothing to redraw.
            if (mQuery == null)
                return;
            // The retention-time value is written only in setQuery, so a unit change has to rerun
            // it. That also rebuilds the chooser and shows assignment 0 before the next line
            // redraws whichever assignment is selected afterwards.
            if (evt.getSource() == mQueryRtCombo)
                setQuery(mQuery);
            // The chooser's index is used as the assignment index, because
            // prepareAssignmentNrCombo adds one item per assignment in order ("Sequence 1" is
            // index 0).
            setAssignment(mQuery, mQuery.getAssignment(mAssignmentNrCombo.getSelectedIndex()));
        }
        else
            super.actionPerformed(evt);
    }
    
    
    /**
     * Returns the current MS/MS query associated with the panel.
     * @return the current MS/MS query.
     */
    public MsMsQuery getQuery() {
        return mQuery;
    }
    
    
    /**
     * Sets the MS/MS query to visualize in the panel.
     * @param query MS/MS query.
     */
    public void setQuery(MsMsQuery query) {
        // Stored first so that later combo events redraw this query; the argument is dereferenced
        // at once, so it must not be null.
        mQuery = query;
        
        mQueryMassEdit.setValue(query.getMass());
        mQueryMzEdit.setValue(query.getMz());
        // A charge of 2 selects "+2". Because the combo is editable, a charge outside the list,
        // such as 12, is still shown as "+12".
        mQueryChargeCombo.setSelectedItem("+" + String.valueOf(query.getCharge()));
        // A negative scan number shows as "-" instead of the number.
        mQueryScanEdit.setText(query.getScan() >= 0 ? String.valueOf(query.getScan()) : "-");
        // Shows getRt when "min" is selected and getRtInSec otherwise.
        mQueryRtEdit.setValue(mQueryRtCombo.getSelectedIndex() == 0 ? query.getRt() : query.getRtInSec());
        mQueryIntensityEdit.setValue(query.getPrecursorIntensity());
        
        // The chooser is rebuilt before assignment 0 is shown, so the list matches this query's
        // assignment count.
        prepareAssignmentNrCombo(mQuery);
        setAssignment(mQuery, mQuery.getAssignment(0));
    }    
    

    /**
     * Sets the MS/MS sequence assignment to visualize in the panel.
     * @param query MS/MS query.
     * @param assignment the selected MS/MS sequence assignment.
     */
    public void setAssignment(MsMsQuery query, MsMsAssignment assignment) {
        int scoreMethod = -1;
        int massDeltaUnit = -1;
        double score = -1, massDelta = -1; 

        //set sequence:
        MScanGuiTools.setHtmlText(mAssignemntSequenceEdit, assignment.getSequenceHTML(
                    null, true, false, assignment.isErrorTolerant(), null, null, 
                    query.getSample().getHeader().getVariablePTMsMap()));
        
        //get and set score (-100001 means no score available):
        scoreMethod = mAssignmentScoreCombo.getSelectedIndex();
        // DbEngineScoring.NA marks a score the chosen method cannot give for this assignment; in
        // that case the field shows "-" instead of a number.
        if ((score = DbEngineScoring.getScore(query, assignment, scoreMethod)) != DbEngineScoring.NA) {
            mAssignmentScoreEdit.setValue(score);
        }
        else
            mAssignmentScoreEdit.setText("-");
        
        //set mass:
        mAssignmentMassEdit.setValue(assignment.getCalcMass());
        
        //get and set mass delta
        massDeltaUnit = mAssignmentMassDeltaCombo.getSelectedIndex();
        // The mass error compares the query's experimental mass with the assignment's calculated
        // mass, expressed in the unit selected in the combo.
        massDelta = MassTools.getDelta(query.getMass(), assignment.getCalcMass(), massDeltaUnit);
        // The precision is set before the value so that the value is formatted with the digits
        // that suit the selected unit.
        mAssignmentMassDeltaEdit.setPrecision(MassTools.getMMDUnitPrecision(massDeltaUnit));
        mAssignmentMassDeltaEdit.setValue(massDelta);
    }
    
      
    /**
     * Prepares the combo with the choice of assignments for visualization.
     * @param query MS/MS query used to create the assignments combo.
     */
    private void prepareAssignmentNrCombo(MsMsQuery query) {
        // Listeners are detached while the items are cleared and re-added, so those changes do not
        // reach actionPerformed partway through the rebuild.
        MScanGuiTools.removeActionListeners(mAssignmentNrCombo);
        mAssignmentNrCombo.removeAllItems();
        for (int i=0; i<query.getAssignmentsCount(); i++) {
            mAssignmentNrCombo.addItem("Sequence " + String.valueOf(i+1));
        }
        // Only this panel is reattached as a listener.
        mAssignmentNrCombo.addActionListener(this);
    }
        
    
    /**
     * Builds three rows under "Precursor ion:" and three under "Sequence assignment:", each row
     * mPanelWidth wide and 25 high, and stacks both boxes in one vertical panel. Every field and
     * combo used elsewhere is created here, so this must run before any setter.
     */
    private void doGui(boolean showSequence) {
        JPanel subpanel = null;
        JLabel label = null;
        
        JPanel queryPanel = MScanGuiTools.createBoxLayoutYPanel("Precursor ion:");
        
            queryPanel.add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 25));
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
            MScanGuiTools.setSize(label = new JLabel("Experimental mass:"), 115, 20);
            subpanel.add(label);
            // The precursor edits pass 0 in the position where the assignment edits pass
            // Double.NEGATIVE_INFINITY.
            mQueryMassEdit = new MScanNumberEdit(
                    (byte) 0, 0, 0, Double.POSITIVE_INFINITY);
            mQueryMassEdit.setPrecision(6);
            MScanGuiTools.setSize(mQueryMassEdit, 80, 20);
            subpanel.add(mQueryMassEdit);
            subpanel.add(Box.createRigidArea(new Dimension(15, 20)));
            subpanel.add(Box.createHorizontalGlue());
            MScanGuiTools.setSize(label = new JLabel("m/z and charge:"), 100, 20);
            label.setHorizontalAlignment(SwingConstants.LEFT);
            subpanel.add(label);
            mQueryMzEdit = new MScanNumberEdit(
                    (byte) 0, 0, 0, Double.POSITIVE_INFINITY);
            mQueryMzEdit.setPrecision(6);
            MScanGuiTools.setSize(mQueryMzEdit, 80, 20);
            subpanel.add(mQueryMzEdit);
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
            mQueryChargeCombo = new JComboBox(
                        new String[]{"+1", "+2", "+3", "+4", "+5", "+6", "+7", "+8", "+9", "+10"});
            // Editable so a charge missing from the +1 to +10 list can still be displayed.
            mQueryChargeCombo.setEditable(true);
            mQueryChargeCombo.addActionListener(this);
            MScanGuiTools.setSize(mQueryChargeCombo, 60, 20);
            subpanel.add(mQueryChargeCombo);
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));

            queryPanel.add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 25));
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
            MScanGuiTools.setSize(label = new JLabel("Scan number:"), 115, 20);
            subpanel.add(label);
            mQueryScanEdit = new JTextField();
            mQueryScanEdit.setHorizontalAlignment(SwingConstants.RIGHT);
            MScanGuiTools.setSize(mQueryScanEdit, 80, 20);
            subpanel.add(mQueryScanEdit);
            subpanel.add(Box.createRigidArea(new Dimension(15, 20)));
            subpanel.add(Box.createHorizontalGlue());
            MScanGuiTools.setSize(label = new JLabel("Retention time:"), 100, 20);
            label.setHorizontalAlignment(SwingConstants.LEFT);
            subpanel.add(label);
            mQueryRtEdit = new MScanNumberEdit(
                    (byte) 0, 0, 0, Double.POSITIVE_INFINITY);
            MScanGuiTools.setSize(mQueryRtEdit, 80, 20);
            subpanel.add(mQueryRtEdit);
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
            mQueryRtCombo = new JComboBox(new String[]{"min", "sec"});
            mQueryRtCombo.addActionListener(this);
            MScanGuiTools.setSize(mQueryRtCombo, 60, 20);
            subpanel.add(mQueryRtCombo);
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));

            queryPanel.add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 25));
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
            MScanGuiTools.setSize(label = new JLabel("Precursor intensity:"), 115, 20);
            subpanel.add(label);
            mQueryIntensityEdit = new MScanNumberEdit(
                    (byte) 0, 0, 0, Double.POSITIVE_INFINITY);
            mQueryIntensityEdit.setPrecision(5);
            MScanGuiTools.setSize(mQueryIntensityEdit, 80, 20);
            subpanel.add(mQueryIntensityEdit);
            
        JPanel assignmentPanel = MScanGuiTools.createBoxLayoutYPanel("Sequence assignment:");
        
            assignmentPanel.add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 25));
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
            mAssignmentNrCombo = new JComboBox();
            mAssignmentNrCombo.addActionListener(this);
            MScanGuiTools.setSize(mAssignmentNrCombo, 110, 20);
            subpanel.add(mAssignmentNrCombo);
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
            mAssignemntSequenceEdit = new JTextPane();
            mAssignemntSequenceEdit.setEditorKit(new HTMLEditorKit());
            // The pane takes the row width left after the chooser and 15 pixels for the spacers;
            // for example, a 460 panel with a 110-wide chooser leaves 335.
            MScanGuiTools.setSize(mAssignemntSequenceEdit, mPanelWidth-mAssignmentNrCombo.getMinimumSize().width - 15, 20);
            subpanel.add(mAssignemntSequenceEdit);
            // Hiding this row also hides the assignment chooser, so with showSequence false only
            // the first assignment set by setQuery is reachable.
            subpanel.setVisible(showSequence);
            
            assignmentPanel.add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 25));
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
            MScanGuiTools.setSize(label = new JLabel("Calculated mass:"), 115, 20);
            subpanel.add(label);
            // Unlike the precursor fields, the calculated mass, mass error and score edits pass
            // Double.NEGATIVE_INFINITY.
            mAssignmentMassEdit = new MScanNumberEdit(
                    (byte) 0, 0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
            mAssignmentMassEdit.setPrecision(6);
            MScanGuiTools.setSize(mAssignmentMassEdit, 80, 20);
            subpanel.add(mAssignmentMassEdit);
            subpanel.add(Box.createRigidArea(new Dimension(15, 20)));
            subpanel.add(Box.createHorizontalGlue());
            MScanGuiTools.setSize(label = new JLabel("Mass error:"), 100, 20);
            label.setHorizontalAlignment(SwingConstants.LEFT);
            subpanel.add(label);
            mAssignmentMassDeltaEdit = new MScanNumberEdit(
                    (byte) 0, 0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
            mAssignmentMassDeltaEdit.setPrecision(6);
            MScanGuiTools.setSize(mAssignmentMassDeltaEdit, 80, 20);
            subpanel.add(mAssignmentMassDeltaEdit);
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
            // The listener is added so a unit change recomputes the mass error through
            // setAssignment.
            mAssignmentMassDeltaCombo = new JComboBox(MassTools.MMD_UNITS);
            mAssignmentMassDeltaCombo.addActionListener(this);
            MScanGuiTools.setSize(mAssignmentMassDeltaCombo, 60, 20);
            subpanel.add(mAssignmentMassDeltaCombo);
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));

            assignmentPanel.add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 25));
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
            // The listener is added so a method change recomputes the score through setAssignment.
            mAssignmentScoreCombo = new JComboBox(DbEngineScoring.getScoreNames());
            mAssignmentScoreCombo.addActionListener(this);
            MScanGuiTools.setSize(mAssignmentScoreCombo, 110, 20);
            subpanel.add(mAssignmentScoreCombo);
            subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
            mAssignmentScoreEdit = new MScanNumberEdit(
                    (byte) 0, 0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
            MScanGuiTools.setSize(mAssignmentScoreEdit, 80, 20);
            subpanel.add(mAssignmentScoreEdit);
        
        // The query box is added above the assignment box.
        JPanel mainPanel = MScanGuiTools.createBoxLayoutYPanel();
        add(mainPanel);
            mainPanel.add(queryPanel);
            mainPanel.add(assignmentPanel);
    }
}
