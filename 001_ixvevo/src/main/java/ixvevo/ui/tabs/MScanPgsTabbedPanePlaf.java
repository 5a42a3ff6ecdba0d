/*
 * Tabbed-pane UI built on the parent look-and-feel class that pads every tab and overlays a small
 * close button on it. createLayoutManager installs the inner layout. After the normal tab layout,
 * that layout places one button per tab using the bounds just computed, and each button sends its
 * clicks to the parent frame.
 */
package ixvevo.ui.tabs;

import com.pagosoft.plaf.PgsTabbedPaneUI;

import java.awt.Container;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import ixvevo.ui.MScanAppFrame;

public final class MScanPgsTabbedPanePlaf extends PgsTabbedPaneUI {

	private MScanAppFrame mParent = null;

	public MScanPgsTabbedPanePlaf(MScanAppFrame parent) {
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
		// Cloning leaves the superclass's insets object untouched, so repeated calls don't keep
		// adding to it.
		Insets defaultInsets = (Insets) super.getTabInsets(tabPlacement, tabIndex).clone();

		// The extra 30 pixels on the right leave room inside the tab for the close button.
		defaultInsets.right += 30;
		defaultInsets.bottom += 2;

		return defaultInsets;
	}

	// ====================== Layout ======================

	final class MScanTabbedPanePlafLayout extends BasicTabbedPaneUI.TabbedPaneLayout {

		private MScanAppFrame mParent = null;
		/**
		 * This list only grows, and its buttons are reused when tabs come back.
		 */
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

			// This must run first so that getTabBounds below reads this pass's tab rectangles.
			super.layoutContainer(parentContainer);

			while (MScanPgsTabbedPanePlaf.this.tabPane.getTabCount() > this.mCloseButtons.size()) {
				button = new MScanTabbedPanePlafCloseButton(this.mCloseButtons.size());
				button.addActionListener(this.mParent);
				this.mCloseButtons.add(button);
			}
			rect = new Rectangle();

			for (i = 0; i < MScanPgsTabbedPanePlaf.this.tabPane.getTabCount(); ++i) {
				rect = MScanPgsTabbedPanePlaf.this.getTabBounds(i, rect);
				closeButton = (JButton) this.mCloseButtons.get(i);
				// Example: a tab at x=100 with width 120 gets a 13-pixel-wide button from x=200 to
				// 213, 7 pixels inside its right edge and 5 below its top.
				closeButton.setLocation(rect.x + rect.width - 20, rect.y + 5);
				closeButton.setSize(13, 11);
				MScanPgsTabbedPanePlaf.this.tabPane.add(closeButton);
			}
			// Surplus buttons left by closed tabs are detached from the pane but stay in the list.
			for (; i < this.mCloseButtons.size(); ++i)
				MScanPgsTabbedPanePlaf.this.tabPane.remove((JButton) this.mCloseButtons.get(i));
		}
	}
}
