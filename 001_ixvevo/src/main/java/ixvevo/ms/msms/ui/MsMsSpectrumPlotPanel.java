/*
 * Draws an MS/MS spectrum as vertical stick lines, with up to three overlays: processed peaks,
 * reporter peaks, and matched peaks with optional labels. Callers set the spectrum first and then
 * attach overlay lists, because the overlay setters ignore input while no spectrum is set. Every
 * repaint goes through plotImage, and plotSpectrum rebuilds all plottables from scratch.
 * Intensities are shown either as a percent of the tallest peak in the visible x range or as raw
 * values. A popup menu toggles relative scale and labels, zooms, and saves the image, and
 * preparePopup matches its check boxes to the current flags.
 */
package ixvevo.ms.msms.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.quantitation.itraq.iTraqConfig;
import ixvevo.ms.spectrum.MsPeak;
import ixvevo.plots.MScanLine;
import ixvevo.plots.MScanPlotArea;
import ixvevo.plots.MScanTextLabel;
import ixvevo.plots.io.ImageTools;
import ixvevo.ui.MScanGuiTools;

final public class MsMsSpectrumPlotPanel extends MScanPlotArea {
	/**
	 * These are the default x bounds used when no spectrum is set.
	 */
	private final static float RANGE_MIN = 100;
	private final static float RANGE_MAX = 1500;
	final public static int PLOT_WIDTH = 620;
	final public static int PLOT_HEIGHT = 370;

	final public static Color PEAK_COLOR = new Color(127, 127, 127);
	final public static float PEAK_WIDTH = 1;
	final public static Color PEAK_PROCESSED_COLOR = Color.BLACK;
	final public static float PEAK_PROCESSED_WIDTH = 1.2f;
	final public static float PEAK_MATCHED_WIDTH = 1.5f;
	final public static float PEAK_REPORTER_WIDTH = 1.5f;

	final public static Font PEAK_LABEL_FONT = new Font("SansSerif", Font.BOLD, 10);

	private MsMsSpectrum mSpectrum = null;

	private List<MsMsIonPeak> mReporterPeaks = null;
	private boolean mPlotReporterPeaks = true;

	private List<MsMsIonPeak> mMatchedPeaks = null;
	private boolean mPlotMatchedPeaks = true;
	private boolean mPlotOnlyMainIons = true;

	private List<MsPeak> mProcessedPeaks = null;
	private boolean mPlotProcessedPeaks = true;
	private boolean mPlotLabels = true;

	private boolean mPlotRelative = true;

	public MsMsSpectrumPlotPanel() {
		super(PLOT_WIDTH, PLOT_HEIGHT, false);
		// This y range holds only until the first plotSpectrum call, which recomputes it from the
		// data.
		setRangeY(0, 100);
		setZoomable(true, false, true);
		resetZoomLevel();
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		setCursorCoordinatesVisible(true);
		updatePlot();
		setPopupMenu();
	}

