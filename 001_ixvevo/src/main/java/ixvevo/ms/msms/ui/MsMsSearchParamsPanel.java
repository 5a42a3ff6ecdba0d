/*
 * Edits MS/MS database search settings held in an MsMsFileHeader: mass types, parent and fragment
 * mass tolerances (MMD) with units, enzyme and missed cleavages, charge, instrument, and fixed and
 * variable PTMs. The constructor builds every control through doGui. setSearchParams copies a
 * header into the controls, and getSearchParams writes them back into a header the caller
 * supplies, so the two form a load/store pair around user editing. The header passed to
 * setSearchParams is kept and read by actionPerformed, which refreshes the tooltips of the enzyme
 * and instrument combos, the only two controls this panel listens to.
 */
package ixvevo.ms.msms.ui;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ixvevo.ms.mass.Enzyme;
import ixvevo.ms.mass.EnzymeMap;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.ui.PTMSelectPanel;
import ixvevo.ms.msms.MsMsFragmentationRules;
import ixvevo.ms.msms.MsMsFragmentationRulesMap;
import ixvevo.ms.msms.dbengines.mascot.MascotSearchParams;
import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.MScanNumberEdit;
import ixvevo.ui.panels.MScanPanel;

// ////////////////////////////////////////////////////////////////////////////
// class MsMsSearchParamsPanel
// ////////////////////////////////////////////////////////////////////////////
public final class MsMsSearchParamsPanel extends MScanPanel {
	
	// ===== fields =====
	private boolean mReadOnly;			// is panel readonly?
	/**
	 * Set by setSearchParams and read only by actionPerformed, to prefer the loaded instrument's
	 * own fragmentation rules; it stays null until the first load.
	 */
	private MsMsFileHeader mHeader;		// MS/MS file header with search parameters
	// mass & MMD
	private JComboBox mEnzymeCombo;
	private JComboBox mMissedCleavagesCombo;
	private JComboBox mParentMassCombo;
	private JComboBox mFragmentMassCombo;
	private JComboBox mParentMMDUnitCombo;
	private JComboBox mFragmentMMDUnitCombo;
	/**
	 * The tolerance edits hold signed text: setSearchParams writes values such as "-20" and "+20",
	 * and getSearchParams drops the sign again.
	 */
	private MScanNumberEdit mParentNegMMDEdit;
	private MScanNumberEdit mParentPosMMDEdit;
	private MScanNumberEdit mFragmentNegMMDEdit;
	private MScanNumberEdit mFragmentPosMMDEdit;
	// settings
	private JComboBox mChargeCombo;	
	private JComboBox mInstrumentCombo;	
	// modifications
	private PTMSelectPanel mVariableModsSelectPanel;
	private PTMSelectPanel mFixedModsSelectPanel;
	
	// ///////////////////////////////
	// constructor
	// ///////////////////////////////
	
	// ---------------------------------------------------------------------------------------------------
	public MsMsSearchParamsPanel (Window frame, boolean readOnly) {
		super ();
		
		// initialize fields
		mEnzymeCombo = null;
		mMissedCleavagesCombo = null;
		mParentMassCombo = null;
		mFragmentMassCombo = null;
		mParentMMDUnitCombo = null;
		mFragmentMMDUnitCombo = null;
		mParentNegMMDEdit = null;
		mParentPosMMDEdit = null;
		mFragmentNegMMDEdit = null;
		mFragmentPosMMDEdit = null;
		mChargeCombo = null;
		mInstrumentCombo = null;
		mVariableModsSelectPanel = null;
		mFixedModsSelectPanel = null;
		// other settings
	    mHeader = null;
	    // mParentFrame and mReadOnly must be set before doGui runs, because doGui passes the frame
	    // to both PTMSelectPanels and uses the flag for every setEditable and setReadOnly call.
	    mParentFrame = frame;
	    mReadOnly = readOnly;
	    super.setParentFrame (frame);
	    // create GUI
		doGui ();
	}
	
