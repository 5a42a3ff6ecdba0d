package ixvevo.jython.ui;

import ixvevo.jython.MScanJythonSession;
import ixvevo.jython.MScanJythonTools;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanWorker;

import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
* Jython console worker thread.
*
*
*/
public class MScanJythonConsoleWorker extends MScanWorker
{
    /**
    * Console.
    */
    private MScanJythonConsole mConsole = null;
    
    /**
    * Session.
    */
    private MScanJythonSession mSession = null;
    
    /**
    * Python interpreter.
    */
    private PythonInterpreter mInterpreter = null;
    
    /**
    * Command.
    */
    private MScanJythonMenuItem mMenuItem = null;
    
    /**
    * Constructor: Create one thread worker for console in session.
    *
    * @param parent Parent frame.
    * @param session Work session.
    * @param menuItem Jython menu item.
    */
    public MScanJythonConsoleWorker( MScanAppFrame parent , 
                                     MScanJythonSession session ,
                                     MScanJythonMenuItem menuItem )
    {
        super( parent );
        
        mSession = session;
        mMenuItem = menuItem;
    }
    
    /**
    * Constructor: Create one thread worker for console in session
    * without a menu item.
    *
    * @param parent Parent frame.
    * @param session Work session.
    */
    public MScanJythonConsoleWorker( MScanAppFrame parent , MScanJythonSession session )
    {
        // With no menu item, construct() creates no interpreter and getInterpreter() stays null.
        this( parent , session , null );
    }
    
    /**
    * Worker implementation: create and initialize console.
    */
    public Object construct()
    {
        // Create console
        mConsole = new MScanJythonConsole( mSession , mMenuItem == null );
        
        // Prepare interpreter for the menu item script
        if( mMenuItem != null )
        {
            // Set console title
            mConsole.setTitle( mConsole.getTitle() + 
                               ": " + 
                               mMenuItem.getFilename() +
                               ".py" );
            
            // Create interpreter
            mInterpreter = new PythonInterpreter( null , new PySystemState() );
            // Script output and errors go to this console's streams rather than the process's.
            mInterpreter.setOut( mConsole.getOut() );
            mInterpreter.setErr( mConsole.getErr() );
        
            // Init jython environment
            MScanJythonTools.initInterpreter( mInterpreter , mSession );
        }

        return( null );
    }
    
    /**
    * Tell application that thread finished.
    */
    public void finished()
    {
        this.notifyFinished();
    }
    
    /**
    * Get interpreter.
    *
    * @return Python interpreter if a menu item was given. Null otherwise.
    */
    public PythonInterpreter getInterpreter()
    {
        // Also null until construct() has run.
        return( mInterpreter );
    }
    
    /**
    * Get console.
    *
    * @return Console.
    */
    public MScanJythonConsole getConsole()
    {
        // Null until construct() has run.
        return( mConsole );
    }
    
    /**
    * Get command.
    *
    * @return Session command.
    */
    public MScanJythonMenuItem getCommand()
    {
        return( mMenuItem );
    }
}
