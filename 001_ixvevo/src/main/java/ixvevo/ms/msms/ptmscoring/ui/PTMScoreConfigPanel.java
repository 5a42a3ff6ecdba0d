/*
 * Swing panel that edits a PTMScoreConfig: a scoring combo and a peak-depth optimization combo,
 * plus spectrum-processing and fragmentation subpanels. setConfig loads a config into the widgets,
 * and getConfig builds a new one from them. actionPerformed enables or disables the other controls
 * whenever either combo changes, so that only options relevant to PTMScan scoring stay editable.
 */
package ixvevo.ms.msms.ptmscoring.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ixvevo.ms.msms.ptmscoring.PTMScoreConfig;
import ixvevo.ms.msms.ui.MsMsFragmentationPanel;
import ixvevo.ms.msms.ui.MsMsSpectrumProcessingPanel;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.panels.MScanPanel;

public class PTMScoreConfigPanel extends MScanPanel {
	/*
	 * Attributes
	 */
	private static final int MIN_WIDTH = 450;

	/**
	 * Selection indices double as PTMScoreConfig codes; setConfig and getConfig copy them straight
	 * across, so the order of getScoringNames and getPeakDepthOptimNames must match those codes.
	 */
	private JComboBox mScoringCombo = null;
	private JComboBox mPeakDepthCombo = null;
	
	private MsMsSpectrumProcessingPanel mProcessingPanel = null;
	private MsMsFragmentationPanel mFragmentationPanel = null;
	
	/*
	 * Constructors
	 */
	public PTMScoreConfigPanel(int panelWidth) {
		super(Math.max(panelWidth, PTMScoreConfigPanel.MIN_WIDTH));
		doGui();
	}
	
	/*
	 * Methods
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Both flags are read from the current selections, so a change in either combo
		// re-evaluates the whole enabled state.
		boolean isPtmScan = mScoringCombo.getSelectedIndex() == PTMScoreConfig.SCORING_PTMSCAN ? true : false;
		boolean isFixed = mPeakDepthCombo.getSelectedIndex() == PTMScoreConfig.PEAK_DEPTH_FIXED ? true : false;
		
		if (e.getSource() == mScoringCombo || e.getSource() == mPeakDepthCombo) {
			mPeakDepthCombo.setEnabled(isPtmScan);
			// The third flag is on only for PTMScan with a fixed peak depth, the one mode in which
			// the scorer reads the configured peak depth instead of optimizing it.
			mProcessingPanel.setEnabled(isPtmScan, isPtmScan, (isPtmScan && (isFixed) ? true : false) , true);
			mFragmentationPanel.setEnabled(isPtmScan);
		} else {
			// Events from any other source go to MScanPanel's handling.
			super.actionPerformed(e);
		}
	}
	
	public void setConfig(PTMScoreConfig config) {
		// Setting the combos through setSelectedIndex can fire their action events, which makes
		// actionPerformed re-apply the enabled states for the loaded values.
		mScoringCombo.setSelectedIndex(config.getScoring());
		mPeakDepthCombo.setSelectedIndex(config.getPeakDepthOptimization());
		mFragmentationPanel.setConfig(config.getFragmentationConfig());
		mProcessingPanel.setConfig(config.getProcessingConfig());
	}
	
	public PTMScoreConfig getConfig() {
		// Each call builds a new config from the widgets' current values, so later edits do not
		// reach configs returned earlier.
		PTMScoreConfig config = new PTMScoreConfig();
		
		config.setScoring(mScoringCombo.getSelectedIndex());
		config.setPeakDepthOptimization(mPeakDepthCombo.getSelectedIndex());
		config.setFragmentationConfig(mFragmentationPanel.getConfig());
		config.setProcessingConfig(mProcessingPanel.getConfig());
		
		return config;
	}

	/*
	 * Private methods
	 */
	private void doGui() {
		JPanel panel = null;
		JPanel subpanel = null;
		JLabel label = null;
		
		panel = MScanGuiTools.createBoxLayoutYPanel("Algorithm:");
		add(panel);

		panel.add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 25));
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
		subpanel.add(label = new JLabel("Score:"));
		MScanGuiTools.setSize(label, 60, 20);
		mScoringCombo = new JComboBox(PTMScoreConfig.getScoringNames());
		mScoringCombo.addActionListener(this);
		MScanGuiTools.setSize(mScoringCombo, 110, 20);
		subpanel.add(mScoringCombo);
		subpanel.add(Box.createRigidArea(new Dimension(15, 20)));
		subpanel.add(label = new JLabel("Optimization:"));
		MScanGuiTools.setSize(label, 80, 20);
		mPeakDepthCombo = new JComboBox(PTMScoreConfig.getPeakDepthOptimNames());
		mPeakDepthCombo.addActionListener(this);
		MScanGuiTools.setSize(mPeakDepthCombo, 100, 20);
		subpanel.add(mPeakDepthCombo);
		subpanel.add(Box.createHorizontalGlue());
		
		add(mProcessingPanel = new MsMsSpectrumProcessingPanel(mPanelWidth));
		add(mFragmentationPanel = new MsMsFragmentationPanel(mPanelWidth));
	}
}
