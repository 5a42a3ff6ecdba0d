/*
 * Shows a spectrum match's theoretical fragment ions in a table and marks which of them were found
 * among the matched ions. The public setPeaks copies intensity and m/z error from the matched ions
 * onto the theoretical ones by label, then groups them by ion series in an insertion-ordered map.
 * The private setPeaks flattens that map into table rows and updates a matched-ion counter. A
 * popup menu on the table toggles an only-matched filter, which rebuilds the rows, and the
 * fragment column's visibility. Events from child panels are forwarded to this panel's listeners.
 */
package ixvevo.ms.msms.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import ixvevo.math.MathFun;
import ixvevo.ms.msms.MsMsFragmentationTools;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.text.MScanTextTools;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.MScanNumberEdit;
import ixvevo.ui.panels.MScanPanel;
import ixvevo.ui.tables.MScanSimpleTable;

// ////////////////////////////////////////////////////////////////////////////
// class MsMsSpectrumMatchPanel
// ////////////////////////////////////////////////////////////////////////////
public class MsMsSpectrumMatchPanel extends MScanPanel {

	// ===== constants =====
	private static final int MIN_WIDTH = 350;
	
	// ===== constants: table =====
	private static final String[] COLUMN_STR = {"Ion", "Fragment", "m/z", "\u0394 m/z", "Intensity"};
	/**
	 * COLUMN_STR, COLUMN_WIDTH and COLUMN_ALIGNMENT are indexed by the COLUMN_* constants below,
	 * so all three arrays must keep the same five-entry order.
	 */
	private static final int COLUMN_COUNT = COLUMN_STR.length;
	private static final int[] COLUMN_WIDTH = new int[] {80, 240, 80, 80, 80};
	// column alignments
	private static final int[] COLUMN_ALIGNMENT = new int[] {
		JLabel.LEFT,	// COLUMN_ION
		JLabel.LEFT,	// COLUMN_FRAGMENT
		JLabel.CENTER,	// COLUMN_MZ
		JLabel.CENTER,	// COLUMN_MZ_DELTA
		JLabel.CENTER,	// COLUMN_INTENSITY
	};
	// columns
	protected final static int COLUMN_ION = 0;
	protected final static int COLUMN_FRAGMENT = 1;
	protected final static int COLUMN_MZ = 2;
	protected final static int COLUMN_MZ_DELTA = 3;
	protected final static int COLUMN_INTENSITY = 4;

	// ///////////////////////////////
	// fields
	// ///////////////////////////////
	
	// settings
	private Map<String, List<MsMsIonPeak>> mIonsHash;	// all ions, formated, hashed by ion series
	/**
	 * Toggled from the popup menu. It filters table rows but not the matched counter.
	 */
	private boolean mOnlyMatched;				// peak filter: display only peaks with intensity > 0
	private boolean mShowFragmentColumn;		// column filter: show fragment?

	// GUI
	private MScanSimpleTable mPeaksTable;	// peaks table
	/**
	 * Counts the ions with positive intensity; it is refreshed on every table rebuild.
	 */
	private MScanNumberEdit mPaeksMatchedEdit;
	
	// ///////////////////////////////
	// constructor
	// ///////////////////////////////
	
    // ---------------------------------------------------------------------------------------------------
	public MsMsSpectrumMatchPanel (int panelWidth, boolean showFragment) {
		// Widths below MIN_WIDTH are raised to it, so 200 becomes 350.
		super (Math.max (panelWidth, MIN_WIDTH));
		
		// initialize settings
		mIonsHash = null;
		mOnlyMatched = false;
		mShowFragmentColumn = showFragment;

		// initialize GUI
		mPeaksTable = null;
		mPaeksMatchedEdit = null;
		
		// GUI
		doGui ();
	}

	// ///////////////////////////////
	// public interface
	// ///////////////////////////////
	
	// ---------------------------------------------------------------------------------------------------
	public void actionPerformed (ActionEvent e) {
		// A menu item's action command defaults to its text, so these comparisons must match the
		// labels created in setPopupMenu. Changing the filter rebuilds all rows from the stored
		// map, while toggling the fragment column only shows or hides it.
		if (e.getActionCommand ().equals ("Only matched")) {
			mOnlyMatched = ((JCheckBoxMenuItem)e.getSource ()).isSelected ();
			setPeaks ("All series");
		}
		if (e.getActionCommand ().equals ("Show fragment")) {
			mPeaksTable.showColumn (COLUMN_FRAGMENT, ((JCheckBoxMenuItem)e.getSource ()).isSelected ());
		} else {
			super.actionPerformed (e);
		}
	}
	
