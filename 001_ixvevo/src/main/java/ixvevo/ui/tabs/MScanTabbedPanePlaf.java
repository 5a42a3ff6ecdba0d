/*
 * Metal tabbed-pane UI with the same close-button behaviour: tabs get extra right and bottom
 * padding, and the inner layout keeps one button per tab, creates buttons lazily and wires them to
 * the parent frame.
 */
package ixvevo.ui.tabs;

import java.awt.Container;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

import ixvevo.ui.MScanAppFrame;

public final class MScanTabbedPanePlaf extends MetalTabbedPaneUI {

	private MScanAppFrame mParent = null;

	public MScanTabbedPanePlaf(MScanAppFrame parent) {
		super();
		this.mParent = parent;
	}

	// ====================== UI-methods ======================

	@Override
	protected LayoutManager createLayoutManager() {
		return new MScanTabbedPanePlafLayout(mParent);
	}

	@Override
	protected Insets getTabInsets(int tabPlacement, int tabIndex) {
		// The clone is changed instead of the superclass's insets, so each call adds the padding
		// exactly once.
		Insets defaultInsets = (Insets) super.getTabInsets(tabPlacement, tabIndex).clone();

		defaultInsets.right += 30;
		defaultInsets.bottom += 2;

		return defaultInsets;
	}

	// ====================== Layout ======================

	final class MScanTabbedPanePlafLayout extends MetalTabbedPaneUI.TabbedPaneLayout {

		private MScanAppFrame mParent = null;
		private ArrayList mCloseButtons = null;

		public MScanTabbedPanePlafLayout(MScanAppFrame parent) {
			super();
			this.mParent = parent;
			this.mCloseButtons = new ArrayList();
		}

		/**
		 * Lays out the tabs and places a close button on each of them.
		 */
		public void layoutContainer(Container parentContainer) {
			MScanTabbedPanePlafCloseButton button = null;
			JButton closeButton = null;
			Rectangle rect = null;
			int i = -1;

			super.layoutContainer(parentContainer);

			// Buttons are created only for tabs beyond the list's size, each given its list index,
			// so button i lines up with tab i.
			while (MScanTabbedPanePlaf.this.tabPane.getTabCount() > mCloseButtons.size()) {
				button = new MScanTabbedPanePlafCloseButton(mCloseButtons.size());
				button.addActionListener(mParent);
				mCloseButtons.add(button);
			}
			rect = new Rectangle();

			for (i = 0; i < tabPane.getTabCount(); ++i) {
				rect = getTabBounds(i, rect);
				closeButton = (JButton) mCloseButtons.get(i);
				closeButton.setLocation(rect.x + rect.width - 20, rect.y + 5);
				closeButton.setSize(13, 11);
				// The button is added again on every pass; Container.add moves a component that is
				// already present instead of adding a second copy.
				tabPane.add(closeButton);
			}
			// Example: going from 5 tabs to 3 removes buttons 3 and 4 from the pane but keeps them
			// for later.
			for (; i < mCloseButtons.size(); ++i)
				tabPane.remove((JButton) mCloseButtons.get(i));
		}
	}
}
