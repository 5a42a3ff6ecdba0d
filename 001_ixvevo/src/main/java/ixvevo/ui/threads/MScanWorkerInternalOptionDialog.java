/*
 * Shows a modal internal option dialog inside a desktop pane and keeps the chosen option index for
 * the caller. The constructor copies every dialog argument and takes the glass panel from the
 * parent frame. run then saves the panel's wait-cursor state, deactivates the panel, blocks in the
 * dialog, and reactivates the panel with the saved state. mSelectedOption holds DEFAULT_OPTION
 * until run has returned, so it is meaningful only after that.
 */
package ixvevo.ui.threads;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.MScanDesktopPane;
import ixvevo.ui.MScanGlassPanel;

/**
 * The worker class for showing an internal option dialog (modal)
 */
final class MScanWorkerInternalOptionDialog implements Runnable {
    private MScanAppFrame mParent = null;
    private MScanDesktopPane mDesktop = null;
    private MScanGlassPanel mGlassPanel = null;
    private String mTitle = null;
    private String mMessage = null;
    private int mOptionType = 0;
    private int mMessageType = 0;
    private Icon mIcon = null;
    private Object[] mOptions = null;
    private Object mInitialValue = null;

    /**
     * The selected option
     */
    public int mSelectedOption = JOptionPane.DEFAULT_OPTION;

    /**
     * parent must not be null, because its glass panel is read here.
     */
    public MScanWorkerInternalOptionDialog(MScanAppFrame parent, MScanDesktopPane desktop, String message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
        mParent = parent;
        mDesktop = desktop;
        mGlassPanel = mParent.mGlassPanel;
        mMessage = message;
        mTitle = title;
        mOptionType = optionType;
        mMessageType = messageType;
        mIcon = icon;
        mOptions = options;
        mInitialValue = initialValue;
        mMessage = message;
        mSelectedOption = JOptionPane.DEFAULT_OPTION;
    }

    @Override
    public void run() {
        boolean isWaitCursor = mGlassPanel.isWaitCursor();

        mGlassPanel.deactivate(true);
        mSelectedOption = JOptionPane.showInternalOptionDialog(mDesktop, mMessage, mTitle, mOptionType, mMessageType, mIcon, mOptions, mInitialValue);
        mGlassPanel.activate(isWaitCursor);
    }
}