	// ---------------------------------------------------------------------------------------------------
	public void panelAction (JPanel panel, ActionEvent e) {
		// forward event
		notifyAction (this, e);
	}
		
	// ---------------------------------------------------------------------------------------------------
	public void setPeaks (List<MsMsIonPeak> ions, List<MsMsIonPeak> matchedIons) {
		// try to recreate from peaks array
		Set<String> ionTypes = null;
		// The map is replaced on every call, so a null ions list clears earlier data and leaves an
		// empty table with a zero counter.
		mIonsHash = new LinkedHashMap<> ();
		if (ions != null) {
			// createIonsHash writes intensity and delta m/z into the caller's own ion objects.
			mIonsHash = createIonsHash (ions, matchedIons);
			ionTypes = mIonsHash.keySet ();
		}
		// display
		setPeaks ("All series");
	}
	
	// ///////////////////////////////
	// private methods
	// ///////////////////////////////
	
	// ---------------------------------------------------------------------------------------------------
	private void setPeaks (String ionType) {
		List<MsMsIonPeak> ions = null;
		MsMsIonPeak ion = null;
		List<Object[]> tableData = null;
		String [] tableDataRow = null;
		boolean matched = false;
		int matchedCount = 0;
		
		// getIons returns null when no ions are stored. tableData then stays null and is passed to
		// setData as null.
		if ((ionType != null) && ((ions = getIons (ionType)) != null)) {
			tableData = new ArrayList<> (ions.size ());
			for (int i = 0; i < ions.size (); i++) {
				ion = ions.get (i);
				// An ion counts as matched only when its intensity is above zero; createIonsHash
				// sets -1 on ions without a match. The count includes rows the filter skips, so 10
				// ions with 3 matched show 3 rows under Only matched, and the counter reads 3 with
				// or without the filter.
				if (matched = (ion.getIntensity () > 0)) {
					matchedCount++;
				}
				// skip unmatched peaks, if only matched are displayed
				if (mOnlyMatched && !matched) {
					continue;
				}
				// add row to table data
				tableDataRow = new String [COLUMN_COUNT];
				// Every cell goes through formatHTML with the matched flag; only the ion label
				// gets a colour, taken from MsMsFragmentationTools.getIonColor.
				tableDataRow[COLUMN_ION] = MScanTextTools.formatHTML (ion.getLabel (), matched, false, MsMsFragmentationTools.getIonColor (ion));
				tableDataRow[COLUMN_FRAGMENT] = MScanTextTools.formatHTML (ion.getFragment (), matched, false, null);
				tableDataRow[COLUMN_MZ] = MScanTextTools.formatHTML (String.valueOf (MathFun.toPrecision (ion.getMz (), 5)), matched, false, null);
				// Unmatched ions show "-" for delta m/z and intensity, since their intensity is -1
				// and no delta was copied onto them.
				tableDataRow[COLUMN_MZ_DELTA] = matched ? MScanTextTools.formatHTML (String.valueOf (MathFun.toPrecision (ion.getDeltaMz (), 5)), true, false, null) : "-";
				tableDataRow[COLUMN_INTENSITY] = matched ? MScanTextTools.formatHTML (String.valueOf (MathFun.toPrecision (ion.getIntensity (), 1)), true, false, null) : "-";
				tableData.add (tableDataRow);
			}
		}
		// set table data & update matched ions counter
		mPeaksTable.setData (tableData);
		mPaeksMatchedEdit.setValue (matchedCount);
	}
	
	// ---------------------------------------------------------------------------------------------------
	private LinkedHashMap<String, List<MsMsIonPeak>> createIonsHash (List<MsMsIonPeak> ions, List<MsMsIonPeak> matchedIons) {
		LinkedHashMap<String, List<MsMsIonPeak>> ionSeriesHash = null;
		String ionType = null;
		List<MsMsIonPeak> ionTypePeaks = null;
		MsMsIonPeak ion = null;
		MsMsIonPeak matchedIon = null;
		
		// The map keeps series in order of first appearance. For input A1, B1, A2, where A and B
		// are two series keys, the All series view lists A1, A2, B1.
		if (ions != null) {
			ionSeriesHash = new LinkedHashMap<> ();
			for (int i = 0; i < ions.size (); i++) {
				// get next ion
				if ((ion = ions.get (i)) == null) {
					continue;
				}
				// check if matching ion exists
				matchedIon = null;
				// matchedIons is iterated without a null check, so it must be non-null whenever
				// ions holds a non-null entry. Null matched entries are skipped, and the first
				// entry whose label equals the ion's label wins, so later duplicates are ignored.
				// Each ion scans the whole matched list.
				for (MsMsIonPeak m : matchedIons) {
					if (m == null) {
						continue;
					}
					if (m.getLabel ().equals (ion.getLabel ())) {
						matchedIon = m;
						break;
					}
				}
				// set intensity, if found
				if (matchedIon != null) {
					ion.setIntensity (matchedIon.getIntensity ());
					ion.setDeltaMz (matchedIon.getDeltaMz ());
				} else {
					// setPeaks reads -1 as unmatched; the ion's delta m/z keeps whatever value it
					// already had.
					ion.setIntensity (-1);
				}
				// get ion type
				if (ion.getIonType () == MsMsFragmentationTools.PRECURSOR_ION) {
					ionType = "Precursors";
				} else {
					ionType = MsMsFragmentationTools.getIonLabel (ion);
				}
				// get/create ion type list
				if ((ionTypePeaks = ionSeriesHash.get (ionType)) == null) {
					ionTypePeaks = new ArrayList<> ();
				}
				// add ion to list
				ionTypePeaks.add (ion);
				// put stores a newly created list. For an existing key it stores the same list
				// again, which does not move the key in the LinkedHashMap's order.
				ionSeriesHash.put (ionType, ionTypePeaks);
			}
		}
		return ionSeriesHash;
	}
	
