package ixvevo.plots;

import java.awt.event.ActionEvent;

/**
 * Events of an MScanPlotArea.
 */
public interface MScanPlotListener
{
  /**
   * The visible range has changed (zoom in or out).
   */
  void plotZoomed(MScanPlotArea plotArea);

  /**
   * A click on an item; sender is the data series clicked, or null for other items.
   */
  void plotClicked(MScanPlotArea plotArea, MScanPlot sender, MScanPlottable clickedItem);

  void plotResized(MScanPlotArea plotArea);

  /**
   * A popup menu action the plot does not handle itself.
   */
  void plotPopupAction(MScanPlotArea plotArea, ActionEvent event);

  void plotError(MScanPlotArea plotArea, MScanPlotException exception);
}
