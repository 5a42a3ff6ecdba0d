/*
 * Shows a modal option dialog over the application frame and keeps the chosen option index in
 * mSelectedOption. The constructor copies the dialog arguments and takes the glass panel from the
 * parent. run saves the panel's wait-cursor state, blocks in JOptionPane.showOptionDialog, then
 * calls activate with the saved state. Unlike the internal variant, run does not deactivate the
 * panel before the dialog.
 */
package ixvevo.ui.threads;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.MScanGlassPanel;

/**
 * The worker class for showing a parent option dialog (modal)
 */
final class MScanWorkerParentOptionDialog implements Runnable {
    private MScanAppFrame mParent = null;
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
    public MScanWorkerParentOptionDialog(MScanAppFrame parent, String message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
        mParent = parent;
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

    /**
     * When options are given, the stored result is the index of the pressed entry in mOptions; it
     * is CLOSED_OPTION if the dialog is closed without a choice.
     */
    @Override
    public void run() {
        // get wait-cursor status
        boolean isWaitCursor = mGlassPanel.isWaitCursor();

        // show option dialog
        mSelectedOption = JOptionPane.showOptionDialog(mParent, mMessage, mTitle, mOptionType, mMessageType, mIcon, mOptions, mInitialValue);

        // restore activation status (wait cursor) of glass pane
        mGlassPanel.activate(isWaitCursor);
    }
}