	// ---------------------------------------------------------------------------------------------------
	private List<MsMsIonPeak> getIons (String ionType) {
		List<MsMsIonPeak> ions = null;
		Iterator<List<MsMsIonPeak>> it = null;
		
		if ((mIonsHash != null) && (mIonsHash.size () > 0)) {
			// "All series" builds a fresh concatenated list on each call. Any other name returns
			// the list stored in the map, or null for an unknown name.
			if (ionType.equals ("All series")) {
				// get all ions
				ions = new ArrayList<> ();
				for (it = mIonsHash.values ().iterator (); it.hasNext ();) {
					ions.addAll (it.next ());
				}
			} else {
				// get ions for specified ion series
				ions = mIonsHash.get (ionType);
			}
		}
		return ions;
	}
	
	// ---------------------------------------------------------------------------------------------------
	private void doGui () {
		JPanel listPanel = null;
		JPanel subpanel = null;
		JLabel label = null;
		
		// /////////////////////////////////
        // make ions list panel
        // /////////////////////////////////
		// ion list panel
		listPanel = MScanGuiTools.createBoxLayoutYPanel ("Matched peaks:");
		add (listPanel);
			// ions table
			mPeaksTable = new MScanSimpleTable (COLUMN_STR, COLUMN_WIDTH, 11);
			mPeaksTable.setColumnAlignments (COLUMN_ALIGNMENT);
			mPeaksTable.setPasteAllowed (false);
			mPeaksTable.showColumn (COLUMN_FRAGMENT, mShowFragmentColumn);
			listPanel.add (mPeaksTable);
				// The table is sized to the panel width minus 10 pixels and to the table's own
				// height.
				MScanGuiTools.setSize (mPeaksTable, mPanelWidth - 10, (int)mPeaksTable.getTableSize ().getHeight ());
			// Must run after the table exists, since setPopupMenu installs its menu on
			// mPeaksTable.
			setPopupMenu ();
			// matched row
			listPanel.add (Box.createRigidArea (new Dimension (mPanelWidth, 5)));
			listPanel.add (subpanel = MScanGuiTools.createBoxLayoutXPanel (mPanelWidth, 25));
			subpanel.add (Box.createRigidArea (new Dimension (5, 20)));
				MScanGuiTools.setSize (label = new JLabel ("Matched:"), 80, 20);
			subpanel.add (label);
				// The counter's range arguments span 0 to Integer.MAX_VALUE.
				mPaeksMatchedEdit = new MScanNumberEdit ((byte) 1, 0, 0, Integer.MAX_VALUE);
				MScanGuiTools.setSize (mPaeksMatchedEdit, 50, 20);
			subpanel.add (mPaeksMatchedEdit);
			subpanel.add (Box.createHorizontalGlue ());
	}

	// ---------------------------------------------------------------------------------------------------
	private void setPopupMenu () {
		JCheckBoxMenuItem checkMenuItem = null;
		
		// create popup menu
		mPeaksTable.mPopupMenu = new JPopupMenu ();
		// Only matched
		checkMenuItem = new JCheckBoxMenuItem ("Only matched");
		checkMenuItem.setSelected (mOnlyMatched);
		checkMenuItem.addActionListener (this);
		mPeaksTable.mPopupMenu.add (checkMenuItem);
		// Show/hide fragment
		checkMenuItem = new JCheckBoxMenuItem ("Show fragment");
		checkMenuItem.setSelected (mShowFragmentColumn);
		checkMenuItem.addActionListener (this);
		mPeaksTable.mPopupMenu.add (checkMenuItem);
	}

}
