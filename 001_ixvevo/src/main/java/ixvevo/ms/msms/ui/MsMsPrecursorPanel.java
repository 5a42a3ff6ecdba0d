package ixvevo.ms.msms.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.MScanNumberEdit;
import ixvevo.ui.panels.MScanPanel;

/**
 * This class represents a GUI panel that displays precursor ion details. 
 * The panel has 5 fields: mMassEdit, mMzEdit, mChargeCombo, mScanEdit and mRtEdit (edit 
 * boxes for mass, m/z, charge, scan and retention time fields). 
 * 
 */
public final class MsMsPrecursorPanel extends MScanPanel
{
	// Constants. 
	private static final int MIN_WIDTH = 310;
	
	// Fields. 
	private MsMsQuery mQuery = null;

	// Components. 
	private JTextField mScanEdit = null;
	private MScanNumberEdit mMzEdit = null;
	private MScanNumberEdit mMassEdit = null;
	private MScanNumberEdit mRtEdit = null;
	private JComboBox<String> mChargeCombo = null;
	private JComboBox<String> mRtCombo = null;

	/**
	 * Constructor. 
	 */
	public MsMsPrecursorPanel(int panelWidth)
	{
		// Width is raised to at least MIN_WIDTH (310).
		super(Math.max(panelWidth, MIN_WIDTH), true, "Precursor ion:", false);
		doGui();
	}
	
	/**
	 * Constructor. 
	 */
	public MsMsPrecursorPanel()
	{
		this(MIN_WIDTH);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// update rt value text field when combo box is clicked 
        if (evt.getSource() == mRtCombo)
        {
        	// Switching min/sec re-runs setQuery to show RT in the new unit; before any query is
        	// set it does nothing. Combo events are not passed to the base handler.
        	if (mQuery != null)
        		setQuery(mQuery);
        }
        else
        {
			super.actionPerformed(evt);
        }
	}
	
	/**
	 * Getter. 
	 * @return query object. 
	 */
	public MsMsQuery getQuery()
	{
		return mQuery;
	}

	/**
	 * Setter. Resets the content to specified values. 
	 * @param query msms query object. 
	 */
	public void setQuery(MsMsQuery query)
	{
		// Stored before the fields are filled so the RT combo can redisplay it later; a null query
		// throws NullPointerException below. Charge 3 selects "+3"; a charge outside 1..10 matches
		// no item, so the non-editable combo keeps its previous selection. A negative scan shows
		// "-". RT index 0 ("min") shows getRt, otherwise getRtInSec.
		mQuery = query;
		
		// Set mass and m/z. 
		mMassEdit.setValue(query.getMass());
		mMzEdit.setValue(query.getMz());
		
		// Set charge. 
		mChargeCombo.setSelectedItem("+" + String.valueOf(query.getCharge()));
		
		// Set scan. 
		mScanEdit.setText((query.getScan() >= 0) ?
			String.valueOf(query.getScan()) : "-");

		// Set RT. 
		mRtEdit.setValue((mRtCombo.getSelectedIndex() == 0) ?
			query.getRt() : query.getRtInSec());
	}

	/**
	 * Creates all GUI objects. 
	 */
	private void doGui()
	{
		JPanel subpanel = null;
		JLabel label = null;
		
		// Scan and RT panels. 
		add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 25));
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
		MScanGuiTools.setSize(label = new JLabel("Scan:"), 45, 20);
		subpanel.add(label);
		mScanEdit = new JTextField();
		mScanEdit.setHorizontalAlignment(SwingConstants.RIGHT);
		MScanGuiTools.setSize(mScanEdit, 80, 20);
		subpanel.add(mScanEdit);
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
		subpanel.add(Box.createHorizontalGlue());
		MScanGuiTools.setSize(label = new JLabel("RT:"), 30, 20);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		subpanel.add(label);
		mRtEdit = new MScanNumberEdit((byte) 0, 
			0.0, 0.0, Double.POSITIVE_INFINITY);
		MScanGuiTools.setSize(mRtEdit, 80, 20);
		subpanel.add(mRtEdit);
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
		// Index 0 must stay "min" and index 1 "sec", because setQuery picks getRt or getRtInSec by
		// index.
		mRtCombo = new JComboBox<String> (new String[] {"min", "sec"});
		mRtCombo.addActionListener(this);
		MScanGuiTools.setSize(mRtCombo, 50, 20);
		subpanel.add(mRtCombo);
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
		
		// Mass and m/z panels. 
		add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 25));
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
		MScanGuiTools.setSize(label = new JLabel("Mass:"), 45, 20);
		subpanel.add(label);
		mMassEdit = new MScanNumberEdit((byte) 0, 
			0.0, 0.0, Double.POSITIVE_INFINITY);
		mMassEdit.setPrecision(6);
		MScanGuiTools.setSize(mMassEdit, 80, 20);
		subpanel.add(mMassEdit);
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
		subpanel.add(Box.createHorizontalGlue());
		MScanGuiTools.setSize(label = new JLabel("m/z:"), 30, 20);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		subpanel.add(label);
		mMzEdit = new MScanNumberEdit((byte) 0, 
			0.0, 0.0, Double.POSITIVE_INFINITY);
		mMzEdit.setPrecision(6);
		MScanGuiTools.setSize(mMzEdit, 80, 20);
		subpanel.add(mMzEdit);
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
		// Items run from "+1" to "+10" so setQuery can select one by "+" plus the charge. The
		// combo is disabled, so charge is display-only.
		mChargeCombo = new JComboBox<String> (new String[] 
        {"+1", "+2", "+3", "+4", "+5", "+6", "+7", "+8", "+9", "+10"});
		mChargeCombo.setEnabled(false);
		MScanGuiTools.setSize(mChargeCombo, 50, 20);
		subpanel.add(mChargeCombo);
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
	}
	
} // End of MsMsPrecursorPanel.java
