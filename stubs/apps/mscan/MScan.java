// Stand-in for apps.mscan.MScan, the main window of the sibling desktop application MScan, which is
// not part of this project: a plain MScanAppFrame that holds the peptides selected in it.
package apps.mscan;

import java.util.Vector;

import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ui.MScanAppFrame;

public class MScan extends MScanAppFrame
{
  private Vector<MsMsPeptideHit> mSelectedPeptides = null;


  public MScan()
  {
    super("MScan");
  }


  public void setSelectedPeptides(Vector<MsMsPeptideHit> peptides)
  {
    mSelectedPeptides = peptides;
  }


  /**
   * The selected peptides, or null when all or none are selected.
   */
  public Vector<MsMsPeptideHit> getSelectedPeptides()
  {
    return mSelectedPeptides;
  }
}