	public void plotImage(Graphics2D g2d) {
		setBox(true);
		setLabelX("m/z");
		setLabelY(mPlotRelative ? "Relative intensity [%]" : "Intensity");
		plotSpectrum(g2d);
		plotAxes(g2d);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("plot_relative")) {
			mPlotRelative = ((JCheckBoxMenuItem) e.getSource()).isSelected();
			updatePlot();
			updatePlot();
		} else if (e.getActionCommand().equals("plot_labels")) {
			mPlotLabels = ((JCheckBoxMenuItem) e.getSource()).isSelected();
			updatePlot();
			updatePlot();
		} else if (e.getActionCommand().equals("plot_save"))
			saveImage();
		else if (e.getActionCommand().equals("plot_zoom_in"))
			zoomIn(null);
		else if (e.getActionCommand().equals("plot_zoom_out"))
			zoomOut(false);
		else if (e.getActionCommand().equals("plot_zoom_reset"))
			zoomOut(true);
	}

	public void setPopupMenu() {
		JCheckBoxMenuItem checkMenuItem = null;
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuItem = null;
		JMenu menu = null;

		checkMenuItem = new JCheckBoxMenuItem("Relative");
		checkMenuItem.setActionCommand("plot_relative");
		checkMenuItem.addActionListener(this);
		popupMenu.add(checkMenuItem);
		checkMenuItem = new JCheckBoxMenuItem("Labels");
		checkMenuItem.setActionCommand("plot_labels");
		checkMenuItem.addActionListener(this);
		popupMenu.add(checkMenuItem);
		popupMenu.addSeparator();

		menu = new JMenu("Zoom...");
		popupMenu.add(menu);
		menuItem = MScanGuiTools.createMenuItem("Zoom in", -1, -1, this, "zoomin");
		menuItem.setActionCommand("plot_zoom_in");
		menu.add(menuItem);
		menuItem = MScanGuiTools.createMenuItem("Zoom out", -1, -1, this, "zoomout");
		menuItem.setActionCommand("plot_zoom_out");
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem("Reset zoom", ImageTools.getImageIcon("zoomout_full"));
		menuItem.setActionCommand("plot_zoom_reset");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		popupMenu.addSeparator();
		menuItem = new JMenuItem("Save plot", ImageTools.getImageIcon("save"));
		menuItem.setActionCommand("plot_save");
		menuItem.addActionListener(this);
		popupMenu.add(menuItem);

		setPopupMenu(popupMenu);
	}

	/**
	 * The casts rely on the menu order built in setPopupMenu: item 0 is Relative and item 1 is
	 * Labels. Inserting an item ahead of them breaks this method.
	 */
	protected void preparePopup() {
		super.preparePopup();
		((JCheckBoxMenuItem) mPopupMenu.getComponent(0)).setSelected(mPlotRelative);
		((JCheckBoxMenuItem) mPopupMenu.getComponent(1)).setSelected(mPlotLabels);
	}

	/**
	 * When spectrum is non-null, range must hold the x bounds, and the zoom level is reset after
	 * the new range is set. When spectrum is null, range is ignored and the defaults are used.
	 */
	public void setSpectrum(MsMsSpectrum spectrum, double[] range, boolean update) {
		mSpectrum = spectrum;
		if (mSpectrum != null) {
			setRangeX(range);
			resetZoomLevel();
		} else
			setRangeX(RANGE_MIN, RANGE_MAX);
		if (update)
			updatePlot();
	}

	/**
	 * Widens the spectrum's m/z range outward to whole hundreds before delegating, so 87.3 to
	 * 1234.9 gives 0 to 1300.
	 */
	public void setSpectrum(MsMsSpectrum spectrum, boolean update) {
		double[] range = null;

		if (spectrum != null) {
			range = spectrum.getMzRange();
			range[0] = 100*Math.floor(range[0]/100);
			range[1] = 100*Math.ceil(range[1]/100);
		}
		setSpectrum(spectrum, range, update);
	}

	/**
	 * The list is kept by reference and dropped when no spectrum is set. Passing update false lets
	 * a caller attach several overlays and repaint once.
	 */
	public void setMatched(List<MsMsIonPeak> peaks, boolean update) {
		if (mSpectrum != null) {
			mMatchedPeaks = peaks;
			if (update)
				updatePlot();
		}
	}

	public void setProcessed(List<MsPeak> peaks, boolean update) {
		if (mSpectrum != null) {
			mProcessedPeaks = peaks;
			if (update)
				updatePlot();
		}
	}

	public void setITraq(List<MsMsIonPeak> peaks, boolean update) {
		if (mSpectrum != null) {
			mReporterPeaks = peaks;
			if (update)
				updatePlot();
		}
	}

	public void setRelativePlot(boolean relative) {
		mPlotRelative = relative;
		updatePlot();
	}

	private void plotSpectrum(Graphics2D g2d) {
		MScanLine plotLine = null;
		MScanTextLabel plotLabel = null;
		MsMsIonPeak peak = null;
		MsPeak mpeak = null;
		double x = -1;
		double scale = -1;
		double intensity = -1;

		// Starting from an empty list on each paint means no lines from an earlier spectrum or
		// overlay survive.
		mPlottables = new ArrayList<>();

		if (mSpectrum != null) {
			// The maximum is taken only over the visible x window. Raw mode tops the axis at 1.1
			// times that maximum, so 5000 gives 5500. Relative mode tops it at 110. Both keep the
			// top at least 1 so an empty window still gives an axis.
			intensity = mSpectrum.getIntensityMax(mMinX, mMaxX);
			setRangeY(0, Math.max((mPlotRelative ? 110 : 1.1*intensity), 1));
			// In relative mode the scale maps the visible maximum to 100: with a maximum of 5000
			// the scale is 0.02, so a peak of 2500 is drawn at 50.
			scale = (mPlotRelative ? 100/intensity : 1);

			//draw spectrum peaks
			for (int i=0; i<mSpectrum.getPeaksCount(); i++) {
				x = mSpectrum.getPeakMz(i);
				if (x >= mMinX && x <= mMaxX) {
					plotLine = new MScanLine(this, x, 0, x, mSpectrum.getPeakIntensity(i)*scale);
					// While processed peaks are overlaid, raw peaks turn grey so the black
					// processed peaks stand out. Otherwise the raw peaks themselves are drawn
					// black.
					plotLine.setFaceColor((mPlotProcessedPeaks && mProcessedPeaks != null ? PEAK_COLOR : PEAK_PROCESSED_COLOR));
					plotLine.setLineWidth(PEAK_WIDTH);
					addPlottable(plotLine, false);
				}
			}

			//draw processed peaks
			if (mPlotProcessedPeaks && mProcessedPeaks != null) {
				for (int i=0; i<mProcessedPeaks.size(); i++) {
					mpeak = mProcessedPeaks.get(i);
					if (mpeak != null) {
						x = mpeak.getMz();
						if (x >= mMinX && x <= mMaxX) {
							plotLine = new MScanLine(this, x, 0, x, mpeak.getIntensity()*scale);
							plotLine.setFaceColor(PEAK_PROCESSED_COLOR);
							plotLine.setLineWidth(PEAK_PROCESSED_WIDTH);
							addPlottable(plotLine, false);
						}
					}
				}
			}

			//draw reporter peaks
			if (mPlotReporterPeaks && mReporterPeaks != null) {
				for (int i=0; i<mReporterPeaks.size(); i++) {
					peak = mReporterPeaks.get(i);
					if (peak != null) {
						x = peak.getMz();
						if (x >= mMinX && x <= mMaxX) {
							plotLine = new MScanLine(this, x, 0, x, peak.getIntensity()*scale);
							// Each reporter peak takes its color by its position in the list, so
							// the list must not be longer than ITRAQ_COLORS. Null entries still
							// use up a color slot.
							plotLine.setFaceColor(iTraqConfig.ITRAQ_COLORS[i]);
							plotLine.setLineWidth(PEAK_REPORTER_WIDTH);
							addPlottable(plotLine, false);
						}
					}
				}
			}

			//draw matched peaks
			if (mPlotMatchedPeaks && mMatchedPeaks != null) {
				for (int i=0; i<mMatchedPeaks.size(); i++) {
					peak = mMatchedPeaks.get(i);
					if (peak != null) {
						x = peak.getMz();
						// Non-fragment matches are always drawn. When mPlotOnlyMainIons is set,
						// fragment ions are drawn only if their charge is at most 1 and they have
						// no neutral losses.
						if (x >= mMinX && x <= mMaxX && (!mPlotOnlyMainIons || !peak.isFragmentIon() ||
								(peak.getCharge() <= 1 && peak.getNeutralLosses() == null))) {
							plotLine = new MScanLine(this, x, 0, x, peak.getIntensity()*scale);
							plotLine.setFaceColor(peak.getColor() != null ? peak.getColor() : Color.BLACK);
							plotLine.setLineWidth(PEAK_MATCHED_WIDTH);
							addPlottable(plotLine, false);

							if (mPlotLabels) {
								// Each label is placed at the peak's top, using the same scaled
								// intensity as its line.
								plotLabel = new MScanTextLabel(this, peak.getLabel(), x, peak.getIntensity()*scale, true);
								plotLabel.setTextFont(PEAK_LABEL_FONT);
								plotLabel.setFaceColor(peak.getColor() != null ? peak.getColor() : Color.GRAY);
								plotLabel.setAlpha(0.2f);
								plotLabel.setRound(true);
								addPlottable(plotLabel, false);
							}
						}
					}
				}
			}
		}

		redrawPlottables(g2d);
	}
}
