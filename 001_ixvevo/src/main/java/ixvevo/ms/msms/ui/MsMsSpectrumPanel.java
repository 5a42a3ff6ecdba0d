/*
 * Shows an MS/MS spectrum plot above a status row with editable m/z bounds and a "Fixed" check
 * box, and keeps the two in step. setSpectrum picks a plot range, writes it into the bound edits
 * and hands spectrum and range to the plot panel. Typing a bound zooms the plot, and zooms made on
 * the plot come back through plotZoomed, so both paths go through setRange. doGui must run before
 * setStatusVisible or any other call, because those use the components it builds.
 */
package ixvevo.ms.msms.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.plots.MScanPlot;
import ixvevo.plots.MScanPlotArea;
import ixvevo.plots.MScanPlotException;
import ixvevo.plots.MScanPlotListener;
import ixvevo.plots.MScanPlottable;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.MScanNumberEdit;
import ixvevo.ui.panels.MScanPanel;

public class MsMsSpectrumPanel extends MScanPanel implements MScanPlotListener {
	private final static int MIN_WIDTH = 460;

	private MsMsSpectrum mSpectrum = null;
	private JPanel mStatusPanel = null;
	private MsMsSpectrumPlotPanel mPlotPanel = null;

	private MScanNumberEdit mMzMinEdit = null;
	private MScanNumberEdit mMzMaxEdit = null;
	private JCheckBox mFixRangeCheck = null;

	public MsMsSpectrumPanel(int panelWidth, boolean status) {
		// Widths below MIN_WIDTH are raised to it, so a request for 300 gives a 460-wide panel.
		super(Math.max(panelWidth, MIN_WIDTH), true, "Spectrum:", false);
		doGui();
		setStatusVisible(status);
	}

	public MsMsSpectrumPanel(boolean status) {
		this(MIN_WIDTH, status);
	}

	public void actionPerformed(ActionEvent e) {
		double[][] range;

		// Bound edits are ignored while no spectrum is loaded, so typing into them never zooms an
		// empty plot.
		if ((e.getSource() == mMzMinEdit || e.getSource() == mMzMaxEdit) && mSpectrum != null) {
			// The zoom request is two arrays: the new x bounds typed by the user and an empty
			// second array.
			range = new double[2][];
			range[0] = new double[]{ mMzMinEdit.getValue(), mMzMaxEdit.getValue() };
			range[1] = new double[0];
			// Equal or reversed bounds, such as 500 to 500 or 800 to 300, are refused with a beep,
			// and neither the edits nor the plot change.
			if (range[0][0] >= range[0][1])
				Toolkit.getDefaultToolkit().beep();
			else {
				setRange(range[0]);
				mPlotPanel.zoomIn(range);
			}
		} else if (e.getSource() == mFixRangeCheck && mSpectrum != null) {
			// Unchecking Fixed reloads the current spectrum, so getPlotRange falls back to the
			// rounded data range. Checking it changes nothing until the next setSpectrum, which
			// then keeps the typed bounds.
			if (!mFixRangeCheck.isSelected()) {
				setSpectrum(mSpectrum);
			}
		}
	}

	/**
	 * Copies the x range of a zoom done on the plot back into the bound edits.
	 */
	public void plotZoomed(MScanPlotArea plotArea) {
		setRange(plotArea.getRangeX());
	}
	public void plotClicked(MScanPlotArea plotArea, MScanPlot sender, MScanPlottable clickedItem) {}
	public void plotResized(MScanPlotArea plotArea) {}
	public void plotPopupAction(MScanPlotArea plotArea, ActionEvent event) {}
	public void plotError(MScanPlotArea plotArea, MScanPlotException exception) {}

