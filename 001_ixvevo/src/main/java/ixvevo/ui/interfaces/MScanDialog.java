package ixvevo.ui.interfaces;

/**
 * Marks a dialog that a worker reports to (MScanWorker.setDialogFrame).
 */
public interface MScanDialog
{
}
