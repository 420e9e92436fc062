/*
 * A modeless JFace dialog with a status label above a scrolling, read-only log. The view methods
 * never touch widgets directly: each one queues its change through runOnUiThread, which drops the
 * change when no live shell exists. The widget fields are set in createDialogArea, so they exist
 * only after the dialog has opened.
 */
package com.belsatro.recorder.web.presentation;

import com.belsatro.recorder.web.presentation.dto.LogMessageType;
import com.kms.katalon.core.webui.common.RunningStatus;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** The recorder dialog: the running log and status of a verification run. */
public class RecorderDialog extends Dialog implements IRecorderDialogView {

    private Text runningLogText;
    private Label runningStatusLabel;

    public RecorderDialog(Shell parentShell) {
        super(parentShell);
        // MODELESS keeps other windows usable while the dialog is open, and RESIZE lets the log
        // area grow.
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Web Recorder");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The base class returns a composite with a grid layout, which is why the children use
        // GridData.
        Composite area = (Composite) super.createDialogArea(parent);
        runningStatusLabel = new Label(area, SWT.NONE);
        runningStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Shows NOT_RUN until the first status update arrives.
        runningStatusLabel.setText(RunningStatus.NOT_RUN.name());
        runningLogText = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        GridData logLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The hints size the log at about 500 by 250 pixels initially; FILL with grab lets it grow
        // when the dialog is resized.
        logLayoutData.widthHint = 500;
        logLayoutData.heightHint = 250;
        runningLogText.setLayoutData(logLayoutData);
        return area;
    }

    @Override
    public void callAppendRunningLog(String message, LogMessageType type) {
        // Each line reads [TYPE] message, for example [ERROR] Step failed, and ends with a
        // newline.
        runOnUiThread(() -> runningLogText.append("[" + type + "] " + message + "\n"));
    }

    @Override
    public void callClearRunningLogs() {
        runOnUiThread(() -> runningLogText.setText(""));
    }

    @Override
    public void callUpdateRunningStatus(RunningStatus status) {
        runOnUiThread(() -> runningStatusLabel.setText(status.name()));
    }

    /** Events arrive on the broker's thread; widgets change on the UI thread while the dialog is open. */
    private void runOnUiThread(Runnable runnable) {
        Shell shell = getShell();
        // Before the dialog opens, or after it closes, there is no live shell, so the change is
        // dropped rather than queued.
        if (shell != null && !shell.isDisposed()) {
            shell.getDisplay().asyncExec(() -> {
                // The dialog can close between queueing and running, so disposal is checked again
                // on the UI thread.
                if (!shell.isDisposed()) {
                    runnable.run();
                }
            });
        }
    }
}
