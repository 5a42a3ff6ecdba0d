/*
 * A vertical Swing panel that relays events to a list of MScanPanelListener objects and can draw
 * an etched, titled frame whose title carries an enable checkbox. Nested panels register this
 * panel as their listener. Their action callbacks are passed on with the original subpanel as
 * source, while resize, disable and error callbacks are re-sent with this panel as source.
 * Clicking the checkbox runs setEnabled to lock or unlock the child components, then reports the
 * change through notifyDisabled.
 */
package ixvevo.ui.panels;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ixvevo.common.MScanException;
import ixvevo.ui.MScanCheckBoxBorder;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.interfaces.MScanPanelListener;

public class MScanPanel extends JPanel implements ActionListener, MScanPanelListener {

    protected Window mParentFrame = null;
    protected int mPanelWidth = -1;
    protected int mPanelHeight = -1;
    /**
     * Stays null unless the panel was built with both a frame and allowDisable, which is why every
     * use checks for null.
     */
    protected JCheckBox mEnableCheck = null;
    protected Vector<MScanPanelListener> mListeners = null;

    /**
     * Sets no layout and no border, only the empty listener list.
     */
    public MScanPanel() {
        mListeners = new Vector<MScanPanelListener>();
    }

    /**
     * With frame false the title and allowDisable are ignored; for example MScanPanel(200) gives a
     * borderless vertical panel with no checkbox.
     */
    public MScanPanel(int panelWidth, boolean frame, String title, boolean allowDisable) {
        mPanelWidth = panelWidth;
        mListeners = new Vector<MScanPanelListener>();
        doGui(frame, title, allowDisable);
    }

    public MScanPanel(int panelWidth, String title, boolean allowDisable) {
        this(panelWidth, true, title, allowDisable);
    }

    public MScanPanel(String title, boolean allowDisable) {
        this(-1, true, title, allowDisable);
    }

    public MScanPanel(int panelWidth, String title) {
        this(panelWidth, true, title, false);
    }

    public MScanPanel(String title) {
        this(-1, true, title, false);
    }

    public MScanPanel(int panelWidth) {
        this(panelWidth, false, null, false);
    }

    public void actionPerformed(ActionEvent evt) {
        // panelDisabled is fired on both unchecking and rechecking, so listeners must read
        // isEnabled to learn the new state.
        if (evt.getSource() == mEnableCheck) {
            setEnabled(mEnableCheck.isSelected());
            notifyDisabled();
        } else {
            // Any other event this panel listens to is forwarded with this panel as the source.
            notifyAction(this, evt);
        }
    }

    /**
     * The originating subpanel is kept so listeners higher up can tell which nested panel acted.
     */
    public void panelAction(JPanel subpanel, ActionEvent evt) {
        notifyAction(subpanel, evt);
    }

    public void panelResized(JPanel subpanel) {
        notifyResized();
    }

    public void panelDisabled(JPanel panel) {
        notifyDisabled();
    }

    public void panelError(JPanel panel, MScanException mse) {
        notifyError(mse);
    }

    public void setParentFrame(Window parentFrame) {
        mParentFrame = parentFrame;
    }

    /**
     * super.setEnabled is not called, so the component's own enabled flag is left unchanged. The
     * checkbox is re-enabled after the children are locked so the panel can always be switched
     * back on.
     */
    public void setEnabled(boolean enabled) {
        MScanGuiTools.lockChildComponents(this, enabled);
        if (mEnableCheck != null) {
            mEnableCheck.setSelected(enabled);
            mEnableCheck.setEnabled(true);
            repaint();
        }
    }

    public Window getParentFrame() {
        return mParentFrame;
    }

    public JCheckBox getEnableCheck() {
        return mEnableCheck;
    }

    /**
     * Reflects only the checkbox: a panel without one reports true even after setEnabled(false).
     */
    public boolean isEnabled() {
        if ((mEnableCheck != null) && !mEnableCheck.isSelected()) {
            return false;
        }
        return true;
    }

    /**
     * Returns the live vector, so changes the caller makes alter who gets notified.
     */
    public Vector<MScanPanelListener> getPanelListeners() {
        return mListeners;
    }

    /**
     * Duplicates are not filtered, and null elements inside the vector are added as they are.
     */
    public void addPanelListeners(Vector<MScanPanelListener> listeners) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                mListeners.add(listeners.get(i));
            }
        } else {
            return;
        }
    }

    public void addPanelListener(MScanPanelListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Vector.remove drops only the first matching entry when a listener was added twice.
     */
    public void removePanelListener(MScanPanelListener listener) {
        if (mListeners.indexOf(listener) != -1) {
            mListeners.remove(listener);
        }
    }

    /**
     * Unlike the protected overload, this one always names this panel as the source.
     */
    public void notifyAction(ActionEvent evt) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).panelAction(this, evt);
        }
    }

    protected void notifyAction(JPanel subpanel, ActionEvent evt) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).panelAction(subpanel, evt);
        }
    }

    protected void notifyResized() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).panelResized(this);
        }
    }

    protected void notifyDisabled() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).panelDisabled(this);
        }
    }

    protected void notifyError(MScanException mse) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).panelError(this, mse);
        }
    }

    /**
     * The vertical BoxLayout is set on every path; only the border depends on the flags.
     */
    private void doGui(boolean frame, String title, boolean allowDisable) {
        BoxLayout box = new BoxLayout(this, BoxLayout.Y_AXIS);
        setLayout(box);

        if (frame) {
            if (allowDisable) {
                MScanCheckBoxBorder border = new MScanCheckBoxBorder(BorderFactory.createEtchedBorder(), title, this);
                mEnableCheck = border.getCheckBox();
                mEnableCheck.addActionListener(this);
                mEnableCheck.setSelected(true);
                setBorder(border);
            } else {
                setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
            }
        }
    }

}
