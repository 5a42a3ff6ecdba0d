/*
 * Displays the outcome of a PTMScore run. setResults fills a table with one row per variant,
 * showing the sequence as HTML with modification symbols, the score and the matched peak count,
 * and puts the calculator's score delta into a numeric field. The Get score button does no work
 * here; its click is passed to the panel's listeners through notifyAction.
 */
package ixvevo.ms.msms.ptmscoring.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.msms.ptmscoring.PTMScore;
import ixvevo.ms.msms.ptmscoring.PTMScoreResult;
import ixvevo.plots.math.MathFun;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.MScanNumberEdit;
import ixvevo.ui.panels.MScanPanel;
import ixvevo.ui.tables.MScanSimpleTable;

public class PTMScoreResultsPanel extends MScanPanel {
	/*
	 * Attributes
	 */
	private static final int MIN_WIDTH = 150;
	
	private MScanNumberEdit mPtmScoreEdit = null;
	private MScanSimpleTable mPtmTable = null; 
	
	/*
	 * Constructors
	 */
	public PTMScoreResultsPanel(int panelWidth) {
		super(Math.max(panelWidth, PTMScoreResultsPanel.MIN_WIDTH));
		doGui();
	}

	/*
	 * Methods
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The Get score button is the only component registered with this listener, and its click
		// is forwarded unchanged.
		notifyAction(e);
	}
	
	public void setResults(PTMScore scoreCalc, PTMSymbolsMap ptmsMap) {
		Vector<PTMScoreResult> scoresList = null;
		Vector<Object[]> tableData = null;
		String tableDataRow[] = null;
		AminoAcidSequence sequence = null;
		double ptmScore = 0.0;

		// With no calculator or no results, the difference field shows 0.0 and the table receives
		// null data.
		if (scoreCalc != null && (scoresList = scoreCalc.getResults()) != null) {
			// getScoreDelta supplies the value shown under "Diff. score", separate from the
			// per-row scores.
			ptmScore = scoreCalc.getScoreDelta();
			tableData = new Vector<Object[]>(scoresList.size());
			for (int i = 0; i < scoresList.size(); i++) {
				sequence = scoresList.get(i).getSequence();
				// Rows keep the order of getResults; ptmsMap supplies the symbols used when
				// rendering each sequence as HTML.
				tableDataRow = new String[] {
						sequence.getSequenceHTML(null, true, false, false, null, null, ptmsMap),
						String.valueOf(MathFun.toPrecision(scoresList.get(i).getScore(), 2)), 
						String.valueOf(scoresList.get(i).getMatchedPeaksCount()),
						null};
				tableData.add(tableDataRow);
			}
		}
		mPtmScoreEdit.setValue(ptmScore);
		mPtmTable.setData(tableData);
	}
	
	/*
	 * Private methods
	 */
	private void doGui() {
		JPanel subpanel = null;
		JLabel label = null;

		JPanel listPanel = MScanGuiTools.createBoxLayoutYPanel("PTM variants:");
		add(listPanel);
		mPtmTable = new MScanSimpleTable(
				new String[] {"Peptide variant", "Score", "Matched"},
				new int[] {380, 60, 60}, 10);
		// The row takes the table's own preferred height, and the table is made 10 pixels narrower
		// than the panel to leave room for the 5-pixel strut before it.
		listPanel.add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, mPtmTable.getTableSize().height));
		subpanel.add(Box.createHorizontalStrut(5));
		MScanGuiTools.setSize(mPtmTable, mPanelWidth - 10, mPtmTable.getTableSize().height);
		subpanel.add(mPtmTable);
		listPanel.add(Box.createRigidArea(new Dimension(mPanelWidth, 5)));
		listPanel.add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 25));
		subpanel.add(label = new JLabel("Diff. score:"));
		MScanGuiTools.setSize(label, 60, 20);
		// The difference field accepts any value between negative and positive infinity.
		mPtmScoreEdit = new MScanNumberEdit((byte) 0, 0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		MScanGuiTools.setSize(mPtmScoreEdit, 60, 20);
		subpanel.add(mPtmScoreEdit);
		subpanel.add(Box.createHorizontalGlue());
		JButton button = null;
		subpanel.add(button = new JButton("Get score"));
		MScanGuiTools.setSize(button, 115, 20);
		button.addActionListener(this);
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
	}
}