	// ---------------------------------------------------------------------------------------------------
	public MsMsSearchParamsPanel (Window frame) {
		// Builds an editable panel.
		this (frame, false);
	}
	
	// ///////////////////////////////
	// public interface
	// ///////////////////////////////
	
	// ---------------------------------------------------------------------------------------------------
	public void actionPerformed (ActionEvent evt) {
		Enzyme enzyme = null;
		MsMsFragmentationRules rules = null;
		String name = null;
		
		// Only the enzyme and instrument combos register this panel as a listener in doGui, so
		// events from any other source go to the superclass. JComboBox.setSelectedItem fires an
		// action event, so these branches also run while setSearchParams loads a header.
		if (evt.getSource () == mEnzymeCombo) {
			// The combo is editable, so its text may be a name that EnzymeMap does not resolve;
			// the null check below covers that case.
			enzyme = EnzymeMap.getEnzyme ((String)mEnzymeCombo.getSelectedItem ());
			// A known enzyme other than "None" gets its description as tooltip; otherwise the tooltip is cleared.
			if ((enzyme != null) && (!enzyme.getName ().equals ("None"))) {
				mEnzymeCombo.setToolTipText (enzyme.toHtmlString ());
			} else {
				mEnzymeCombo.setToolTipText (null);
			}
		} else if (evt.getSource () == mInstrumentCombo) {
			// get fragmentation rules
			name = (String)mInstrumentCombo.getSelectedItem ();
			// Rules come from the loaded header's instrument only when its name equals the
			// selected name. Any other selection, or having no header, falls back to looking up
			// the name in MsMsFragmentationRulesMap.
			if ((mHeader != null) && (mHeader.getInstrument () != null) && (name.equals (mHeader.getInstrument ().getName ()))) {
				rules = mHeader.getInstrument ().getFragmentationRules ();
			}
			if (rules == null) {
				rules = MsMsFragmentationRulesMap.getRules (name);
			}
			// create tooltip
			if (rules != null) {
				// A name with rules in neither place leaves the combo without a tooltip.
				mInstrumentCombo.setToolTipText (rules.toHtmlString (name));
			} else {
				mInstrumentCombo.setToolTipText (null);
			}
		} else {
			super.actionPerformed (evt);
		}
	}
	
	// ---------------------------------------------------------------------------------------------------
	public void setSearchParams (MsMsFileHeader header) {
		// mHeader is stored before the combos are set, because the action event fired by
		// mInstrumentCombo.setSelectedItem below reads it to build the instrument tooltip.
		mHeader = header;
		// mass & MMD
		mEnzymeCombo.setSelectedItem (header.getEnzymeName ());
		// -1 marks an unset count and selects the empty entry; a count of 2 selects "2".
		mMissedCleavagesCombo.setSelectedItem (header.getMissedCleavages () != -1 ? String.valueOf (header.getMissedCleavages ()) : "");
		mParentMassCombo.setSelectedItem (header.getParentMassValues ());
		// Tolerances use -1 for unset and show blank text. Otherwise the negative field gets a "-"
		// prefix and the positive field a "+" prefix, so 0.5 shows as "-0.5" and "+0.5".
		mParentNegMMDEdit.setText (header.getParentNegMMD () != -1 ? "-" + String.valueOf (header.getParentNegMMD ()) : "");
		mParentPosMMDEdit.setText (header.getParentPosMMD () != -1 ? "+" + String.valueOf (header.getParentPosMMD ()) : "");
		mParentMMDUnitCombo.setSelectedItem (header.getParentMMDUnitName ());
		mFragmentMassCombo.setSelectedItem (header.getFragmentMassValues ());
		mFragmentNegMMDEdit.setText (header.getFragmentNegMMD () != -1 ? "-" + String.valueOf (header.getFragmentNegMMD ()) : "");
		mFragmentPosMMDEdit.setText (header.getFragmentPosMMD () != -1 ? "+" + String.valueOf (header.getFragmentPosMMD ()) : "");
		mFragmentMMDUnitCombo.setSelectedItem (header.getFragmentMMDUnitName ());
		// settings
		mChargeCombo.setSelectedItem (header.getCharges ());
		mInstrumentCombo.setSelectedItem (header.getInstrumentName ());
		// modifications
		mFixedModsSelectPanel.setSelectedEntries (header.getFixedPTMNames ());
		mVariableModsSelectPanel.setSelectedEntries (header.getVariablePTMNames (true));
	}
	
