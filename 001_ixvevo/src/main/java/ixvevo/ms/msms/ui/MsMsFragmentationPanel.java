/*
 * Builds a Swing panel of check boxes for fragment ion types (a, b, c, x, y, z), NH3 and H2O
 * losses on a, b and y ions, an extra +2 charge and precursor neutral-loss peaks, and converts
 * between those boxes and a MsMsFragmentationConfig. The constructor calls doGui to create three
 * rows of boxes, with the panel listening to each box. setConfig fills the boxes from a config,
 * and getConfig builds a new config from them. changeGui keeps each loss box enabled only while
 * its a, b or y box is selected, and it runs after every action event, after setEnabled and at the
 * end of setConfig.
 */
package ixvevo.ms.msms.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

import ixvevo.ms.msms.MsMsFragmentationConfig;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.panels.MScanPanel;

/**
 * This class represents a GUI panel where selection of desired fragment ion types
 * can be configured. 
 * The panel has the following fields: mIonsACheck, mIonsBCheck, mIonsCCheck, mIonsXCheck,
 * mIonsYCheck, mIonsZCheck (check boxes corresponding to a, b, c, x, y, z fragment ions).
 * 
 */
public class MsMsFragmentationPanel extends MScanPanel
{
	// Constants. 
	private static final int MIN_WIDTH = 150;

	// Components. 
	private JCheckBox mIonsACheck = null;
	/**
	 * Loss boxes, one per ion (a, b, y) and loss (NH3, H2O); changeGui ties their enabled state to
	 * the matching ion box.
	 */
	private JCheckBox mIonsAnh3Check = null;
	private JCheckBox mIonsAh2oCheck = null;
	private JCheckBox mIonsBCheck = null;
	private JCheckBox mIonsBnh3Check = null;
	private JCheckBox mIonsBh2oCheck = null;
	private JCheckBox mIonsCCheck = null;
	private JCheckBox mIonsXCheck = null;
	private JCheckBox mIonsYCheck = null;
	private JCheckBox mIonsYnh3Check = null;
	private JCheckBox mIonsYh2oCheck = null;
	private JCheckBox mIonsZCheck = null;
	/**
	 * The +2 box maps to charge 2 in the config; the NL box maps to the precursor neutral-loss
	 * peaks flag.
	 */
	private JCheckBox mIonsDoubleCheck = null;
	private JCheckBox mIonsNLCheck = null;
	
