package ixvevo.ms.mass.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMMap;
import ixvevo.ms.mass.PTMTools;
import ixvevo.ui.MScanGuiTools;

/**
 * A row with a title, the names of the selected PTMs (or the default text when there are none) and
 * a button that opens the list of known PTMs (PTMMap) to choose from.
 */
public class PTMSelectPanel extends JPanel implements ActionListener
{
  private static final long serialVersionUID = 1L;

  private Window mParent = null;
  private boolean mSingleSelection = false;
  private String mTitle = null;
  private String mDefaultText = "None";
  private List<String> mSelected = new ArrayList<String>();
  private JTextField mSelectedText = null;
  private JButton mSelectButton = null;

  /**
   * The row is panelWidth wide: a label of labelWidth, the names in a field of textWidth, the
   * button in the rest. With singleSelection only one PTM can be chosen.
   */
  public PTMSelectPanel(Window parent, boolean singleSelection, int panelWidth, int textWidth, int labelWidth, String title)
  {
    JLabel label = new JLabel(title);

    mParent = parent;
    mSingleSelection = singleSelection;
    mTitle = title;
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    MScanGuiTools.setSize(this, panelWidth, 25);
    MScanGuiTools.setSize(label, labelWidth, 20);
    add(label);
    mSelectedText = new JTextField();
    mSelectedText.setEditable(false);
    MScanGuiTools.setSize(mSelectedText, textWidth, 20);
    add(mSelectedText);
    mSelectButton = new JButton("...");
    mSelectButton.addActionListener(this);
    MScanGuiTools.setSize(mSelectButton, panelWidth - labelWidth - textWidth, 20);
    add(mSelectButton);
    updateText();
  }

  /**
   * Opens the list of PTMs; OK takes the selection made there.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    Vector<String> names = new Vector<String>();
    JList<String> list = null;

    for (PTM ptm : PTMMap.getPTMsList(true))
      names.add(ptm.getName());
    list = new JList<String>(names);
    list.setSelectionMode(mSingleSelection ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    for (String name : mSelected)
      list.addSelectionInterval(names.indexOf(name), names.indexOf(name));
    if (JOptionPane.showConfirmDialog(mParent, new JScrollPane(list), mTitle, JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
    {
      mSelected = new ArrayList<String>(list.getSelectedValuesList());
      updateText();
    }
  }

  public void setReadOnly(boolean readOnly)
  {
    mSelectButton.setEnabled(!readOnly);
  }

  /**
   * Shown when no PTM is selected.
   */
  public void setDefaultText(String text)
  {
    mDefaultText = text;
    updateText();
  }

  /**
   * Selects the PTMs of these names; null selects none.
   */
  public void setSelectedEntries(String[] names)
  {
    mSelected = (names == null) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
    updateText();
  }

  /**
   * Copies of the selected PTMs, marked fixed or variable.
   */
  public Vector<PTM> getSelectedPTMs(boolean fixed)
  {
    Vector<PTM> ptms = new Vector<PTM>();

    for (String name : mSelected)
    {
      PTM ptm = new PTM(PTMTools.getPTM(name));
      ptm.setFixed(fixed);
      ptms.add(ptm);
    }
    return ptms;
  }

  private void updateText()
  {
    mSelectedText.setText(mSelected.isEmpty() ? mDefaultText : String.join(", ", mSelected));
  }
}