	// ---------------------------------------------------------------------------------------------------
	public void getSearchParams (MsMsFileHeader header) {
		// Each tolerance line below reuses value to hold the edit's number while its sign is
		// tested.
		double value = -1;
		// mass & MMD
		header.setEnzymeName ((String)mEnzymeCombo.getSelectedItem ());
		// An empty entry is stored as -1 (unset); other text must be a whole number or
		// Integer.parseInt throws NumberFormatException.
		String missed = (String)mMissedCleavagesCombo.getSelectedItem ();
		// The enzyme name is stored exactly as typed or selected, even when EnzymeMap does not
		// know it.
		header.setMissedCleavages ("".equals (missed) ? -1 : Integer.parseInt (missed));
		header.setParentMassValues ((String)mParentMassCombo.getSelectedItem ());
		// Negative entries are stored as their magnitude, so "-20" and "20" both store 20; the
		// header therefore sees each side's width rather than a signed bound.
		header.setParentNegMMD ((value = mParentNegMMDEdit.getValue ()) < 0 ? -1 * value : value);
		header.setParentPosMMD ((value = mParentPosMMDEdit.getValue ()) < 0 ? -1 * value : value);
		header.setParentMMDUnitName ((String)mParentMMDUnitCombo.getSelectedItem ());
		header.setFragmentMassValues ((String)mFragmentMassCombo.getSelectedItem ());
		header.setFragmentNegMMD ((value = mFragmentNegMMDEdit.getValue ()) < 0 ? -1 * value : value);
		header.setFragmentPosMMD ((value = mFragmentPosMMDEdit.getValue ()) < 0 ? -1 * value : value);
		header.setFragmentMMDUnitName ((String)mFragmentMMDUnitCombo.getSelectedItem ());
		// settings
		header.setCharges ((String)mChargeCombo.getSelectedItem ());
		// Another instrument name replaces the header's instrument; the same name keeps its rules.
		if (!mInstrumentCombo.getSelectedItem ().equals (header.getInstrumentName ())) {
			header.setInstrument ((String)mInstrumentCombo.getSelectedItem ());
		}
		// A missing or "None" quantitation becomes the empty string; any other value is left
		// unchanged.
		if ((header.getQuantitation () == null) || (header.getQuantitation ().equals ("None"))) {
			header.setQuantitation ("");
		}
		// modifications
 	    header.setVariablePTMs (mVariableModsSelectPanel.getSelectedPTMs (false));
 	    header.setFixedPTMs (mFixedModsSelectPanel.getSelectedPTMs (true));
	}
	
	// ///////////////////////////////
	// private methods
	// ///////////////////////////////
	
