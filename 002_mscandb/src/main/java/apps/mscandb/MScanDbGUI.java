/*
 * Shows a window with a config path field, a button to pick another config file, a Search button
 * and a read-only log. Search asks for MGF files, reads the config, builds an embedded MScanDb
 * search and runs it on a new thread, so the Swing event thread stays free. The engine reports
 * back through the DbEngineListener methods from that thread, and each of them hands its log text
 * or button change to the event thread with invokeLater. The Search button stays disabled from the
 * start of a search until the last file finishes or an error arrives.
 */
package apps.mscandb;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import ixvevo.common.MScanException;
import ixvevo.io.MScanXMLConfigFileReader;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.dbengines.DbEngine;
import ixvevo.ms.msms.dbengines.DbEngineListener;
import ixvevo.ms.msms.dbengines.DbEngineSearchConfig;

/**
 * MScanDb window: searches the chosen MGF files with the chosen config file, in the background,
 * and shows the search's progress and errors in its log.
 */
public class MScanDbGUI implements DbEngineListener {

    /**
     * Package-private, like the log area and Search button, so tests in this package can drive the
     * window and poll its state.
     */
    JFrame mFrame;
    private JTextField mConfigField;
    JTextArea mLogArea;
    JButton mSearchButton;
    /**
     * Files of the running search not yet reported finished; set when a search starts and counted
     * down on the event thread.
     */
    private int mPendingFiles = 0;

    public MScanDbGUI(File configFile) {
        mFrame = new JFrame(MScanDbVer.APP_NAME +" "+ MScanDbVer.APP_VERSION +" ("+ MScanDbVer.APP_DATE +")");
        mFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Starts with the given config path, or the default config filename when none is given.
        mConfigField = new JTextField(configFile != null ? configFile.getPath() : MScanDb.getDefConfigFilename(MScanDbGUI.class));
        JButton configButton = new JButton("Config...");
        configButton.addActionListener(e -> {
            // The chooser opens in the folder of the path currently in the field.
            JFileChooser chooser = new JFileChooser(new File(mConfigField.getText()).getParentFile());
            chooser.setFileFilter(new FileNameExtensionFilter("Config files (*.xml)", "xml"));
            if (chooser.showOpenDialog(mFrame) == JFileChooser.APPROVE_OPTION)
                mConfigField.setText(chooser.getSelectedFile().getPath());
        });
        mSearchButton = new JButton("Search...");
        mSearchButton.addActionListener(e -> search());

        JPanel top = new JPanel(new BorderLayout());
        top.add(configButton, BorderLayout.WEST);
        top.add(mConfigField, BorderLayout.CENTER);
        top.add(mSearchButton, BorderLayout.EAST);

        mLogArea = new JTextArea(25, 80);
        mLogArea.setEditable(false);
        mFrame.getContentPane().add(top, BorderLayout.NORTH);
        mFrame.getContentPane().add(new JScrollPane(mLogArea), BorderLayout.CENTER);
        mFrame.pack();
    }

    /**
     * Asks for the spectrum files, reads the config file and runs the search on a thread of its own.
     * The search is embedded, so that its errors are shown here instead of ending the program.
     */
    private void search() {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new FileNameExtensionFilter("MGF files (*.mgf)", "mgf"));
        // Cancelling the dialog starts nothing.
        if (chooser.showOpenDialog(mFrame) != JFileChooser.APPROVE_OPTION) return;

        List<String> filenames = new ArrayList<String>();
        for (File file : chooser.getSelectedFiles()) filenames.add(file.getPath());
        search(filenames);
    }

    /**
     * The config is read from the field at each search, so a path typed or picked after the window
     * opened is used; on a config error only a log line is written and the button stays enabled.
     */
    void search(List<String> filenames) {
        String configFilename = mConfigField.getText();
        DbEngineSearchConfig config = new DbEngineSearchConfig();
        try {
            MassTools.initMaps(); // the engine loads the maps only when it reads the config itself

            MScanXMLConfigFileReader reader = new MScanXMLConfigFileReader(configFilename);
            reader.parse();
            config.setParameters(reader.getParameters());
        }
        catch (MScanException mse) {
            log("Error while reading config file: "+ configFilename +"\n");
            return;
        }
        config.setAppName(MScanDbVer.APP_NAME);
        config.setAppVersion(MScanDbVer.APP_VERSION +" ("+ MScanDbVer.APP_DATE +")");
        config.setEmbedded(true);

        MScanDb dbEngine = new MScanDb(filenames, config, new File(configFilename));
        // The listener is added before the engine starts, so no event of the search is missed.
        dbEngine.addDbEngineListener(this);
        // Set before the thread starts so each notifyFinished counts down from the full number of
        // files.
        mPendingFiles = filenames.size();
        mSearchButton.setEnabled(false);
        // start runs the whole search before it returns, so it gets its own thread to keep the
        // window responsive.
        new Thread(dbEngine::start).start();
    }

    private void log(String text) {
        // Engine callbacks arrive on the search thread, while Swing components are changed on the
        // event thread, so each append is queued there.
        EventQueue.invokeLater(() -> mLogArea.append(text));
    }

    public void notifyInitalized(DbEngine source) {
    }

    /**
     * Update text is appended as given, with no newline added.
     */
    public void notifyUpdated(DbEngine source, Object updates) {
        log(updates.toString());
    }

    /**
     * Called once per searched file: the search button comes back after the last one.
     */
    public void notifyFinished(DbEngine source) {
        // With two files the first call leaves 1 and keeps the button disabled, and the second
        // reaches 0 and enables it; "<= 0" also covers extra calls.
        EventQueue.invokeLater(() -> mSearchButton.setEnabled(--mPendingFiles <= 0));
    }

    public void notifyError(DbEngine source, Object updates) {
        // An error enables the button at once, whatever files remain; the next search resets the
        // count.
        log(updates.toString() +"\n");
        EventQueue.invokeLater(() -> mSearchButton.setEnabled(true));
    }
}
