/*
 * A horizontal status bar that holds a find panel, a heap view, a fixed-width message label and a
 * fixed-width progress bar, with a right-click popup that toggles parts of it. The mShow flags
 * decide which parts updateGui makes visible. Popup items call back into actionPerformed with an
 * action command, which updates a flag or the find view and then notifies listeners. The progress
 * API treats the value -1 as indeterminate, both when setting and when reading. Heap-view events
 * bypass this panel's listeners and go straight to the owning app frame.
 */
package ixvevo.ui.panels;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.interfaces.MScanPanelListener;

public final class MScanStatusPanel extends MScanPanel implements MScanPanelListener {

    private MScanAppFrame mParent = null;
    private JLabel mProgressLabel = null;
    private JProgressBar mProgressBar = null;
    private MScanFindPanel mFindPanel = null;
    private HeapView mHeapPanel = null;
    private boolean mShowFind = true;
    private boolean mShowProgressBar = true;
    private boolean mShowProgressLabel = true;
    private boolean mShowHeap = true;

    /**
     * The flags must be stored before doGui, because doGui ends with updateGui, which reads them.
     */
    public MScanStatusPanel(MScanAppFrame parent, boolean showFind, boolean showProgressLabel, boolean showProgressBar, boolean showHeap) {
        mParent = parent;
        mShowFind = showFind;
        mShowProgressBar = showProgressBar;
        mShowProgressLabel = showProgressLabel;
        mShowHeap = showHeap;
        doGui();
    }

    public MScanStatusPanel(MScanAppFrame parent) {
        this(parent, true, true, true, true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("view_heap")) {
            // The cast relies on the event coming from one of the JCheckBoxMenuItem objects built
            // in showPopup.
            mShowHeap = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            updateGui();
            notifyAction(this, e);

        } else if (e.getActionCommand().equals("view_find")) {
            // This toggles the find panel's full view instead of mShowFind, so the find panel
            // stays visible and only changes mode.
            mFindPanel.toggleView(((JCheckBoxMenuItem) e.getSource()).isSelected());
            notifyAction(this, e);

        } else if (e.getActionCommand().equals("view_progress")) {
            mShowProgressLabel = ((JCheckBoxMenuItem) e.getSource()).isSelected();
            updateGui();
            notifyAction(this, e);

        } else {
            // Any other command falls back to the base handling of the enable checkbox and to
            // forwarding.
            super.actionPerformed(e);
        }
    }

    /**
     * Overrides the base relay, so events from the heap view, which registers this panel in doGui,
     * reach only the parent frame.
     */
    public void panelAction(JPanel panel, ActionEvent e) {
        // pass event further to parent
        mParent.panelAction(this, e);
    }

    protected void processMouseEvent(MouseEvent e) {
        // super runs first so that other mouse handlers get a chance to consume the event before
        // the popup opens.
        super.processMouseEvent(e);

        // display popup menu
        if ((!e.isConsumed()) && (e.isPopupTrigger())) {
            showPopup(e.getX(), e.getY());
        }
    }

    /**
     * Returns the bar to determinate mode at 0 with a blank painted string, and clears the label.
     */
    public void resetStatus() {
        mProgressLabel.setText("");
        mProgressBar.setString("");
        mProgressBar.setIndeterminate(false);
        mProgressBar.setValue(0);
    }

    public void setStatus(String msg) {
        mProgressLabel.setText(msg);
        // A null string makes JProgressBar paint its default percentage text, because string
        // painting is on.
        mProgressBar.setString(null);
    }

    public void setStatus(String msg, int value) {
        mProgressLabel.setText(msg);
        mProgressBar.setString(null);
        setValue(value);
    }

    public void setRange(int minValue, int maxValue) {
        mProgressBar.setMinimum(minValue);
        mProgressBar.setMaximum(maxValue);
    }

    public int[] getRange() {
        return new int[]{mProgressBar.getMinimum(), mProgressBar.getMaximum()};
    }

    public int getMinimum() {
        return mProgressBar.getMinimum();
    }

    public int getMaximum() {
        return mProgressBar.getMaximum();
    }

    public void setIndeterminate(boolean indeterminate) {
        // A blank string hides the percentage while the bar animates.
        mProgressBar.setIndeterminate(indeterminate);
        if (indeterminate) {
            mProgressBar.setString("");
        }
    }