	public void setSpectrum(MsMsSpectrum spectrum) {
		double[] plotRange = null;

		mSpectrum = spectrum;
		if (mSpectrum != null) {
			setRange(plotRange = getPlotRange(mSpectrum.getMzRange()));
			mPlotPanel.setSpectrum(mSpectrum, plotRange, true);
		} else {
			// With no spectrum the plot falls back to 100 to 1500, and setRange leaves the edits
			// untouched because mSpectrum is null.
			setRange(new double[]{ 100, 1500 });
			mPlotPanel.setSpectrum(null, new double[]{ 100, 1500 }, true);
		}
		mPlotPanel.updatePlot();
	}

	private void setRange(double[] range) {
		if (mSpectrum != null) {
			mMzMinEdit.setValue(range[0]);
			// A bound is shown red when it cuts off part of the data. For data from 123.4 to
			// 1478.2, a minimum of 100 stays black, while 200 turns red.
			if (range[0] > mSpectrum.getMzMin())
				mMzMinEdit.setForeground(Color.red);
			else
				mMzMinEdit.setForeground(Color.black);
			mMzMaxEdit.setValue(range[1]);
			if (range[1] < mSpectrum.getMzMax())
				mMzMaxEdit.setForeground(Color.red);
			else
				mMzMaxEdit.setForeground(Color.black);
		}
	}

	public void setRelativePlot(boolean relative) {
		mPlotPanel.setRelativePlot(relative);
	}

	public void updatePlot() {
		mPlotPanel.updatePlot();
	}

	public void setStatusVisible(boolean visible) {
		mStatusPanel.setVisible(visible);
	}

	/**
	 * Returns the typed bounds when Fixed is checked; otherwise the data range widened outward to
	 * whole hundreds, so 123.4 to 1478.2 gives 100 to 1500 and 200 to 800 stays as it is.
	 * rangeData needs at least two elements when Fixed is unchecked.
	 */
	public double[] getPlotRange(double[] rangeData) {
		double[] rangePlot = new double[2];

		if (mFixRangeCheck.isSelected())
			rangePlot = new double[]{ mMzMinEdit.getValue(), mMzMaxEdit.getValue() };
		else
			rangePlot = new double[]{ 100*Math.floor(rangeData[0]/100), 100*Math.ceil(rangeData[1]/100) };

		return rangePlot;
	}

	public MsMsSpectrumPlotPanel getPlotPanel() {
		return mPlotPanel;
	}

	private void doGui() {
		JLabel label = null;

		mPlotPanel = new MsMsSpectrumPlotPanel();
		mPlotPanel.addPlotListener(this);
		add(mPlotPanel);

		// The status row is sized to the plot's preferred width so the two line up.
		mStatusPanel = MScanGuiTools.createBoxLayoutXPanel(mPlotPanel.getPreferredSize().width, 25);
		add(mStatusPanel);

		mStatusPanel.add(Box.createRigidArea(new Dimension(2, 20)));
		label = new JLabel("m/z range:");
		MScanGuiTools.setSize(label, 80, 20);
		mStatusPanel.add(label);

		mMzMinEdit = new MScanNumberEdit((byte)0, 0, 0, Double.POSITIVE_INFINITY);
		MScanGuiTools.setSize(mMzMinEdit, 60, 20);
		// Each bound edit and the check box report to actionPerformed on this panel.
		mMzMinEdit.addActionListener(this);
		mStatusPanel.add(mMzMinEdit);

		label = new JLabel("-");
		MScanGuiTools.setSize(label, 10, 20);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		mStatusPanel.add(label);

		mMzMaxEdit = new MScanNumberEdit((byte)0, 1500, 0, Double.POSITIVE_INFINITY);
		MScanGuiTools.setSize(mMzMaxEdit, 60, 20);
		mMzMaxEdit.addActionListener(this);
		mStatusPanel.add(mMzMaxEdit);

		mStatusPanel.add(Box.createRigidArea(new Dimension(5, 20)));

		mFixRangeCheck = new JCheckBox("Fixed");
		MScanGuiTools.setSize(mFixRangeCheck, 80, 20);
		mFixRangeCheck.addActionListener(this);
		mStatusPanel.add(mFixRangeCheck);
	}
}