	// ---------------------------------------------------------------------------------------------------
	private void doGui () {
		JPanel massPanel = null;
		JPanel enzymePanel = null;
		JPanel ptmsPanel = null;
		JPanel subpanel = null;
	    JLabel label = null;

	    // Three titled sections stack vertically: Mass & MMD, Proteolytic cleavage and
	    // Modifications. Each is built from rows 620 pixels wide.
	    BoxLayout box = new BoxLayout (this, BoxLayout.Y_AXIS);
	    setLayout (box);
	    
	    // /////////////////////////////////
	    // make masses & MMD panel
	    // /////////////////////////////////
	    massPanel = MScanGuiTools.createBoxLayoutYPanel ("Mass & MMD:");
	    add (massPanel);
	    // first row
	    subpanel = MScanGuiTools.createBoxLayoutXPanel (620, 25);
	    massPanel.add (subpanel);
	    subpanel.add (Box.createRigidArea (new Dimension (5, 20)));
	    	label = new JLabel ("Parent mass:");
	    	MScanGuiTools.setSize (label, 90, 20);
	    subpanel.add (label);
		    mParentMassCombo = new JComboBox (MascotSearchParams.MASS_VALUES);
		    mParentMassCombo.setEditable (!mReadOnly);
		    MScanGuiTools.setSize (mParentMassCombo, 210, 20);
	    subpanel.add (mParentMassCombo);
	    subpanel.add (Box.createRigidArea (new Dimension (10, 20)));
	    	label = new JLabel ("MS/MS mass:");
	    	MScanGuiTools.setSize (label, 90, 20);
	    subpanel.add (label);
		    mFragmentMassCombo = new JComboBox (MascotSearchParams.MASS_VALUES);
		    mFragmentMassCombo.setEditable (!mReadOnly);
		    MScanGuiTools.setSize (mFragmentMassCombo, 210, 20);
	    subpanel.add (mFragmentMassCombo);
	    // second row
	    subpanel = MScanGuiTools.createBoxLayoutXPanel (620, 25);
	    massPanel.add (subpanel);
	    subpanel.add (Box.createRigidArea (new Dimension (5, 20)));
	    	label = new JLabel ("Parent MMD:");
	    	MScanGuiTools.setSize (label, 90, 20);
	    subpanel.add (label);
		    // The parent and fragment tolerance edits differ only in their second constructor
		    // argument (20 versus 0.4). Their range arguments are the two infinities, so neither
		    // side has a bound.
		    mParentNegMMDEdit = new MScanNumberEdit ((byte) 0, 20, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		    mParentNegMMDEdit.setEditable (!mReadOnly);
		    MScanGuiTools.setSize (mParentNegMMDEdit, 60, 20);
	    subpanel.add (mParentNegMMDEdit);
	    subpanel.add (Box.createRigidArea (new Dimension (5, 25)));
		    mParentPosMMDEdit = new MScanNumberEdit ((byte) 0, 20, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		    mParentPosMMDEdit.setEditable (!mReadOnly);
		    MScanGuiTools.setSize (mParentPosMMDEdit, 60, 20);
	    subpanel.add (mParentPosMMDEdit);
	    subpanel.add (Box.createRigidArea (new Dimension (25, 25)));
		    // The unit combos never have setEditable called, so they stay non-editable (the
		    // JComboBox default) and limited to MassTools.MMD_UNITS even in an editable panel.
		    mParentMMDUnitCombo = new JComboBox (MassTools.MMD_UNITS);
		    MScanGuiTools.setSize (mParentMMDUnitCombo, 60, 20);
	    subpanel.add (mParentMMDUnitCombo);
	    subpanel.add (Box.createRigidArea (new Dimension (10, 25)));
	    	label = new JLabel ("MS/MS MMD:");
	    	MScanGuiTools.setSize (label, 90, 20);
	    subpanel.add (label);
		    mFragmentNegMMDEdit = new MScanNumberEdit ((byte) 0, 0.4, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		    mFragmentNegMMDEdit.setEditable (!mReadOnly);
		    MScanGuiTools.setSize (mFragmentNegMMDEdit, 60, 20);
	    subpanel.add (mFragmentNegMMDEdit);
			subpanel.add (Box.createRigidArea (new Dimension (5, 25)));
		    mFragmentPosMMDEdit = new MScanNumberEdit ((byte) 0, 0.4, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		    mFragmentPosMMDEdit.setEditable (!mReadOnly);
		    MScanGuiTools.setSize (mFragmentPosMMDEdit, 60, 20);
	    subpanel.add (mFragmentPosMMDEdit);
	    subpanel.add (Box.createRigidArea (new Dimension (25, 25)));
		    mFragmentMMDUnitCombo = new JComboBox (MassTools.MMD_UNITS);
		    MScanGuiTools.setSize (mFragmentMMDUnitCombo, 60, 20);
	    subpanel.add (mFragmentMMDUnitCombo);
	    // third row
	    subpanel = MScanGuiTools.createBoxLayoutXPanel (620, 25);
	    massPanel.add (subpanel);
	    subpanel.add (Box.createRigidArea (new Dimension (5, 20)));
	    	label = new JLabel ("Parent charge:");
	    	MScanGuiTools.setSize (label, 90, 20);
	    subpanel.add (label);
		    mChargeCombo = new JComboBox (MascotSearchParams.CHARGE_VALUES);
		    MScanGuiTools.setSize (mChargeCombo, 125, 20);
		    mChargeCombo.setEditable (!mReadOnly);
	    subpanel.add (mChargeCombo);
	    subpanel.add (Box.createRigidArea (new Dimension (95, 20)));
	    	label = new JLabel ("Instrument:");
	    	MScanGuiTools.setSize (label, 90, 20);
	    subpanel.add (label);
		    // Lists the names known to MsMsFragmentationRulesMap. The listener added here drives
		    // the instrument tooltip in actionPerformed.
		    mInstrumentCombo = new JComboBox (MsMsFragmentationRulesMap.getNames ());
		    mInstrumentCombo.addActionListener (this);
		    mInstrumentCombo.setEditable (!mReadOnly);
		    MScanGuiTools.setSize (mInstrumentCombo, 210, 20);
	    subpanel.add (mInstrumentCombo);
   	    
	    // /////////////////////////////////
	    // make enzyme panel
	    // /////////////////////////////////
	    enzymePanel = MScanGuiTools.createBoxLayoutYPanel ("Proteolytic cleavage:");
	    add (enzymePanel);
	    // first row
	    subpanel = MScanGuiTools.createBoxLayoutXPanel (620, 25);
	    enzymePanel.add (subpanel);
	    subpanel.add (Box.createRigidArea (new Dimension (5, 20)));
	    	label = new JLabel ("Enzyme:");
	    	MScanGuiTools.setSize (label, 90, 20);
	    subpanel.add (label);
		    // EnzymeMap.getNames(false) supplies the entries. The listener added here drives the
		    // enzyme tooltip.
		    mEnzymeCombo = new JComboBox (EnzymeMap.getNames (false));
		    MScanGuiTools.setSize (mEnzymeCombo, 210, 20);
		    mEnzymeCombo.addActionListener (this);
		    mEnzymeCombo.setEditable (!mReadOnly);
	    subpanel.add (mEnzymeCombo);
	    subpanel.add (Box.createRigidArea (new Dimension (10, 20)));
	    	label = new JLabel ("Max. missed cleavages:");
	    	MScanGuiTools.setSize (label, 155, 20);
	    subpanel.add (label);
		    mMissedCleavagesCombo = new JComboBox (MascotSearchParams.MISSED_CLEAVAGES_VALUES);
		    MScanGuiTools.setSize (mMissedCleavagesCombo, 60, 20);
		    mMissedCleavagesCombo.setEditable (!mReadOnly);
	    subpanel.add (mMissedCleavagesCombo);
	    
	    // /////////////////////////////////
	    // make PTMs panel
	    // /////////////////////////////////
	    ptmsPanel = MScanGuiTools.createBoxLayoutYPanel ("Modifications:");
	    add (ptmsPanel);
	    // create panels
		mFixedModsSelectPanel = new PTMSelectPanel (mParentFrame, false, 620, 498, 90, "Fixed PTMs:");
		mFixedModsSelectPanel.setReadOnly (mReadOnly);
		mFixedModsSelectPanel.setDefaultText ("");
		ptmsPanel.add (mFixedModsSelectPanel);
		mVariableModsSelectPanel = new PTMSelectPanel (mParentFrame, false, 620, 498, 90, "Variable PTMs:");
		mVariableModsSelectPanel.setReadOnly (mReadOnly);
		mVariableModsSelectPanel.setDefaultText ("");
		ptmsPanel.add (mVariableModsSelectPanel);
	}

}