    public void setValue(int value) {
        // For example, setValue(-1) turns on the animation and getValue then returns -1, while
        // setValue(40) in a 0..100 range shows 40%.
        if (value == -1) {
            mProgressBar.setIndeterminate(true);
        } else {
            mProgressBar.setIndeterminate(false);
            mProgressBar.setValue(value);
        }
    }

    public int getValue() {
        return (mProgressBar.isIndeterminate()) ? -1 : mProgressBar.getValue();
    }

    public void setText(String msg) {
        mProgressLabel.setText(msg);
    }

    public String getText() {
        return mProgressLabel.getText();
    }

    public MScanFindPanel getFindPanel() {
        return mFindPanel;
    }

    private void updateGui() {
        // mShowFind and mShowProgressBar only change in the constructor, so those two parts keep
        // their initial visibility.
        mFindPanel.setVisible(mShowFind);
        mProgressLabel.setVisible(mShowProgressLabel);
        mProgressBar.setVisible(mShowProgressBar);
        mHeapPanel.setVisible(mShowHeap);
    }

    private void doGui() {
        Font font = null;
        BoxLayout box = new BoxLayout(this, BoxLayout.X_AXIS);
        setLayout(box);
        setBorder(BorderFactory.createEtchedBorder());

        font = UIManager.getFont("Panel.font");
        // The message label uses a 12-point copy of the look-and-feel panel font, and the heap
        // view uses an 11-point copy.
        font = new Font(font.getName(), font.getStyle(), 12);

        // create find panel
        mFindPanel = new MScanFindPanel(mParent, false);
        add(mFindPanel);

        // insert glue to align following components to right side
        add(Box.createHorizontalGlue());

        // create heap panel
        mHeapPanel = new HeapView();
        mHeapPanel.setFont(new Font(font.getName(), font.getStyle(), 11));
        mHeapPanel.setBorder(BorderFactory.createEtchedBorder());
        // Equal preferred and maximum sizes stop BoxLayout from stretching the heap view into the
        // glue's space.
        mHeapPanel.setPreferredSize(mHeapPanel.heapViewPreferredSize());
        mHeapPanel.setMaximumSize(mHeapPanel.heapViewPreferredSize());
        mHeapPanel.addPanelListener(this);
        add(mHeapPanel);

        // create space
        add(Box.createRigidArea(new Dimension(10, 20)));

        // create progress label
        mProgressLabel = new JLabel();
        mProgressLabel.setFont(font);
        mProgressLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        // Equal minimum, maximum and preferred sizes fix the label at 170x20 whatever its text.
        mProgressLabel.setMinimumSize(new Dimension(170, 20));
        mProgressLabel.setMaximumSize(new Dimension(170, 20));
        mProgressLabel.setPreferredSize(new Dimension(170, 20));
        add(mProgressLabel);

        // create space
        add(Box.createRigidArea(new Dimension(10, 20)));

        // create progress bar
        mProgressBar = new JProgressBar();
        mProgressBar.setBorder(BorderFactory.createLoweredBevelBorder());
        mProgressBar.setStringPainted(true);
        mProgressBar.setString("");
        mProgressBar.setMinimumSize(new Dimension(100, 20));
        mProgressBar.setMaximumSize(new Dimension(100, 20));
        mProgressBar.setPreferredSize(new Dimension(100, 20));
        add(mProgressBar);

        // enable mouse events
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);

        // Runs last because it touches all four components and needs each of them created.
        updateGui();
    }

    /**
     * The menu is rebuilt on every trigger from the current state. The find item appears only when
     * mShowFind is set, and the progress bar never gets an item.
     */
    private void showPopup(int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        JCheckBoxMenuItem item = null;

        if (mShowFind) {
            item = new JCheckBoxMenuItem("Show find panel");
            item.setSelected(mFindPanel.isFullView());
            item.setActionCommand("view_find");
            item.addActionListener(this);
            popup.add(item);
        }

        item = new JCheckBoxMenuItem("Show heap panel");
        item.setSelected(mShowHeap);
        item.setActionCommand("view_heap");
        item.addActionListener(this);
        popup.add(item);

        item = new JCheckBoxMenuItem("Show progress label");
        item.setSelected(mShowProgressLabel);
        item.setActionCommand("view_progress");
        item.addActionListener(this);
        popup.add(item);

        popup.show(this, x, y);
    }

}
