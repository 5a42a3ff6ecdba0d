/*
 * Renders the stored BarPlotData entries as a JFreeChart bar chart, flat pie chart or 3D pie
 * chart, drawn into the off-screen image that MScanPlotArea supplies. createImage reads the
 * current size, prepares the image, rebuilds the chart from the data and draws it. setBarPlot
 * stores data by slot index and may leave null gaps; setPlotType switches the chart kind and
 * redraws. Bar mode uses every non-null slot, while pie modes use only slot 0.
 */
package ixvevo.ui.plots;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import ixvevo.math.BarPlotData;
import ixvevo.plots.MScanPlotArea;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PieLabelLinkStyle;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleInsets;

final class BarPlotPanel extends MScanPlotArea {

    protected static final int PLOT_WIDTH  = 550;
    protected static final int PLOT_HEIGHT = 400;
    
    /**
     * The index of each label matches the PLOT_TYPE constant of the same kind.
     */
    protected static final String[] PLOT_TYPE_STR = {"Bar plot", "Pie chart", "Pie chart 3D"};
    
    protected static final int PLOT_TYPE_BAR   = 0;
    protected static final int PLOT_TYPE_PIE   = 1;
    protected static final int PLOT_TYPE_PIE3D = 2;

    private Vector<BarPlotData> mBarPlots = null;
    private JFreeChart mChart = null;
    /**
     * A value other than the three constants makes createPlot keep the previous chart.
     */
    private int mPlotType = PLOT_TYPE_BAR; 
    
    
    public BarPlotPanel() {
        super(PLOT_WIDTH, PLOT_HEIGHT, true);
        // An empty placeholder chart lets plotImage draw before the first createImage.
        mChart = new JFreeChart(new CategoryPlot());
        mBarPlots = new Vector<BarPlotData>();
    }

    public void plotImage(Graphics2D g2d) {
        mChart.draw(g2d, new Rectangle2D.Double(0, 0, mPlotWidth, mPlotHeight));
    }

    @Override
    protected void createImage() {
        // The size is read from the component on every rebuild, so the chart fills the panel after
        // a resize.
        mPlotHeight = getHeight();
        mPlotWidth = getWidth();
        initImage();
        createPlot();
        plotImage(mImageG2D); //repaint image
    }

    public void setBarPlot(BarPlotData barplot, int index, boolean update) {
        // Grows the vector with null slots; for example, an empty vector with index 2 becomes size
        // 3, with slots 0 and 1 null.
        if (mBarPlots.size() <= index) {
            mBarPlots.setSize(index + 1);
        }
        mBarPlots.set(index, barplot);

        // Passing false lets a caller store several slots and then redraw once.
        if (update) {
            createImage();
        }
    }

    public void setPlotType(int plotType) {
        mPlotType = plotType;
        createImage();
    }
    
    private void createPlot() {
        CategoryPlot categoryPlot = null;
        PiePlot piePlot = null;

        if (mPlotType == PLOT_TYPE_BAR) {
            // The trailing flags turn the legend off, tooltips on and URLs off, and each axis
            // title comes from the first slot that has a non-empty one.
            mChart = ChartFactory.createBarChart("", getAxisTitle(0), getAxisTitle(1),
                                                 createBarDataset(), PlotOrientation.VERTICAL,
                                                 false, true, false);
            categoryPlot = mChart.getCategoryPlot();
            categoryPlot.setBackgroundPaint(Color.white);
            categoryPlot.setRangeGridlinePaint(Color.gray);
            prepareBarAxes(categoryPlot);
            prepareBarRenderer(categoryPlot);
        } else if (mPlotType == PLOT_TYPE_PIE) {
            // Only slot 0 feeds the pie, and createPieDataset returns null when that slot is
            // absent or null.
            mChart = ChartFactory.createPieChart("", createPieDataset(0), false, true, false);
            piePlot = (PiePlot)mChart.getPlot();
            preparePiePlot(piePlot);
        } else if (mPlotType == PLOT_TYPE_PIE3D) {
            mChart = ChartFactory.createPieChart3D("", createPieDataset(0), false, true, false);
            piePlot = (PiePlot)mChart.getPlot();
            preparePiePlot(piePlot);
        }
    }

    private DefaultCategoryDataset createBarDataset() {
        DefaultCategoryDataset dataset = null;
        BarPlotData barplotData = null;

        dataset = new DefaultCategoryDataset();
        for (int i = 0; i < mBarPlots.size(); i++) {
            if ((barplotData = mBarPlots.get(i)) != null) {
                for (int j = 0; j < barplotData.getValuesCount(); j++) {
                    // The series id is the row key and the label is the column key, so equal
                    // labels across slots form one category group and a repeated id-label pair
                    // overwrites the earlier value.
                    dataset.addValue(barplotData.getValue(j), barplotData.getId(), barplotData.getLabel(j));
                }
            }
        }

        return dataset;
    }

