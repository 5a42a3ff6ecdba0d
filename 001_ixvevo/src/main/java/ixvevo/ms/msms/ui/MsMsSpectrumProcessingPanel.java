/*
 * Edits the peak-picking part of an MS/MS processing config: picking mode, window, depth, and
 * fragment m/z tolerance with its unit. setConfig loads a config into the controls, and getConfig
 * builds a fresh one from them, so the panel keeps no config object of its own. Each control event
 * refreshes the enabled states before going on to the MScanPanel handler. The window edit is
 * enabled only when the window picking mode is selected and the caller allows it.
 */
package ixvevo.ms.msms.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessingConfig;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.MScanNumberEdit;
import ixvevo.ui.panels.MScanPanel;

public class MsMsSpectrumProcessingPanel extends MScanPanel {
	private final static int MIN_WIDTH = 150;

	private JComboBox mPeakPickingCombo = null;
	private JComboBox mTolCombo = null;

	private MScanNumberEdit mPeakDepthEdit = null;
	private MScanNumberEdit mWindowEdit = null;
	private MScanNumberEdit mTolEdit = null;

	/**
	 * These are caller permissions set through setEnabled. changeGui combines them with the
	 * current selection.
	 */
	private boolean mPeakPickingEnabled = true;
	private boolean mWindowEnabled = true;
	private boolean mPeakDepthEnabled = true;
	private boolean mTolEnabled = true;
	private boolean mTolVisible = true;

	public MsMsSpectrumProcessingPanel(int panelWidth) {
		super(Math.max(panelWidth, MIN_WIDTH));
		doGui();
	}

	public void actionPerformed(ActionEvent e) {
		// The enabled states are refreshed before the event goes on to the MScanPanel handler.
		changeGui();
		super.actionPerformed(e);
	}

	public void setConfig(MsMsSpectrumProcessingConfig cfg) {
		// Listeners are detached while the combos are set from code, so loading a config does not
		// fire actionPerformed for each combo. The indexes must match the order of
		// getPeakPickingNames and MMD_UNITS.
		mPeakPickingCombo.removeActionListener(this);
		mPeakPickingCombo.setSelectedIndex(cfg.getPeakPicking());
		mPeakPickingCombo.addActionListener(this);
		mTolCombo.removeActionListener(this);
		mTolCombo.setSelectedIndex(cfg.getFragmentMMDUnit());
		mTolCombo.addActionListener(this);
		mPeakDepthEdit.setValue(cfg.getPeakDepth());
		mWindowEdit.setValue(cfg.getWindow());
		mTolEdit.setValue(cfg.getFragmentMMD());
		// This call is needed because the combo listeners were detached. Without it, a newly
		// loaded picking mode would not enable or disable the window edit.
		changeGui();
	}

	/**
	 * This overload takes four separate flags, one per control group. The tolerance flag covers
	 * both the tolerance edit and its unit combo.
	 */
	public void setEnabled(boolean peakPicking, boolean window, boolean depth, boolean tol) {
		mPeakPickingEnabled = peakPicking;
		mWindowEnabled = window;
		mPeakDepthEnabled = depth;
		mTolEnabled = tol;
		changeGui();
	}

	public MsMsSpectrumProcessingConfig getConfig() {
		MsMsSpectrumProcessingConfig cfg = new MsMsSpectrumProcessingConfig();
		cfg.setPeakPicking(mPeakPickingCombo.getSelectedIndex());
		cfg.setWindow(mWindowEdit.getValue());
		cfg.setFragmentMMD(mTolEdit.getValue());
		cfg.setFragmentMMDUnit(mTolCombo.getSelectedIndex());
		// Depth is truncated to an int, so 10.7 is stored as 10.
		cfg.setPeakDepth((int) mPeakDepthEdit.getValue());
		return cfg;
	}

	private void doGui() {
		JPanel subpanel = null;
		JLabel label = null;
		JPanel listPanel = MScanGuiTools.createBoxLayoutYPanel("Peak picking:");

		add(listPanel);

		listPanel.add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 25));
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
		subpanel.add(label = new JLabel("Range:"));
		MScanGuiTools.setSize(label, 60, 20);
		mPeakPickingCombo = new JComboBox(MsMsSpectrumProcessingConfig.getPeakPickingNames());
		MScanGuiTools.setSize(mPeakPickingCombo, 110, 20);
		mPeakPickingCombo.addActionListener(this);
		subpanel.add(mPeakPickingCombo);

		subpanel.add(Box.createRigidArea(new Dimension(15, 20)));
		subpanel.add(label = new JLabel("Window [Da]:"));
		MScanGuiTools.setSize(label, 80, 20);
		mWindowEdit = new MScanNumberEdit((byte)0, 100, 0, Double.POSITIVE_INFINITY);
		MScanGuiTools.setSize(mWindowEdit, 50, 20);
		mWindowEdit.addActionListener(this);
		subpanel.add(mWindowEdit);

		subpanel.add(Box.createRigidArea(new Dimension(15, 20)));
		subpanel.add(label = new JLabel("Depth:"));
		MScanGuiTools.setSize(label, 50, 20);
		mPeakDepthEdit = new MScanNumberEdit((byte)1, 10, 0, Double.POSITIVE_INFINITY);
		MScanGuiTools.setSize(mPeakDepthEdit, 50, 20);
		subpanel.add(mPeakDepthEdit);
		mPeakDepthEdit.addActionListener(this);

		subpanel.add(Box.createRigidArea(new Dimension(15, 20)));
		subpanel.add(label = new JLabel("m/z tol.:"));
		MScanGuiTools.setSize(label, 50, 20);
		mTolEdit = new MScanNumberEdit((byte)0, .02, 0, Double.POSITIVE_INFINITY);
		MScanGuiTools.setSize(mTolEdit, 50, 20);
		mTolEdit.addActionListener(this);
		subpanel.add(mTolEdit);
		subpanel.add(Box.createRigidArea(new Dimension(5, 20)));
		mTolCombo = new JComboBox(MassTools.MMD_UNITS);
		mTolCombo.addActionListener(this);
		MScanGuiTools.setSize(mTolCombo, 60, 20);
		subpanel.add(mTolCombo);
	}

	private void changeGui() {
		mPeakPickingCombo.setEnabled(mPeakPickingEnabled);
		// The window edit is enabled only when the caller allows it and window picking is the
		// selected mode.
		mWindowEdit.setEnabled(mWindowEnabled && mPeakPickingCombo.getSelectedIndex() == MsMsSpectrumProcessingConfig.PEAK_PICKING_WINDOW);
		mPeakDepthEdit.setEnabled(mPeakDepthEnabled);
		mTolEdit.setEnabled(mTolEnabled);
		mTolCombo.setEnabled(mTolEnabled);
	}
}
