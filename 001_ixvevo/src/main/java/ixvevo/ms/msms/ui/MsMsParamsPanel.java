package ixvevo.ms.msms.ui;

import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ixvevo.ms.msms.io.MsMsFileHeader;
import ixvevo.ui.MScanGuiTools;
import ixvevo.ui.panels.MScanPanel;

/**
 * This class represents a GUI panel that displays file header parameters. 
 * The panel has 1 field: mParamsTextArea (text area that shows the parameters). 
 * 
 */
public final class MsMsParamsPanel extends MScanPanel
{
	// Components. 
	private JTextArea mParamsTextArea = null;

	/**
	 * Constructor. 
	 */
	public MsMsParamsPanel()
	{
		super();
		doGui();
	}

	/**
	 * Sets the GUI objects according to a specified parameters. 
	 * @param header file header (contains parameters). 
	 */
	public void setParams(MsMsFileHeader header)
	{
		// Clears first so repeated calls replace rather than add. Lines follow the map's iteration
		// order, one "key = value" per entry.
		mParamsTextArea.setText("");
		for (Map.Entry<String, String> entry : header.getParams().entrySet())
		{
			mParamsTextArea.append(entry.getKey() +
				" = " + entry.getValue() + "\n");
		}
		// Moves the caret back to the start so the scroll pane shows the first line after
		// appending.
		mParamsTextArea.setCaretPosition(0);
	}

	/**
	 * Create all GUI objects. 
	 */
	private void doGui()
	{
		// Set layout. 
		BoxLayout box = new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(box);
		
		JPanel searchPanel = MScanGuiTools.createBoxLayoutYPanel("Additional parameters:");
		add(searchPanel);
		
		// Text area. 
		mParamsTextArea = new JTextArea();
		searchPanel.add(new JScrollPane(mParamsTextArea));
	}

}  // End of MsMsParamsPanel.java
