package ixvevo.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.MScanGuiTools;

/**
 * Search box of the status bar. Enter passes the field's event to the frame's panelAction, with the
 * searched text as the action command. The full view adds a label and a wider field.
 */
public class MScanFindPanel extends MScanPanel
{
  private static final long serialVersionUID = 1L;

  private MScanAppFrame mParent = null;
  private JLabel mFindLabel = null;
  private JTextField mFindEdit = null;

  public MScanFindPanel(MScanAppFrame parent, boolean fullView)
  {
    mParent = parent;
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(mFindLabel = new JLabel("Find: "));
    add(mFindEdit = new JTextField());
    mFindEdit.addActionListener(this);
    toggleView(fullView);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (mParent != null) mParent.panelAction(this, e);
  }

  public void toggleView(boolean fullView)
  {
    mFindLabel.setVisible(fullView);
    MScanGuiTools.setSize(mFindEdit, fullView ? 200 : 100, 20);
    revalidate();
  }

  public boolean isFullView()
  {
    return mFindLabel.isVisible();
  }
}