    private PieDataset createPieDataset(int index) {
        DefaultPieDataset dataset = null;
        BarPlotData barplotData = null;

        if ((index < mBarPlots.size()) && ((barplotData = mBarPlots.get(index)) != null)) {
            dataset = new DefaultPieDataset();
            for (int i = 0; i < barplotData.getValuesCount(); i++) {
                // A repeated label overwrites the earlier slice value instead of adding to it.
                dataset.setValue(barplotData.getLabel(i), barplotData.getValue(i));
            }
            return dataset;
        } else {
            return dataset;
        }
    }

    private void prepareBarAxes(CategoryPlot plot) {
        CategoryAxis xAxis = null;
        NumberAxis yAxis = null;
        Font font = null;

        // Zero insets place the axes directly against the data area.
        plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
        yAxis = (NumberAxis) plot.getRangeAxis();
        xAxis = plot.getDomainAxis();

        font = xAxis.getTickLabelFont();
        // A bold copy of the default tick font with the same family and size.
        font = new Font(font.getFamily(), Font.BOLD, font.getSize());
        xAxis.setTickLabelFont(font);

        // rotate labels
        if (checkRotateLabels()) {
            // One slot that asks for rotation is enough to rotate every category label.
            xAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
        }
    }

    private String getAxisTitle(int axis) {
        String result = "";
        String str = null;

        // For example, slots [null, x title "", x title "Time"] give "Time"; with no non-empty
        // title the result is "".
        for (int i = 0; i < mBarPlots.size(); i++) { // get first available label
            if (mBarPlots.get(i) != null) {
                str = (axis == 0) ? mBarPlots.get(i).getXTitle() : mBarPlots.get(i).getYTitle();

                if ((str != null) && (str.length() != 0)) {
                    result = str;
                    break;
                }
            }
        }

        return result;
    }

    private boolean checkRotateLabels() {
        boolean result = false;

        for (int i = 0; i < mBarPlots.size(); i++) {
            if (mBarPlots.get(i) != null) {
                if (mBarPlots.get(i).getRotateLabes()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    private void prepareBarRenderer(CategoryPlot plot) {
        BarRenderer renderer = null;
        GradientPaint gradientPaint = null;
        Color color = null;
        int counter = 0;

        // The cast relies on ChartFactory.createBarChart supplying a BarRenderer.
        renderer = (BarRenderer) plot.getRenderer();
        renderer.setBarPainter(new StandardBarPainter());
        renderer.setDrawBarOutline(true);
        renderer.setShadowVisible(false);
        // A zero item margin makes the bars inside one category touch.
        renderer.setItemMargin(0.0);

        // Resetting first gives each slot the same colour on every redraw.
        resetPlotColor();
        for (int i = 0; i < mBarPlots.size(); i++) {
            if (mBarPlots.get(i) != null) {
                color = getPlotColor();
                // Rebuilding the colour from its RGB parts drops any alpha, so the bars are
                // opaque.
                color = new Color(color.getRed(), color.getGreen(), color.getBlue());
                // counter advances only for non-null slots, matching dataset rows, while
                // nextPlotColor advances for every slot. For example, slots [A, null, B] paint
                // series 1 (B) with the third colour.
                renderer.setSeriesPaint(counter++, color);
            }
            nextPlotColor();
        }
    }

    private void preparePiePlot(PiePlot piePlot) {
        piePlot.setBackgroundPaint(Color.WHITE);
        piePlot.setOutlineVisible(false);
        // A null shadow paint removes the pie shadow.
        piePlot.setShadowPaint(null);
        piePlot.setNoDataMessage("No data available");
        // Zero values get neither a slice nor a label.
        piePlot.setIgnoreZeroValues(true);
        piePlot.setCircular(true);
        piePlot.setLabelFont(new Font(piePlot.getLabelFont().getFamily(), Font.BOLD, 10));
        piePlot.setLabelGap(0.05);
        // Maximum label width as a fraction of the plot width.
        piePlot.setMaximumLabelWidth(0.2);
        piePlot.setLabelLinkStyle(PieLabelLinkStyle.STANDARD);
        piePlot.setLabelOutlinePaint(null);
        piePlot.setLabelShadowPaint(null);
        piePlot.setLabelBackgroundPaint(Color.WHITE);
    }

}