	/**
	 * Constructor. 
	 */
	public MsMsFragmentationPanel(int panelWidth)
	{
		// The width is clamped to at least MIN_WIDTH, so 100 becomes 150 while 200 stays 200;
		// doGui runs after super() because it reads mPanelWidth.
		super(Math.max(panelWidth, MIN_WIDTH), true, "Fragment ions:", false);
		doGui();
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// The enabled states of the loss boxes are refreshed before the event goes on to the
		// superclass handler.
		changeGui();
		super.actionPerformed(e);
	}

	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// changeGui runs after super.setEnabled, so its calls are the last to set the six loss
		// boxes, each following its ion box's selection.
		changeGui();
	}

	/**
	 * Set parameters per specified config. 
	 * @param config
	 */
	public void setConfig(MsMsFragmentationConfig config)
	{
		// Ion types (0-5: a, b, c, x, y, z); neutral losses (0: H2O, 1: NH3). 
		mIonsACheck.setSelected(config.hasIonType(0));
		mIonsBCheck.setSelected(config.hasIonType(1));
		mIonsCCheck.setSelected(config.hasIonType(2));
		mIonsXCheck.setSelected(config.hasIonType(3));
		mIonsYCheck.setSelected(config.hasIonType(4));
		mIonsZCheck.setSelected(config.hasIonType(5));
		// hasFragmentNL takes the ion index, then the loss index, so (0, 1) reads the NH3 loss on
		// a ions.
		mIonsAnh3Check.setSelected(config.hasFragmentNL(0, 1));
		mIonsAh2oCheck.setSelected(config.hasFragmentNL(0, 0));
		mIonsBnh3Check.setSelected(config.hasFragmentNL(1, 1));
		mIonsBh2oCheck.setSelected(config.hasFragmentNL(1, 0));
		mIonsYnh3Check.setSelected(config.hasFragmentNL(4, 1));
		mIonsYh2oCheck.setSelected(config.hasFragmentNL(4, 0));
		mIonsDoubleCheck.setSelected(config.hasCharge(2));
		mIonsNLCheck.setSelected(config.hasPrecursorNLPeaks());
		// changeGui has to follow, or loss boxes would stay enabled for ion types the new config
		// lacks.
		changeGui();
}
	
	/**
	 * Returns selected parameters as a config object. 
	 * @return fragmentation config object. 
	 */
	public MsMsFragmentationConfig getConfig()
	{
		// Starts from a new config and adds only what is ticked, so nothing from an earlier config
		// carries over.
		MsMsFragmentationConfig config = new MsMsFragmentationConfig();
		
		if (mIonsACheck.isSelected())
			config.addIonType(0);
		if (mIonsBCheck.isSelected())
			config.addIonType(1);
		if (mIonsCCheck.isSelected())
			config.addIonType(2);
		if (mIonsXCheck.isSelected())
			config.addIonType(3);
		if (mIonsYCheck.isSelected())
			config.addIonType(4);
		if (mIonsZCheck.isSelected())
			config.addIonType(5);
		// A loss is added only while the box tested for that ion row is enabled, which changeGui
		// ties to the ion box; a loss left ticked under an unticked ion is ignored.
		if (mIonsAnh3Check.isEnabled() && mIonsAnh3Check.isSelected())
			config.addFragmentNL(1, 0);
		if (mIonsAnh3Check.isEnabled() && mIonsAh2oCheck.isSelected())
			config.addFragmentNL(0, 0);
		if (mIonsBnh3Check.isEnabled() && mIonsBnh3Check.isSelected())
			config.addFragmentNL(1, 1);
		if (mIonsBnh3Check.isEnabled() && mIonsBh2oCheck.isSelected())
			config.addFragmentNL(0, 1);
		if (mIonsYnh3Check.isEnabled() && mIonsYnh3Check.isSelected())
			config.addFragmentNL(1, 4);
		if (mIonsYnh3Check.isEnabled() && mIonsYh2oCheck.isSelected())
			config.addFragmentNL(0, 4);
		config.setPrecursorNLPeaks(mIonsNLCheck.isSelected());
		// Charge 1 is added every time and charge 2 only when +2 is ticked, so the result holds
		// {1} or {1, 2}.
		config.addCharge(1);
		if (mIonsDoubleCheck.isSelected())
			config.addCharge(2);
		
		return config;
	}
	
	/**
	 * Creates all GUI objects. 
	 */
	private void doGui()
	{
		JPanel subpanel = null;
		
		// Font. 
		Font font = UIManager.getFont("Panel.font");
		// Keeps the look-and-feel panel font's family and style at size 10; the loss boxes use
		// this smaller font.
		font = new Font(font.getName(), font.getStyle(), 10);
		
		// Fragment ion types. 
		add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 20));
		mIonsACheck = new JCheckBox("a");
		mIonsACheck.addActionListener(this);
		MScanGuiTools.setSize(mIonsACheck, 50, 20);
		subpanel.add(mIonsACheck);
		mIonsBCheck = new JCheckBox("b");
		mIonsBCheck.addActionListener(this);
		MScanGuiTools.setSize(mIonsBCheck, 50, 20);
		subpanel.add(mIonsBCheck);
		mIonsCCheck = new JCheckBox("c");
		mIonsCCheck.addActionListener(this);
		MScanGuiTools.setSize(mIonsCCheck, 50, 20);
		subpanel.add(mIonsCCheck);
		mIonsXCheck = new JCheckBox("x");
		mIonsXCheck.addActionListener(this);
		MScanGuiTools.setSize(mIonsXCheck, 50, 20);
		subpanel.add(mIonsXCheck);
		mIonsYCheck = new JCheckBox("y");
		mIonsYCheck.addActionListener(this);
		MScanGuiTools.setSize(mIonsYCheck, 50, 20);
		subpanel.add(mIonsYCheck);
		mIonsZCheck = new JCheckBox("z");
		mIonsZCheck.addActionListener(this);
		MScanGuiTools.setSize(mIonsZCheck, 50, 20);
		subpanel.add(mIonsZCheck);
		subpanel.add(Box.createHorizontalGlue());
		mIonsDoubleCheck = new JCheckBox("+2");
		mIonsDoubleCheck.addActionListener(this);
		MScanGuiTools.setSize(mIonsDoubleCheck, 50, 20);
		subpanel.add(mIonsDoubleCheck);
		
		// NH3 neutral loss. 
		add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 20));
		mIonsAnh3Check = new JCheckBox("-NH3");
		mIonsAnh3Check.setFont(font);
		MScanGuiTools.setSize(mIonsAnh3Check, 50, 20);
		mIonsAnh3Check.addActionListener(this);
		subpanel.add(mIonsAnh3Check);
		mIonsBnh3Check = new JCheckBox("-NH3");
		mIonsBnh3Check.addActionListener(this);
		MScanGuiTools.setSize(mIonsBnh3Check, 50, 20);
		mIonsBnh3Check.setFont(font);
		subpanel.add(mIonsBnh3Check);
		subpanel.add(Box.createRigidArea(new Dimension(50, 20)));
		subpanel.add(Box.createRigidArea(new Dimension(50, 20)));
		mIonsYnh3Check = new JCheckBox("-NH3");
		mIonsYnh3Check.addActionListener(this);
		MScanGuiTools.setSize(mIonsYnh3Check, 50, 20);
		mIonsYnh3Check.setFont(font);
		subpanel.add(mIonsYnh3Check);
		subpanel.add(Box.createRigidArea(new Dimension(50, 20)));
		subpanel.add(Box.createHorizontalGlue());
		mIonsNLCheck = new JCheckBox("NL");
		mIonsNLCheck.addActionListener(this);
		MScanGuiTools.setSize(mIonsNLCheck, 50, 20);
		subpanel.add(mIonsNLCheck);
	
		// H2O neutral loss. 
		add(subpanel = MScanGuiTools.createBoxLayoutXPanel(mPanelWidth, 20));
		mIonsAh2oCheck = new JCheckBox("-H2O");
		mIonsAh2oCheck.addActionListener(this);
		MScanGuiTools.setSize(mIonsAh2oCheck, 50, 20);
		mIonsAh2oCheck.setFont(font);
		subpanel.add(mIonsAh2oCheck);
		mIonsBh2oCheck = new JCheckBox("-H2O");
		mIonsBh2oCheck.addActionListener(this);
		MScanGuiTools.setSize(mIonsBh2oCheck, 50, 20);
		mIonsBh2oCheck.setFont(font);
		subpanel.add(mIonsBh2oCheck);
		subpanel.add(Box.createRigidArea(new Dimension(50, 20)));
		subpanel.add(Box.createRigidArea(new Dimension(50, 20)));
		mIonsYh2oCheck = new JCheckBox("-H2O");
		mIonsYh2oCheck.addActionListener(this);
		MScanGuiTools.setSize(mIonsYh2oCheck, 85, 20);
		mIonsYh2oCheck.setFont(font);
		subpanel.add(mIonsYh2oCheck);
	}

	/**
	 * Make changes in the panel depending on the values of different components. 
	 */
	private void changeGui()
	{
		// Only the enabled state changes, not the selection, so ticking an ion again restores the
		// loss choices made earlier.
		mIonsAnh3Check.setEnabled(mIonsACheck.isSelected());
		mIonsAh2oCheck.setEnabled(mIonsACheck.isSelected());
		mIonsBnh3Check.setEnabled(mIonsBCheck.isSelected());
		mIonsBh2oCheck.setEnabled(mIonsBCheck.isSelected());
		mIonsYnh3Check.setEnabled(mIonsYCheck.isSelected());
		mIonsYh2oCheck.setEnabled(mIonsYCheck.isSelected());
	}

} // End of MsMsFragmentationPanel.java
